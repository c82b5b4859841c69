/*
 * Gson-filled record of a room's cover image, its use flag, review status and failure reason,
 * exposed through getters.
 */
package com.ralvalor.basic.bean;

import com.google.gson.annotations.SerializedName;

public class CoverInfo {
    @SerializedName("roomId")
    private int roomId;
    @SerializedName("coverimg")
    private String coverImg;
    @SerializedName("isUsed")
    private int isUsed;
    @SerializedName("status")
    private int status = -2;
    @SerializedName("failureReason")
    private String failureReason;

    public int getRoomId() {
        return roomId;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public int getStatus() {
        return status;
    }
}
