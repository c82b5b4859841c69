/*
 * A read-only user entry filled by Gson through reflection on package-private fields. A missing
 * int reads as 0, so pos 0 counts as a viewer and state 0 as not connected.
 */
package com.ralvalor.live.lm.bean;

/**
 * One user of the chat server's link-mic lists (elmreqlist: pending requests, elmlist: online),
 * read with Gson; the field names are the JSON keys.
 */
public class LmUserBean {
    int lmid;
    int uid;
    /** 2 = an anchor, anything else a viewer. */
    int pos;
    String name;
    /** 3 = connected. */
    int state;

    /**
     * The explicit no-arg constructor gives Gson a constructor to call.
     */
    public LmUserBean() {
        super();
    }

    public int getLmid() {
        return lmid;
    }

    public int getUid() {
        return uid;
    }

    public int getPos() {
        return pos;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
