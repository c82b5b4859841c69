/*
 * Starts OutdoorLiveActivity with the extras the outdoor settings screen passes and checks its
 * jobs against the running server: the push to the ingest, beauty and filter settings, camera
 * functions, a line switch, the function popup and closing. setUp signs in the anchor, registers a
 * Navigation that records opened rank pages and forces wifi. tearDown destroys the screen unless a
 * test already did, disconnects the shared ChatConnection, restores the previous RoomView and
 * resets the static filter and connection type so they don't carry into the next test. openOutdoor
 * and function are also used by other tests of the live screen.
 */
package com.ralvalor.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.room.RoomView;
import com.ralvalor.basic.util.AppConfig;
import com.ralvalor.live.LiveDataManager;
import com.ralvalor.live.LiveTesting;
import com.ralvalor.live.R;
import com.ralvalor.live.StreamerBase;
import com.ralvalor.live.bean.LiveRoomInfo;
import com.ralvalor.live.filter.FilterType;
import com.ralvalor.live.util.ChatConnection;
import com.ralvalor.live.widgets.BlockManagePopupWindow;
import com.ralvalor.live.widgets.FilterBeautyDialogFragment;
import com.teltaria.framework.component.Component;
import com.teltaria.framework.component.ComponentRegistry;
import com.teltaria.framework.prefs.PrefsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.ChatServer;
import standin.RtmpIngest;
import standin.Running;

/** The outdoor camera live screen, started as the outdoor settings screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class OutdoorLiveActivityTest extends ScreenTest {
    /** The app's navigation as the screen reaches it; records the rank page it opens. */
    static class Navigation implements Component, RoomView {
        /**
         * Each url passed to openRank, in order; the other navigation calls do nothing.
         */
        final List<String> opened = new ArrayList<>();

        @Override public void onRegistered() {}
        @Override public void openLiveSettings(Context context) {}
        @Override public void openProfile(Context context, Bundle state) {}
        @Override public void openRank(Context context, String url) { opened.add(url); }
        @Override public void checkUpdate(com.trello.rxlifecycle2.LifecycleTransformer<JSONObject> t, Context context) {}
        @Override public void openLetters(Context context) {}
        @Override public void openSettings(Context context) {}
        @Override public void openHelpCenter(Context context) {}
    }

    private final Navigation navigation = new Navigation();
    private RoomView previous;
    private ActivityController<OutdoorLiveActivity> screen;
    private OutdoorLiveActivity activity;

    @Before
    public void setUp() {
        LiveTesting.signInAnchor();
        previous = ComponentRegistry.getComponent(RoomView.class);
        ComponentRegistry.registerComponent(navigation);
        AppConfig.connectionType = 0;   // on wifi
    }

    @After
    public void tearDown() {
        // Tests that close the live destroy the screen themselves, so it is destroyed here only
        // while still alive.
        idle();
        if (!activity.isDestroyed()) {
            screen.pause().stop().destroy();
        }
        ChatConnection.getInstance().disconnect();
        if (previous != null) {
            ComponentRegistry.registerComponent((Component) previous);
        }
        // filterType is static on StreamerBase, so a filter picked in one test is reset to NONE
        // for the next.
        StreamerBase.filterType = FilterType.NONE;
        AppConfig.connectionType = 0;
    }

    /**
     * The settings screen's start (the device has a back and a front camera): the room goes live,
     * then the live screen gets its extras.
     */
    public static ActivityController<OutdoorLiveActivity> openOutdoor() {
        // Cameras are added before the screen opens so it finds both the back and the front one.
        LiveTesting.addCameras();
        LiveRoomInfo room = LiveDataManager.getInstance().getLiveRoomInfo().blockingFirst();
        // The publish address holds two parts joined by a dollar sign, escaped because split takes
        // a regular expression: the first becomes the rtmp extra and the second the isLM extra, so
        // X$Y gives rtmp X and isLM Y.
        String[] address = LiveDataManager.getInstance().getPublishAddress(false).blockingFirst().split("\\$");
        Intent intent = new Intent().putExtra("isPortrait", true).putExtra("resolution", "hd")
                .putExtra("rtmp", address[0]).putExtra("isLM", address[1]).putExtra("liveRoomInfo", room)
                .putExtra("isFront", true).putExtra("isMirror", false);
        return Robolectric.buildActivity(OutdoorLiveActivity.class, intent).setup();
    }

    private OutdoorLiveActivity open() {
        screen = openOutdoor();
        activity = screen.get();
        return activity;
    }

    static RtmpIngest.Publish pushing() {
        return Running.server().ingest().publishing(LiveTesting.ROOM);
    }

    private OutdoorLiveActivity live() {
        open();
        // live() returns only once the ingest reports a publish for the room, meaning the camera
        // was ready and the push started.
        waitUntil(() -> pushing() != null);
        return activity;
    }

    /** The function popup's entries, by label. */
    static List<View> functions(OutdoorLiveActivity activity) {
        // The settings icon is clicked on every call, so each call opens the popup afresh and
        // reads its current entries.
        click(activity.findViewById(R.id.iv_settings));
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.func_listView);
        // A height spec of 0 is unspecified, letting the list measure every entry; laying it out
        // 1000 by 200 then creates the item views to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 200);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add(list.getChildAt(i));
        }
        return items;
    }

    private static String label(View item) {
        return ((TextView) item.findViewById(R.id.tv_func)).getText().toString();
    }

    /** Taps the function popup's entry of that label. */
    public static void function(OutdoorLiveActivity activity, String label) {
        // Clicks the first entry whose label matches, and fails the test when no entry has it.
        for (View item : functions(activity)) {
            if (label.equals(label(item))) {
                click(item);
                return;
            }
        }
        throw new AssertionError("no function " + label);
    }

    /** Job 1: on wifi the stream starts on the room's key as soon as the (front) camera is ready. */
    @Test
    public void cameraReadyStartsThePushOnTheRoomsKey() {
        live();
        // The stream name is the server room's videoId with &tool=1 appended, the anchorTool
        // metadata carries the tool prefix, and camera 1 was opened as the front camera the extras
        // ask for.
        assertEquals(LiveTesting.serverRoom().videoId + "&tool=1", pushing().streamName);
        assertTrue(String.valueOf(pushing().meta.get("anchorTool")).startsWith("ZQAnchorTool for Android v"));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ksy_hint_view).getVisibility());
    }

    /** Job 1 off wifi: nothing is touched before the data-usage dialog; confirming it starts the stream. */
    @Test
    public void offWifiTheStreamStartsOnceTheDialogIsConfirmed() {
        // Connection type 1 takes the screen off wifi, so open() returns with the dialog showing.
        AppConfig.connectionType = 1;
        open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No publish exists yet: the push waits for the dialog.
        assertNull(pushing());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> pushing() != null);
    }

    /** Job 2: whitening and exposure are kept and shown again; the filter applies to the stream. */
    @Test
    public void beautyAndFilterAreKept() {
        live();
        click(activity.findViewById(R.id.iv_beauty_switch));
        View root = beautyDialog().getDialog().getWindow().getDecorView();
        SeekBar whitening = root.findViewById(R.id.sb_beautify);
        SeekBar exposure = root.findViewById(R.id.sb_brightness);
        assertEquals(12, exposure.getMax());   // the camera's -6..6
        // One right key press raises whitening by a step and one left press lowers exposure; after
        // idle both progresses must be saved under their keys in the settings prefs.
        whitening.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        exposure.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        idle();
        int white = whitening.getProgress();
        int exposed = exposure.getProgress();
        assertEquals(white, PrefsManager.getSettings().getInt("key_white_progress"));
        assertEquals(exposed, PrefsManager.getSettings().getInt("key_exposure_progress"));

        ((ViewPager) root.findViewById(R.id.vp_container)).setCurrentItem(1);
        idle();
        // Page 1 of the dialog's pager holds the filter list; measuring and laying it out makes
        // the holder at adapter position 4 exist, and clicking it sets the static filterType to
        // SAKURA.
        RecyclerView filters = root.findViewById(R.id.filter_listView);
        filters.measure(0, 0);
        filters.layout(0, 0, 1000, 200);
        click(filters.findViewHolderForAdapterPosition(4).itemView);
        assertEquals(FilterType.SAKURA, StreamerBase.filterType);

        // The dialog is dismissed and opened again; the bars must then show the saved values.
        beautyDialog().dismiss();
        idle();
        click(activity.findViewById(R.id.iv_beauty_switch));
        root = beautyDialog().getDialog().getWindow().getDecorView();
        assertEquals(white, ((SeekBar) root.findViewById(R.id.sb_beautify)).getProgress());
        assertEquals(exposed, ((SeekBar) root.findViewById(R.id.sb_brightness)).getProgress());
    }

    private FilterBeautyDialogFragment beautyDialog() {
        return (FilterBeautyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    /** Job 2: mirror (front camera), switch to the back camera with its flash, close the microphone. */
    @Test
    public void mirrorSwitchFlashAndMicrophone() {
        live();
        View preview = activity.findViewById(R.id.gl_preview);
        float shown = preview.getScaleX();
        function(activity, "镜像");
        // Mirroring flips the sign of the preview's horizontal scale, so a scale of 1 becomes -1.
        assertEquals(-shown, preview.getScaleX(), 0f);

        // The switch opens camera 0; from then on the popup drops the mirror entry and offers
        // flash.
        click(activity.findViewById(R.id.iv_camera_switch));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        function(activity, "闪光灯");
        View flash = null;
        for (View item : functions(activity)) {
            assertFalse("镜像".equals(label(item)));
            if ("闪光灯".equals(label(item))) {
                flash = item;
            }
        }
        // After the first flash tap the entry's icon is the flash-on drawable, and the second tap
        // turns the flash off again.
        ImageView icon = flash.findViewById(R.id.iv_func);
        assertEquals(R.drawable.ic_func_flash_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(flash);   // off again

        // The sound entry toggles the microphone, and each tap's new state is read from the latest
        // toast.
        function(activity, "声音");
        assertEquals("已关闭麦克风", ShadowToast.getTextOfLatestToast());
        function(activity, "声音");
        assertEquals("已开启麦克风", ShadowToast.getTextOfLatestToast());
    }

    /** Job 3: a new line from the chat server moves the push; the anchor reports moving (2), then live (1). */
    @Test
    public void newLineMovesThePush() {
        // Members listed before going live, so the anchor's new chat join can be told apart from
        // any earlier one.
        List<ChatServer.Member> before = Running.server().chat().members(LiveTesting.ROOM);
        live();
        // the server tells the anchor of the new line over the room's chat
        waitUntil(() -> Running.server().chat().members(LiveTesting.ROOM).stream()
                .anyMatch(m -> m.account.uid == 10001 && !before.contains(m)));
        // Author-state reports already recorded; only the two that follow the switch are checked.
        int reported = Running.server().ingest().authorStates(LiveTesting.ROOM).size();
        // switchLine hands out a new videoId, and the push must move to that id with &tool=1
        // appended.
        JsonObject line = Running.server().ingest().switchLine(LiveTesting.ROOM, "127.0.0.1");
        String key = line.get("videoId").getAsString() + "&tool=1";
        waitUntil(() -> pushing() != null && key.equals(pushing().streamName)
                && Running.server().ingest().authorStates(LiveTesting.ROOM).size() == reported + 2);
        List<Integer> states = Running.server().ingest().authorStates(LiveTesting.ROOM);
        assertEquals(List.of(2, 1), states.subList(reported, reported + 2));
    }

    /** Job 4: the function popup opens the mute management and the guard list (the anchor tasks: AnchorTaskTest). */
    @Test
    public void functionsOpenTasksMutesAndGuards() {
        live();
        // The task button shows once the anchor tasks have loaded; waiting for it puts the task
        // entry first in the popup's list.
        waitUntil(() -> activity.findViewById(R.id.zq_anchor_task_button).getVisibility() == View.VISIBLE);
        List<String> labels = new ArrayList<>();
        for (View item : functions(activity)) {
            labels.add(label(item));
        }
        assertEquals(List.of("主播任务", "镜像", "声音", "禁言管理", "守护榜"), labels);

        function(activity, "禁言管理");
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof BlockManagePopupWindow);
        function(activity, "守护榜");
        // The guard list opens through navigation's openRank, with the room's fans title passed as
        // the url.
        assertEquals(List.of(activity.roomInfo.getFansTitle()), navigation.opened);
    }

    /** Job 5: closing stops the live on the server, opens the statistics and ends the push. */
    @Test
    public void closeStopsTheLiveAndShowsStatistics() {
        live();
        click(activity.findViewById(R.id.iv_close));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The activity finishes once the close is confirmed; by then the room is not live and the
        // statistics screen was started.
        waitUntil(() -> activity.isFinishing());
        assertFalse(LiveTesting.serverRoom().live);
        assertEquals(LiveStatisticsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The push ends only after the screen is destroyed, so the ingest is polled until it
        // reports none; tearDown then leaves the destroyed screen alone.
        screen.pause().stop().destroy();
        waitUntil(() -> pushing() == null);
    }
}
