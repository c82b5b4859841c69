/*
 * The ObjectBox cursor for Emot, created through Factory. put packs all five properties into one
 * native call and returns the key, storing it in storeId too, so putting the same object again
 * updates its row instead of adding one. getId gives ObjectBox the current key through the Emot_
 * id getter.
 */
package com.ralvalor.live.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes Emot in a single call: its two strings and three ints fit one collect313311, with the
 * ints in the long slots.
 */
public final class EmotCursor extends Cursor<Emot> {

    private static final Emot_.EmotIdGetter ID_GETTER = Emot_.__ID_GETTER;
    /**
     * Property ids are read from Emot_ once, when the class loads.
     */
    private static final int __ID_id = Emot_.id.id;
    private static final int __ID_name = Emot_.name.id;
    private static final int __ID_unlockLevel = Emot_.unlockLevel.id;
    private static final int __ID_packageId = Emot_.packageId.id;
    private static final int __ID_fileName = Emot_.fileName.id;

    public EmotCursor(final Transaction tx, final long cursor, final BoxStore boxStore) {
        super(tx, cursor, Emot_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(final Emot entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(final Emot entity) {
        final String name = entity.getName();
        // An id of 0 marks an unused slot, so a null name or fileName is skipped.
        final int __id2 = (name != null) ? __ID_name : 0;
        final String fileName = entity.getFileName();
        final int __id6 = (fileName != null) ? __ID_fileName : 0;
        // Flag 3 both opens and completes the put.
        entity.storeId = collect313311(this.cursor, entity.storeId, 3, __id2, name, __id6, fileName, 0, null, 0, null, EmotCursor.__ID_id, entity.getId(), EmotCursor.__ID_unlockLevel, entity.getUnlockLevel(), EmotCursor.__ID_packageId, entity.getPackageId(), 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0);

        // An input storeId of 0 asks for a new key. The key returned has already been stored on
        // the entity.
        return entity.storeId;
    }

    static final class Factory implements CursorFactory<Emot>
    {
        /**
         * The store calls this to make a cursor for each transaction that writes Emot.
         */
        public Cursor<Emot> createCursor(final Transaction tx, final long cursor, final BoxStore boxStore) {
            return new EmotCursor(tx, cursor, boxStore);
        }
    }
}
