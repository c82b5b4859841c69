/*
 * Stand-in for the ObjectBox library (its native library is not served for this machine's
 * architecture), with the real API's names: only the members this project's files use.
 */
package io.objectbox;

/**
 * Handed to the generated cursors' constructors. Here every Box operation is one transaction,
 * run under the Box's lock and written to disk when it changed something.
 */
public class Transaction {
    /**
     * Real transactions also hold a native handle.
     */
    final BoxStore store;

    Transaction(BoxStore store) {
        this.store = store;
    }
}
