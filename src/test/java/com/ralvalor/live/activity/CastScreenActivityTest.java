/*
 * Tests the screen that casts the phone's screen to a scanned RTMP address through
 * ScreenRecordService. The main test taps scan on the game settings screen and feeds back a scan
 * result. It then opens the cast screen from the intent the settings screen starts, confirms, and
 * checks the bound service's extras, the success view, the stream on the server's ingest, and that
 * Stop ends both the screen and the push. The second test drives the service directly and shows
 * that destroying it right after onBind leaves nothing publishing. The third covers a refused
 * microphone permission leading to the app settings.
 */
package com.ralvalor.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.basic.ScreenTest;
import com.ralvalor.live.LiveDataManager;
import com.ralvalor.live.LiveTesting;
import com.ralvalor.live.R;
import com.ralvalor.live.ScreenRecording;
import com.teltaria.framework.prefs.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.RtmpIngest;
import standin.Running;

/** Job 3: the cast screen pushes the screen to the scanned address until Stop. */
@RunWith(RobolectricTestRunner.class)
public class CastScreenActivityTest extends ScreenTest {

    @Test
    public void confirmPushesToTheScannedAddressUntilStop() throws Exception {
        LiveTesting.signInAnchor();
        // Built before any bind so the cast screen's bindService receives this service's binder.
        ScreenRecording recording = new ScreenRecording(app);
        // Granted up front so confirming goes straight to the bind, unlike the refused case in the
        // last test.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // scanned on the game settings screen: a live room's push address (fullRtmpUrl) on the stand-in server's ingest
        LiveDataManager.getInstance().getPublishAddress(true).blockingFirst();
        // The room's plain push URL on the ingest port, without the tool suffix or the '$' part.
        String url = "rtmp://127.0.0.1:" + server.live.rtmpPort + "/live/" + LiveTesting.serverRoom().videoId;
        // Stored before the settings screen is built, so sd is the resolution it hands on.
        PrefsManager.getSettings().setString("live_resolution", "sd");
        ActivityController<GameLiveSettingsActivity> screen = Robolectric.buildActivity(GameLiveSettingsActivity.class).setup();
        GameLiveSettingsActivity settings = screen.get();
        // The scan button starts a scanner activity. Instead of running it, the test returns
        // RESULT_OK with the URL under the result extra.
        click(settings.findViewById(R.id.ib_scan));
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result", url));
        // The settings screen answers the scan result by starting the cast screen, and that intent
        // is used to open it.
        CastScreenActivity activity = start(CastScreenActivity.class, shadowOf(settings).getNextStartedActivity());
        // The settings screen is torn down here so it does not remain open beside the cast screen.
        screen.pause().stop().destroy();

        // Confirming binds ScreenRecordService, and deliver then hands that bind's intent to
        // onBind, which starts the push.
        click(activity.findViewById(R.id.bt_sure));
        Intent bound = recording.deliver();
        // The service receives the scanned URL with query parameters appended.
        assertEquals(url + "?ver=1.0&publisher=16", bound.getStringExtra("rtmp"));
        View success = activity.findViewById(R.id.rl_cast_screen_success);
        assertEquals(View.VISIBLE, success.getVisibility());
        // The metadata can arrive after the publish itself, hence the two conditions.
        waitUntil(() -> pushing() != null && pushing().meta.containsKey("videodatarate"));
        // the scanned resolution reaches the encoder: sd is 700 kbps
        assertEquals(700, ((Number) pushing().meta.get("videodatarate")).intValue());
        // Back does not leave the screen while casting; only the stop button finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        click(activity.findViewById(R.id.bt_stop_cast_screen));
        assertTrue(activity.isFinishing());
        // The push ends on the ingest side after the screen finishes, so the test waits for it to
        // disappear.
        waitUntil(() -> pushing() == null);
    }

    /** The service unbound and destroyed right after the bind: its push must not start and stay behind. */
    @Test
    public void serviceDestroyedRightAfterBindingLeavesNoPush() throws Exception {
        LiveTesting.signInAnchor();
        ScreenRecording recording = new ScreenRecording(app);
        LiveDataManager.getInstance().getPublishAddress(true).blockingFirst();
        String url = "rtmp://127.0.0.1:" + server.live.rtmpPort + "/live/" + LiveTesting.serverRoom().videoId;
        // Calls onBind directly with only the rtmp extra; no activity is involved.
        recording.service().onBind(new Intent().putExtra("rtmp", url));
        // Destroying right after onBind races the push start. The sleep and idle below give a late
        // start time to appear on the ingest.
        recording.controller.destroy();
        Thread.sleep(1000);
        idle();
        assertNull(pushing());
    }

    private static RtmpIngest.Publish pushing() {
        return Running.server().ingest().publishing(LiveTesting.ROOM);
    }

    @Test
    public void refusedMicrophoneLeadsToTheAppSettings() {
        // Started directly with URL and resolution extras; nothing is expected to push here.
        CastScreenActivity activity = start(CastScreenActivity.class, new Intent()
                .putExtra("RTMP_URL", "rtmp://127.0.0.1/live/pc-2").putExtra("resolution", "hd"));
        // Denied after start, so confirming asks for the permission instead of binding, and the
        // success view stays hidden.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(activity.findViewById(R.id.bt_sure));
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_cast_screen_success).getVisibility());

        // The denied result is fed back by hand, since Robolectric does not answer permission
        // requests by itself.
        activity.onRequestPermissionsResult(2001, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(activity.getString(R.string.record_audio_rationale),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button of the rationale dialog opens the app's entry in the system
        // settings.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("com.android.settings.ManageApplications",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No service is ever started along this path.
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }
}
