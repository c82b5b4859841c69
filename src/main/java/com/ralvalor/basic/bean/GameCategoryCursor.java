/*
 * ObjectBox cursor that writes one GameCategory in a single collect call flagged as both first and
 * complete, carrying name and appIcon as strings and timstamp, fid and id as numbers. The returned
 * key is copied back into the entity through setStoreId; Factory builds this cursor for a
 * transaction.
 */
package com.ralvalor.basic.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class GameCategoryCursor extends Cursor<GameCategory> {
    private static final GameCategory_.GameCategoryIdGetter ID_GETTER = GameCategory_.__ID_GETTER;

    private static final int __ID_timstamp = GameCategory_.timstamp.id;
    private static final int __ID_fid = GameCategory_.fid.id;
    private static final int __ID_id = GameCategory_.id.id;
    private static final int __ID_name = GameCategory_.name.id;
    private static final int __ID_appIcon = GameCategory_.appIcon.id;

    public GameCategoryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GameCategory_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GameCategory entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given entity in the database (using an insert or update statement).
     *
     * @return The ID (primary key) used for the entity.
     */
    @Override
    public final long put(GameCategory entity) {
        String name = entity.getName();
        // A zero id marks the slot as unused, so a null name or appIcon is left out of the row.
        int __id5 = name != null ? __ID_name : 0;
        String appIcon = entity.getAppIcon();
        int __id6 = appIcon != null ? __ID_appIcon : 0;

        // Unused slots pass id 0 with a null or zero value; a storeId of 0 makes the store assign
        // a new key.
        long __assignedId = collect313311(cursor, entity.getStoreId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id5, name,
                __id6, appIcon,
                0, null, 0, null,
                __ID_timstamp, entity.getTimstamp(),
                __ID_fid, entity.getFid(),
                __ID_id, entity.getId(),
                0, 0,
                0, 0,
                0, 0,
                0, 0.0f,
                0, 0.0);

        // Without this write-back a second put of the same object would insert another row instead
        // of updating the first.
        entity.setStoreId(__assignedId);

        return __assignedId;
    }

    static final class Factory implements CursorFactory<GameCategory> {
        @Override
        public Cursor<GameCategory> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new GameCategoryCursor(tx, cursor, boxStore);
        }
    }
}
