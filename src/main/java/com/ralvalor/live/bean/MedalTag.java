/*
 * A read-only ObjectBox entity filled by Gson. The three colours are kept as text and not parsed
 * here. id and tagId are separate catalogue values, and both are separate from storeId, the box
 * key.
 */
package com.ralvalor.live.bean;

import com.google.gson.annotations.Expose;

import io.objectbox.annotation.Entity;

/**
 * A medal tag of the medal catalogue (tagList of static/v2.1/active/am.json).
 */
@Entity
public class MedalTag implements IMedal {
    /**
     * The box key: 0 until the tag is put.
     */
    @Expose(serialize = false, deserialize = false) public long storeId;

    private int id;
    private int tagId;
    private String tagName;
    private String fontColor;
    private String borderColor;
    private String backgroundColor;

    public int getId() {
        return id;
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}
