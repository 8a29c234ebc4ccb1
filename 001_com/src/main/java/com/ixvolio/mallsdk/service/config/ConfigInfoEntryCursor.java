/*
 * Writes ConfigInfoEntry objects through an ObjectBox cursor. ConfigInfoEntry_ hands out the
 * nested Factory, and the store uses it to create cursors. put turns the entity's two string
 * fields into one native collect call, then stores the returned id back on the entity.
 */
package com.ixvolio.mallsdk.service.config;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "ConfigInfoEntry".
 */
public final class ConfigInfoEntryCursor extends Cursor<ConfigInfoEntry> {
    @Internal
    static final class Factory implements CursorFactory<ConfigInfoEntry> {
        @Override
        public Cursor<ConfigInfoEntry> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ConfigInfoEntryCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final ConfigInfoEntry_.ConfigInfoEntryIdGetter ID_GETTER = ConfigInfoEntry_.__ID_GETTER;

    /**
     * These property ids are read once from ConfigInfoEntry_, giving 2 for openShop and 3 for
     * openLive.
     */
    private final static int __ID_openShop = ConfigInfoEntry_.openShop.id;
    private final static int __ID_openLive = ConfigInfoEntry_.openLive.id;

    public ConfigInfoEntryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ConfigInfoEntry_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(ConfigInfoEntry entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database table and fills in its assigned ID.
     */
    @Override
    public final long put(ConfigInfoEntry entity) {
        String openShop = entity.getOpenShop();
        // A null string gets property id 0, which leaves that slot empty instead of writing the
        // field.
        int __id1 = openShop != null ? __ID_openShop : 0;
        String openLive = entity.getOpenLive();
        int __id2 = openLive != null ? __ID_openLive : 0;

        // The string slots take id and value pairs, but only two pairs are used here, so the
        // remaining slots and every numeric slot are zero. For example, openShop "a" with openLive
        // null sends (2, "a", 0, null).
        long __assignedId = collect313311(cursor, entity.getId(), 3, __id1, openShop, __id2, openLive, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Writes the id the store chose back onto the object, so the caller's object matches its
        // stored row.
        entity.setId(__assignedId);
        return __assignedId;
    }
}
