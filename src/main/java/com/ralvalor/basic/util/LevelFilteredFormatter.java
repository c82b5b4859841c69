/*
 * Timber tree that keeps ThreadLogFormatter's thread-tagged format but drops every message below
 * Log.WARN.
 */
package com.ralvalor.basic.util;

import android.util.Log;

/**
 * 简单的日志过滤器<br/>
 * 目前过滤掉详细/调试/信息的日志消息<br/>
 * 保留警告日志 / 错误日志 / 严重错误日志
 */
public class LevelFilteredFormatter extends ThreadLogFormatter {

    @Override
    protected boolean isLoggable(String tag, int level) {
        return level >= Log.WARN;
    }
}
