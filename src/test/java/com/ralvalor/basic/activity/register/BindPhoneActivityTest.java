/*
 * Binds a phone number that another account already holds. The test first checks that the bind
 * button is enabled only while both the number and a code are filled in. It then requests a code
 * and confirms the dialog naming the current owner. Finally it types the code the test server
 * recorded for that number and binds. The phone moves from the owner's account to the logged-in
 * one, and the screen goes on to real-name verification.
 */
package com.ralvalor.basic.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.basic.R;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.widget.CodeEditLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Account;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest extends ScreenTest {

    @Test
    public void bindsAPhoneBoundElsewhereAfterConfirming() {
        Account me = newAccount("binder01", "", -1);
        Account owner = newAccount("owner01", "13900007777", 0);
        logIn(me);
        BindPhoneActivity activity = start(BindPhoneActivity.class, new Intent());
        View bind = activity.findViewById(R.id.bind_phone_verify);
        CodeEditLayout code = activity.findViewById(R.id.bind_phone_code_edit_layout);
        assertFalse(bind.isEnabled());
        type(activity.findViewById(R.id.bind_phone_mobile_edit_layout), "13900007777");
        assertFalse(bind.isEnabled());
        // A one-character code is enough to enable the button, and clearing it disables it again,
        // so the rule is only that the code is non-empty.
        type(code, "1");
        assertTrue(bind.isEnabled());
        type(code, "");
        assertFalse(bind.isEnabled());

        click(code.findViewById(R.id.cel_send_code));
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) latestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message is passed as the assertion text, so a failure shows what the dialog actually
        // said.
        assertTrue(message, message.contains("昵称owner01"));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast("验证码已发送");

        // The recorded code is read only after the toast confirms the send, so it exists by then.
        type(code, server.lastCode("13900007777"));
        click(bind);
        waitUntil(activity::isFinishing);
        assertEquals(RealNameVerifiedActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals("13900007777", me.mobile);
        assertEquals("", owner.mobile);
    }
}
