/*
 * Wraps the captcha SDK in a single-result Observable. On subscribe it posts to the main thread,
 * closes any captcha still open, and starts a new one tracked in the static current. The listener
 * turns the dialog's JSON into a map and emits it, or ends the stream with an error on failure or
 * close. Every listener path clears current first, so cancel only affects a captcha that is still
 * showing.
 */
package com.ralvalor.basic.util.geetest;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geetest captcha before a login or an SMS code: emits the captcha's result fields in a mutable
 * map (callers add their form fields) and completes; a failed or closed captcha ends in an error.
 * Callers may subscribe on any thread: the captcha is always started on the main thread.
 */
public class GeetestVerifier {
    /**
     * Static, so only one captcha is tracked across all callers, and a new verify replaces the
     * previous one.
     */
    private static GT3GeetestUtils current;

    public static Observable<Map<String, String>> verify(final Activity activity) {
        return Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(final ObservableEmitter<Map<String, String>> emitter) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The subscriber may have disposed before the posted runnable runs, and
                        // then no dialog is opened.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        // Closes a captcha left open by an earlier subscription before starting
                        // this one.
                        cancel();
                        GT3GeetestUtils utils = new GT3GeetestUtils(activity);
                        GT3ConfigBean config = new GT3ConfigBean();
                        config.setListener(new GT3Listener() {
                            @Override
                            public void onDialogResult(String result) {
                                // Cleared first, so a later cancel does not dismiss a dialog that
                                // has already finished.
                                current = null;
                                try {
                                    JSONObject json = new JSONObject(result);
                                    Map<String, String> values = new HashMap<>();
                                    // Every top-level key is copied as a string. A result that is
                                    // not a JSON object ends up in the catch below.
                                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                                        String key = keys.next();
                                        values.put(key, json.getString(key));
                                    }
                                    emitter.onNext(values);
                                    emitter.onComplete();
                                } catch (JSONException e) {
                                    // tryOnError does nothing if the subscriber has disposed,
                                    // instead of raising an undeliverable error.
                                    emitter.tryOnError(e);
                                }
                            }

                            @Override
                            public void onFailed(String error) {
                                current = null;
                                emitter.tryOnError(new IllegalStateException("验证失败: " + error));
                            }

                            @Override
                            public void onClosed(int num) {
                                current = null;
                                // Closing the dialog counts as failure, so callers take the error
                                // path rather than waiting.
                                emitter.tryOnError(new IllegalStateException("验证已取消"));
                            }
                        });
                        utils.init(config);
                        // Set before the flow starts, so a cancel that arrives during the flow can
                        // reach this instance.
                        current = utils;
                        utils.startCustomFlow();
                    }
                });
            }
        });
    }

    /** Closes a captcha still showing. */
    public static void cancel() {
        // The static is read and cleared in one step, so a second cancel finds null and does
        // nothing.
        GT3GeetestUtils utils = current;
        current = null;
        if (utils != null) {
            utils.dismissGeetestDialog();
            utils.destory();
        }
    }
}
