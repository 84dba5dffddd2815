// Stand-in for Realm's io.realm.RealmResults, for runs on the JVM (see README).
package io.realm;

import java.util.ArrayList;

/**
 * The rows a query found: a list made when the query ran, holding the stored (live) objects.
 */
public class RealmResults<E> extends ArrayList<E> {
    RealmResults() {
    }
}
