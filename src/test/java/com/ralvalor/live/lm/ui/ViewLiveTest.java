package com.ralvalor.live.lm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A guest's tile as the outdoor screen sets it up (addMixStreams): closing it asks, then disconnects. */
@RunWith(RobolectricTestRunner.class)
public class ViewLiveTest {

    @Test
    public void closingAGuestTileAsksThenDisconnectsThatGuest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewLive tile = new ViewLive(activity);
        tile.showCloseButton();
        tile.setStreamId("10003");
        tile.setlmId("7");
        final String[] disconnected = new String[2];
        tile.setViewCloseCallback(new ViewLive.LmCloseCallback() {
            @Override
            public void onDisconnect(String lmId, String streamId) {
                disconnected[0] = lmId;
                disconnected[1] = streamId;
            }
        });
        activity.setContentView(tile);

        tile.findViewById(R.id.iv_close_view).performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertEquals("确定断开与对方的连麦吗？", ((TextView) asked.findViewById(R.id.message)).getText().toString());
        asked.findViewById(R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(disconnected[0]);
        assertEquals(View.VISIBLE, tile.getVisibility());

        tile.findViewById(R.id.iv_close_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", disconnected[0]);
        assertEquals("10003", disconnected[1]);
        assertEquals(View.GONE, tile.getVisibility());
    }
}
