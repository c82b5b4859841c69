/*
 * ObjectBox metadata for GameCategory: names, entity id 1, one Property per stored field, the key
 * getter and the cursor factory. MyObjectBox.builder registers __INSTANCE, GameCategoryCursor
 * takes its property ids from here, and the ids must agree with the GameCategory entry in
 * getModel.
 */
package com.ralvalor.basic.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class GameCategory_ implements EntityInfo<GameCategory> {

    public static final String __DB_NAME = "GameCategory";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "GameCategory";

    public static final Class<GameCategory> __ENTITY_CLASS = GameCategory.class;

    public static final CursorFactory<GameCategory> __CURSOR_FACTORY = new GameCategoryCursor.Factory();

    static final GameCategoryIdGetter __ID_GETTER = new GameCategoryIdGetter();

    /**
     * Must stay above the Property fields, which pass it to their constructors during static
     * initialisation in source order.
     */
    public final static GameCategory_ __INSTANCE = new GameCategory_();

    /**
     * Ordinals run 0 to 5 and property ids 1 to 6 in declaration order; true marks storeId as the
     * key, named storeId in the database.
     */
    public final static Property<GameCategory> storeId =
            new Property<>(__INSTANCE, 0, 1, long.class, "storeId", true, "storeId");

    /**
     * The spelling timstamp is also the property's name in getModel, so the two must be renamed
     * together.
     */
    public final static Property<GameCategory> timstamp =
            new Property<>(__INSTANCE, 1, 2, long.class, "timstamp");

    public final static Property<GameCategory> fid =
            new Property<>(__INSTANCE, 2, 3, int.class, "fid");

    public final static Property<GameCategory> id =
            new Property<>(__INSTANCE, 3, 4, int.class, "id");

    public final static Property<GameCategory> name =
            new Property<>(__INSTANCE, 4, 5, String.class, "name");

    public final static Property<GameCategory> appIcon =
            new Property<>(__INSTANCE, 5, 6, String.class, "appIcon");

    /**
     * Listed in ordinal order, so each property's position here equals its ordinal.
     */
    @SuppressWarnings("unchecked")
    public final static Property<GameCategory>[] __ALL_PROPERTIES = new Property[]{
            storeId,
            timstamp,
            fid,
            id,
            name,
            appIcon
    };

    public final static Property<GameCategory> __ID_PROPERTY = storeId;

    @Override
    public Class<GameCategory> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<GameCategory>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<GameCategory> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<GameCategory> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<GameCategory> getCursorFactory() {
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
     * Reads the key through getStoreId, whereas AuthInfo_ reads its field directly.
     */
    static final class GameCategoryIdGetter implements IdGetter<GameCategory> {
        @Override
        public long getId(GameCategory object) {
            return object.getStoreId();
        }
    }

}
