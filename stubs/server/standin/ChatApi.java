/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * The chat side's HTTP endpoint (the app's LiveApi.getViewerChatServer): public/room.viewer gives
 * the session user a chat identity (gid) and a login ticket for the chat server
 * (ChatServer), which the app's ChatConnection sends in its "loginreq".
 */
package standin;

class ChatApi {

    private final ChatServer chat;

    ChatApi(ChatServer chat) {
        this.chat = chat;
    }

    void register(StandInServer server) {
        server.route("public/room.viewer", this::viewer);
    }

    /** F uid (the session user's) -> {gid, uid, nickname, token}. */
    private Reply viewer(Call c) {
        Account a = c.user();
        if (c.intParam("uid", a.uid) != a.uid) {
            throw new ApiError(ApiError.BAD_REQUEST, "用户不符");
        }
        return Reply.ok(Reply.obj("gid", chat.gidOf(a), "uid", a.uid, "nickname", a.nickname,
                "token", chat.newTicket(a)));
    }
}
