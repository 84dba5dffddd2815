// Stand-in for Realm's io.realm.DynamicRealm, for runs on the JVM (see README).
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The stored rows by model class name, handed to a RealmMigration.
 */
public class DynamicRealm {
    private final Store store;

    DynamicRealm(Store store) {
        this.store = store;
    }

    /** A query over the rows of the model with this simple class name, e.g. "WebDict". */
    public RealmQuery<DynamicRealmObject> where(String className) {
        List<DynamicRealmObject> rows = new ArrayList<>();
        for (RealmObject row : store.tables.getOrDefault(className, new ArrayList<>())) {
            rows.add(new DynamicRealmObject(row));
        }
        return new RealmQuery<>(rows);
    }

    /** The simple names of the model classes stored in the file. */
    public Set<String> getSchema() {
        return store.tables.keySet();
    }
}
