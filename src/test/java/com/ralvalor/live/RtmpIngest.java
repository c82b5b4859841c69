package com.ralvalor.live;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * An RTMP ingest on this machine for the screen-cast tests: it answers the RTMP handshake and
 * holds the connection (a publish taken), or, refusing, closes each connection at once.
 */
public final class RtmpIngest implements Closeable {
    private final ServerSocket server;
    private final List<Socket> publishers = new ArrayList<>();

    public RtmpIngest(boolean accepting) throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    if (!accepting) {
                        s.close();
                        continue;
                    }
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] c0c1 = new byte[1 + 1536];
                    in.readFully(c0c1);
                    OutputStream out = s.getOutputStream();
                    out.write(3);
                    out.write(new byte[1536]);
                    out.write(c0c1, 1, 1536);
                    in.readFully(new byte[1536]);
                    synchronized (publishers) {
                        publishers.add(s);
                    }
                    Thread reader = new Thread(() -> {
                        try {
                            while (in.read() != -1) {
                                // media is not looked at
                            }
                        } catch (IOException ignored) {
                        }
                        synchronized (publishers) {
                            publishers.remove(s);
                        }
                    }, "rtmp-publisher");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException ignored) {
                }
            }
        }, "rtmp-ingest");
        thread.setDaemon(true);
        thread.start();
    }

    /** The push address of a stream on this ingest. */
    public String url(String path) {
        return "rtmp://127.0.0.1:" + server.getLocalPort() + "/" + path;
    }

    /** Streams being pushed now. */
    public int publishing() {
        synchronized (publishers) {
            return publishers.size();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (publishers) {
            for (Socket s : publishers) {
                s.close();
            }
        }
    }
}
