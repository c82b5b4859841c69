/*
 * Stand-in for the KSY streamer SDK's RtmpPublisher (com.ksyun.media.streamer.publisher), which
 * is not served: the RTMP push of KSYStreamer. It speaks enough RTMP to publish a stream: the
 * simple handshake, the AMF0 commands connect, createStream and publish, the stream's metadata
 * (@setDataFrame onMetaData: the encoder settings KSYStreamer gives and the options added with
 * addMetaOption) and deleteStream on close. No media frames are sent. Failures carry the SDK's
 * error codes: -1009 host not resolved, -1006 not reachable (or not an RTMP server), -1010
 * publish refused, -1007 connection lost. start() runs one push on a thread of its own until
 * stopped; the screen streamer's and the Zego stand-in's pushes use it too.
 */
package com.ksyun.media.streamer.publisher;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RtmpPublisher {
    public static final int ERROR_CONNECT_FAILED = -1006;
    public static final int ERROR_CONNECT_BREAKED = -1007;
    public static final int ERROR_DNS_PARSE_FAILED = -1009;
    public static final int ERROR_PUBLISH_FAILED = -1010;

    /** rtmp://host[:port]/app/stream */
    private static final Pattern URL = Pattern.compile("^rtmp://([^/:]+)(?::(\\d+))?/([^/]+)/(.+)$");
    private static final int CHUNK_SIZE = 4096;
    private static final int TIMEOUT_MS = 5000;

    private final Map<String, String> metaOptions = new LinkedHashMap<>();

    public synchronized void addMetaOption(String key, String value) {
        metaOptions.put(key, value);
    }

    /** A failed push with the SDK's error code. */
    public static class PushException extends IOException {
        public final int code;

        PushException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Connects to the URL and publishes its stream with the given metadata; blocks until published. */
    public Connection publish(String url, Map<String, Object> streamInfo) throws PushException {
        Matcher m = URL.matcher(url == null ? "" : url);
        if (!m.matches()) {
            throw new PushException(ERROR_CONNECT_FAILED, "not an rtmp url: " + url);
        }
        InetAddress address;
        try {
            address = InetAddress.getByName(m.group(1));
        } catch (UnknownHostException e) {
            throw new PushException(ERROR_DNS_PARSE_FAILED, "unknown host " + m.group(1));
        }
        int port = m.group(2) == null ? 1935 : Integer.parseInt(m.group(2));
        Socket socket = new Socket();
        Connection c;
        try {
            socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
            c = new Connection(socket);
        } catch (IOException e) {
            close(socket);
            throw new PushException(ERROR_CONNECT_FAILED, address + ":" + port + ": " + e.getMessage());
        }
        Map<String, Object> meta = new LinkedHashMap<>(streamInfo);
        synchronized (this) {
            meta.putAll(metaOptions);
        }
        String tcUrl = "rtmp://" + m.group(1) + (m.group(2) == null ? "" : ":" + port) + "/" + m.group(3);
        try {
            c.setUp(m.group(3), tcUrl, m.group(4), meta);
            return c;
        } catch (PushException e) {
            c.close();
            throw e;
        } catch (IOException e) {
            c.close();
            throw new PushException(ERROR_CONNECT_FAILED, tcUrl + ": " + e);
        }
    }

    /** What a push run by start() reports, on its thread. */
    public interface Listener {
        void onPublished();

        void onFailed(PushException e);
    }

    /**
     * Publishes to the URL on a thread of its own and holds the stream until stop(); the listener
     * hears that it is published, or why it failed (nothing after stop()).
     */
    public Push start(String url, Map<String, Object> streamInfo, Listener listener) {
        Push push = new Push(url, streamInfo, listener);
        Thread thread = new Thread(push, "rtmp-push");
        thread.setDaemon(true);
        thread.start();
        return push;
    }

    /** One push, on its own thread. */
    public final class Push implements Runnable {
        private final String url;
        private final Map<String, Object> streamInfo;
        private final Listener listener;
        private boolean stopped;
        private Connection connection;

        Push(String url, Map<String, Object> streamInfo, Listener listener) {
            this.url = url;
            this.streamInfo = streamInfo;
            this.listener = listener;
        }

        @Override
        public void run() {
            Connection c;
            try {
                c = publish(url, streamInfo);
            } catch (PushException e) {
                failed(e);
                return;
            }
            synchronized (this) {
                if (stopped) {
                    c.close();
                    return;
                }
                connection = c;
            }
            listener.onPublished();
            try {
                c.awaitEnd();
            } catch (PushException e) {
                failed(e);
            }
        }

        private void failed(PushException e) {
            synchronized (this) {
                if (stopped) {
                    return;
                }
            }
            listener.onFailed(e);
        }

        /** Ends the stream (deleteStream) and its connection. */
        public synchronized void stop() {
            stopped = true;
            if (connection != null) {
                connection.close();
            }
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** One published stream. */
    public static final class Connection extends RtmpChunks {
        private final Socket socket;
        private int streamId;
        private volatile boolean closed;

        Connection(Socket socket) throws IOException {
            super(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
            this.socket = socket;
        }

        void setUp(String app, String tcUrl, String stream, Map<String, Object> meta) throws IOException {
            socket.setSoTimeout(TIMEOUT_MS);
            byte[] c1 = new byte[1536];
            new Random().nextBytes(c1);
            for (int i = 0; i < 8; i++) {
                c1[i] = 0;
            }
            synchronized (this) {
                out.write(3);
                out.write(c1);
                out.flush();
            }
            if (in.readUnsignedByte() != 3) {
                throw new IOException("not an RTMP server");
            }
            byte[] s1 = new byte[1536];
            in.readFully(s1);
            in.readFully(new byte[1536]);
            synchronized (this) {
                out.write(s1);
            }
            setChunkSize(CHUNK_SIZE);

            Map<String, Object> connect = new LinkedHashMap<>();
            connect.put("app", app);
            connect.put("type", "nonprivate");
            connect.put("flashVer", "FMLE/3.0 (compatible; KSY stand-in)");
            connect.put("tcUrl", tcUrl);
            send(3, 20, 0, Amf0.encode("connect", 1, connect));
            result(1);
            send(3, 20, 0, Amf0.encode("createStream", 2, null));
            Object id = result(2).get(3);
            streamId = id instanceof Number ? ((Number) id).intValue() : 1;
            send(8, 20, streamId, Amf0.encode("publish", 3, null, stream, "live"));
            while (true) {
                List<Object> cmd = command();
                if ("onStatus".equals(cmd.get(0)) && cmd.size() > 3 && cmd.get(3) instanceof Map) {
                    Map<?, ?> info = (Map<?, ?>) cmd.get(3);
                    if ("NetStream.Publish.Start".equals(info.get("code"))) {
                        break;
                    }
                    throw new PushException(ERROR_PUBLISH_FAILED, info.get("code") + " " + info.get("description"));
                }
            }
            send(4, 18, streamId, Amf0.encode("@setDataFrame", "onMetaData", meta));
            socket.setSoTimeout(0);
        }

        /** Reads until the connection ends: quietly after close(), else -1007. */
        public void awaitEnd() throws PushException {
            try {
                while (true) {
                    message();
                }
            } catch (IOException e) {
                if (!closed) {
                    throw new PushException(ERROR_CONNECT_BREAKED, "connection lost: " + e.getMessage());
                }
            }
        }

        /** Ends the stream (deleteStream) and closes the connection. */
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            try {
                send(3, 20, 0, Amf0.encode("deleteStream", 4, null, streamId));
            } catch (IOException ignored) {
            }
            RtmpPublisher.close(socket);
        }

        private List<Object> result(int transaction) throws IOException {
            while (true) {
                List<Object> cmd = command();
                if (cmd.size() > 1 && cmd.get(1) instanceof Number && ((Number) cmd.get(1)).intValue() == transaction) {
                    if ("_result".equals(cmd.get(0))) {
                        return cmd;
                    }
                    throw new PushException(ERROR_PUBLISH_FAILED, "refused: " + cmd);
                }
            }
        }

        private List<Object> command() throws IOException {
            while (true) {
                int[] type = new int[1];
                byte[] body = message(type);
                if (type[0] == 20) {
                    return Amf0.decode(new DataInputStream(new ByteArrayInputStream(body)));
                }
            }
        }

        private void message() throws IOException {
            message(new int[1]);
        }
    }
}
