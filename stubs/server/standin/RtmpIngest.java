/*
 * Stand-in for the platform's RTMP ingest (the CDN the anchors push to); part of the stand-in
 * server program (StandInServer starts and stops it with the HTTP side), and the push lines of the
 * live rooms.
 *
 * RTMP: listens on 127.0.0.1 (the startlive address names its port) and speaks enough RTMP to
 * take a publish (its chunks and AMF0 values read and written with the KSY stand-in's RtmpChunks
 * and Amf0): the simple handshake, the AMF0 commands connect (app "live"), createStream, publish
 * and deleteStream, and the stream's metadata (@setDataFrame onMetaData). A publish is taken when
 * its stream name is the stream key (videoId) of a live room, with or without the app's "&..."
 * suffix or the cast's "?ver=...&publisher=16"; else it is refused with NetStream.Publish.BadName.
 * Media frames are read and dropped. The room's push (publishing(roomId)) is the latest publish
 * taken for it, until its connection ends.
 *
 * Lines: switchLine(roomId) gives a live room a new stream key and sends the chat command
 * "newlivelines" {data: the publish info, as startlive gives it} to the room's anchor, who moves
 * the push to it; a run asks for it with GET standin/switchline/{roomId}. The anchor reports the
 * push's state with the chat command "authorReq" ({state} or {data: {state}}: 2 moving, 1 pushing
 * again), kept per room (authorStates(roomId)).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ksyun.media.streamer.publisher.Amf0;
import com.ksyun.media.streamer.publisher.RtmpChunks;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RtmpIngest {

    /** One publish taken: the stream name, its metadata and since when. */
    public static class Publish {
        public final int roomId;
        public final String streamName;
        public final Map<String, Object> meta = new LinkedHashMap<>();
        public final long since = System.currentTimeMillis();

        Publish(int roomId, String streamName) {
            this.roomId = roomId;
            this.streamName = streamName;
        }
    }

    private final State state;
    private final ChatServer chat;
    private final Map<Integer, Publish> pushes = new HashMap<>();
    private final Map<Integer, List<Integer>> authorStates = new HashMap<>();
    private ServerSocket serverSocket;

    RtmpIngest(State state, ChatServer chat) {
        this.state = state;
        this.chat = chat;
    }

    void register(StandInServer server) {
        server.route("standin/switchline/{roomId}", this::switchLine);
        chat.on("authorReq", this::authorReq);
    }

    /** Listens on 127.0.0.1:port (0 = a free one), names the port in the push addresses, returns it. */
    synchronized int start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        state.live.rtmpPort = serverSocket.getLocalPort();
        ServerSocket listening = serverSocket;
        Thread accept = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    Thread t = new Thread(() -> serve(socket), "standin-rtmp-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-rtmp");
        accept.setDaemon(true);
        accept.start();
        StandInServer.log("rtmp ingest listening on rtmp://127.0.0.1:" + serverSocket.getLocalPort() + "/live");
        return serverSocket.getLocalPort();
    }

    synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
            state.live.rtmpPort = 0;
        }
    }

    /** The room's push now, or null. */
    public Publish publishing(int roomId) {
        synchronized (pushes) {
            return pushes.get(roomId);
        }
    }

    /** The push states the room's anchor reported, in order. */
    public List<Integer> authorStates(int roomId) {
        synchronized (authorStates) {
            return new ArrayList<>(authorStates.getOrDefault(roomId, Collections.emptyList()));
        }
    }

    // ---- lines ----

    private Reply switchLine(Call c) {
        String base = c.baseUrl();
        String hostPort = base.substring("http://".length(), base.length() - 1);
        String host = hostPort.contains(":") ? hostPort.substring(0, hostPort.lastIndexOf(':')) : hostPort;
        int roomId;
        try {
            roomId = Integer.parseInt(c.pathParams.get("roomId"));
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "房间号不对");
        }
        return Reply.ok(switchLine(roomId, host), "线路已切换");
    }

    /**
     * Gives the live room a new stream key on this ingest (at host) and tells its anchor with
     * "newlivelines"; returns the new publish info.
     */
    public JsonObject switchLine(int roomId, String host) {
        synchronized (state) {
            LiveState.Room room = state.live.room(state, roomId);
            if (room == null || !room.live) {
                throw new ApiError(ApiError.REFUSED, "当前未开播");
            }
            room.videoId = room.roomId + "_" + state.randomHex(8) + "?key=" + state.randomHex(16);
            String rtmpUrl = "rtmp://" + host + ":" + state.live.rtmpPort + "/live";
            JsonObject info = Reply.obj("cdn", 2, "publishUrl", "standin", "HttpDNSUrl", "", "UpDNSUrl", "",
                    "rtmpUrl", rtmpUrl, "videoId", room.videoId, "fullRtmpUrl", rtmpUrl + "/" + room.videoId,
                    "isLM", room.lm ? 1 : 0);
            int told = 0;
            for (ChatServer.Member m : chat.room(roomId).members) {
                if (m.isAnchor()) {
                    m.send(Reply.obj("cmdid", "newlivelines", "data", info));
                    told++;
                }
            }
            StandInServer.log("rtmp: room " + roomId + " moved to line " + room.videoId + "; anchor told on " + told + " connection(s)");
            return info;
        }
    }

    private void authorReq(ChatServer.Member from, JsonObject message) {
        if (!from.isAnchor()) {
            return;
        }
        JsonElement s = message.get("state");
        if (s == null && message.get("data") != null && message.get("data").isJsonObject()) {
            s = message.getAsJsonObject("data").get("state");
        }
        if (s != null && s.isJsonPrimitive()) {
            synchronized (authorStates) {
                authorStates.computeIfAbsent(from.room.roomId, k -> new ArrayList<>()).add(s.getAsInt());
            }
        }
    }

    // ---- RTMP ----

    private void serve(Socket socket) {
        Publish publish = null;
        try (Socket s = socket) {
            Session session = new Session(s);
            session.handshake();
            session.setChunkSize(4096);
            while (true) {
                int[] type = new int[1];
                byte[] body = session.message(type);
                if (type[0] != 20 && type[0] != 18) {
                    continue;
                }
                List<Object> cmd = Amf0.decode(new DataInputStream(new ByteArrayInputStream(body)));
                String name = cmd.isEmpty() ? "" : String.valueOf(cmd.get(0));
                Object txn = cmd.size() > 1 ? cmd.get(1) : 0;
                if (type[0] == 18) {
                    if (publish != null && "@setDataFrame".equals(name) && cmd.size() > 2 && cmd.get(2) instanceof Map) {
                        synchronized (pushes) {
                            for (Map.Entry<?, ?> e : ((Map<?, ?>) cmd.get(2)).entrySet()) {
                                publish.meta.put(String.valueOf(e.getKey()), e.getValue());
                            }
                        }
                        StandInServer.log("rtmp: " + publish.streamName + " metadata " + publish.meta);
                    }
                } else if ("connect".equals(name)) {
                    Object app = cmd.size() > 2 && cmd.get(2) instanceof Map ? ((Map<?, ?>) cmd.get(2)).get("app") : null;
                    if (!"live".equals(app)) {
                        session.send(3, 20, 0, Amf0.encode("_error", txn, null,
                                status("error", "NetConnection.Connect.Rejected", "no application " + app)));
                        return;
                    }
                    Map<String, Object> props = new LinkedHashMap<>();
                    props.put("fmsVer", "FMS/3,0,1,123");
                    props.put("capabilities", 31);
                    session.send(3, 20, 0, Amf0.encode("_result", txn, props,
                            status("status", "NetConnection.Connect.Success", "Connection succeeded.")));
                } else if ("createStream".equals(name)) {
                    session.send(3, 20, 0, Amf0.encode("_result", txn, null, 1));
                } else if ("publish".equals(name)) {
                    String stream = cmd.size() > 3 ? String.valueOf(cmd.get(3)) : "";
                    Publish taken = take(stream);
                    if (taken == null) {
                        StandInServer.log("rtmp: publish of " + stream + " refused (no live room has this key)");
                        session.send(5, 20, 1, Amf0.encode("onStatus", 0, null,
                                status("error", "NetStream.Publish.BadName", "stream key not valid")));
                    } else {
                        end(publish);
                        publish = taken;
                        StandInServer.log("rtmp: room " + taken.roomId + " pushing " + stream);
                        session.send(5, 20, 1, Amf0.encode("onStatus", 0, null,
                                status("status", "NetStream.Publish.Start", stream + " is now published.")));
                    }
                } else if ("deleteStream".equals(name) || "FCUnpublish".equals(name) || "closeStream".equals(name)) {
                    end(publish);
                    publish = null;
                }
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            end(publish);
        }
    }

    private static Map<String, Object> status(String level, String code, String description) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("level", level);
        info.put("code", code);
        info.put("description", description);
        return info;
    }

    /** The publish of a live room's current key, made the room's push; null if no room has it. */
    private Publish take(String stream) {
        synchronized (state) {
            for (Account a : state.accounts.values()) {
                LiveState.Room room = a.isAnchor ? state.live.room(state, a.roomId) : null;
                if (room != null && room.live && !room.videoId.isEmpty()
                        && (stream.equals(room.videoId) || stream.startsWith(room.videoId + "&")
                            || stream.startsWith(room.videoId + "?"))) {
                    Publish p = new Publish(room.roomId, stream);
                    synchronized (pushes) {
                        pushes.put(room.roomId, p);
                    }
                    return p;
                }
            }
        }
        return null;
    }

    private void end(Publish publish) {
        if (publish != null) {
            synchronized (pushes) {
                if (pushes.get(publish.roomId) == publish) {
                    pushes.remove(publish.roomId);
                    StandInServer.log("rtmp: room " + publish.roomId + " stopped pushing " + publish.streamName);
                }
            }
        }
    }

    /** One client connection: the handshake and the chunk stream both ways. */
    private static final class Session extends RtmpChunks {
        Session(Socket socket) throws IOException {
            super(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
        }

        void handshake() throws IOException {
            if (in.readUnsignedByte() != 3) {
                throw new IOException("not RTMP");
            }
            byte[] c1 = new byte[1536];
            in.readFully(c1);
            byte[] s1 = new byte[1536];
            new Random().nextBytes(s1);
            for (int i = 0; i < 8; i++) {
                s1[i] = 0;
            }
            out.write(3);
            out.write(s1);
            out.write(c1);
            out.flush();
            in.readFully(new byte[1536]);
        }
    }
}
