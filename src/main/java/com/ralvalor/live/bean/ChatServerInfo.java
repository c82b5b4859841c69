/*
 * Read-only pair filled by Gson. ChatConnection caches it and sends both values in its loginreq as
 * gid and token.
 */
package com.ralvalor.live.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The viewer's identity on the room's chat server (public/room.viewer).
 */
public class ChatServerInfo {
    /** The chat id of this user's connection; private notices are addressed to it (toid). */
    @SerializedName("gid")
    private int gid;
    /** The ticket ChatConnection logs in to the chat server with. */
    @SerializedName("token")
    private String token;

    public int getGid() {
        return gid;
    }

    public String getToken() {
        return token;
    }
}
