// Stand-in for Realm's io.realm.RealmConfiguration, for runs on the JVM (see README).
package io.realm;

import java.io.File;

/**
 * A Realm's file (by name, in the files directory of the context given to Realm.init), schema
 * version, initial data and migration.
 */
public class RealmConfiguration {
    File file;
    long schemaVersion;
    Realm.Transaction initialData;
    RealmMigration migration;

    public static class Builder {
        private final RealmConfiguration config = new RealmConfiguration();
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            config.schemaVersion = schemaVersion;
            return this;
        }

        /** Runs once, when the file is made, in a write transaction that is then committed. */
        public Builder initialData(Realm.Transaction transaction) {
            config.initialData = transaction;
            return this;
        }

        /** The stand-in does not limit a file to a module's classes. */
        public Builder modules(Object module) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            config.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            config.file = new File(Realm.context.getFilesDir(), name);
            return config;
        }
    }
}
