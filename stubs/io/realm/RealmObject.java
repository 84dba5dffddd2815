// Stand-in for Realm's io.realm.RealmObject, for runs on the JVM (see README).
package io.realm;

/**
 * Base class of model classes. A model's declared non-static fields are its stored columns.
 */
public abstract class RealmObject {
}
