/*
 * Forwards a named event, with its context, to Umeng's MobclickAgent analytics.
 */
package com.ralvalor.anchortool.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * description: 事件跟踪
 */

public class EventTracker {


    public static void trackEvent(Context ctx, String eventId) {
        MobclickAgent.onEvent(ctx, eventId);
    }
}
