/*
 * Writes UserInfo objects through an ObjectBox cursor, with uid serving as the object id.
 * UserInfo_ hands out the nested Factory, and the store uses it to create cursors. put turns the
 * three string fields into one native collect call and stores the returned id back in uid.
 */
package com.ixvolio.mallsdk.service.user;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "UserInfo".
 */
public final class UserInfoCursor extends Cursor<UserInfo> {
    @Internal
    static final class Factory implements CursorFactory<UserInfo> {
        @Override
        public Cursor<UserInfo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new UserInfoCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final UserInfo_.UserInfoIdGetter ID_GETTER = UserInfo_.__ID_GETTER;

    /**
     * These property ids are read once from UserInfo_: 3 for token, 4 for headImgUrl and 5 for
     * nickName.
     */
    private final static int __ID_token = UserInfo_.token.id;
    private final static int __ID_headImgUrl = UserInfo_.headImgUrl.id;
    private final static int __ID_nickName = UserInfo_.nickName.id;

    public UserInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(UserInfo entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database table and fills in its assigned ID.
     */
    @Override
    public final long put(UserInfo entity) {
        String token = entity.getToken();
        // A null field gets id 0, so its slot is left empty rather than written.
        int __id1 = token != null ? __ID_token : 0;
        String headImgUrl = entity.getHeadImgUrl();
        int __id2 = headImgUrl != null ? __ID_headImgUrl : 0;
        String nickName = entity.getNickName();
        int __id3 = nickName != null ? __ID_nickName : 0;

        // uid is passed as the object id, three of the four string id and value slots are used,
        // and the numeric slots are zero. For example, token "t", headImgUrl null and nickName "n"
        // send (3, "t", 0, null, 5, "n").
        long __assignedId = collect313311(cursor, entity.getUid(), 3, __id1, token, __id2, headImgUrl, __id3, nickName, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // The id the store chose is written into uid, so the object matches its stored row.
        entity.setUid(__assignedId);
        return __assignedId;
    }
}
