/*
 * Describes ConfigInfoEntry to ObjectBox: its name, entity id 2, the id, openShop and openLive
 * properties, the id getter and the cursor factory. MyObjectBox registers __INSTANCE with the
 * store builder, and ConfigInfoEntryCursor reads its property ids and id getter from here. Static
 * fields initialize from top to bottom, so __INSTANCE has to come before the properties that take
 * it as their owner.
 */
package com.ixvolio.mallsdk.service.config;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class ConfigInfoEntry_ implements EntityInfo<ConfigInfoEntry> {

    public static final String __ENTITY_NAME = "ConfigInfoEntry";
    public static final int __ENTITY_ID = 2;
    public static final Class<ConfigInfoEntry> __ENTITY_CLASS = ConfigInfoEntry.class;
    public static final String __DB_NAME = "ConfigInfoEntry";
    public static final CursorFactory<ConfigInfoEntry> __CURSOR_FACTORY = new ConfigInfoEntryCursor.Factory();

    // Must be initialized before the properties, which reference it
    public final static ConfigInfoEntry_ __INSTANCE = new ConfigInfoEntry_();

    /**
     * The arguments are the owner, ordinal 0, property id 1, the Java type, the name, an id marker
     * set to true, and the database name. Property id 1 must match the model in MyObjectBox.
     */
    public final static io.objectbox.Property<ConfigInfoEntry> id =
            new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Ordinal 1 with property id 2, and openLive below follows with ordinal 2 and id 3.
     */
    public final static io.objectbox.Property<ConfigInfoEntry> openShop =
            new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "openShop");

    public final static io.objectbox.Property<ConfigInfoEntry> openLive =
            new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "openLive");

    /**
     * The entries are listed in ordinal order 0 to 2, so a property's position in this array
     * equals its ordinal.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final static io.objectbox.Property<ConfigInfoEntry>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id, openShop,
            openLive,
    };
    public final static io.objectbox.Property<ConfigInfoEntry> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        // Returns a literal that must stay equal to __ENTITY_NAME and to the entity name in
        // MyObjectBox.
        return "ConfigInfoEntry";
    }

    @Override
    public int getEntityId() {
        // Must stay equal to __ENTITY_ID and to entity id 2 in MyObjectBox.
        return 2;
    }

    @Override
    public Class<ConfigInfoEntry> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "ConfigInfoEntry";
    }

    @Override
    public io.objectbox.Property<ConfigInfoEntry>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<ConfigInfoEntry> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ConfigInfoEntry> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ConfigInfoEntry> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final ConfigInfoEntryIdGetter __ID_GETTER = new ConfigInfoEntryIdGetter();

    @Internal
    static final class ConfigInfoEntryIdGetter implements IdGetter<ConfigInfoEntry> {
        @Override
        public long getId(ConfigInfoEntry object) {
            // The id is kept in the entity's own id field and read through getId.
            return object.getId();
        }
    }

}
