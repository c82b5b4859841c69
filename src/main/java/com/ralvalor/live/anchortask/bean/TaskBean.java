/*
 * Holds one task's fields behind getters. checked is the only field with a setter, so it is the
 * only state code can change once the object is filled.
 */
package com.ralvalor.live.anchortask.bean;

import java.io.Serializable;

/**
 * 主播任务: an element of the "list" (the anchor's tasks), "publish" (published tasks) and push
 * "data" arrays.
 */
public class TaskBean implements Serializable {
    private int id;//任务ID
    private String name;//任务名称
    private String giftName;//礼物名称
    private String giftIcon;//礼物图标
    private int finish;//需要的礼物数量
    /**
     * finish is the gift count the task needs and progress the count received so far; for example,
     * 3 of 10 means seven more gifts are needed.
     */
    private int progress;//已收到的礼物数量
    private int status;//2 已发布
    private int inviteId;//大于0为用户邀请的任务
    private String nickname;//邀请用户的昵称
    private boolean checked;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftIcon() {
        return giftIcon;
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

    public int getInviteId() {
        return inviteId;
    }

    public String getNickName() {
        return nickname;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
