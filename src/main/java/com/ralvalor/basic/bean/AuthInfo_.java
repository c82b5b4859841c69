/*
 * ObjectBox metadata for AuthInfo: entity name and id, one Property per stored field, the key
 * getter and the cursor factory, handed to the store through __INSTANCE. Its ids must agree with
 * the AuthInfo entry in MyObjectBox.getModel, and AuthInfoCursor reads its property ids from here.
 */
package com.ralvalor.basic.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class AuthInfo_ implements EntityInfo<AuthInfo> {

    public static final String __DB_NAME = "AuthInfo";

    /**
     * Matches the entity id 2 given to AuthInfo in MyObjectBox.getModel.
     */
    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "AuthInfo";

    public static final Class<AuthInfo> __ENTITY_CLASS = AuthInfo.class;

    public static final CursorFactory<AuthInfo> __CURSOR_FACTORY = new AuthInfoCursor.Factory();

    static final AuthInfoIdGetter __ID_GETTER = new AuthInfoIdGetter();

    /**
     * Must stay above the Property fields, which pass it to their constructors; static fields
     * initialise in source order, so below them it would still be null.
     */
    public final static AuthInfo_ __INSTANCE = new AuthInfo_();

    /**
     * Arguments are the entity info, the ordinal (0 to 5 in declaration order), the property id (1
     * to 6), the Java type and the name; true marks storeId as the key, and the last string is its
     * database name.
     */
    public final static Property<AuthInfo> storeId =
            new Property<>(__INSTANCE, 0, 1, long.class, "storeId", true, "storeId");

    public final static Property<AuthInfo> loginAppType =
            new Property<>(__INSTANCE, 1, 2, int.class, "loginAppType");

    public final static Property<AuthInfo> loginOpenID =
            new Property<>(__INSTANCE, 2, 3, String.class, "loginOpenID");

    public final static Property<AuthInfo> loginToken =
            new Property<>(__INSTANCE, 3, 4, String.class, "loginToken");

    public final static Property<AuthInfo> ZQAccount =
            new Property<>(__INSTANCE, 4, 5, String.class, "ZQAccount");

    public final static Property<AuthInfo> ZQPassword =
            new Property<>(__INSTANCE, 5, 6, String.class, "ZQPassword");


    @SuppressWarnings("unchecked")
    public final static Property<AuthInfo>[] __ALL_PROPERTIES = new Property[]{
            storeId,
            loginAppType,
            loginOpenID,
            loginToken,
            ZQAccount,
            ZQPassword
    };

    public final static Property<AuthInfo> __ID_PROPERTY = storeId;

    @Override
    public Class<AuthInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<AuthInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<AuthInfo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<AuthInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<AuthInfo> getCursorFactory() {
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
     * Reads storeId straight from the field, so it is 0 for an object that was never put.
     */
    static final class AuthInfoIdGetter implements IdGetter<AuthInfo> {
        @Override
        public long getId(AuthInfo object) {
            return object.storeId;
        }
    }

}
