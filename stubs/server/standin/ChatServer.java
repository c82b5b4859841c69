/*
 * Stand-in for the platform's chat server, which cannot be had; part of the stand-in server
 * program (StandInServer starts and stops it with the HTTP side).
 *
 * Protocol (the app's ChatConnection speaks it): TCP, one JSON object per line (UTF-8) both ways,
 * each naming its command in "cmdid". A client first sends
 *   {"cmdid":"loginreq","roomid":R,"uid":U,"gid":G,"token":T}
 * with the ticket public/room.viewer gave it (LiveApi); the server answers "loginresp" and the
 * client is a member of room R until it disconnects. Commands after that:
 *   chatmessage {toid (0 = the room, else one gid), content, style, extra}  -> fanned out
 *   blockuser {type 1 today / 2 for ever, action 1 mute / 0 unmute, uid, ip, name, msg}
 *       -> "blockuser" {result, action, msg} to the sender, "blockusernotify" to the room
 *   setadminreqbyuid {action 1 set / 0 unset, type 10, uid} -> "setadminrespbyuid" {code, msg}
 *   sendgift {pid, count} (viewers) -> "Gift.Display" to the room, or "Prop.Display" for a prop
 *       (tid 2) of the gift list the gifts endpoint serves; the gift goes into the anchor's
 *       income (ProfileState.giftReceived)
 * Joins and leaves send "noteava" (the viewers present, to the one who joined), "newava" (the new
 * viewer, to the others), "notefanslevel" (the welcome line) and "getuc" (viewers online).
 * Permissions: the room's anchor 30, the room's admins 10, everyone else 0. Chat ids (gid), login
 * tickets, mutes (the HTTP block list) and gifts are the live state's (LiveState). The elm*
 * commands (link-mic) are LinkMic's. Other commands may be added with on(), listeners of the
 * gifts with onGift(); push() sends to a room.
 *
 * Seed (stubs/server/seed.json, key "chat"):
 *   {"rooms": [{"roomId": 100001, "admins": [uid...], "guards": {"uid": guard type 1..8}}]}
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ChatServer {

    /** Handles one command of a logged-in member (called holding the State's monitor). */
    public interface Command {
        void handle(Member from, JsonObject message);
    }

    /** Told of each gift a viewer sends (called holding the State's monitor). */
    public interface GiftListener {
        void onGift(Member from, LiveState.Gift gift, int count);
    }

    static final int PERMISSION_ADMIN = 10;
    static final int PERMISSION_ANCHOR = 30;
    static final int PERMISSION_SUPER = 40;
    /** Seconds within which the same gift of the same viewer counts as a combo. */
    static final int COMBO_SECONDS = 10;

    private static class Seed {
        ChatSeed chat;
    }

    private static class ChatSeed {
        List<RoomSeed> rooms;
    }

    private static class RoomSeed {
        int roomId;
        List<Integer> admins;
        Map<String, Integer> guards;
    }

    /** One chat room: its admins, guards and the members connected now. */
    public static class Room {
        public final int roomId;
        public final Set<Integer> admins = new LinkedHashSet<>();
        /** uid -> guard type (1..8). */
        public final Map<Integer, Integer> guards = new HashMap<>();
        final List<Member> members = new ArrayList<>();
        /** "uid|pid" -> {combo, last time ms}. */
        final Map<String, long[]> combos = new HashMap<>();

        Room(int roomId) {
            this.roomId = roomId;
        }
    }

    /** One connected client. */
    public class Member {
        public final Account account;
        public final int gid;
        public final Room room;
        /** The room of the live endpoints (its anchor, its mutes). */
        final LiveState.Room liveRoom;
        public final String ip;
        private final Socket socket;
        private final BlockingQueue<String> outbox = new LinkedBlockingQueue<>();

        Member(Socket socket, Account account, int gid, Room room, LiveState.Room liveRoom) {
            this.socket = socket;
            this.account = account;
            this.gid = gid;
            this.room = room;
            this.liveRoom = liveRoom;
            this.ip = socket.getInetAddress().getHostAddress();
        }

        public int permission() {
            return ChatServer.this.permission(room, account);
        }

        boolean isAnchor() {
            return account.roomId == room.roomId;
        }

        public void send(JsonObject message) {
            outbox.add(message.toString());
        }

        /** Writes the outbox to the socket until it closes (its own thread). */
        void pump() {
            try (Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
                while (true) {
                    String line = outbox.take();
                    if (line.isEmpty()) {
                        return;
                    }
                    out.write(line);
                    out.write('\n');
                    if (outbox.isEmpty()) {
                        out.flush();
                    }
                }
            } catch (IOException | InterruptedException e) {
                // closed
            } finally {
                close();
            }
        }

        void close() {
            outbox.add("");
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final State state;
    private final Map<Integer, Room> rooms = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<GiftListener> giftListeners = new ArrayList<>();
    /** The elm* commands (link-mic). */
    private final LinkMic linkMic;
    private ServerSocket serverSocket;
    /** "http://127.0.0.1:PORT/" of the HTTP side, where gift images are served. */
    private String httpBase = "";

    ChatServer(State state) {
        this.state = state;
        on("chatmessage", this::chatMessage);
        on("blockuser", this::blockUser);
        on("setadminreqbyuid", this::setAdmin);
        on("sendgift", this::sendGift);
        linkMic = new LinkMic(state, this);
    }

    public LinkMic linkMic() {
        return linkMic;
    }

    /** Adds (or replaces) the handler of a command. */
    public ChatServer on(String cmdid, Command command) {
        commands.put(cmdid, command);
        return this;
    }

    /** Adds a listener of the viewers' gifts. */
    public ChatServer onGift(GiftListener listener) {
        giftListeners.add(listener);
        return this;
    }

    /** Sends a command to everyone in the room now (e.g. a change the HTTP side made). */
    public void push(int roomId, JsonObject message) {
        synchronized (state) {
            broadcast(room(roomId), message, null);
        }
    }

    void loadSeed(Path file) throws IOException {
        linkMic.loadSeed(file);
        Seed seed;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            seed = Reply.GSON.fromJson(in, Seed.class);
        }
        if (seed == null || seed.chat == null || seed.chat.rooms == null) {
            return;
        }
        synchronized (state) {
            for (RoomSeed r : seed.chat.rooms) {
                Room room = room(r.roomId);
                if (r.admins != null) {
                    room.admins.addAll(r.admins);
                }
                if (r.guards != null) {
                    r.guards.forEach((uid, guard) -> room.guards.put(Integer.parseInt(uid), guard));
                }
            }
        }
    }

    // ---- listening ----

    /**
     * Listens on 127.0.0.1:port (0 = a free one), names itself in the room info's Servers and
     * returns the port.
     */
    synchronized int start(int port, String httpBase) throws IOException {
        this.httpBase = httpBase;
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        state.live.chatServers = servers();
        Thread accept = new Thread(this::acceptLoop, "standin-chat");
        accept.setDaemon(true);
        accept.start();
        StandInServer.log("chat server listening on " + servers());
        return serverSocket.getLocalPort();
    }

    synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
            state.live.chatServers = null;
        }
        synchronized (state) {
            for (Room room : rooms.values()) {
                for (Member m : new ArrayList<>(room.members)) {
                    m.close();
                }
            }
        }
    }

    /** The address list the room info hands to the app (flashvars "Servers"): "127.0.0.1:PORT". */
    public synchronized String servers() {
        return serverSocket == null ? "" : "127.0.0.1:" + serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        ServerSocket listening = serverSocket;
        while (listening != null && !listening.isClosed()) {
            try {
                Socket socket = listening.accept();
                Thread t = new Thread(() -> serve(socket), "standin-chat-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Member member = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JsonObject message;
                try {
                    message = JsonParser.parseString(line).getAsJsonObject();
                } catch (RuntimeException e) {
                    StandInServer.log("chat: not a JSON object: " + line);
                    continue;
                }
                String cmdid = str(message, "cmdid");
                if (member == null) {
                    if (!"loginreq".equals(cmdid)) {
                        StandInServer.log("chat: " + cmdid + " before loginreq, closing");
                        break;
                    }
                    member = login(socket, message);
                    if (member == null) {
                        break;
                    }
                    continue;
                }
                synchronized (state) {
                    StandInServer.log("chat " + member.room.roomId + " " + member.account.nickname + ": " + line);
                    Command command = commands.get(cmdid);
                    if (command != null) {
                        command.handle(member, message);
                    }
                }
            }
        } catch (IOException e) {
            // dropped
        } finally {
            if (member != null) {
                leave(member);
            } else {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---- rooms ----

    /** The chat side of a room (call holding the State's monitor). */
    public Room room(int roomId) {
        return rooms.computeIfAbsent(roomId, Room::new);
    }

    int permission(Room room, Account a) {
        if (a.roomId == room.roomId) {
            return PERMISSION_ANCHOR;
        }
        return room.admins.contains(a.uid) ? PERMISSION_ADMIN : 0;
    }

    /** The room's members connected now. */
    public List<Member> members(int roomId) {
        synchronized (state) {
            return new ArrayList<>(room(roomId).members);
        }
    }

    /** The user's mute in the room now in force, or null. */
    private LiveState.Block muteOf(Member m, int uid) {
        for (LiveState.Block b : state.live.blocks(m.liveRoom)) {
            if (b.uid == uid) {
                return b;
            }
        }
        return null;
    }


    private Member login(Socket socket, JsonObject req) {
        Member member;
        synchronized (state) {
            Integer uid = state.live.chatTicketUser(str(req, "token"));
            Account a = uid == null ? null : state.accounts.get(uid);
            if (a == null || a.uid != num(req, "uid")) {
                StandInServer.log("chat: login refused (unknown ticket)");
                writeNow(socket, Reply.obj("cmdid", "error", "code", ApiError.SESSION_EXPIRED, "message", "登录已过期，请重新登录"));
                return null;
            }
            LiveState.Room liveRoom = state.live.room(state, num(req, "roomid"));
            if (liveRoom == null) {
                StandInServer.log("chat: login refused (no room " + num(req, "roomid") + ")");
                writeNow(socket, Reply.obj("cmdid", "error", "code", ApiError.NOT_FOUND, "message", "直播间不存在"));
                return null;
            }
            Room room = room(liveRoom.roomId);
            member = new Member(socket, a, state.live.gid(a.uid), room, liveRoom);
            Thread writer = new Thread(member::pump, "standin-chat-writer");
            writer.setDaemon(true);
            writer.start();

            JsonObject self = Reply.obj("uid", a.uid, "gid", member.gid, "permission", member.permission(), "slevelpower", 0);
            JsonArray data = new JsonArray();
            data.add(self);
            member.send(Reply.obj("cmdid", "loginresp", "roomid", room.roomId, "nickname", a.nickname, "data", data));

            JsonArray present = new JsonArray();
            for (Member m : room.members) {
                if (!m.isAnchor()) {
                    present.add(avatar(m));
                }
            }
            room.members.add(member);
            StandInServer.log("chat " + room.roomId + ": " + a.nickname + " (uid " + a.uid + ", gid " + member.gid
                    + ", permission " + member.permission() + ") joined; " + viewerCount(room) + " viewers");
            if (present.size() > 0) {
                member.send(Reply.obj("cmdid", "noteava", "data", present));
            }
            if (!member.isAnchor()) {
                JsonArray joined = new JsonArray();
                joined.add(avatar(member));
                broadcast(room, Reply.obj("cmdid", "newava", "data", joined), member);
                broadcast(room, Reply.obj("cmdid", "notefanslevel", "data", Reply.obj(
                        "fansname", a.nickname, "guard", guard(member), "ams", "", "fanslevel", 0,
                        "pos", 0, "slevel", 0, "vlevel", 0)), null);
            }
            broadcast(room, Reply.obj("cmdid", "getuc", "count", viewerCount(room)), null);
        }
        return member;
    }

    private void leave(Member member) {
        member.close();
        synchronized (state) {
            Room room = member.room;
            if (room.members.remove(member)) {
                StandInServer.log("chat " + room.roomId + ": " + member.account.nickname + " left; "
                        + viewerCount(room) + " viewers");
                broadcast(room, Reply.obj("cmdid", "getuc", "count", viewerCount(room)), null);
            }
            linkMic.left(member);
        }
    }

    /** Viewers online: the users other than the anchor, each counted once. */
    private static int viewerCount(Room room) {
        Set<Integer> uids = new HashSet<>();
        for (Member m : room.members) {
            if (!m.isAnchor()) {
                uids.add(m.account.uid);
            }
        }
        return uids.size();
    }

    /** {uid, ava, gu}: ava is the avatar version the app puts into the avatar URL. */
    private JsonObject avatar(Member m) {
        return Reply.obj("uid", m.account.uid, "ava", avatarVersion(m.account), "gu", guard(m));
    }

    private static String avatarVersion(Account a) {
        return a.avatar == null || a.avatar.isEmpty() ? "1" : Integer.toHexString(a.avatar.hashCode());
    }

    private static int guard(Member m) {
        return m.room.guards.getOrDefault(m.account.uid, 0);
    }

    private static void broadcast(Room room, JsonObject message, Member except) {
        for (Member m : room.members) {
            if (m != except) {
                m.send(message);
            }
        }
    }

    // ---- commands ----

    /** Public (toid 0) to the room; otherwise to the members with that gid and to the sender. */
    private void chatMessage(Member from, JsonObject msg) {
        if (muteOf(from, from.account.uid) != null) {
            from.send(Reply.obj("cmdid", "chatState", "content", "您已被禁言，暂时不能发言"));
            return;
        }
        int toid = num(msg, "toid");
        JsonObject out = Reply.obj("cmdid", "chatmessage", "toid", toid, "content", str(msg, "content"),
                "fromid", from.gid, "fromuid", from.account.uid, "fromname", from.account.nickname,
                "permission", from.permission(), "slevelpower", 0, "guard", guard(from), "ams", "", "fms", "",
                "level", 0, "pos", 0, "slevel", 0, "vlevel", 0, "ip", from.ip, "extra", str(msg, "extra"));
        if (msg.has("style")) {
            out.add("style", msg.get("style"));
        }
        for (Member m : from.room.members) {
            if (toid == 0 || m.gid == toid || m == from) {
                m.send(out);
            }
        }
    }

    private void blockUser(Member from, JsonObject msg) {
        Room room = from.room;
        int action = num(msg, "action");
        int type = num(msg, "type") == 2 ? 2 : 1;
        int uid = num(msg, "uid");
        Account target = state.accounts.get(uid);
        String refused = null;
        int perm = from.permission();
        if (perm < PERMISSION_ADMIN) {
            refused = "您没有权限对此用户进行禁言操作";
        } else if (action == 1 && target == null) {
            refused = "用户不存在";
        } else if (action == 1 && permission(room, target) >= perm) {
            refused = "不能禁言该用户";
        } else if (action == 1 && type == 2 && perm < PERMISSION_ANCHOR) {
            refused = "您没有权限对此用户进行永久禁言";
        } else if (action == 0 && muteOf(from, uid) == null) {
            refused = "该用户未被禁言";
        }
        if (refused != null) {
            from.send(Reply.obj("cmdid", "blockuser", "result", 1, "action", action, "uid", uid, "msg", refused));
            return;
        }
        String name;
        if (action == 1) {
            name = target.nickname;
            state.live.block(from.liveRoom, type, uid, str(msg, "ip"), name, str(msg, "msg"));
        } else {
            name = muteOf(from, uid).name;
            state.live.unblock(from.liveRoom, uid);
        }
        from.send(Reply.obj("cmdid", "blockuser", "result", 0, "action", action, "type", type, "uid", uid, "msg", ""));
        String template = action == 1
                ? (type == 2 ? "[blockname]被[operatename]永久禁言" : "[blockname]被[operatename]禁言至今日结束")
                : "[operatename]解除了[blockname]的禁言";
        broadcast(room, Reply.obj("cmdid", "blockusernotify", "action", action, "type", type, "uid", uid,
                "msg", template, "blockname", name, "operatename", from.account.nickname), null);
    }

    private void setAdmin(Member from, JsonObject msg) {
        Room room = from.room;
        int uid = num(msg, "uid");
        Account target = state.accounts.get(uid);
        if (from.permission() < PERMISSION_ANCHOR) {
            from.send(Reply.obj("cmdid", "setadminrespbyuid", "code", 1, "uid", uid, "msg", "您没有权限对此用户进行设置房管操作"));
        } else if (target == null || target.roomId == room.roomId) {
            from.send(Reply.obj("cmdid", "setadminrespbyuid", "code", 2, "uid", uid, "msg", "不能设置该用户为房管"));
        } else if (num(msg, "action") == 1) {
            boolean added = room.admins.add(uid);
            from.send(Reply.obj("cmdid", "setadminrespbyuid", "code", added ? 0 : 3, "uid", uid,
                    "msg", added ? "" : target.nickname + "已经是房管"));
        } else {
            room.admins.remove(uid);
            from.send(Reply.obj("cmdid", "setadminrespbyuid", "code", 0, "uid", uid, "msg", "已取消房管"));
        }
    }

    /** A viewer's gift: one of the room's gift list; tid 2 is a prop and goes out as Prop.Display. */
    private void sendGift(Member from, JsonObject msg) {
        Room room = from.room;
        int pid = num(msg, "pid");
        int count = Math.max(1, num(msg, "count"));
        LiveState.Gift gift = null;
        for (LiveState.Gift g : state.live.gifts) {
            if (g.id == pid) {
                gift = g;
            }
        }
        if (gift == null) {
            from.send(Reply.obj("cmdid", "chatState", "content", "没有这个礼物: " + pid));
            return;
        }
        long now = System.currentTimeMillis();
        long[] combo = room.combos.get(from.account.uid + "|" + pid);
        if (combo == null || now - combo[1] > COMBO_SECONDS * 1000L) {
            combo = new long[]{0, now};
            room.combos.put(from.account.uid + "|" + pid, combo);
        }
        combo[0]++;
        combo[1] = now;
        JsonObject data = Reply.obj("guard", guard(from), "ams", "", "fms", "", "level", 0, "vlevel", 0,
                "pos", 0, "slevel", 0, "perm", from.permission(), "slevelpower", 0,
                "ava", avatarVersion(from.account), "gid", from.gid, "uid", from.account.uid,
                "nickname", from.account.nickname, "ip", from.ip, "type", gift.tid,
                "combo", (int) combo[0], "combotime", COMBO_SECONDS, "pid", pid, "count", count);
        JsonObject out;
        if (gift.tid == 2) {
            out = Reply.obj("cmdid", "Prop.Display", "data", data, "gift", Reply.obj(
                    "name", gift.name, "host", httpBase, "mobileDefaultImg", "static/img/gift-" + gift.id + ".png",
                    "price", gift.price));
        } else {
            out = Reply.obj("cmdid", "Gift.Display", "data", data);
        }
        broadcast(room, out, null);
        state.profile.giftReceived(room.roomId, from.account.uid, from.account.nickname, gift, count);
        for (GiftListener listener : giftListeners) {
            listener.onGift(from, gift, count);
        }
    }

    // ---- helpers ----

    private static void writeNow(Socket socket, JsonObject message) {
        try {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(message.toString());
            out.write('\n');
            out.flush();
        } catch (IOException ignored) {
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
