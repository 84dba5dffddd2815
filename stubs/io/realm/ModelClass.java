// Part of the stand-in for the Realm library (package io.realm), for runs on the JVM (see README);
// Realm has no class of this name.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection over one model class: its declared non-static fields are the columns, the field
 * marked @PrimaryKey (if any) identifies rows. Supported field types: String, long, int, boolean
 * and their boxes.
 */
final class ModelClass implements RealmQuery.FieldReader<Object> {

    private static final Map<Class<?>, ModelClass> CACHE = new ConcurrentHashMap<>();

    final Class<?> type;
    final String name;
    final Field primaryKey;
    private final Map<String, Field> fields;
    private final Constructor<?> constructor;

    private ModelClass(Class<?> type) {
        this.type = type;
        this.name = type.getSimpleName();
        Map<String, Field> found = new LinkedHashMap<>();
        Field key = null;
        for (Field f : type.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                continue;
            }
            if (!isSupported(f.getType())) {
                throw new IllegalArgumentException("Unsupported type " + f.getType().getName()
                        + " of field " + name + "." + f.getName());
            }
            f.setAccessible(true);
            found.put(f.getName(), f);
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                key = f;
            }
        }
        this.fields = Collections.unmodifiableMap(found);
        this.primaryKey = key;
        try {
            this.constructor = type.getDeclaredConstructor();
            this.constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no no-arg constructor", e);
        }
    }

    /**
     * The model class of c: c itself or the superclass of c that directly extends RealmObject.
     */
    static ModelClass of(Class<?> c) {
        Class<?> model = c;
        while (model != null && model.getSuperclass() != RealmObject.class) {
            model = model.getSuperclass();
        }
        if (model == null) {
            throw new IllegalArgumentException(c.getName() + " does not extend RealmObject");
        }
        return CACHE.computeIfAbsent(model, ModelClass::new);
    }

    static boolean isWholeNumber(Object v) {
        return v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte;
    }

    private static boolean isSupported(Class<?> t) {
        return t == String.class || t == long.class || t == Long.class || t == int.class
                || t == Integer.class || t == boolean.class || t == Boolean.class;
    }

    Field field(String fieldName) {
        Field f = fields.get(fieldName);
        if (f == null) {
            throw new IllegalArgumentException("No field '" + fieldName + "' in " + name);
        }
        return f;
    }

    @Override
    public void checkField(String fieldName) {
        field(fieldName);
    }

    @Override
    public Object read(Object row, String fieldName) {
        return get(row, field(fieldName));
    }

    Object get(Object obj, Field f) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets a field, converting whole numbers to the field's width (int or long).
     */
    void set(Object obj, Field f, Object value) {
        try {
            f.set(obj, convert(value, f));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    RealmObject newInstance() {
        try {
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    Map<String, Object> toMap(Object obj) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Field f : fields.values()) {
            values.put(f.getName(), get(obj, f));
        }
        return values;
    }

    /**
     * Sets the fields named in values; fields not named keep their current value.
     */
    void setAll(Object obj, Map<String, Object> values) {
        for (Field f : fields.values()) {
            if (values.containsKey(f.getName())) {
                set(obj, f, values.get(f.getName()));
            }
        }
    }

    RealmObject fromMap(Map<String, Object> values) {
        RealmObject obj = newInstance();
        setAll(obj, values);
        return obj;
    }

    void copyValues(Object from, Object to) {
        for (Field f : fields.values()) {
            set(to, f, get(from, f));
        }
    }

    RealmObject copy(Object from) {
        RealmObject to = newInstance();
        copyValues(from, to);
        return to;
    }

    /**
     * Whether two primary key values are the same (numbers compare by value).
     */
    static boolean sameKey(Object a, Object b) {
        if (isWholeNumber(a) && isWholeNumber(b)) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    private Object convert(Object value, Field f) {
        Class<?> t = f.getType();
        if (value == null) {
            if (t.isPrimitive()) {
                throw new IllegalArgumentException("Field " + name + "." + f.getName() + " cannot be null");
            }
            return null;
        }
        if ((t == long.class || t == Long.class) && isWholeNumber(value)) {
            return ((Number) value).longValue();
        }
        if ((t == int.class || t == Integer.class) && isWholeNumber(value)) {
            long v = ((Number) value).longValue();
            if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) {
                return (int) v;
            }
        }
        if ((t == boolean.class || t == Boolean.class) && value instanceof Boolean) {
            return value;
        }
        if (t == String.class && value instanceof String) {
            return value;
        }
        throw new IllegalArgumentException("Value " + value + " (" + value.getClass().getSimpleName()
                + ") does not fit field " + name + "." + f.getName());
    }
}
