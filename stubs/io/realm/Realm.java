// Stand-in for Realm's io.realm.Realm, for runs on the JVM (see README).
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A handle on one stored file. All Realms opened on the same file path share one in-memory store;
 * committing a write transaction writes the whole store to the file.
 *
 * <p>The write transaction belongs to the store, so every open Realm on the file is in it (as
 * with Realm's one instance per thread); close() affects only the Realm it is called on.
 *
 * <p>Objects read from a Realm are the stored objects themselves, so their setters change the
 * stored data; the change reaches the file with the next commit on that file.
 */
public class Realm {

    /**
     * Work to run inside a write transaction.
     */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context context;

    private final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * Remembers the context; RealmConfiguration.Builder puts files into its getFilesDir().
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required");
        }
        Realm.context = context;
    }

    static synchronized File filesDir() {
        if (context == null) {
            throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
        }
        File dir = context.getFilesDir();
        if (dir == null) {
            throw new IllegalStateException("The context has no files directory");
        }
        return dir;
    }

    /**
     * Opens the configured file. A new file is created (running the initial data); an existing
     * file with a lower schema version is migrated, or RealmMigrationNeededException is thrown
     * when no migration is configured.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("Non-null configuration required");
        }
        synchronized (Store.OPEN) {
            String path = configuration.file.getAbsolutePath();
            Store store = Store.OPEN.get(path);
            if (store == null) {
                if (configuration.file.exists()) {
                    store = Store.load(configuration.file);
                } else {
                    store = new Store(configuration.file, configuration.schemaVersion);
                    if (configuration.initialData != null) {
                        new Realm(store).executeTransaction(configuration.initialData);
                    } else {
                        store.save();
                    }
                }
            }
            if (store.schemaVersion > configuration.schemaVersion) {
                throw new IllegalArgumentException("Configured schema version "
                        + configuration.schemaVersion + " is below the stored version "
                        + store.schemaVersion + " of " + path);
            }
            if (store.schemaVersion < configuration.schemaVersion) {
                if (configuration.migration == null) {
                    throw new RealmMigrationNeededException("Schema version of " + path + " is "
                            + store.schemaVersion + ", configured " + configuration.schemaVersion
                            + ", and no migration is configured");
                }
                configuration.migration.migrate(new DynamicRealm(store), store.schemaVersion,
                        configuration.schemaVersion);
                store.schemaVersion = configuration.schemaVersion;
                store.save();
            }
            Store.OPEN.put(path, store);
            return new Realm(store);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        ModelClass model = ModelClass.of(clazz);
        @SuppressWarnings("unchecked")
        List<E> rows = (List<E>) store.rows(model);
        return new RealmQuery<>(rows, model);
    }

    /**
     * Adds a new object with the given primary key and returns it (live). Throws if a row with
     * that key exists.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        return clazz.cast(store.create(ModelClass.of(clazz), primaryKeyValue));
    }

    public void insert(RealmObject object) {
        checkWrite();
        store.upsert(object);
    }

    public void insertOrUpdate(RealmObject object) {
        checkWrite();
        store.upsert(object);
    }

    /**
     * Stores each object by primary key and returns the stored (live) objects.
     */
    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkWrite();
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            @SuppressWarnings("unchecked")
            E row = (E) store.upsert(object);
            stored.add(row);
        }
        return stored;
    }

    /**
     * Detached copies: new objects with the same field values, not tied to the store.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            if (object == null) {
                throw new IllegalArgumentException("Null object");
            }
            @SuppressWarnings("unchecked")
            E copy = (E) ModelClass.of(object.getClass()).copy(object);
            copies.add(copy);
        }
        return copies;
    }

    public void beginTransaction() {
        checkOpen();
        store.begin(this);
    }

    public void commitTransaction() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("No write transaction to commit");
        }
        store.commit();
    }

    /**
     * Runs the transaction in a write transaction and commits it; if it throws, its changes are
     * undone and the exception is rethrown.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Non-null transaction required");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                store.cancel();
            }
            throw e;
        }
        if (isInTransaction()) {
            commitTransaction();
        }
    }

    public boolean isInTransaction() {
        return !closed && store.writer() != null;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Closes this Realm; a write transaction begun through it and still open is undone.
     */
    public void close() {
        if (closed) {
            return;
        }
        if (store.writer() == this) {
            store.cancel();
        }
        closed = true;
    }

    /**
     * Nothing to do: every Realm on a file already sees the same store.
     */
    public void refresh() {
        checkOpen();
    }

    /**
     * The schema version of the file.
     */
    public long getVersion() {
        checkOpen();
        return store.schemaVersion;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkWrite() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Cannot modify the Realm outside a write transaction");
        }
    }
}
