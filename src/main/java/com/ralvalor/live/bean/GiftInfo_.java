/*
 * Describes the GiftInfo entity to the ObjectBox store: entity id 2 and seven properties, made up
 * of the storeId key, the ints id, tid, coinType and price, and the strings name and mobileImg. It
 * also supplies the cursor factory and the key getter. Each EntityInfo method returns one of these
 * constants, and GiftInfoCursor reads its column ids from the Property fields.
 */
package com.ralvalor.live.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class GiftInfo_ implements EntityInfo<GiftInfo> {

    public static final String __DB_NAME = "GiftInfo";
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "GiftInfo";
    public static final Class<GiftInfo> __ENTITY_CLASS = GiftInfo.class;
    public static final CursorFactory<GiftInfo> __CURSOR_FACTORY = new GiftInfoCursor.Factory();
    static final GiftInfoIdGetter __ID_GETTER = new GiftInfoIdGetter();
    /**
     * Created before the properties that take it as an argument, because static initializers run
     * in declaration order.
     */
    public static final GiftInfo_ __INSTANCE = new GiftInfo_();
    /**
     * Flagged as the id property. Ordinals 0 to 6 match the positions in __ALL_PROPERTIES, and
     * each property id is the ordinal plus one.
     */
    public static final Property<GiftInfo> storeId = new Property<>(__INSTANCE, 0, 1, long.class, "storeId", true, "storeId");
    public static final Property<GiftInfo> id = new Property<>(__INSTANCE, 1, 2, int.class, "id");
    public static final Property<GiftInfo> tid = new Property<>(__INSTANCE, 2, 3, int.class, "tid");
    public static final Property<GiftInfo> name = new Property<>(__INSTANCE, 3, 4, String.class, "name");
    public static final Property<GiftInfo> mobileImg = new Property<>(__INSTANCE, 4, 5, String.class, "mobileImg");
    public static final Property<GiftInfo> coinType = new Property<>(__INSTANCE, 5, 6, int.class, "coinType");
    public static final Property<GiftInfo> price = new Property<>(__INSTANCE, 6, 7, int.class, "price");
    public static final Property<GiftInfo>[] __ALL_PROPERTIES = (Property<GiftInfo>[])new Property[] { storeId, id, tid, name, mobileImg, coinType, price };
    public static final Property<GiftInfo> __ID_PROPERTY = storeId;

    public Class<GiftInfo> getEntityClass() {
        return GiftInfo_.__ENTITY_CLASS;
    }

    public String getEntityName() {
        return "GiftInfo";
    }

    public int getEntityId() {
        // Same value as __ENTITY_ID, but written as a literal, so keep the two in step.
        return 2;
    }

    public CursorFactory<GiftInfo> getCursorFactory() {
        return GiftInfo_.__CURSOR_FACTORY;
    }

    public IdGetter<GiftInfo> getIdGetter() {
        return GiftInfo_.__ID_GETTER;
    }

    public String getDbName() {
        return "GiftInfo";
    }

    public Property<GiftInfo>[] getAllProperties() {
        return GiftInfo_.__ALL_PROPERTIES;
    }

    public Property<GiftInfo> getIdProperty() {
        return GiftInfo_.__ID_PROPERTY;
    }

    static final class GiftInfoIdGetter implements IdGetter<GiftInfo>
    {
        /**
         * Returns the stored key, which is 0 for an object that has not yet been put.
         */
        public long getId(final GiftInfo object) {
            return object.storeId;
        }
    }
}
