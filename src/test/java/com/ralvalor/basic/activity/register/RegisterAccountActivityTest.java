/*
 * Registers an account by phone and SMS code, and checks the form's local validation. The first
 * test changes the area code through the country-code screen's result and checks that sending a
 * code for an empty number is refused. It then sends a code for a +852 number, types the code the
 * server recorded, and registers. The account then exists under that number and area, and the
 * session holds the number as its login. The second test submits with one field wrong at a time
 * and reads each toast.
 */
package com.ralvalor.basic.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralvalor.basic.R;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.bean.Area;
import com.ralvalor.basic.widget.CodeEditLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Account;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterAccountActivityTest extends ScreenTest {

    @Test
    public void registersWithPhoneAndSmsCode() {
        RegisterAccountActivity activity = start(RegisterAccountActivity.class, new Intent());
        CodeEditLayout mobile = activity.findViewById(R.id.register_mobile);
        assertEquals("+86", mobile.getAreaCode());
        // the area picked on the country-code screen comes back as "selectArea"
        click(activity.findViewById(R.id.cel_area_code));
        Intent pick = started(activity);
        assertEquals(SelectCountryCodeActivity.class.getName(), pick.getComponent().getClassName());
        // receiveResult hands the result straight to the activity, so the country screen never
        // runs. The area button then shows the new code.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectArea", new Area("+852", "香港")));
        assertEquals("+852", ((TextView) activity.findViewById(R.id.cel_area_code)).getText().toString());

        CodeEditLayout code = activity.findViewById(R.id.registry_phone_verifycode);
        click(code.findViewById(R.id.cel_send_code));
        waitForToast("手机号不能为空");    // refused: the button can send again
        // A refused send must leave the button enabled, or the user could not retry.
        assertTrue(code.findViewById(R.id.cel_send_code).isEnabled());
        type(mobile, "51230077");
        click(code.findViewById(R.id.cel_send_code));
        waitForToast("验证码已发送");
        // After a successful send the button counts down, starting at 60 seconds.
        assertEquals("60s后重发", ((TextView) code.findViewById(R.id.cel_send_code)).getText().toString());

        type(code, server.lastCode("51230077"));
        type(activity.findViewById(R.id.registry_phone_nickname), "新来的主播");
        type(activity.findViewById(R.id.cel_password), "pass1234");
        click(activity.findViewById(R.id.btn_register));
        waitUntil(activity::isFinishing);
        assertEquals(RealNameVerifiedActivity.class.getName(), started(activity).getComponent().getClassName());
        // The lookup uses number and area together, so it also shows that +852 was sent, not the
        // default +86.
        Account created = server.findByMobile("51230077", "+852");
        assertNotNull(created);
        assertEquals("新来的主播", created.nickname);
        assertEquals("51230077", SessionManager.getInstance().getAuthInfo().getZQAccount());
    }

    @Test
    public void formChecksShowTheirMessages() {
        RegisterAccountActivity activity = start(RegisterAccountActivity.class, new Intent());
        // Each submit fixes the earlier fields and leaves one check failing. The order is: empty
        // phone, five-character password, short nickname, empty nickname.
        click(activity.findViewById(R.id.btn_register));
        assertEquals("请输入手机号", toast());
        type(activity.findViewById(R.id.register_mobile), "13900001111");
        // 短名字 has 3 CJK characters counting 2 each, so 6, which is enough; only the five-character
        // password fails.
        type(activity.findViewById(R.id.registry_phone_nickname), "短名字");   // 3 CJK = 6 counts: long enough
        type(activity.findViewById(R.id.cel_password), "12345");
        type(activity.findViewById(R.id.registry_phone_verifycode), "123456");
        click(activity.findViewById(R.id.btn_register));
        assertEquals("密码长度应为6-30位", toast());
        // 2 CJK characters count 4, below 6. This message shows although the password is still too
        // short, so the nickname is checked before the password.
        type(activity.findViewById(R.id.registry_phone_nickname), "短名");
        click(activity.findViewById(R.id.btn_register));
        assertEquals("昵称长度应为6-24个字符（汉字算2个）", toast());
        type(activity.findViewById(R.id.registry_phone_nickname), "");
        click(activity.findViewById(R.id.btn_register));
        assertEquals("请输入昵称", toast());
    }
}
