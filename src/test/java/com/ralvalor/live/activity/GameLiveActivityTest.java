/*
 * Drives GameLiveActivity through a whole game cast. startLive builds the intent the settings
 * screen would send, hands the service bind to onBind through ScreenRecording, and waits for the
 * chat line that says the stream is out. The tests then check the stream on the server's RTMP
 * ingest, the screen's switches, the floating menu shown while the activity is stopped, and
 * closing with the statistics screen. setUp turns on the floating ball preference and overlay
 * permission before any screen exists. tearDown closes the viewer, finishes the activity, destroys
 * the service, disconnects chat and stops live if needed, so the next test starts with the room
 * not live.
 */
package com.ralvalor.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.share.ShareDialog;
import com.ralvalor.live.LiveDataManager;
import com.ralvalor.live.LiveTesting;
import com.ralvalor.live.R;
import com.ralvalor.live.ScreenRecording;
import com.ralvalor.live.bean.LiveRoomInfo;
import com.ralvalor.live.bean.LiveStatistics;
import com.ralvalor.live.floatingball.FloatingBallManager;
import com.ralvalor.live.floatingball.FloatingMenuView;
import com.ralvalor.live.floatingball.PermissionManager;
import com.ralvalor.live.util.ChatConnection;
import com.teltaria.framework.prefs.PrefsManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import standin.ChatViewer;
import standin.RtmpIngest;
import standin.Running;

/**
 * Game screen-cast live started with the extras the game settings screen gives, its stream on the
 * stand-in server's RTMP ingest, the floating ball while the app is away, and closing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLiveActivityTest extends ScreenTest {
    /**
     * A fresh recording per test, created in setUp before any screen binds.
     */
    private ScreenRecording recording;
    private ActivityController<GameLiveActivity> controller;
    private GameLiveActivity activity;
    /**
     * Set only by tests that join a chat viewer; tearDown closes it when present.
     */
    private ChatViewer viewer;

    @Before
    public void setUp() {
        LiveTesting.signInAnchor();
        // The ball is shown only when this preference is on and overlays may be drawn, which is
        // why both are set before any screen exists.
        PrefsManager.getSettings().setBoolean("floating_ball", true);
        ShadowSettings.setCanDrawOverlays(true);
        // Lets PermissionManager see the granted overlay permission before the live screen asks
        // it.
        PermissionManager.getInstance().refreshPermission(app);   // the settings screen's check
        recording = new ScreenRecording(app);
    }

    @After
    public void tearDown() throws Exception {
        if (viewer != null) {
            viewer.close();
        }
        // Skipped when the test already finished and destroyed the screen.
        if (controller != null && !activity.isDestroyed()) {
            activity.finish();
            controller.pause().stop().destroy();
        }
        // Destroys the service after the screen, so its push does not outlive the test.
        recording.controller.destroy();
        ChatConnection.getInstance().disconnect();
        // A test that ended live through the screen leaves nothing to stop. A second stopLive on a
        // room that is not live returns an error code, as LiveRoomTest shows.
        if (LiveTesting.serverRoom().live) {
            LiveDataManager.getInstance().stopLive().blockingFirst();
        }
    }

    /**
     * Starts live as the settings screen does (on the room's key, or a stale one the ingest
     * refuses); on the room's key it waits until the live screen says the stream is out.
     */
    private void startLive(boolean roomsKey) throws Exception {
        LiveRoomInfo room = LiveDataManager.getInstance().getLiveRoomInfo().blockingFirst();
        // address[0] is the push URL, and address[1], the part after '$', is passed as isLM.
        String[] address = LiveDataManager.getInstance().getPublishAddress(true).blockingFirst().split("\\$");
        Intent intent = new Intent(app, GameLiveActivity.class)
                .putExtra("isPortrait", false)
                .putExtra("resolution", "hd")
                .putExtra("rtmp", roomsKey ? address[0]
                        : address[0].replace(LiveTesting.serverRoom().videoId, LiveTesting.ROOM + "_00000000?key=0"))
                .putExtra("isLM", address[1])
                .putExtra("liveRoomInfo", room);
        controller = Robolectric.buildActivity(GameLiveActivity.class, intent).setup();
        activity = controller.get();
        // The screen binds the recording service during setup. deliver passes that bind to onBind,
        // which starts the push, and idle runs what it posts.
        recording.deliver();
        idle();
        if (roomsKey) {
            // Waited for only on the room's key, since a refused publish never posts this line.
            waitUntil(() -> LiveRoomChatTest.chatText(activity).contains("粉丝已经可以看到你的手机屏幕了"));
        }
    }

    private static RtmpIngest.Publish pushing() {
        return Running.server().ingest().publishing(LiveTesting.ROOM);
    }

    private int level(int switchId) {
        // The switch icons show their state as the drawable level, which the tests expect to be 1
        // once a switch is on.
        return ((ImageView) activity.findViewById(switchId)).getDrawable().getLevel();
    }

    @Test
    public void liveGoesOutToTheIngestAndTheSwitchesWork() throws Exception {
        startLive(true);
        assertTrue(LiveRoomChatTest.chatText(activity).contains("返回手机桌面，打开游戏开始直播吧!"));
        assertTrue(LiveRoomChatTest.chatText(activity).contains("小主播一号，粉丝已经可以看到你的手机屏幕了"));
        // The metadata follows the publish, so the wait checks both.
        waitUntil(() -> pushing() != null && pushing().meta.containsKey("anchorTool"));
        // The ingest sees the stream name with the tool suffix, exactly as in the push URL.
        assertEquals(LiveTesting.serverRoom().videoId + "&tool=1", pushing().streamName);
        assertTrue(String.valueOf(pushing().meta.get("anchorTool")).startsWith("SampleAnchorTool for Android v"));
        assertEquals(1500, ((Number) pushing().meta.get("videodatarate")).intValue());   // hd
        assertEquals(true, pushing().meta.get("landscape"));

        // The message switch hides the chat list.
        click(activity.findViewById(R.id.iv_game_message_switch));
        assertEquals(View.GONE, activity.findViewById(R.id.rv_chat).getVisibility());
        click(activity.findViewById(R.id.iv_secret_switch));
        assertEquals(activity.getString(R.string.floating_menu_toast_record_on), toast());
        assertEquals(1, level(R.id.iv_secret_switch));
        click(activity.findViewById(R.id.iv_mute_switch));
        assertEquals(activity.getString(R.string.floating_menu_toast_audio_off), toast());
        // Turning the ball off writes false to the preference. The default of true in the read
        // means the key must exist and hold false.
        click(activity.findViewById(R.id.iv_floating_ball_switch));
        assertEquals("关闭悬浮球", toast());
        assertFalse(PrefsManager.getSettings().getBoolean("floating_ball", true));
    }

    @Test
    public void aRefusedPublishSaysTheLiveFailed() throws Exception {
        startLive(false);
        // A refused publish shows a failure toast, and the chat never claims the stream is out.
        waitForToast("开播失败！");
        assertFalse(LiveRoomChatTest.chatText(activity).contains("粉丝已经可以看到你的手机屏幕了"));
    }

    @Test
    public void floatingBallShowsTheRoomAndDrivesTheLiveWhileAway() throws Exception {
        startLive(true);
        // The viewer connects on the server's port, and its messages reach the live screen's chat.
        viewer = new ChatViewer(String.valueOf(Running.server().port()));
        viewer.join(LiveTesting.ROOM, "viewer02", "viewer123");
        viewer.say("主播加油");
        waitUntil(() -> LiveRoomChatTest.chatText(activity).contains("主播加油"));

        // Stopping the activity is what brings the ball up. It is read by reflection from
        // FloatingBallManager, and a non-null parent means it is attached to a window.
        controller.pause().stop();   // home: the app goes to the background
        FloatingMenuView ball = ReflectionHelpers.getField(FloatingBallManager.getInstance(), "floatingMenu");
        assertNotNull(ball.getParent());
        TextView lastLine = ball.findViewById(R.id.tv_barrage);
        waitUntil(() -> lastLine.getText().toString().contains("主播加油")
                && "1人".equals(((TextView) ball.findViewById(R.id.tv_viewer_count)).getText().toString()));
        viewer.say("看到了");
        waitUntil(() -> lastLine.getText().toString().contains("看到了"));

        View floatingBall = ball.findViewById(R.id.iv_floating_ball);   // dragged off the top
        touch(floatingBall, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving to y -1000 places the ball above the top edge.
        touch(floatingBall, MotionEvent.ACTION_MOVE, 10, -1000);
        touch(floatingBall, MotionEvent.ACTION_UP, 10, -1000);
        // Resuming during the snap-back and leaving after only 20 ms of main-looper time checks
        // that the ball is shown again and still takes the tap below.
        controller.restart().resume();   // back in the app while it snaps back, then away again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        controller.pause().stop();
        tap(floatingBall);
        // A tap on the ball opens its function window.
        assertEquals(View.VISIBLE, ball.findViewById(R.id.func_window).getVisibility());
        tap(ball.findViewById(R.id.iv_barrage_toggle));
        assertEquals(View.VISIBLE, ball.findViewById(R.id.rcv_barrage).getVisibility());
        tap(ball.findViewById(R.id.iv_icon));
        assertEquals(View.VISIBLE, ball.findViewById(R.id.func_container).getVisibility());
        // The icon swaps the chat list for the function container, so only one of the two is
        // visible at a time.
        assertEquals(View.GONE, ball.findViewById(R.id.rcv_barrage).getVisibility());

        tap(ball.findViewById(R.id.tv_mic));   // 1002: the live screen mutes the stream
        assertEquals(activity.getString(R.string.floating_menu_toast_audio_off), toast());
        // The menu's mic button acts through the live screen, so the screen's own mute switch
        // turns on as well.
        assertEquals(1, level(R.id.iv_mute_switch));
        tap(ball.findViewById(R.id.tv_pause_live));   // 1005: the still image instead of the screen
        assertEquals(activity.getString(R.string.floating_menu_toast_record_on), toast());
        assertEquals(1, level(R.id.iv_secret_switch));
        tap(ball.findViewById(R.id.tv_share));   // 1006: share over other apps
        assertTrue(latestDialog() instanceof ShareDialog);
        assertTrue(latestDialog().isShowing());
        latestDialog().dismiss();

        // This LayoutParams object is read again after the drag, so the menu must update this same
        // object in place.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        int x = params.x;
        int y = params.y;
        // A move from (100,100) to (160,130) must shift the window by exactly (60,30).
        drag(ball, MotionEvent.ACTION_DOWN, 100, 100);
        drag(ball, MotionEvent.ACTION_MOVE, 160, 130);
        drag(ball, MotionEvent.ACTION_UP, 160, 130);
        assertEquals(x + 60, params.x);
        assertEquals(y + 30, params.y);

        // Resuming the app removes the ball from its window.
        controller.restart().resume();   // back in the app: the ball goes away
        assertNull(ball.getParent());
    }

    @Test
    public void closingStopsTheLiveAndShowsTheStatistics() throws Exception {
        startLive(true);
        viewer = new ChatViewer(String.valueOf(Running.server().port()));
        viewer.join(LiveTesting.ROOM, "viewer02", "viewer123");
        TextView online = activity.findViewById(R.id.tv_online_count);
        // The online count shows the viewer that just joined.
        waitUntil(() -> online.getText().toString().contains("1"));

        click(activity.findViewById(R.id.iv_close));
        // Confirming the close dialog ends the live and finishes the screen.
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(activity::isFinishing);
        assertFalse(LiveTesting.serverRoom().live);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveStatisticsActivity.class.getName(), next.getComponent().getClassName());
        // The statistics go to LiveStatisticsActivity as a parcelable extra, with the one joined
        // viewer counted online.
        LiveStatistics statistics = next.getParcelableExtra("statistics");
        assertEquals(1, statistics.getOnlineCount());

        LiveStatisticsActivity screen = start(LiveStatisticsActivity.class, next);
        assertEquals("00:00:00", ((TextView) screen.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_online_count)).getText().toString());
        assertEquals("0", ((TextView) screen.findViewById(R.id.tv_income)).getText().toString());
        // The fan count comes from the server's data for this anchor.
        assertEquals("128", ((TextView) screen.findViewById(R.id.tv_fans_count)).getText().toString());
        click(screen.findViewById(R.id.iv_close));
        assertTrue(screen.isFinishing());
    }

    /**
     * A tap is a down and an up at the same point, each dispatched and followed by idle.
     */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    /** A touch on the menu itself, off its buttons. */
    private static void drag(View menu, int action, float x, float y) {
        // Down and event times are both 0 with no meta state.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        // Calls the menu's own onTouchEvent instead of dispatching, so child buttons under the
        // point cannot take the event.
        menu.onTouchEvent(event);
        event.recycle();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        // Dispatching routes the event to children as on a device. The looper is drained
        // afterwards so handlers posted by the touch run before the caller asserts.
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }
}
