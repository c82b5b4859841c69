/*
 * Robolectric tests of the help center and the feedback form, run as a logged-in user against the
 * server from Running. The first test checks that the web view loads the right URL and that the
 * server really serves that page, then checks the dial and feedback intents. The second test fills
 * in the form and attaches one image through the picker result. It then removes a second image
 * while its upload is still in flight, and checks the suggestion the server stores: type, text,
 * contact, order number, exactly one attachment and the uid.
 */
package com.ralvalor.anchortool.activity;

import static com.ralvalor.anchortool.ToolTestSupport.click;
import static com.ralvalor.anchortool.ToolTestSupport.login;
import static com.ralvalor.anchortool.ToolTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.ToolTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Running;
import standin.ToolState;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = ToolTestSupport.setUp();
        // The saved suggestion's uid is checked against this login.
        login("anchor01", "anchor123");
    }

    @Test
    public void helpPageCallAndFeedbackButtons() throws Exception {
        HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.wv_content);
        // Robolectric's WebView only records the URL it was given, so the page itself is fetched
        // separately below.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(System.getProperty("api.base.url") + "help/androidtools/index.html", url);
        // Fetching the page over HTTP shows the server serves it, not only that the right URL was
        // requested.
        try (java.io.InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("直播画面卡顿怎么办？"));
        }

        click(activity.findViewById(R.id.tv_call));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number comes from the app's string resource, so a changed resource does not break
        // the test.
        assertEquals("tel:" + activity.getString(R.string.help_center_phone), dial.getDataString());

        click(activity.findViewById(R.id.tv_feedback));
        assertEquals(FeedBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackWithAnImageIsSaved() throws Exception {
        ToolState tools = Running.server().state().tools;
        // The counts are taken first because the server state is shared and may already hold
        // entries from other tests.
        int uploads = tools.uploads.size();
        int saved = tools.suggestions.size();
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity activity = controller.get();
        View submit = activity.findViewById(R.id.zq_feedback_user_submit);

        click(submit);
        // Submitting the empty form shows a prompt and sends nothing.
        assertEquals("请输入您要反馈的问题", ShadowToast.getTextOfLatestToast());

        GridView types = activity.findViewById(R.id.zq_feedback_type_gridview);
        // performItemClick needs a row view, so one is made from the adapter for position 2. Both
        // the position and the id passed are 2.
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);   // 充值相关
        // This feedback type reveals the order-number field.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_order_input).getVisibility());
        ((EditText) activity.findViewById(R.id.zq_feedback_order_info)).setText("NO20240101");
        ((EditText) activity.findViewById(R.id.zq_feedback_question_edit)).setText("充值后没有到账");
        ((EditText) activity.findViewById(R.id.zq_feedback_user_info)).setText("13800000001");

        File image = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 8x8 PNG, so decoding the picked file into a thumbnail succeeds.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(activity.findViewById(R.id.zq_feedback_add_img));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the picker's result as if the user had chosen this file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        GridView thumbs = activity.findViewById(R.id.zq_feedback_image_gridview);
        assertEquals(1, thumbs.getAdapter().getCount());
        // Layout happens once the looper is idle, so the thumbnail has a measured height.
        shadowOf(Looper.getMainLooper()).idle();
        // 64 dp converted with the screen density; at density 2.0 that is 128 px.
        assertEquals("the thumbnail's height", Math.round(64 * activity.getResources().getDisplayMetrics().density),
                thumbs.getChildAt(0).findViewById(R.id.zq_feedback_image).getHeight());
        // The private attachments list is read by reflection; its size reaching 1 is what the wait
        // below takes as the upload having finished.
        java.lang.reflect.Field attachments = FeedBackActivity.class.getDeclaredField("attachments");
        attachments.setAccessible(true);
        waitUntil("upload", () -> {
            try {
                return ((java.util.List<?>) attachments.get(activity)).size() == 1;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(uploads + 1, tools.uploads.size());

        File second = new File(app.getFilesDir(), "second.png");   // removed before its upload answers
        java.nio.file.Files.copy(image.toPath(), second.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        click(activity.findViewById(R.id.zq_feedback_add_img));
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));
        // Row 1 is the second image, removed straight after picking so that its upload is still in
        // flight.
        thumbs.getAdapter().getView(1, null, thumbs).findViewById(R.id.zq_feedback_img_remove).performClick();
        // The server still receives the second upload.
        waitUntil("second upload", () -> tools.uploads.size() == uploads + 2);
        // Allows the late upload's answer to reach the main looper before submitting; the
        // attachment count checked below must still be 1.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        click(submit);
        waitUntil("saved", activity::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals(saved + 1, tools.suggestions.size());
        ToolState.Suggestion s = tools.suggestions.get(saved);
        // 9 is the type the server stores for the option at position 2.
        assertEquals(9, s.type);
        assertEquals("充值后没有到账", s.content);
        assertEquals("13800000001", s.contact);
        // The order number is carried in the env JSON under the 订单号 key.
        assertEquals("NO20240101", new JSONObject(s.env).getString("订单号"));
        assertEquals(1, s.attachments.size());
        // The stored attachment must end with the key at index uploads in the server's map, the
        // one counted by the first upload wait, and not the removed image's key.
        assertTrue(s.attachments.get(0).endsWith(tools.uploads.keySet().toArray()[uploads].toString()));
        // 10001 is the uid the server holds for the account logged in during setUp.
        assertEquals(Integer.valueOf(10001), s.uid);
    }
}
