// Stand-in for Realm's io.realm.DynamicRealmObject, for runs on the JVM (see README).
package io.realm;

/**
 * One stored row as a migration sees it: its fields are read from the stored object.
 */
public class DynamicRealmObject extends RealmObject {
    private final RealmObject row;

    DynamicRealmObject(RealmObject row) {
        this.row = row;
    }

    @Override
    Object get(String field) {
        return row.get(field);
    }
}
