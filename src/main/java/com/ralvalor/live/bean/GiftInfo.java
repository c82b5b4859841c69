/*
 * A read-only ObjectBox entity filled by Gson. id is the catalogue's gift id and is separate from
 * storeId, the box key, so a lookup by gift id has to query the id property. price and coinType
 * are plain ints, with no unit applied here.
 */
package com.ralvalor.live.bean;

import com.google.gson.annotations.Expose;

import io.objectbox.annotation.Entity;

/**
 * A gift of the room's catalogue (static/v2.2/gifts/{roomId}.json), kept in ObjectBox so chat
 * gift lines and banners find the name, image and price by the gift id.
 */
@Entity
public class GiftInfo {
    /**
     * The box key: 0 until the gift is put.
     */
    @Expose(serialize = false, deserialize = false) public long storeId;

    private int id;
    private int tid;
    private String name;
    private String mobileImg;
    private int coinType;
    private int price;

    public int getId() {
        return id;
    }

    public int getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public String getMobileImg() {
        return mobileImg;
    }

    public int getCoinType() {
        return coinType;
    }

    public int getPrice() {
        return price;
    }
}
