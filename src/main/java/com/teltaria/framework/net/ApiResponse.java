/*
 * Common API response envelope: a numeric code, a message, and the data payload kept as raw JSON
 * text so callers can parse it again for their own type.
 */
package com.teltaria.framework.net;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public String data;

    @Override
    public String toString() {
        return "ApiResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
