/*
 * ObjectBox cursor that writes one AuthInfo into the store through two chained collect calls: the
 * first, flagged as the start, carries the four strings, and the second, flagged as complete,
 * carries loginAppType and returns the key. The static property ids come from AuthInfo_, and
 * Factory lets the store build this cursor for a transaction.
 */
package com.ralvalor.basic.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class AuthInfoCursor extends Cursor<AuthInfo> {
    private static final AuthInfo_.AuthInfoIdGetter ID_GETTER = AuthInfo_.__ID_GETTER;

    private static final int __ID_loginAppType = AuthInfo_.loginAppType.id;
    private static final int __ID_loginOpenID = AuthInfo_.loginOpenID.id;
    private static final int __ID_loginToken = AuthInfo_.loginToken.id;
    private static final int __ID_ZQAccount = AuthInfo_.ZQAccount.id;
    private static final int __ID_ZQPassword = AuthInfo_.ZQPassword.id;

    public AuthInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AuthInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(AuthInfo entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given entity in the database (using an insert or update statement).
     *
     * @return The ID (primary key) used for the entity.
     */
    @Override
    public final long put(AuthInfo entity) {
        String loginOpenID = entity.getLoginOpenID();
        // A zero id marks the slot as unused, so a null string is left out of the row rather than
        // written.
        int __id2 = loginOpenID != null ? __ID_loginOpenID : 0;
        String loginToken = entity.getLoginToken();
        int __id3 = loginToken != null ? __ID_loginToken : 0;
        String ZQAccount = entity.getZQAccount();
        int __id4 = ZQAccount != null ? __ID_ZQAccount : 0;
        String ZQPassword = entity.getZQPassword();
        int __id5 = ZQPassword != null ? __ID_ZQPassword : 0;

        // Only the completing call below takes the real key, so this starting call passes 0.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, loginOpenID,
                __id3, loginToken,
                __id4, ZQAccount,
                __id5, ZQPassword);

        // With storeId 0 the store assigns a new key, which is written back so later puts of the
        // same object update that row.
        entity.storeId = collect004000(cursor, entity.storeId, PUT_FLAG_COMPLETE,
                __ID_loginAppType, entity.getLoginAppType(),
                0, 0,
                0, 0,
                0, 0);

        return entity.storeId;
    }

    static final class Factory implements CursorFactory<AuthInfo> {
        @Override
        public Cursor<AuthInfo> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new AuthInfoCursor(tx, cursor, boxStore);
        }
    }
}
