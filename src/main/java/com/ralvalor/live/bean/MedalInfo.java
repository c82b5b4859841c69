/*
 * Gson target for a medal response, holding the medal list and the tag list; either list is null
 * if its key is absent.
 */
package com.ralvalor.live.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MedalInfo {
    @SerializedName("medalList")
    private List<Medal> medalList;

    @SerializedName("tagList")
    private List<MedalTag> tagList;

    public List<Medal> getMedalList() {
        return medalList;
    }

    public List<MedalTag> getTagList() {
        return tagList;
    }
}
