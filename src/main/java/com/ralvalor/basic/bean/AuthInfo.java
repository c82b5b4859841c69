/*
 * ObjectBox entity holding a login's third-party type, open ID, token and account credentials;
 * AuthInfoCursor writes its fields and AuthInfo_ describes them, with storeId as the key.
 */
package com.ralvalor.basic.bean;

import io.objectbox.annotation.Entity;

@Entity
public class AuthInfo {

    /**
     * Read and written directly by AuthInfoCursor and AuthInfo_; with 0 the next put inserts a new
     * row and sets this to the assigned key.
     */
    public long storeId;

    /**
     * setLoginAppType accepts any int, not only these values.
     */
    public static final int LOGIN_APP_TYPE_QQ = 1;
    public static final int LOGIN_APP_TYPE_WEIXIN = 2;
    public static final int LOGIN_APP_TYPE_SINA = 3;

    private int loginAppType;
    private String loginOpenID;
    private String loginToken;
    private String ZQAccount;
    private String ZQPassword;

    public int getLoginAppType() {
        return loginAppType;
    }

    public void setLoginAppType(int loginAppType) {
        this.loginAppType = loginAppType;
    }

    public String getLoginOpenID() {
        return loginOpenID;
    }

    public void setLoginOpenID(String loginOpenID) {
        this.loginOpenID = loginOpenID;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getZQAccount() {
        return ZQAccount;
    }

    public void setZQAccount(String ZQAccount) {
        this.ZQAccount = ZQAccount;
    }

    public String getZQPassword() {
        return ZQPassword;
    }

    public void setZQPassword(String ZQPassword) {
        this.ZQPassword = ZQPassword;
    }
}
