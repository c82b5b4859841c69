/*
 * Describes the FansMedal entity to the ObjectBox store: entity id 1, seven properties, the cursor
 * factory and the key getter. FansMedalCursor copies its column ids from the Property constants
 * here, so the two files must stay in step. Each EntityInfo method simply returns one of the
 * static constants.
 */
package com.ralvalor.live.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class FansMedal_ implements EntityInfo<FansMedal> {

    public static final String __DB_NAME = "FansMedal";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "FansMedal";
    public static final Class<FansMedal> __ENTITY_CLASS = FansMedal.class;
    public static final CursorFactory<FansMedal> __CURSOR_FACTORY = new FansMedalCursor.Factory();
    static final FansMedalIdGetter __ID_GETTER = new FansMedalIdGetter();
    /**
     * Must come before the Property fields, which pass it to their constructors, because static
     * fields initialize from top to bottom.
     */
    public static final FansMedal_ __INSTANCE = new FansMedal_();
    /**
     * Only this property is flagged as the id, with ordinal 0 and property id 1. The other
     * properties have ids 2 to 7, and these are the column ids the cursor passes when writing.
     */
    public static final Property<FansMedal> storeId = new Property<>(__INSTANCE, 0, 1, long.class, "storeId", true, "storeId");
    public static final Property<FansMedal> id = new Property<>(__INSTANCE, 1, 2, int.class, "id");
    public static final Property<FansMedal> roomIds = new Property<>(__INSTANCE, 2, 3, String.class, "roomIds");
    public static final Property<FansMedal> pcIcon = new Property<>(__INSTANCE, 3, 4, String.class, "pcIcon");
    public static final Property<FansMedal> appIcon = new Property<>(__INSTANCE, 4, 5, String.class, "appIcon");
    public static final Property<FansMedal> startTime = new Property<>(__INSTANCE, 5, 6, String.class, "startTime");
    public static final Property<FansMedal> endTime = new Property<>(__INSTANCE, 6, 7, String.class, "endTime");
    /**
     * Built after every property exists, and kept in ordinal order.
     */
    public static final Property<FansMedal>[] __ALL_PROPERTIES = (Property<FansMedal>[])new Property[] { storeId, id, roomIds, pcIcon, appIcon, startTime, endTime };
    public static final Property<FansMedal> __ID_PROPERTY = storeId;
    
    public Class<FansMedal> getEntityClass() {
        return FansMedal_.__ENTITY_CLASS;
    }
    
    public String getEntityName() {
        return "FansMedal";
    }
    
    public int getEntityId() {
        return 1;
    }
    
    public CursorFactory<FansMedal> getCursorFactory() {
        return FansMedal_.__CURSOR_FACTORY;
    }
    
    public IdGetter<FansMedal> getIdGetter() {
        return FansMedal_.__ID_GETTER;
    }
    
    public String getDbName() {
        return "FansMedal";
    }
    
    public Property<FansMedal>[] getAllProperties() {
        return FansMedal_.__ALL_PROPERTIES;
    }
    
    public Property<FansMedal> getIdProperty() {
        return FansMedal_.__ID_PROPERTY;
    }
    
    static final class FansMedalIdGetter implements IdGetter<FansMedal>
    {
        /**
         * Reads storeId directly, and 0 is its value for an object that has not been stored.
         */
        public long getId(final FansMedal object) {
            return object.storeId;
        }
    }
}
