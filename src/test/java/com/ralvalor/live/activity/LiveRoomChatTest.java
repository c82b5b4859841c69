/*
 * Drives the outdoor live screen, opened through OutdoorLiveActivityTest.openOutdoor, through its
 * chat, viewer list, moderation popups and gift banners. ChatViewer clients, each its own
 * connection to the running server's port, join the room and speak. Every test starts with the
 * anchor signed in and the welcome line shown, then polls with await, which sleeps and drains the
 * main looper so events from the connection reach the views. Server state is read and reset only
 * while holding the server state's monitor, and tearDown closes every viewer, the screen and the
 * shared ChatConnection so no test leaks into the next.
 */
package com.ralvalor.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.live.LiveDataManager;
import com.ralvalor.live.LiveTesting;
import com.ralvalor.live.R;
import com.ralvalor.live.bean.LiveStatistics;
import com.ralvalor.live.bean.ViewerInfo;
import com.ralvalor.live.util.ChatConnection;
import com.ralvalor.live.widgets.BlockManagePopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Account;
import standin.ChatViewer;
import standin.LiveState;
import standin.ProfileState;
import standin.Running;
import standin.State;

/**
 * The live room's chat, viewers, gifts and moderation on the outdoor live screen, against the
 * stand-in chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomChatTest {
    /**
     * Every ChatViewer opened by join, kept so tearDown can close them all.
     */
    private final List<ChatViewer> viewers = new ArrayList<>();
    private ActivityController<OutdoorLiveActivity> controller;
    private OutdoorLiveActivity activity;

    @Before
    public void setUp() throws Exception {
        // The anchor is signed in before openOutdoor, which fetches the room info and publish
        // address through LiveDataManager.
        LiveTesting.signInAnchor();
        controller = OutdoorLiveActivityTest.openOutdoor();
        activity = controller.get();
        // Tests begin only once the welcome line is in the list, the same point at which
        // loginAnswerSetsThePermissionAndWelcomes checks the permission.
        await(() -> chatText(activity).contains("欢迎来到"));
    }

    @After
    public void tearDown() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();   // also re-enables ButterKnife's debounced clicks
        controller.pause().stop().destroy();
        for (ChatViewer v : viewers) {
            v.close();
        }
        // ChatConnection is reached through getInstance and so is shared across tests;
        // disconnecting it here leaves the next test's screen to connect afresh.
        ChatConnection.getInstance().disconnect();
        State state = Running.server().state();
        // Blocks and admins are cleared under the same monitor the tests read them with, so a mute
        // or admin set in one test never shows up in the next.
        synchronized (state) {
            LiveTesting.serverRoom().blocks.clear();
            Running.server().chat().room(LiveTesting.ROOM).admins.clear();
        }
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds in all; each round sleeps to let the
     * connection's threads deliver, then idles the main looper so posted UI updates run before the
     * next check. On timeout the error carries the whole chat and the online count, showing how
     * far the screen got.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("timed out; chat:\n" + chatText(activity) + "online: "
                + ((TextView) activity.findViewById(R.id.tv_online_count)).getText());
    }

    /**
     * The viewer is recorded for tearDown before join runs, so it is closed even when joining
     * throws.
     */
    private ChatViewer join(String account, String password) throws Exception {
        ChatViewer v = new ChatViewer(String.valueOf(Running.server().port()));
        viewers.add(v);
        v.join(LiveTesting.ROOM, account, password);
        return v;
    }

    /** The live screen's chat lines as shown, one a line. */
    static String chatText(Activity activity) {
        // Laying the list out at 600 by 4000 pixels makes the RecyclerView create child views;
        // only laid-out children exist, so lines beyond that height would be missing from the
        // text.
        RecyclerView list = activity.findViewById(R.id.rv_chat);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 4000);
        StringBuilder text = new StringBuilder();
        // Children are in layout order, so the text runs top to bottom, each line's content
        // followed by a newline.
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_chat_content)).getText()).append('\n');
        }
        return text.toString();
    }

    /**
     * Returns the content view of the newest line holding the text: chatText lays the list out
     * first so children exist, then the search runs from the last child back, so a repeated text
     * picks the most recent line.
     */
    private View chatLine(String containing) {
        RecyclerView list = activity.findViewById(R.id.rv_chat);
        chatText(activity);
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View line = list.getChildAt(i).findViewById(R.id.tv_chat_content);
            if (((TextView) line).getText().toString().contains(containing)) {
                return line;
            }
        }
        throw new AssertionError("no line with " + containing + " in\n" + chatText(activity));
    }

    /**
     * Robolectric records the latest PopupWindow shown in the application; the assertion fails the
     * test when clicking a chat line opened none.
     */
    private static View popupView() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup.getContentView();
    }

    @Test
    public void loginAnswerSetsThePermissionAndWelcomes() {
        // The permission value is set from the server's answer to the chat login.
        assertEquals(30, SessionManager.getInstance().getUserInfo().getPermission());
        assertTrue(chatText(activity).contains("系统消息：我们提倡绿色文明直播"));
        assertTrue(chatText(activity).contains("亲爱的小主播一号，欢迎来到小主播一号的直播间"));
    }

    @Test
    public void viewersJoinCountedOnceAndSortedByGuard() throws Exception {
        Account other = new Account();
        // The nanoTime suffix gives an account and nickname no earlier test has used, so the
        // viewer list cannot already hold this viewer.
        other.account = "viewer_t" + System.nanoTime();
        other.password = "pw123456";
        other.nickname = "看客" + System.nanoTime();
        Running.server().state().addAccount(other);
        TextView online = activity.findViewById(R.id.tv_online_count);
        join(other.account, "pw123456");
        // Waiting for the first viewer before the second joins fixes the join order, so the sort
        // check at the end shows the guard is placed first despite joining second.
        await(() -> activity.viewerAdapter.getItemCount() == 1);
        join("viewer02", "viewer123");
        await(() -> online.getText().toString().equals("人数：2") && activity.viewerAdapter.getItemCount() == 2);
        join(other.account, "pw123456");   // a second connection of the same viewer
        // Splitting on the entry line gives three parts once it appears twice, that is, both
        // connections were announced in chat; the count and the list must still show two people.
        await(() -> chatText(activity).split(other.nickname + " 进入直播间").length == 3);
        assertEquals("人数：2", online.getText().toString());
        assertEquals(2, activity.viewerAdapter.getItemCount());
        // viewer02 guards the room (seed), so it comes first although it joined second
        assertEquals(10002, ((ViewerInfo) activity.viewerAdapter.getItem(0)).getUid());
    }

    @Test
    public void aViewersLineReachesTheList() throws Exception {
        // say sends the line over viewer02's connection; the screen shows it after that viewer's
        // nickname and a colon.
        join("viewer02", "viewer123").say("你好主播");
        await(() -> chatText(activity).contains("路过的观众：你好主播"));
    }

    @Test
    public void muteFromThePopupReachesTheServerAndTheNotifyShows() throws Exception {
        join("viewer02", "viewer123").say("刷屏了");
        await(() -> chatText(activity).contains("刷屏了"));
        // Clicking a chat line opens the moderation popup for its speaker; its block-today entry
        // sends the mute, and the server's notice then appears in the chat.
        chatLine("刷屏了").performClick();
        popupView().findViewById(R.id.zqm_block_today).performClick();
        await(() -> chatText(activity).contains("路过的观众 被 小主播一号 禁言至今日结束"));
        assertEquals("禁言成功", ShadowToast.getTextOfLatestToast());
        State state = Running.server().state();
        // The server must hold exactly one block, for uid 10002 with type 1 and the clicked
        // message as its text.
        synchronized (state) {
            List<LiveState.Block> blocks = state.live.blocks(LiveTesting.serverRoom());
            assertEquals(1, blocks.size());
            assertEquals(10002, blocks.get(0).uid);
            assertEquals(1, blocks.get(0).type);
            assertEquals("刷屏了", blocks.get(0).msg);
        }
    }

    @Test
    public void unmuteFromTheManageWindow() throws Exception {
        State state = Running.server().state();
        synchronized (state) {
            // The block is made on the server directly, so only the unmute goes through the
            // screen.
            state.live.block(LiveTesting.serverRoom(), 2, 10002, "127.0.0.1", "路过的观众", "刷屏了");
        }
        // The manage window loads its list on its own; await drains the looper until its adapter
        // is set and holds the one block.
        BlockManagePopupWindow window = new BlockManagePopupWindow(activity);
        RecyclerView list = window.getContentView().findViewById(R.id.rv_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A fixed-size layout makes the row view exist so its name can be read and its unblock
        // button clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1000);
        assertEquals("路过的观众", ((TextView) list.getChildAt(0).findViewById(R.id.tv_block_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.tv_unblock).performClick();
        // Both the chat notice and the emptied list are awaited before the server state is checked
        // for no blocks.
        await(() -> chatText(activity).contains("小主播一号 解除了 路过的观众 的禁言"));
        await(() -> list.getAdapter().getItemCount() == 0);
        synchronized (state) {
            assertTrue(state.live.blocks(LiveTesting.serverRoom()).isEmpty());
        }
    }

    @Test
    public void setAdminFromThePopup() throws Exception {
        join("viewer02", "viewer123").say("我来帮忙");
        await(() -> chatText(activity).contains("我来帮忙"));
        chatLine("我来帮忙").performClick();
        popupView().findViewById(R.id.zqm_set_admin).performClick();
        // The success toast is awaited rather than asserted at once because it follows the
        // server's answer.
        await(() -> "设置房管成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's chat room for the test room must now list uid 10002 among its admins.
        synchronized (Running.server().state()) {
            assertTrue(Running.server().chat().room(LiveTesting.ROOM).admins.contains(10002));
        }
    }

    @Test
    public void linesBelowTheVisibleOnesCountAsUnread() throws Exception {
        ChatViewer viewer = join("viewer02", "viewer123");
        // Nine lines give the list more content than the short viewport laid out below can show.
        for (int i = 1; i <= 9; i++) {
            viewer.say("第" + i + "句");
        }
        await(() -> chatText(activity).contains("第9句"));
        RecyclerView list = activity.findViewById(R.id.rv_chat);
        // Scrolling to the top and laying out only 120 pixels tall leaves the newest lines below
        // the visible ones, so the next line counts as unread.
        list.scrollToPosition(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 120);
        viewer.say("新的一句");
        TextView badge = activity.findViewById(R.id.tv_new_message_number);
        // Only the one line said after scrolling is unread, so the badge reads 1; clicking it
        // hides the badge again.
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        badge.performClick();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void privateNoticeFromThePopupReachesTheViewer() throws Exception {
        ChatViewer viewer = join("viewer02", "viewer123");
        viewer.say("在吗");
        await(() -> chatText(activity).contains("在吗"));
        chatLine("在吗").performClick();
        // The notice entry opens an AlertDialog whose view is a FrameLayout holding the EditText
        // as its first child.
        popupView().findViewById(R.id.zqm_send_notify).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0);
        input.setText("请文明发言");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The viewer's received messages are searched for one whose content field equals the typed
        // text, showing the notice reached that connection.
        await(() -> viewer.received.stream().anyMatch(m -> m.has("content") && "请文明发言".equals(m.get("content").getAsString())));
    }

    @Test
    public void giftsShowBannersAndCountIntoTheStatistics() throws Exception {
        LiveDataManager.getInstance().getPublishAddress(false).blockingFirst();
        ChatViewer viewer = join("viewer02", "viewer123");
        await(() -> chatText(activity).contains("路过的观众 进入直播间"));
        // A reference to the server's gift list for the room; its size is read under the monitor
        // so the baseline leaves out gifts from earlier tests.
        List<ProfileState.GiftRecord> received = Running.server().state().profile.room(LiveTesting.ROOM).gifts;
        int before;
        synchronized (Running.server().state()) {
            before = received.size();
        }
        // Two gifts of id 1 in a row count as a combo: the chat line carries the combo count 2 and
        // the banner's count text reaches x 2.
        viewer.gift(1, 1);
        viewer.gift(1, 1);
        await(() -> chatText(activity).contains("送出鲜花 # 2连击"));
        View banner = activity.findViewById(R.id.gift_up);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("送出 鲜花", ((TextView) banner.findViewById(R.id.tv_gift_name)).getText().toString());
        await(() -> ((TextView) banner.findViewById(R.id.stv_gift_count)).getText().toString().equals("x 2"));

        // Closing asks for confirmation; the statistics screen is started only after confirming,
        // so its intent is polled for.
        activity.findViewById(R.id.iv_close).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(LiveStatisticsActivity.class.getName(), started[0].getComponent().getClassName());
        LiveStatistics statistics = started[0].getParcelableExtra("statistics");
        assertEquals(10, statistics.getIncome());   // two flowers of price 10, half each
        // One viewer was online when the live closed.
        assertEquals(1, statistics.getOnlineCount());
        assertTrue(activity.isFinishing());
        synchronized (Running.server().state()) {
            // The room must no longer be live on the server.
            assertTrue(!LiveTesting.serverRoom().live);
            // both gifts are in the anchor's income (gift logs, beans, fans rank)
            assertEquals(before + 2, received.size());
            assertEquals("路过的观众", received.get(before + 1).nickname);
        }
    }
}
