/*
 * Raised by the converter as an IOException, so a non-zero envelope code reaches callers on the
 * same error path as network failures, with the code and the full envelope kept.
 */
package com.teltaria.framework.net;

import java.io.IOException;

/**
 * A reply whose envelope code is not 0: code, the server's message and the whole envelope.
 */
public class ApiException extends IOException {
    public final int code;
    private final ApiResponse responseBody;

    public ApiException(ApiResponse response) {
        super(response.message);
        this.code = response.code;
        this.responseBody = response;
    }

    public ApiResponse getResponseBody() {
        return responseBody;
    }
}
