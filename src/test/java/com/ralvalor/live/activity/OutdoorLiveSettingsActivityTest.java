/*
 * Robolectric tests for the outdoor live settings screen, run against the test server and the
 * prefs provided by LiveSettingsTestBase. Each test seeds a room with room(), opens the screen
 * with open(), and drives it through clicks, looper idling and waitUntil polls. It then checks the
 * views, the prefs, the started intents and the server's room record. Setup fixes the outdoor
 * style, portrait orientation, resolution and cameras before every test, and teardown resets the
 * static filter that one test changes.
 */
package com.ralvalor.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvalor.live.LiveTesting;
import com.ralvalor.live.R;
import com.ralvalor.live.StreamerBase;
import com.ralvalor.live.filter.FilterType;
import com.ralvalor.live.widgets.FilterBeautyDialogFragment;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;

import standin.LiveState;
import standin.Running;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class OutdoorLiveSettingsActivityTest extends LiveSettingsTestBase {

    @Before
    public void outdoorStyleAndCameras() {
        // The screen reads these prefs when it opens, and the first test checks that they reach
        // the server: style 2 comes back as liveStyle 2 and the portrait flag as verscr 1 and
        // isPortrait.
        prefs.setInt("live_style_Integer", 2);
        prefs.setBoolean("live_orientation", true);
        prefs.setString("live_resolution", "hd");
        // Registers cameras so the preview can open one; previewSwitchAndMirror waits for id 1 and
        // then switches to 0.
        LiveTesting.addCameras();
    }

    @After
    public void noFilter() {
        // filterType is static, so without this reset the SUNSET chosen in
        // beautyDialogSetsWhiteningExposureAndFilter would carry into later tests.
        StreamerBase.filterType = FilterType.NONE;
    }

    /** Job 2 (outdoor): the room goes live in the portrait style and the camera choices go to the live screen. */
    @Test
    public void startLiveHandsTheCameraChoicesOn() {
        room("街头漫步", 101);
        OutdoorLiveSettingsActivity activity = open(OutdoorLiveSettingsActivity.class, "街头漫步");
        // One switch before starting moves to the back camera, so isFront arrives false; the test
        // expects isMirror to arrive true even after the switch.
        click(activity.findViewById(R.id.ib_camera_switch));
        click(activity.findViewById(R.id.btn_start_live));
        waitUntil(() -> started(activity) != null);

        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(OutdoorLiveActivity.class.getName(), live.getComponent().getClassName());
        assertFalse(live.getBooleanExtra("isFront", true));
        assertTrue(live.getBooleanExtra("isMirror", false));
        assertTrue(live.getBooleanExtra("isPortrait", false));
        // The server's room record shows the start took effect: it is live, with style 2 from the
        // prefs and verscr 1 for portrait.
        LiveState.Room onServer = LiveTesting.serverRoom();
        assertTrue(onServer.live);
        assertEquals(2, onServer.liveStyle);
        assertEquals(1, onServer.verscr);
    }

    /** Job 3: the camera preview runs; switching it hides the mirror (back camera); mirroring flips the preview. */
    @Test
    public void previewSwitchAndMirror() {
        room("街头漫步", 101);
        OutdoorLiveSettingsActivity activity = open(OutdoorLiveSettingsActivity.class, "街头漫步");
        View preview = activity.findViewById(R.id.gl_preview);
        View mirror = activity.findViewById(R.id.ib_mirror);
        waitUntil(() -> ShadowCamera.getLastOpenedCameraId() == 1);   // the front camera first

        // Each switch reopens a camera: going from 1 to 0 hides the mirror button, and going from
        // 0 to 1 shows it again.
        click(activity.findViewById(R.id.ib_camera_switch));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, mirror.getVisibility());
        click(activity.findViewById(R.id.ib_camera_switch));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, mirror.getVisibility());

        // Mirroring flips the preview view's horizontal scale from 1 to -1; the zero delta
        // requires exact values.
        assertEquals(1f, preview.getScaleX(), 0f);
        click(mirror);
        assertEquals(-1f, preview.getScaleX(), 0f);
    }

    /** Job 3: the beauty and filter dialog changes whitening, exposure (kept) and the filter. */
    @Test
    public void beautyDialogSetsWhiteningExposureAndFilter() {
        room("街头漫步", 101);
        OutdoorLiveSettingsActivity activity = open(OutdoorLiveSettingsActivity.class, "街头漫步");
        waitUntil(() -> ShadowCamera.getLastOpenedCameraId() == 1);
        // Set before the dialog opens so that the whitening bar starts at 50, which the next
        // assertion checks.
        prefs.setInt("key_white_progress", 50);
        click(activity.findViewById(R.id.ib_beauty_settings));
        FilterBeautyDialogFragment dialog =
                (FilterBeautyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        View root = dialog.getDialog().getWindow().getDecorView();
        SeekBar whitening = root.findViewById(R.id.sb_beautify);
        SeekBar exposure = root.findViewById(R.id.sb_brightness);
        assertEquals(50, whitening.getProgress());
        // A right key press raises each bar by its key increment in place of a drag; idle() then
        // lets the change listeners write the new progress to prefs.
        whitening.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        exposure.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        assertEquals(whitening.getProgress(), prefs.getInt("key_white_progress"));
        assertTrue(whitening.getProgress() > 50);
        assertEquals(exposure.getProgress(), prefs.getInt("key_exposure_progress"));

        ((ViewPager) root.findViewById(R.id.vp_container)).setCurrentItem(1);
        // Page 1 of the dialog's pager holds the filter list.
        idle();
        RecyclerView filters = root.findViewById(R.id.filter_listView);
        // RecyclerView creates rows only during layout, and no layout pass runs here, so the list
        // is measured and laid out by hand before asking for the holder at position 1, which
        // selects SUNSET.
        filters.measure(0, 0);
        filters.layout(0, 0, 1000, 200);
        click(filters.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(FilterType.SUNSET, StreamerBase.filterType);
    }

    /** Job 3: the cover's review status, and a new cover from the album: picked, cropped, uploaded, in review. */
    @Test
    public void coverStatusAndUploadFromTheAlbum() throws Exception {
        State state = Running.server().state();
        // The server thread reads the same state, so the cover status is set under its lock.
        synchronized (state) {
            room("街头漫步", 101).coverStatus = 2;
        }
        OutdoorLiveSettingsActivity activity = open(OutdoorLiveSettingsActivity.class, "街头漫步");
        View status = activity.findViewById(R.id.tv_upload_review_status);
        waitUntil(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("审核失败重新上传", text(activity, R.id.tv_upload_review_status).toString());

        // Tapping the cover opens a chooser dialog, and its album entry starts an ACTION_PICK
        // intent.
        click(activity.findViewById(R.id.fi_cover));
        click(latestDialog().findViewById(R.id.tv_select_album));
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File photo = new File(app.getCacheDir(), "album.jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // Returning the picked file makes the activity start UCrop; the crop's output is then
        // supplied by copying the photo to CropImage.jpg and returning that URI in
        // EXTRA_OUTPUT_URI.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        File cropped = new File(app.getCacheDir(), "CropImage.jpg");
        Files.copy(photo.toPath(), cropped.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));

        // After the cropped file is uploaded, the server resets coverStatus to 0 and the status
        // text switches to cover_verify_prompt; both are polled because the upload finishes
        // asynchronously.
        waitUntil(() -> LiveTesting.serverRoom().coverStatus == 0);
        waitUntil(() -> activity.getString(R.string.cover_verify_prompt)
                .contentEquals(text(activity, R.id.tv_upload_review_status)));
        String cover = LiveTesting.serverRoom().cover;
        // The cover view's controller string includes the image it loads, so finding the server's
        // cover URL in it shows the new cover is displayed.
        assertTrue(String.valueOf(((SimpleDraweeView) activity.findViewById(R.id.fi_cover)).getController()).contains(cover));
    }
}
