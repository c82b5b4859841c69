/*
 * Stand-in for the platform's chat server, which cannot be had: link-mic (co-hosting), the elm*
 * commands (ChatServer hands them here, and tells when a member leaves).
 *
 * Per room: whether its anchor takes link-mic requests (receive) and its share code; the pending
 * requests to it and the sessions it hosts, each with an lmid. The anchor reads the setting
 * (elmgetsetting) and turns it on or off (elmsetting; a room whose live info says no link-mic
 * refuses). Another anchor, or a viewer, asks with the room's share code (elmreq); the room's anchor
 * accepts or refuses (elmresp); either side ends a session (elmexit; lmid 0 = all of the sender's)
 * or drops it by leaving the chat; each side's app reports whether its media SDK started (elmsdk).
 * What the server sends (cmdid {fields}):
 *   elmgetsetting {code, data{receive, sharecode}}, then elmreqlist and elmlist, to the anchor
 *   elmsetting {code, message, data{sharecode}}          elmreq, elmresp {code, message}
 *   elmreqlist {data[{lmid, uid, pos, name, state}]}     the room's pending requests, to its anchor
 *   elmlist {data[...same]}                              the other sides of one's sessions (state 3)
 *   elminit {lmid, zg{roomid, otherstreamid, appid, appkey, idname, nickname}}   both sides, on accept
 *   elmsucc {data{lmid}}       both sides, once both media SDKs started
 *   elmerr {data{lmid}, message}   a refused request (to the requester), a failed SDK (both sides)
 *   elmexit {data{lmid}}       both sides of an ended session
 * pos 2 = an anchor, 1 = a viewer. A request stays pending for 30 s; a room hosts 3 guests at most.
 * The media session is held in the host's room of the media cloud (zg.roomid); each side publishes
 * under its uid, so zg.otherstreamid is the other side's uid.
 *
 * Seed (stubs/server/seed.json, key "linkmic"):
 *   {"rooms": [{"roomId": 100001, "receive": 0, "sharecode": 8001}]}
 * A room not listed starts with link-mic off and a share code of its own.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinkMic {
    static final long REQUEST_MILLIS = 30_000;
    static final int MAX_GUESTS = 3;
    static final int POS_ANCHOR = 2;
    static final int POS_VIEWER = 1;
    static final int STATE_CONNECTED = 3;

    private static class Seed {
        LinkMicSeed linkmic;
    }

    private static class LinkMicSeed {
        List<Setting> rooms;
    }

    /** A room's link-mic setting. */
    public static class Setting {
        public int roomId;
        public int receive;
        public int sharecode;
    }

    /** A pending request to a room. */
    public static class Request {
        public final int lmid;
        public final int hostRoom;
        public final Account from;
        public final int pos;
        final long at;

        Request(int lmid, int hostRoom, Account from, int pos, long at) {
            this.lmid = lmid;
            this.hostRoom = hostRoom;
            this.from = from;
            this.pos = pos;
            this.at = at;
        }
    }

    /** A link-mic session: the host room's anchor and one guest. */
    public static class Session {
        public final int lmid;
        public final int hostRoom;
        public final Account host;
        public final Account guest;
        public final int guestPos;
        /** The uids whose media SDK reported started (elmsdk op 1). */
        public final Set<Integer> sdkStarted = new LinkedHashSet<>();

        Session(Request r, Account host) {
            this.lmid = r.lmid;
            this.hostRoom = r.hostRoom;
            this.host = host;
            this.guest = r.from;
            this.guestPos = r.pos;
        }

        boolean has(int uid) {
            return host.uid == uid || guest.uid == uid;
        }
    }

    private final State state;
    private final ChatServer chat;
    private final Map<Integer, Setting> settings = new LinkedHashMap<>();
    private final Map<Integer, Request> requests = new LinkedHashMap<>();
    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private int nextLmid = 1;

    LinkMic(State state, ChatServer chat) {
        this.state = state;
        this.chat = chat;
        chat.on("elmgetsetting", this::getSetting);
        chat.on("elmsetting", this::setSetting);
        chat.on("elmreq", this::request);
        chat.on("elmresp", this::respond);
        chat.on("elmexit", this::exit);
        chat.on("elmsdk", this::sdk);
    }

    void loadSeed(Path file) throws IOException {
        Seed seed;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            seed = Reply.GSON.fromJson(in, Seed.class);
        }
        if (seed == null || seed.linkmic == null || seed.linkmic.rooms == null) {
            return;
        }
        synchronized (state) {
            for (Setting s : seed.linkmic.rooms) {
                settings.put(s.roomId, s);
            }
        }
    }

    // ---- what the server holds (call holding the State's monitor) ----

    /** A room's setting, made on first use. */
    public Setting setting(int roomId) {
        Setting s = settings.get(roomId);
        if (s == null) {
            s = new Setting();
            s.roomId = roomId;
            do {
                s.sharecode = 100_000 + state.random.nextInt(900_000);
            } while (roomOfCode(s.sharecode) != null);
            settings.put(roomId, s);
        }
        return s;
    }

    /** The pending requests to a room, oldest first (expired ones are dropped). */
    public List<Request> pending(int roomId) {
        long now = System.currentTimeMillis();
        requests.values().removeIf(r -> now - r.at > REQUEST_MILLIS);
        List<Request> list = new ArrayList<>();
        for (Request r : requests.values()) {
            if (r.hostRoom == roomId) {
                list.add(r);
            }
        }
        return list;
    }

    /** The sessions a user takes part in, as host or guest. */
    public List<Session> sessionsOf(int uid) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.has(uid)) {
                list.add(s);
            }
        }
        return list;
    }

    private Setting roomOfCode(int sharecode) {
        for (Setting s : settings.values()) {
            if (s.sharecode == sharecode) {
                return s;
            }
        }
        return null;
    }

    // ---- commands ----

    private void getSetting(ChatServer.Member from, JsonObject msg) {
        if (from.account.roomId <= 0) {
            from.send(Reply.obj("cmdid", "elmgetsetting", "code", 1, "data", Reply.obj("receive", 0, "sharecode", 0)));
            return;
        }
        Setting s = setting(from.account.roomId);
        from.send(Reply.obj("cmdid", "elmgetsetting", "code", 0,
                "data", Reply.obj("receive", s.receive, "sharecode", s.sharecode)));
        from.send(requestList(from.account.roomId));
        from.send(onlineList(from.account.uid));
    }

    private void setSetting(ChatServer.Member from, JsonObject msg) {
        int roomId = from.account.roomId;
        Setting s = setting(roomId);
        LiveState.Room room = state.live.room(state, roomId);
        String refused = null;
        if (!from.isAnchor()) {
            refused = "只有主播可以设置连麦";
        } else if (room == null || !room.lm) {
            refused = "当前直播间不支持连麦";
        }
        if (refused != null) {
            from.send(Reply.obj("cmdid", "elmsetting", "code", 1, "message", refused,
                    "data", Reply.obj("sharecode", s.sharecode)));
            return;
        }
        s.receive = ChatServer.num(msg, "receive") == 1 ? 1 : 0;
        StandInServer.log("link-mic " + roomId + ": " + (s.receive == 1 ? "on" : "off"));
        from.send(Reply.obj("cmdid", "elmsetting", "code", 0, "message", "",
                "data", Reply.obj("sharecode", s.sharecode)));
        if (s.receive == 0) {
            for (Request r : pending(roomId)) {
                requests.remove(r.lmid);
                sendTo(r.from.uid, roomId, error(r.lmid, "对方已关闭连麦"));
            }
            from.send(requestList(roomId));
        }
    }

    private void request(ChatServer.Member from, JsonObject msg) {
        Account a = from.account;
        Setting target = roomOfCode(ChatServer.num(msg, "sharecode"));
        String refused = null;
        if (target == null) {
            refused = "连麦口令错误";
        } else if (target.roomId == a.roomId) {
            refused = "不能向自己申请连麦";
        } else if (target.receive != 1) {
            refused = "对方未开启连麦";
        } else if (hostAnchor(target.roomId) == null) {
            refused = "对方不在线";
        } else if (requestOf(a.uid, target.roomId) != null) {
            refused = "已向对方申请连麦，请等待回应";
        } else if (sessionOf(a.uid, target.roomId) != null) {
            refused = "已在连麦中";
        } else if (guests(target.roomId) >= MAX_GUESTS) {
            refused = "对方连麦人数已满";
        }
        if (refused != null) {
            from.send(Reply.obj("cmdid", "elmreq", "code", 1, "message", refused));
            return;
        }
        int pos = a.isAnchor && a.roomId > 0 ? POS_ANCHOR : POS_VIEWER;
        Request r = new Request(nextLmid++, target.roomId, a, pos, System.currentTimeMillis());
        requests.put(r.lmid, r);
        StandInServer.log("link-mic " + target.roomId + ": request " + r.lmid + " from " + a.nickname);
        from.send(Reply.obj("cmdid", "elmreq", "code", 0, "message", ""));
        hostAnchor(target.roomId).send(requestList(target.roomId));
    }

    private void respond(ChatServer.Member from, JsonObject msg) {
        int lmid = ChatServer.num(msg, "lmid");
        int roomId = from.account.roomId;
        Request r = null;
        for (Request p : pending(roomId)) {
            if (p.lmid == lmid) {
                r = p;
            }
        }
        String refused = null;
        if (!from.isAnchor()) {
            refused = "只有主播可以处理连麦申请";
        } else if (r == null) {
            refused = "连麦申请已失效";
        } else if (ChatServer.num(msg, "op") == 1 && guests(roomId) >= MAX_GUESTS) {
            refused = "连麦人数已满";
        }
        if (refused != null) {
            from.send(Reply.obj("cmdid", "elmresp", "code", 1, "message", refused));
            from.send(requestList(roomId));
            return;
        }
        requests.remove(lmid);
        from.send(Reply.obj("cmdid", "elmresp", "code", 0, "message", ""));
        from.send(requestList(roomId));
        if (ChatServer.num(msg, "op") != 1) {
            sendTo(r.from.uid, roomId, error(lmid, "对方拒绝了你的连麦申请"));
            return;
        }
        Session s = new Session(r, from.account);
        sessions.put(lmid, s);
        StandInServer.log("link-mic " + roomId + ": session " + lmid + " with " + r.from.nickname);
        byte[] key = new byte[32];
        state.random.nextBytes(key);
        String appkey = Base64.getEncoder().encodeToString(key);
        sendTo(s.host.uid, roomId, init(s, s.host, s.guest, appkey));
        sendTo(s.guest.uid, roomId, init(s, s.guest, s.host, appkey));
        sendTo(s.host.uid, roomId, onlineList(s.host.uid));
        sendTo(s.guest.uid, roomId, onlineList(s.guest.uid));
    }

    private void exit(ChatServer.Member from, JsonObject msg) {
        int lmid = ChatServer.num(msg, "lmid");
        for (Session s : sessionsOf(from.account.uid)) {
            if (lmid == 0 || s.lmid == lmid) {
                end(s);
            }
        }
    }

    private void sdk(ChatServer.Member from, JsonObject msg) {
        Session s = sessions.get(ChatServer.num(msg, "lmid"));
        if (s == null || !s.has(from.account.uid)) {
            return;
        }
        if (ChatServer.num(msg, "op") == 1) {
            s.sdkStarted.add(from.account.uid);
            if (s.sdkStarted.size() == 2) {
                JsonObject succ = Reply.obj("cmdid", "elmsucc", "data", Reply.obj("lmid", s.lmid));
                sendTo(s.host.uid, s.hostRoom, succ);
                sendTo(s.guest.uid, s.hostRoom, succ);
            }
            return;
        }
        sessions.remove(s.lmid);
        StandInServer.log("link-mic " + s.hostRoom + ": session " + s.lmid + " failed");
        JsonObject err = error(s.lmid, "连麦失败，请稍后重试");
        sendTo(s.host.uid, s.hostRoom, err);
        sendTo(s.guest.uid, s.hostRoom, err);
        sendTo(s.host.uid, s.hostRoom, onlineList(s.host.uid));
        sendTo(s.guest.uid, s.hostRoom, onlineList(s.guest.uid));
    }

    /** A member left the chat: unless the user is still connected, its requests and sessions end. */
    void left(ChatServer.Member member) {
        int uid = member.account.uid;
        for (ChatServer.Member m : chat.members(member.room.roomId)) {
            if (m.account.uid == uid) {
                return;
            }
        }
        requests.values().removeIf(r -> r.from.uid == uid);
        for (Session s : sessionsOf(uid)) {
            end(s);
        }
    }

    private void end(Session s) {
        sessions.remove(s.lmid);
        StandInServer.log("link-mic " + s.hostRoom + ": session " + s.lmid + " ended");
        JsonObject exit = Reply.obj("cmdid", "elmexit", "data", Reply.obj("lmid", s.lmid));
        sendTo(s.host.uid, s.hostRoom, exit);
        sendTo(s.guest.uid, s.hostRoom, exit);
        sendTo(s.host.uid, s.hostRoom, onlineList(s.host.uid));
        sendTo(s.guest.uid, s.hostRoom, onlineList(s.guest.uid));
    }

    // ---- helpers ----

    private JsonObject init(Session s, Account to, Account other, String appkey) {
        return Reply.obj("cmdid", "elminit", "lmid", Integer.toString(s.lmid), "zg", Reply.obj(
                "roomid", s.hostRoom, "otherstreamid", Integer.toString(other.uid),
                "appid", "0", "appkey", appkey, "idname", Integer.toString(to.uid), "nickname", to.nickname));
    }

    private static JsonObject error(int lmid, String message) {
        return Reply.obj("cmdid", "elmerr", "data", Reply.obj("lmid", lmid), "message", message);
    }

    private JsonObject requestList(int roomId) {
        JsonArray data = new JsonArray();
        for (Request r : pending(roomId)) {
            data.add(Reply.obj("lmid", r.lmid, "uid", r.from.uid, "pos", r.pos, "name", r.from.nickname, "state", 1));
        }
        return Reply.obj("cmdid", "elmreqlist", "data", data);
    }

    /** The other sides of the user's sessions. */
    private JsonObject onlineList(int uid) {
        JsonArray data = new JsonArray();
        for (Session s : sessionsOf(uid)) {
            boolean host = s.host.uid == uid;
            Account other = host ? s.guest : s.host;
            data.add(Reply.obj("lmid", s.lmid, "uid", other.uid, "pos", host ? s.guestPos : POS_ANCHOR,
                    "name", other.nickname, "state", STATE_CONNECTED));
        }
        return Reply.obj("cmdid", "elmlist", "data", data);
    }

    private Request requestOf(int uid, int roomId) {
        for (Request r : pending(roomId)) {
            if (r.from.uid == uid) {
                return r;
            }
        }
        return null;
    }

    private Session sessionOf(int uid, int roomId) {
        for (Session s : sessionsOf(uid)) {
            if (s.hostRoom == roomId) {
                return s;
            }
        }
        return null;
    }

    private int guests(int roomId) {
        int n = 0;
        for (Session s : sessions.values()) {
            if (s.hostRoom == roomId) {
                n++;
            }
        }
        return n;
    }

    /** The room's anchor connected to its own room's chat, or null. */
    private ChatServer.Member hostAnchor(int roomId) {
        for (ChatServer.Member m : chat.members(roomId)) {
            if (m.isAnchor()) {
                return m;
            }
        }
        return null;
    }

    /**
     * Sends to the user's connections in the session's room (a viewer guest is there) and in the
     * user's own room (an anchor is there).
     */
    private void sendTo(int uid, int hostRoom, JsonObject message) {
        Account a = state.accounts.get(uid);
        Set<ChatServer.Member> to = new LinkedHashSet<>();
        for (ChatServer.Member m : chat.members(hostRoom)) {
            if (m.account.uid == uid) {
                to.add(m);
            }
        }
        if (a != null && a.roomId > 0 && a.roomId != hostRoom) {
            for (ChatServer.Member m : chat.members(a.roomId)) {
                if (m.account.uid == uid) {
                    to.add(m);
                }
            }
        }
        for (ChatServer.Member m : to) {
            m.send(message);
        }
    }
}
