/*
 * Stand-in for the Geetest captcha SDK (not served here). The captcha service cannot be reached
 * and there is no one to slide the puzzle: startCustomFlow() passes the captcha at once, on the
 * main thread as the SDK's dialog would, and hands the listener the result fields the app's forms
 * send on (geetest_challenge, geetest_validate, geetest_seccode). dismissGeetestDialog() before that
 * closes the flow (onClosed).
 */
package com.geetest.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GT3GeetestUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GT3ConfigBean config;
    private Runnable pending;

    /**
     * The context is ignored here, while the SDK needs it to show its captcha dialog.
     */
    public GT3GeetestUtils(Context context) {
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    public void startCustomFlow() {
        final GT3Listener listener = config.getListener();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                String challenge = UUID.randomUUID().toString().replace("-", "");
                JSONObject result = new JSONObject();
                try {
                    result.put("geetest_challenge", challenge);
                    // Validate and seccode come from the random challenge's hash here, while in
                    // the SDK they come from the captcha service.
                    result.put("geetest_validate", Integer.toHexString(challenge.hashCode()));
                    result.put("geetest_seccode", Integer.toHexString(challenge.hashCode()) + "|jordan");
                } catch (JSONException e) {
                    listener.onFailed(e.toString());
                    return;
                }
                Log.d("GT3GeetestUtils", "captcha passed " + result);
                listener.onDialogResult(result.toString());
            }
        };
        handler.post(pending);
    }

    public void dismissGeetestDialog() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
            config.getListener().onClosed(0);
        }
    }

    public void destory() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
