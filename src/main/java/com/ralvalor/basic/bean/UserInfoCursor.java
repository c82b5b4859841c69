/*
 * ObjectBox cursor that writes one UserInfo through three chained collect calls: the first,
 * flagged as the start, carries four strings, the second carries roomUrl and six int values, and
 * the third, flagged complete, carries slevelPower and isAnchor and returns the key. Values come
 * from the entity's getters, so whatever those getters compute is what gets stored.
 */
package com.ralvalor.basic.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class UserInfoCursor extends Cursor<UserInfo> {
    private static final UserInfo_.UserInfoIdGetter ID_GETTER = UserInfo_.__ID_GETTER;

    private static final int __ID_uid = UserInfo_.uid.id;
    private static final int __ID_nickname = UserInfo_.nickname.id;
    private static final int __ID_isAnchor = UserInfo_.isAnchor.id;
    private static final int __ID_token = UserInfo_.token.id;
    private static final int __ID_status = UserInfo_.status.id;
    private static final int __ID_applyLevel = UserInfo_.applyLevel.id;
    private static final int __ID_bindMobile = UserInfo_.bindMobile.id;
    private static final int __ID_avatar = UserInfo_.avatar.id;
    private static final int __ID_roomId = UserInfo_.roomId.id;
    private static final int __ID_roomUrl = UserInfo_.roomUrl.id;
    private static final int __ID_certStatus = UserInfo_.certStatus.id;
    private static final int __ID_permission = UserInfo_.permission.id;
    private static final int __ID_slevelPower = UserInfo_.slevelPower.id;

    public UserInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(UserInfo entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given entity in the database (using an insert or update statement).
     *
     * @return The ID (primary key) used for the entity.
     */
    @Override
    public final long put(UserInfo entity) {
        String nickname = entity.getNickname();
        int __id3 = nickname != null ? __ID_nickname : 0;
        String token = entity.getToken();
        int __id5 = token != null ? __ID_token : 0;
        String bindMobile = entity.getBindMobile();
        int __id7 = bindMobile != null ? __ID_bindMobile : 0;
        // getAvatar adds the "-big" suffix, so the stored avatar carries it: "a" is written as
        // "a-big".
        String avatar = entity.getAvatar();
        // A zero id marks the slot as unused, so null strings are left out of the row.
        int __id8 = avatar != null ? __ID_avatar : 0;

        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id3, nickname,
                __id5, token,
                __id7, bindMobile,
                __id8, avatar);

        String roomUrl = entity.getRoomUrl();
        int __id10 = roomUrl != null ? __ID_roomUrl : 0;

        // This middle call passes 0 for key and flags, neither starting nor completing the put.
        collect313311(cursor, 0, 0,
                __id10, roomUrl,
                0, null,
                0, null,
                0, null,
                __ID_uid, entity.getUid(),
                __ID_status, entity.getStatus(),
                __ID_applyLevel, entity.getApplyLevel(),
                __ID_roomId, entity.getRoomId(),
                __ID_certStatus, entity.getCertStatus(),
                __ID_permission, entity.getPermission(),
                0, 0.0f,
                0, 0.0);

        // isAnchor() is stored, not the raw field: true with applyLevel 1 is written as 0, since
        // the getter reports false outside levels 0 and 2; the boolean goes in as 1 or 0.
        entity.storeId = collect004000(cursor, entity.storeId, PUT_FLAG_COMPLETE,
                __ID_slevelPower, entity.getSlevelPower(),
                __ID_isAnchor, entity.isAnchor() ? 1 : 0,
                0, 0,
                0, 0);

        // Holds the key the store assigned when storeId was 0, or the existing key on an update.
        return entity.storeId;
    }

    static final class Factory implements CursorFactory<UserInfo> {
        @Override
        public Cursor<UserInfo> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserInfoCursor(tx, cursor, boxStore);
        }
    }
}
