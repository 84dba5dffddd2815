// Stand-in for Realm's io.realm.annotations.RealmModule, for runs on the JVM (see README).
package io.realm.annotations;

/**
 * Names the model classes of a module; the stand-in ignores it.
 */
public @interface RealmModule {
    Class<?>[] classes();
}
