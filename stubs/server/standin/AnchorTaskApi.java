/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * Anchor task endpoints (the app's AnchorTaskApi, actives/anchortask2/...): the room's tasks,
 * suggested names, adding and editing the anchor's tasks, publishing, withdrawing and finishing
 * them, viewers' invitations (sent, accepted, refused, deleted, expired ones cleared) and the
 * invitation threshold. Each change is pushed to the room over the chat server as the command the
 * app reads: AnchorTask2.publish {data: published tasks}, AnchorTask2.invite {data: invitations};
 * a viewer's gift (chat "sendgift") adds to the first published task of that gift that is not yet
 * full, and the gift that fills it pushes AnchorTask2.start {data: nickname, giftName, count,
 * avatar, name}. Every change answers with the room's tasks as "get" does.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class AnchorTaskApi {

    private static final Pattern PUBLISH_ID = Pattern.compile("id\\[\\d+\\]");

    private final State state;
    private final AnchorTasks tasks;
    private ChatServer chat;
    private StandInServer server;
    /** The base URL the app last reached this server by, for image URLs in pushes. */
    private String base;

    AnchorTaskApi(State state) {
        this.state = state;
        this.tasks = state.tasks;
    }

    void register(StandInServer server) {
        this.server = server;
        this.chat = server.chat();
        chat.onGift(this::gift);
        server.route("actives/anchortask2/get", this::get)
                .route("actives/anchortask2/tag", this::tag)
                .route("actives/anchortask2/add", this::add)
                .route("actives/anchortask2/userAdd", this::userAdd)
                .route("actives/anchortask2/publish", this::publish)
                .route("actives/anchortask2/del", this::delete)
                .route("actives/anchortask2/accept", this::accept)
                .route("actives/anchortask2/refuse", this::refuse)
                .route("actives/anchortask2/finish", this::finish)
                .route("actives/anchortask2/clear", this::clear)
                .route("actives/anchortask2/threshold", this::threshold);
    }

    // ---- rooms ----

    private AnchorTasks.Room room(Call c, int roomId) {
        base = c.baseUrl();
        AnchorTasks.Room room = tasks.room(state, roomId);
        if (room == null) {
            throw new ApiError(ApiError.NOT_FOUND, "房间不存在");
        }
        return room;
    }

    /** The session anchor's room (a roomId sent along must be that room). */
    private AnchorTasks.Room myRoom(Call c) {
        Account me = c.user();
        AnchorTasks.Room room = tasks.room(state, me.roomId);
        if (room == null || (!c.text("roomId").isEmpty() && c.intParam("roomId", 0) != me.roomId)) {
            throw new ApiError(ApiError.REFUSED, "只有主播才能设置任务");
        }
        base = c.baseUrl();
        return room;
    }

    private Reply state(AnchorTasks.Room room, String message) {
        return Reply.ok(tasks.json(state, room, base), message);
    }

    // ---- endpoints ----

    /** Q roomId -> {isOpen, list, publish, invite}. */
    private Reply get(Call c) {
        return state(room(c, c.intParam("roomId", 0)), "ok");
    }

    /** F roomId, random (how many) -> {tag: names picked at random, price: a task gift's lowest price}. */
    private Reply tag(Call c) {
        room(c, c.intParam("roomId", 0));
        List<String> pool = new ArrayList<>(tasks.tags);
        Collections.shuffle(pool, state.random);
        int n = Math.max(0, Math.min(c.intParam("random", 4), pool.size()));
        return Reply.ok(Reply.obj("tag", pool.subList(0, n), "price", tasks.settings.minPrice));
    }

    /** F roomId, name, giftId, count (+ id: edit that task) -> the room's tasks. */
    private Reply add(Call c) {
        AnchorTasks.Room room = myRoom(c);
        String name = c.require("name", "请输入任务名称");
        LiveState.Gift gift = taskGift(c);
        int count = count(c);
        AnchorTasks.Task task;
        if (c.text("id").isEmpty()) {
            task = new AnchorTasks.Task();
            task.id = tasks.nextId();
            room.tasks.add(task);
        } else {
            task = tasks.task(room, c.intParam("id", 0));
            if (task == null || task.inviteId > 0) {
                throw new ApiError(ApiError.NOT_FOUND, "任务不存在");
            }
            if (task.status == 2) {
                throw new ApiError(ApiError.REFUSED, "已发布的任务不能修改");
            }
        }
        task.name = name;
        task.giftId = gift.id;
        task.finish = count;
        pushPublished(room);
        return state(room, "任务已保存");
    }

    /** A viewer's invitation: F roomId, name, giftId, count -> {id}. */
    private Reply userAdd(Call c) {
        Account me = c.user();
        AnchorTasks.Room room = room(c, c.intParam("roomId", 0));
        if (!room.open) {
            throw new ApiError(ApiError.REFUSED, "该直播间未开启主播任务");
        }
        if (room.anchorUid == me.uid) {
            throw new ApiError(ApiError.REFUSED, "不能邀请自己");
        }
        String name = c.require("name", "请输入任务名称");
        LiveState.Gift gift = taskGift(c);
        int count = count(c);
        if (gift.price * count < room.threshold) {
            throw new ApiError(ApiError.REFUSED, "礼物总价值需达到" + room.threshold + "金币");
        }
        AnchorTasks.Invite invite = new AnchorTasks.Invite();
        invite.id = tasks.nextId();
        invite.uid = me.uid;
        invite.nickname = me.nickname;
        invite.name = name;
        invite.giftId = gift.id;
        invite.finish = count;
        invite.addTime = System.currentTimeMillis();
        invite.expireAt = invite.addTime + tasks.settings.inviteSeconds * 1000L;
        room.invites.add(invite);
        pushInvites(room);
        return Reply.ok(Reply.obj("id", invite.id), "任务邀请已发出");
    }

    /** F id[0], id[1], ... -> the room's tasks: those tasks are published. */
    private Reply publish(Call c) {
        AnchorTasks.Room room = myRoom(c);
        List<AnchorTasks.Task> chosen = new ArrayList<>();
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            if (!PUBLISH_ID.matcher(e.getKey()).matches()) {
                continue;
            }
            AnchorTasks.Task task = tasks.task(room, parse(e.getValue()));
            if (task == null || task.inviteId > 0) {
                throw new ApiError(ApiError.NOT_FOUND, "任务不存在");
            }
            if (task.status == 2) {
                throw new ApiError(ApiError.REFUSED, "任务" + task.name + "已发布");
            }
            if (!chosen.contains(task)) {
                chosen.add(task);
            }
        }
        if (chosen.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "请选择要发布的任务");
        }
        if (tasks.published(room).size() + chosen.size() > tasks.settings.maxPublished) {
            throw new ApiError(ApiError.REFUSED, "最多同时发布" + tasks.settings.maxPublished + "个任务");
        }
        for (AnchorTasks.Task task : chosen) {
            task.status = 2;
            task.progress = 0;
        }
        pushPublished(room);
        return state(room, "发布成功");
    }

    /**
     * F id -> the room's tasks. An unpublished task is deleted, a published one withdrawn (the
     * anchor's back to unpublished, gifts received kept; an invitation's removed), an invitation
     * deleted.
     */
    private Reply delete(Call c) {
        AnchorTasks.Room room = myRoom(c);
        int id = c.intParam("id", 0);
        AnchorTasks.Task task = tasks.task(room, id);
        AnchorTasks.Invite invite = tasks.invite(room, id);
        if (task != null) {
            boolean withdrawn = task.status == 2;
            if (withdrawn && task.inviteId == 0) {
                task.status = 0;
                task.progress = 0;
            } else {
                room.tasks.remove(task);
            }
            pushPublished(room);
            return state(room, withdrawn ? "任务已撤回" : "任务已删除");
        }
        if (invite != null) {
            room.invites.remove(invite);
            pushInvites(room);
            return state(room, "邀请已删除");
        }
        throw new ApiError(ApiError.NOT_FOUND, "任务不存在");
    }

    /** F id -> the room's tasks: a waiting invitation becomes a published task. */
    private Reply accept(Call c) {
        AnchorTasks.Room room = myRoom(c);
        AnchorTasks.Invite invite = waiting(room, c.intParam("id", 0));
        if (tasks.published(room).size() >= tasks.settings.maxPublished) {
            throw new ApiError(ApiError.REFUSED, "最多同时发布" + tasks.settings.maxPublished + "个任务");
        }
        room.invites.remove(invite);
        AnchorTasks.Task task = new AnchorTasks.Task();
        task.id = tasks.nextId();
        task.name = invite.name;
        task.giftId = invite.giftId;
        task.finish = invite.finish;
        task.progress = invite.finish;
        task.status = 2;
        task.inviteId = invite.id;
        task.inviterUid = invite.uid;
        task.nickname = invite.nickname;
        room.tasks.add(task);
        pushInvites(room);
        pushPublished(room);
        return state(room, "已接受任务邀请");
    }

    /** F id -> the room's tasks: a waiting invitation is refused. */
    private Reply refuse(Call c) {
        AnchorTasks.Room room = myRoom(c);
        room.invites.remove(waiting(room, c.intParam("id", 0)));
        pushInvites(room);
        return state(room, "已拒绝任务邀请");
    }

    /** F id -> the room's tasks: a full published task is done (the anchor's back to unpublished). */
    private Reply finish(Call c) {
        AnchorTasks.Room room = myRoom(c);
        AnchorTasks.Task task = tasks.task(room, c.intParam("id", 0));
        if (task == null || task.status != 2) {
            throw new ApiError(ApiError.NOT_FOUND, "任务不存在");
        }
        if (task.progress < task.finish) {
            throw new ApiError(ApiError.REFUSED, "任务还未完成");
        }
        if (task.inviteId > 0) {
            room.tasks.remove(task);
        } else {
            task.status = 0;
            task.progress = 0;
        }
        pushPublished(room);
        return state(room, "任务已完成");
    }

    /** -> the room's tasks, without the expired invitations. */
    private Reply clear(Call c) {
        AnchorTasks.Room room = myRoom(c);
        tasks.refresh(room);
        room.invites.removeIf(i -> i.status == 0);
        pushInvites(room);
        return state(room, "已清除过期邀请");
    }

    /** F price -> {price}: the lowest gift value of an invitation to this room. */
    private Reply threshold(Call c) {
        AnchorTasks.Room room = myRoom(c);
        int price = c.intParam("price", 0);
        if (price < tasks.settings.minThreshold) {
            throw new ApiError(ApiError.BAD_REQUEST, "礼物价值不能低于" + tasks.settings.minThreshold + "金币");
        }
        room.threshold = price;
        return Reply.ok(Reply.obj("price", price), "设置成功");
    }

    // ---- gifts (chat) ----

    private void gift(ChatServer.Member from, LiveState.Gift gift, int count) {
        AnchorTasks.Room room = tasks.room(state, from.room.roomId);
        if (room == null) {
            return;
        }
        for (AnchorTasks.Task task : tasks.published(room)) {
            if (task.inviteId == 0 && task.giftId == gift.id && task.progress < task.finish) {
                task.progress = Math.min(task.finish, task.progress + count);
                pushPublished(room);
                if (task.progress == task.finish) {
                    chat.push(room.roomId, Reply.obj("cmdid", "AnchorTask2.start", "data", Reply.obj(
                            "nickname", from.account.nickname, "giftName", gift.name, "count", task.finish,
                            "avatar", from.account.avatar == null ? "" : from.account.avatar, "name", task.name)));
                }
                return;
            }
        }
    }

    // ---- helpers ----

    private void pushPublished(AnchorTasks.Room room) {
        chat.push(room.roomId, Reply.obj("cmdid", "AnchorTask2.publish",
                "data", tasks.publishedJson(state, room, base())));
    }

    private void pushInvites(AnchorTasks.Room room) {
        chat.push(room.roomId, Reply.obj("cmdid", "AnchorTask2.invite",
                "data", tasks.invitesJson(state, room, base())));
    }

    private String base() {
        return base != null ? base : "http://127.0.0.1:" + server.port() + "/";
    }

    /** The invitation, still waiting for the anchor. */
    private AnchorTasks.Invite waiting(AnchorTasks.Room room, int id) {
        tasks.refresh(room);
        AnchorTasks.Invite invite = tasks.invite(room, id);
        if (invite == null) {
            throw new ApiError(ApiError.NOT_FOUND, "邀请不存在");
        }
        if (invite.status != 1) {
            throw new ApiError(ApiError.REFUSED, "邀请已过期");
        }
        return invite;
    }

    /** F giftId: a gift tasks may ask for, worth at least the lowest price. */
    private LiveState.Gift taskGift(Call c) {
        LiveState.Gift gift = AnchorTasks.gift(state, c.intParam("giftId", 0));
        if (gift == null || gift.coinType != 2) {
            throw new ApiError(ApiError.BAD_REQUEST, "请选择礼物");
        }
        if (gift.price < tasks.settings.minPrice) {
            throw new ApiError(ApiError.REFUSED, "礼物价值需大于" + tasks.settings.minPrice + "金币");
        }
        return gift;
    }

    /** F count: a whole number above 0. */
    private static int count(Call c) {
        int count = parse(c.text("count"));
        if (count <= 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "请输入正确的礼物数量");
        }
        return count;
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
