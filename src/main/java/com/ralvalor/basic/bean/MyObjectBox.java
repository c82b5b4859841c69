/*
 * Builds the ObjectBox store setup: builder wraps the binary model from getModel in a
 * BoxStoreBuilder and registers the GameCategory, AuthInfo and UserInfo info instances. The model
 * lists each entity with its id and uid pair and each property with its name, type code, id pair
 * and flags; the info classes must describe the same entities and properties.
 */
package com.ralvalor.basic.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {


    public static BoxStoreBuilder builder() {
        // Returns the builder unbuilt, so the caller can set further options before building the
        // store; each entity registered below must also appear in the model.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());

        builder.entity(GameCategory_.__INSTANCE);

        builder.entity(AuthInfo_.__INSTANCE);

        builder.entity(UserInfo_.__INSTANCE);

        return builder;
    }

    /**
     * Every entity, property name and first number of each id(...) call here must match the info
     * classes, as GameCategory_ and AuthInfo_ ids 1 to 6 do.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Carries the same id and uid as UserInfo, the highest entity id; a new entity would take
        // id 4 and update this pair.
        modelBuilder.lastEntityId(3, 2033936134122527669L);
        // Zero pairs: no entity here declares an index or relation.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        ModelBuilder.EntityBuilder gameCategoryEntity = modelBuilder.entity("GameCategory");
        // Each entity's lastPropertyId(...) repeats the pair of its highest-id property: appIcon
        // here, ZQPassword for AuthInfo, certStatus for UserInfo; keep these in step when adding a
        // property.
        gameCategoryEntity.id(1, 8494541736492378170L).lastPropertyId(6, 6438963402161377716L);
        // Each entity gets flags(1) and each key property flags(5); the other int, long and
        // boolean properties carry flags(4), while string properties carry none.
        gameCategoryEntity.flags(1);
        // Type codes line up with the Java types in the info classes: 6 for long, 5 for int, 9 for
        // String, 1 for boolean.
        gameCategoryEntity.property("storeId", 6).id(1, 4923460995334013186L).flags(5);
        gameCategoryEntity.property("timstamp", 6).id(2, 4802707974657765594L).flags(4);
        gameCategoryEntity.property("fid", 5).id(3, 80881119910286884L).flags(4);
        gameCategoryEntity.property("id", 5).id(4, 6117666321078549323L).flags(4);
        gameCategoryEntity.property("name", 9).id(5, 3772735649097197247L);
        gameCategoryEntity.property("appIcon", 9).id(6, 6438963402161377716L);
        gameCategoryEntity.entityDone();


        ModelBuilder.EntityBuilder authInfoEntity = modelBuilder.entity("AuthInfo");
        authInfoEntity.id(2, 1482551141390821543L).lastPropertyId(6, 1544932087358497663L);
        authInfoEntity.flags(1);
        authInfoEntity.property("storeId", 6).id(1, 7949853106083051972L).flags(5);
        authInfoEntity.property("loginAppType", 5).id(2, 783297375580078316L).flags(4);
        authInfoEntity.property("loginOpenID", 9).id(3, 4770966600360528687L);
        authInfoEntity.property("loginToken", 9).id(4, 3712041119601033093L);
        authInfoEntity.property("ZQAccount", 9).id(5, 5755339997996691340L);
        authInfoEntity.property("ZQPassword", 9).id(6, 1544932087358497663L);
        authInfoEntity.entityDone();


        ModelBuilder.EntityBuilder userInfoEntity = modelBuilder.entity("UserInfo");
        userInfoEntity.id(3, 2033936134122527669L).lastPropertyId(14, 6849419433247060305L);
        userInfoEntity.flags(1);
        userInfoEntity.property("storeId", 6).id(1, 381819318299169358L).flags(5);
        userInfoEntity.property("uid", 5).id(2, 2039317446022197900L).flags(4);
        userInfoEntity.property("nickname", 9).id(3, 6297373065158401290L);
        userInfoEntity.property("isAnchor", 1).id(4, 4476939885190922683L).flags(4);
        userInfoEntity.property("token", 9).id(5, 8126657350635839045L);
        // Positions in this list do not follow the ids: status is declared sixth with id 13 and
        // certStatus twelfth with id 14, so the id pair, not the position, marks each property.
        userInfoEntity.property("status", 5).id(13, 4245977170118781226L).flags(4);
        userInfoEntity.property("applyLevel", 5).id(6, 1956243225633848855L).flags(4);
        userInfoEntity.property("bindMobile", 9).id(7, 4829381359728863040L);
        userInfoEntity.property("avatar", 9).id(8, 3945487301826908383L);
        userInfoEntity.property("roomId", 5).id(9, 7031887487298118683L).flags(4);
        userInfoEntity.property("roomUrl", 9).id(10, 326542288892745924L);
        userInfoEntity.property("certStatus", 5).id(14, 6849419433247060305L).flags(4);
        userInfoEntity.property("permission", 5).id(11, 8205459754235935791L).flags(4);
        userInfoEntity.property("slevelPower", 5).id(12, 4285994994100946462L).flags(4);
        userInfoEntity.entityDone();


        // Serialised model bytes, passed to the BoxStoreBuilder constructor in builder.
        return modelBuilder.build();
    }

}
