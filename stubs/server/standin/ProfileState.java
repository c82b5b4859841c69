/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * What the profile, income, rank and guard endpoints hold, per anchor room: the gifts viewers
 * sent (sender, gift, count, time), the anchor's bean ledger (its opening balance and entries;
 * each gift received adds its value, price x count, as income), the recent follows and the
 * guards (guard type 1..8, bought for a time). The weekly increments, income logs, fans rank
 * and guard list are computed from these; uploaded avatars are kept too.
 * Seed data comes from the seed file's "profile" key, times given as minutes before the start.
 * The chat server's gifts feed giftReceived. Like State, it is read and changed while holding the
 * State's monitor.
 */
package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileState {

    /** The seed file's "profile" format. */
    static class Seed {
        List<RoomSeed> rooms;
    }

    static class RoomSeed {
        int roomId;
        long beanStart;
        List<GiftSeed> gifts;
        List<BeanSeed> beans;
        List<FanSeed> fans;
        List<GuardSeed> guards;
    }

    static class GiftSeed {
        int uid;
        String nickname;
        int giftId;
        int count = 1;
        long minutesAgo;
    }

    static class BeanSeed {
        int action = 1;
        long count;
        String channelDesc = "";
        long minutesAgo;
    }

    static class FanSeed {
        int uid;
        String nickname;
        long minutesAgo;
    }

    static class GuardSeed {
        int uid;
        String nickname;
        int level = 1;
        long minutesAgo;
        int days = 30;
        double guardCost;
    }

    /** A gift a viewer sent to the room. */
    public static class GiftRecord {
        public int id;
        public int uid;
        public String nickname;
        public int giftId;
        public int type;
        public String name;
        public int count;
        /** price x count. */
        public long value;
        public String orderId;
        public long time;
    }

    /** One entry of the anchor's bean ledger; action 1 = income, 2 = expense. */
    public static class BeanRecord {
        public int id;
        public int action;
        public long count;
        public String channelDesc;
        public String orderId;
        public long time;
    }

    public static class Fan {
        public int uid;
        public String nickname;
        public long time;
    }

    /** A guard of the room: type (level) 1..8, from createTime to endTime (ms). */
    public static class Guard {
        public int id;
        public int uid;
        public String nickname;
        public int level;
        public long createTime;
        public long endTime;
        public double guardCost;
    }

    public static class Room {
        public final int roomId;
        /** Bean balance before the first ledger entry. */
        public long beanStart;
        public final List<GiftRecord> gifts = new ArrayList<>();
        public final List<BeanRecord> beans = new ArrayList<>();
        public final List<Fan> fans = new ArrayList<>();
        public final List<Guard> guards = new ArrayList<>();

        Room(int roomId) {
            this.roomId = roomId;
        }
    }

    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private int nextId = 1;
    /** Uploaded avatars by file name. */
    final Map<String, byte[]> avatars = new LinkedHashMap<String, byte[]>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
            return size() > 50;
        }
    };

    /** Loads the seed; gifts are looked up in the live gift list, so the live seed comes first. */
    void load(Seed seed, LiveState live) {
        if (seed.rooms == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (RoomSeed r : seed.rooms) {
            Room room = room(r.roomId);
            room.beanStart = r.beanStart;
            if (r.beans != null) {
                for (BeanSeed b : r.beans) {
                    addBean(room, b.action, b.count, b.channelDesc, now - b.minutesAgo * 60_000);
                }
            }
            if (r.gifts != null) {
                for (GiftSeed g : r.gifts) {
                    LiveState.Gift gift = gift(live, g.giftId);
                    if (gift == null) {
                        throw new IllegalArgumentException("seed: profile gift " + g.giftId + " is not in live.gifts");
                    }
                    addGift(room, g.uid, g.nickname, gift, g.count, now - g.minutesAgo * 60_000);
                }
            }
            if (r.fans != null) {
                for (FanSeed f : r.fans) {
                    addFan(room, f.uid, f.nickname, now - f.minutesAgo * 60_000);
                }
            }
            if (r.guards != null) {
                for (GuardSeed g : r.guards) {
                    addGuard(room, g.uid, g.nickname, g.level, now - g.minutesAgo * 60_000, g.days, g.guardCost);
                }
            }
        }
    }

    /** The room's records, made empty on first use. */
    public Room room(int roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room(roomId);
            rooms.put(roomId, room);
        }
        return room;
    }

    // ---- hooks ----

    /** A viewer sent count of a gift to the room now: a gift log entry and the anchor's bean income. */
    public GiftRecord giftReceived(int roomId, int uid, String nickname, LiveState.Gift gift, int count) {
        return addGift(room(roomId), uid, nickname, gift, count, System.currentTimeMillis());
    }

    // ---- what the endpoints compute ----

    /** The bean balance after each ledger entry, by entry id (entries in time order). */
    public Map<Integer, Long> balances(Room room) {
        List<BeanRecord> ordered = new ArrayList<>(room.beans);
        ordered.sort((a, b) -> a.time != b.time ? Long.compare(a.time, b.time) : Integer.compare(a.id, b.id));
        Map<Integer, Long> after = new LinkedHashMap<>();
        long balance = room.beanStart;
        for (BeanRecord b : ordered) {
            balance += b.action == 1 ? b.count : -b.count;
            after.put(b.id, balance);
        }
        return after;
    }

    /** Guards whose time is not over, most paid first. */
    public List<Guard> activeGuards(Room room) {
        long now = System.currentTimeMillis();
        List<Guard> list = new ArrayList<>();
        for (Guard g : room.guards) {
            if (g.endTime > now) {
                list.add(g);
            }
        }
        list.sort((a, b) -> a.guardCost != b.guardCost ? Double.compare(b.guardCost, a.guardCost)
                : Long.compare(a.createTime, b.createTime));
        return list;
    }

    /** The senders' gift value (uid -> value, in order of first gift) since a time (0 = all time). */
    public Map<Integer, Long> scores(Room room, long since) {
        Map<Integer, Long> scores = new LinkedHashMap<>();
        for (GiftRecord g : room.gifts) {
            if (g.time >= since) {
                scores.merge(g.uid, g.value, Long::sum);
            }
        }
        return scores;
    }

    /** A fan's level (1..30) from the value of all the fan's gifts to the room: 1 + sqrt(value / 100). */
    public static int fanLevel(long totalValue) {
        return (int) Math.min(30, 1 + (long) Math.sqrt(totalValue / 100.0));
    }

    /** Monday 00:00 of this week, local time. */
    public static long weekStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int daysSinceMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DATE, -daysSinceMonday);
        return c.getTimeInMillis();
    }

    // ---- records ----

    private GiftRecord addGift(Room room, int uid, String nickname, LiveState.Gift gift, int count, long time) {
        GiftRecord g = new GiftRecord();
        g.id = nextId++;
        g.uid = uid;
        g.nickname = nickname == null ? "" : nickname;
        g.giftId = gift.id;
        g.type = gift.tid;
        g.name = gift.name;
        g.count = count;
        g.value = (long) gift.price * count;
        g.orderId = orderId("G", g.id, time);
        g.time = time;
        room.gifts.add(g);
        addBean(room, 1, g.value, "收到礼物 " + gift.name + "x" + count, time);
        return g;
    }

    private BeanRecord addBean(Room room, int action, long count, String channelDesc, long time) {
        BeanRecord b = new BeanRecord();
        b.id = nextId++;
        b.action = action == 1 ? 1 : 2;
        b.count = count;
        b.channelDesc = channelDesc == null ? "" : channelDesc;
        b.orderId = orderId("B", b.id, time);
        b.time = time;
        room.beans.add(b);
        return b;
    }

    private void addFan(Room room, int uid, String nickname, long time) {
        Fan f = new Fan();
        f.uid = uid;
        f.nickname = nickname == null ? "" : nickname;
        f.time = time;
        room.fans.add(f);
    }

    private Guard addGuard(Room room, int uid, String nickname, int level, long createTime, int days, double cost) {
        Guard g = new Guard();
        g.id = nextId++;
        g.uid = uid;
        g.nickname = nickname == null ? "" : nickname;
        g.level = level;
        g.createTime = createTime;
        g.endTime = createTime + days * 86_400_000L;
        g.guardCost = cost;
        room.guards.add(g);
        return g;
    }

    private static LiveState.Gift gift(LiveState live, int id) {
        for (LiveState.Gift g : live.gifts) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    private static String orderId(String prefix, int id, long time) {
        return prefix + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(time))
                + String.format("%06d", id);
    }
}
