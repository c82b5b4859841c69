/*
 * A viewer for the stand-in chat server (ChatServer): joins a room the way a viewer's app would
 * and sends chat lines and gifts, printing every line the server sends back. Joining its own room
 * as that room's anchor, it takes an anchor app's link-mic steps too.
 *
 *   java standin.ChatViewer SERVER ROOM ACCOUNT PASSWORD [ACTION...]
 *
 * SERVER is the stand-in's HTTP port (on 127.0.0.1) or base URL. The viewer logs in over HTTP
 * (auth/user.login), reads the chat address from the room info (flashvars "Servers"), gets its
 * chat ticket (public/room.viewer), then logs in to the chat server. Actions, in order:
 *   gift:PID or gift:PIDxCOUNT   send a gift of the room's gift list
 *   to:GID:TEXT                  a private line to one chat id
 *   lm:on or lm:off              (an anchor in its own room) link-mic on or off (elmsetting)
 *   lmreq:SHARECODE              (an anchor) asks another room for link-mic by its share code (elmreq)
 *   wait:SECONDS                 pause
 *   stay                         stay in the room until interrupted
 *   anything else                a chat line to the room
 * Without "stay" it leaves 3 seconds after the last action.
 * As the guest of a session (elminit for another room) it does what the anchor's app does with its
 * media when it runs in the app's process (whose main looper is there, so that the Zego stand-in's
 * media cloud, ZegoCloud, is shared with the app): its own client of that cloud publishes its
 * stream under its uid in the host's room, and it reports elmsdk; the session's end (elmexit,
 * elmerr) or leaving the room stops it. In a process of its own it does the chat side only.
 *
 *   java standin.ChatViewer 8080 100003 anchor03 anchor123 lmreq:8001 stay
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zego.zegoliveroom.ZegoCloud;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatViewer implements AutoCloseable {

    /** Every line the server sent, in order. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    /** Print what comes in (the command line does). */
    public boolean echo;
    private final String baseUrl;
    private String cookie = "";
    private Socket socket;
    private Writer out;
    private Thread reader;
    private int roomId;
    private int uid;
    private String nickname;
    /** As a link-mic guest in the app's process: its media client and the session's lmid. */
    private ZegoLiveRoom media;
    private String mediaLmid;

    public ChatViewer(String server) {
        String s = server.matches("\\d+") ? "http://127.0.0.1:" + server + "/" : server;
        this.baseUrl = s.endsWith("/") ? s : s + "/";
    }

    /** Logs in, reads the room's chat address and joins the room's chat. */
    public void join(int roomId, String account, String password) throws IOException {
        JsonObject user = http("auth/user.login", "account=" + enc(account) + "&password=" + enc(password));
        uid = user.get("uid").getAsInt();
        nickname = user.get("nickname").getAsString();
        this.roomId = roomId;
        JsonObject room = http("static/v2.1/room/" + roomId + ".json", null);
        String servers = room.getAsJsonObject("flashvars").get("Servers").getAsString();
        JsonObject ticket = http("public/room.viewer", "uid=" + uid);
        String first = servers.split("[,;\\s]+")[0];
        int colon = first.lastIndexOf(':');
        socket = new Socket(first.substring(0, colon), Integer.parseInt(first.substring(colon + 1)));
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        reader = new Thread(this::printIncoming, "chat-viewer");
        reader.setDaemon(true);
        reader.start();
        send(Reply.obj("cmdid", "loginreq", "roomid", roomId, "uid", uid,
                "gid", ticket.get("gid").getAsInt(), "token", ticket.get("token").getAsString()));
    }

    public void say(String text) throws IOException {
        say(0, text);
    }

    public void say(int toGid, String text) throws IOException {
        JsonArray style = new JsonArray();
        style.add(Reply.obj("color", "#ffffff"));
        send(Reply.obj("cmdid", "chatmessage", "toid", toGid, "extra", "viewer", "content", text, "style", style));
    }

    public void gift(int giftId, int count) throws IOException {
        send(Reply.obj("cmdid", "sendgift", "pid", giftId, "count", count));
    }

    /** Link-mic on or off for its own room, as an anchor. */
    public void linkMic(boolean on) throws IOException {
        send(Reply.obj("cmdid", "elmsetting", "receive", on ? 1 : 0, "roomid", roomId, "from", uid,
                "name", nickname, "platform", 4));
    }

    /** Asks the room of this share code for link-mic, as an anchor. */
    public void requestLinkMic(int shareCode) throws IOException {
        send(Reply.obj("cmdid", "elmreq", "sharecode", shareCode, "roomid", roomId, "from", uid,
                "name", nickname, "platform", 4));
    }

    public synchronized void send(JsonObject message) throws IOException {
        out.write(message.toString());
        out.write('\n');
        out.flush();
    }

    @Override
    public void close() throws IOException {
        stopMedia();
        if (socket != null) {
            socket.close();
        }
    }

    private void printIncoming() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (echo) {
                    System.out.println("<< " + line);
                }
                JsonObject message = JsonParser.parseString(line).getAsJsonObject();
                received.add(message);
                linkMicMedia(message);
            }
        } catch (IOException e) {
            // closed
        }
        if (echo) {
            System.out.println("-- left the room");
        }
    }

    /** As a session's guest: the media on elminit (in the app's process), stopped when the session ends. */
    private synchronized void linkMicMedia(JsonObject message) throws IOException {
        String cmd = message.has("cmdid") ? message.get("cmdid").getAsString() : "";
        if (cmd.equals("elminit")) {
            int hostRoom = message.getAsJsonObject("zg").get("roomid").getAsInt();
            if (hostRoom != roomId && media == null && inAppProcess()) {
                String lmid = message.get("lmid").getAsString();
                media = ZegoCloud.device(String.valueOf(uid), nickname);
                media.loginRoom(String.valueOf(hostRoom), 1, null);
                media.startPublishing(String.valueOf(uid), "", 0);
                mediaLmid = lmid;
                boolean published = ZegoCloud.streamIds(String.valueOf(hostRoom)).contains(String.valueOf(uid));
                if (echo) {
                    System.out.println("-- link-mic " + lmid + ": " + (published ? "publishing" : "could not publish")
                            + " stream " + uid + " in room " + hostRoom);
                }
                send(Reply.obj("cmdid", "elmsdk", "lmid", Integer.parseInt(lmid), "op", published ? 1 : 0,
                        "roomid", roomId, "from", uid, "name", nickname, "platform", 4));
            }
        } else if ((cmd.equals("elmexit") || cmd.equals("elmerr")) && message.has("data")
                && message.getAsJsonObject("data").get("lmid").getAsString().equals(mediaLmid)) {
            stopMedia();
        }
    }

    private synchronized void stopMedia() {
        if (media != null) {
            media.logoutRoom();
            media = null;
            mediaLmid = null;
        }
    }

    /** Whether the app runs in this process (its main looper is here), sharing the Zego stand-in's cloud. */
    private static boolean inAppProcess() {
        try {
            return android.os.Looper.getMainLooper() != null;
        } catch (Throwable e) {
            return false;   // no Android classes here: a process of its own
        }
    }

    /** GET (form null) or POST form; the envelope's data, or an IOException with its message. */
    private JsonObject http(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        if (!cookie.isEmpty()) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        String setCookie = c.getHeaderField("Set-Cookie");
        if (setCookie != null && setCookie.startsWith(Call.SESSION_COOKIE + "=")) {
            cookie = setCookie.split(";")[0];
        }
        JsonObject envelope;
        try (InputStream in = c.getInputStream()) {
            envelope = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        if (envelope.get("code").getAsInt() != 0) {
            throw new IOException(path + ": " + envelope.get("message").getAsString());
        }
        return envelope.getAsJsonObject("data");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: ChatViewer SERVER ROOM ACCOUNT PASSWORD [text | gift:PID[xCOUNT] | to:GID:TEXT"
                    + " | lm:on | lm:off | lmreq:SHARECODE | wait:S | stay]...");
            System.exit(2);
        }
        List<String> actions = Arrays.asList(args).subList(4, args.length);
        try (ChatViewer viewer = new ChatViewer(args[0])) {
            viewer.echo = true;
            viewer.join(Integer.parseInt(args[1]), args[2], args[3]);
            Thread.sleep(500);
            boolean stay = false;
            for (String action : actions) {
                if (action.startsWith("gift:")) {
                    String[] g = action.substring(5).split("x");
                    viewer.gift(Integer.parseInt(g[0]), g.length > 1 ? Integer.parseInt(g[1]) : 1);
                } else if (action.startsWith("to:")) {
                    String[] t = action.split(":", 3);
                    viewer.say(Integer.parseInt(t[1]), t[2]);
                } else if (action.equals("lm:on") || action.equals("lm:off")) {
                    viewer.linkMic(action.equals("lm:on"));
                } else if (action.startsWith("lmreq:")) {
                    viewer.requestLinkMic(Integer.parseInt(action.substring(6)));
                } else if (action.startsWith("wait:")) {
                    Thread.sleep((long) (Double.parseDouble(action.substring(5)) * 1000));
                } else if (action.equals("stay")) {
                    stay = true;
                } else {
                    viewer.say(action);
                }
                Thread.sleep(300);
            }
            if (stay) {
                viewer.reader.join();
            } else {
                Thread.sleep(3000);
            }
        }
    }
}
