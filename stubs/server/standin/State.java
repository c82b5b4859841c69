/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * Everything the stand-in holds, in memory: accounts, sessions (cookie value -> uid), SMS and
 * e-mail codes, captcha answers, one-time keys of the retrieve-password steps, game categories,
 * letters (Letters), anchor tasks (AnchorTasks).
 * Seed data comes from a JSON file (see seed.json); nothing is built in.
 *
 * The server handles one request at a time while holding this object's monitor, so handlers need
 * no locking. Tests that read or change the state while the server runs should do so through the
 * synchronized methods here or inside synchronized (state) { ... }.
 */
package standin;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class State {

    /** The seed file's format. Unknown keys (such as "_comment") are ignored. */
    static class Seed {
        Settings settings;
        List<Account> accounts;
        List<GameCategory> gameCategories;
        List<Letters.Letter> letters;
        LiveState.Seed live;
        ToolState.Release appRelease;
        List<ToolState.HelpTopic> helpTopics;
        AnchorTasks.Seed anchorTasks;
        ProfileState.Seed profile;
    }

    public static class Settings {
        /** Seconds a manual real-name review (user/cert_data) stays "under review". */
        public int certReviewSeconds = 10;
    }

    /** A game category; type 0 = game live, 1 = entertainment/outdoor (the app's "type"). */
    public static class GameCategory {
        public int type;
        public int fid;
        public int id;
        public String name = "";
        public String appIcon = "";
    }

    public Settings settings = new Settings();
    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final List<GameCategory> gameCategories = new ArrayList<>();
    public final Letters letters = new Letters();
    /** Rooms and the live catalogues (the live endpoints, LiveApi). */
    public final LiveState live = new LiveState();
    /** Update release, feedback and help centre (UpdateApi, FeedbackApi). */
    public final ToolState tools = new ToolState();
    /** The anchor tasks of the rooms (AnchorTaskApi). */
    public final AnchorTasks tasks = new AnchorTasks();
    /** Gifts, bean ledger, follows and guards of the anchors' rooms (ProfileApi). */
    public final ProfileState profile = new ProfileState();

    final Map<String, Integer> sessions = new HashMap<>();
    /** "purpose|target" -> code still waiting to be entered. */
    final Map<String, String> codes = new HashMap<>();
    /** target (bare mobile or e-mail) -> last code sent there, for tests. */
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, String> captchas = bounded(200);
    final Map<String, Integer> findpwdKeys = bounded(200);
    final Map<String, Integer> identityKeys = bounded(200);
    final Map<String, Integer> certTokens = bounded(200);
    final Random random = new Random();

    // ---- seed ----

    public synchronized void loadSeed(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            loadSeed(in);
        }
    }

    public synchronized void loadSeed(Reader in) {
        Seed seed;
        try {
            seed = Reply.GSON.fromJson(in, Seed.class);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("seed: not valid JSON: " + e.getMessage(), e);
        }
        if (seed == null) {
            return;
        }
        if (seed.settings != null) {
            settings = seed.settings;
        }
        if (seed.accounts != null) {
            for (Account a : seed.accounts) {
                addAccount(a);
            }
        }
        if (seed.gameCategories != null) {
            gameCategories.addAll(seed.gameCategories);
        }
        if (seed.letters != null) {
            letters.load(seed.letters);
        }
        if (seed.live != null) {
            live.load(seed.live);
        }
        if (seed.appRelease != null) {
            tools.release = seed.appRelease;
        }
        if (seed.helpTopics != null) {
            tools.helpTopics.addAll(seed.helpTopics);
        }
        if (seed.anchorTasks != null) {
            tasks.load(seed.anchorTasks);
        }
        if (seed.profile != null) {
            profile.load(seed.profile, live);
        }
    }

    /** Adds an account (uid 0 = assign the next one); refuses a uid, login, mobile or nickname already held. */
    public synchronized Account addAccount(Account a) {
        if (a.uid == 0) {
            a.uid = nextUid();
        }
        if (a.openIds == null) a.openIds = new LinkedHashMap<>();
        if (a.certData == null) a.certData = new LinkedHashMap<>();
        if (a.account == null) a.account = "";
        if (a.mobile == null) a.mobile = "";
        if (a.email == null) a.email = "";
        a.countryCode = normalizeCountryCode(a.countryCode);
        if (accounts.containsKey(a.uid)) {
            throw new IllegalArgumentException("uid " + a.uid + " is already used");
        }
        if (!a.account.isEmpty() && findByLogin(a.account) != null) {
            throw new IllegalArgumentException("login " + a.account + " is already used");
        }
        if (!a.mobile.isEmpty() && findByMobile(a.mobile, a.countryCode) != null) {
            throw new IllegalArgumentException("mobile " + a.mobile + " is already used");
        }
        if (findByNickname(a.nickname) != null) {
            throw new IllegalArgumentException("nickname " + a.nickname + " is already used");
        }
        accounts.put(a.uid, a);
        return a;
    }

    int nextUid() {
        int max = 10000;
        for (Integer uid : accounts.keySet()) {
            max = Math.max(max, uid);
        }
        return max + 1;
    }

    int nextRoomId() {
        int max = 100000;
        for (Account a : accounts.values()) {
            max = Math.max(max, a.roomId);
        }
        return max + 1;
    }

    // ---- look-ups ----

    /** By login name, e-mail (both ignoring case) or bound mobile. */
    public synchronized Account findByLogin(String login) {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        String s = login.trim();
        for (Account a : accounts.values()) {
            if (a.account.equalsIgnoreCase(s) || a.mobile.equals(s)
                    || (!a.email.isEmpty() && a.email.equalsIgnoreCase(s))) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account findByMobile(String mobile, String countryCode) {
        String cc = normalizeCountryCode(countryCode);
        for (Account a : accounts.values()) {
            if (!a.mobile.isEmpty() && a.mobile.equals(mobile) && normalizeCountryCode(a.countryCode).equals(cc)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account findByNickname(String nickname) {
        if (nickname == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a.nickname != null && a.nickname.equalsIgnoreCase(nickname.trim())) {
                return a;
            }
        }
        return null;
    }

    Account findByOpenId(String platform, String openId) {
        for (Account a : accounts.values()) {
            if (openId.equals(a.openIds.get(platform))) {
                return a;
            }
        }
        return null;
    }

    GameCategory findCategory(int id) {
        for (GameCategory c : gameCategories) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    // ---- sessions ----

    String newSession(Account a) {
        String token = randomHex(32);
        sessions.put(token, a.uid);
        return token;
    }

    Account sessionUser(String token) {
        Integer uid = token == null ? null : sessions.get(token);
        return uid == null ? null : accounts.get(uid);
    }

    /** Ends every session of one user (tests use it to make the app's session expire). */
    public synchronized void endSessions(int uid) {
        sessions.values().removeIf(u -> u == uid);
    }

    // ---- codes ----

    /** Makes a 6-digit code for purpose+target and prints it: the phone or mailbox is not here. */
    String sendCode(String purpose, String kind, String target, String bareTarget) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + "|" + target, code);
        lastCodes.put(bareTarget, code);
        StandInServer.log(kind + " code for " + target + ": " + code);
        return code;
    }

    /** True and forgets the code if it matches; the code stays for another try otherwise. */
    boolean checkCode(String purpose, String target, String entered) {
        String key = purpose + "|" + target;
        String code = codes.get(key);
        if (code != null && entered != null && code.equals(entered.trim())) {
            codes.remove(key);
            return true;
        }
        return false;
    }

    /** The last SMS or e-mail code sent to a mobile (without country code) or an address. */
    public synchronized String lastCode(String mobileOrEmail) {
        return lastCodes.get(mobileOrEmail);
    }

    /** The answer of a captcha key, for tests (the log also prints it). */
    public synchronized String captchaAnswer(String captchaKey) {
        return captchas.get(captchaKey);
    }

    /** Finishes a manual real-name review whose time is up. */
    void refreshCert(Account a) {
        if (a.certStatus == 1 && a.certSubmittedAt > 0
                && System.currentTimeMillis() - a.certSubmittedAt >= settings.certReviewSeconds * 1000L) {
            a.certStatus = 0;
            a.certSubmittedAt = 0;
        }
    }

    // ---- helpers ----

    /** "+86", "86", " +86 " -> "+86"; empty -> "+86". */
    static String normalizeCountryCode(String cc) {
        String s = cc == null ? "" : cc.trim();
        if (s.isEmpty()) {
            return "+86";
        }
        return s.startsWith("+") ? s : "+" + s;
    }

    String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    private static <V> Map<String, V> bounded(final int max) {
        return new LinkedHashMap<String, V>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
                return size() > max;
            }
        };
    }
}
