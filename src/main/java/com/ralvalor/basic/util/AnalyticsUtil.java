/*
 * Sends events to the analytics SDK with extra context fields. trackLandscapeEvent adds
 * orientation and goes through trackLiveEvent, which adds liveType and calls trackEvent. A
 * landscape event therefore carries both fields. Each step copies into a new map, so the caller's
 * map is never changed and null params are allowed.
 */
package com.ralvalor.basic.util;

import android.content.Context;

import com.teltaria.framework.common.AppContext;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Event tracking through the analytics SDK. Live events also carry the live type (1 game,
 * 2 outdoor), landscape events the orientation.
 */
public class AnalyticsUtil {
    /**
     * Global, mutable state read at each event, so events use whatever value was last assigned.
     */
    public static int liveType;
    public static boolean landscape;

    public static void initSdk(Context context) {
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public static void trackEvent(String eventId, Map<String, ?> params) {
        Map<String, Object> values = new HashMap<>();
        if (params != null) {
            values.putAll(params);
        }
        MobclickAgent.onEventObject(AppContext.getContext(), eventId, values);
    }

    public static void trackLiveEvent(String eventId, Map<String, ?> params) {
        Map<String, Object> values = new HashMap<>();
        if (params != null) {
            values.putAll(params);
        }
        // Put after the caller's entries, so it replaces any "liveType" the caller passed.
        values.put("liveType", liveType);
        trackEvent(eventId, values);
    }

    public static void trackLandscapeEvent(String eventId, Map<String, ?> params) {
        Map<String, Object> values = new HashMap<>();
        if (params != null) {
            values.putAll(params);
        }
        values.put("landscape", landscape);
        // Calling trackLiveEvent rather than trackEvent adds liveType as well.
        trackLiveEvent(eventId, values);
    }
}
