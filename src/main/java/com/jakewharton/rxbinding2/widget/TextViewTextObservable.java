/*
 * Turns a TextView's text into a stream. On subscribe, a watcher is handed to the observer as its
 * disposable and attached to the view. Then the current text is emitted, followed by the new text
 * after each change. Disposing removes the watcher from the view.
 */
package com.jakewharton.rxbinding2.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.jakewharton.rxbinding2.InitialValueObservable;
import io.reactivex.Observer;

final class TextViewTextObservable extends InitialValueObservable<CharSequence> {
  private final TextView textView;

  TextViewTextObservable(TextView textView) {
    this.textView = textView;
  }

  @Override protected void subscribeListener(Observer<? super CharSequence> observer) {
    TextWatcherListener listener = new TextWatcherListener(textView, observer);
    // onSubscribe comes before the watcher is attached, so the observer can dispose before any
    // text event reaches it.
    observer.onSubscribe(listener);
    textView.addTextChangedListener(listener);
  }

  protected CharSequence currentText() {
    return textView.getText();
  }

  @Override
  protected CharSequence initialValue() {
    return currentText();
  }

  static final class TextWatcherListener extends io.reactivex.android.MainThreadDisposable implements TextWatcher {
    private final TextView textView;
    private final Observer<? super CharSequence> observer;

    TextWatcherListener(TextView textView, Observer<? super CharSequence> observer) {
      this.textView = textView;
      this.observer = observer;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Emits the whole new text, not just the changed range; events that arrive after disposal are
     * dropped.
     */
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (!isDisposed()) {
        observer.onNext(s);
      }
    }

    @Override public void afterTextChanged(Editable s) {
    }

    /**
     * Removing the watcher here stops further callbacks into the observer once the subscription is
     * disposed.
     */
    @Override protected void onDispose() {
      textView.removeTextChangedListener(this);
    }
  }
}
