/*
 * Runs the anchor application form against the test server for two accounts. applyWithCategory
 * logs in and checks that applying without a category is refused. It then opens the category
 * picker with type 0, feeds a chosen category back as its result, and applies again until the
 * ApplyStatusDialog shows. Each test then reads the dialog's reason text and the server's account
 * record. A complete account becomes an anchor for the chosen game, while one without a phone is
 * refused with the server's reason.
 */
package com.ralvalor.basic.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralvalor.basic.R;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.activity.SelectGameCategoryActivity;
import com.ralvalor.basic.bean.GameCategory;
import com.ralvalor.basic.widget.ApplyStatusDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Account;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyAnchorPageActivityTest extends ScreenTest {

    private ApplyAnchorPageActivity applyWithCategory(Account account) {
        logIn(account);
        ApplyAnchorPageActivity activity = start(ApplyAnchorPageActivity.class, new Intent());
        click(activity.findViewById(R.id.bt_apply));
        assertEquals("请选择游戏分类", toast());
        click(activity.findViewById(R.id.live_category));
        Intent pick = started(activity);
        assertEquals(SelectGameCategoryActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(0, pick.getIntExtra("type", -1));
        // receiveResult hands the result straight to the activity, so the picker never runs. The
        // category must travel under "selectGameCategory".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("selectGameCategory", new GameCategory(0, 2, "单机游戏", "")));
        assertEquals("单机游戏", ((TextView) activity.findViewById(R.id.home_item_info)).getText().toString());
        click(activity.findViewById(R.id.bt_apply));
        waitUntil(() -> latestDialog() instanceof ApplyStatusDialog && latestDialog().isShowing());
        return activity;
    }

    private static String reason() {
        return ((TextView) latestDialog().findViewById(R.id.tv_reason_desc)).getText().toString();
    }

    @Test
    public void certifiedUserBecomesAnAnchor() {
        Account account = newAccount("apply01", "13900008888", 0);
        ApplyAnchorPageActivity activity = applyWithCategory(account);
        assertEquals("请5分钟后开播!", reason());
        assertTrue(account.isAnchor);
        // The chosen category's id 2 is what the server stored as the account's game.
        assertEquals(2, account.gameId);
        // Confirming the dialog after a successful application finishes the form.
        click(latestDialog().findViewById(R.id.bt_submit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalShowsTheServersReason() {
        Account account = newAccount("apply02", "", 0);
        applyWithCategory(account);
        assertEquals("未通过原因 :请先绑定手机号", reason());
        assertTrue(!account.isAnchor);
    }
}
