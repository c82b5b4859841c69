/*
 * Describes the EmotPackage entity to the ObjectBox store: its entity id, names, fourteen
 * properties, the cursor factory used to write objects and the getter that reads the key. All the
 * data lives in static constants, and each EntityInfo method just returns one of them, so the
 * store and any query built from these Property fields use one shared description. storeId is the
 * key property, and each of the others matches an EmotPackage field of the same name.
 */
package com.ralvalor.live.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class EmotPackage_ implements EntityInfo<EmotPackage> {

    public static final String __DB_NAME = "EmotPackage";
    public static final int __ENTITY_ID = 6;
    public static final String __ENTITY_NAME = "EmotPackage";
    public static final Class<EmotPackage> __ENTITY_CLASS = EmotPackage.class;
    public static final CursorFactory<EmotPackage> __CURSOR_FACTORY = new EmotPackageCursor.Factory();
    static final EmotPackageIdGetter __ID_GETTER = new EmotPackageIdGetter();
    /**
     * Must be created before the Property fields below, because each one passes it to its
     * constructor. Static fields initialize in text order, so moving this line lower would hand
     * them null.
     */
    public static final EmotPackage_ __INSTANCE = new EmotPackage_();
    /**
     * The arguments are ordinal, property id, Java type, name, an id flag and database name. Only
     * storeId sets the id flag, which is why __ID_PROPERTY points here. Ordinals 0 to 13 match
     * each property's index in __ALL_PROPERTIES, and each property id is one higher than its
     * ordinal.
     */
    public static final Property<EmotPackage> storeId = new Property<>(__INSTANCE, 0, 1, long.class, "storeId", true, "storeId");
    public static final Property<EmotPackage> id = new Property<>(__INSTANCE, 1, 2, int.class, "id");
    public static final Property<EmotPackage> name = new Property<>(__INSTANCE, 2, 3, String.class, "name");
    public static final Property<EmotPackage> icon = new Property<>(__INSTANCE, 3, 4, String.class, "icon");
    public static final Property<EmotPackage> packageVersion = new Property<>(__INSTANCE, 4, 5, int.class, "packageVersion");
    public static final Property<EmotPackage> mbJumpUrl = new Property<>(__INSTANCE, 5, 6, String.class, "mbJumpUrl");
    public static final Property<EmotPackage> mbZip = new Property<>(__INSTANCE, 6, 7, String.class, "mbZip");
    public static final Property<EmotPackage> layoutType = new Property<>(__INSTANCE, 7, 8, int.class, "layoutType");
    public static final Property<EmotPackage> mbwidth = new Property<>(__INSTANCE, 8, 9, int.class, "mbwidth");
    public static final Property<EmotPackage> mbheight = new Property<>(__INSTANCE, 9, 10, int.class, "mbheight");
    public static final Property<EmotPackage> isIm = new Property<>(__INSTANCE, 10, 11, int.class, "isIm");
    public static final Property<EmotPackage> type = new Property<>(__INSTANCE, 11, 12, int.class, "type");
    public static final Property<EmotPackage> gameIds = new Property<>(__INSTANCE, 12, 13, String.class, "gameIds");
    public static final Property<EmotPackage> roomIds = new Property<>(__INSTANCE, 13, 14, String.class, "roomIds");
    public static final Property<EmotPackage>[] __ALL_PROPERTIES = (Property<EmotPackage>[])new Property[] { storeId, id, name, icon, packageVersion, mbJumpUrl, mbZip, layoutType, mbwidth, mbheight, isIm, type, gameIds, roomIds };
    public static final Property<EmotPackage> __ID_PROPERTY = storeId;
    
    public Class<EmotPackage> getEntityClass() {
        return EmotPackage_.__ENTITY_CLASS;
    }
    
    public String getEntityName() {
        return "EmotPackage";
    }
    
    public int getEntityId() {
        // Keep this equal to __ENTITY_ID, because the value is written here as a literal and not
        // read from the constant.
        return 6;
    }
    
    public CursorFactory<EmotPackage> getCursorFactory() {
        return EmotPackage_.__CURSOR_FACTORY;
    }
    
    public IdGetter<EmotPackage> getIdGetter() {
        return EmotPackage_.__ID_GETTER;
    }
    
    public String getDbName() {
        return "EmotPackage";
    }
    
    public Property<EmotPackage>[] getAllProperties() {
        return EmotPackage_.__ALL_PROPERTIES;
    }
    
    public Property<EmotPackage> getIdProperty() {
        return EmotPackage_.__ID_PROPERTY;
    }
    
    /**
     * Reads the key straight from the storeId field, so an object that has never been stored
     * yields 0.
     */
    static final class EmotPackageIdGetter implements IdGetter<EmotPackage>
    {
        public long getId(final EmotPackage object) {
            return object.storeId;
        }
    }
}
