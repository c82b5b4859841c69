/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * One user account as the stand-in holds it. The fields are also the seed file's account format
 * (Gson fills them; a field left out keeps the default written here).
 */
package standin;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Account {
    public int uid;
    /** Login name; a mobile registration uses the mobile number. */
    public String account = "";
    /** Plain text; null for an account made by a third-party login (no password login). */
    public String password;
    public String nickname = "";
    /** The bound mobile ("" = none), without the country code. */
    public String mobile = "";
    public String countryCode = "+86";
    public String email = "";
    public String avatar = "";

    public boolean isAnchor;
    /** The app treats a user as an anchor only if isAnchor and applyLevel is 0 or 2. */
    public int applyLevel;
    public int status;
    /**
     * Anchor application: -1 never applied (anchor/anchor.applyStatus answers -1005),
     * 0 under review, 1 approved, 2 refused, 3 approved (the app treats 3 like 1).
     */
    public int applyStatus = -1;
    public int roomId;
    public String roomUrl = "";
    public int gameId;

    /** Real-name check: -1 none, 0 passed, 1 under review, 2 failed (the app's certStatus/passed). */
    public int certStatus = -1;
    /** 1 = external identity check (cert_url), other = manual review (cert_data). */
    public int certSource = 1;
    public String remark = "";
    /** When a manual review was submitted (ms); it passes certReviewSeconds later. */
    public long certSubmittedAt;
    public Map<String, String> certData = new LinkedHashMap<>();

    /** Location text of the public profile, and whether it is shown. */
    public String loc = "";
    public int showLoc = 1;

    /** Third-party logins bound to this account: "qq" / "wx" / "wb" -> openId. */
    public Map<String, String> openIds = new LinkedHashMap<>();

    /** The user info object the login calls return (bean UserInfo, plus "account"). */
    JsonObject toUserInfo(String token) {
        return Reply.obj(
                "uid", uid,
                "account", account,
                "nickname", nickname,
                "avatar", avatar,
                "roomId", roomId,
                "roomUrl", roomUrl,
                "isAnchor", isAnchor,
                "applyLevel", applyLevel,
                "status", status,
                "token", token == null ? "" : token,
                "bindMobile", mobile,
                "certStatus", certStatus);
    }

    /** The public profile (user/profile). */
    JsonObject toProfile() {
        return Reply.obj(
                "uid", uid,
                "nickname", nickname,
                "avatar", avatar,
                "roomId", roomId,
                "roomUrl", roomUrl,
                "isAnchor", isAnchor,
                "loc", showLoc != 0 ? loc : "",
                "showLoc", showLoc);
    }
}
