// Stand-in for Realm's io.realm.Realm, for runs on the JVM (see README).
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.List;

/**
 * A handle on one file. Realms opened on the same path share one Store, and so its write
 * transaction; a commit writes the whole store to the file. Objects read from a Realm are the
 * stored objects themselves: their setters change the stored data, which reaches the file with the
 * next commit.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static Context context;

    private final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /** RealmConfiguration puts its file into this context's getFilesDir(). */
    public static void init(Context context) {
        Realm.context = context;
    }

    /**
     * Opens the configured file: a new one is made with the initial data; one with a lower schema
     * version is migrated, or RealmMigrationNeededException is thrown without a migration.
     */
    public static synchronized Realm getInstance(RealmConfiguration config) {
        String path = config.file.getAbsolutePath();
        Store store = Store.OPEN.get(path);
        if (store == null) {
            if (config.file.exists()) {
                store = Store.load(config.file);
            } else {
                store = new Store();
                store.file = config.file;
                store.version = config.schemaVersion;
                new Realm(store).executeTransaction(config.initialData != null ? config.initialData : r -> { });
            }
            Store.OPEN.put(path, store);
        }
        if (store.version < config.schemaVersion) {
            if (config.migration == null) {
                throw new RealmMigrationNeededException("Schema version of " + path + " is " + store.version
                        + ", configured " + config.schemaVersion + ", and no migration is configured");
            }
            config.migration.migrate(new DynamicRealm(store), store.version, config.schemaVersion);
            store.version = config.schemaVersion;
            store.save();
        }
        return new Realm(store);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>((List<E>) store.rows(clazz));
    }

    /** Adds and returns a new object with this primary key; throws if the key is taken. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        E obj = RealmObject.newInstance(clazz);
        if (where(clazz).equalTo(obj.primaryKey(), primaryKeyValue).findFirst() != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        obj.set(obj.primaryKey(), primaryKeyValue);
        store.rows(clazz).add(obj);
        return obj;
    }

    public void insert(RealmObject object) {
        insertOrUpdate(object);
    }

    /**
     * The stored row with the object's primary key gets its values; without one, a copy of the
     * object is added. A stored object is left as it is.
     */
    public void insertOrUpdate(RealmObject object) {
        checkWrite();
        List<RealmObject> rows = store.rows(object.getClass());
        if (!rows.contains(object)) {
            String key = object.primaryKey();
            RealmObject row = where(object.getClass()).equalTo(key, object.get(key)).findFirst();
            if (row != null) {
                object.copyTo(row);
            } else {
                rows.add(object.copyTo(RealmObject.newInstance(object.getClass())));
            }
        }
    }

    public <E extends RealmObject> void copyToRealmOrUpdate(Iterable<E> objects) {
        checkWrite();
        for (E object : objects) {
            insertOrUpdate(object);
        }
    }

    /** Detached copies of the objects. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(object.copyTo((E) RealmObject.newInstance(object.getClass())));
        }
        return copies;
    }

    public void beginTransaction() {
        if (store.inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.inTransaction = true;
    }

    public void commitTransaction() {
        store.inTransaction = false;
        store.save();
    }

    /** Drops what the transaction changed: the rows are read again from the file. */
    public void cancelTransaction() {
        checkWrite();
        Store saved = Store.load(store.file);
        store.tables.clear();
        store.tables.putAll(saved.tables);
        store.inTransaction = false;
    }

    /** Commits what the transaction did, also when it throws. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    public boolean isInTransaction() {
        return !closed && store.inTransaction;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    /** Nothing to do: the Realms on a file share its store. */
    public void refresh() {
    }

    public long getVersion() {
        return store.version;
    }

    private void checkWrite() {
        if (!store.inTransaction) {
            throw new IllegalStateException("Cannot modify the Realm outside a write transaction");
        }
    }
}
