/*
 * Writes Medal objects into ObjectBox by handing their properties, by property id, to the batched
 * native collect calls. put splits the eight strings into two batches of four and then sends the
 * four ints, together with the entity key, in a final call that returns the stored id. The
 * property ids and the id getter come from the Medal_ metadata, and ObjectBox creates one cursor
 * per transaction through the nested Factory.
 */
package com.ralvalor.live.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class MedalCursor extends Cursor<Medal> {
    /**
     * Looks up each entity's key through Medal_, which keeps getId consistent with the ID property
     * declared there.
     */
    private static final Medal_.MedalIdGetter ID_GETTER = Medal_.__ID_GETTER;

    /**
     * Property ids are copied once from Medal_ so that each put call reuses them.
     */
    private static final int __ID_medalId = Medal_.medalId.id;
    private static final int __ID_medalName = Medal_.medalName.id;
    private static final int __ID_pcPic = Medal_.pcPic.id;
    private static final int __ID_mobilePic = Medal_.mobilePic.id;
    private static final int __ID_mobilePicSize = Medal_.mobilePicSize.id;
    private static final int __ID_medalDesc = Medal_.medalDesc.id;
    private static final int __ID_medalTag = Medal_.medalTag.id;
    private static final int __ID_duration = Medal_.duration.id;
    private static final int __ID_medalGroupName = Medal_.medalGroupName.id;
    private static final int __ID_upgradeTimes = Medal_.upgradeTimes.id;
    private static final int __ID_topicUrl = Medal_.topicUrl.id;
    private static final int __ID_endTime = Medal_.endTime.id;


    /**
     * ObjectBox calls this factory to get a cursor bound to a given transaction and native cursor
     * handle.
     */
    static final class Factory implements CursorFactory<Medal> {
        @Override
        public Cursor<Medal> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new MedalCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }


    public MedalCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Medal_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Medal entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an entity into the box.
     *
     * @return The ID of the entity (new or existing)
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public final long put(Medal entity) {
        String medalName = entity.getMedalName();
        // Passing 0 as the property id makes the collect call skip that slot, so a null string is
        // left unwritten instead of being stored.
        int __id8 = medalName != null ? __ID_medalName : 0;
        String pcPic = entity.getPcPic();
        int __id9 = pcPic != null ? __ID_pcPic : 0;
        String mobilePic = entity.getMobilePic();
        int __id10 = mobilePic != null ? __ID_mobilePic : 0;
        String mobilePicSize = entity.getMobilePicSize();
        int __id11 = mobilePicSize != null ? __ID_mobilePicSize : 0;

        // First call of the chain, with flag 1 and key 0: it opens a record and collects four
        // strings.
        collect400000(cursor, 0, 1, __id8, medalName, __id9, pcPic, __id10, mobilePic, __id11, mobilePicSize);

        String medalDesc = entity.getMedalDesc();
        int __id4 = medalDesc != null ? __ID_medalDesc : 0;
        String medalTag = entity.getMedalTag();
        int __id5 = medalTag != null ? __ID_medalTag : 0;
        String medalGroupName = entity.getMedalGroupName();
        int __id6 = medalGroupName != null ? __ID_medalGroupName : 0;
        String topicUrl = entity.getTopicUrl();
        int __id7b = topicUrl != null ? __ID_topicUrl : 0;

        // Flag 0 continues the same record with four more strings. Only the final call closes the
        // record.
        collect400000(cursor, 0, 0,
                __id4, medalDesc, __id5, medalTag, __id6, medalGroupName, __id7b, topicUrl);
        // Flag 2 completes the record. A storeId of 0 inserts a new row, and any other value
        // overwrites that row; the returned value is the row's id.
        long id = collect004000(cursor, entity.storeId, 2,
                __ID_medalId, entity.getMedalId(), __ID_duration, entity.getDuration(),
                __ID_upgradeTimes, entity.getUpgradeTimes(), __ID_endTime, entity.getEndTime());
        // Writing the id back means a second put of the same object updates that row instead of
        // inserting a duplicate.
        entity.storeId = id;
        return id;
    }

}
