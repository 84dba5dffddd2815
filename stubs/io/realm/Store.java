// Part of the stand-in for the Realm library (package io.realm), for runs on the JVM (see README);
// Realm has no class of this name.
package io.realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one file holds, shared by the Realms opened on its path: the schema version and each
 * model's rows (by simple class name), the stored objects themselves. The file is this object in
 * Java serialization.
 */
final class Store implements Serializable {
    /** The stores in memory, by absolute file path. */
    static final Map<String, Store> OPEN = new HashMap<>();

    long version;
    final Map<String, List<RealmObject>> tables = new LinkedHashMap<>();
    transient File file;
    transient boolean inTransaction;

    List<RealmObject> rows(Class<?> model) {
        return tables.computeIfAbsent(model.getSimpleName(), k -> new ArrayList<>());
    }

    void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(this);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    static Store load(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Store store = (Store) in.readObject();
            store.file = file;
            return store;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }
}
