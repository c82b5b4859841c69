/*
 * Builds web page addresses by appending fixed paths to the client's base URL. The base is read on
 * every call, so a changed base applies to the next call. The base must end in "/" because the
 * paths are appended without one.
 */
package com.ralvalor.basic.util;

import com.teltaria.framework.net.RetrofitClient;

/**
 * Web addresses on the API server (the same base URL setting as RetrofitClient).
 */
public class ApiUrls {

    public static String getWebsiteUrl() {
        return RetrofitClient.getBaseUrl() + "room/";
    }

    public static String getAgreementUrl() {
        return RetrofitClient.getBaseUrl() + "static/agreement.html";
    }

    public static String getSuggestUploadUrl() {
        return RetrofitClient.getBaseUrl() + "suggest/upload";
    }

    /** The page the real-name check returns to when it is done. */
    public static String getCertReturnUrl() {
        return RetrofitClient.getBaseUrl() + "cert/return";
    }

    public static String getHelpCenterUrl() {
        return RetrofitClient.getBaseUrl() + "help/androidtools/index.html";
    }
}
