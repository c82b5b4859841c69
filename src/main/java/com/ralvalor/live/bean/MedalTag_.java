/*
 * Describes the MedalTag entity to ObjectBox: its name, entity id 4, its seven properties and
 * which one is the key. It also supplies the cursor factory that creates MedalTagCursor and the
 * getter that reads storeId. MedalTagCursor reads its property ids and key getter from here, so a
 * property's id must stay the same in both places.
 */
package com.ralvalor.live.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class MedalTag_ implements EntityInfo<MedalTag> {

    public static final String __DB_NAME = "MedalTag";

    /**
     * The entity id 4 is repeated as a literal in getEntityId, so changing it means changing both.
     */
    public static final int __ENTITY_ID = 4;

    public static final Class<MedalTag> __ENTITY_CLASS = MedalTag.class;

    public static final String __ENTITY_NAME = "MedalTag";

    public static final CursorFactory<MedalTag> __CURSOR_FACTORY = new MedalTagCursor.Factory();

    static final MedalTagIdGetter __ID_GETTER = new MedalTagIdGetter();

    /**
     * __INSTANCE is created before the Property fields that follow, because each Property takes it
     * as an argument and static fields initialize in declaration order.
     */
    public final static MedalTag_ __INSTANCE = new MedalTag_();

    /**
     * Arguments are the ordinal, the property id, the type, the name, the ID flag and the database
     * name. Only storeId is marked true, which makes it the key.
     */
    public final static Property<MedalTag> storeId = new Property<>(__INSTANCE, 0, 1, long.class, "storeId", true, "storeId");
    /**
     * "id" is an ordinary int column with property id 2, separate from the storeId key.
     */
    public final static Property<MedalTag> id = new Property<>(__INSTANCE, 1, 2, int.class, "id");
    public final static Property<MedalTag> tagId = new Property<>(__INSTANCE, 2, 3, int.class, "tagId");
    public final static Property<MedalTag> tagName = new Property<>(__INSTANCE, 3, 4, String.class, "tagName");
    public final static Property<MedalTag> fontColor = new Property<>(__INSTANCE, 4, 5, String.class, "fontColor");
    public final static Property<MedalTag> borderColor = new Property<>(__INSTANCE, 5, 6, String.class, "borderColor");
    public final static Property<MedalTag> backgroundColor = new Property<>(__INSTANCE, 6, 7, String.class, "backgroundColor");

    /**
     * Listed in ordinal order 0 to 6, matching the first constructor argument of each property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<MedalTag>[] __ALL_PROPERTIES = new Property[]{
            storeId,
            id,
            tagId,
            tagName,
            fontColor,
            borderColor,
            backgroundColor
    };

    public final static Property<MedalTag> __ID_PROPERTY = storeId;

    @Override
    public Class<MedalTag> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<MedalTag>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<MedalTag> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MedalTag> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MedalTag> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return 4;
    }

    /**
     * Returns storeId, which MedalTagCursor.getId uses; a value of 0 marks an object that has not
     * yet been stored.
     */
    static final class MedalTagIdGetter implements IdGetter<MedalTag> {
        @Override
        public long getId(MedalTag object) {
            return object.storeId;
        }
    }
}
