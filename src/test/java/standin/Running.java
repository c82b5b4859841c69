package standin;

import java.nio.file.Paths;

/**
 * The stand-in server the tests run against: started once, on the port the build reserved
 * (standin.port), with the seed file; the app reaches it through api.base.url.
 */
public final class Running {
    private static StandInServer server;

    /**
     * This is synchronized, so tests that call it at the same time still start only one server.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer(Paths.get("stubs/server/seed.json"));
                // Without standin.port the argument is 0, and the port that start() returns goes
                // into the URL; for example, 8080 makes the URL end in :8080/.
                int port = server.start(Integer.getInteger("standin.port", 0));
                // api.base.url is set only here, so it exists only after the first call to
                // server().
                System.setProperty("api.base.url", "http://127.0.0.1:" + port + "/");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    private Running() {
    }
}
