// Stand-in for Realm's io.realm.RealmResults, for runs on the JVM (see README).
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The rows a query found, as a read-only list. The list itself is a snapshot taken when the query
 * ran, but the objects in it are the stored (live) objects.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
