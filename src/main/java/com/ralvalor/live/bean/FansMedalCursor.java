/*
 * Writes FansMedal objects into the ObjectBox store through native collect calls, using the
 * property ids defined in FansMedal_. A put sends the five string fields and the int id in two
 * calls, because one collect313311 call has only three string slots. It then writes the key the
 * store returns back into the entity.
 */
package com.ralvalor.live.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class FansMedalCursor extends Cursor<FansMedal> {

    private static final FansMedal_.FansMedalIdGetter ID_GETTER = FansMedal_.__ID_GETTER;
    private static final int __ID_id = FansMedal_.id.id;
    private static final int __ID_roomIds = FansMedal_.roomIds.id;
    private static final int __ID_pcIcon = FansMedal_.pcIcon.id;
    private static final int __ID_appIcon = FansMedal_.appIcon.id;
    private static final int __ID_startTime = FansMedal_.startTime.id;
    private static final int __ID_endTime = FansMedal_.endTime.id;

    public FansMedalCursor(final Transaction tx, final long cursor, final BoxStore boxStore) {
        super(tx, cursor, FansMedal_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(final FansMedal entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(final FansMedal entity) {
        final String roomIds = entity.getRoomIds();
        // A property id of 0 marks an unused slot, so a null string is skipped rather than
        // written.
        final int __id5 = (roomIds != null) ? __ID_roomIds : 0;
        final String pcIcon = entity.getPcIcon();
        final int __id6 = (pcIcon != null) ? __ID_pcIcon : 0;
        final String appIcon = entity.getAppIcon();
        final int __id7 = (appIcon != null) ? __ID_appIcon : 0;
        final String startTime = entity.getStartTime();
        final int __id8 = (startTime != null) ? __ID_startTime : 0;
        // Flag 1 marks the first part of a multi-part put, so no key is passed yet. The first four
        // strings go in here.
        Cursor.collect400000(this.cursor, 0L, 1, __id5, roomIds, __id6, pcIcon, __id7, appIcon, __id8, startTime);
        final String endTime = entity.getEndTime();
        final int __id9 = (endTime != null) ? FansMedalCursor.__ID_endTime : 0;
        // Flag 2 completes the put with endTime and the int id, which goes into a long slot. When
        // storeId is 0, the store assigns a new key, and that key is written back to the entity.
        entity.storeId = collect313311(this.cursor, entity.storeId, 2, __id9, endTime, 0, null, 0, null, 0, null, FansMedalCursor.__ID_id, entity.getId(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0);

        return entity.storeId;
    }

    static final class Factory implements CursorFactory<FansMedal>
    {
        public Cursor<FansMedal> createCursor(final Transaction tx, final long cursor, final BoxStore boxStore) {
            return new FansMedalCursor(tx, cursor, boxStore);
        }
    }
}
