/*
 * Data read by Gson from the block list. BlockUserInfo holds one page, and each BlockUser is
 * read-only, filled by key through SerializedName. Missing keys leave ints at 0 and strings null.
 */
package com.ralvalor.live.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A muted user of the room, as the block list (user/block.list/...) gives it.
 */
public class BlockUser {
    /** 1 muted for today, 2 muted for good. */
    @SerializedName("type")
    private int type;
    /**
     * A missing uid reads as 0.
     */
    @SerializedName("blockUid")
    private int blockUid;
    @SerializedName("ip")
    private String ip;
    @SerializedName("blockName")
    private String blockName;
    /** The message the user was muted for. */
    @SerializedName("msg")
    private String msg;
    /**
     * The time is kept as the text that was sent; nothing here parses it.
     */
    @SerializedName("blockTime")
    private String blockTime;

    public int getType() {
        return type;
    }

    public int getBlockUid() {
        return blockUid;
    }

    public String getIp() {
        return ip;
    }

    public String getBlockName() {
        return blockName;
    }

    public String getMsg() {
        return msg;
    }

    public String getBlockTime() {
        return blockTime;
    }

    /**
     * One page of the block list.
     */
    public static class BlockUserInfo {
        /**
         * The list starts empty, so a response without this key yields an empty list instead of
         * null.
         */
        @SerializedName("blockUserList")
        private List<BlockUser> blockUserList = new ArrayList<>();

        /**
         * This returns the held list itself, not a copy.
         */
        public List<BlockUser> getBlockUserList() {
            return blockUserList;
        }
    }
}
