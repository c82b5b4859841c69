/*
 * Holds string values from a serialized form plus a room id; getAppId parses appid as a long and
 * throws NumberFormatException on non-numeric text, and getKey passes appkey's characters to
 * Base64Decoder.decode.
 */
package com.ralvalor.live.lm.bean;

import com.ralvalor.live.util.Base64Decoder;

import java.io.Serializable;

public class LmInfoBean implements Serializable {
    String appid;
    String appkey;
    String idname;
    String nickname;
    String roomid;

    public LmInfoBean() {
        super();
    }

    public long getAppId() {
        return Long.parseLong(this.appid);
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public byte[] getKey() {
        return Base64Decoder.decode(this.appkey.toCharArray());
    }
}
