/*
 * Holds a viewer's uid, avatar and guard value. Avatar defaults to an empty string.
 */
package com.ralvalor.live.bean;

public class ViewerInfo {

    private int uid;
    private String avatar = "";
    /**
     * Starts at -1 rather than 0, so a guard that was never set differs from an explicit 0.
     */
    private int guard = -1;

    public int getUid() {
        return this.uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getGuard() {
        return guard;
    }

    public void setGuard(int guard) {
        this.guard = guard;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }
}
