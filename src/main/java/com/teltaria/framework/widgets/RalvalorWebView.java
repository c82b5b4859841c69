/*
 * Routes calls from the page to native code. A JSInterface subclass is registered under a name
 * with setJSInterface, and its methods pass a JSON string to handleJsToNative. That method parses
 * the string and posts the call to the view's thread, where the current JSToNativeHandler runs it.
 * The handler is read when the call runs, so it may be set or swapped after the page loads.
 */
package com.teltaria.framework.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView for the platform's pages: JavaScript on, and a bridge object the page calls with
 * {"func": name, "options": {...}, "params": {...}}; each call is handed to the screen's
 * JSToNativeHandler on the main thread.
 */
public class RalvalorWebView extends WebView {
    private static final String TAG = "RalvalorWebView";
    /**
     * Read only when a posted call runs; while it is null, calls are logged and dropped.
     */
    private JSToNativeHandler jsToNativeHandler;

    public RalvalorWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public RalvalorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        // JavaScript must be on for the page to reach the bridge at all; DOM storage gives pages
        // localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @SuppressLint("JavascriptInterface")
    public void setJSInterface(String name, JSInterface jsInterface) {
        // The name becomes a global object in the page, and only the object's methods marked
        // @JavascriptInterface can be called from script.
        addJavascriptInterface(jsInterface, name);
    }

    public void setJSToNativeHandler(JSToNativeHandler handler) {
        this.jsToNativeHandler = handler;
    }

    /** Results of screens the page opened: logged, the page gets nothing back. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /** Base of a page's bridge object: its own @JavascriptInterface methods call handleJsToNative. */
    public static class JSInterface {
        protected final RalvalorWebView webView;

        public JSInterface(RalvalorWebView webView) {
            this.webView = webView;
        }

        /**
         * A call needs a string func. Bad JSON or a missing func is logged, and nothing is posted.
         */
        public void handleJsToNative(String param) {
            final String func;
            final JSONObject options;
            final JSONObject params;
            try {
                JSONObject call = new JSONObject(param);
                func = call.getString("func");
                // optJSONObject gives null for a missing or non-object value such as "options": 5,
                // which is then replaced by {}, so handlers never see null.
                options = call.optJSONObject("options") != null ? call.optJSONObject("options") : new JSONObject();
                params = call.optJSONObject("params") != null ? call.optJSONObject("params") : new JSONObject();
            } catch (JSONException e) {
                Log.w(TAG, "bad js_to_native call: " + param, e);
                return;
            }
            // The page calls in on its bridge thread; the screen acts on the main thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    JSToNativeHandler handler = webView.jsToNativeHandler;
                    try {
                        // A false return means the handler did not know func, and it ends in the
                        // same warning as a missing handler.
                        if (handler == null || !handler.handleJsCall(func, options, params)) {
                            Log.w(TAG, "js_to_native: no handler for " + func);
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "js_to_native " + func + " failed", e);
                    }
                }
            });
        }
    }

    public interface JSToNativeHandler {
        boolean handleJsCall(String func, JSONObject options, JSONObject params) throws JSONException;
    }
}
