// Stand-in for Realm's io.realm.exceptions.RealmMigrationNeededException, for runs on the JVM (see README).
package io.realm.exceptions;

/**
 * Thrown when a stored file has a lower schema version than its configuration and no migration is
 * configured.
 */
public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String message) {
        super(message);
    }
}
