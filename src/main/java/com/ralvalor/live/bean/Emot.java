/*
 * An emoticon that is both a Gson model and an ObjectBox entity.
 */
package com.ralvalor.live.bean;

import com.google.gson.annotations.Expose;

import io.objectbox.annotation.Entity;

/**
 * One emoticon of a package. packageId and fileName are set locally when the package is synced:
 * the image is fileName + ".gif" or ".png" in the package's emot directory.
 */
@Entity
public class Emot {
    /**
     * The box key: 0 until the first put, after which EmotCursor writes the assigned key back
     * here.
     */
    @Expose(serialize = false, deserialize = false) public long storeId;

    private int id;
    private String name;
    private int unlockLevel;
    private int packageId;
    private String fileName;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUnlockLevel() {
        return unlockLevel;
    }

    public int getPackageId() {
        return packageId;
    }

    /**
     * This is set during sync before the emot is put, since the package JSON does not carry it per
     * emot.
     */
    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
