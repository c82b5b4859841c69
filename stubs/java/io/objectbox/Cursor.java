/*
 * Stand-in for the ObjectBox library (its native library is not served for this machine's
 * architecture), with the real API's names: only the members this project's files use.
 */
package io.objectbox;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the generated {@code *Cursor} classes. A generated put(entity) hands the entity's
 * values to the static collect methods as (property id, value) pairs; property id 0 marks an
 * unused slot. The call with PUT_FLAG_FIRST starts the object, further calls add to it, and the
 * call with PUT_FLAG_COMPLETE stores it under keyIfComplete (a new id when that is 0) and
 * returns the id.
 */
public abstract class Cursor<T> implements Closeable {
    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 1 << 1;

    /**
     * Cursor handles here are counters starting at 1. Each one keys its open cursor in openCursors
     * so the collect methods can find it. In the real library a cursor handle is a native pointer,
     * and the collect methods are native calls into the store's core.
     */
    private static final AtomicLong lastHandle = new AtomicLong();
    private static final Map<Long, Cursor<?>> openCursors = new HashMap<>();

    protected final Transaction tx;
    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStoreForEntities;
    private final Box<T> box;
    private HashMap<Integer, Object> pending;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStoreForEntities = boxStore;
        this.box = boxStore.boxFor(entityInfo.getEntityClass());
        synchronized (openCursors) {
            openCursors.put(cursor, this);
        }
    }

    protected abstract long getId(T entity);

    public abstract long put(T entity);

    @Override
    public void close() {
        synchronized (openCursors) {
            openCursors.remove(cursor);
        }
        pending = null;
    }

    static long newHandle() {
        return lastHandle.incrementAndGet();
    }

    /** True while a put has started (PUT_FLAG_FIRST) but not completed. */
    boolean isPutPending() {
        return pending != null;
    }

    protected static long collect400000(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idStr4, String valueStr4) {
        return cursorFor(cursor).collect(keyIfComplete, flags,
                idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3, idStr4, valueStr4);
    }

    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3,
                                        int idBA1, byte[] valueBA1,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3,
                                        int idInt1, int valueInt1, int idInt2, int valueInt2,
                                        int idInt3, int valueInt3,
                                        int idFloat1, float valueFloat1,
                                        int idDouble1, double valueDouble1) {
        return cursorFor(cursor).collect(keyIfComplete, flags,
                idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3,
                idBA1, valueBA1,
                idLong1, valueLong1, idLong2, valueLong2, idLong3, valueLong3,
                idInt1, valueInt1, idInt2, valueInt2, idInt3, valueInt3,
                idFloat1, valueFloat1,
                idDouble1, valueDouble1);
    }

    protected static long collect004000(long cursor, long keyIfComplete, int flags,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idLong4, long valueLong4) {
        return cursorFor(cursor).collect(keyIfComplete, flags,
                idLong1, valueLong1, idLong2, valueLong2, idLong3, valueLong3, idLong4, valueLong4);
    }

    private static Cursor<?> cursorFor(long handle) {
        Cursor<?> c;
        synchronized (openCursors) {
            c = openCursors.get(handle);
        }
        if (c == null) {
            throw new IllegalStateException("Cursor " + handle + " is not open");
        }
        return c;
    }

    private long collect(long keyIfComplete, int flags, Object... idValuePairs) {
        if ((flags & PUT_FLAG_FIRST) != 0) {
            if (pending != null) {
                throw new IllegalStateException("PUT_FLAG_FIRST while the previous put of "
                        + entityInfo.getEntityName() + " is not complete");
            }
            pending = new HashMap<>();
        } else if (pending == null) {
            throw new IllegalStateException("Put of " + entityInfo.getEntityName()
                    + " did not start with PUT_FLAG_FIRST");
        }
        for (int i = 0; i < idValuePairs.length; i += 2) {
            int propertyId = (Integer) idValuePairs[i];
            if (propertyId == 0) {
                continue;
            }
            Property<T> property = box.propertyById(propertyId);
            Object value = idValuePairs[i + 1];
            if (value == null) {
                pending.remove(propertyId);
            } else {
                pending.put(propertyId, Box.convert(property.type, value));
            }
        }
        if ((flags & PUT_FLAG_COMPLETE) == 0) {
            return 0;
        }
        HashMap<Integer, Object> values = pending;
        pending = null;
        return box.commit(keyIfComplete, values);
    }
}
