// Stand-in for Realm's io.realm.RealmQuery, for runs on the JVM (see README).
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Conditions over the rows of one model. The conditions are evaluated when a find or max method
 * runs, over the rows stored at that moment, in stored order.
 */
public class RealmQuery<E> {

    /**
     * Reads a field of a row by name; checkField rejects unknown names up front where it can.
     */
    interface FieldReader<T> {
        Object read(T row, String field);

        default void checkField(String field) {
        }
    }

    private final List<E> rows;
    private final FieldReader<? super E> reader;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(List<E> rows, FieldReader<? super E> reader) {
        this.rows = rows;
        this.reader = reader;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, v -> {
            if (v != null && !(v instanceof String)) {
                throw typeMismatch(field, v, "a String");
            }
            return value == null ? v == null : value.equals(v);
        });
    }

    public RealmQuery<E> equalTo(String field, long value) {
        return addNumeric(field, value, c -> c == 0);
    }

    public RealmQuery<E> equalTo(String field, boolean value) {
        return add(field, v -> {
            if (v != null && !(v instanceof Boolean)) {
                throw typeMismatch(field, v, "a boolean");
            }
            return v != null && (Boolean) v == value;
        });
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return addNumeric(field, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return addNumeric(field, value, c -> c >= 0);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return addNumeric(field, value, c -> c < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return addNumeric(field, value, c -> c <= 0);
    }

    /**
     * The largest value of a numeric field over the matching rows (a Long for whole-number
     * fields), or null when no row matches.
     */
    public Number max(String field) {
        reader.checkField(field);
        Number max = null;
        for (E row : matching()) {
            Object v = reader.read(row, field);
            if (v == null) {
                continue;
            }
            if (!(v instanceof Number)) {
                throw typeMismatch(field, v, "a number");
            }
            if (max == null || compareNumbers((Number) v, max) > 0) {
                max = (Number) v;
            }
        }
        if (max == null) {
            return null;
        }
        return ModelClass.isWholeNumber(max) ? (Number) max.longValue() : (Number) max.doubleValue();
    }

    /**
     * The first matching row in stored order, or null.
     */
    public E findFirst() {
        for (E row : rows) {
            if (matches(row)) {
                return row;
            }
        }
        return null;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(matching());
    }

    /**
     * The matching rows ordered by the field, ascending (null first); rows with equal values keep
     * their stored order.
     */
    public RealmResults<E> findAllSorted(String field) {
        reader.checkField(field);
        List<E> found = matching();
        found.sort((a, b) -> compareValues(field, reader.read(a, field), reader.read(b, field)));
        return new RealmResults<>(found);
    }

    private RealmQuery<E> add(String field, Predicate<Object> test) {
        reader.checkField(field);
        conditions.add(row -> test.test(reader.read(row, field)));
        return this;
    }

    private RealmQuery<E> addNumeric(String field, long value, Predicate<Integer> outcome) {
        return add(field, v -> {
            if (v == null) {
                return false;
            }
            if (!(v instanceof Number)) {
                throw typeMismatch(field, v, "a number");
            }
            return outcome.test(compareNumbers((Number) v, value));
        });
    }

    private List<E> matching() {
        List<E> found = new ArrayList<>();
        for (E row : rows) {
            if (matches(row)) {
                found.add(row);
            }
        }
        return found;
    }

    private boolean matches(E row) {
        for (Predicate<E> condition : conditions) {
            if (!condition.test(row)) {
                return false;
            }
        }
        return true;
    }

    private static int compareNumbers(Number a, Number b) {
        if (ModelClass.isWholeNumber(a) && ModelClass.isWholeNumber(b)) {
            return Long.compare(a.longValue(), b.longValue());
        }
        return Double.compare(a.doubleValue(), b.doubleValue());
    }

    private static int compareValues(String field, Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers((Number) a, (Number) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        throw new IllegalArgumentException("Cannot sort on field '" + field + "'");
    }

    private static IllegalArgumentException typeMismatch(String field, Object stored, String expected) {
        return new IllegalArgumentException("Field '" + field + "' holds "
                + stored.getClass().getSimpleName() + ", not " + expected);
    }
}
