/*
 * Serializable holder of an anchor's and room's details, mostly public fields read and written
 * directly; only applyLevel sits behind a getter and setter, and setAnchorAvatar writes into
 * anchorIcon.
 */
package com.ralvalor.basic.bean;

import java.io.Serializable;

public class AnchorInfo implements Serializable {
    public String videoId;
    public String anchorIcon;
    public String nickName;
    public int opp;
    public boolean isAnchor;
    public String anchorId;
    /**
     * Starts as an empty string rather than null.
     */
    public String title = "";
    public String userToken;
    public String bindMobile;
    public String roomId;
    public int type;
    public int uid;
    public int gid;
    public int slevelpos;
    String roomData;
    String sid;
    int timestamp;
    public int curexp;

    private int applyLevel=0;

    public int getApplyLevel() {
        return applyLevel;
    }

    public void setApplyLevel(int applyLevel) {
        this.applyLevel = applyLevel;
    }

    public void setAnchorAvatar(String pic) {
        this.anchorIcon = pic;
    }
}
