/*
 * Covers the real-name verification screens. The intro screen's switch selects manual review,
 * which reaches the personal information form through the "isArtificial" extra. Without that
 * extra, the same form sends the user to a web page carrying a verification token. The form
 * rejects a malformed ID number with a toast before submitting. SampleResultActivity loads the
 * account's review state, shows its container once loaded, and for a refused manual review shows
 * the server's remark and offers the other method.
 */
package com.ralvalor.basic.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.basic.R;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Account;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends ScreenTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void manualReviewGoesToTheResultPage() {
        Account account = newAccount("cert02", "13900001234", -1);
        logIn(account);
        RealNameVerifiedActivity intro = start(RealNameVerifiedActivity.class, new Intent());
        click(intro.findViewById(R.id.tv_verified_switch));
        click(intro.findViewById(R.id.bt_verified_start));
        Intent form = started(intro);
        // The switch is clicked before start, and the form learns of manual review only from this
        // extra.
        assertTrue(form.getBooleanExtra("isArtificial", false));

        PersonalInformationActivity activity = start(PersonalInformationActivity.class, form);
        type(activity.findViewById(R.id.cel_id_card_name), "张三");
        type(activity.findViewById(R.id.cel_id_card_no), "12345");
        click(activity.findViewById(R.id.bt_submit));
        // A five-digit number fails the local ID check. The 18-character value below, ending in X,
        // passes it.
        assertEquals("请输入正确的身份证号", toast());
        type(activity.findViewById(R.id.cel_id_card_no), "11010119900307123X");
        click(activity.findViewById(R.id.bt_submit));
        waitUntil(activity::isFinishing);
        assertEquals(SampleResultActivity.class.getName(), started(activity).getComponent().getClassName());
        // The submission is read back from the server account: its cert status and the name stored
        // under "idCardName".
        assertEquals(1, account.certStatus);
        assertEquals("张三", account.certData.get("idCardName"));
    }

    @Test
    public void zhimaCreditOpensTheCheckPage() {
        logIn(newAccount("cert03", "13900004321", -1));
        PersonalInformationActivity activity = start(PersonalInformationActivity.class, new Intent());
        type(activity.findViewById(R.id.cel_id_card_name), "李四");
        type(activity.findViewById(R.id.cel_id_card_no), "110101199003071234");
        click(activity.findViewById(R.id.bt_submit));
        // The web page is started only after a server round trip, so the test waits for any
        // started intent first.
        waitUntil(() -> started(activity) != null);
        Intent page = started(activity);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("cert/verify?token="));
    }

    @Test
    public void failedManualReviewShowsTheRemarkAndOffersZhima() {
        Account account = newAccount("cert01", "13900009999", 2);
        // certSource and remark are set on the server record before login, so the result page
        // loads them.
        account.certSource = 2;
        account.remark = "照片不清晰";
        logIn(account);
        SampleResultActivity activity = start(SampleResultActivity.class, new Intent());
        waitUntil(() -> activity.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals("认证未通过", text(activity, R.id.app_status));
        assertEquals("未通过原因：照片不清晰", text(activity, R.id.app_status_desc));
        assertEquals("或使用【芝麻信用】认证", text(activity, R.id.tv_prompt));
        click(activity.findViewById(R.id.bt_sure));
        Intent next = started(activity);
        assertEquals(PersonalInformationActivity.class.getName(), next.getComponent().getClassName());
        // The retry button keeps the user on manual review: the form is started again with
        // isArtificial true.
        assertTrue(next.getBooleanExtra("isArtificial", false));
    }
}
