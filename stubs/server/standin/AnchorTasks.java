/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * What the anchor task endpoints (AnchorTaskApi) hold, per anchor room: whether tasks are open
 * there, the anchor's tasks (templates; status 2 = published, at most maxPublished at a time, with
 * the gifts received so far), the tasks accepted from viewers' invitations, the viewers'
 * invitations (status 1 waiting for the anchor until they expire, 0 expired) and the lowest gift
 * value an invitation must reach (threshold). Tasks and invitations share one id sequence, so an
 * id names one thing. Seed: the seed file's "anchorTasks" key (settings, the name tags the add
 * dialog suggests, and per room its tasks and invitations).
 * Like State, it is read and changed while holding the State's monitor.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnchorTasks {

    static class Seed {
        Settings settings;
        List<String> tags;
        List<RoomSeed> rooms;
    }

    public static class Settings {
        /** Rooms the seed does not name: tasks open there. */
        public boolean open = true;
        /** The lowest price of a task's gift (the tag reply's "price"). */
        public int minPrice = 100;
        /** Published tasks at a time (the app shows "n/5"). */
        public int maxPublished = 5;
        /** Seconds an invitation waits for the anchor. */
        public int inviteSeconds = 300;
        /** The lowest threshold an anchor may set, and the threshold of a new room. */
        public int minThreshold = 100;
    }

    static class RoomSeed {
        int roomId;
        Boolean open;
        int threshold;
        List<TaskSeed> tasks;
        List<InviteSeed> invites;
    }

    static class TaskSeed {
        String name;
        int giftId;
        int count;
        boolean published;
        int progress;
    }

    static class InviteSeed {
        int uid;
        String name;
        int giftId;
        int count;
        /** Seconds since it was sent (past inviteSeconds = already expired). */
        int secondsAgo;
    }

    /** An anchor's task, or (inviteId > 0) one accepted from a viewer's invitation. */
    public static class Task {
        public int id;
        public String name = "";
        public int giftId;
        public int finish;
        public int progress;
        /** 0 = not published, 2 = published. */
        public int status;
        public int inviteId;
        public int inviterUid;
        public String nickname = "";
    }

    /** A viewer's invitation: the viewer offers count gifts for the anchor to perform name. */
    public static class Invite {
        public int id;
        public int uid;
        public String nickname = "";
        public String name = "";
        public int giftId;
        public int finish;
        public long addTime;
        public long expireAt;
        /** 1 = waiting for the anchor, 0 = expired. */
        public int status = 1;
    }

    public static class Room {
        public final int roomId;
        public final int anchorUid;
        public boolean open;
        public int threshold;
        public final List<Task> tasks = new ArrayList<>();
        public final List<Invite> invites = new ArrayList<>();

        Room(int roomId, int anchorUid) {
            this.roomId = roomId;
            this.anchorUid = anchorUid;
        }
    }

    public Settings settings = new Settings();
    public final List<String> tags = new ArrayList<>();
    private final Map<Integer, RoomSeed> roomSeeds = new LinkedHashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private int lastId;

    void load(Seed seed) {
        if (seed.settings != null) settings = seed.settings;
        if (seed.tags != null) tags.addAll(seed.tags);
        if (seed.rooms != null) for (RoomSeed r : seed.rooms) roomSeeds.put(r.roomId, r);
    }

    public int nextId() {
        return ++lastId;
    }

    /** The tasks of an anchor's room, made on first use (from the seed); null if there is no such room. */
    public Room room(State state, int roomId) {
        Room room = rooms.get(roomId);
        if (room != null) {
            return room;
        }
        LiveState.Room live = state.live.room(state, roomId);
        if (live == null) {
            return null;
        }
        room = new Room(roomId, live.uid);
        room.open = settings.open;
        room.threshold = settings.minThreshold;
        rooms.put(roomId, room);
        RoomSeed seed = roomSeeds.get(roomId);
        if (seed != null) {
            if (seed.open != null) room.open = seed.open;
            if (seed.threshold > 0) room.threshold = seed.threshold;
            if (seed.tasks != null) {
                for (TaskSeed s : seed.tasks) {
                    Task t = new Task();
                    t.id = nextId();
                    t.name = s.name;
                    t.giftId = s.giftId;
                    t.finish = s.count;
                    t.status = s.published ? 2 : 0;
                    t.progress = s.published ? Math.min(s.progress, s.count) : 0;
                    room.tasks.add(t);
                }
            }
            if (seed.invites != null) {
                long now = System.currentTimeMillis();
                for (InviteSeed s : seed.invites) {
                    Account viewer = state.accounts.get(s.uid);
                    Invite i = new Invite();
                    i.id = nextId();
                    i.uid = s.uid;
                    i.nickname = viewer == null ? "" : viewer.nickname;
                    i.name = s.name;
                    i.giftId = s.giftId;
                    i.finish = s.count;
                    i.addTime = now - s.secondsAgo * 1000L;
                    i.expireAt = i.addTime + settings.inviteSeconds * 1000L;
                    room.invites.add(i);
                }
            }
        }
        return room;
    }

    /** Invitations whose time is up become expired. */
    void refresh(Room room) {
        long now = System.currentTimeMillis();
        for (Invite i : room.invites) {
            if (i.status == 1 && now >= i.expireAt) {
                i.status = 0;
            }
        }
    }

    public List<Task> published(Room room) {
        List<Task> list = new ArrayList<>();
        for (Task t : room.tasks) {
            if (t.status == 2) {
                list.add(t);
            }
        }
        return list;
    }

    public Task task(Room room, int id) {
        for (Task t : room.tasks) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    public Invite invite(Room room, int id) {
        for (Invite i : room.invites) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }

    // ---- as the app reads them ----

    /** {isOpen, list (the anchor's tasks), publish (published tasks), invite (invitations, newest first)}. */
    JsonObject json(State state, Room room, String base) {
        refresh(room);
        JsonArray list = new JsonArray();
        JsonArray invites = new JsonArray();
        for (Task t : room.tasks) {
            if (t.inviteId == 0) {
                list.add(json(state, t, base));
            }
        }
        for (Invite i : newestFirst(room)) {
            invites.add(json(state, room, i, base));
        }
        JsonObject o = new JsonObject();
        o.addProperty("isOpen", room.open ? 1 : 0);
        o.add("list", list);
        o.add("publish", publishedJson(state, room, base));
        o.add("invite", invites);
        return o;
    }

    JsonArray publishedJson(State state, Room room, String base) {
        JsonArray publish = new JsonArray();
        for (Task t : published(room)) {
            publish.add(json(state, t, base));
        }
        return publish;
    }

    JsonArray invitesJson(State state, Room room, String base) {
        refresh(room);
        JsonArray invites = new JsonArray();
        for (Invite i : newestFirst(room)) {
            invites.add(json(state, room, i, base));
        }
        return invites;
    }

    /** The invitations as the app lists them: the newest first. */
    private static List<Invite> newestFirst(Room room) {
        List<Invite> list = new ArrayList<>(room.invites);
        list.sort((a, b) -> Long.compare(b.addTime, a.addTime));
        return list;
    }

    JsonObject json(State state, Task t, String base) {
        LiveState.Gift gift = gift(state, t.giftId);
        return Reply.obj("id", t.id, "name", t.name, "giftId", t.giftId,
                "giftName", gift == null ? "" : gift.name, "giftIcon", giftIcon(base, t.giftId),
                "finish", t.finish, "progress", t.progress, "status", t.status,
                "inviteId", t.inviteId, "nickname", t.nickname);
    }

    JsonObject json(State state, Room room, Invite i, String base) {
        LiveState.Gift gift = gift(state, i.giftId);
        long left = i.status == 1 ? Math.max(0, (i.expireAt - System.currentTimeMillis()) / 1000) : 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return Reply.obj("id", i.id, "roomId", room.roomId, "anchorId", room.anchorUid, "uid", i.uid,
                "nickname", i.nickname, "name", i.name, "giftId", i.giftId,
                "giftName", gift == null ? "" : gift.name, "giftIcon", giftIcon(base, i.giftId),
                "gold", gift == null ? 0 : gift.price * i.finish, "duration", left,
                "finish", i.finish, "progress", 0, "status", i.status,
                "addTime", format.format(new Date(i.addTime)), "expireTime", format.format(new Date(i.expireAt)));
    }

    static LiveState.Gift gift(State state, int id) {
        for (LiveState.Gift g : state.live.gifts) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /** The gift's image as the gifts endpoint serves it. */
    static String giftIcon(String base, int giftId) {
        return base + "static/img/gift-" + giftId + ".png";
    }
}
