/*
 * Robolectric tests of link-mic on OutdoorLiveActivity, played against a running chat server and
 * the ZegoCloud media model, with a second anchor driven through ChatViewer. setUp resets the
 * shared SDK flag and the cloud, joins the other anchor, opens the outdoor screen, and then waits
 * in order for the push, for this anchor's new chat membership and for the panel's prompt text, so
 * that no panel command is sent before the chat would accept it. Each test acts on one side
 * (panel, dialogs or the other anchor's commands) and checks the other: the server's link-mic
 * settings, requests and sessions (always read under the server state lock), Zego streams, mixes
 * and players, and which stream the room's push carries. tearDown closes the screen and both
 * connections and switches link-mic off for both rooms.
 */
package com.ralvalor.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.util.AppConfig;
import com.ralvalor.live.LiveRoomPublisher;
import com.ralvalor.live.LiveTesting;
import com.ralvalor.live.R;
import com.ralvalor.live.lm.ui.ViewLive;
import com.ralvalor.live.util.ChatConnection;
import com.zego.zegoliveroom.ZegoCloud;
import com.zego.zegoliveroom.ZegoLiveRoom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.ChatServer;
import standin.ChatViewer;
import standin.LinkMic;
import standin.Reply;
import standin.Running;

/**
 * Link-mic on the outdoor live screen of room 100001 (share code 8001): its panel, and the session
 * that the chat server starts on an accepted request. The other anchor (anchor03, room 100003,
 * share code 8003) is a ChatViewer taking an anchor's link-mic steps; as a guest it publishes in the
 * Zego cloud itself, as a host its media SDK is a second client of the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkMicTest extends ScreenTest {
    /**
     * The other anchor's room, checked for its own link-mic setting and its pending requests.
     */
    static final int OTHER_ROOM = 100003;

    /**
     * Kept so tearDown can run pause, stop and destroy on the same controller that opened the
     * screen.
     */
    private ActivityController<OutdoorLiveActivity> screen;
    private OutdoorLiveActivity activity;
    private ChatViewer other;

    @Before
    public void setUp() throws Exception {
        LiveTesting.signInAnchor();
        // The SDK flag and the cloud are static and shared across tests; both are reset so each
        // test initializes the media SDK from scratch.
        LiveRoomPublisher.sdkInitialized = false;
        ZegoCloud.reset();
        AppConfig.connectionType = 0;   // on wifi
        // The other anchor connects to the same server the app uses, whose base URL comes from the
        // api.base.url system property.
        other = new ChatViewer(System.getProperty("api.base.url"));
        other.join(OTHER_ROOM, "anchor03", "anchor123");
        // A snapshot of the members taken before the screen opens, so the wait below only accepts
        // a membership for uid 10001 made by this screen.
        List<ChatServer.Member> before = Running.server().chat().members(LiveTesting.ROOM);
        screen = OutdoorLiveActivityTest.openOutdoor();
        activity = screen.get();
        waitUntil(() -> OutdoorLiveActivityTest.pushing() != null);
        // in the room's chat (before, a command such as the panel's elmsetting is dropped)
        waitUntil(() -> Running.server().chat().members(LiveTesting.ROOM).stream()
                .anyMatch(m -> m.account.uid == 10001 && !before.contains(m)));
        // A non-empty prompt shows the panel has loaded its state from the server, so tests can
        // tap it at once.
        waitUntil(() -> ((TextView) panel().findViewById(R.id.tv_state_prompt)).length() > 0);
    }

    @After
    public void tearDown() throws Exception {
        // Runs pending main-looper work first so no posted task touches the screen after it is
        // destroyed.
        idle();
        // Guarded so that a screen already destroyed is not driven through the lifecycle a second
        // time.
        if (!activity.isDestroyed()) {
            screen.pause().stop().destroy();
        }
        ChatConnection.getInstance().disconnect();
        other.close();
        // Resets receive under the server's state lock, because server threads use the same
        // objects; the next test expects link-mic off when it starts.
        synchronized (Running.server().state()) {
            linkMic().setting(LiveTesting.ROOM).receive = 0;
            linkMic().setting(OTHER_ROOM).receive = 0;
        }
        LiveRoomPublisher.sdkInitialized = false;
        ZegoCloud.reset();
    }

    /** Job 1: on with its share code, a request refused, one accepted and kicked, off again. */
    @Test
    public void panelTurnsOnTakesRequestsKicksAndTurnsOff() throws Exception {
        click(activity.findViewById(R.id.iv_lm));
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        CheckBox enable = panel().findViewById(R.id.cb_lm);
        TextView code = panel().findViewById(R.id.share_code);
        assertFalse(enable.isChecked());
        click(enable);
        waitUntil(() -> code.getVisibility() == View.VISIBLE);
        assertEquals("主播连麦口令:8001", code.getText().toString());
        // Turning the checkbox on must reach the server, where receive becomes 1 for this room.
        assertEquals(1, setting(LiveTesting.ROOM).receive);

        ask();
        View request = row(R.id.lv_lm_info);
        assertEquals("小主播三号", ((TextView) request.findViewById(R.id.tv_nickName)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_lm_tip).getVisibility());
        // A pending request shows the link-mic tip icon with the tip_lm_1 drawable.
        assertEquals(R.drawable.tip_lm_1, shadowOf(activity.findViewById(R.id.iv_lm_tip).getBackground()).getCreatedFromResId());
        click(request.findViewById(R.id.tv_reject));
        // A refusal reaches the asking anchor as an elmerr command and removes its request from
        // the server.
        waitUntil(() -> received("elmerr") != null);
        assertTrue(pending(LiveTesting.ROOM).isEmpty());
        ListView requests = panel().findViewById(R.id.lv_lm_info);
        waitUntil(() -> requests.getCount() == 0);   // the panel has dropped the refused row

        ask();
        click(row(R.id.lv_lm_info).findViewById(R.id.tv_accept));
        // Accepting moves the guest into the active list and creates one server session for uid
        // 10001.
        waitUntil(() -> ((ListView) panel().findViewById(R.id.lv_lming)).getCount() == 1);
        assertEquals(1, sessions().size());
        click(row(R.id.lv_lming).findViewById(R.id.tv_disconnect));
        waitUntil(() -> sessions().isEmpty());

        click(enable);   // a cancelled close keeps it on
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn));
        assertTrue(enable.isChecked());
        click(enable);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        waitUntil(() -> code.getVisibility() == View.GONE);   // the server's answer reached the panel
        assertEquals(0, setting(LiveTesting.ROOM).receive);
        assertEquals(activity.getString(R.string.lm_close_prompt),
                ((TextView) panel().findViewById(R.id.tv_empty)).getText().toString());
        click(enable);   // and turns on again
        waitUntil(() -> code.getVisibility() == View.VISIBLE);
        assertEquals(1, setting(LiveTesting.ROOM).receive);
    }

    /** Job 1: asking another anchor by share code; a wrong code shows the server's refusal. */
    @Test
    public void askingAnotherAnchorByShareCode() throws Exception {
        // The other anchor turns on link-mic so that a request sent with its share code is
        // accepted by the server.
        other.linkMic(true);
        waitUntil(() -> setting(OTHER_ROOM).receive == 1);
        shareCode("8003");
        waitUntil(() -> pending(OTHER_ROOM).size() == 1);
        assertEquals(10001, pending(OTHER_ROOM).get(0).from.uid);
        // The toast is checked right after the server records the request, so it must already be
        // showing by then.
        assertEquals("已成功发送连麦申请，30s内有效", ShadowToast.getTextOfLatestToast());

        shareCode("1234");
        waitUntil(() -> "连麦口令错误".equals(ShadowToast.getTextOfLatestToast()));
        // An empty code is refused locally, which is why the toast is checked without waiting.
        shareCode("");
        assertEquals("当前连麦口令不能为空", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Job 2: an accepted request moves the anchor from its own push into the media room: it
     * publishes there, plays the guest in a tile and mixes both onto its stream address (the mix is
     * the room's push); closing the tile ends the session, stops the mix and brings the push back
     * to the CDN.
     */
    @Test
    public void acceptedGuestIsPlayedMixedAndLetGo() throws Exception {
        // The stream name before link-mic, against which the mix target and the restored push are
        // compared.
        String address = OutdoorLiveActivityTest.pushing().streamName;
        acceptRequest();
        waitUntil(() -> ZegoCloud.mixOf("10001") != null);
        // While in the session, the anchor publishes with flag 2 in this room's media room; after
        // the session ends the same stream is expected with flag 4 and a CDN target.
        assertEquals(2, ZegoCloud.stream("10001").flag);
        assertEquals(String.valueOf(LiveTesting.ROOM), ZegoCloud.stream("10001").roomID);
        // The session is only fully started once the server has an elmsdk from both uids.
        waitUntil(() -> sessions().get(0).sdkStarted.containsAll(List.of(10001, 10003)));   // both sides' elmsdk

        waitUntil(() -> ZegoCloud.mixOf("10001").inputIds().size() == 2);
        // The mix lists the anchor first and then the guest, and outputs to the anchor's original
        // stream name, so viewers keep the same address.
        assertEquals(List.of("10001", "10003"), ZegoCloud.mixOf("10001").inputIds());
        assertTrue(ZegoCloud.mixOf("10001").targets.get(0).endsWith(address));
        waitUntil(() -> pushedBy("mix"));
        assertEquals(address, OutdoorLiveActivityTest.pushing().streamName);
        // The guest's client plays the anchor's stream, so both sides see each other.
        assertEquals(List.of("10001"), ZegoCloud.players("10003"));
        ViewLive tile = tile();
        click(tile.findViewById(R.id.iv_close_view));
        // Cancelling the close dialog must leave the tile visible and the session running.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn));
        assertEquals(View.VISIBLE, tile.getVisibility());
        assertEquals(1, sessions().size());
        click(tile.findViewById(R.id.iv_close_view));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        waitUntil(() -> sessions().isEmpty() && ZegoCloud.mixOf("10001") == null);
        assertEquals(View.GONE, tile.getVisibility());
        assertTrue(ZegoCloud.players("10003").isEmpty());

        // Advances the main looper's clock by one second so that work posted with a delay after
        // the session ends has run before the stream is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, ZegoCloud.stream("10001").flag);
        assertTrue(ZegoCloud.stream("10001").cdnTarget.endsWith(address));
        waitUntil(() -> pushedBy("stream"));
        assertEquals(address, OutdoorLiveActivityTest.pushing().streamName);
    }

    /** Job 2: the guest's media failing ends the session with the server's message; its tile goes, the mix keeps the anchor. */
    @Test
    public void guestWhoseMediaFailsLeavesTheMix() throws Exception {
        acceptRequest();
        waitUntil(() -> ZegoCloud.mixOf("10001") != null && ZegoCloud.mixOf("10001").inputIds().size() == 2);
        ViewLive tile = tile();
        // An elmsdk with op 0 from the guest reports its media failure; the server ends the
        // session and the app shows the server's message.
        other.send(Reply.obj("cmdid", "elmsdk", "lmid", sessions().get(0).lmid, "op", 0, "roomid", LiveTesting.ROOM,
                "from", 10003, "name", "小主播三号", "platform", 4));
        waitUntil(() -> "连麦失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> tile.getVisibility() == View.GONE);
        // After the failure the mix is kept with the anchor as its only input, and the stream
        // stays in the media room with flag 2.
        assertEquals(List.of("10001"), ZegoCloud.mixOf("10001").inputIds());
        assertEquals(2, ZegoCloud.stream("10001").flag);
    }

    /**
     * Job 2 as the guest: accepted by another anchor, the app publishes in that anchor's media
     * room and plays its stream; when that anchor ends the session, it goes back to its own room
     * and to the CDN push.
     */
    @Test
    public void guestOfAnotherAnchorGoesBackToItsOwnRoom() throws Exception {
        other.linkMic(true);
        waitUntil(() -> setting(OTHER_ROOM).receive == 1);
        // Logs the other anchor's media client into its room and publishes as 10003, so the app,
        // as the guest, has a host stream to play.
        ZegoLiveRoom host = mediaOf("10003", String.valueOf(OTHER_ROOM));
        shareCode("8003");
        waitUntil(() -> pending(OTHER_ROOM).size() == 1);
        int lmid = pending(OTHER_ROOM).get(0).lmid;
        // An elmresp with op 1 and agreeto 10001 accepts this app's request on the other anchor's
        // side.
        other.send(Reply.obj("cmdid", "elmresp", "lmid", lmid, "op", 1, "agreeto", 10001, "roomid", OTHER_ROOM,
                "from", 10003, "name", "小主播三号", "platform", 4));
        waitUntil(() -> ZegoCloud.mixOf("10001") != null && ZegoCloud.mixOf("10001").inputIds().size() == 2);
        // As the guest the app publishes in the other anchor's media room, not in its own.
        assertEquals(String.valueOf(OTHER_ROOM), ZegoCloud.stream("10001").roomID);
        assertEquals(List.of("10001"), ZegoCloud.players("10003"));

        // The host ends the session; the app must log back into its own room and return to the CDN
        // push with flag 4.
        other.send(Reply.obj("cmdid", "elmexit", "lmid", lmid));
        waitUntil(() -> ZegoCloud.stream("10001") != null
                && String.valueOf(LiveTesting.ROOM).equals(ZegoCloud.stream("10001").roomID));
        assertEquals(4, ZegoCloud.stream("10001").flag);
        assertTrue(ZegoCloud.players("10003").isEmpty());
        // The host client was logged in by the test itself, so it is logged out here.
        host.logoutRoom();
    }

    /** The link-mic panel's views (LmInfoFragment in the iv_lm popup). */
    private View panel() {
        // The panel is the view of the fragment held in lm_fragment.
        return activity.getFragmentManager().findFragmentById(R.id.lm_fragment).getView();
    }

    /** The first row of one of the panel's lists, laid out as the popup shows it. */
    private View row(int listId) {
        ListView list = panel().findViewById(listId);
        waitUntil(() -> list.getCount() > 0);
        // A ListView has no child views until it is measured and laid out, so it is given a
        // 1000-pixel width and at most 1000 pixels of height, and child 0 is then the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list.getChildAt(0);
    }

    /** The guest's tile on the live screen. */
    private ViewLive tile() {
        ViewGroup all = activity.findViewById(R.id.all_view);
        // Scans from the last child so the most recently added view wins; only ViewLive views
        // without an id count as the guest's tile.
        for (int i = all.getChildCount() - 1; i >= 0; i--) {
            if (all.getChildAt(i) instanceof ViewLive && all.getChildAt(i).getId() == View.NO_ID) {
                return (ViewLive) all.getChildAt(i);
            }
        }
        throw new AssertionError("no guest tile");
    }

    /** Types a share code into the request dialog (lm_req) and sends it. */
    private void shareCode(String code) {
        click(activity.findViewById(R.id.lm_req));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(code);
        click(dialog.findViewById(R.id.confirm_btn));
    }

    /** anchor03 asks with this room's share code. */
    private void ask() throws Exception {
        // 8001 is this room's share code, as the panel shows it.
        other.requestLinkMic(8001);
        waitUntil(() -> pending(LiveTesting.ROOM).size() == 1);
    }

    /** The panel turns link-mic on, anchor03 asks and the panel accepts. */
    private void acceptRequest() throws Exception {
        // The panel must switch link-mic on first, or the server would not take the request.
        click((CheckBox) panel().findViewById(R.id.cb_lm));
        waitUntil(() -> setting(LiveTesting.ROOM).receive == 1);
        ask();
        click(row(R.id.lv_lm_info).findViewById(R.id.tv_accept));
        waitUntil(() -> sessions().size() == 1);
    }

    /** anchor03's media SDK on its own device: in the room, publishing under its uid. */
    private static ZegoLiveRoom mediaOf(String uid, String roomId) {
        // A separate cloud client for the other anchor, logged into the given room and publishing
        // under its uid with flag 2.
        ZegoLiveRoom media = ZegoCloud.device(uid, "小主播三号");
        media.loginRoom(roomId, 1, null);
        media.startPublishing(uid, "", 2);
        return media;
    }

    /** Whether the room's push now is anchor 10001's Zego stream or mix ("stream", "mix"), by its metadata. */
    private static boolean pushedBy(String kind) {
        // The push's metadata names the Zego source under the key "stream" or "mix", and the value
        // must be uid 10001.
        return OutdoorLiveActivityTest.pushing() != null && "10001".equals(OutdoorLiveActivityTest.pushing().meta.get(kind));
    }

    /**
     * Scans the other anchor's received commands in order and returns the first with that cmdid,
     * or null while none has arrived; callers poll it with waitUntil.
     */
    private JsonObject received(String cmdid) {
        for (JsonObject m : other.received) {
            if (cmdid.equals(m.get("cmdid").getAsString())) {
                return m;
            }
        }
        return null;
    }

    private static LinkMic linkMic() {
        return Running.server().chat().linkMic();
    }

    /**
     * Reads under the server state lock, as every access to link-mic state in these tests does, so
     * reads never overlap server threads.
     */
    private static LinkMic.Setting setting(int roomId) {
        synchronized (Running.server().state()) {
            return linkMic().setting(roomId);
        }
    }

    private static List<LinkMic.Request> pending(int roomId) {
        synchronized (Running.server().state()) {
            return linkMic().pending(roomId);
        }
    }

    /**
     * Sessions are looked up by uid 10001, so sessions where this anchor is either host or guest
     * count.
     */
    private static List<LinkMic.Session> sessions() {
        synchronized (Running.server().state()) {
            return linkMic().sessionsOf(10001);
        }
    }
}
