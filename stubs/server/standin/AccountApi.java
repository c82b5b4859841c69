/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * Account endpoints (the app's UserApi): login by account+password or third-party token, logout,
 * captcha, register by mobile with an SMS code, retrieve password in three steps, bound-mobile
 * check and change, real-name status, anchor application, game categories, public profile.
 * Codes sent by SMS or e-mail are printed in the log ("SMS code for +86 138...: 123456").
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

class AccountApi {

    private final State state;

    AccountApi(State state) {
        this.state = state;
    }

    void register(StandInServer server) {
        server.route("auth/user.login", this::login)
                .route("auth/user.logout", this::logout)
                .route("auth/openid.qq_login_by_token", c -> thirdPartyLogin(c, "qq", "QQ用户"))
                .route("auth/openid.wx_login_by_token", c -> thirdPartyLogin(c, "wx", "微信用户"))
                .route("auth/openid.wb_login_by_token", c -> thirdPartyLogin(c, "wb", "微博用户"))
                .route("auth/user.captcha", this::captcha)
                .route("captcha/{key}.png", this::captchaImage)
                .route("auth/user.send_code", this::sendRegisterCode)
                .route("auth/user.mobile_register", this::registerByMobile)
                .route("public/user.findpwd", this::findPassword)
                .route("public/user.verify_code", this::verifyFindPasswordCode)
                .route("public/user.resetpwd", this::resetPassword)
                .route("user/mobile/bind/exists", this::checkMobileBound)
                .route("user/user.change_bind_mobile", this::changeBindMobile)
                .route("user/cert_query", this::certQuery)
                .route("user/cert_url", this::certUrl)
                .route("cert/verify", this::certVerifyPage)
                .route("user/cert_data", this::certData)
                .route("anchor/anchor.applyStatus", this::applyStatus)
                .route("user/tobe_anchor", this::becomeAnchor)
                .route("static/v2.2/game/{type}/{publisher}/publisher.json", this::gameCategories)
                .route("user/profile", this::profile);
    }

    // ---- login, logout ----

    /** F account, password (extra captcha fields are ignored) -> user info + session cookie. */
    private Reply login(Call c) {
        String login = c.text("account");
        String password = c.text("password");
        if (login.isEmpty() || password.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "账号或密码为空");
        }
        Account a = state.findByLogin(login);
        if (a == null || a.password == null || !a.password.equals(password)) {
            throw new ApiError(ApiError.LOGIN_FAILED, "账号或密码错误");
        }
        state.refreshCert(a);
        return Reply.ok(a.toUserInfo(c.startSession(a)), "登录成功");
    }

    /** Ends the session (also without one) and clears the cookie. */
    private Reply logout(Call c) {
        c.userOrNull();
        c.endSession();
        return Reply.ok(new JsonObject(), "已退出登录");
    }

    /**
     * F openId, accessToken, appType. Tokens cannot be checked here: any non-empty pair is accepted.
     * The account bound to the openId logs in; a new openId gets a new account.
     */
    private Reply thirdPartyLogin(Call c, String platform, String nicknamePrefix) {
        String openId = c.require("openId", "第三方登录失败: 缺少 openId");
        c.require("accessToken", "第三方登录失败: 缺少 accessToken");
        Account a = state.findByOpenId(platform, openId);
        if (a == null) {
            a = new Account();
            a.uid = state.nextUid();
            a.account = platform + "_" + a.uid;
            a.nickname = nicknamePrefix + a.uid;
            a.openIds.put(platform, openId);
            state.addAccount(a);
        }
        state.refreshCert(a);
        return Reply.ok(a.toUserInfo(c.startSession(a)), "登录成功");
    }

    // ---- captcha ----

    /** -> {captchaKey, img}: img is a PNG this server serves at captcha/KEY.png. */
    private Reply captcha(Call c) {
        String key = state.randomHex(16);
        String answer = String.format("%04d", state.random.nextInt(10_000));
        state.captchas.put(key, answer);
        StandInServer.log("Captcha " + key + ": " + answer);
        return Reply.ok(Reply.obj("captchaKey", key, "img", c.baseUrl() + "captcha/" + key + ".png"));
    }

    private Reply captchaImage(Call c) throws Exception {
        String answer = state.captchas.get(c.pathParams.get("key"));
        if (answer == null) {
            throw new ApiError(ApiError.NOT_FOUND, "验证码已失效");
        }
        return Reply.raw("image/png", CaptchaImage.png(answer, state.random));
    }

    // ---- register by mobile ----

    /** F mobile, countryCode (+ captcha fields, ignored) -> message; prints the SMS code. */
    private Reply sendRegisterCode(Call c) {
        String mobile = mobile(c);
        String cc = State.normalizeCountryCode(c.text("countryCode"));
        if (state.findByMobile(mobile, cc) != null) {
            throw new ApiError(ApiError.TAKEN, "该手机号已被注册");
        }
        state.sendCode("register", "SMS", cc + " " + mobile, mobile);
        return Reply.ok(new JsonObject(), "验证码已发送");
    }

    /** F mobile, countryCode, password, nickname, code -> user info + session cookie. */
    private Reply registerByMobile(Call c) {
        String mobile = mobile(c);
        String cc = State.normalizeCountryCode(c.text("countryCode"));
        String nickname = c.require("nickname", "昵称不能为空");
        String password = password(c, "password");
        String code = c.require("code", "验证码不能为空");
        if (state.findByMobile(mobile, cc) != null) {
            throw new ApiError(ApiError.TAKEN, "该手机号已被注册");
        }
        if (state.findByNickname(nickname) != null) {
            throw new ApiError(ApiError.TAKEN, "该昵称已被使用");
        }
        if (!state.checkCode("register", cc + " " + mobile, code)) {
            throw new ApiError(ApiError.WRONG_CODE, "验证码错误");
        }
        Account a = new Account();
        a.account = mobile;
        a.mobile = mobile;
        a.countryCode = cc;
        a.nickname = nickname;
        a.password = password;
        state.addAccount(a);
        return Reply.ok(a.toUserInfo(c.startSession(a)), "注册成功");
    }

    // ---- retrieve password ----

    /** F account, captcha, captchaKey -> {findpwdKey, mobile, email} (masked; "" = none). */
    private Reply findPassword(Call c) {
        String login = c.require("account", "请输入账号");
        String entered = c.require("captcha", "请输入验证码");
        String answer = state.captchas.remove(c.text("captchaKey"));
        if (answer == null || !answer.equalsIgnoreCase(entered)) {
            throw new ApiError(ApiError.WRONG_CAPTCHA, "图形验证码错误");
        }
        Account a = state.findByLogin(login);
        if (a == null) {
            throw new ApiError(ApiError.LOGIN_FAILED, "账号不存在");
        }
        if (a.mobile.isEmpty() && a.email.isEmpty()) {
            throw new ApiError(ApiError.REFUSED, "该账号未绑定手机或邮箱，无法找回密码");
        }
        String key = state.randomHex(24);
        state.findpwdKeys.put(key, a.uid);
        return Reply.ok(Reply.obj("findpwdKey", key, "mobile", maskMobile(a.mobile), "email", maskEmail(a.email)));
    }

    /**
     * F findpwdKey, type (mobile|email): sends a code to that contact -> {}.
     * With F code as well: checks it -> {identityKey}.
     */
    private Reply verifyFindPasswordCode(Call c) {
        String findpwdKey = c.require("findpwdKey", "请重新找回密码");
        Integer uid = state.findpwdKeys.get(findpwdKey);
        Account a = uid == null ? null : state.accounts.get(uid);
        if (a == null) {
            throw new ApiError(ApiError.UNKNOWN_KEY, "找回密码已失效，请重新开始");
        }
        String type = c.text("type");
        String target;
        if ("mobile".equals(type)) {
            target = a.mobile.isEmpty() ? "" : a.countryCode + " " + a.mobile;
        } else if ("email".equals(type)) {
            target = a.email;
        } else {
            throw new ApiError(ApiError.BAD_REQUEST, "验证方式错误");
        }
        if (target.isEmpty()) {
            throw new ApiError(ApiError.REFUSED, "mobile".equals(type) ? "该账号未绑定手机" : "该账号未绑定邮箱");
        }
        String purpose = "findpwd:" + findpwdKey;
        if (c.param("code") == null) {
            state.sendCode(purpose, "mobile".equals(type) ? "SMS" : "E-mail", target,
                    "mobile".equals(type) ? a.mobile : a.email);
            return Reply.ok(new JsonObject(), "验证码已发送");
        }
        if (!state.checkCode(purpose, target, c.text("code"))) {
            throw new ApiError(ApiError.WRONG_CODE, "验证码错误");
        }
        state.findpwdKeys.remove(findpwdKey);
        String identityKey = state.randomHex(24);
        state.identityKeys.put(identityKey, a.uid);
        return Reply.ok(Reply.obj("identityKey", identityKey));
    }

    /** F identityKey, password, confirm_password -> {}; sets the new password. */
    private Reply resetPassword(Call c) {
        Integer uid = state.identityKeys.get(c.text("identityKey"));
        Account a = uid == null ? null : state.accounts.get(uid);
        if (a == null) {
            throw new ApiError(ApiError.UNKNOWN_KEY, "身份验证已失效，请重新找回密码");
        }
        String password = password(c, "password");
        if (!password.equals(c.text("confirm_password"))) {
            throw new ApiError(ApiError.BAD_REQUEST, "两次输入的密码不一致");
        }
        state.identityKeys.remove(c.text("identityKey"));
        a.password = password;
        return Reply.ok(new JsonObject(), "密码已重置");
    }

    // ---- bound mobile ----

    /** Q mobile, countryCode -> 0 if free or the user's own; 505 with {nickname} if bound elsewhere. */
    private Reply checkMobileBound(Call c) {
        Account me = c.user();
        String mobile = mobile(c);
        Account owner = state.findByMobile(mobile, c.text("countryCode"));
        if (owner != null && owner.uid != me.uid) {
            throw new ApiError(ApiError.MOBILE_BOUND_ELSEWHERE, "该手机号已绑定其他账号",
                    Reply.obj("nickname", owner.nickname));
        }
        return Reply.ok(new JsonObject());
    }

    /**
     * F mobile, countryCode: sends an SMS code -> message.
     * F mobile, countryCode, code: binds the mobile to the session user (taking it from any other
     * account) -> {mobile}.
     */
    private Reply changeBindMobile(Call c) {
        Account me = c.user();
        String mobile = mobile(c);
        String cc = State.normalizeCountryCode(c.text("countryCode"));
        String purpose = "bind:" + me.uid;
        if (c.param("code") == null) {
            state.sendCode(purpose, "SMS", cc + " " + mobile, mobile);
            return Reply.ok(new JsonObject(), "验证码已发送");
        }
        if (!state.checkCode(purpose, cc + " " + mobile, c.text("code"))) {
            throw new ApiError(ApiError.WRONG_CODE, "验证码错误");
        }
        Account previous = state.findByMobile(mobile, cc);
        if (previous != null && previous.uid != me.uid) {
            previous.mobile = "";
            if (previous.account.equals(mobile)) {
                previous.account = "u" + previous.uid;   // its login name was that mobile
            }
        }
        me.mobile = mobile;
        me.countryCode = cc;
        return Reply.ok(Reply.obj("mobile", mobile), "绑定成功");
    }

    // ---- real-name check ----

    /** -> {certSource, passed, remark}; passed = -1 none, 0 passed, 1 under review, 2 failed. */
    private Reply certQuery(Call c) {
        Account me = c.user();
        state.refreshCert(me);
        return Reply.ok(Reply.obj("certSource", me.certSource, "passed", me.certStatus, "remark", me.remark));
    }

    /**
     * F idCardName, idCardNo, returnUrl -> {url}: a page of this server that stands for the
     * external identity check; opening it passes the check and redirects to returnUrl.
     */
    private Reply certUrl(Call c) {
        Account me = c.user();
        String name = c.require("idCardName", "请输入真实姓名");
        String number = c.require("idCardNo", "请输入身份证号");
        me.certData.put("idCardName", name);
        me.certData.put("idCardNo", number);
        String token = state.randomHex(24);
        state.certTokens.put(token, me.uid);
        String url = c.baseUrl() + "cert/verify?token=" + token;
        String returnUrl = c.text("returnUrl");
        if (!returnUrl.isEmpty()) {
            url += "&returnUrl=" + URLEncoder.encode(returnUrl, StandardCharsets.UTF_8);
        }
        return Reply.ok(Reply.obj("url", url));
    }

    private Reply certVerifyPage(Call c) {
        Integer uid = state.certTokens.remove(c.text("token"));
        Account a = uid == null ? null : state.accounts.get(uid);
        if (a == null) {
            return Reply.html("<html><body><p>认证链接已失效</p></body></html>");
        }
        a.certStatus = 0;
        a.certSource = 1;
        a.remark = "";
        String returnUrl = c.text("returnUrl");
        if (!returnUrl.isEmpty()) {
            return Reply.redirect(returnUrl);
        }
        return Reply.html("<html><body><p>认证通过</p></body></html>");
    }

    /** Any fields: stored as a manual review, which passes certReviewSeconds later -> {}. */
    private Reply certData(Call c) {
        Account me = c.user();
        if (c.params.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "请填写认证资料");
        }
        me.certData.putAll(c.params);
        me.certStatus = 1;
        me.certSource = 2;
        me.remark = "";
        me.certSubmittedAt = System.currentTimeMillis();
        return Reply.ok(new JsonObject(), "已提交审核");
    }

    // ---- anchor application ----

    /** -> {status}; -1005 if the user never applied. */
    private Reply applyStatus(Call c) {
        Account me = c.user();
        if (me.applyStatus < 0) {
            throw new ApiError(ApiError.NEVER_APPLIED, "尚未申请成为主播");
        }
        return Reply.ok(Reply.obj("status", me.applyStatus));
    }

    /**
     * F gameId -> {status, roomId}. Needs a bound mobile and a passed real-name check; then the
     * application is approved at once: the user becomes an anchor with a room for that game.
     */
    private Reply becomeAnchor(Call c) {
        Account me = c.user();
        int gameId = c.intParam("gameId", -1);
        if (!state.gameCategories.isEmpty() && state.findCategory(gameId) == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "游戏分类不存在");
        }
        state.refreshCert(me);
        if (me.mobile.isEmpty()) {
            throw new ApiError(ApiError.REFUSED, "请先绑定手机号");
        }
        if (me.certStatus != 0) {
            throw new ApiError(ApiError.REFUSED, me.certStatus == 1 ? "实名认证审核中" : "请先通过实名认证");
        }
        me.gameId = gameId;
        me.isAnchor = true;
        me.applyLevel = 0;
        me.applyStatus = 1;
        if (me.roomId == 0) {
            me.roomId = state.nextRoomId();
            me.roomUrl = String.valueOf(me.roomId);
        }
        return Reply.ok(Reply.obj("status", me.applyStatus, "roomId", me.roomId), "申请已通过");
    }

    // ---- game categories, profile ----

    /** P type (0 game, 1 entertainment/outdoor), P publisher (ignored) -> {cnt, list}. */
    private Reply gameCategories(Call c) {
        int type;
        try {
            type = Integer.parseInt(c.pathParams.get("type"));
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "分类类型错误");
        }
        JsonArray list = new JsonArray();
        for (State.GameCategory g : state.gameCategories) {
            if (g.type == type) {
                list.add(Reply.obj("fid", g.fid, "id", g.id, "name", g.name, "appIcon", g.appIcon));
            }
        }
        return Reply.ok(Reply.obj("cnt", list.size(), "list", list));
    }

    /** F uid (absent = the session user) -> the public profile. */
    private Reply profile(Call c) {
        int uid = c.intParam("uid", 0);
        Account a = uid == 0 ? c.user() : state.accounts.get(uid);
        if (a == null) {
            throw new ApiError(ApiError.NOT_FOUND, "用户不存在");
        }
        return Reply.ok(a.toProfile());
    }

    // ---- helpers ----

    private static String mobile(Call c) {
        String mobile = c.require("mobile", "手机号不能为空");
        if (!mobile.matches("\\d{5,15}")) {
            throw new ApiError(ApiError.BAD_REQUEST, "手机号格式不正确");
        }
        return mobile;
    }

    private static String password(Call c, String field) {
        String password = c.require(field, "密码不能为空");
        if (password.length() < 6 || password.length() > 30) {
            throw new ApiError(ApiError.BAD_REQUEST, "密码长度应为6-30位");
        }
        return password;
    }

    static String maskMobile(String mobile) {
        if (mobile.length() < 7) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    static String maskEmail(String email) {
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        return email.substring(0, Math.min(2, at)) + "***" + email.substring(at);
    }
}
