/*
 * Gives app-wide values: a debug flag kept in the settings prefs, the version name read from the
 * package manager, and a device identifier. The version name and identifier are cached in static
 * fields after the first lookup. The identifier is also saved in settings, so later launches read
 * it from prefs before asking the telephony service.
 */
package com.teltaria.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.teltaria.framework.common.AppContext;
import com.teltaria.framework.prefs.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public class AppInfo {
    public static int logLevel;
    private static String versionName = "";
    private static String imei = "";

    private static List<SubscriberInfoIndex> subscriberIndexes = new ArrayList<>();


    /**
     * 是否为debug模式
     */
    public static boolean isDebug() {
        return PrefsManager.getSettings().getBoolean("isDebug");
    }

    public static void setDebug(boolean isDebug) {
        PrefsManager.getSettings().setBoolean("isDebug", isDebug);
    }

    public static String getVersionName() {
        // The lookup runs only while the cache is empty. On failure "0" is cached, so later calls
        // return it without retrying.
        if (TextUtils.isEmpty(versionName)) {
            try {
                versionName = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
                versionName = "0";
            }
        }
        return versionName;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei() {
        if (!TextUtils.isEmpty(imei))
            return imei;
        // Prefs are checked before the telephony service, so a saved value wins over a fresh one.
        imei = PrefsManager.getSettings().getString("imei");
        if (TextUtils.isEmpty(imei)) {
            TelephonyManager telephonyManager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }
            // Saves whatever was obtained, which stays empty when there is no telephony manager or
            // it returned nothing. An empty value makes the next call look it up again.
            PrefsManager.getSettings().setString("imei", imei);
        }
        return imei;
    }


}
