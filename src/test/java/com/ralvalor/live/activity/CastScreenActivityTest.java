package com.ralvalor.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RtmpIngest;
import standin.Running;

/** Job 3: the cast screen pushes the screen to the scanned address until Stop. */
@RunWith(RobolectricTestRunner.class)
public class CastScreenActivityTest extends ScreenTest {

    @Test
    public void confirmPushesToTheScannedAddressUntilStop() throws Exception {
        LiveTesting.signInAnchor();
        ScreenRecording recording = new ScreenRecording(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the scanned address: a push address of the stand-in server's ingest
        String url = LiveDataManager.getInstance().getPublishAddress(true).blockingFirst().split("\\$")[0];
        CastScreenActivity activity = start(CastScreenActivity.class, new Intent()
                .putExtra("RTMP_URL", url).putExtra("resolution", "sd"));

        click(activity.findViewById(R.id.bt_sure));
        Intent bound = recording.deliver();
        assertEquals(url, bound.getStringExtra("rtmp"));
        View success = activity.findViewById(R.id.rl_cast_screen_success);
        assertEquals(View.VISIBLE, success.getVisibility());
        waitUntil(() -> pushing() != null && pushing().meta.containsKey("videodatarate"));
        // the scanned resolution reaches the encoder: sd is 700 kbps
        assertEquals(700, ((Number) pushing().meta.get("videodatarate")).intValue());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        click(activity.findViewById(R.id.bt_stop_cast_screen));
        assertTrue(activity.isFinishing());
        waitUntil(() -> pushing() == null);
    }

    private static RtmpIngest.Publish pushing() {
        return Running.server().ingest().publishing(LiveTesting.ROOM);
    }

    @Test
    public void refusedMicrophoneLeadsToTheAppSettings() {
        CastScreenActivity activity = start(CastScreenActivity.class, new Intent()
                .putExtra("RTMP_URL", "rtmp://127.0.0.1/live/pc-2").putExtra("resolution", "hd"));
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(activity.findViewById(R.id.bt_sure));
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_cast_screen_success).getVisibility());

        activity.onRequestPermissionsResult(2001, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(activity.getString(R.string.record_audio_rationale),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("com.android.settings.ManageApplications",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }
}
