/*
 * Tests for AccountRepository against the server from Running.server(), over a real HTTP client
 * set up in setUp. They cover login keeping the session cookie until logout, the server's message
 * on a wrong password, avatar values stored unchanged by SessionManager, and registration by
 * mobile code. restart clears the SessionManager singleton, so the saved session is logged in
 * again as after an app restart.
 */
package com.ralvalor.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvalor.basic.bean.UserInfo;
import com.teltaria.framework.common.AppContext;
import com.teltaria.framework.net.ApiException;
import com.teltaria.framework.net.AsyncHttpHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import standin.Running;

@RunWith(RobolectricTestRunner.class)
public class AccountRepositoryTest {
    private AccountRepository repository;

    @Before
    public void setUp() {
        // Its result is unused; the call only makes sure the server exists before AppContext and
        // AsyncHttpHolder are set up.
        Running.server();
        AppContext.init(RuntimeEnvironment.getApplication());
        AsyncHttpHolder.init();
        repository = new AccountRepository();
    }

    /**
     * Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /**
     * Expects the call to fail with an ApiException as the cause of the thrown exception; any
     * other cause throws ClassCastException. A successful call fails the test, and the final
     * return only satisfies the compiler.
     */
    private static ApiException apiError(Observable<?> call) {
        try {
            call.blockingFirst();
        } catch (RuntimeException e) {
            return (ApiException) e.getCause();
        }
        fail("no error");
        return null;
    }

    /** A new SessionManager over what the store holds, as after an app restart. */
    private static void restart() throws Exception {
        // Clears the private static field named "instance" by reflection, so the next getInstance
        // builds a new SessionManager from the store.
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void loginKeepsTheSessionUntilLogout() {
        UserInfo user = repository.loginWithPassword(params("account", "anchor01", "password", "anchor123")).blockingFirst();
        assertTrue(user.isAnchor());
        assertEquals(user.getUid(), SessionManager.getInstance().getUserInfo().getUid());
        JSONObject status = repository.getApplyStatus().blockingFirst();   // needs the session cookie
        assertEquals(1, status.optInt("status"));

        repository.logout().blockingFirst();
        // Logout clears the saved password, so the stored-credential login() below has nothing to
        // send.
        assertNull(SessionManager.getInstance().getAuthInfo().getZQPassword());
        assertEquals(100, apiError(repository.getApplyStatus()).code);
        assertEquals("账号或密码为空", apiErrorMessage(repository.login()));
    }

    /**
     * Unlike apiError, a successful call returns null instead of failing, and any
     * RuntimeException's own message is returned.
     */
    private static String apiErrorMessage(Observable<?> call) {
        try {
            call.blockingFirst();
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        return null;
    }

    @Test
    public void nullOrEmptyAvatarIsSavedAsItIs() throws Exception {
        // The avatar is kept as given: JSON null stays null and "" stays "", with no default put
        // in either place.
        assertNull(SessionManager.getInstance().updateUserInfo(new JSONObject("{\"uid\":7,\"avatar\":null}")).getAvatar());
        assertEquals("", SessionManager.getInstance().updateUserInfo(new JSONObject("{\"uid\":7,\"avatar\":\"\"}")).getAvatar());
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() {
        ApiException error = apiError(repository.loginWithAccount(params("account", "anchor01", "password", "nope")));
        assertEquals("账号或密码错误", error.getMessage());
    }

    @Test
    public void registeredAccountLogsInAgainAfterRestart() throws Exception {
        String mobile = "13900000077";
        repository.sendVerifyCode(params("mobile", mobile, "countryCode", "+86")).blockingFirst();
        // The code sent to the mobile is read back from the server's state instead of an SMS.
        String code = Running.server().state().lastCode(mobile);
        repository.registerByMobile(params("mobile", mobile, "countryCode", "+86", "password", "secret77",
                "nickname", "新主播77", "code", code)).blockingFirst();
        // Kept to show that the session rebuilt after restart refers to the same stored user.
        long storeId = SessionManager.getInstance().getUserInfo().storeId;

        restart();
        UserInfo again = repository.login().blockingFirst();
        assertEquals("新主播77", again.getNickname());
        // After restart, login() must rebuild the session from stored credentials alone and reach
        // the same storeId.
        assertEquals(storeId, SessionManager.getInstance().getUserInfo().storeId);
    }
}
