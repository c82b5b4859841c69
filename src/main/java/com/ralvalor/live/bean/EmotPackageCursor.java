/*
 * The ObjectBox cursor for EmotPackage, created through Factory. put writes the thirteen stored
 * properties in three native calls that must keep the order flag 1, flag 0, flag 2. Only the last
 * call passes entity.storeId and gets the key back, while the first two pass 0L. The key is
 * written into storeId, so a second put of the same object updates its row. The transient lists
 * are never written.
 */
package com.ralvalor.live.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * EmotPackage has six strings and seven ints, so put needs three calls: four strings first, then
 * two strings with six ints, then the last int with the key.
 */
public final class EmotPackageCursor extends Cursor<EmotPackage> {

    private static final EmotPackage_.EmotPackageIdGetter ID_GETTER = EmotPackage_.__ID_GETTER;
    /**
     * Property ids are read from EmotPackage_ once, when the class loads.
     */
    private static final int __ID_id = EmotPackage_.id.id;
    private static final int __ID_name = EmotPackage_.name.id;
    private static final int __ID_icon = EmotPackage_.icon.id;
    private static final int __ID_packageVersion = EmotPackage_.packageVersion.id;
    private static final int __ID_mbJumpUrl = EmotPackage_.mbJumpUrl.id;
    private static final int __ID_mbZip = EmotPackage_.mbZip.id;
    private static final int __ID_layoutType = EmotPackage_.layoutType.id;
    private static final int __ID_mbwidth = EmotPackage_.mbwidth.id;
    private static final int __ID_mbheight = EmotPackage_.mbheight.id;
    private static final int __ID_isIm = EmotPackage_.isIm.id;
    private static final int __ID_type = EmotPackage_.type.id;
    private static final int __ID_gameIds = EmotPackage_.gameIds.id;
    private static final int __ID_roomIds = EmotPackage_.roomIds.id;

    public EmotPackageCursor(final Transaction tx, final long cursor, final BoxStore boxStore) {
        super(tx, cursor, EmotPackage_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(final EmotPackage entity) {
        // ObjectBox reads the entity's current key through the EmotPackage_ id getter.
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(final EmotPackage entity) {
        // A property id of 0 leaves the slot unused, so a null string is not written.
        final String name = entity.getName();
        // Each id is paired with its value; a null value turns the id into 0.
        final int __id3 = (name != null) ? __ID_name : 0;
        final String icon = entity.getIcon();
        final int __id4 = (icon != null) ? __ID_icon : 0;
        final String mbJumpUrl = entity.getMbJumpUrl();
        final int __id6 = (mbJumpUrl != null) ? __ID_mbJumpUrl : 0;
        final String mbZip = entity.getMbZip();
        final int __id7 = (mbZip != null) ? __ID_mbZip : 0;
        // Flag 1 opens the put.
        Cursor.collect400000(this.cursor, 0L, 1, __id3, name, __id4, icon, __id6, mbJumpUrl, __id7, mbZip);

        // gameIds and roomIds are stored as joined text, not as lists.
        final String gameIds = entity.getGameIds();
        // The ints id, packageVersion and layoutType ride in the long slots, and mbwidth, mbheight
        // and isIm in the int slots: six of the seven ints.
        final int __id13 = (gameIds != null) ? __ID_gameIds : 0;
        final String roomIds = entity.getRoomIds();
        final int __id14 = (roomIds != null) ? __ID_roomIds : 0;
        // Flag 0 continues it: the other two strings, three ints in the long slots, three in the
        // int slots.
        collect313311(this.cursor, 0L, 0, __id13, gameIds, __id14, roomIds, 0, null, 0, null, EmotPackageCursor.__ID_id, entity.getId(), EmotPackageCursor.__ID_packageVersion, entity.getPackageVersion(), EmotPackageCursor.__ID_layoutType, entity.getLayoutType(), EmotPackageCursor.__ID_mbwidth, entity.getMbwidth(), EmotPackageCursor.__ID_mbheight, entity.getMbheight(), EmotPackageCursor.__ID_isIm, entity.getIsIm(), 0, 0.0f, 0, 0.0);

        // Flag 2 completes it with the last int and writes the key back to storeId.
        entity.storeId = collect004000(this.cursor, entity.storeId, 2, EmotPackageCursor.__ID_type, entity.getType(), 0, 0L, 0, 0L, 0, 0L);
        // An input storeId of 0 asked for a new key. The key returned is already on the entity.
        return entity.storeId;
    }

    static final class Factory implements CursorFactory<EmotPackage>
    {
        /**
         * The store calls this to make a cursor for each transaction that writes EmotPackage.
         */
        public Cursor<EmotPackage> createCursor(final Transaction tx, final long cursor, final BoxStore boxStore) {
            return new EmotPackageCursor(tx, cursor, boxStore);
        }
    }
}
