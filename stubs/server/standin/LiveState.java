/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * What the live endpoints hold: one room per anchor account (title, category, live state and
 * stream key, cover and its review, mutes), and the catalogues the app syncs (medals, medal tags,
 * fans medals, emoticon packages, gifts). Catalogues and room details come from the seed file's
 * "live" key; a room not named there starts from its account. The chat server (when there is one)
 * mutes and unmutes through block/unblock, and may name its address in chatServers.
 * Like State, it is read and changed while holding the State's monitor.
 */
package standin;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LiveState {

    /** The seed file's "live" format; URLs of images and zips are made by the server itself. */
    static class Seed {
        Settings settings;
        List<RoomSeed> rooms;
        List<JsonObject> medals;
        List<JsonObject> medalTags;
        List<FansMedal> fansMedals;
        List<EmotPackage> emotPackages;
        List<Gift> gifts;
    }

    public static class Settings {
        /** Seconds a new cover stays "under review" before it is approved. */
        public int coverReviewSeconds = 10;
        /** Logo position of the room's watermark (flashvars.LogoPos). */
        public int logoPos = 1;
    }

    static class RoomSeed {
        int roomId;
        String title;
        String fansTitle;
        int follows;
        long fight;
        Boolean lm;
    }

    public static class FansMedal {
        public int id;
        public List<Integer> roomIds = new ArrayList<>();
        public String startTime = "";
        public String endTime = "";
    }

    public static class EmotPackage {
        public int id;
        public String name = "";
        public long packageVersion;
        public boolean isIm;
        public int type;
        public int layoutType;
        public int mbwidth;
        public int mbheight;
        public List<Integer> gameIds = new ArrayList<>();
        public List<Integer> roomIds = new ArrayList<>();
        /** The emoticons' names, in order; their ids are their positions from 1. */
        public List<String> emots = new ArrayList<>();
    }

    public static class Gift {
        public int id;
        public int tid;
        public String name = "";
        /** 2 = a gift anchor tasks may ask for. */
        public int coinType;
        public int price;
    }

    /** A muted user of a room; type 1 = for today, 2 = for good. */
    public static class Block {
        public int type;
        public int uid;
        public String ip = "";
        public String name = "";
        public String msg = "";
        public long since;
    }

    public static class Room {
        public final int roomId;
        public final int uid;
        public String title;
        public String fansTitle = "粉丝";
        public int follows;
        /** The anchor's heat value; its level is computed from it. */
        public long fight;
        public int gameId;
        /** 1 = game or landscape, 2 = portrait entertainment. */
        public int liveStyle = 1;
        /** Whether the room takes link-mic (co-host) guests. */
        public boolean lm = true;
        public boolean live;
        /** verscr of the last start: 0 landscape, 1 portrait. */
        public int verscr;
        public String videoId = "";
        public long liveSince;
        /** URL of the cover, "" = none; status 0 under review, 1 approved, 2 refused. */
        public String cover = "";
        public int coverStatus = -1;
        public long coverSubmittedAt;
        public String coverFailure = "";
        public final List<Block> blocks = new ArrayList<>();

        Room(int roomId, int uid) {
            this.roomId = roomId;
            this.uid = uid;
        }
    }

    public Settings settings = new Settings();
    /** The chat server's address as the room info names it (flashvars.Servers); null = this server's host:port. */
    public volatile String chatServers;
    /** The RTMP ingest's port (RtmpIngest), named in the push addresses; 0 = none runs. */
    public volatile int rtmpPort;
    public final List<JsonObject> medals = new ArrayList<>();
    public final List<JsonObject> medalTags = new ArrayList<>();
    public final List<FansMedal> fansMedals = new ArrayList<>();
    public final List<EmotPackage> emotPackages = new ArrayList<>();
    public final List<Gift> gifts = new ArrayList<>();

    private final Map<Integer, RoomSeed> roomSeeds = new LinkedHashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    /** uid -> chat id (gid), given out in order. */
    final Map<Integer, Integer> gids = new LinkedHashMap<>();
    /** chat login ticket -> uid. */
    final Map<String, Integer> chatTickets = new LinkedHashMap<String, Integer>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
            return size() > 500;
        }
    };
    /** Uploaded images by file name. */
    final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
            return size() > 50;
        }
    };

    void load(Seed seed) {
        if (seed.settings != null) settings = seed.settings;
        if (seed.rooms != null) for (RoomSeed r : seed.rooms) roomSeeds.put(r.roomId, r);
        if (seed.medals != null) medals.addAll(seed.medals);
        if (seed.medalTags != null) medalTags.addAll(seed.medalTags);
        if (seed.fansMedals != null) fansMedals.addAll(seed.fansMedals);
        if (seed.emotPackages != null) emotPackages.addAll(seed.emotPackages);
        if (seed.gifts != null) gifts.addAll(seed.gifts);
    }

    /** The room of an anchor account with this room id, made on first use; null if there is none. */
    public Room room(State state, int roomId) {
        Room room = rooms.get(roomId);
        if (room != null) {
            return room;
        }
        for (Account a : state.accounts.values()) {
            if (a.isAnchor && a.roomId == roomId && roomId > 0) {
                room = new Room(roomId, a.uid);
                room.title = a.nickname + "的直播间";
                room.gameId = a.gameId;
                RoomSeed seed = roomSeeds.get(roomId);
                if (seed != null) {
                    if (seed.title != null) room.title = seed.title;
                    if (seed.fansTitle != null) room.fansTitle = seed.fansTitle;
                    room.follows = seed.follows;
                    room.fight = seed.fight;
                    if (seed.lm != null) room.lm = seed.lm;
                }
                rooms.put(roomId, room);
                return room;
            }
        }
        return null;
    }

    /** Refreshes a cover whose review time is up. */
    void refreshCover(Room room) {
        if (room.coverStatus == 0 && System.currentTimeMillis() - room.coverSubmittedAt
                >= settings.coverReviewSeconds * 1000L) {
            room.coverStatus = 1;
        }
    }

    /** A new login ticket of the user for the chat server (ChatServer's loginreq). */
    String chatTicket(State state, int uid) {
        String token = state.randomHex(24);
        chatTickets.put(token, uid);
        return token;
    }

    /** The uid a chat login ticket was given to, or null. */
    Integer chatTicketUser(String token) {
        return chatTickets.get(token);
    }

    /** The chat id of a user: the same on every call. */
    int gid(int uid) {
        Integer gid = gids.get(uid);
        if (gid == null) {
            gid = gids.size() + 1;
            gids.put(uid, gid);
        }
        return gid;
    }

    // ---- mutes (the chat server's blockuser) ----

    /** Mutes a user of the room (again: the new mute replaces the old one). */
    public void block(Room room, int type, int uid, String ip, String name, String msg) {
        unblock(room, uid);
        Block b = new Block();
        b.type = type;
        b.uid = uid;
        b.ip = ip == null ? "" : ip;
        b.name = name == null ? "" : name;
        b.msg = msg == null ? "" : msg;
        b.since = System.currentTimeMillis();
        room.blocks.add(b);
    }

    /** Ends a user's mute; false if the user was not muted. */
    public boolean unblock(Room room, int uid) {
        return room.blocks.removeIf(b -> b.uid == uid);
    }

    /** The room's mutes in force, newest first (a mute for today ends with the day). */
    public List<Block> blocks(Room room) {
        String today = day(System.currentTimeMillis());
        room.blocks.removeIf(b -> b.type == 1 && !day(b.since).equals(today));
        List<Block> list = new ArrayList<>(room.blocks);
        java.util.Collections.reverse(list);
        return list;
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}
