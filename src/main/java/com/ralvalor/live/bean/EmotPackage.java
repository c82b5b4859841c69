/*
 * An emoticon package that is both a Gson model and an ObjectBox entity. Scalar fields and the
 * joined id strings go to the box, while the three @Transient lists exist only in memory and
 * nothing in EmotPackageCursor writes them. The lists start empty and their getters return the
 * lists themselves, so callers fill them in place. The gameIds and roomIds setters let the syncing
 * code store the joined form before the put.
 */
package com.ralvalor.live.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Transient;

/**
 * An emoticon package (static/v2.1/expression/lists/{id}.json). The game and room id lists and
 * the emots arrive as JSON lists and are not stored here: the ids are kept joined in gameIds and
 * roomIds, the emots in their own box.
 */
@Entity
public class EmotPackage {
    /**
     * The box key: 0 until the first put, after which EmotPackageCursor writes the assigned key
     * back here.
     */
    @Expose(serialize = false, deserialize = false) public long storeId;

    private int id;
    private String name;
    private String icon;
    private int packageVersion;
    private String mbJumpUrl;
    private String mbZip;
    private int layoutType;
    private int mbwidth;
    private int mbheight;
    private int isIm;
    private int type;
    /**
     * This holds the joined form of gameIdList. The entity never joins or splits the ids itself,
     * so whoever syncs must keep the two in step.
     */
    private String gameIds;
    private String roomIds;

    @Transient
    private List<Integer> gameIdList = new ArrayList<>();
    @Transient
    private List<Integer> roomIdList = new ArrayList<>();
    @Transient
    private List<Emot> emotList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getPackageVersion() {
        return packageVersion;
    }

    public String getMbJumpUrl() {
        return mbJumpUrl;
    }

    public String getMbZip() {
        return mbZip;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getMbwidth() {
        return mbwidth;
    }

    public int getMbheight() {
        return mbheight;
    }

    public int getIsIm() {
        return isIm;
    }

    public int getType() {
        return type;
    }

    public String getGameIds() {
        return gameIds;
    }

    public void setGameIds(String gameIds) {
        this.gameIds = gameIds;
    }

    public String getRoomIds() {
        return roomIds;
    }

    public void setRoomIds(String roomIds) {
        this.roomIds = roomIds;
    }

    /**
     * Returns the held list, not a copy; adding to it changes this package.
     */
    public List<Integer> getGameIdList() {
        return gameIdList;
    }

    public List<Integer> getRoomIdList() {
        return roomIdList;
    }

    public List<Emot> getEmotList() {
        return emotList;
    }
}
