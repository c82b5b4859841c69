/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * Profile, income, rank and guard endpoints (the app's LetterApi/AppApi/RoomApi parts of "my
 * profile"): the weekly increments of an anchor, the gift and bean logs of the session anchor by
 * date range and offset, the fans rank (week and all time) and the guard list of a room, all
 * computed from ProfileState; the avatar upload, served back under "avatar/".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class ProfileApi {

    private final State state;
    private final ProfileState profile;

    ProfileApi(State state) {
        this.state = state;
        this.profile = state.profile;
    }

    void register(StandInServer server) {
        server.route("user/profile/weeklyinc", this::weeklyIncrease)
                .route("user/log.giftget", this::giftLog)
                .route("user/log.bean", this::beanLog)
                .route("static/v2.1/room/fansweekrank/{roomId}/{size}.json", this::fansRank)
                .route("static/v2.1/room/guardlist/{roomId}/{size}.json", this::guardList)
                .route("user/upload.avatar_file", this::uploadAvatar)
                .route("avatar/{name}", this::avatar);
    }

    /** Q uid -> {incrbean, incrfans, incrguard, totalfans}: this week's (from Monday) growth. */
    private Reply weeklyIncrease(Call c) {
        c.user();
        Account a = state.accounts.get(c.intParam("uid", 0));
        if (a == null) {
            throw new ApiError(ApiError.NOT_FOUND, "用户不存在");
        }
        ProfileState.Room room = profile.room(a.roomId);
        long since = ProfileState.weekStart();
        long beans = 0;
        for (ProfileState.BeanRecord b : room.beans) {
            if (b.action == 1 && b.time >= since) {
                beans += b.count;
            }
        }
        int fans = 0;
        for (ProfileState.Fan f : room.fans) {
            if (f.time >= since) {
                fans++;
            }
        }
        int guards = 0;
        for (ProfileState.Guard g : room.guards) {
            if (g.createTime >= since) {
                guards++;
            }
        }
        LiveState.Room liveRoom = state.live.room(state, a.roomId);
        return Reply.ok(Reply.obj("incrbean", beans, "incrfans", fans, "incrguard", guards,
                "totalfans", liveRoom == null ? room.fans.size() : liveRoom.follows));
    }

    /** F stime, etime (yyyy-MM-dd, both days included), nums, start -> {cnt, logs}: newest first. */
    private Reply giftLog(Call c) {
        ProfileState.Room room = profile.room(c.user().roomId);
        long[] range = range(c);
        List<ProfileState.GiftRecord> found = new ArrayList<>();
        for (ProfileState.GiftRecord g : room.gifts) {
            if (g.time >= range[0] && g.time < range[1]) {
                found.add(g);
            }
        }
        found.sort((a, b) -> Long.compare(b.time, a.time));
        JsonArray logs = new JsonArray();
        for (ProfileState.GiftRecord g : page(c, found)) {
            logs.add(Reply.obj("id", g.id, "uid", g.uid, "nickname", g.nickname, "type", g.type, "name", g.name,
                    "count", g.count, "orderid", g.orderId, "dateline", dateline(g.time)));
        }
        return Reply.ok(Reply.obj("cnt", found.size(), "logs", logs));
    }

    /** Same form -> {cnt, logs}: the bean ledger, newest first, each with the balance after it. */
    private Reply beanLog(Call c) {
        Account me = c.user();
        ProfileState.Room room = profile.room(me.roomId);
        long[] range = range(c);
        List<ProfileState.BeanRecord> found = new ArrayList<>();
        for (ProfileState.BeanRecord b : room.beans) {
            if (b.time >= range[0] && b.time < range[1]) {
                found.add(b);
            }
        }
        found.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id));
        Map<Integer, Long> after = profile.balances(room);
        JsonArray logs = new JsonArray();
        for (ProfileState.BeanRecord b : page(c, found)) {
            logs.add(Reply.obj("id", b.id, "uid", me.uid, "action", b.action, "count", b.count,
                    "after", after.get(b.id), "channelDesc", b.channelDesc, "orderid", b.orderId,
                    "dateline", dateline(b.time)));
        }
        return Reply.ok(Reply.obj("cnt", found.size(), "logs", logs));
    }

    /** -> {week, total}: the room's top SIZE senders by gift value this week and all time. */
    private Reply fansRank(Call c) {
        ProfileState.Room room = profile.room(roomId(c));
        int size = Math.max(1, parse(c.pathParams.get("size"), 10));
        Map<Integer, Long> total = profile.scores(room, 0);
        return Reply.ok(Reply.obj("week", rank(room, profile.scores(room, ProfileState.weekStart()), total, size),
                "total", rank(room, total, total, size)));
    }

    private JsonArray rank(ProfileState.Room room, Map<Integer, Long> scores, Map<Integer, Long> total, int size) {
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(scores.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Long> e : entries.subList(0, Math.min(size, entries.size()))) {
            int uid = e.getKey();
            list.add(Reply.obj("uid", uid, "score", e.getValue(), "nickname", nickname(room, uid),
                    "avatar", avatarOf(uid), "level", String.valueOf(ProfileState.fanLevel(total.get(uid)))));
        }
        return list;
    }

    /** -> {guard}: the room's guards still on (at most SIZE), most paid first; times in seconds. */
    private Reply guardList(Call c) {
        int roomId = roomId(c);
        int size = Math.max(1, parse(c.pathParams.get("size"), 1000));
        List<ProfileState.Guard> guards = profile.activeGuards(profile.room(roomId));
        JsonArray list = new JsonArray();
        for (ProfileState.Guard g : guards.subList(0, Math.min(size, guards.size()))) {
            list.add(Reply.obj("id", g.id, "uid", g.uid, "roomid", roomId, "nickname", g.nickname,
                    "avatar", avatarOf(g.uid), "level", g.level, "createtime", g.createTime / 1000,
                    "endtime", g.endTime / 1000, "guardCost", g.guardCost));
        }
        return Reply.ok(Reply.obj("guard", list));
    }

    /** Multipart type, file -> {show}: the session user's new avatar, served under "avatar/". */
    private Reply uploadAvatar(Call c) {
        Account me = c.user();
        Multipart form = new Multipart(c.contentType, c.body);
        byte[] image = form.bytes("file");
        if (image == null || image.length == 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "请选择图片");
        }
        String name = "avatar-" + me.uid + "-" + state.randomHex(8) + ".jpg";
        profile.avatars.put(name, image);
        me.avatar = c.baseUrl() + "avatar/" + name;
        return Reply.ok(Reply.obj("show", me.avatar), "上传成功");
    }

    /** An uploaded avatar; the app asks for sizes by appending "-big", "-medium" or "-small". */
    private Reply avatar(Call c) {
        String name = c.pathParams.get("name").replaceFirst("-(big|medium|small)$", "");
        byte[] image = profile.avatars.get(name);
        if (image == null) {
            throw new ApiError(ApiError.NOT_FOUND, "文件不存在");
        }
        boolean png = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        return Reply.raw(png ? "image/png" : "image/jpeg", image);
    }

    // ---- helpers ----

    private int roomId(Call c) {
        int roomId = parse(c.pathParams.get("roomId"), 0);
        if (state.live.room(state, roomId) == null) {
            throw new ApiError(ApiError.NOT_FOUND, "房间不存在");
        }
        return roomId;
    }

    /** [start of stime, end of etime) in ms, local time; a missing or bad date answers 400. */
    private static long[] range(Call c) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setLenient(false);
        try {
            long start = day.parse(c.require("stime", "缺少开始日期")).getTime();
            Date end = day.parse(c.require("etime", "缺少结束日期"));
            return new long[]{start, end.getTime() + 86_400_000L};
        } catch (ParseException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "日期格式错误");
        }
    }

    private static <T> List<T> page(Call c, List<T> all) {
        int start = Math.max(0, c.intParam("start", 0));
        int nums = Math.max(1, c.intParam("nums", 20));
        return start >= all.size() ? new ArrayList<>() : all.subList(start, Math.min(all.size(), start + nums));
    }

    private String nickname(ProfileState.Room room, int uid) {
        Account a = state.accounts.get(uid);
        if (a != null) {
            return a.nickname;
        }
        for (int i = room.gifts.size() - 1; i >= 0; i--) {
            if (room.gifts.get(i).uid == uid) {
                return room.gifts.get(i).nickname;
            }
        }
        return "";
    }

    private String avatarOf(int uid) {
        Account a = state.accounts.get(uid);
        return a == null ? "" : a.avatar;
    }

    private static String dateline(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
