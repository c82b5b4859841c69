/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * Profile settings of the settings screen: whether the anchor's location is shown on the public
 * profile (user/profile answers "loc" only while it is).
 */
package standin;

import com.google.gson.JsonObject;

class SettingsApi {

    private final State state;

    SettingsApi(State state) {
        this.state = state;
    }

    void register(StandInServer server) {
        server.route("user/user.edit", this::edit);
    }

    /** F showLoc 0/1 (other profile fields are not sent by the app). */
    private Reply edit(Call c) {
        Account a = c.user();
        String showLoc = c.text("showLoc");
        if (!showLoc.isEmpty()) {
            if (!showLoc.equals("0") && !showLoc.equals("1")) {
                throw new ApiError(ApiError.BAD_REQUEST, "参数错误");
            }
            a.showLoc = Integer.parseInt(showLoc);
        }
        return Reply.ok(new JsonObject(), "修改成功");
    }
}
