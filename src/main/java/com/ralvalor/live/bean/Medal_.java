/*
 * Describes the Medal entity to the ObjectBox runtime: static Property descriptors for each of its
 * thirteen fields, an id getter, and a cursor factory. Each interface method simply returns one of
 * these shared static constants, so every caller sees the same objects. The numeric ids used here
 * must agree with the Medal entry built in MyObjectBox.getModel: entity id 3 and property ids 1 to
 * 13.
 */
package com.ralvalor.live.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Medal_ implements EntityInfo<Medal> {

    public static final String __DB_NAME = "Medal";
    /**
     * Must equal the id given to the Medal entity in MyObjectBox.getModel, which is also 3.
     */
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "Medal";
    public static final Class<Medal> __ENTITY_CLASS = Medal.class;
    public static final CursorFactory<Medal> __CURSOR_FACTORY = new MedalCursor.Factory();
    static final MedalIdGetter __ID_GETTER = new MedalIdGetter();
    /**
     * Declared before the Property fields because Java runs static initializers in textual order;
     * placed below them, each Property would receive a null entity reference.
     */
    public static final Medal_ __INSTANCE = new Medal_();

    /**
     * The first number is the property's position in __ALL_PROPERTIES (0 to 12), and the second is
     * its model property id (1 to 13). Only storeId passes true, which marks it as the id
     * property.
     */
    public static final Property<Medal> storeId = new Property<>(__INSTANCE, 0, 1, long.class, "storeId", true, "storeId");
    public static final Property<Medal> medalId = new Property<>(__INSTANCE, 1, 2, int.class, "medalId");
    public static final Property<Medal> medalName = new Property<>(__INSTANCE, 2, 3, String.class, "medalName");
    public static final Property<Medal> pcPic = new Property<>(__INSTANCE, 3, 4, String.class, "pcPic");
    public static final Property<Medal> mobilePic = new Property<>(__INSTANCE, 4, 5, String.class, "mobilePic");
    public static final Property<Medal> mobilePicSize = new Property<>(__INSTANCE, 5, 6, String.class, "mobilePicSize");
    public static final Property<Medal> medalDesc = new Property<>(__INSTANCE, 6, 7, String.class, "medalDesc");
    public static final Property<Medal> medalTag = new Property<>(__INSTANCE, 7, 8, String.class, "medalTag");
    public static final Property<Medal> duration = new Property<>(__INSTANCE, 8, 9, int.class, "duration");
    public static final Property<Medal> medalGroupName = new Property<>(__INSTANCE, 9, 10, String.class, "medalGroupName");
    public static final Property<Medal> upgradeTimes = new Property<>(__INSTANCE, 10, 11, int.class, "upgradeTimes");
    public static final Property<Medal> topicUrl = new Property<>(__INSTANCE, 11, 12, String.class, "topicUrl");
    public static final Property<Medal> endTime = new Property<>(__INSTANCE, 12, 13, int.class, "endTime");

    /**
     * Array order follows each property's first constructor number, so storeId sits at index 0 and
     * endTime at index 12.
     */
    @SuppressWarnings("unchecked")
    public static final Property<Medal>[] __ALL_PROPERTIES = new Property[]{
            storeId,
            medalId,
            medalName,
            pcPic,
            mobilePic,
            mobilePicSize,
            medalDesc,
            medalTag,
            duration,
            medalGroupName,
            upgradeTimes,
            topicUrl,
            endTime
    };
    public static final Property<Medal> __ID_PROPERTY = storeId;

    @Override
    public Class<Medal> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<Medal>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Medal> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Medal> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Medal> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Reads the storeId field directly instead of calling a getter, so Medal must keep that field
     * visible inside this package.
     */
    static final class MedalIdGetter implements IdGetter<Medal> {
        @Override
        public long getId(Medal object) {
            return object.storeId;
        }
    }

}
