/*
 * Drives the anchor-task features of the outdoor live screen end to end. Each test seeds tasks and
 * invitations into the server's shared state, opens the screen, taps through its dialogs (found by
 * fragment tag), and checks both the views and the server records. Viewer actions come from
 * outside the app, through a chat connection for gifts or plain HTTP for invitations, and reach
 * the screen as pushes. Lists are filled both by pushes and by request replies, so waits go
 * through until, untilNames and answered. These run the main looper and poll until the app's
 * OkHttp calls have settled.
 */
package com.ralvalor.live.anchortask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ralvalor.basic.activity.WebViewActivity;
import com.ralvalor.basic.util.AppConfig;
import com.ralvalor.live.LiveDataManager;
import com.ralvalor.live.LiveTesting;
import com.ralvalor.live.R;
import com.ralvalor.live.activity.OutdoorLiveActivity;
import com.ralvalor.live.activity.OutdoorLiveActivityTest;
import com.ralvalor.live.bean.GiftInfo;
import com.ralvalor.live.util.ChatConnection;
import com.ralvalor.live.util.ObjectBoxHolder;
import com.teltaria.framework.prefs.PrefsManager;
import com.teltaria.framework.net.RetrofitClient;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AnchorTasks;
import standin.ChatServer;
import standin.ChatViewer;
import standin.Running;
import standin.State;

/**
 * Anchor tasks on the outdoor live screen (portrait, so it loads them): the pendant, the function
 * popup's entry and the chat pushes from the stand-in chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class AnchorTaskTest {
    private static final int ROOM = LiveTesting.ROOM;
    /**
     * The server thread uses this object as well, so every read or write of it here happens inside
     * synchronized (state).
     */
    private State state;
    /**
     * Controller of the current live screen; openLiveScreen destroys it before opening another,
     * and tearDown destroys the last one.
     */
    private ActivityController<OutdoorLiveActivity> screen;
    private OutdoorLiveActivity host;
    /**
     * The anchor-task pendant, showing the published task count over a total: for example 2/5 with
     * two published tasks.
     */
    private TextView pendant;

    @Before
    public void setUp() throws Exception {
        LiveTesting.signInAnchor();
        state = Running.server().state();
        synchronized (state) {
            // Each test starts from an open room with threshold 100 and no tasks or invitations,
            // so counts such as 2/5 come only from what the test adds.
            AnchorTasks.Room room = room();
            room.open = true;
            room.threshold = 100;
            room.tasks.clear();
            room.invites.clear();
        }
        AppConfig.connectionType = 0;   // on wifi
    }

    @After
    public void tearDown() {
        // Flushes pending main-looper work first; the screen is skipped if a test has already
        // destroyed it.
        idle();
        if (screen != null && !host.isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // Disconnects the shared chat connection so the next test's screen joins afresh, which
        // openLiveScreen waits for as a new member.
        ChatConnection.getInstance().disconnect();
    }

    @Test
    public void pendantShowsThePublishedCountOnlyWhenOpen() {
        // Arguments are name, gift id, count, published and progress: two published tasks and one
        // unpublished, so the pendant counts 2.
        task("唱一首歌", 2, 10, true, 0);
        task("跳一支舞", 3, 2, true, 1);
        task("讲个笑话", 2, 5, false, 0);
        openLiveScreen();
        until(() -> "2/5".equals(pendant.getText().toString()));
        assertEquals(View.VISIBLE, pendant.getVisibility());

        synchronized (state) {
            room().open = false;
        }
        // Reopening reloads the room; with the room closed, openLiveScreen does not wait for the
        // pendant and it stays hidden.
        openLiveScreen();
        assertEquals(View.GONE, pendant.getVisibility());
    }

    @Test
    public void guideShowsOnceThenTheSettingsList() {
        task("唱一首歌", 2, 10, false, 0);
        task("讲个笑话", 2, 5, false, 0);
        openLiveScreen();
        // Opens the anchor-task entry of the function popup; while isAnchorGuided is unset, the
        // guide shows instead of the settings list.
        OutdoorLiveActivityTest.function(host, "主播任务");
        DialogFragment guide = dialog("TaskGuide");
        assertNull(dialog("TaskSettings"));
        // Skipping the guide closes it, opens TaskSettings and stores isAnchorGuided, so the
        // second open below goes straight to the settings.
        click(guide.getView().findViewById(R.id.ib_jump));
        assertNull(dialog("TaskGuide"));
        RecyclerView list = dialog("TaskSettings").getView().findViewById(R.id.task_list);
        until(() -> list.getChildCount() == 2);
        assertEquals("唱一首歌", text(list.getChildAt(0), R.id.tv_task_name));
        assertTrue(PrefsManager.getSettings().getBoolean("isAnchorGuided", false));

        dialog("TaskSettings").dismiss();
        OutdoorLiveActivityTest.function(host, "主播任务");
        assertNull(dialog("TaskGuide"));
        assertTrue(dialog("TaskSettings").getDialog().isShowing());
    }

    @Test
    public void newTaskFromANameTagAndAGiftIsSavedAndListed() {
        // The add dialog lists gifts from the local store, so they are synced before the screen
        // opens.
        syncGifts();
        PrefsManager.getSettings().setBoolean("isAnchorGuided", true);
        openLiveScreen();
        OutdoorLiveActivityTest.function(host, "主播任务");
        View settings = dialog("TaskSettings").getView();
        click(settings.findViewById(R.id.ib_add_task));
        View add = dialog("AnchorTaskAdd").getView();
        ViewGroup tags = add.findViewById(R.id.task_add_chose_name);
        // Waits for the four suggested name tags; tapping one copies its text into the name field.
        until(() -> tags.getChildCount() == 4);
        String name = ((TextView) tags.getChildAt(0)).getText().toString();
        click(tags.getChildAt(0));
        assertEquals(name, text(add, R.id.task_add_edit_name));
        click(add.findViewById(R.id.task_add_edit_gift));
        RecyclerView gifts = add.findViewById(R.id.task_add_gift_recylerview);
        until(() -> gifts.getChildCount() == 6);   // the three gifts of coinType 2, one row padded
        click(row(gifts, "跑车", R.id.anchor_task_dialog_gift_item_name));
        assertEquals("跑车", text(add, R.id.task_add_gift_name));
        ((EditText) add.findViewById(R.id.task_add_edit_gift_num)).setText("3");
        // Sending saves the task on the server, with gift id 3 (the gift picked by name) and count
        // 3 (from the field).
        click(add.findViewById(R.id.task_add_send));

        until(() -> serverTask(name) != null);
        AnchorTasks.Task saved = serverTask(name);
        assertEquals(3, saved.giftId);
        assertEquals(3, saved.finish);
        until(() -> "任务已发布".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = settings.findViewById(R.id.task_list);
        untilNames(list, name);

        click(add.findViewById(R.id.task_add_rule));
        Intent rule = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rule.getComponent().getClassName());
        // The rule link opens WebViewActivity on the help page whose path the assertion checks.
        assertTrue(rule.getStringExtra("url").endsWith("/help/androidtools/kbzy/102.html"));
    }

    @Test
    public void rowMenuEditsOneTaskAndDeletesAnother() {
        syncGifts();
        PrefsManager.getSettings().setBoolean("isAnchorGuided", true);
        AnchorTasks.Task song = task("唱一首歌", 2, 10, false, 0);
        AnchorTasks.Task joke = task("讲个笑话", 2, 5, false, 0);
        openLiveScreen();
        OutdoorLiveActivityTest.function(host, "主播任务");
        RecyclerView list = dialog("TaskSettings").getView().findViewById(R.id.task_list);
        untilNames(list, "唱一首歌", "讲个笑话");

        // Menu item 0 on a row's settings icon opens the add dialog filled with that task; item 1,
        // used below, deletes the task.
        menuItem(row(list, "唱一首歌", R.id.tv_task_name).findViewById(R.id.iv_task_settings), 0);
        View edit = dialog("AnchorTaskAdd").getView();
        assertEquals("唱一首歌", text(edit, R.id.task_add_edit_name));
        assertEquals("10", text(edit, R.id.task_add_edit_gift_num));
        // The task's gift id 2 is shown as that gift's name, read from the synced store.
        assertEquals("棒棒糖", text(edit, R.id.task_add_gift_name));
        ((EditText) edit.findViewById(R.id.task_add_edit_name)).setText("唱两首歌");
        click(edit.findViewById(R.id.task_add_edit_gift));
        RecyclerView gifts = edit.findViewById(R.id.task_add_gift_recylerview);
        until(() -> gifts.getChildCount() == 6);
        click(row(gifts, "棒棒糖", R.id.anchor_task_dialog_gift_item_name));
        click(edit.findViewById(R.id.task_add_send));
        untilNames(list, "唱两首歌", "讲个笑话");
        // song is the server's own object, so the rename from the edit shows on it directly.
        assertEquals("唱两首歌", song.name);

        menuItem(row(list, "讲个笑话", R.id.tv_task_name).findViewById(R.id.iv_task_settings), 1);
        untilNames(list, "唱两首歌");
        synchronized (state) {
            assertFalse(room().tasks.contains(joke));
        }
    }

    @Test
    public void aCheckedTaskStaysCheckedWhenScrolledAwayAndBack() {
        PrefsManager.getSettings().setBoolean("isAnchorGuided", true);
        // Twelve rows are more than the list shows at once, so scrolling down 800 and back
        // recycles the first row's view; the check survives only if the checked state is kept
        // outside the row view.
        for (int i = 0; i < 12; i++) {
            task("任务" + i, 2, 5, false, 0);
        }
        openLiveScreen();
        OutdoorLiveActivityTest.function(host, "主播任务");
        RecyclerView list = dialog("TaskSettings").getView().findViewById(R.id.task_list);
        until(() -> names(list).contains("任务0") && answered());
        click(row(list, "任务0", R.id.tv_task_name));
        for (int dy : new int[] {200, 200, 200, 200, -200, -200, -200, -200}) {
            list.scrollBy(0, dy);
            idle();
        }
        assertTrue(((CheckBox) row(list, "任务0", R.id.tv_task_name).findViewById(R.id.cb_status)).isChecked());
    }

    @Test
    public void selectedTasksArePublishedAndTheCountFollowsThePush() {
        PrefsManager.getSettings().setBoolean("isAnchorGuided", true);
        AnchorTasks.Task song = task("唱一首歌", 2, 10, false, 0);
        AnchorTasks.Task joke = task("讲个笑话", 2, 5, false, 0);
        task("跳一支舞", 3, 2, true, 0);
        openLiveScreen();
        // One published task gives 1/5 at the start; publishing the two checked ones raises the
        // pendant to 3/5 and sets their server status to 2.
        assertEquals("1/5", pendant.getText().toString());
        OutdoorLiveActivityTest.function(host, "主播任务");
        RecyclerView list = dialog("TaskSettings").getView().findViewById(R.id.task_list);
        until(() -> names(list).size() == 3 && answered());
        click(row(list, "唱一首歌", R.id.tv_task_name));
        click(row(list, "讲个笑话", R.id.tv_task_name));
        click(dialog("TaskSettings").getView().findViewById(R.id.ib_publish_task));

        until(() -> "3/5".equals(pendant.getText().toString()));
        assertEquals(2, song.status);
        assertEquals(2, joke.status);
        // The list is refreshed after publishing, and a published row carries a tv_rank view.
        until(() -> row(list, "讲个笑话", R.id.tv_task_name).findViewById(R.id.tv_rank) != null);
    }

    @Test
    public void publishedTasksShowGiftProgressAndAreCompletedOrWithdrawn() throws Exception {
        // The dance needs 2 of gift 2 and has none yet; the song needs 1 of gift 3 and already has
        // 1, so it shows as completed.
        AnchorTasks.Task dance = task("跳一支舞", 2, 2, true, 0);
        AnchorTasks.Task song = task("唱一首歌", 3, 1, true, 1);
        openLiveScreen();
        click(pendant);
        RecyclerView list = dialog("TaskPublished").getView().findViewById(R.id.task_list);
        until(() -> names(list).size() == 2 && answered());
        assertEquals("0/2", text(row(list, "跳一支舞", R.id.tv_task_name), R.id.tv_progress));
        assertEquals("待集满", text(row(list, "跳一支舞", R.id.tv_task_name), R.id.tv_status));
        assertEquals("已完成", text(row(list, "唱一首歌", R.id.tv_task_name), R.id.tv_status));

        // One gift of id 2 from a viewer reaches the list through the chat push and raises the
        // dance to 1/2.
        viewerGives(2, 1);
        until(() -> "1/2".equals(text(row(list, "跳一支舞", R.id.tv_task_name), R.id.tv_progress)));

        // On the completed task, the operate button withdraws it at once and sets its status to 0;
        // on the unfinished task it asks first, and the negative button goes ahead with the
        // withdrawal.
        click(row(list, "唱一首歌", R.id.tv_task_name).findViewById(R.id.ib_operate));
        untilNames(list, "跳一支舞");
        assertEquals(0, song.status);

        click(row(list, "跳一支舞", R.id.tv_task_name).findViewById(R.id.ib_operate));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        // After both withdrawals no task is published, so the pendant falls to 0/5.
        until(() -> names(list).isEmpty() && "0/5".equals(pendant.getText().toString()) && answered());
        assertEquals(0, dance.status);
    }

    @Test
    public void invitationsAreAcceptedRefusedDeletedAndCleared() throws Exception {
        // The invitations were made 0, 400 and 500 seconds ago; with the 300 s lifetime only the
        // first is still valid. With the new invitation the notice therefore counts 2, while the
        // page lists all four.
        invite("比个心", 3, 0);
        invite("做俯卧撑", 2, 400);
        invite("学狗叫", 2, 500);
        openLiveScreen();
        click(pendant);
        View published = dialog("TaskPublished").getView();
        // A fresh invitation from viewer02 pushes the accept prompt with its count, x20.
        viewerInvites("学猫叫", 20);
        until(() -> published.findViewById(R.id.rl_accept_prompt).getVisibility() == View.VISIBLE);
        assertEquals("x20", text(published, R.id.tv_gift_num));
        assertEquals("任务邀请(2)", text(published, R.id.tv_task_invite_notice));

        click(published.findViewById(R.id.tv_task_invite_notice));
        View page = dialog("TaskInvite").getView();
        RecyclerView invites = page.findViewById(R.id.rv_invite_task);
        untilNames(invites, "学猫叫", "比个心", "做俯卧撑", "学狗叫");
        // Accepting moves the invitation into the published list under the viewer's nickname;
        // refusing and deleting drop it from the invitation list.
        click(row(invites, "学猫叫", R.id.tv_task_name).findViewById(R.id.ib_accept));
        untilNames(invites, "比个心", "做俯卧撑", "学狗叫");
        assertEquals("已接受任务邀请", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_accept_prompt).getVisibility());
        RecyclerView tasks = published.findViewById(R.id.task_list);
        untilNames(tasks, "学猫叫");
        assertEquals("路过的观众 赠送", text(row(tasks, "学猫叫", R.id.tv_task_name), R.id.tv_nickname));

        click(row(invites, "比个心", R.id.tv_task_name).findViewById(R.id.ib_refuse));
        untilNames(invites, "做俯卧撑", "学狗叫");
        click(row(invites, "做俯卧撑", R.id.tv_task_name).findViewById(R.id.ib_delete));
        untilNames(invites, "学狗叫");
        // Menu item 1 of the threshold settings clears every invitation, both on screen and on the
        // server.
        menuItem(page.findViewById(R.id.iv_task_threshold_settings), 1);
        untilNames(invites);
        synchronized (state) {
            assertTrue(room().invites.isEmpty());
        }
    }

    @Test
    public void invitationThatRunsOutWhileItsPageIsClosedShowsExpired() {
        invite("学狗叫", 2, 295);   // 5 s left
        openLiveScreen();
        click(pendant);
        View published = dialog("TaskPublished").getView();
        click(published.findViewById(R.id.tv_task_invite_notice));
        untilNames(dialog("TaskInvite").getView().findViewById(R.id.rv_invite_task), "学狗叫");
        click(dialog("TaskInvite").getView().findViewById(R.id.ic_back));
        // Ten seconds of main-looper time pass the 5 s that were left while the page is closed; on
        // reopening, the row must show as expired, which is detected by the delete button it
        // carries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        click(published.findViewById(R.id.tv_task_invite_notice));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView invites = dialog("TaskInvite").getView().findViewById(R.id.rv_invite_task);
        assertTrue(invites.getChildAt(0).findViewById(R.id.ib_delete) != null);
    }

    @Test
    public void thresholdBelowTheMinimumStaysAndAValidOneIsSent() {
        invite("比个心", 3, 0);
        openLiveScreen();
        click(pendant);
        click(dialog("TaskPublished").getView().findViewById(R.id.tv_task_invite_notice));
        // Menu item 0 opens the threshold form: 99 is below the 100-coin minimum, so a toast shows
        // and the form stays open; 500 is sent and stored as the room's threshold.
        menuItem(dialog("TaskInvite").getView().findViewById(R.id.iv_task_threshold_settings), 0);
        View form = dialog("Threshold").getView();
        EditText price = form.findViewById(R.id.et_gift_price);
        price.setText("99");
        click(form.findViewById(R.id.tv_sure));
        assertEquals("礼物价值不能低于100金币", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog("Threshold").getDialog().isShowing());

        price.setText("500");
        click(form.findViewById(R.id.tv_sure));
        until(() -> dialog("Threshold") == null);
        synchronized (state) {
            assertEquals(500, room().threshold);
        }
    }

    @Test
    public void giftThatFillsATaskOpensTheStartPopupWithItsCountdown() throws Exception {
        // The dance has 1 of 2 gifts, so one more gift of id 2 fills it and the server pushes the
        // start popup.
        task("跳一支舞", 2, 2, true, 1);
        openLiveScreen();
        viewerGives(2, 1);
        until(() -> dialog("TaskStartPerform") != null);
        View popup = dialog("TaskStartPerform").getView();
        assertEquals("路过的观众送出 棒棒糖 * 2", text(popup, R.id.anchor_task_start_perform_nickname));
        assertEquals("跳一支舞", text(popup, R.id.anchor_task_start_perform_taskname));
        // The status shows a seconds countdown; tapping it early does nothing, and after 10 s of
        // looper time it reads the finished text and a tap closes the popup.
        assertTrue(text(popup, R.id.anchor_task_start_perform_status).matches("\\d+s"));
        click(popup.findViewById(R.id.anchor_task_start_perform_status));   // not yet
        assertTrue(dialog("TaskStartPerform").getDialog().isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("完成", text(popup, R.id.anchor_task_start_perform_status));
        click(popup.findViewById(R.id.anchor_task_start_perform_status));
        assertNull(dialog("TaskStartPerform"));
    }

    @Test
    public void startPopupClosedEarlyComesBackFinished() throws Exception {
        openLiveScreen();
        // Pushes the start command straight over the chat, with no gift sent.
        Running.server().chat().push(ROOM, JsonParser.parseString("{\"cmdid\":\"AnchorTask2.start\",\"data\":"
                + "{\"nickname\":\"路过的观众\",\"giftName\":\"棒棒糖\",\"count\":2,\"avatar\":\"\",\"name\":\"跳一支舞\"}}")
                .getAsJsonObject());
        until(() -> dialog("TaskStartPerform") != null);
        // Closing early does not end the countdown: after 10 s the popup returns under the tag
        // startPerformDialog, already finished.
        click(dialog("TaskStartPerform").getView().findViewById(R.id.anchor_task_start_perform_close));
        assertNull(dialog("TaskStartPerform"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        DialogFragment again = dialog("startPerformDialog");
        assertTrue(again.getDialog().isShowing());
        assertEquals("完成", text(again.getView(), R.id.anchor_task_start_perform_status));
    }

    /**
     * Opens the outdoor live screen and waits until it is in the room's chat (a member left over
     * from an earlier screen does not count) and, when the room has tasks open, shows the pendant.
     */
    private void openLiveScreen() {
        if (screen != null && !host.isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // Members present before opening are remembered, so a member left over from a destroyed
        // screen cannot satisfy the wait.
        List<ChatServer.Member> before = Running.server().chat().members(ROOM);
        screen = OutdoorLiveActivityTest.openOutdoor();
        host = screen.get();
        pendant = host.findViewById(R.id.zq_anchor_task_button);
        until(() -> Running.server().chat().members(ROOM).stream()
                .anyMatch(m -> m.account.uid == 10001 && !before.contains(m)));
        boolean open;
        synchronized (state) {
            open = room().open;
        }
        if (open) {
            until(() -> pendant.getVisibility() == View.VISIBLE);
        }
    }

    // ---- helpers ----

    private AnchorTasks.Room room() {
        // The server's task room for ROOM; every caller here holds the state lock.
        return state.tasks.room(state, ROOM);
    }

    private AnchorTasks.Task task(String name, int giftId, int count, boolean published, int progress) {
        synchronized (state) {
            AnchorTasks.Task t = new AnchorTasks.Task();
            t.id = state.tasks.nextId();
            t.name = name;
            t.giftId = giftId;
            t.finish = count;
            // Published tasks get status 2 and others get 0, the values the publish and withdraw
            // tests check on the server.
            t.status = published ? 2 : 0;
            t.progress = progress;
            room().tasks.add(t);
            return t;
        }
    }

    private AnchorTasks.Invite invite(String name, int count, int secondsAgo) {
        synchronized (state) {
            AnchorTasks.Invite i = new AnchorTasks.Invite();
            i.id = state.tasks.nextId();
            i.uid = 10002;
            i.nickname = "路过的观众";
            i.name = name;
            i.giftId = 2;
            i.finish = count;
            // addTime is moved back by secondsAgo and expireAt is 300 s later, so 295 leaves 5 s
            // and 400 expired 100 s ago.
            i.addTime = System.currentTimeMillis() - secondsAgo * 1000L;
            i.expireAt = i.addTime + 300 * 1000L;
            room().invites.add(i);
            return i;
        }
    }

    /**
     * Returns null until the task is saved, which is what lets it be polled with until.
     */
    private AnchorTasks.Task serverTask(String name) {
        synchronized (state) {
            for (AnchorTasks.Task t : room().tasks) {
                if (t.name.equals(name)) {
                    return t;
                }
            }
            return null;
        }
    }

    /** The gifts the add dialog offers, as the live screens store them on opening. */
    private static void syncGifts() {
        LiveDataManager.getInstance().syncGifts();
        // Waits until the sync has stored four gifts in the local ObjectBox store.
        until(() -> ObjectBoxHolder.getBoxStore().boxFor(GiftInfo.class).count() == 4);
    }

    /** viewer02 in the room's chat sends gifts. */
    private static void viewerGives(int giftId, int count) throws Exception {
        // Joins as viewer02 over its own chat connection to the test server's port, separate from
        // the app's connection.
        try (ChatViewer viewer = new ChatViewer(String.valueOf(Running.server().port()))) {
            viewer.join(ROOM, "viewer02", "viewer123");
            viewer.gift(giftId, count);
            // closing before the room shows the gift could reset the connection with the gift unread
            LiveTesting.await(() -> viewer.received.stream()
                    .anyMatch(m -> m.has("cmdid") && m.get("cmdid").getAsString().endsWith(".Display")));
        }
    }

    /** viewer02 invites the anchor to a task with gifts of id 2 (actives/anchortask2/userAdd). */
    private static void viewerInvites(String name, int count) throws IOException {
        String base = "http://127.0.0.1:" + Running.server().port() + "/";
        HttpURLConnection login = post(base + "auth/user.login", "account=viewer02&password=viewer123", null);
        // Keeps only the cookie's name=value part, before the first ';'. Reading the header sends
        // the login, and closing its stream frees the connection.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        login.getInputStream().close();
        // The task name is URL-encoded because it is non-ASCII text in a form body.
        HttpURLConnection add = post(base + "actives/anchortask2/userAdd", "roomId=" + ROOM + "&name="
                + URLEncoder.encode(name, "UTF-8") + "&giftId=2&count=" + count, cookie);
        try (InputStream in = add.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The reply is the failure message, so a refused invitation shows what the server
            // said.
            assertTrue(reply, reply.contains("\"code\":0"));
        }
    }

    private static HttpURLConnection post(String url, String form, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output turns the request into a POST; the request goes out when the caller
        // reads a header or the response stream.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    /** Taps the view that opens a popup menu, then the menu's item. */
    private static void menuItem(View anchor, int itemId) {
        click(anchor);
        // The item id is the menu item's own id; the tests use 0 and 1.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * Runs the main looper until the list shows these task names, in this order, and still does
     * once the app's requests are answered: a list is filled by the chat's push and by the
     * request's reply, and a reply landing after the next step's push showed the earlier state
     * again.
     */
    private static void untilNames(RecyclerView list, String... expected) {
        List<String> shown = Arrays.asList(expected);
        try {
            until(() -> names(list).equals(shown) && answered() && names(list).equals(shown));
        } catch (AssertionError timedOut) {
            // Asserting the final list gives a message with both the expected and the shown names;
            // if they already match, the timeout is rethrown anyway.
            assertEquals("the list shown", shown, names(list));
            throw timedOut;
        }
    }

    /**
     * Whether no request of the app has run for 30 ms (a tap's request has started by then, and a
     * reply read is handed to the main looper); the looper then runs.
     */
    private static boolean answered() {
        try {
            // Reads RetrofitClient's private static OkHttp client by reflection so its
            // dispatcher's running calls can be counted.
            Field field = RetrofitClient.class.getDeclaredField("okHttpClient");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(null);
            // Three checks 10 ms apart make up the 30 ms window; any running call ends it with
            // false.
            for (int i = 0; i < 3; i++) {
                if (client.dispatcher().runningCallsCount() > 0) {
                    return false;
                }
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        // Delivers the replies already handed to the main looper before reporting true.
        idle();
        return true;
    }

    /** The task names the list shows (the empty view has none). */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Rows without a tv_task_name view are skipped, so an empty list yields no names.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_task_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The list's row whose text view of that id shows the text (null if none). */
    private static View row(RecyclerView list, String text, int id) {
        // Only attached children are searched, so a row scrolled out of view is not found and
        // callers then fail on null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static void until(BooleanSupplier condition) {
        // 1000 rounds of idle plus a 10 ms sleep give about 10 s; the looper runs before each
        // check so that posted work lands first.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
