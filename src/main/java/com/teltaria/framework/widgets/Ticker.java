/*
 * Each implementation sets its own pace through getInterval.
 */
package com.teltaria.framework.widgets;

/**
 * One animation step that LoadingView.run performs at most once per interval.
 */
public interface Ticker {
    long getInterval();

    void run();
}
