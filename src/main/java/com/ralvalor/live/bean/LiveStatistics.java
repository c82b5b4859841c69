/*
 * Holds a streamer's statistics for one live session (duration, online count, income, fan count)
 * and can be passed as a Parcelable. The online count only ever rises, so it keeps the peak value,
 * and income can be set outright or added to.
 */
package com.ralvalor.live.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 主播视角的直播间统计信息
 * 直播时长
 * 礼物收益
 * 在线峰值
 * 粉丝关注数
 */

public class LiveStatistics implements Parcelable {

    public LiveStatistics() {

    }


    public static final Creator<LiveStatistics> CREATOR = new Creator<LiveStatistics>() {
        @Override
        public LiveStatistics createFromParcel(Parcel in) {
            return new LiveStatistics(in);
        }

        @Override
        public LiveStatistics[] newArray(int size) {
            return new LiveStatistics[size];
        }
    };

    /**
     * Reads a string and then three ints, in the same order that writeToParcel writes them.
     */
    protected LiveStatistics(Parcel in) {
        duration = in.readString();
        onlineCount = in.readInt();
        income = in.readInt();
        fansCount = in.readInt();
    }

    /**
     * duration is stored and parcelled as a string exactly as given; nothing here computes it.
     */
    private String duration;
    private int onlineCount;
    private int income;
    private int fansCount;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    /**
     * Keeps the larger of the current and new values. For example, calls with 50, then 30, then 80
     * leave 50, then 50, then 80, and no call here can lower the count.
     */
    public void setOnlineCount(int onlineCount) {
        if (this.onlineCount < onlineCount) {
            this.onlineCount = onlineCount;
        }
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    /**
     * Adds to the running total with no bound check, so a large sum wraps around in int
     * arithmetic.
     */
    public void addIncome(int income) {
        this.income += income;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(duration);
        dest.writeInt(onlineCount);
        dest.writeInt(income);
        dest.writeInt(fansCount);
    }
}
