/*
 * Wraps UserApi calls in RxJava Observables and, for calls that change the session, records the
 * outcome in the SessionManager singleton. Login responses pass through
 * SessionManager.updateUserInfo, which stores the UserInfo and returns the copy the caller
 * receives. Account logins and third-party logins also persist the credentials they used, so a
 * later login() can replay them from the stored AuthInfo. Because this storing happens in map or
 * doOnNext steps, nothing is saved until a request emits a result.
 */
package com.ralvalor.basic;

import android.text.TextUtils;

import com.teltaria.framework.net.ApiResponse;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ralvalor.basic.api.UserApi;
import com.ralvalor.basic.bean.AuthInfo;
import com.ralvalor.basic.bean.UserInfo;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountRepository {
    private UserApi api = UserApi.ApiHolder.getInstance();

    /**
     * 登录流程:
     * 1 若保存了第三方登录类型, 使用第三方帐号和token登录
     * 2 否则使用保存的账号和密码登录
     */
    public Observable<UserInfo> login() {
        // The stored AuthInfo decides the path: a non-zero login app type takes precedence over
        // any saved account and password.
        AuthInfo authInfo = SessionManager.getInstance().getAuthInfo();
        if (authInfo.getLoginAppType() != 0) {//使用第三方登录
            SHARE_MEDIA mediaType;
            switch (authInfo.getLoginAppType()) {
                case AuthInfo.LOGIN_APP_TYPE_WEIXIN:
                    mediaType = SHARE_MEDIA.WEIXIN;
                    break;
                case AuthInfo.LOGIN_APP_TYPE_SINA:
                    mediaType = SHARE_MEDIA.SINA;
                    break;
                // Any non-zero type other than the WeChat and Sina constants is treated as QQ.
                default://QQ
                    mediaType = SHARE_MEDIA.QQ;
                    break;
            }
            return loginWithThirdParty(mediaType, authInfo.getLoginOpenID(), authInfo.getLoginToken());
        }
        String zqAccount = authInfo.getZQAccount();
        String zqPassword = authInfo.getZQPassword();
        // Both fields must be non-empty. After clearSession the password is null, so this check
        // fails and the method falls through to the error.
        if (!TextUtils.isEmpty(zqAccount) && !TextUtils.isEmpty(zqPassword)) {
            Map<String, String> params = new HashMap<>();
            params.put("account", zqAccount);
            params.put("password", zqPassword);
            return loginWithAccount(params);
        }
        // The failure is emitted through the Observable instead of being thrown, so callers
        // receive it in onError.
        return Observable.error(new IllegalArgumentException("账号或密码为空"));
    }

    /**
     * 使用账户和密码登陆
     *
     * @param params <code><pre>
     * String account = 账号, 参数名account
     * String password = 密码, 参数名password
     * </pre></code>
     */
    public Observable<UserInfo> loginWithAccount(Map<String, String> params) {
        // Unlike loginWithPassword, this does not save the credentials. login() uses it to replay
        // credentials that are already stored.
        return api.loginWithClientHeader(params).map(new Function<JSONObject, UserInfo>() {
            @Override
            public UserInfo apply(JSONObject obj) throws Exception {
                return SessionManager.getInstance().updateUserInfo(obj);
            }
        });
    }

    /**
     * 使用账号和密码登录, 并保存账号和密码
     *
     * @param params <code><pre>
     * String account = 账号, 参数名account
     * String password = 密码, 参数名password
     * </pre></code>
     */
    public Observable<UserInfo> loginWithPassword(final Map<String, String> params) {
        return api.login(params).map(new Function<JSONObject, UserInfo>() {
            @Override
            public UserInfo apply(JSONObject obj) throws Exception {
                // The credentials are saved only after the server responds. The new AuthInfo
                // replaces any stored third-party login.
                SessionManager.getInstance().saveAccount(params.get("account"), params.get("password"));
                return SessionManager.getInstance().updateUserInfo(obj);
            }
        });
    }

    /**
     * 使用第三方账号登录
     *
     * @param mediaType 第三方帐号类型
     * @param openId    openId
     * @param token     accessToken
     */
    public Observable<UserInfo> loginWithThirdParty(SHARE_MEDIA mediaType, final String openId, final String token) {
        // appType is final so the map function can capture it. The default branch assigns -1 only
        // to satisfy definite assignment, and it leaves loginApi null.
        final int appType;
        Observable<JSONObject> loginApi = null;
        Map<String, Object> params = new HashMap<>();
        params.put("openId", openId);
        params.put("accessToken", token);
        switch (mediaType) {
            case QQ:
                appType = AuthInfo.LOGIN_APP_TYPE_QQ;
                params.put("appType", appType);
                loginApi = api.loginWithQq(params);
                break;
            case WEIXIN:
                appType = AuthInfo.LOGIN_APP_TYPE_WEIXIN;
                params.put("appType", appType);
                loginApi = api.loginWithWechat(params);
                break;
            case SINA:
                appType = AuthInfo.LOGIN_APP_TYPE_SINA;
                params.put("appType", appType);
                loginApi = api.loginWithWeibo(params);
                break;
            default:
                appType = -1;
                break;
        }
        if (loginApi != null) {//支持的登录类型
            return loginApi.map(new Function<JSONObject, UserInfo>() {
                @Override
                public UserInfo apply(JSONObject obj) throws Exception {
                    // Stores the openId and token that were passed in, plus the account from the
                    // response, so login() can later replay this path.
                    SessionManager.getInstance().saveThirdPartyAuth(appType, openId, token, obj.optString("account"));
                    return SessionManager.getInstance().updateUserInfo(obj);
                }
            });
        }
        return Observable.error(new IllegalArgumentException("不支持的登录类型"));
    }

    //登出
    public Observable<JSONObject> logout() {
        // The password is cleared only when logout emits a result. A failed logout leaves the
        // stored credentials untouched.
        return api.logout().doOnNext(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onLogoutSuccess((JSONObject) o);
            }

            public void onLogoutSuccess(JSONObject obj) throws Exception {
                //清理密码
                SessionManager.getInstance().clearPassword();
            }
        });
    }

    //发送手机号验证码
    public Observable<ApiResponse> sendVerifyCode(Map<String, String> params) {
        return api.sendVerifyCode(params);
    }

    public Observable<JSONObject> registerByMobile(Map<String, String> params) {//params -> mobile, password
        return api.registerByMobile(params).map(new Function<JSONObject, JSONObject>() {
            @Override
            public JSONObject apply(JSONObject obj) throws Exception {
                // The mobile number is stored as the account, so a later login() signs in with it
                // and the password through loginWithAccount.
                SessionManager.getInstance().saveAccount(params.get("mobile"), params.get("password"));
                // The parsed UserInfo is stored, but the caller receives the raw JSON.
                SessionManager.getInstance().updateUserInfo(obj);
                return obj;
            }
        });
    }

    //检测绑定账号
    public Observable<JSONObject> checkMobileBound(String mobile, String countryCode) {
        return api.checkMobileBound(mobile, countryCode);
    }

    //请求变更绑定手机号的验证码
    public Observable<ApiResponse> requestSmsCode(String mobile, String countryCode) {
        return api.requestChangeBindMobile(mobile, countryCode);
    }

    /**
     * 绑定手机号
     *
     * @return 返回结果中的mobile会保存为绑定手机号
     */
    public Observable<JSONObject> bindMobile(final HashMap<String, Object> params) {
        return api.submitChangeBindMobile(params).map(new Function<JSONObject, JSONObject>() {
            @Override
            public JSONObject apply(JSONObject obj) throws Exception {
                // A response without mobile stores an empty string as the bound number.
                String mobile = obj.optString("mobile", "");
                SessionManager.getInstance().updateBindMobile(mobile);
                return obj;
            }
        });
    }

    //获取申请成为主播状态
    public Observable<JSONObject> getApplyStatus() {
        return api.getAnchorApplyStatus();
    }

    public void clearSession() {
        // Only the account name is carried over, so login() can no longer use the
        // account-and-password path.
        SessionManager.getInstance().clearPassword();
    }
}
