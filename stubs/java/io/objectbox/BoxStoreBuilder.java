/*
 * Stand-in for the ObjectBox library (its native library is not served for this machine's
 * architecture), with the real API's names: only the members this project's files use.
 */
package io.objectbox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Configures a BoxStore; the generated MyObjectBox.builder() makes one with the model and its
 * entities. The store's directory is directory(File) if given, else name() (default
 * "objectbox") under baseDirectory(File), or under the working directory without one. As in the
 * real library, directory(File) cannot be combined with name() or baseDirectory(File).
 */
public class BoxStoreBuilder {
    public static final String DEFAULT_NAME = "objectbox";

    /**
     * The stub keeps these bytes but never reads them. The real store passes the model to its
     * native core, which builds the schema from it.
     */
    final byte[] model;
    final List<EntityInfo<?>> entityInfoList = new ArrayList<>();
    private File directory;
    private File baseDirectory;
    private String name;

    /** Called by the generated MyObjectBox with its model bytes. */
    public BoxStoreBuilder(byte[] model) {
        if (model == null) {
            throw new IllegalArgumentException("Model may not be null");
        }
        this.model = model;
    }

    /** Name of the store's directory under the base directory. */
    public BoxStoreBuilder name(String name) {
        if (directory != null) {
            throw new IllegalArgumentException("Already has directory, cannot assign name");
        }
        if (name.contains("/") || name.contains("\\")) {
            throw new IllegalArgumentException("Name may not contain (back) slashes. "
                    + "Use baseDirectory() or directory() to configure alternative directories");
        }
        this.name = name;
        return this;
    }

    /** The directory holding the store's files. */
    public BoxStoreBuilder directory(File directory) {
        if (name != null) {
            throw new IllegalArgumentException("Already has name, cannot assign directory");
        }
        if (baseDirectory != null) {
            throw new IllegalArgumentException("Already has base directory, cannot assign directory");
        }
        this.directory = directory;
        return this;
    }

    /** The directory that holds the store's directory (named by name()). */
    public BoxStoreBuilder baseDirectory(File baseDirectory) {
        if (directory != null) {
            throw new IllegalArgumentException("Already has directory, cannot assign base directory");
        }
        this.baseDirectory = baseDirectory;
        return this;
    }

    /** Called by the generated MyObjectBox for each entity. */
    public void entity(EntityInfo<?> entityInfo) {
        entityInfoList.add(entityInfo);
    }

    /** Opens the store, creating its directory if needed. */
    public BoxStore build() {
        File dir = directory;
        if (dir == null) {
            String dbName = name != null ? name : DEFAULT_NAME;
            dir = baseDirectory != null ? new File(baseDirectory, dbName) : new File(dbName);
        }
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IllegalStateException("Could not create directory: " + dir.getAbsolutePath());
        }
        return new BoxStore(this, dir);
    }
}
