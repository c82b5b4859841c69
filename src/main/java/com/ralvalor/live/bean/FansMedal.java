/*
 * A read-only ObjectBox entity filled by Gson. The caller has to split roomIds to test whether a
 * room belongs to the medal. The start and end times are kept as text and never parsed here.
 */
package com.ralvalor.live.bean;

import com.google.gson.annotations.Expose;

import io.objectbox.annotation.Entity;

/**
 * A room's own fans medal (static/v2.1/anchor/afm.json). roomIds names the rooms it belongs to,
 * comma-separated.
 */
@Entity
public class FansMedal {
    /**
     * The box key, apart from the catalogue id.
     */
    @Expose(serialize = false, deserialize = false) public long storeId;

    private int id;
    private String roomIds;
    private String pcIcon;
    private String appIcon;
    private String startTime;
    private String endTime;

    public int getId() {
        return id;
    }

    public String getRoomIds() {
        return roomIds;
    }

    public String getPcIcon() {
        return pcIcon;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
