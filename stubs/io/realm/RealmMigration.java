// Stand-in for Realm's io.realm.RealmMigration, for runs on the JVM (see README).
package io.realm;

/**
 * Called by Realm.getInstance when the stored schema version is below the configured one.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
