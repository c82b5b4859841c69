/*
 * Stand-in for the ObjectBox library (its native library is not served for this machine's
 * architecture), with the real API's names: only the members this project's files use.
 */
package io.objectbox.internal;

/** Reads an entity's id (0 for an object not stored yet). */
public interface IdGetter<T> {
    long getId(T object);
}
