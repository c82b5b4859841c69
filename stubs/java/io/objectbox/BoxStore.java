/*
 * Stand-in for the ObjectBox library (its native library is not served for this machine's
 * architecture), with the real API's names: only the members this project's files use.
 */
package io.objectbox;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An open store: one Box per registered entity, each kept in a file in the store's directory
 * (see Box), so a store opened later on the same directory reads what this one wrote. As in the
 * real library, one directory can be open in one BoxStore at a time.
 */
public class BoxStore implements Closeable {
    private static final Set<String> openDirectories = new HashSet<>();

    private final File directory;
    private final String canonicalPath;
    private final Map<Class<?>, EntityInfo<?>> entityInfos = new HashMap<>();
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    private volatile boolean closed;

    BoxStore(BoxStoreBuilder builder, File directory) {
        this.directory = directory;
        try {
            canonicalPath = directory.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalStateException("Could not resolve directory " + directory, e);
        }
        for (EntityInfo<?> info : builder.entityInfoList) {
            entityInfos.put(info.getEntityClass(), info);
        }
        synchronized (openDirectories) {
            if (!openDirectories.add(canonicalPath)) {
                throw new IllegalStateException("Another BoxStore is still open for this directory: "
                        + canonicalPath);
            }
        }
    }

    /** The Box of a registered entity class; the same Box on every call. */
    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        synchronized (boxes) {
            checkOpen();
            Box<T> box = (Box<T>) boxes.get(entityClass);
            if (box == null) {
                EntityInfo<T> info = (EntityInfo<T>) entityInfos.get(entityClass);
                if (info == null) {
                    throw new IllegalArgumentException(entityClass + " is not a known entity");
                }
                // Each entity gets its own file here, named by its database name. The real library
                // keeps all entities of a store in one shared database file in the directory.
                box = new Box<>(this, info, new File(directory, info.getDbName() + ".box"));
                boxes.put(entityClass, box);
            }
            return box;
        }
    }

    /** Closes the store; its data stays in its directory. */
    @Override
    public void close() {
        Box<?>[] open;
        synchronized (boxes) {
            if (closed) {
                return;
            }
            closed = true;
            open = boxes.values().toArray(new Box<?>[0]);
        }
        for (Box<?> box : open) {
            synchronized (box) {
                // waits for an operation still running on the box; it writes before it returns
            }
        }
        synchronized (openDirectories) {
            openDirectories.remove(canonicalPath);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Store is closed");
        }
    }
}
