/*
 * Stand-in for the ObjectBox library (its native library is not served for this machine's
 * architecture), with the real API's names: only the members this project's files use.
 */
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * The stored objects of one entity. Each object is kept as its property values by property id
 * (the id property included), in id order. Every change is written at once to this box's file,
 * DBNAME.box in the store's directory: Java serialization of an int format version (1), the
 * entity name (UTF), the last id assigned (long) and a TreeMap from id (Long) to a HashMap from
 * property id (Integer) to value (String, byte[], Long, Integer, Short, Byte, Character,
 * Boolean, Float or Double, as the Property's type). Ids start at 1 and are not reused. Reading
 * builds an entity with its no-argument constructor and sets each stored property's field (the
 * field named as the Property); a property with no stored value (a null) keeps the value the
 * constructor gave it. All methods lock the box.
 */
public class Box<T> {
    private static final int FORMAT = 1;

    private final BoxStore store;
    private final EntityInfo<T> info;
    private final File file;
    private final Map<Integer, Property<T>> propertiesById = new HashMap<>();
    private final Map<Integer, Field> fieldsById = new HashMap<>();
    private Constructor<T> constructor;
    private TreeMap<Long, HashMap<Integer, Object>> objects = new TreeMap<>();
    private long lastId;

    Box(BoxStore store, EntityInfo<T> info, File file) {
        this.store = store;
        this.info = info;
        this.file = file;
        for (Property<T> property : info.getAllProperties()) {
            propertiesById.put(property.id, property);
        }
        load();
    }

    /** Stores the entity (a new one when its id is 0) and returns its id. */
    public synchronized long put(T entity) {
        store.checkOpen();
        TreeMap<Long, HashMap<Integer, Object>> before = new TreeMap<>(objects);
        long lastIdBefore = lastId;
        long id;
        try {
            id = putOne(entity);
        } catch (RuntimeException e) {
            objects = before;
            lastId = lastIdBefore;
            throw e;
        }
        save();
        return id;
    }

    /** Stores all the entities in one transaction. */
    public synchronized void put(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        store.checkOpen();
        TreeMap<Long, HashMap<Integer, Object>> before = new TreeMap<>(objects);
        long lastIdBefore = lastId;
        try {
            for (T entity : entities) {
                putOne(entity);
            }
        } catch (RuntimeException e) {
            objects = before;
            lastId = lastIdBefore;
            throw e;
        }
        save();
    }

    /** The object with this id, or null. */
    public synchronized T get(long id) {
        store.checkOpen();
        HashMap<Integer, Object> values = objects.get(id);
        return values != null ? toEntity(values) : null;
    }

    public synchronized List<T> getAll() {
        return internalFind(null, false);
    }

    public synchronized long count() {
        store.checkOpen();
        return objects.size();
    }

    /** Removes the object with this id; false if there was none. */
    public synchronized boolean remove(long id) {
        store.checkOpen();
        if (objects.remove(id) == null) {
            return false;
        }
        save();
        return true;
    }

    public synchronized void remove(T entity) {
        remove(info.getIdGetter().getId(entity));
    }

    public synchronized void removeAll() {
        store.checkOpen();
        objects.clear();
        save();
    }

    public QueryBuilder<T> query() {
        store.checkOpen();
        return new QueryBuilder<>(this);
    }

    /**
     * Internal, for Query: the objects whose stored values (by property id) pass the filter
     * (all when it is null), in id order; only the first when firstOnly.
     */
    public synchronized List<T> internalFind(Predicate<Map<Integer, Object>> filter, boolean firstOnly) {
        store.checkOpen();
        List<T> result = new ArrayList<>();
        for (HashMap<Integer, Object> values : objects.values()) {
            if (filter == null || filter.test(values)) {
                result.add(toEntity(values));
                if (firstOnly) {
                    break;
                }
            }
        }
        return result;
    }

    /** Internal, for Query: removes the objects whose stored values pass the filter. */
    public synchronized long internalRemove(Predicate<Map<Integer, Object>> filter) {
        store.checkOpen();
        long removed = 0;
        for (Iterator<HashMap<Integer, Object>> it = objects.values().iterator(); it.hasNext(); ) {
            if (filter.test(it.next())) {
                it.remove();
                removed++;
            }
        }
        if (removed > 0) {
            save();
        }
        return removed;
    }

    Property<T> propertyById(int propertyId) {
        Property<T> property = propertiesById.get(propertyId);
        if (property == null) {
            throw new IllegalArgumentException("Entity " + info.getEntityName()
                    + " has no property with id " + propertyId);
        }
        return property;
    }

    /** Called by Cursor on PUT_FLAG_COMPLETE: stores the values under key, or a new id if 0. */
    long commit(long key, HashMap<Integer, Object> values) {
        if (key < 0) {
            throw new IllegalArgumentException("Invalid id " + key + " for " + info.getEntityName());
        }
        // Any positive key is accepted here, and one above lastId becomes the new last id, so a
        // put with id 10 into a box whose last id is 3 stores it as 10 and the next new object
        // gets 11; ObjectBox, for an id that is not marked assignable, rejects an id at or above
        // its internal id sequence.
        long id = key != 0 ? key : lastId + 1;
        if (id > lastId) {
            lastId = id;
        }
        Property<T> idProperty = info.getIdProperty();
        values.put(idProperty.id, convert(idProperty.type, id));
        objects.put(id, values);
        return id;
    }

    private long putOne(T entity) {
        Cursor<T> cursor = info.getCursorFactory()
                .createCursor(new Transaction(store), Cursor.newHandle(), store);
        try {
            long id = cursor.put(entity);
            if (cursor.isPutPending()) {
                throw new IllegalStateException("Put of " + info.getEntityName()
                        + " ended without PUT_FLAG_COMPLETE");
            }
            return id;
        } finally {
            cursor.close();
        }
    }

    private T toEntity(Map<Integer, Object> values) {
        try {
            if (constructor == null) {
                Constructor<T> c = info.getEntityClass().getDeclaredConstructor();
                c.setAccessible(true);
                constructor = c;
            }
            T entity = constructor.newInstance();
            for (Map.Entry<Integer, Object> value : values.entrySet()) {
                Property<T> property = propertiesById.get(value.getKey());
                if (property != null) {
                    Field field = field(property);
                    field.set(entity, convert(field.getType(), value.getValue()));
                }
            }
            return entity;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Entity " + info.getEntityName()
                    + " needs a no-argument constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read entity " + info.getEntityName(), e);
        }
    }

    private Field field(Property<T> property) {
        Field field = fieldsById.get(property.id);
        if (field == null) {
            for (Class<?> c = info.getEntityClass(); c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(property.name);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            if (field == null || Modifier.isStatic(field.getModifiers())) {
                throw new IllegalStateException("Entity " + info.getEntityName()
                        + " has no field for " + property);
            }
            field.setAccessible(true);
            fieldsById.put(property.id, field);
        }
        return field;
    }

    /** The value as the given type: numbers and booleans (1 or 0) between each other. */
    static Object convert(Class<?> type, Object value) {
        if (value == null || type == String.class || type == byte[].class) {
            return value;
        }
        long l;
        double d;
        if (value instanceof Boolean) {
            l = (Boolean) value ? 1 : 0;
            d = l;
        } else if (value instanceof Character) {
            l = (Character) value;
            d = l;
        } else if (value instanceof Number) {
            l = ((Number) value).longValue();
            d = ((Number) value).doubleValue();
        } else {
            return value;
        }
        if (type == long.class || type == Long.class) {
            return l;
        } else if (type == int.class || type == Integer.class) {
            return (int) l;
        } else if (type == short.class || type == Short.class) {
            return (short) l;
        } else if (type == byte.class || type == Byte.class) {
            return (byte) l;
        } else if (type == char.class || type == Character.class) {
            return (char) l;
        } else if (type == boolean.class || type == Boolean.class) {
            return l != 0;
        } else if (type == float.class || type == Float.class) {
            return (float) d;
        } else if (type == double.class || type == Double.class) {
            return d;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private void load() {
        if (!file.isFile()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new BufferedInputStream(new FileInputStream(file)))) {
            int format = in.readInt();
            if (format != FORMAT) {
                throw new IOException("unknown format " + format);
            }
            in.readUTF();
            lastId = in.readLong();
            objects = (TreeMap<Long, HashMap<Integer, Object>>) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    private void save() {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            try (ObjectOutputStream out = new ObjectOutputStream(
                    new BufferedOutputStream(new FileOutputStream(tmp)))) {
                out.writeInt(FORMAT);
                out.writeUTF(info.getEntityName());
                out.writeLong(lastId);
                out.writeObject(objects);
            }
            try {
                Files.move(tmp.toPath(), file.toPath(),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }
}
