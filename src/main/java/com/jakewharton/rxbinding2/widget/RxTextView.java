/*
 * Static factory only: the private constructor blocks instances, and each textChanges call wraps
 * the view in a new TextViewTextObservable.
 */
package com.jakewharton.rxbinding2.widget;

import android.widget.TextView;

import io.reactivex.Observable;

/**
 * Public entry to the text-change observable: the current text, then every change.
 */
public final class RxTextView {
    private RxTextView() {
    }

    public static Observable<CharSequence> textChanges(TextView view) {
        return new TextViewTextObservable(view);
    }
}
