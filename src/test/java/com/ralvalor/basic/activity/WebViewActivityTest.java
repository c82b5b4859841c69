/*
 * Follows the user agreement link from the register screen into the web screen, then exercises its
 * share menu and JavaScript bridge. callPage reaches the object the web view exposes under
 * "AndroidOBJ", invokes its js_to_native method with a JSON command, and idles so the effects are
 * visible. The steps run in order on one activity: the page opens the share menu and back closes
 * it, the title bar's menu copies the link, a share reports back into the page, a new web page is
 * started, and a close command finishes the screen.
 */
package com.ralvalor.basic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvalor.basic.R;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.activity.register.RegisterAccountActivity;
import com.ralvalor.basic.util.ApiUrls;
import com.teltaria.framework.widgets.RalvalorWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends ScreenTest {

    private static void callPage(RalvalorWebView webView, String json) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("AndroidOBJ");
        // The method is looked up on the bridge's runtime class because its type isn't known here.
        // setAccessible lets the call through even if that class isn't public.
        Method call = bridge.getClass().getMethod("js_to_native", String.class);
        call.setAccessible(true);
        call.invoke(bridge, json);
        // Any work the command posted to the main looper runs here, before the caller asserts.
        idle();
    }

    @Test
    public void agreementPageWithShareMenuAndJsBridge() throws Exception {
        RegisterAccountActivity register = start(RegisterAccountActivity.class, new Intent());
        click(register.findViewById(R.id.registry_phone_rule));
        Intent intent = started(register);
        // The agreement link passes the page address as the "url" extra, and the same intent then
        // starts the web screen.
        assertEquals(ApiUrls.getAgreementUrl(), intent.getStringExtra("url"));

        WebViewActivity activity = start(WebViewActivity.class, intent);
        assertEquals("最终用户使用许可协议", ((TextView) activity.findViewById(R.id.tv_navigation_title)).getText().toString());
        RalvalorWebView webView = activity.findViewById(R.id.zq_webview);
        assertEquals(ApiUrls.getAgreementUrl(), shadowOf(webView).getLastLoadedUrl());

        // the page opens the share menu; back closes it
        callPage(webView, "{\"func\":\"JTN_share\",\"params\":{}}");
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        activity.onBackPressed();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        // the share menu from the title bar: copy the page's address
        click(activity.getRightButton());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(R.id.iv_copy_url));
        assertEquals("链接已经复制到剪切板!", toast());

        // the page asks to share to WeChat: it hears back when the share is done
        callPage(webView, "{\"func\":\"JTN_share_to\",\"params\":{\"share_platform\":2,"
                + "\"share_content\":{\"title\":\"协议\",\"url\":\"http://example.test/a\"}}}");
        // After the share the activity loads a javascript: URL calling commonMethod with
        // "backApp", which is how the page hears the result.
        assertEquals("javascript:commonMethod('backApp','weixin')", shadowOf(webView).getLastLoadedUrl());

        callPage(webView, "{\"func\":\"JTN_openweb\",\"params\":{\"url\":\"http://example.test/b\",\"title\":\"B\"}}");
        Intent next = started(activity);
        assertEquals("http://example.test/b", next.getStringExtra("url"));
        assertEquals("B", next.getStringExtra("title"));

        // A command with no params at all still finishes the activity.
        callPage(webView, "{\"func\":\"JTN_close_web\"}");
        assertTrue(activity.isFinishing());
    }
}
