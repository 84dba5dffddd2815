// Stand-in for Realm's io.realm.RealmObject, for runs on the JVM (see README).
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base class of model classes. A model's declared non-static fields are its stored columns, read
 * and written here by reflection; a Realm's file holds the objects in Java serialization.
 */
public abstract class RealmObject implements Serializable {

    Object get(String field) {
        try {
            Field f = getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    void set(String field, Object value) {
        try {
            Field f = getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(this, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    String primaryKey() {
        for (Field f : getClass().getDeclaredFields()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f.getName();
            }
        }
        throw new IllegalArgumentException(getClass() + " has no @PrimaryKey field");
    }

    /** Gives to this object's field values and returns it. */
    <E extends RealmObject> E copyTo(E to) {
        for (Field f : getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                to.set(f.getName(), get(f.getName()));
            }
        }
        return to;
    }

    static <E> E newInstance(Class<E> model) {
        try {
            return model.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
