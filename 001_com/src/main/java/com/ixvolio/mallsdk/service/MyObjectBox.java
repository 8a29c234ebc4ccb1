/*
 * Assembles the ObjectBox store builder for this module. getModel writes a binary schema for two
 * entities, ConfigInfoEntry and UserInfo, and builder pairs those bytes with each entity's
 * metadata object. The entity ids, property ids and long uids written here must equal those
 * declared in ConfigInfoEntry_ and UserInfo_, because the cursors and properties look data up by
 * those ids.
 */
package com.ixvolio.mallsdk.service;

import com.ixvolio.mallsdk.service.config.ConfigInfoEntry_;
import com.ixvolio.mallsdk.service.user.UserInfo_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(ConfigInfoEntry_.__INSTANCE);
        builder.entity(UserInfo_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id is 2, the highest in use, which belongs to ConfigInfoEntry, and its
        // uid must match that entity's uid.
        modelBuilder.lastEntityId(2, 4730160120045499721L);
        // The zero pairs record that the model has no indexes and no relations.
        modelBuilder.lastIndexId(0, 0);
        modelBuilder.lastRelationId(0, 0);

        buildEntityConfigInfoEntry(modelBuilder);
        buildEntityUserInfo(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityConfigInfoEntry(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ConfigInfoEntry");
        entityBuilder.id(2, 4730160120045499721L).lastPropertyId(3, 7140004488235513833L);
        // Type code 6 goes with the long id property and 9 with the String properties, matching
        // the Property types in ConfigInfoEntry_.
        entityBuilder.property("id", 6).id(1, 6403633835346251712L).flags(1);
        entityBuilder.property("openShop", 9).id(2, 5452344630238186856L);
        entityBuilder.property("openLive", 9).id(3, 7140004488235513833L);
        entityBuilder.entityDone();
    }

    private static void buildEntityUserInfo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UserInfo");
        // UserInfo's property ids run from 2 to 5, so lastPropertyId is 5, held by nickName, and
        // no property uses id 1.
        entityBuilder.id(1, 6898273277777259481L).lastPropertyId(5, 8288271374017837441L);
        // Flags 129 is 128 plus 1, so uid sets the same bit as ConfigInfoEntry's id flag of 1,
        // plus one more bit.
        entityBuilder.property("uid", 6).id(2, 2592100426307384265L).flags(129);
        entityBuilder.property("token", 9).id(3, 837252333463931312L);
        entityBuilder.property("headImgUrl", 9).id(4, 5300565673471497493L);
        entityBuilder.property("nickName", 9).id(5, 8288271374017837441L);
        entityBuilder.entityDone();
    }
}
