/*
 * Writes GiftInfo objects into the ObjectBox store in one native collect call. Each value is
 * tagged with its property id from GiftInfo_, and the key the store returns is saved into
 * entity.storeId.
 */
package com.ralvalor.live.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class GiftInfoCursor extends Cursor<GiftInfo> {

    private static final GiftInfo_.GiftInfoIdGetter ID_GETTER = GiftInfo_.__ID_GETTER;
    private static final int __ID_id = GiftInfo_.id.id;
    private static final int __ID_tid = GiftInfo_.tid.id;
    private static final int __ID_name = GiftInfo_.name.id;
    private static final int __ID_mobileImg = GiftInfo_.mobileImg.id;
    private static final int __ID_coinType = GiftInfo_.coinType.id;
    private static final int __ID_price = GiftInfo_.price.id;

    public GiftInfoCursor(final Transaction tx, final long cursor, final BoxStore boxStore) {
        super(tx, cursor, GiftInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(final GiftInfo entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(final GiftInfo entity) {
        final String name = entity.getName();
        // A null string gets property id 0, so its slot is left unused.
        final int __id5 = (name != null) ? __ID_name : 0;
        final String mobileImg = entity.getMobileImg();
        final int __id6 = (mobileImg != null) ? __ID_mobileImg : 0;
        // Flag 3 makes this a single, complete put. name and mobileImg fill two string slots, id,
        // tid and coinType take the three long slots, and price takes the first int slot, while
        // the unused slots carry id 0.
        entity.storeId = collect313311(this.cursor, entity.storeId, 3, __id5, name, __id6, mobileImg, 0, null, 0, null, GiftInfoCursor.__ID_id, entity.getId(), GiftInfoCursor.__ID_tid, entity.getTid(), GiftInfoCursor.__ID_coinType, entity.getCoinType(), GiftInfoCursor.__ID_price, entity.getPrice(), 0, 0, 0, 0, 0, 0.0f, 0, 0.0);

        return entity.storeId;
    }

    static final class Factory implements CursorFactory<GiftInfo>
    {
        public Cursor<GiftInfo> createCursor(final Transaction tx, final long cursor, final BoxStore boxStore) {
            // Called by the store with an open transaction and a native cursor handle.
            return new GiftInfoCursor(tx, cursor, boxStore);
        }
    }
}
