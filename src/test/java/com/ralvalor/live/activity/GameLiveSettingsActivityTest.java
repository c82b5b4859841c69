/*
 * Robolectric tests that drive GameLiveSettingsActivity through the LiveSettingsTestBase helpers:
 * room seeds the anchor's room, open shows the screen, and click, type and waitUntil push the UI
 * and wait on asynchronous work. Each test then checks the effects it expects: preferences
 * written, intents started, the server's room read through LiveTesting, the category stored in
 * ObjectBox, or the calls recorded by navigation. JUnit runs gameStyle after the base class's
 * @Before methods, so every test starts from the same stored game style, portrait orientation and
 * "hd" resolution unless it overrides them first.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.bean.GameCategory;
import com.ralvalor.basic.bean.GameCategory_;
import com.ralvalor.basic.event.EventMarker;
import com.ralvalor.basic.util.ApiUrls;
import com.ralvalor.basic.util.BoxStoreHolder;
import com.ralvalor.live.LiveTesting;
import com.ralvalor.live.R;
import com.ralvalor.live.bean.LiveRoomInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import standin.LiveState;

@RunWith(RobolectricTestRunner.class)
public class GameLiveSettingsActivityTest extends LiveSettingsTestBase {

    @Before
    public void gameStyle() {
        // Style 1 keeps the game screen open; storedStyleSwapsTheScreen stores 2 and expects a
        // hand-over to OutdoorLiveSettingsActivity, and startLive reports this 1 to the server as
        // liveStyle.
        prefs.setInt("live_style_Integer", 1);
        // True means portrait: the start test expects isPortrait true and verscr 1, and tapping
        // rb_landscape turns this preference to false.
        prefs.setBoolean("live_orientation", true);
        // Read back as the "resolution" extra of both the game live screen and the cast screen.
        prefs.setString("live_resolution", "hd");
    }

    /** Job 1: title and category from the room, the category picker, the avatar, orientation and resolution kept. */
    @Test
    public void headerShowsTheRoomAndKeepsTheChoices() {
        // The room's category id 2 is expected to show as "单机游戏" and is later passed to the picker
        // as lastGameCategoryId.
        room("一起上分", 2);
        GameLiveSettingsActivity activity = open(GameLiveSettingsActivity.class, "一起上分");
        assertEquals("单机游戏", text(activity, R.id.tv_live_category).toString());
        // Opening the screen records checkUpdate, which is why shareNavigateAndExit expects it
        // first in the call list.
        assertTrue(navigation.calls.contains("checkUpdate"));

        click(activity.findViewById(R.id.tv_live_category));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1004, pick.requestCode);
        assertEquals(2, pick.intent.getIntExtra("lastGameCategoryId", -1));
        assertEquals(0, pick.intent.getIntExtra("type", -1));
        // Delivers the picker's answer as if it had returned RESULT_OK, with category id 3, and
        // the header must switch to that name.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectGameCategory", new GameCategory(0, 3, "棋牌桌游", "")));
        assertEquals("棋牌桌游", text(activity, R.id.tv_live_category).toString());

        String avatar = "http://127.0.0.1/avatar/new.png";
        SessionManager.getInstance().updateAvatar(avatar);
        // The screen refreshes its avatar only on this event; idle lets the main looper deliver it
        // before the image controller is inspected.
        EventBus.getDefault().post(new EventMarker());
        idle();
        SimpleDraweeView avatarView = activity.findViewById(R.id.fl_avatar);
        assertTrue(String.valueOf(avatarView.getController()).contains(avatar));

        activity.findViewById(R.id.rb_landscape).performClick();
        activity.findViewById(R.id.rb_shd).performClick();
        // Each radio tap writes its preference at once, with no save step, so a fresh screen must
        // restore both choices.
        assertFalse(prefs.getBoolean("live_orientation", true));
        assertEquals("shd", prefs.getString("live_resolution"));
        GameLiveSettingsActivity again = open(GameLiveSettingsActivity.class, "一起上分");
        assertTrue(((RadioButton) again.findViewById(R.id.rb_landscape)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_shd)).isChecked());
    }

    /** Job 2: edit info, start live, the category remembered, then the game live screen with its extras. */
    @Test
    public void startLiveSavesTheRoomAndOpensTheGameLive() {
        room("一起上分", 2);
        GameLiveSettingsActivity activity = open(GameLiveSettingsActivity.class, "一起上分");
        type(activity.findViewById(R.id.et_live_title), "今晚冲分");
        click(activity.findViewById(R.id.btn_start_live));
        // Starting goes through the server, so the intent only appears after a background round
        // trip and must be polled for.
        waitUntil(() -> started(activity) != null);

        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameLiveActivity.class.getName(), live.getComponent().getClassName());
        LiveState.Room onServer = LiveTesting.serverRoom();
        assertTrue(onServer.live);
        assertEquals("今晚冲分", onServer.title);
        assertEquals(1, onServer.liveStyle);
        assertEquals(1, onServer.verscr);
        // The push address is built from the room's videoId with "&tool=1" appended; isLM below is
        // a string flag, "1" or "0", and not a boolean.
        assertTrue(live.getStringExtra("rtmp").endsWith("/live/" + onServer.videoId + "&tool=1"));
        assertEquals(onServer.lm ? "1" : "0", live.getStringExtra("isLM"));
        assertTrue(live.getBooleanExtra("isPortrait", false));
        assertEquals("hd", live.getStringExtra("resolution"));
        assertEquals(LiveTesting.ROOM, ((LiveRoomInfo) live.getParcelableExtra("liveRoomInfo")).getRoomID());
        // Starting also stores the chosen category in ObjectBox under its id, so a query for id 2
        // must find the name shown in the header.
        GameCategory saved = BoxStoreHolder.getBoxStore().boxFor(GameCategory.class).query()
                .equal(GameCategory_.id, 2).build().findFirst();
        assertEquals("单机游戏", saved.getName());
    }

    /** Job 2: a second tap while the first start runs leaves no progress dialog over the screen. */
    @Test
    public void startTappedTwiceLeavesNoProgressDialog() {
        room("一起上分", 2);
        GameLiveSettingsActivity activity = open(GameLiveSettingsActivity.class, "一起上分");
        // The first tap calls performClick directly and the second goes through the click helper,
        // so the second tap lands while the first start is still running.
        activity.findViewById(R.id.btn_start_live).performClick();
        click(activity.findViewById(R.id.btn_start_live));
        waitUntil(() -> started(activity) != null);
        // Consumes the first started intent so that the next wait can only succeed once the second
        // start has also finished.
        shadowOf(activity).getNextStartedActivity();
        waitUntil(() -> started(activity) != null);   // both starts ended
        // Checks every dialog shown during the test, so a progress dialog left open by either
        // start fails it.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
    }

    /** Job 2: the overlay prompt comes first (declined: asked once), then the microphone. */
    @Test
    public void overlayPromptThenMicrophoneBeforeStarting() {
        room("一起上分", 2);
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays refused and the microphone denied, both prompts must appear, in that
        // order, before anything starts.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        GameLiveSettingsActivity activity = open(GameLiveSettingsActivity.class, "一起上分");
        click(activity.findViewById(R.id.btn_start_live));
        // Declining the overlay prompt does not cancel the start; the screen goes on to request
        // RECORD_AUDIO.
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        String[] audio = {Manifest.permission.RECORD_AUDIO};
        // Empty arrays are what Android delivers for an interrupted request; the screen must
        // ignore them and wait for the real answer that follows.
        activity.onRequestPermissionsResult(BaseLiveSettingsActivity.RC_LIVE_PERMISSION, new String[0], new int[0]);   // interrupted
        activity.onRequestPermissionsResult(BaseLiveSettingsActivity.RC_LIVE_PERMISSION, audio,
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = (AlertDialog) latestDialog();
        assertEquals(activity.getString(R.string.record_audio_rationale),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Declining the rationale ends the attempt, so the server's room must not be live.
        click(rationale.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(LiveTesting.serverRoom().live);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(activity.findViewById(R.id.btn_start_live));   // the overlay is not asked again
        waitUntil(() -> LiveTesting.serverRoom().live);
    }

    /** The title and a category are required; the server's refusal shows in the title bar. */
    @Test
    public void titleAndCategoryAreCheckedBeforeAndByTheServer() {
        room("一起上分", 2);
        GameLiveSettingsActivity activity = open(GameLiveSettingsActivity.class, "一起上分");
        TextView title = activity.findViewById(R.id.et_live_title);
        // An empty title is refused before any server call, with the message shown in the
        // navigation title bar.
        type(title, "");
        click(activity.findViewById(R.id.btn_start_live));
        assertEquals("请填写标题！", text(activity, R.id.tv_navigation_title).toString());

        // Thirty characters with the cursor placed at the end; appending one more must leave the
        // length at 30, and the screen shows title_too_long in the title bar.
        title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        ((android.widget.EditText) title).setSelection(30);
        title.append("多");
        assertEquals(30, title.length());
        assertEquals(activity.getString(R.string.title_too_long), text(activity, R.id.tv_navigation_title).toString());

        click(activity.findViewById(R.id.tv_live_category));
        // Category 999 passes the local check but is refused by the server, whose message must
        // reach the title bar while the room stays off air.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selectGameCategory", new GameCategory(0, 999, "不存在", "")));
        click(activity.findViewById(R.id.btn_start_live));
        waitUntil(() -> "请选择直播分类".contentEquals(text(activity, R.id.tv_navigation_title)));
        assertFalse(LiveTesting.serverRoom().live);
    }

    /** Job 4: a scanned push address opens the cast screen with the tool's version; anything else is refused. */
    @Test
    public void scannedPushAddressOpensTheCastScreen() {
        room("一起上分", 2);
        GameLiveSettingsActivity activity = open(GameLiveSettingsActivity.class, "一起上分");
        click(activity.findViewById(R.id.ib_scan));
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralvalor.basic.activity.QRCaptureActivity", scan.getComponent().getClassName());

        // An address that is not an rtmp push address raises the "格式出错" toast and starts nothing.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://x/y"));
        assertEquals("格式出错", toast());
        assertNull(started(activity));
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "rtmp://push.test/live/pc-1"));
        Intent cast = shadowOf(activity).getNextStartedActivity();
        assertEquals(CastScreenActivity.class.getName(), cast.getComponent().getClassName());
        // The scanned address gets "?ver=1.0&publisher=16" appended, and the resolution comes from
        // the stored preference.
        assertEquals("rtmp://push.test/live/pc-1?ver=1.0&publisher=16", cast.getStringExtra("RTMP_URL"));
        assertEquals("hd", cast.getStringExtra("resolution"));
    }

    /** Job 5: share with the room's web address, the app's screens through RoomView, Back asks before exiting. */
    @Test
    public void shareNavigateAndExit() {
        room("一起上分", 2);
        GameLiveSettingsActivity activity = open(GameLiveSettingsActivity.class, "一起上分");
        click(activity.findViewById(R.id.btn_share));
        android.support.v7.widget.RecyclerView grid = latestDialog().findViewById(R.id.rv_share);
        // The share grid binds its items asynchronously, so the test waits until position 4 has a
        // view holder before tapping it.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(4) != null);
        click(grid.findViewHolderForAdapterPosition(4).itemView);
        LiveRoomInfo room = activity.liveRoomInfo;
        // The expected share text joins the host's nickname, the room title, the website base URL
        // and the room's path; the chosen share target must write it to the log.
        String shared = room.getNickname() + "正在直播 / 一起上分，快来看吧 / " + ApiUrls.getWebsiteUrl() + room.getRoomUrl();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(shared)));

        click(activity.findViewById(R.id.tv_message));
        click(activity.findViewById(R.id.tv_help));
        click(activity.findViewById(R.id.tv_settings));
        click(activity.findViewById(R.id.fl_avatar));
        // The recorder keeps calls in order, so this string checks both which screens were opened
        // and their sequence.
        assertEquals("[checkUpdate, openLetters, openHelpCenter, openSettings, openProfile]",
                navigation.calls.toString());
        // Navigation receives the screen's LiveRoomInfo in its state bundle, and the room id must
        // match the seeded room.
        assertEquals(LiveTesting.ROOM, ((LiveRoomInfo) navigation.state.getParcelable("liveRoomInfo")).getRoomID());

        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) latestDialog();
        // The negative button of the exit dialog keeps the screen open; only the positive button
        // finishes it.
        click(exit.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    /** Job 6: with the outdoor style stored, the game screen hands over to the outdoor one. */
    @Test
    public void storedStyleSwapsTheScreen() {
        room("一起上分", 2);
        prefs.setInt("live_style_Integer", 2);
        // With style 2 stored, the activity finishes during its own launch and starts the outdoor
        // settings screen instead.
        GameLiveSettingsActivity activity = launch(GameLiveSettingsActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(OutdoorLiveSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
