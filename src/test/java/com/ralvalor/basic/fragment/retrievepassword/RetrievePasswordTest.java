/*
 * Walks the password recovery flow, whose steps are fragments swapped into fl_container; page()
 * returns the one shown, and each step waits for the next fragment before touching its views. The
 * main page loads a captcha from the test server into a Fresco image. The way page enables only
 * the methods the account has, and the verify page masks the phone and checks an SMS code. The
 * setup page requires two matching passwords before the success page. The second test checks that
 * an empty account is refused and that a wrong answer brings a new captcha.
 */
package com.ralvalor.basic.fragment.retrievepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ralvalor.basic.R;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.activity.RetrievePasswordActivity;
import com.ralvalor.basic.widget.CodeEditLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import standin.Account;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the window is shown and drawn (Fresco loads only into a shown view)
public class RetrievePasswordTest extends ScreenTest {
    /**
     * Set by each test before page() is called, since page() reads its fragment manager.
     */
    private RetrievePasswordActivity activity;

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void newPasswordByPhoneInSteps() {
        Account account = newAccount("findme01", "13900006666", -1);
        activity = start(RetrievePasswordActivity.class, new Intent());
        RetrieveMainPageFragment main = (RetrieveMainPageFragment) page();
        // Waits first for the captcha record, then for its image to be set in the view's
        // hierarchy.
        waitUntil(() -> main.captchaBean != null);
        waitUntil(() -> main.fiVerifyCode.getHierarchy().hasImage());
        // The view is drawn into an ARGB_8888 bitmap of its own size, to check the pixels a user
        // would see.
        Bitmap seen = Bitmap.createBitmap(main.fiVerifyCode.getWidth(), main.fiVerifyCode.getHeight(), Bitmap.Config.ARGB_8888);
        main.fiVerifyCode.draw(new Canvas(seen));   // the first frame starts the image's fade-in
        // Advancing the main looper 300 ms lets the fade-in finish, so the second draw shows the
        // image at full opacity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        main.fiVerifyCode.draw(new Canvas(seen));
        int[] pixels = new int[seen.getWidth() * seen.getHeight()];
        seen.getPixels(pixels, 0, seen.getWidth(), 0, 0, seen.getWidth(), seen.getHeight());
        // More than a third of the pixels must be exactly the captcha's background colour. For a
        // 200x80 view that is over 16000/3 = 5333 pixels.
        assertTrue(Arrays.stream(pixels).filter(p -> p == 0xFFECF0F5).count() > pixels.length / 3);   // the captcha's ground
        type(activity.findViewById(R.id.cel_account), "findme01");
        // captchaAnswer returns the server's answer for the key this page received, so the main
        // step passes.
        type(activity.findViewById(R.id.cel_verify_code), server.captchaAnswer(main.captchaBean.getCaptchaKey()));
        click(activity.findViewById(R.id.btn_next));

        waitUntil(() -> page() instanceof RetrieveWayPageFragment);
        assertEquals("findme01", ((TextView) activity.findViewById(R.id.retrieve_way_account)).getText().toString());
        // The e-mail option is disabled because the account was created without an e-mail.
        assertFalse(activity.findViewById(R.id.retrieve_way_mail).isEnabled());   // no e-mail on the account
        click(activity.findViewById(R.id.retrieve_way_phone));

        waitUntil(() -> page() instanceof RetrieveVerifyPageFragment);
        // Only the first three and last four digits of 13900006666 are shown.
        assertEquals("139****6666", ((TextView) activity.findViewById(R.id.retrieve_verify_type_address)).getText().toString());
        CodeEditLayout code = activity.findViewById(R.id.retrieve_verify_code);
        click(code.findViewById(R.id.cel_send_code));
        // The send goes through the server asynchronously, so the test waits until a code is
        // recorded for the number.
        waitUntil(() -> server.lastCode("13900006666") != null);
        type(code, server.lastCode("13900006666"));
        click(activity.findViewById(R.id.retrieve_verify_submit));

        waitUntil(() -> page() instanceof RetrieveSetupPageFragment);
        type(activity.findViewById(R.id.retrieve_setup_password), "brandnew1");
        type(activity.findViewById(R.id.retrieve_setup_password2), "brandnew2");
        click(activity.findViewById(R.id.retrieve_setup_submit));
        // Mismatched entries are refused with a toast, and the flow stays on the setup page.
        assertEquals("两次输入的密码不一致", toast());
        type(activity.findViewById(R.id.retrieve_setup_password2), "brandnew1");
        click(activity.findViewById(R.id.retrieve_setup_submit));

        waitUntil(() -> page() instanceof RetrieveSuccessPageFragment);
        // The new password is read from the server's account record.
        assertEquals("brandnew1", account.password);
        click(activity.findViewById(R.id.retrieve_success_button));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCaptchaShowsTheMessageAndLoadsANewOne() {
        activity = start(RetrievePasswordActivity.class, new Intent());
        RetrieveMainPageFragment main = (RetrieveMainPageFragment) page();
        click(activity.findViewById(R.id.btn_next));
        // This check runs locally, before the captcha has necessarily loaded.
        assertEquals("请输入账号", toast());
        waitUntil(() -> main.captchaBean != null);
        String first = main.captchaBean.getCaptchaKey();
        type(activity.findViewById(R.id.cel_account), "anchor01");
        type(activity.findViewById(R.id.cel_verify_code), "nope");
        click(activity.findViewById(R.id.btn_next));
        waitForToast("图形验证码错误");
        // The wait ends only when the page holds a captcha whose key differs from the first one.
        waitUntil(() -> !first.equals(main.captchaBean.getCaptchaKey()));
    }
}
