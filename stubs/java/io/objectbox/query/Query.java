/*
 * Stand-in for the ObjectBox library (its native library is not served for this machine's
 * architecture), with the real API's names: only the members this project's files use.
 */
package io.objectbox.query;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** A built query: the objects of its box that meet all its conditions, in id order. */
public class Query<T> {
    private final Box<T> box;
    private final List<Predicate<Map<Integer, Object>>> conditions;

    Query(Box<T> box, List<Predicate<Map<Integer, Object>>> conditions) {
        this.box = box;
        this.conditions = new ArrayList<>(conditions);
    }

    public List<T> find() {
        return box.internalFind(this::matches, false);
    }

    /** The first match, or null. */
    public T findFirst() {
        List<T> found = box.internalFind(this::matches, true);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Removes the matches and returns how many were removed. */
    public long remove() {
        return box.internalRemove(this::matches);
    }

    private boolean matches(Map<Integer, Object> values) {
        for (Predicate<Map<Integer, Object>> condition : conditions) {
            if (!condition.test(values)) {
                return false;
            }
        }
        return true;
    }
}
