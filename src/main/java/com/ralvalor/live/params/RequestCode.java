/*
 * Wraps one int code set by its only constructor, which always overrides the 1001 initializer.
 */
package com.ralvalor.live.params;

public class RequestCode {
    private int code = 1001;

    public RequestCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
