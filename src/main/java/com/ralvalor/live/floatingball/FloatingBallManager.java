/*
 * Keeps one app-wide floating menu window that sits over other apps. show() adds it only when
 * PermissionManager reports permitted and no earlier show is still pending. hide() detaches the
 * view but keeps it for reuse, while release() disposes of it and drops it. The event subject and
 * adapter from setAdapter reach the menu only when the menu is created, so setAdapter must run
 * before the first show and again after each release.
 */
package com.ralvalor.live.floatingball;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.teltaria.framework.common.DisplayUtil;

import com.ralvalor.live.adapter.ChatBarrageAdapter;

import io.reactivex.subjects.Subject;

public class FloatingBallManager {
    private static FloatingBallManager instance;

    private boolean defaultMuted;


    private boolean defaultPaused;

    /**
     * Cleared once show() passes its checks and set back only by hide() or release(), so a second
     * show() in between returns at once.
     */
    private boolean canShow = true;

    private WindowManager windowManager = null;
    private FloatingMenuView floatingMenu = null;

    private Subject<Object> eventSubject;

    private ChatBarrageAdapter adapter;

    private FloatingBallManager() {
    }

    public static synchronized FloatingBallManager getInstance() {
        if (instance == null) {
            instance = new FloatingBallManager();
        }

        return instance;
    }

    public void setDefaultMuted(boolean defaultMuted) {
        this.defaultMuted = defaultMuted;
    }

    public void setDefaultPaused(boolean defaultPaused) {
        this.defaultPaused = defaultPaused;
    }

    /**
     * The stream's privacy (still image) and mute states, which the menu's pause and mic icons show
     * from the next show() on (setDefaultState(paused, muted)).
     */
    public void setRecordState(boolean paused) {
        setDefaultPaused(paused);
    }

    public void setAudioState(boolean muted) {
        setDefaultMuted(muted);
    }

    public void show(Context context) {
        // isPermitted() only repeats the last refreshPermission() result, so nothing is shown
        // until a refresh has reported permitted.
        if (!canShow || !PermissionManager.getInstance().isPermitted()) {
            return;
        }
        canShow = false;

        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.packageName = context.getPackageName();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Key input stays with the app underneath, and touches outside the menu pass to what lies
        // below; those outside touches are still reported to the view.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }

        // From Android O on, an ordinary app's overlay has to use TYPE_APPLICATION_OVERLAY; older
        // versions get TYPE_PHONE here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        params.format = PixelFormat.RGBA_8888;
        // 设置窗口的停靠位置
        params.gravity = Gravity.TOP | Gravity.LEFT;

        // 设置x,y的值，相对于gravity
        params.x = DisplayUtil.dpToPx(10.0F);
        params.y = DisplayUtil.dpToPx(70.0F);

        // Built once and reused across hide and show, taking the subject and adapter current at
        // this moment.
        if (floatingMenu == null) {
            floatingMenu = new FloatingMenuView(context);
            floatingMenu.setAdapter(eventSubject, adapter);
        }
        // Stops an already attached view from being added again, which the WindowManager would
        // reject.
        if (floatingMenu.isShown()) {
            return;
        }
        // Default paused/muted state is reapplied on every show.
        floatingMenu.setDefaultState(defaultPaused, defaultMuted);
        floatingMenu.setParams(params);
        floatingMenu.setIsShowing(true);
        windowManager.addView(floatingMenu, params);
    }

    public void hide() {
        canShow = true;
        if (windowManager != null && floatingMenu != null) {
            floatingMenu.setIsShowing(false);
            // Removes the view only while it is attached, so hide() before any show(), or twice in
            // a row, removes nothing.
            if (floatingMenu.getParent() != null) {
                windowManager.removeViewImmediate(floatingMenu);
            }
        }
    }

    public void release() {
        canShow = true;
        if (windowManager != null && floatingMenu != null) {
            floatingMenu.dispose();
            floatingMenu.setIsShowing(false);
            if (floatingMenu.getParent() != null) {
                windowManager.removeViewImmediate(floatingMenu);
            }
            // With the view dropped, the next show() builds a new menu from the current fields,
            // and eventSubject stays null until setAdapter runs again.
            floatingMenu = null;
        }
        eventSubject = null;
    }

    public void setAdapter(Subject<Object> eventSubject, ChatBarrageAdapter adapter) {
        this.eventSubject = eventSubject;
        this.adapter = adapter;
    }
}
