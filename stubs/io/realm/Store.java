// Part of the stand-in for the Realm library (package io.realm), for runs on the JVM (see README);
// Realm has no class of this name.
package io.realm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The in-memory data of one file, shared by every Realm opened on that file, and its file format.
 *
 * <p>File format (DataOutputStream): magic UTF string, int format version, long schema version,
 * int table count, then per table: UTF simple class name, int row count, and per row: int field
 * count and per field a UTF name, a type byte (0 null, 1 String, 2 long, 3 int, 4 boolean) and the
 * value (a String as int byte length plus UTF-8 bytes).
 *
 * <p>A table read from the file keeps its rows as maps until its model class is first used; then
 * they become objects of that class, which stay the stored (live) objects from then on.
 */
final class Store {

    /** Open stores by absolute file path. Guards opening as well. */
    static final Map<String, Store> OPEN = new HashMap<>();

    private static final String MAGIC = "io.realm JVM stand-in store";
    private static final int FORMAT = 1;
    private static final byte NULL = 0;
    private static final byte STRING = 1;
    private static final byte LONG = 2;
    private static final byte INT = 3;
    private static final byte BOOLEAN = 4;

    private static final class Table {
        final String name;
        ModelClass model;                   // null while the rows are still maps
        List<Map<String, Object>> raw;     // rows read from the file, until bound
        List<RealmObject> objects;          // the live rows, once bound

        Table(String name) {
            this.name = name;
            this.raw = new ArrayList<>();
        }

        List<Map<String, Object>> rowMaps() {
            if (objects == null) {
                return raw;
            }
            List<Map<String, Object>> maps = new ArrayList<>();
            for (RealmObject o : objects) {
                maps.add(model.toMap(o));
            }
            return maps;
        }
    }

    /** A row as it was when the write transaction began. */
    private static final class Saved {
        final RealmObject object;           // null for a row that was still a map
        final Map<String, Object> values;

        Saved(RealmObject object, Map<String, Object> values) {
            this.object = object;
            this.values = values;
        }
    }

    final File file;
    long schemaVersion;
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private Realm writer;
    private Map<String, List<Saved>> before;

    Store(File file, long schemaVersion) {
        this.file = file;
        this.schemaVersion = schemaVersion;
    }

    // ---- rows ----

    /**
     * The live row list of the model's table; queries read it when they run.
     */
    List<RealmObject> rows(ModelClass model) {
        Table t = tables.get(model.name);
        if (t == null) {
            t = new Table(model.name);
            tables.put(model.name, t);
        }
        if (t.objects == null) {
            t.model = model;
            t.objects = new ArrayList<>();
            for (Map<String, Object> values : t.raw) {
                t.objects.add(model.fromMap(values));
            }
            t.raw = null;
        } else if (t.model != model) {
            throw new IllegalArgumentException("Two model classes are named " + model.name);
        }
        return t.objects;
    }

    RealmObject create(ModelClass model, Object primaryKeyValue) {
        if (model.primaryKey == null) {
            throw new IllegalArgumentException(model.name + " has no @PrimaryKey field");
        }
        List<RealmObject> rows = rows(model);
        RealmObject obj = model.newInstance();
        model.set(obj, model.primaryKey, primaryKeyValue);
        Object key = model.get(obj, model.primaryKey);
        if (find(model, rows, key) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + key);
        }
        rows.add(obj);
        return obj;
    }

    /**
     * Stores obj: a no-op when obj is already a stored row; otherwise the row with the same
     * primary key gets obj's values, or a copy of obj is appended. Returns the stored row.
     */
    RealmObject upsert(RealmObject obj) {
        if (obj == null) {
            throw new IllegalArgumentException("Null object");
        }
        ModelClass model = ModelClass.of(obj.getClass());
        List<RealmObject> rows = rows(model);
        for (RealmObject row : rows) {
            if (row == obj) {
                return row;
            }
        }
        if (model.primaryKey != null) {
            RealmObject row = find(model, rows, model.get(obj, model.primaryKey));
            if (row != null) {
                model.copyValues(obj, row);
                return row;
            }
        }
        RealmObject copy = model.copy(obj);
        rows.add(copy);
        return copy;
    }

    private static RealmObject find(ModelClass model, List<RealmObject> rows, Object key) {
        for (RealmObject row : rows) {
            if (ModelClass.sameKey(model.get(row, model.primaryKey), key)) {
                return row;
            }
        }
        return null;
    }

    List<DynamicRealmObject> dynamicRows(String className) {
        List<DynamicRealmObject> rows = new ArrayList<>();
        Table t = tables.get(className);
        if (t != null) {
            for (Map<String, Object> values : t.rowMaps()) {
                rows.add(new DynamicRealmObject(Collections.unmodifiableMap(values)));
            }
        }
        return rows;
    }

    Set<String> tableNames() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(tables.keySet()));
    }

    // ---- write transactions ----

    /**
     * The Realm that began the open write transaction, or null.
     */
    Realm writer() {
        return writer;
    }

    void begin(Realm realm) {
        if (writer != null) {
            throw new IllegalStateException("The Realm " + file + " is already in a write transaction");
        }
        before = new HashMap<>();
        for (Table t : tables.values()) {
            List<Saved> saved = new ArrayList<>();
            if (t.objects != null) {
                for (RealmObject o : t.objects) {
                    saved.add(new Saved(o, t.model.toMap(o)));
                }
            } else {
                for (Map<String, Object> values : t.raw) {
                    saved.add(new Saved(null, new LinkedHashMap<>(values)));
                }
            }
            before.put(t.name, saved);
        }
        writer = realm;
    }

    void commit() {
        try {
            save();
        } finally {
            writer = null;
            before = null;
        }
    }

    /**
     * Puts every table back as it was when the transaction began; stored objects get their old
     * values back.
     */
    void cancel() {
        for (Table t : tables.values()) {
            List<Saved> saved = before.get(t.name);
            if (saved == null) {
                saved = Collections.emptyList();
            }
            if (t.objects == null) {
                t.raw = new ArrayList<>();
                for (Saved s : saved) {
                    t.raw.add(s.values);
                }
            } else {
                t.objects.clear();
                for (Saved s : saved) {
                    if (s.object == null) {
                        t.objects.add(t.model.fromMap(s.values));
                    } else {
                        t.model.setAll(s.object, s.values);
                        t.objects.add(s.object);
                    }
                }
            }
        }
        writer = null;
        before = null;
    }

    // ---- file ----

    void save() {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new UncheckedIOException(new IOException("Cannot create " + dir));
        }
        File tmp = new File(file.getPath() + ".tmp");
        try {
            try (DataOutputStream out = new DataOutputStream(
                    new BufferedOutputStream(new FileOutputStream(tmp)))) {
                out.writeUTF(MAGIC);
                out.writeInt(FORMAT);
                out.writeLong(schemaVersion);
                out.writeInt(tables.size());
                for (Table t : tables.values()) {
                    List<Map<String, Object>> rows = t.rowMaps();
                    out.writeUTF(t.name);
                    out.writeInt(rows.size());
                    for (Map<String, Object> row : rows) {
                        out.writeInt(row.size());
                        for (Map.Entry<String, Object> e : row.entrySet()) {
                            out.writeUTF(e.getKey());
                            writeValue(out, e.getValue());
                        }
                    }
                }
            }
            try {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }

    static Store load(File file) {
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(new FileInputStream(file)))) {
            if (!MAGIC.equals(in.readUTF()) || in.readInt() != FORMAT) {
                throw new IOException("Not a file of this stand-in");
            }
            Store store = new Store(file, in.readLong());
            int tableCount = in.readInt();
            for (int i = 0; i < tableCount; i++) {
                Table t = new Table(in.readUTF());
                int rowCount = in.readInt();
                for (int r = 0; r < rowCount; r++) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    int fieldCount = in.readInt();
                    for (int f = 0; f < fieldCount; f++) {
                        String name = in.readUTF();
                        values.put(name, readValue(in));
                    }
                    t.raw.add(values);
                }
                store.tables.put(t.name, t);
            }
            return store;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    private static void writeValue(DataOutputStream out, Object v) throws IOException {
        if (v == null) {
            out.writeByte(NULL);
        } else if (v instanceof String) {
            byte[] bytes = ((String) v).getBytes(StandardCharsets.UTF_8);
            out.writeByte(STRING);
            out.writeInt(bytes.length);
            out.write(bytes);
        } else if (v instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) v);
        } else if (v instanceof Integer) {
            out.writeByte(INT);
            out.writeInt((Integer) v);
        } else if (v instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean((Boolean) v);
        } else {
            throw new IllegalArgumentException("Cannot store a " + v.getClass().getName());
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        byte type = in.readByte();
        switch (type) {
            case NULL:
                return null;
            case STRING:
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            case LONG:
                return in.readLong();
            case INT:
                return in.readInt();
            case BOOLEAN:
                return in.readBoolean();
            default:
                throw new IOException("Unknown value type " + type);
        }
    }
}
