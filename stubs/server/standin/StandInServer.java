/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * A small HTTP server (JDK com.sun.net.httpserver) that answers the app's API paths at the root
 * (the app's base URL is http://127.0.0.1:PORT/) from the in-memory State. Endpoint groups
 * register their routes here; each request is logged on one line.
 *
 * In a test:   StandInServer s = new StandInServer(Paths.get("stubs/server/seed.json"));
 *              int port = s.start(0); ... s.stop();
 * On its own:  java -cp gson.jar:classes standin.StandInServer PORT [SEED_FILE]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** Answers one request; returns the reply or throws ApiError for a non-zero code. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(Pattern pattern, List<String> names, Handler handler) {
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    private final State state = new State();
    private final ChatServer chat = new ChatServer(state);
    private final RtmpIngest ingest = new RtmpIngest(state, chat);
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer() {
        new AccountApi(state).register(this);
        new LettersApi(state).register(this);
        new LiveApi(state).register(this);
        new AnchorTaskApi(state).register(this);
        new PagesApi().register(this);
        new SettingsApi(state).register(this);
        new UpdateApi(state).register(this);
        new FeedbackApi(state).register(this);
        new ProfileApi(state).register(this);
    }

    /** With seed data from a JSON file (null = none). */
    public StandInServer(Path seedFile) throws IOException {
        this();
        if (seedFile != null) {
            state.loadSeed(seedFile);
            chat.loadSeed(seedFile);
        }
    }

    public State state() {
        return state;
    }

    /** The chat server, started and stopped with this one. */
    public ChatServer chat() {
        return chat;
    }

    /** The RTMP ingest and push lines, started and stopped with this server. */
    public RtmpIngest ingest() {
        return ingest;
    }

    /**
     * Registers a handler for a path relative to the root, e.g. "auth/user.login". "{name}" in the
     * pattern matches one path segment part and is passed as call.pathParams.get("name"),
     * e.g. "static/v2.2/game/{type}/{publisher}/publisher.json".
     */
    public StandInServer route(String pathPattern, Handler handler) {
        List<String> names = new ArrayList<>();
        StringBuilder regex = new StringBuilder();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(pathPattern);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pathPattern.substring(last, m.start()))).append("([^/]+?)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(pathPattern.substring(last)));
        routes.add(new Route(Pattern.compile(regex.toString()), names, handler));
        return this;
    }

    /** Starts listening on 127.0.0.1:port (0 = a free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        int bound = server.getAddress().getPort();
        log("listening on http://127.0.0.1:" + bound + "/");
        chat.start(0, "http://127.0.0.1:" + bound + "/");
        ingest.start(0);
        return bound;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            chat.stop();
            ingest.stop();
            server = null;
            executor = null;
            log("stopped");
        }
    }

    public synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        Call call = null;
        Reply reply;
        try {
            call = new Call(ex, state);
            reply = dispatch(call);
        } catch (ApiError e) {
            reply = Reply.error(e);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.envelope(500, ApiError.SERVER_ERROR, "stand-in error: " + e, null);
        }
        try {
            for (String cookie : call == null ? new ArrayList<String>() : call.setCookies) {
                ex.getResponseHeaders().add("Set-Cookie", cookie);
            }
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.httpStatus, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            ex.close();
            logRequest(ex, call, reply);
        }
    }

    private Reply dispatch(Call call) throws Exception {
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(call.path);
            if (m.matches()) {
                for (int i = 0; i < r.names.size(); i++) {
                    call.pathParams.put(r.names.get(i), m.group(i + 1));
                }
                synchronized (state) {
                    return r.handler.handle(call);
                }
            }
        }
        return Reply.envelope(404, ApiError.NOT_FOUND, "no such endpoint: " + call.path, null);
    }

    private static void logRequest(HttpExchange ex, Call call, Reply reply) {
        StringBuilder line = new StringBuilder();
        line.append(ex.getRequestMethod()).append(' ').append(ex.getRequestURI().getPath());
        if (call != null) {
            line.append(call.paramsForLog());
            if (call.uid != null) {
                line.append(" [uid ").append(call.uid).append(']');
            }
        }
        line.append(" -> ");
        if (reply.code != null) {
            line.append(reply.code);
            if (reply.code != 0 && reply.message != null) {
                line.append(' ').append(reply.message);
            }
        } else {
            line.append("HTTP ").append(reply.httpStatus).append(' ').append(reply.contentType)
                    .append(' ').append(reply.body.length).append(" bytes");
        }
        log(line.toString());
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
        System.out.flush();
    }

    /** java standin.StandInServer PORT [SEED_FILE] */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java standin.StandInServer PORT [SEED_FILE]   (PORT 0 = any free port)");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        StandInServer s = new StandInServer(args.length > 1 ? Paths.get(args[1]) : null);
        s.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
