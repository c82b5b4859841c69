/*
 * Plain holder for a version record that Gson fills from the JSON keys id, packageVersion and
 * isIm, matched to fields through the annotations rather than the accessors.
 */
package com.ralvalor.live.bean;

import com.google.gson.annotations.SerializedName;

public class EmotVersion {

    @SerializedName("id")
    private int id;
    @SerializedName("packageVersion")
    private long packageVersion;
    @SerializedName("isIm")
    private boolean isIm;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(long packageVersion) {
        this.packageVersion = packageVersion;
    }

    public boolean isIm() {
        return isIm;
    }

    public void setIm(boolean im) {
        isIm = im;
    }
}
