/*
 * Keeps a single chat-server connection for the app and fans its lines out to subscribers. connect
 * and disconnect bump generation and swap the Session under the instance lock. Each Session runs
 * its own daemon thread: it fetches serverInfo if it is missing, opens a socket, writes the login
 * and pushes each line into the shared replay subject, tagged with its generation. messagesOf
 * filters that subject by the current generation and by cmdid. send queues writes on one sender
 * thread through the session seen at call time.
 */
package com.ralvalor.live.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.live.LiveDataManager;
import com.ralvalor.live.bean.ChatServerInfo;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 直播间聊天服务器的连接.
 * <p>
 * TCP, one JSON object per line (UTF-8) both ways; each object names its command in "cmdid".
 * {@link #connect} fetches this user's chat identity (public/room.viewer), connects to the first
 * reachable address of the room's server list ("host:port", several separated by "," or ";"),
 * logs in for the room with {"cmdid":"loginreq","roomid","uid","gid","token"} and then hands every
 * line it reads to the subscribers of {@link #messagesOf}. A dropped connection is made again
 * after a pause until {@link #disconnect} is called; subscribers never see an error.
 * <p>
 * Screens subscribe right before connecting, on io threads, so a subscription may start after the
 * first answers (loginresp) arrive: messages are kept for {@link #REPLAY_SECONDS} and handed to
 * later subscribers too, those of an earlier connection excepted.
 */
public class ChatConnection {

    private static final String TAG = "ChatConnection";
    /**
     * The timeout applies to each address. With three unreachable addresses, one round can take up
     * to 15 s before the 3 s pause.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * The pause between rounds, also taken after the server ends the stream normally.
     */
    private static final long RETRY_DELAY_MS = 3000;
    private static final long REPLAY_SECONDS = 2;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ChatConnection instance;

    /**
     * toSerialized allows onNext from several session threads, since an old worker can still be
     * finishing a line while a new one starts. The replay window is timed on the computation
     * scheduler's clock.
     */
    private final Subject<Message> messages = ReplaySubject.<Message>createWithTime(REPLAY_SECONDS, TimeUnit.SECONDS,
            Schedulers.computation()).toSerialized();
    /** Counts connect and disconnect calls; messages of an older count are not handed on. */
    private volatile int generation;
    /** Sends go out one after another on this thread, never on the caller's. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * The first session fetches it and later sessions reuse it, even for another room, until
     * disconnect clears it.
     */
    private volatile ChatServerInfo serverInfo;
    /**
     * Read and replaced only while holding the instance lock.
     */
    private Session session;

    public static synchronized ChatConnection getInstance() {
        if (instance == null) {
            instance = new ChatConnection();
        }
        return instance;
    }

    private ChatConnection() {
    }

    /**
     * Connects to the chat server of a room and logs in; a connection made before is closed first.
     *
     * @param servers the room info's flashvars "Servers": "host:port[,host:port...]"
     * @param roomId  the room to join
     */
    public synchronized void connect(String servers, int roomId) {
        // Closing the old session first stops its read loop, so it pushes no more lines once the
        // new one starts.
        if (session != null) {
            session.close();
        }
        // The number is bumped before the session is created, so the new session tags its lines
        // with it. Example: the first connect gives 1 and a second gives 2; a line session 1 was
        // still reading is tagged 1 and filtered out.
        generation++;
        session = new Session(servers, roomId, generation);
        session.start();
    }

    public synchronized void disconnect() {
        // Bumping here as well hides the closed connection's replayed lines from new subscribers.
        generation++;
        if (session != null) {
            session.close();
            session = null;
        }
        // Clearing the identity makes the next connect fetch a fresh gid and token.
        serverInfo = null;
    }

    /** Sends one command; without a live connection it is dropped. */
    public void send(final JsonObject message) {
        final Session current;
        // The lock is held only to read the field. If connect swaps the session before the queued
        // task runs, the write goes to the old session and its closed flag drops it.
        synchronized (this) {
            current = session;
        }
        if (current == null) {
            Log.w(TAG, "not connected, dropped: " + message);
            return;
        }
        // One sender thread keeps commands in call order and keeps network writes off the caller's
        // thread.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                current.write(message);
            }
        });
    }

    /** The messages whose cmdid is one of the given ones. */
    public Observable<JsonObject> messagesOf(String... cmdids) {
        // With no cmdids given, the filter matches nothing.
        final List<String> wanted = Arrays.asList(cmdids);
        return messages.filter(new Predicate<Message>() {
            @Override
            public boolean test(Message message) {
                JsonElement cmdid = message.json.get("cmdid");
                // generation is read at each message, not at subscribe time, so one subscription
                // carries on across reconnects. A cmdid that is missing, an object or an array is
                // skipped, and a numeric cmdid is compared by its text, e.g. 5 as "5".
                return message.generation == generation
                        && cmdid != null && cmdid.isJsonPrimitive() && wanted.contains(cmdid.getAsString());
            }
        }).map(new Function<Message, JsonObject>() {
            @Override
            public JsonObject apply(Message message) {
                return message.json;
            }
        });
    }

    /** The messages of one cmdid. */
    public Observable<JsonObject> messagesOfCmd(String cmdid) {
        return messagesOf(cmdid);
    }

    /** This user's chat identity (gid), once fetched by connect; null before. */
    public ChatServerInfo getServerInfo() {
        return serverInfo;
    }

    /** "a:1, b:2;c:3" -> the addresses in order; entries without a valid port are skipped. */
    static List<InetSocketAddress> parseServers(String servers) {
        List<InetSocketAddress> list = new ArrayList<>();
        if (TextUtils.isEmpty(servers)) {
            return list;
        }
        // Entries are split on runs of commas, semicolons and whitespace. createUnresolved does no
        // name lookup; that happens in open on each attempt.
        for (String entry : servers.split("[,;\\s]+")) {
            // The last colon divides host from port, so "h:1:80" gives host "h:1".
            int colon = entry.lastIndexOf(':');
            // Entries with no colon (-1) or an empty host (0) are skipped.
            if (colon <= 0) {
                continue;
            }
            try {
                int port = Integer.parseInt(entry.substring(colon + 1));
                list.add(InetSocketAddress.createUnresolved(entry.substring(0, colon), port));
            } catch (NumberFormatException e) {
                Log.w(TAG, "bad server entry: " + entry);
            }
        }
        return list;
    }

    /** A message with the number of the connection it came in on. */
    private static class Message {
        final int generation;
        final JsonObject json;

        Message(int generation, JsonObject json) {
            this.generation = generation;
            this.json = json;
        }
    }

    /** One connect() call: its worker thread, its socket, until closed. */
    private class Session implements Runnable {
        private final String servers;
        private final int roomId;
        private final int generation;
        private final Thread thread;
        private volatile boolean closed;
        /**
         * socket and writer are set by the worker thread, cleared by close from the caller's
         * thread and read by the sender thread.
         */
        private volatile Socket socket;
        private volatile Writer writer;

        Session(String servers, int roomId, int generation) {
            this.servers = servers;
            this.roomId = roomId;
            this.generation = generation;
            // The thread is named for the room and made a daemon so it does not hold the process
            // open.
            this.thread = new Thread(this, "chat-connection-" + roomId);
            this.thread.setDaemon(true);
        }

        void start() {
            thread.start();
        }

        void close() {
            // The flag goes first so the worker sees it. Closing the socket makes a blocked
            // readLine fail, and the interrupt ends a pending sleep.
            closed = true;
            closeSocket();
            thread.interrupt();
        }

        @Override
        public void run() {
            // Each round fetches the identity if it is missing, opens a socket, reads until the
            // stream ends or fails, closes the socket and then pauses before trying again.
            while (!closed) {
                try {
                    if (serverInfo == null) {
                        // This blocks the worker. If the fetch errors, blockingFirst throws, and
                        // the round is retried after the pause.
                        serverInfo = LiveDataManager.getInstance().getChatServerInfo().blockingFirst();
                    }
                    Socket s = open();
                    if (s != null) {
                        // readLoop returns normally at end of stream, so a connection closed by
                        // the server also leads to a reconnect.
                        readLoop(s);
                    }
                } catch (Exception e) {
                    if (!closed) {
                        Log.w(TAG, "chat connection: " + e);
                    }
                } finally {
                    closeSocket();
                }
                if (!closed) {
                    try {
                        Thread.sleep(RETRY_DELAY_MS);
                    } catch (InterruptedException e) {
                        // An interrupt here comes from close, so the thread ends at once.
                        return;
                    }
                }
            }
        }

        /** The first address that accepts, with the login already written; null if none does. */
        private Socket open() throws IOException {
            // The list is parsed every round, so retries always start again from the first entry.
            List<InetSocketAddress> addresses = parseServers(servers);
            if (addresses.isEmpty()) {
                // An empty list makes each round return null and pause, repeating until
                // disconnect.
                Log.w(TAG, "no chat server in \"" + servers + "\"");
            }
            for (InetSocketAddress address : addresses) {
                if (closed) {
                    return null;
                }
                Socket s = new Socket();
                try {
                    // The name is resolved now, on each attempt. A name that cannot be resolved
                    // makes connect throw, and the address counts as unreachable.
                    s.connect(new InetSocketAddress(address.getHostString(), address.getPort()), CONNECT_TIMEOUT_MS);
                } catch (IOException e) {
                    Log.w(TAG, "cannot reach " + address + ": " + e);
                    s.close();
                    continue;
                }
                // The socket is published before the closed check. A close racing with this step
                // either closes the socket itself or makes this check return null, and the finally
                // in run then closes it.
                socket = s;
                writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
                if (closed) {
                    return null;
                }
                JsonObject login = new JsonObject();
                login.addProperty("cmdid", "loginreq");
                login.addProperty("roomid", roomId);
                login.addProperty("uid", SessionManager.getInstance().getUserInfo().getUid());
                login.addProperty("gid", serverInfo.getGid());
                login.addProperty("token", serverInfo.getToken());
                // The login uses the same write as send. If the write fails, the socket is closed
                // and readLoop's read on it throws, which starts a new round.
                write(login);
                return s;
            }
            return null;
        }

        private void readLoop(Socket s) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // readLine blocks. closed is checked again before each line.
            while (!closed && (line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JsonObject json;
                try {
                    // Malformed text and JSON that is not an object both throw a RuntimeException,
                    // so the line is skipped and the connection kept.
                    json = new JsonParser().parse(line).getAsJsonObject();
                } catch (RuntimeException e) {
                    Log.w(TAG, "not a JSON object: " + line);
                    continue;
                }
                if (!closed) {
                    // Lines are tagged with this session's generation, not the current one, so
                    // lines from a replaced session fail the filter.
                    messages.onNext(new Message(generation, json));
                }
            }
        }

        void write(JsonObject message) {
            // The writer is copied to a local because closeSocket may clear the field from another
            // thread.
            Writer w = writer;
            if (w == null || closed) {
                Log.w(TAG, "not connected, dropped: " + message);
                return;
            }
            try {
                // The worker's login and the sender thread's commands can share one writer. The
                // lock keeps each JSON line and its newline together.
                synchronized (w) {
                    w.write(message.toString());
                    w.write('\n');
                    w.flush();
                }
            } catch (IOException e) {
                Log.w(TAG, "send failed: " + e);
                // Closing the socket makes the worker's read fail, so the worker reconnects.
                closeSocket();
            }
        }

        private void closeSocket() {
            // The fields are cleared before closing, so later writes find no writer and drop their
            // message, and a second call finds no socket.
            Socket s = socket;
            socket = null;
            writer = null;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
