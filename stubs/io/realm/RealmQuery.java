// Stand-in for Realm's io.realm.RealmQuery, for runs on the JVM (see README).
package io.realm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Conditions on the rows of one model, evaluated by the find and max methods over the rows stored
 * then, in stored order. Numbers compare by value whatever their Java type.
 */
public class RealmQuery<E extends RealmObject> {
    private final List<E> rows;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        return where(field, value, c -> c == 0);
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return where(field, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return where(field, value, c -> c >= 0);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return where(field, value, c -> c < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return where(field, value, c -> c <= 0);
    }

    private RealmQuery<E> where(String field, Object value, IntPredicate test) {
        conditions.add(row -> test.test(compare(row.get(field), value)));
        return this;
    }

    /** The largest value of the field over the matching rows, or null when none matches. */
    public Number max(String field) {
        List<E> sorted = findAllSorted(field);
        return sorted.isEmpty() ? null : (Number) sorted.get(sorted.size() - 1).get(field);
    }

    public E findFirst() {
        List<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return rows.stream().filter(row -> conditions.stream().allMatch(c -> c.test(row)))
                .collect(Collectors.toCollection(RealmResults::new));
    }

    /** The matching rows ordered by the field; rows with equal values keep their stored order. */
    public RealmResults<E> findAllSorted(String field) {
        RealmResults<E> found = findAll();
        found.sort((a, b) -> compare(a.get(field), b.get(field)));
        return found;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a).compareTo(b);
    }
}
