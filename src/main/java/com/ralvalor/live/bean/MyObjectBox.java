/*
 * Assembles the ObjectBox store configuration for the six bean entities. builder() hands the
 * binary model from getModel to a BoxStoreBuilder and then registers each generated EntityInfo
 * singleton. getModel declares every entity, with its properties, ids and flags, in one
 * ModelBuilder pass. Each entity id and property id here must match the constants in the matching
 * underscore class, for example Medal_.__ENTITY_ID of 3.
 */
package com.ralvalor.live.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        // The model bytes and the registered EntityInfo instances describe the same entities, so
        // adding an entity means changing both getModel and this list.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(Emot_.__INSTANCE);
        builder.entity(EmotPackage_.__INSTANCE);
        builder.entity(FansMedal_.__INSTANCE);
        builder.entity(GiftInfo_.__INSTANCE);
        builder.entity(Medal_.__INSTANCE);
        builder.entity(MedalTag_.__INSTANCE);
        // Returned before build() is called, so callers can still configure the builder before
        // opening the store.
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Entity ids in use are 1 to 6, so the last id is 6, and its uid repeats the one given to
        // EmotPackage, whose id is 6.
        modelBuilder.lastEntityId(6, 8292171842287824932L);
        // No indexes or relations are declared below, so both of these stay at zero.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        // entity Emot
        ModelBuilder.EntityBuilder entityEmotInfo = modelBuilder.entity("Emot");
        // lastPropertyId repeats the id and uid of the entity's highest property, which for Emot
        // is fileName with id 6.
        entityEmotInfo.id(5, 7027033379966342110L).lastPropertyId(6, 7291809654680459978L);
        entityEmotInfo.flags(1);
        // Type code 6 goes with the long storeId, 5 with int fields and 9 with Strings, as Medal_
        // confirms for its own fields. Flags 5 combine the id flag 1 with the 4 that each int
        // property here also carries.
        entityEmotInfo.property("storeId", 6).id(1, 4697297584409106800L).flags(5);
        entityEmotInfo.property("id", 5).id(2, 8007535106033861825L).flags(4);
        entityEmotInfo.property("name", 9).id(3, 7361750505199020587L);
        entityEmotInfo.property("unlockLevel", 5).id(4, 8152841144513317486L).flags(4);
        entityEmotInfo.property("packageId", 5).id(5, 1617476486915275073L).flags(4);
        entityEmotInfo.property("fileName", 9).id(6, 7291809654680459978L);
        entityEmotInfo.entityDone();

        // entity EmotPackage
        ModelBuilder.EntityBuilder entityEmotPackageInfo = modelBuilder.entity("EmotPackage");
        entityEmotPackageInfo.id(6, 8292171842287824932L).lastPropertyId(14, 488297851070723862L);
        entityEmotPackageInfo.flags(1);
        entityEmotPackageInfo.property("storeId", 6).id(1, 6634284687212513372L).flags(5);
        entityEmotPackageInfo.property("id", 5).id(2, 3170580584820239777L).flags(4);
        entityEmotPackageInfo.property("name", 9).id(3, 6244398577601972860L);
        entityEmotPackageInfo.property("icon", 9).id(4, 8146790076738604703L);
        entityEmotPackageInfo.property("packageVersion", 5).id(5, 8866816800333149916L).flags(4);
        entityEmotPackageInfo.property("mbJumpUrl", 9).id(6, 309014395265054404L);
        entityEmotPackageInfo.property("mbZip", 9).id(7, 8198650977657796544L);
        entityEmotPackageInfo.property("layoutType", 5).id(8, 4394096241921070944L).flags(4);
        entityEmotPackageInfo.property("mbwidth", 5).id(9, 2042317288842023567L).flags(4);
        entityEmotPackageInfo.property("mbheight", 5).id(10, 3279661106243511526L).flags(4);
        entityEmotPackageInfo.property("isIm", 5).id(11, 1567517849674129822L).flags(4);
        entityEmotPackageInfo.property("type", 5).id(12, 4363314892170267258L).flags(4);
        entityEmotPackageInfo.property("gameIds", 9).id(13, 204636537549219905L);
        entityEmotPackageInfo.property("roomIds", 9).id(14, 488297851070723862L);
        entityEmotPackageInfo.entityDone();

        // entity FansMedal
        ModelBuilder.EntityBuilder entityFansMedalInfo = modelBuilder.entity("FansMedal");
        entityFansMedalInfo.id(1, 3743472911203047586L).lastPropertyId(7, 4559720092110376827L);
        entityFansMedalInfo.flags(1);
        entityFansMedalInfo.property("storeId", 6).id(1, 6459392405060093128L).flags(5);
        entityFansMedalInfo.property("id", 5).id(2, 4530453973599311684L).flags(4);
        entityFansMedalInfo.property("roomIds", 9).id(3, 4109260714620751947L);
        entityFansMedalInfo.property("pcIcon", 9).id(4, 6051511926132733578L);
        entityFansMedalInfo.property("appIcon", 9).id(5, 1647490949506460419L);
        entityFansMedalInfo.property("startTime", 9).id(6, 852974813920400472L);
        entityFansMedalInfo.property("endTime", 9).id(7, 4559720092110376827L);
        entityFansMedalInfo.entityDone();

        // entity GiftInfo
        ModelBuilder.EntityBuilder entityGiftInfoInfo = modelBuilder.entity("GiftInfo");
        entityGiftInfoInfo.id(2, 7398615779859324633L).lastPropertyId(7, 8319594363085312795L);
        entityGiftInfoInfo.flags(1);
        entityGiftInfoInfo.property("storeId", 6).id(1, 1265741074369942436L).flags(5);
        entityGiftInfoInfo.property("id", 5).id(2, 5828401552916202443L).flags(4);
        entityGiftInfoInfo.property("tid", 5).id(3, 7651889282546540231L).flags(4);
        entityGiftInfoInfo.property("name", 9).id(4, 1929926323970269357L);
        entityGiftInfoInfo.property("mobileImg", 9).id(5, 6462352958166208647L);
        entityGiftInfoInfo.property("coinType", 5).id(6, 4889773449451636206L).flags(4);
        entityGiftInfoInfo.property("price", 5).id(7, 8319594363085312795L).flags(4);
        entityGiftInfoInfo.entityDone();

        // entity Medal
        ModelBuilder.EntityBuilder entityMedalInfo = modelBuilder.entity("Medal");
        // Id 3 and property ids 1 to 13 match Medal_.__ENTITY_ID and the second number in each
        // Medal_ Property.
        entityMedalInfo.id(3, 2711636060284697967L).lastPropertyId(13, 1050344645834162883L);
        entityMedalInfo.flags(1);
        entityMedalInfo.property("storeId", 6).id(1, 7625479885120058102L).flags(5);
        entityMedalInfo.property("medalId", 5).id(2, 1599666098450992504L).flags(4);
        entityMedalInfo.property("medalName", 9).id(3, 7209947454494466432L);
        entityMedalInfo.property("pcPic", 9).id(4, 8321113676228736826L);
        entityMedalInfo.property("mobilePic", 9).id(5, 8945697371239784967L);
        entityMedalInfo.property("mobilePicSize", 9).id(6, 9192483069400378737L);
        entityMedalInfo.property("medalDesc", 9).id(7, 5855453706432996212L);
        entityMedalInfo.property("medalTag", 9).id(8, 6033667189455125141L);
        entityMedalInfo.property("duration", 5).id(9, 5783179234420700463L).flags(4);
        entityMedalInfo.property("medalGroupName", 9).id(10, 365931788729455890L);
        entityMedalInfo.property("upgradeTimes", 5).id(11, 1876155477106626765L).flags(4);
        entityMedalInfo.property("topicUrl", 9).id(12, 2302614713357076622L);
        entityMedalInfo.property("endTime", 5).id(13, 1050344645834162883L).flags(4);
        entityMedalInfo.entityDone();

        // entity MedalTag
        ModelBuilder.EntityBuilder entityMedalTagInfo = modelBuilder.entity("MedalTag");
        entityMedalTagInfo.id(4, 1432546300586574393L).lastPropertyId(7, 3966640562149096650L);
        entityMedalTagInfo.flags(1);
        entityMedalTagInfo.property("storeId", 6).id(1, 2955818900509852241L).flags(5);
        entityMedalTagInfo.property("id", 5).id(2, 2049763863327328397L).flags(4);
        entityMedalTagInfo.property("tagId", 5).id(3, 900862942016501615L).flags(4);
        entityMedalTagInfo.property("tagName", 9).id(4, 8298822785076510123L);
        entityMedalTagInfo.property("fontColor", 9).id(5, 1924667885197379248L);
        entityMedalTagInfo.property("borderColor", 9).id(6, 3902807030586777106L);
        entityMedalTagInfo.property("backgroundColor", 9).id(7, 3966640562149096650L);
        entityMedalTagInfo.entityDone();

        // Serializes every entity declared above into the byte array that builder() passes to
        // BoxStoreBuilder.
        return modelBuilder.build();
    }
}
