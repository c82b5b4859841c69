/*
 * Writes MedalTag objects into ObjectBox. put sends the four strings in one batch and then the two
 * ints, with the entity key, in a final call that returns the stored id. The property ids and the
 * key getter come from MedalTag_, and ObjectBox creates one cursor per transaction through the
 * nested Factory.
 */
package com.ralvalor.live.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class MedalTagCursor extends Cursor<MedalTag> {
    private static final MedalTag_.MedalTagIdGetter ID_GETTER = MedalTag_.__ID_GETTER;

    /**
     * __ID_id refers to the entity's ordinary int property named "id", not to the key, which
     * MedalTag_ defines as storeId.
     */
    private static final int __ID_id = MedalTag_.id.id;
    private static final int __ID_tagId = MedalTag_.tagId.id;
    private static final int __ID_tagName = MedalTag_.tagName.id;
    private static final int __ID_fontColor = MedalTag_.fontColor.id;
    private static final int __ID_borderColor = MedalTag_.borderColor.id;
    private static final int __ID_backgroundColor = MedalTag_.backgroundColor.id;


    /**
     * ObjectBox calls this factory to get a cursor bound to a given transaction and native cursor
     * handle.
     */
    static final class Factory implements CursorFactory<MedalTag> {
        @Override
        public Cursor<MedalTag> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new MedalTagCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }


    public MedalTagCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MedalTag_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(MedalTag entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an entity into the box.
     *
     * @return The ID of the entity (new or existing)
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public final long put(MedalTag entity) {
        String tagName = entity.getTagName();
        // Any string that is null gets property id 0, so the collect call skips it and stores
        // nothing for it.
        int __id2 = tagName != null ? __ID_tagName : 0;
        String fontColor = entity.getFontColor();
        int __id3 = fontColor != null ? __ID_fontColor : 0;
        String borderColor = entity.getBorderColor();
        int __id4 = borderColor != null ? __ID_borderColor : 0;
        String backgroundColor = entity.getBackgroundColor();
        int __id5 = backgroundColor != null ? __ID_backgroundColor : 0;

        // Flag 1 opens the record with four strings.
        collect400000(cursor, 0, 1, __id2, tagName, __id3, fontColor, __id4, borderColor, __id5, backgroundColor);
        // Flag 2 completes the record using only two of the four int slots; the zero ids make the
        // other two slots be ignored. A storeId of 0 inserts a new row, and the assigned id is
        // returned.
        long id = collect004000(cursor, entity.storeId, 2,
                __ID_id, entity.getId(), __ID_tagId, entity.getTagId(),
                0, 0, 0, 0);
        // Storing the returned id means the next put of this object updates its row.
        entity.storeId = id;
        return id;
    }

}
