/*
 * Stand-in for the Umeng share SDK (not served here): third-party sign-in. No QQ, WeChat or Weibo
 * app is on this device, so every platform counts as installed and an authorisation completes at
 * once, on the main thread as the SDK would, with the fields the platform sends: "openid" (QQ,
 * WeChat) or "uid" (Weibo), and "access_token". The openid is the same for each platform on this
 * device, so signing in again finds the same account; the token is new each time.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final String TAG = "UMShareAPI";
    /** The action code of an authorisation in the SDK's callbacks. */
    public static final int ACTION_AUTHORIZE = 0;
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        Log.d(TAG, "doOauthVerify " + platform);
        final Map<String, String> data = new HashMap<>();
        String id = "standin-" + platform.name().toLowerCase() + "-" + activity.getPackageName();
        data.put(platform == SHARE_MEDIA.SINA ? "uid" : "openid", id);
        data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        // The expiry is a fixed value in this stub; the Umeng SDK passes on whatever expiry the
        // platform returns with its token.
        data.put("expires_in", "7776000");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(platform, ACTION_AUTHORIZE, data);
                }
            }
        });
    }

    /**
     * The body is empty, so an activity result is dropped here; in the Umeng SDK this call hands
     * the platform app's result to the pending authorisation or share listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
