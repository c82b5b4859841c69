/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * Live endpoints (the app's LiveApi): room info, edit info, start and stop live with the push
 * address, the viewer's chat id, cover info/upload/change, the block list, and the catalogues the
 * app syncs (medals, fans medals, emoticon versions and packages, gifts). Images, emoticon zips
 * and uploads are served by this server at URLs it builds from the address the app reached it
 * by; the RTMP push address names that same host and the ingest's port (RtmpIngest).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class LiveApi {

    private final State state;
    private final LiveState live;

    LiveApi(State state) {
        this.state = state;
        this.live = state.live;
    }

    void register(StandInServer server) {
        server.route("static/v2.1/room/{roomId}.json", this::roomInfo)
                .route("anchor/live_user.editinfo", this::editInfo)
                .route("anchor/live_user.startlive", this::startLive)
                .route("anchor/live_user.stoplive", this::stopLive)
                .route("public/httpdns.json", this::httpDns)
                .route("public/room.viewer", this::viewer)
                .route("anchor/cover.info", this::coverInfo)
                .route("anchor/anchor.upload", this::upload)
                .route("anchor/cover.change", this::changeCover)
                .route("upload/{name}", this::uploaded)
                .route("user/block.list/{roomId}/{size}-{page}.json", this::blockList)
                .route("static/v2.1/active/am.json", this::medals)
                .route("static/v2.1/anchor/afm.json", this::fansMedals)
                .route("static/v2.1/expression/version.json", this::emotVersions)
                .route("static/v2.1/expression/lists/{id}.json", this::emotPackage)
                .route("static/expression/{id}.zip", this::emotZip)
                .route("static/v2.2/gifts/{roomId}.json", this::gifts)
                .route("static/img/{name}.png", this::image);
    }

    // ---- room ----

    private LiveState.Room room(String roomId) {
        LiveState.Room room = null;
        try {
            room = live.room(state, Integer.parseInt(roomId));
        } catch (NumberFormatException e) {
            // no such room
        }
        if (room == null) {
            throw new ApiError(ApiError.NOT_FOUND, "房间不存在");
        }
        return room;
    }

    /** The session user's room; without one the user is no anchor. */
    private LiveState.Room myRoom(Call c) {
        Account me = c.user();
        LiveState.Room room = live.room(state, me.roomId);
        if (room == null) {
            throw new ApiError(ApiError.REFUSED, "你还不是主播");
        }
        return room;
    }

    /** -> LiveRoomInfo. */
    private Reply roomInfo(Call c) {
        LiveState.Room room = room(c.pathParams.get("roomId"));
        Account anchor = state.accounts.get(room.uid);
        State.GameCategory category = state.findCategory(room.gameId);
        live.refreshCover(room);
        long level = room.fight / 1000 + 1;
        JsonObject hots = Reply.obj("level", level, "fight", room.fight,
                "nowLevelStart", (level - 1) * 1000, "nextLevelFight", level * 1000);
        String servers = live.chatServers != null ? live.chatServers : hostPort(c);
        return Reply.ok(Reply.obj(
                "id", room.roomId,
                "uid", room.uid,
                "nickname", anchor.nickname,
                "avatar", anchor.avatar,
                "fid", category == null ? 0 : category.fid,
                "gameId", room.gameId,
                "gameName", category == null ? "" : category.name,
                "title", room.title,
                "fansTitle", room.fansTitle,
                "follows", room.follows,
                "roomPic", room.coverStatus == 1 ? room.cover : "",
                "url", anchor.roomUrl,
                "anchorAttr", Reply.obj("hots", hots, "anchorCard", ""),
                "permission", Reply.obj("yf", false, "flycan", false),
                "flashvars", Reply.obj("Servers", servers, "LogoPos", live.settings.logoPos),
                "live", room.live));
    }

    /** F title, gameId, liveStyle -> {}: the room's title, category and style. */
    private Reply editInfo(Call c) {
        LiveState.Room room = myRoom(c);
        String title = c.require("title", "请输入直播标题");
        if (title.length() > 30) {
            throw new ApiError(ApiError.BAD_REQUEST, "标题不能超过30个字");
        }
        int gameId = c.intParam("gameId", 0);
        if (state.findCategory(gameId) == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "请选择直播分类");
        }
        room.title = title;
        room.gameId = gameId;
        room.liveStyle = c.intParam("liveStyle", 1) == 2 ? 2 : 1;
        return Reply.ok(new JsonObject(), "修改成功");
    }

    /**
     * F verscr (0 landscape, 1 portrait), source -> PublishInfoBean. The room goes live with a
     * new stream key; the app pushes to rtmpUrl + "/" + videoId + "&tool=1".
     */
    private Reply startLive(Call c) {
        LiveState.Room room = myRoom(c);
        room.live = true;
        room.liveSince = System.currentTimeMillis();
        room.verscr = c.intParam("verscr", 0) == 1 ? 1 : 0;
        room.videoId = room.roomId + "_" + state.randomHex(8) + "?key=" + state.randomHex(16);
        String rtmpUrl = "rtmp://" + host(c) + (live.rtmpPort > 0 ? ":" + live.rtmpPort : "") + "/live";
        return Reply.ok(Reply.obj(
                "cdn", 1,
                "publishUrl", "standin",
                "HttpDNSUrl", c.baseUrl() + "public/httpdns.json?host=" + host(c),
                "UpDNSUrl", "",
                "rtmpUrl", rtmpUrl,
                "videoId", room.videoId,
                "fullRtmpUrl", rtmpUrl + "/" + room.videoId,
                "isLM", room.lm ? 1 : 0), "开播成功");
    }

    /** Q source -> {duration}: the room goes offline. */
    private Reply stopLive(Call c) {
        LiveState.Room room = myRoom(c);
        if (!room.live) {
            throw new ApiError(ApiError.REFUSED, "当前未开播");
        }
        room.live = false;
        room.videoId = "";
        return Reply.ok(Reply.obj("duration", (System.currentTimeMillis() - room.liveSince) / 1000), "已停播");
    }

    /** Q host -> {ips}: the host's addresses. */
    private Reply httpDns(Call c) throws IOException {
        JsonArray ips = new JsonArray();
        for (InetAddress a : InetAddress.getAllByName(c.require("host", "缺少 host"))) {
            ips.add(a.getHostAddress());
        }
        return Reply.ok(Reply.obj("ips", ips));
    }

    /** F uid -> {gid, uid, token}: the user's chat id and, with a session, a chat login ticket. */
    private Reply viewer(Call c) {
        Account me = c.userOrNull();
        int uid = me != null ? me.uid : c.intParam("uid", 0);
        return Reply.ok(Reply.obj("gid", live.gid(uid), "uid", uid,
                "token", me != null ? live.chatTicket(state, uid) : ""));
    }

    // ---- cover ----

    private JsonObject coverJson(LiveState.Room room) {
        live.refreshCover(room);
        return Reply.obj("roomId", room.roomId, "coverimg", room.cover,
                "isUsed", room.coverStatus == 1 ? 1 : 0, "status", room.coverStatus,
                "failureReason", room.coverFailure);
    }

    private Reply coverInfo(Call c) {
        return Reply.ok(coverJson(myRoom(c)));
    }

    /** Multipart type=anchor_cover, file -> {file}: the URL the image is served at. */
    private Reply upload(Call c) {
        LiveState.Room room = myRoom(c);
        Multipart form = new Multipart(c.contentType, c.body);
        if (!"anchor_cover".equals(form.text("type"))) {
            throw new ApiError(ApiError.BAD_REQUEST, "不支持的上传类型");
        }
        byte[] image = form.bytes("file");
        if (image == null || image.length == 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "请选择图片");
        }
        String name = "cover-" + room.roomId + "-" + state.randomHex(8) + ".jpg";
        live.uploads.put(name, image);
        return Reply.ok(Reply.obj("file", c.baseUrl() + "upload/" + name));
    }

    private Reply uploaded(Call c) {
        byte[] image = live.uploads.get(c.pathParams.get("name"));
        if (image == null) {
            throw new ApiError(ApiError.NOT_FOUND, "文件不存在");
        }
        boolean png = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        return Reply.raw(png ? "image/png" : "image/jpeg", image);
    }

    /** F coverimg (an uploaded file's URL) -> CoverInfo: the new cover goes into review. */
    private Reply changeCover(Call c) {
        LiveState.Room room = myRoom(c);
        String url = c.require("coverimg", "请先上传封面");
        int slash = url.lastIndexOf('/');
        if (!live.uploads.containsKey(url.substring(slash + 1))) {
            throw new ApiError(ApiError.BAD_REQUEST, "封面图片不存在，请重新上传");
        }
        room.cover = url;
        room.coverStatus = 0;
        room.coverFailure = "";
        room.coverSubmittedAt = System.currentTimeMillis();
        return Reply.ok(coverJson(room), "封面已提交审核");
    }

    // ---- block list ----

    /** -> {blockUserList, total}: page PAGE (from 1) of SIZE of the room's mutes, newest first. */
    private Reply blockList(Call c) {
        c.user();
        LiveState.Room room = room(c.pathParams.get("roomId"));
        int size = Math.max(1, parse(c.pathParams.get("size"), 10));
        int page = Math.max(1, parse(c.pathParams.get("page"), 1));
        List<LiveState.Block> blocks = live.blocks(room);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(blocks.size(), page * size); i++) {
            LiveState.Block b = blocks.get(i);
            list.add(Reply.obj("type", b.type, "blockUid", b.uid, "ip", b.ip, "blockName", b.name,
                    "msg", b.msg, "blockTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(b.since)));
        }
        return Reply.ok(Reply.obj("blockUserList", list, "total", blocks.size()));
    }

    // ---- catalogues ----

    /** -> {medalList, tagList}: the medals with the URLs of their images. */
    private Reply medals(Call c) {
        JsonArray medals = new JsonArray();
        for (JsonObject m : live.medals) {
            JsonObject medal = m.deepCopy();
            String pic = imageUrl(c, "medal-" + medal.get("medalId").getAsInt());
            medal.addProperty("pcPic", pic);
            medal.addProperty("mobilePic", pic);
            medals.add(medal);
        }
        JsonArray tags = new JsonArray();
        live.medalTags.forEach(tags::add);
        return Reply.ok(Reply.obj("medalList", medals, "tagList", tags));
    }

    /** -> [FansMedal]: roomIds joined with ","; the icon holds one badge per level (see image). */
    private Reply fansMedals(Call c) {
        JsonArray list = new JsonArray();
        for (LiveState.FansMedal m : live.fansMedals) {
            StringBuilder rooms = new StringBuilder();
            for (Integer r : m.roomIds) {
                rooms.append(rooms.length() > 0 ? "," : "").append(r);
            }
            String icon = imageUrl(c, "fansmedal-" + m.id);
            list.add(Reply.obj("id", m.id, "roomIds", rooms.toString(), "pcIcon", icon, "appIcon", icon,
                    "startTime", m.startTime, "endTime", m.endTime));
        }
        return Reply.ok(list);
    }

    /** -> [EmotVersion]: id, packageVersion and isIm (a boolean here) of each package. */
    private Reply emotVersions(Call c) {
        JsonArray list = new JsonArray();
        for (LiveState.EmotPackage p : live.emotPackages) {
            list.add(Reply.obj("id", p.id, "packageVersion", p.packageVersion, "isIm", p.isIm));
        }
        return Reply.ok(list);
    }

    private LiveState.EmotPackage emotPackage(String id) {
        for (LiveState.EmotPackage p : live.emotPackages) {
            if (String.valueOf(p.id).equals(id)) {
                return p;
            }
        }
        throw new ApiError(ApiError.NOT_FOUND, "表情包不存在");
    }

    /** -> [EmotPackage] (the one package), with its emots and the URL of its zip. */
    private Reply emotPackage(Call c) {
        LiveState.EmotPackage p = emotPackage(c.pathParams.get("id"));
        JsonArray emots = new JsonArray();
        for (int i = 0; i < p.emots.size(); i++) {
            emots.add(Reply.obj("id", i + 1, "name", p.emots.get(i), "unlockLevel", 0));
        }
        JsonArray list = new JsonArray();
        list.add(Reply.obj("id", p.id, "name", p.name, "icon", imageUrl(c, "emotpkg-" + p.id),
                "packageVersion", p.packageVersion, "mbJumpUrl", "",
                "mbZip", c.baseUrl() + "static/expression/" + p.id + ".zip?v=" + p.packageVersion,
                "layoutType", p.layoutType, "mbwidth", p.mbwidth, "mbheight", p.mbheight,
                "isIm", p.isIm ? 1 : 0, "type", p.type, "gameIdList", p.gameIds, "roomIdList", p.roomIds,
                "emotList", emots));
        return Reply.ok(list);
    }

    /** The package's images: md5("[packageId#name]").png for each emot. */
    private Reply emotZip(Call c) throws IOException {
        LiveState.EmotPackage p = emotPackage(c.pathParams.get("id"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : p.emots) {
                zip.putNextEntry(new ZipEntry(md5("[" + p.id + "#" + name + "]") + ".png"));
                zip.write(png(name, 48, 48, 1));
                zip.closeEntry();
            }
        }
        return Reply.raw("application/zip", bytes.toByteArray());
    }

    /** -> [GiftInfo] of the room, with the URLs of their images. */
    private Reply gifts(Call c) {
        room(c.pathParams.get("roomId"));
        JsonArray list = new JsonArray();
        for (LiveState.Gift g : live.gifts) {
            list.add(Reply.obj("id", g.id, "tid", g.tid, "name", g.name,
                    "mobileImg", imageUrl(c, "gift-" + g.id), "coinType", g.coinType, "price", g.price));
        }
        return Reply.ok(list);
    }

    // ---- images ----

    private static String imageUrl(Call c, String name) {
        return c.baseUrl() + "static/img/" + name + ".png";
    }

    /**
     * A PNG in a colour of its own for each name; a fans medal ("fansmedal-ID") is a strip of
     * LevelCropPostprocessor's 30 level badges, one row each, darker as the level rises.
     */
    private Reply image(Call c) throws IOException {
        String name = c.pathParams.get("name");
        boolean fansMedal = name.startsWith("fansmedal-");
        return Reply.raw("image/png", fansMedal ? png(name, 60, 20, 30) : png(name, 48, 48, 1));
    }

    private static byte[] png(String name, int width, int rowHeight, int rows) throws IOException {
        BufferedImage image = new BufferedImage(width, rowHeight * rows, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = (name.hashCode() & 0xffff) / 65536f;
        for (int row = 0; row < rows; row++) {
            g.setColor(Color.getHSBColor(hue, 0.7f, 0.95f - 0.5f * row / rows));
            g.fillRect(0, row * rowHeight, width, rowHeight);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    /** The host the app reached this server by, without the port. */
    private static String host(Call c) {
        String hostPort = hostPort(c);
        int colon = hostPort.lastIndexOf(':');
        return colon > 0 && !hostPort.endsWith("]") ? hostPort.substring(0, colon) : hostPort;
    }

    private static String hostPort(Call c) {
        String base = c.baseUrl();
        return base.substring("http://".length(), base.length() - 1);
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
