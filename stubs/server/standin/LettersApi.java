/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * Letter endpoints (the app's LetterApi, user/letter.*): inbox and outbox by page, grouped by day
 * ("今天", "昨天", else yyyy-MM-dd); a letter's detail (reading marks it read); recipient check by
 * nickname; write and reply (refused when the recipient refuses the sender); delete from one box;
 * refuse or accept a sender's letters. All for the session user; without one, code 100.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class LettersApi {

    /** Letters per page. */
    static final int PER_PAGE = 10;
    /** user/letter.set's type values (the app's LetterState). */
    static final int REFUSE = 1;
    static final int RECEIVE = 0;
    /** user/letter.delete's rf values (the app's LetterType). */
    static final int INBOX = 1;
    static final int OUTBOX = 2;

    private final State state;

    LettersApi(State state) {
        this.state = state;
    }

    void register(StandInServer server) {
        server.route("user/letter.inbox", c -> box(c, true))
                .route("user/letter.outbox", c -> box(c, false))
                .route("user/letter.detail", this::detail)
                .route("user/letter.user_check", this::userCheck)
                .route("user/letter.write", c -> write(c, false))
                .route("user/letter.reply", c -> write(c, true))
                .route("user/letter.delete", this::delete)
                .route("user/letter.set", this::set);
    }

    /** F page (1-based) -> {total, per, list: {day: [letters]}}; a page past the end has an empty list. */
    private Reply box(Call c, boolean inbox) {
        Account user = c.user();
        List<Letters.Letter> box = state.letters.box(user.uid, inbox);
        int page = Math.max(1, c.intParam("page", 1));
        JsonObject list = new JsonObject();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(box.size(), page * PER_PAGE); i++) {
            Letters.Letter l = box.get(i);
            String day = dayLabel(l.time);
            if (!list.has(day)) {
                list.add(day, new JsonArray());
            }
            list.getAsJsonArray(day).add(item(user, l, inbox));
        }
        return Reply.ok(Reply.obj("total", box.size(), "per", PER_PAGE, "list", list));
    }

    /** A list row: uid and nickname are the other side's (inbox: the sender, outbox: the recipient). */
    private JsonObject item(Account user, Letters.Letter l, boolean inbox) {
        Account other = state.accounts.get(inbox ? l.from : l.to);
        return Reply.obj(
                "id", l.id,
                "uid", other.uid,
                "title", l.title,
                "nickname", other.nickname,
                "avatar", other.avatar,
                "refuse", state.letters.refuses(user.uid, other.uid),
                "readtype", l.read ? 1 : 0,
                "dateline", time(l.time));
    }

    /** F id -> the letter; uid = sender, touid = recipient, nickname/avatar = the other side's. */
    private Reply detail(Call c) {
        Account user = c.user();
        Letters.Letter l = ownLetter(user, c.intParam("id", 0));
        boolean received = l.to == user.uid && !l.deletedByRecipient;
        if (received) {
            l.read = true;
        }
        Account other = state.accounts.get(received ? l.from : l.to);
        return Reply.ok(Reply.obj(
                "id", l.id,
                "uid", l.from,
                "touid", l.to,
                "pid", l.pid,
                "title", l.title,
                "content", l.content,
                "nickname", other.nickname,
                "avatar", other.avatar,
                "dateline", time(l.time)));
    }

    /** F nickname -> {uid, nickname} of the user with that nickname. */
    private Reply userCheck(Call c) {
        c.user();
        Account a = state.findByNickname(c.require("nickname", "请输入收件人"));
        if (a == null) {
            throw new ApiError(ApiError.NOT_FOUND, "收件人不存在");
        }
        return Reply.ok(Reply.obj("uid", a.uid, "nickname", a.nickname));
    }

    /** F touid, title, content, pid (a reply needs the letter it answers; a new letter may send none). */
    private Reply write(Call c, boolean reply) {
        Account user = c.user();
        Account to = state.accounts.get(c.intParam("touid", 0));
        if (to == null) {
            throw new ApiError(ApiError.NOT_FOUND, "收件人不存在");
        }
        Letters.Letter l = new Letters.Letter();
        l.from = user.uid;
        l.to = to.uid;
        l.title = c.require("title", "请输入主题");
        l.content = c.require("content", "请输入内容");
        if (reply) {
            l.pid = ownLetter(user, c.intParam("pid", 0)).id;
        }
        if (state.letters.refuses(to.uid, user.uid)) {
            throw new ApiError(ApiError.REFUSED, "对方已拒收你的私信");
        }
        state.letters.add(l, System.currentTimeMillis());
        return Reply.ok(Reply.obj("id", l.id), "发送成功");
    }

    /** F rf (1 inbox, 2 outbox), id: removes the letter from that box of the session user. */
    private Reply delete(Call c) {
        Account user = c.user();
        int rf = c.intParam("rf", 0);
        Letters.Letter l = state.letters.find(c.intParam("id", 0));
        if (rf == INBOX && l != null && l.to == user.uid && !l.deletedByRecipient) {
            l.deletedByRecipient = true;
        } else if (rf == OUTBOX && l != null && l.from == user.uid && !l.deletedBySender) {
            l.deletedBySender = true;
        } else {
            throw new ApiError(ApiError.NOT_FOUND, "私信不存在");
        }
        return Reply.ok(new JsonObject(), "已删除");
    }

    /** F uid (a sender), type (1 refuse, 0 receive) their letters from now on. */
    private Reply set(Call c) {
        Account user = c.user();
        Account sender = state.accounts.get(c.intParam("uid", 0));
        if (sender == null) {
            throw new ApiError(ApiError.NOT_FOUND, "用户不存在");
        }
        int type = c.intParam("type", -1);
        if (type != REFUSE && type != RECEIVE) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数错误");
        }
        state.letters.setRefused(user.uid, sender.uid, type == REFUSE);
        return Reply.ok(new JsonObject(), type == REFUSE ? "已拒收" : "已接收");
    }

    /** A letter the user sent or received and still holds in a box. */
    private Letters.Letter ownLetter(Account user, int id) {
        Letters.Letter l = state.letters.find(id);
        if (l == null || !(l.to == user.uid && !l.deletedByRecipient || l.from == user.uid && !l.deletedBySender)) {
            throw new ApiError(ApiError.NOT_FOUND, "私信不存在");
        }
        return l;
    }

    private static String dayLabel(long time) {
        long days = dayOf(System.currentTimeMillis()) - dayOf(time);
        if (days == 0) {
            return "今天";
        }
        if (days == 1) {
            return "昨天";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    private static long dayOf(long time) {
        return Math.floorDiv(time + TimeZone.getDefault().getOffset(time), 24L * 60 * 60 * 1000);
    }

    private static String time(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }
}
