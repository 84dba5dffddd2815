// Stand-in for Realm's io.realm.DynamicRealm, for runs on the JVM (see README).
package io.realm;

import java.util.Set;

/**
 * The stored data by class name, handed to a RealmMigration.
 */
public class DynamicRealm {
    private final Store store;

    DynamicRealm(Store store) {
        this.store = store;
    }

    /**
     * A query over the rows of the model with this simple class name (e.g. "WebDict"). An unknown
     * name gives no rows.
     */
    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(store.dynamicRows(className), DynamicRealmObject::get);
    }

    /**
     * The simple names of the model classes that have a table in the file.
     */
    public Set<String> getSchema() {
        return store.tableNames();
    }
}
