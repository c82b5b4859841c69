/*
 * Stores a medal record in ObjectBox, since @Entity makes it a persisted type, and also serves as
 * a plain data object. storeId is the ObjectBox key: MedalCursor.put reads it to decide between
 * insert and update and writes back the id it gets. The remaining fields are the medal's own data,
 * each with a plain getter and setter.
 */
package com.ralvalor.live.bean;

import com.google.gson.annotations.Expose;

import io.objectbox.annotation.Entity;

@Entity
public class Medal implements IMedal{
    @Expose(serialize = false, deserialize = false) public long storeId;

    /**
     * medalId is an ordinary stored int and is separate from storeId, so two rows can share a
     * medalId.
     */
    private int medalId;
    private String medalName;
    private String pcPic;
    private String mobilePic;
    /**
     * mobilePicSize is kept as a string, and nothing here parses it.
     */
    private String mobilePicSize;
    private String medalDesc;
    private String medalTag;
    private int duration;
    private String medalGroupName;
    private int upgradeTimes;
    private String topicUrl;
    /**
     * endTime is a plain int and is stored as given.
     */
    private int endTime;

    public int getMedalId() {
        return medalId;
    }

    public void setMedalId(int medalId) {
        this.medalId = medalId;
    }

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public String getPcPic() {
        return pcPic;
    }

    public void setPcPic(String pcPic) {
        this.pcPic = pcPic;
    }

    public String getMobilePic() {
        return mobilePic;
    }

    public void setMobilePic(String mobilePic) {
        this.mobilePic = mobilePic;
    }

    public String getMobilePicSize() {
        return mobilePicSize;
    }

    public void setMobilePicSize(String mobilePicSize) {
        this.mobilePicSize = mobilePicSize;
    }

    public String getMedalDesc() {
        return medalDesc;
    }

    public void setMedalDesc(String medalDesc) {
        this.medalDesc = medalDesc;
    }

    public String getMedalTag() {
        return medalTag;
    }

    public void setMedalTag(String medalTag) {
        this.medalTag = medalTag;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getMedalGroupName() {
        return medalGroupName;
    }

    public void setMedalGroupName(String medalGroupName) {
        this.medalGroupName = medalGroupName;
    }

    public int getUpgradeTimes() {
        return upgradeTimes;
    }

    public void setUpgradeTimes(int upgradeTimes) {
        this.upgradeTimes = upgradeTimes;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
