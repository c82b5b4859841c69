/*
 * Opens the share dialog over a started screen with a title, a text and a link. It then finds the
 * platform at grid position 4 and checks its label, and expects a tap on it to close the dialog
 * and show a success toast.
 */
package com.ralvalor.basic.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralvalor.basic.R;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.activity.register.RealNameVerifiedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest extends ScreenTest {

    @Test
    public void sharesToTheTappedPlatform() {
        RealNameVerifiedActivity activity = start(RealNameVerifiedActivity.class, new Intent());
        ShareDialog dialog = new ShareDialog(activity);
        dialog.showShare("我的直播间", "快来看", "http://example.test/room/1");
        idle();
        assertTrue(dialog.isShowing());
        RecyclerView grid = dialog.findViewById(R.id.rv_share);
        // RecyclerView binds its children on a later layout pass, so the holder for position 4 can
        // still be null right after showShare. waitUntil polls until it exists. The cast on the
        // next line assumes each item view is the TextView itself.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(4) != null);
        TextView weChat = (TextView) grid.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("微信", weChat.getText().toString());
        // One tap on the platform both dismisses the dialog and raises the toast whose text
        // toast() returns.
        click(weChat);
        assertFalse(dialog.isShowing());
        assertEquals("分享成功", toast());
    }
}
