/*
 * Describes the Emot entity to the ObjectBox store: entity id 5, its six properties, its cursor
 * factory and how to read its key. Every EntityInfo method returns one of the static constants,
 * and storeId is the key property that the id getter reads.
 */
package com.ralvalor.live.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Emot_ implements EntityInfo<Emot> {

    public static final String __DB_NAME = "Emot";
    public static final int __ENTITY_ID = 5;
    public static final String __ENTITY_NAME = "Emot";
    public static final Class<Emot> __ENTITY_CLASS = Emot.class;
    public static final CursorFactory<Emot> __CURSOR_FACTORY = new EmotCursor.Factory();
    static final EmotIdGetter __ID_GETTER = new EmotIdGetter();
    /**
     * Declared ahead of the Property fields, which receive it in their constructors. If it were
     * moved below them, it would still be null when they are built.
     */
    public static final Emot_ __INSTANCE = new Emot_();
    public static final Property<Emot> storeId = new Property<>(__INSTANCE, 0, 1, long.class, "storeId", true, "storeId");
    public static final Property<Emot> id = new Property<>(__INSTANCE, 1, 2, int.class, "id");
    public static final Property<Emot> name = new Property<>(__INSTANCE, 2, 3, String.class, "name");
    public static final Property<Emot> unlockLevel = new Property<>(__INSTANCE, 3, 4, int.class, "unlockLevel");
    public static final Property<Emot> packageId = new Property<>(__INSTANCE, 4, 5, int.class, "packageId");
    public static final Property<Emot> fileName = new Property<>(__INSTANCE, 5, 6, String.class, "fileName");
    /**
     * The order follows each property's ordinal, 0 to 5, with the key storeId first.
     */
    public static final Property<Emot>[] __ALL_PROPERTIES = (Property<Emot>[])new Property[] { storeId, id, name, unlockLevel, packageId, fileName };
    public static final Property<Emot> __ID_PROPERTY = storeId;
    
    public Class<Emot> getEntityClass() {
        return Emot_.__ENTITY_CLASS;
    }
    
    public String getEntityName() {
        return "Emot";
    }
    
    public int getEntityId() {
        return 5;
    }
    
    public CursorFactory<Emot> getCursorFactory() {
        return Emot_.__CURSOR_FACTORY;
    }
    
    public IdGetter<Emot> getIdGetter() {
        return Emot_.__ID_GETTER;
    }
    
    public String getDbName() {
        return "Emot";
    }
    
    public Property<Emot>[] getAllProperties() {
        return Emot_.__ALL_PROPERTIES;
    }
    
    public Property<Emot> getIdProperty() {
        return Emot_.__ID_PROPERTY;
    }
    
    static final class EmotIdGetter implements IdGetter<Emot>
    {
        /**
         * Returns the stored key as is, and 0 means the object has not yet been put.
         */
        public long getId(final Emot object) {
            return object.storeId;
        }
    }
}
