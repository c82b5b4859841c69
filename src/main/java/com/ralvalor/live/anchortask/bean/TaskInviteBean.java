package com.ralvalor.live.anchortask.bean;

import android.os.SystemClock;

import java.io.Serializable;

/**
 * Serializable so an instance can travel in an Intent or Bundle extra. Any field added later must
 * be serializable too.
 */
public class TaskInviteBean implements Serializable {
    private int id;//邀请ID
    private int roomId;
    private int anchorId;//主播ID
    private int uid;//用户ID
    private String nickname;//昵称
    private String name;//任务名称
    private int giftId;//礼物ID
    private String giftName;//礼物名称
    private String giftIcon;//礼物图标
    private int gold;//任务金额
    private int duration;//时长
    private int finish;
    private int progress;    //进度
    private int status;

    private String  addTime;
    private String expireTime;
    /** When this invite was read; its duration (seconds left then) counts down from here. */
    private long readAt = SystemClock.elapsedRealtime();

    /**
     * Status is the only field with a setter, so it is the only value that can change after the
     * object is built. Every other field is read-only from outside.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getAnchorId() {
        return anchorId;
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftIcon() {
        return giftIcon;
    }

    public int getGold() {
        return gold;
    }

    public int getFinish() {
        return finish;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public int getDuration() {
        return duration;
    }

    /** Milliseconds left of the duration now; 0 or less once it has run out. */
    public long getMillisLeft() {
        return duration * 1000L - (SystemClock.elapsedRealtime() - readAt);
    }
}
