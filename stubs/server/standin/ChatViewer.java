/*
 * A viewer for the stand-in chat server (ChatServer): joins a room the way a viewer's app would
 * and sends chat lines and gifts, printing every line the server sends back.
 *
 *   java standin.ChatViewer SERVER ROOM ACCOUNT PASSWORD [ACTION...]
 *
 * SERVER is the stand-in's HTTP port (on 127.0.0.1) or base URL. The viewer logs in over HTTP
 * (auth/user.login), reads the chat address from the room info (flashvars "Servers"), gets its
 * chat ticket (public/room.viewer), then logs in to the chat server. Actions, in order:
 *   gift:PID or gift:PIDxCOUNT   send a gift of the room's gift list
 *   to:GID:TEXT                  a private line to one chat id
 *   wait:SECONDS                 pause
 *   stay                         stay in the room until interrupted
 *   anything else                a chat line to the room
 * Without "stay" it leaves 3 seconds after the last action.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

    public ChatViewer(String server) {
        String s = server.matches("\\d+") ? "http://127.0.0.1:" + server + "/" : server;
        this.baseUrl = s.endsWith("/") ? s : s + "/";
    }

    /** Logs in, reads the room's chat address and joins the room's chat. */
    public void join(int roomId, String account, String password) throws IOException {
        JsonObject user = http("auth/user.login", "account=" + enc(account) + "&password=" + enc(password));
        int uid = user.get("uid").getAsInt();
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

    public synchronized void send(JsonObject message) throws IOException {
        out.write(message.toString());
        out.write('\n');
        out.flush();
    }

    @Override
    public void close() throws IOException {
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
                received.add(JsonParser.parseString(line).getAsJsonObject());
            }
        } catch (IOException e) {
            // closed
        }
        if (echo) {
            System.out.println("-- left the room");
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
            System.err.println("usage: ChatViewer SERVER ROOM ACCOUNT PASSWORD [text | gift:PID[xCOUNT] | to:GID:TEXT | wait:S | stay]...");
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
