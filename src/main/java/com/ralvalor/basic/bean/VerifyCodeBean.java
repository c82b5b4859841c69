/*
 * Holds a captcha reply: the key to send back with the typed answer, and the image address shown
 * to the user.
 */
package com.ralvalor.basic.bean;

import com.google.gson.annotations.SerializedName;

public class VerifyCodeBean {

    @SerializedName("captchaKey")
    private String captchaKey = "";

    /**
     * 验证码图片地址
     */
    @SerializedName("img")
    private String img = "";

    public String getCaptchaKey() {
        return captchaKey;
    }

    public String getImg() {
        return img;
    }
}
