package com.ralvalor.live.lm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvalor.live.LiveDataManager;
import com.ralvalor.live.LiveTesting;
import com.ralvalor.live.util.ChatConnection;

import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ChatServer;
import standin.ChatViewer;
import standin.LinkMic;
import standin.Reply;
import standin.Running;
import standin.State;

/**
 * The elm* commands as the outdoor live screen sends them (sendLmSetting, sendLmResponse,
 * sendLmRequest, sendLmExit) over ChatConnection, answered by the stand-in chat server; the other
 * anchor (anchor03, room 100003, share code 8003) is a second chat client.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkMicChatTest {
    static final int OTHER_ROOM = 100003;

    private final List<JsonObject> received = Collections.synchronizedList(new ArrayList<JsonObject>());
    private Disposable subscription;
    private ChatViewer other;

    @Before
    public void setUp() throws Exception {
        LiveTesting.signInAnchor();
        subscription = ChatConnection.getInstance().messagesOf("elmgetsetting", "elmsetting", "elmreq", "elmresp",
                "elmreqlist", "elmlist", "elminit", "elmsucc", "elmexit", "elmerr").subscribe(received::add);
        String servers = LiveDataManager.getInstance().getLiveRoomInfo().blockingFirst().getFlashVars().getServers();
        List<ChatServer.Member> before = Running.server().chat().members(LiveTesting.ROOM);
        ChatConnection.getInstance().connect(servers, LiveTesting.ROOM);
        LiveTesting.await(() -> Running.server().chat().members(LiveTesting.ROOM).stream()
                .anyMatch(m -> m.account.uid == 10001 && !before.contains(m)));
        send("elmgetsetting", "uid", 10001);
        next("elmgetsetting");
        next("elmreqlist");
        next("elmlist");
        other = new ChatViewer(System.getProperty("api.base.url"));
        other.join(OTHER_ROOM, "anchor03", "anchor123");
    }

    @After
    public void tearDown() throws Exception {
        other.close();
        subscription.dispose();
        ChatConnection.getInstance().disconnect();
        State state = Running.server().state();
        synchronized (state) {
            linkMic().setting(LiveTesting.ROOM).receive = 0;
            linkMic().setting(OTHER_ROOM).receive = 0;
        }
    }

    @Test
    public void anchorTakesAnotherAnchorAsGuestAndLetsGo() throws Exception {
        setting(1);
        JsonObject reply = next("elmsetting");
        assertEquals(0, reply.get("code").getAsInt());
        assertEquals(8001, reply.getAsJsonObject("data").get("sharecode").getAsInt());

        other.send(Reply.obj("cmdid", "elmreq", "sharecode", 8001, "roomid", OTHER_ROOM, "from", 10003, "name", "小主播三号", "platform", 4));
        JsonObject applicant = next("elmreqlist").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("小主播三号", applicant.get("name").getAsString());
        assertEquals(2, applicant.get("pos").getAsInt());   // an anchor
        int lmid = applicant.get("lmid").getAsInt();

        send("elmresp", "lmid", lmid, "op", 1, "agreeto", 10003, "roomid", LiveTesting.ROOM, "from", 10001, "name", "小主播一号", "platform", 4);
        JsonObject init = next("elminit");
        assertEquals(Integer.toString(lmid), init.get("lmid").getAsString());
        assertEquals(LiveTesting.ROOM, init.getAsJsonObject("zg").get("roomid").getAsInt());
        assertEquals("10003", init.getAsJsonObject("zg").get("otherstreamid").getAsString());
        JsonArray online = next("elmlist").getAsJsonArray("data");
        assertEquals(3, online.get(0).getAsJsonObject().get("state").getAsInt());

        send("elmexit", "lmid", lmid);
        assertEquals(lmid, next("elmexit").getAsJsonObject("data").get("lmid").getAsInt());
        assertTrue(sessions().isEmpty());
    }

    @Test
    public void requestsByShareCodeFollowTheRules() throws Exception {
        send("elmreq", "sharecode", 1234, "roomid", LiveTesting.ROOM, "from", 10001, "name", "小主播一号", "platform", 4);
        assertEquals("连麦口令错误", next("elmreq").get("message").getAsString());
        send("elmreq", "sharecode", 8003, "roomid", LiveTesting.ROOM, "from", 10001, "name", "小主播一号", "platform", 4);
        assertEquals("对方未开启连麦", next("elmreq").get("message").getAsString());

        other.send(Reply.obj("cmdid", "elmsetting", "receive", 1, "roomid", OTHER_ROOM, "from", 10003, "name", "小主播三号", "platform", 4));
        LiveTesting.await(() -> receive(OTHER_ROOM) == 1);
        send("elmreq", "sharecode", 8003, "roomid", LiveTesting.ROOM, "from", 10001, "name", "小主播一号", "platform", 4);
        assertEquals(0, next("elmreq").get("code").getAsInt());
        int lmid = pendingTo(OTHER_ROOM).get(0).lmid;
        other.send(Reply.obj("cmdid", "elmresp", "lmid", lmid, "op", 0, "agreeto", 10001, "roomid", OTHER_ROOM, "from", 10003, "name", "小主播三号", "platform", 4));
        JsonObject refused = next("elmerr");
        assertEquals(lmid, refused.getAsJsonObject("data").get("lmid").getAsInt());
        assertEquals("对方拒绝了你的连麦申请", refused.get("message").getAsString());
    }

    @Test
    public void guestLeavingTheChatEndsTheSession() throws Exception {
        int lmid = startSession();
        other.close();
        assertEquals(lmid, next("elmexit").getAsJsonObject("data").get("lmid").getAsInt());
        assertTrue(sessions().isEmpty());
    }

    @Test
    public void failedMediaSdkEndsTheSessionWithAnError() throws Exception {
        int lmid = startSession();
        // as LiveRoomPublisher.reportLmOperation reports a failed init
        send("elmsdk", "lmid", lmid, "op", 0, "roomid", LiveTesting.ROOM, "from", 10001, "name", "小主播一号", "platform", 4);
        assertEquals(lmid, next("elmerr").getAsJsonObject("data").get("lmid").getAsInt());
        assertTrue(sessions().isEmpty());
    }

    /** anchor03 asks with room 100001's code and the app accepts; returns the lmid. */
    private int startSession() throws Exception {
        setting(1);
        next("elmsetting");
        other.send(Reply.obj("cmdid", "elmreq", "sharecode", 8001, "roomid", OTHER_ROOM, "from", 10003, "name", "小主播三号", "platform", 4));
        int lmid = next("elmreqlist").getAsJsonArray("data").get(0).getAsJsonObject().get("lmid").getAsInt();
        send("elmresp", "lmid", lmid, "op", 1, "agreeto", 10003, "roomid", LiveTesting.ROOM, "from", 10001, "name", "小主播一号", "platform", 4);
        next("elminit");
        return lmid;
    }

    private void setting(int receive) {
        send("elmsetting", "receive", receive, "roomid", LiveTesting.ROOM, "from", 10001, "name", "小主播一号", "platform", 4);
    }

    private static void send(String cmdid, Object... fields) {
        JsonObject cmd = new JsonObject();
        cmd.addProperty("cmdid", cmdid);
        for (int i = 0; i < fields.length; i += 2) {
            Object v = fields[i + 1];
            if (v instanceof Number) {
                cmd.addProperty((String) fields[i], (Number) v);
            } else {
                cmd.addProperty((String) fields[i], (String) v);
            }
        }
        ChatConnection.getInstance().send(cmd);
    }

    /** Takes the first message of that cmdid received so far, waiting for it. */
    private JsonObject next(String cmdid) throws InterruptedException {
        LiveTesting.await(() -> first(cmdid) != null);
        JsonObject m = first(cmdid);
        received.remove(m);
        return m;
    }

    private JsonObject first(String cmdid) {
        synchronized (received) {
            for (JsonObject m : received) {
                if (cmdid.equals(m.get("cmdid").getAsString())) {
                    return m;
                }
            }
            return null;
        }
    }

    private static LinkMic linkMic() {
        return Running.server().chat().linkMic();
    }

    private static int receive(int roomId) {
        synchronized (Running.server().state()) {
            return linkMic().setting(roomId).receive;
        }
    }

    private static List<LinkMic.Request> pendingTo(int roomId) {
        synchronized (Running.server().state()) {
            return linkMic().pending(roomId);
        }
    }

    private static List<LinkMic.Session> sessions() {
        synchronized (Running.server().state()) {
            return linkMic().sessionsOf(10001);
        }
    }
}
