/*
 * User profile that Gson fills from JSON and ObjectBox stores as an entity, with storeId as its
 * key. The three fields without a SerializedName are stored in the model, and their Expose flags
 * turn off both Gson directions when Gson honours Expose; isAnchor and getAvatar shape the stored
 * values, since UserInfoCursor writes what they return.
 */
package com.ralvalor.basic.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.objectbox.annotation.Entity;

@Entity
public class UserInfo {


    @SerializedName("nickname")
    private String nickname = "";
    @SerializedName("token")
    private String token = "";
    @SerializedName("bindMobile")
    private String bindMobile = "";

    @SerializedName("roomId")
    private int roomId;
    @SerializedName("isAnchor")
    private boolean isAnchor;
    @SerializedName("status")
    private int status;
    @SerializedName("applyLevel")
    private int applyLevel;
    @SerializedName("uid")
    private int uid;
    @SerializedName("avatar")
    private String avatar = "";
    @SerializedName("roomUrl")
    private String roomUrl = "";
    /**
     * Gson uses the implicit no-arg constructor, so a response without certStatus leaves -1, and
     * missing strings stay empty rather than null.
     */
    @SerializedName("certStatus")
    private int certStatus = -1;

    /**
     * ObjectBox key; 0 until the first put assigns one.
     */
    @Expose(deserialize = false,serialize = false)
    public long storeId;

    /**
     * Defaults to 1 until setPermission changes it.
     */
    @Expose(deserialize = false,serialize = false)
    private int permission = 1;

    @Expose(deserialize = false,serialize = false)
    private int slevelPower = 0;

    //房间号
    public int getRoomId() {
        return roomId;
    }

    public String getRoomUrl() {
        return roomUrl;
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isAnchor() {
        // Reports the stored flag only for applyLevel 0 or 2; with isAnchor true and applyLevel 1
        // it returns false.
        if (applyLevel == 0 || applyLevel == 2) {
            return isAnchor;
        }
        return false;
    }

    public String getToken() {
        return token;
    }

    public int getApplyLevel() {
        return applyLevel;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Appends "-big" once: "a" gives "a-big", while "a-big" stays as it is. A null or empty avatar
     * is returned as it is.
     */
    public String getAvatar() {
        // UserInfoCursor stores this returned value, so the suffix check keeps a reloaded avatar
        // from gaining a second suffix.
        if (avatar == null || avatar.isEmpty() || avatar.endsWith("-big")) {
            return avatar;
        } else {
            return (avatar + "-big");
        }
    }

    public int getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(int certStatus) {
        this.certStatus = certStatus;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getSlevelPower() {
        return slevelPower;
    }

    public void setSlevelPower(int slevelPower) {
        this.slevelPower = slevelPower;
    }

    public int getStatus() {
        return status;
    }
}
