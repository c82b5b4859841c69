/*
 * Stand-in for the ObjectBox library (its native library is not served for this machine's
 * architecture), with the real API's names: only the members this project's files use.
 */
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Collects conditions, all of which must hold. String conditions ignore case, the default of
 * the real library's 2.x line. A property with no stored value (null) meets no condition.
 */
public class QueryBuilder<T> {
    private final Box<T> box;
    private final List<Predicate<Map<Integer, Object>>> conditions = new ArrayList<>();

    /** Internal: made by Box.query(). */
    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    /** Integer, long or boolean (1 or 0) property equal to the value. */
    public QueryBuilder<T> equal(final Property<T> property, final long value) {
        conditions.add(values -> {
            Object stored = values.get(property.id);
            if (stored instanceof Boolean) {
                return ((Boolean) stored ? 1 : 0) == value;
            }
            if (stored instanceof Character) {
                return (Character) stored == value;
            }
            return stored instanceof Number && ((Number) stored).longValue() == value;
        });
        return this;
    }

    /** String property equal to the value, ignoring case. */
    public QueryBuilder<T> equal(final Property<T> property, final String value) {
        conditions.add(values -> {
            Object stored = values.get(property.id);
            return stored instanceof String && value != null && ((String) stored).equalsIgnoreCase(value);
        });
        return this;
    }

    /** String property containing the value, ignoring case. */
    public QueryBuilder<T> contains(final Property<T> property, final String value) {
        conditions.add(values -> {
            Object stored = values.get(property.id);
            return stored instanceof String && value != null
                    && ((String) stored).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
        });
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, conditions);
    }
}
