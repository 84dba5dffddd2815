// Stand-in for Realm's io.realm.RealmConfiguration, for runs on the JVM (see README).
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Where a Realm's file is and how it is set up: file name (in the files directory of the context
 * given to Realm.init), schema version, initial data and migration.
 */
public class RealmConfiguration {

    final File file;
    final long schemaVersion;
    final Realm.Transaction initialData;
    final RealmMigration migration;
    final List<Class<?>> moduleClasses;

    private RealmConfiguration(Builder b) {
        this.file = new File(b.directory, b.name);
        this.schemaVersion = b.schemaVersion;
        this.initialData = b.initialData;
        this.migration = b.migration;
        this.moduleClasses = Collections.unmodifiableList(new ArrayList<>(b.moduleClasses));
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";
        private long schemaVersion = 0;
        private Realm.Transaction initialData;
        private RealmMigration migration;
        private final List<Class<?>> moduleClasses = new ArrayList<>();

        /**
         * Needs Realm.init first: the file goes into that context's files directory.
         */
        public Builder() {
            this.directory = Realm.filesDir();
        }

        public Builder name(String name) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("A non-empty file name is required");
            }
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Schema version must be 0 or more: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        /**
         * Runs once, when the file is created, inside a write transaction that is then committed.
         */
        public Builder initialData(Realm.Transaction transaction) {
            this.initialData = transaction;
            return this;
        }

        /**
         * Records the classes of a @RealmModule-annotated object; they restrict nothing.
         */
        public Builder modules(Object module) {
            RealmModule annotation = module == null ? null : module.getClass().getAnnotation(RealmModule.class);
            if (annotation == null) {
                throw new IllegalArgumentException("Not annotated with @RealmModule: " + module);
            }
            moduleClasses.addAll(Arrays.asList(annotation.classes()));
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
