/*
 * Drives the login screen through its account fields, login button and WeChat icon, then checks
 * where each login leads. An anchor's login finishes the screen and opens live settings through
 * the registered room. A wrong password keeps the screen open and shows the server's toast.
 * Accounts lacking something get a dialog whose accept button opens the matching next screen. Each
 * test reads the saved auth and user info from the SessionManager singleton and, for third-party
 * login, the account stored on the test server.
 */
package com.ralvalor.basic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.ralvalor.basic.R;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.activity.register.ApplyAnchorPageActivity;
import com.ralvalor.basic.activity.register.BindPhoneActivity;
import com.ralvalor.basic.bean.AuthInfo;
import com.ralvalor.basic.room.RoomView;
import com.teltaria.framework.component.ComponentRegistry;
import com.trello.rxlifecycle2.LifecycleTransformer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Account;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ScreenTest {
    /** The room screens come with the app's navigation; here the room only records its opening. */
    static class Room implements RoomView {
        /**
         * Set only by openLiveSettings and null until then, so anchorLogsInToTheRoom can tell that
         * the room was opened, and with which context.
         */
        Context opened;

        public void onRegistered() {}
        public void openLiveSettings(Context context) { opened = context; }
        public void openProfile(Context context, Bundle state) {}
        public void openRank(Context context, String url) {}
        public void checkUpdate(LifecycleTransformer<JSONObject> rxlifecycle, Context context) {}
        public void openLetters(Context context) {}
        public void openSettings(Context context) {}
        public void openHelpCenter(Context context) {}
    }

    private final Room room = new Room();
    private LoginActivity activity;

    @Before
    public void setUp() {
        // Registered before start, so the recording room is already in the registry when the
        // activity is created and logs in.
        ComponentRegistry.registerComponent(room);
        activity = start(LoginActivity.class, new Intent());
    }

    private void logInAs(String account, String password) {
        type(activity.findViewById(R.id.account_input), account);
        type(activity.findViewById(R.id.password_input), password);
        click(activity.findViewById(R.id.btn_login));
    }

    /** Accepts the "apply to be an anchor" dialog and returns the screen it opens. */
    private String applyDialogOpens() {
        waitUntil(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());   // not the progress dialog
        AlertDialog dialog = (AlertDialog) latestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The next screen is read from the intent the activity last started, so callers compare
        // class names rather than screens.
        return started(activity).getComponent().getClassName();
    }

    @Test
    public void anchorLogsInToTheRoom() {
        logInAs("anchor01", "anchor123");
        waitUntil(activity::isFinishing);
        assertSame(activity, room.opened);
        AuthInfo auth = SessionManager.getInstance().getAuthInfo();
        assertEquals("anchor01", auth.getZQAccount());
        assertEquals("anchor123", auth.getZQPassword());
        assertEquals(10001, SessionManager.getInstance().getUserInfo().getUid());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        logInAs("anchor01", "wrong-one");
        waitForToast("账号或密码错误");
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void nonAnchorIsOfferedTheApplicationByWhatIsMissing() {
        // Two accounts run in sequence. The first has no phone, so accepting the dialog leads to
        // phone binding. The second has a phone, so the same dialog leads straight to the anchor
        // application page.
        newAccount("nophone01", "", -1);
        logInAs("nophone01", "secret123");
        assertEquals(BindPhoneActivity.class.getName(), applyDialogOpens());

        newAccount("certified01", "13900005555", 0);
        logInAs("certified01", "secret123");
        assertEquals(ApplyAnchorPageActivity.class.getName(), applyDialogOpens());
    }

    @Test
    public void weChatLoginSavesTheThirdPartyAuth() {
        click(activity.findViewById(R.id.iv_WeiXin_Login));
        assertEquals(BindPhoneActivity.class.getName(), applyDialogOpens());
        AuthInfo auth = SessionManager.getInstance().getAuthInfo();
        assertEquals(2, auth.getLoginAppType());
        // The server keys third-party accounts by a login of "wx_" plus the uid. The openId it
        // stored under "wx" must equal the one the session saved.
        Account account = server.findByLogin("wx_" + SessionManager.getInstance().getUserInfo().getUid());
        assertNotNull(account);
        assertEquals(auth.getLoginOpenID(), account.openIds.get("wx"));
    }
}
