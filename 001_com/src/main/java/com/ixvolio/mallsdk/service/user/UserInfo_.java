/*
 * Describes UserInfo to ObjectBox: its name, entity id 1, four properties with uid as the id, the
 * id getter and the cursor factory. MyObjectBox registers __INSTANCE, and UserInfoCursor reads its
 * property ids and id getter from here. Static fields initialize in order, so __INSTANCE sits
 * above the properties that reference it.
 */
package com.ixvolio.mallsdk.service.user;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class UserInfo_ implements EntityInfo<UserInfo> {

    public static final String __ENTITY_NAME = "UserInfo";
    public static final int __ENTITY_ID = 1;
    public static final Class<UserInfo> __ENTITY_CLASS = UserInfo.class;
    public static final String __DB_NAME = "UserInfo";
    public static final CursorFactory<UserInfo> __CURSOR_FACTORY = new UserInfoCursor.Factory();

    // Must be initialized before the properties, which reference it
    public final static UserInfo_ __INSTANCE = new UserInfo_();

    /**
     * uid has ordinal 0 but property id 2. Ordinals count positions in this class, while ids
     * follow the model in MyObjectBox, where UserInfo has no id 1. The true argument marks uid as
     * the id.
     */
    public final static io.objectbox.Property<UserInfo> uid =
            new io.objectbox.Property<>(__INSTANCE, 0, 2, long.class, "uid", true, "uid");

    public final static io.objectbox.Property<UserInfo> token =
            new io.objectbox.Property<>(__INSTANCE, 1, 3, String.class, "token");

    public final static io.objectbox.Property<UserInfo> headImgUrl =
            new io.objectbox.Property<>(__INSTANCE, 2, 4, String.class, "headImgUrl");

    /**
     * This is the highest property id, 5, which is the value MyObjectBox gives as lastPropertyId
     * for this entity.
     */
    public final static io.objectbox.Property<UserInfo> nickName =
            new io.objectbox.Property<>(__INSTANCE, 3, 5, String.class, "nickName");

    /**
     * The entries are listed in ordinal order 0 to 3.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final static io.objectbox.Property<UserInfo>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            uid, token,
            headImgUrl,
            nickName,
    };
    public final static io.objectbox.Property<UserInfo> __ID_PROPERTY = uid;

    @Override
    public String getEntityName() {
        // Must match __ENTITY_NAME and the entity name in MyObjectBox.
        return "UserInfo";
    }

    @Override
    public int getEntityId() {
        // Must match __ENTITY_ID and entity id 1 in MyObjectBox.
        return 1;
    }

    @Override
    public Class<UserInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "UserInfo";
    }

    @Override
    public io.objectbox.Property<UserInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<UserInfo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<UserInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UserInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final UserInfoIdGetter __ID_GETTER = new UserInfoIdGetter();

    @Internal
    static final class UserInfoIdGetter implements IdGetter<UserInfo> {
        @Override
        public long getId(UserInfo object) {
            // The object id is stored in uid, so the getter reads getUid rather than a getId
            // method.
            return object.getUid();
        }
    }

}
