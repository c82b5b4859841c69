/*
 * Keeps one process-wide copy of the login credentials (AuthInfo) and the user profile (UserInfo),
 * mirrored into an ObjectBox store. The first getInstance call loads the first stored record of
 * each type, or a blank one if none exists. After that, every change is made to the in-memory
 * object and immediately put back into its Box. The replacing methods build a new object and carry
 * over the old storeId before storing it, while the update methods edit the current UserInfo in
 * place.
 */
package com.ralvalor.basic;

import com.teltaria.framework.net.GsonUtil;
import com.ralvalor.basic.bean.AuthInfo;
import com.ralvalor.basic.bean.UserInfo;
import com.ralvalor.basic.util.BoxStoreHolder;

import io.objectbox.Box;

import org.json.JSONObject;

public class SessionManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile SessionManager instance;
    private Box<AuthInfo> authBox;
    private UserInfo userInfo;
    private static final Object lock = new Object();
    private AuthInfo authInfo;
    private Box<UserInfo> userBox;

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    private SessionManager() {
        authBox = BoxStoreHolder.getBoxStore().boxFor(AuthInfo.class);
        // Only the first stored entry is read. A fresh AuthInfo is used when the box is empty.
        authInfo = authBox.query().build().findFirst();
        if (authInfo == null) {
            authInfo = new AuthInfo();
        }
        userBox = BoxStoreHolder.getBoxStore().boxFor(UserInfo.class);
        userInfo = userBox.query().build().findFirst();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserInfo updateUserInfo(JSONObject userJson) {
        UserInfo newUser = GsonUtil.parseObject(userJson, UserInfo.class);
        // The parsed object replaces the held one entirely, so fields absent from the JSON are
        // lost rather than merged. Only storeId is copied over.
        newUser.storeId = userInfo.storeId;
        userInfo = newUser;
        userBox.put(userInfo);
        return userInfo;
    }

    public void updatePermission(int permission, int slevelPower) {
        userInfo.setPermission(permission);
        userInfo.setSlevelPower(slevelPower);
        userBox.put(userInfo);
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public void saveAccount(String account, String password) {
        // A new AuthInfo is built instead of editing the old one, so the third-party type, openId
        // and token are not carried into it.
        AuthInfo newAuthInfo = new AuthInfo();
        newAuthInfo.setZQAccount(account);
        newAuthInfo.setZQPassword(password);
        newAuthInfo.storeId = authInfo.storeId;
        authInfo = newAuthInfo;
        authBox.put(authInfo);
    }

    public void saveThirdPartyAuth(int appType, String openId, String token, String account) {
        AuthInfo newAuthInfo = new AuthInfo();
        newAuthInfo.setLoginAppType(appType);
        newAuthInfo.setLoginOpenID(openId);
        newAuthInfo.setLoginToken(token);
        newAuthInfo.storeId = authInfo.storeId;
        authInfo = newAuthInfo;
        authBox.put(authInfo);
    }

    public void updateBindMobile(String bindMobile) {
        userInfo.setBindMobile(bindMobile);
        userBox.put(userInfo);
    }

    public void updateCertStatus(int certStatus) {
        userInfo.setCertStatus(certStatus);
        userBox.put(userInfo);
    }

    public void updateAvatar(String avatar) {
        userInfo.setAvatar(avatar);
        userBox.put(userInfo);
    }

    //清空密码
    public void clearPassword() {
        // Reuses saveAccount, so the result is a new AuthInfo that holds only the account.
        saveAccount(authInfo.getZQAccount(), null);
    }
}
