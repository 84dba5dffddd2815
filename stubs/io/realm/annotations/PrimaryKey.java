// Stand-in for Realm's io.realm.annotations.PrimaryKey, for runs on the JVM (see README).
package io.realm.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the field that identifies a row of a model class.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {
}
