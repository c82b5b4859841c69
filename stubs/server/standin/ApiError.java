/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * A handler throws this to answer with a non-zero envelope code; the server turns it into
 * {"code": code, "message": message, "data": data} with HTTP 200, which the app's converter
 * reads as an API error.
 */
package standin;

import com.google.gson.JsonElement;

public class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    // Codes the app branches on; keep their meaning.
    public static final int SESSION_EXPIRED = 100;          // ApiSubscriber.isSessionExpired
    public static final int MOBILE_BOUND_ELSEWHERE = 505;   // BindPhoneActivity, data = {"nickname"}
    public static final int NEVER_APPLIED = -1005;          // LoginActivity.fetchApplyStatus

    // Codes of this stand-in; the app only shows their message.
    public static final int BAD_REQUEST = 400;
    public static final int NOT_FOUND = 404;
    public static final int SERVER_ERROR = 500;
    public static final int LOGIN_FAILED = 1001;
    public static final int WRONG_CODE = 1002;
    public static final int WRONG_CAPTCHA = 1003;
    public static final int TAKEN = 1004;
    public static final int UNKNOWN_KEY = 1005;
    public static final int REFUSED = 1006;

    public final int code;
    public final JsonElement data;

    public ApiError(int code, String message) {
        this(code, message, null);
    }

    public ApiError(int code, String message, JsonElement data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}
