package com.ralvalor.basic.util;

import java.util.Locale;

import timber.log.Timber;

public class ThreadLogFormatter extends Timber.DebugTree {

    @Override
    protected String createStackElementTag(StackTraceElement element) {
        final String template = "<%s> %s(Line %d)";
        return String.format(Locale.getDefault(), template,
                Thread.currentThread().getName(), super.createStackElementTag(element), element.getLineNumber());
    }
}
