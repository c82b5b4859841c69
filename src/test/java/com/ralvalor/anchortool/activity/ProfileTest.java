/*
 * Robolectric tests for the anchor's profile, income and rank screens, each working on a fresh
 * anchor from newAnchor so rows left by earlier tests on the same server State never land in the
 * room under test. A test writes fans, guards and gift records straight into the server State
 * while holding its monitor, then opens the activity with the extras its caller passes. Because
 * the screens fill from replies that arrive later, each check first waits with waitUntil until a
 * view or adapter shows the loaded data, and idles the main looper before reading laid-out rows.
 */
package com.ralvalor.anchortool.activity;

import static com.ralvalor.anchortool.ToolTestSupport.click;
import static com.ralvalor.anchortool.ToolTestSupport.login;
import static com.ralvalor.anchortool.ToolTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.ToolTestSupport;
import com.ralvalor.anchortool.activity.setting.NetworkConsoleActivity;
import com.ralvalor.anchortool.activity.setting.SettingActivity;
import com.ralvalor.anchortool.customview.RoundProgressBar;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.adapter.DataAdapter;
import com.ralvalor.basic.event.EventMarker;
import com.ralvalor.live.LiveDataManager;
import com.ralvalor.live.bean.LiveRoomInfo;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.Account;
import standin.LiveState;
import standin.ProfileState;
import standin.Running;
import standin.State;

/** My profile, its avatar change, my income, and the rank screen with its guard tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Counter for newAnchor. Together with System.nanoTime it keeps every generated account name
     * distinct, so repeated addAccount calls on the shared State never reuse a login.
     */
    private static int anchors;
    private Application app;
    /**
     * Server State taken in setUp. Tests change it directly, and the app reads the changes through
     * its own requests.
     */
    private State state;

    @Before
    public void setUp() {
        app = ToolTestSupport.setUp();
        state = Running.server().state();
    }

    /** A new anchor with a room of its own, logged in. */
    private Account newAnchor() {
        Account a = new Account();
        a.account = "profile" + (++anchors) + "_" + System.nanoTime();
        a.password = "secret123";
        a.nickname = "主播" + a.account;
        a.isAnchor = true;
        // a.uid is read only after this call, and this method never sets it. The room id below
        // therefore has to be derived after the account is added.
        state.addAccount(a);
        synchronized (state) {
            // The room id is offset from the uid, so an account with uid 42 gets room 130042.
            // Distinct uids give distinct rooms.
            a.roomId = 130000 + a.uid;
        }
        // Logging in comes last so the session is opened for an account whose room id is already
        // set.
        login(a.account, a.password);
        return a;
    }

    /**
     * Linear search over the server's gift catalogue. An unknown id throws AssertionError, so a
     * bad seed fails the test instead of passing null to giftReceived.
     */
    private LiveState.Gift gift(int id) {
        for (LiveState.Gift g : state.live.gifts) {
            if (g.id == id) {
                return g;
            }
        }
        throw new AssertionError("no gift " + id);
    }

    /** A viewer followed the room now. */
    private void followed(Account a, int uid, String nickname) {
        // Adds the viewer to the room's fan list and bumps its follows counter, so the two always
        // move together.
        ProfileState.Fan fan = new ProfileState.Fan();
        fan.uid = uid;
        fan.nickname = nickname;
        // Stamped with the current time, so the follow counts as recent on the weekly views.
        fan.time = System.currentTimeMillis();
        state.profile.room(a.roomId).fans.add(fan);
        state.live.room(state, a.roomId).follows++;
    }

    /** A viewer bought a guard of the given level now, for 30 days. */
    private void guardOpened(Account a, int uid, String nickname, int level, double cost) {
        ProfileState.Guard guard = new ProfileState.Guard();
        guard.uid = uid;
        guard.nickname = nickname;
        guard.level = level;
        guard.createTime = System.currentTimeMillis();
        // The long literal makes the product long: 30 × 86,400,000 = 2,592,000,000 ms. That is
        // larger than Integer.MAX_VALUE and would overflow in int arithmetic.
        guard.endTime = guard.createTime + 30 * 86_400_000L;
        guard.guardCost = cost;
        state.profile.room(a.roomId).guards.add(guard);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * absent under parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsLevelAndWeeklyCountsAndOpensTheIconRow() {
        Account a = newAnchor();
        synchronized (state) {
            state.live.room(state, a.roomId).fight = 1020;     // level 2, 2% on to level 3
            // One gift of catalogue id 4 from uid 20101. It is the only gift record, so the bean
            // count asserted below comes from it alone.
            state.profile.giftReceived(a.roomId, 20101, "粉丝甲", gift(4), 1);
            followed(a, 20101, "粉丝甲");
            followed(a, 20102, "粉丝乙");
            guardOpened(a, 20101, "粉丝甲", 3, 1888);
        }
        // as the main screen's avatar opens it through NavigationImpl.openProfile
        Bundle bundle = new Bundle();
        // blockingFirst takes the first LiveRoomInfo emitted for the logged-in anchor and blocks
        // the test thread until it arrives.
        bundle.putParcelable("liveRoomInfo", LiveDataManager.getInstance().getLiveRoomInfo().blockingFirst());
        Intent intent = new Intent(app, MyProfileActivity.class);
        intent.putExtras(bundle);
        // setup() drives the activity through create, start and resume, so its views exist and its
        // first requests have been issued.
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
        View root = activity.findViewById(android.R.id.content);
        // The bean count is filled only when the reply arrives, so it serves as the signal that
        // the other counts are bound too.
        waitUntil("weekly counts", () -> !text(root, R.id.tv_bean_count).isEmpty());

        assertEquals(a.nickname, text(root, R.id.tv_name));
        assertEquals("2", text(root, R.id.tv_current_level));
        assertEquals("3", text(root, R.id.tv_next_level));
        RoundProgressBar level = activity.findViewById(R.id.pb_level);
        assertEquals(5, level.getProgress());
        // With the maximum set to zero, drawing onto a 100×100 bitmap only checks that
        // RoundProgressBar does not throw; no pixel is asserted.
        level.setMax(0);
        level.draw(new android.graphics.Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals("2万", text(root, R.id.tv_bean_count));
        assertEquals("2", text(root, R.id.tv_fans_count));
        assertEquals("1", text(root, R.id.tv_guard_count));
        assertEquals("2", text(root, R.id.tv_total_fans_count));

        // icons and screens are parallel arrays, so icons[i] must start screens[i].
        int[] icons = {R.id.iv_income, R.id.iv_message, R.id.iv_network_check, R.id.iv_help, R.id.iv_settings};
        Class<?>[] screens = {MyIncomeActivity.class, LetterActivity.class, NetworkConsoleActivity.class,
                HelpCenterActivity.class, SettingActivity.class};
        for (int i = 0; i < icons.length; i++) {
            click(activity.findViewById(icons[i]));
            // getNextStartedActivity removes the intent it returns. Each iteration therefore sees
            // only the activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * EventBus subscriber that records every EventMarker posted while it is registered, not only
     * avatar ones. The test waits for the list to become non-empty.
     */
    public static class AvatarEvents {
        final List<EventMarker> received = new ArrayList<>();

        @Subscribe
        public void onRefreshAvatar(EventMarker event) {
            received.add(event);
        }
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndAnnounced() throws Exception {
        Account a = newAnchor();
        Bundle bundle = new Bundle();
        bundle.putParcelable("liveRoomInfo", LiveDataManager.getInstance().getLiveRoomInfo().blockingFirst());
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(app, MyProfileActivity.class).putExtras(bundle)).setup().get();
        AvatarEvents events = new AvatarEvents();
        // Registered before the avatar click so an event posted early is not missed. The finally
        // block unregisters it so a failing run leaves nothing on the default bus.
        EventBus.getDefault().register(events);
        try {
            click(activity.findViewById(R.id.fi_avatar));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("上传头像", text(dialog.findViewById(android.R.id.content), R.id.tv_title));
            RecyclerView items = dialog.findViewById(R.id.rcv_func);
            // RecyclerView creates view holders only during layout. Without measure and layout,
            // findViewHolderForAdapterPosition returns null.
            items.measure(0, 0);
            items.layout(0, 0, 1000, 1000);
            click(items.findViewHolderForAdapterPosition(1).itemView);     // 从手机相册

            // The first result request must be the album pick, since ACTION_PICK is asserted next.
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // A 16×16 PNG written to app storage and returned as the picked image. Its bytes are
            // compared with the uploaded file at the end.
            File picked = new File(app.getFilesDir(), "album.png");
            try (FileOutputStream out = new FileOutputStream(picked)) {
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

            // the crop screen writes the square crop where it was told to and answers with its URI
            Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
            Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            assertEquals(7f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
            assertEquals(7f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
            // The picked file is written unchanged to the output path the crop intent named. The
            // uploaded avatar is therefore byte-for-byte the picked PNG.
            Files.copy(picked.toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

            // The upload finishes off the main thread, and the EventMarker post is the signal that
            // it is done.
            waitUntil("avatar uploaded", () -> !events.received.isEmpty());
            String avatar = SessionManager.getInstance().getUserInfo().getAvatar();
            // Keeps everything up to and including the last slash. For base B the avatar must
            // therefore be B + "avatar/" + name.
            assertEquals(System.getProperty("api.base.url") + "avatar/", avatar.substring(0, avatar.lastIndexOf('/') + 1));
            synchronized (state) {
                assertEquals(a.avatar + "-big", avatar);     // the app asks for the big size
            }
            assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
            // Downloads the avatar from its URL, so both the upload and the server's storage are
            // checked against the original bytes.
            try (InputStream in = new URL(avatar).openStream()) {
                assertArrayEquals(Files.readAllBytes(picked.toPath()), in.readAllBytes());
            }
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    private static RecyclerView list(ViewPager pager, int page, int id) {
        // getItem must return the same fragment the pager is showing, since its view is searched.
        // getView is null for a fragment whose view has not been created.
        Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return fragment.getView().findViewById(id);
    }

    private static int dataCount(RecyclerView list) {
        // Returns -1 while no adapter is set, so a wait on a count cannot succeed early. Any
        // adapter other than DataAdapter throws ClassCastException.
        return list.getAdapter() == null ? -1 : ((DataAdapter<?>) list.getAdapter()).getData().size();
    }

    @Test
    public void incomePagesOnScrollAndSwitchesToLastMonth() {
        Account a = newAnchor();
        Calendar lastMonth = Calendar.getInstance();
        // The day is set to 1 before the month is stepped back, so the result is always the 1st of
        // the previous month. Moving the hour to 12 keeps it clear of midnight.
        lastMonth.set(Calendar.DATE, 1);
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.HOUR_OF_DAY, 12);
        synchronized (state) {
            for (int i = 1; i <= 25; i++) {
                // 25 records, all of gift 1, from distinct senders, with counts 1 to 25.
                state.profile.giftReceived(a.roomId, 20200 + i, "送礼" + i, gift(1), i);
            }
            // Added straight to the room's gift list, not through giftReceived, so its time can be
            // set to last month.
            ProfileState.GiftRecord old = new ProfileState.GiftRecord();
            old.uid = 20300;
            old.nickname = "上月的粉丝";
            old.name = "跑车";
            old.count = 2;
            old.orderId = "G1";
            old.time = lastMonth.getTimeInMillis();
            state.profile.room(a.roomId).gifts.add(old);
        }
        MyIncomeActivity activity = Robolectric.buildActivity(MyIncomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_my_income);
        RecyclerView gifts = list(pager, 0, R.id.rv_my_income);
        RecyclerView beans = list(pager, 1, R.id.rv_my_income);
        // Both tabs show 20 rows at first, so 20 is the page size asserted here.
        waitUntil("first pages", () -> dataCount(gifts) == 20 && dataCount(beans) == 20);

        // Scrolling to the last loaded row (index 19) loads the next page: 20 + the remaining 5 =
        // 25.
        gifts.scrollToPosition(19);
        waitUntil("second page", () -> dataCount(gifts) == 25);
        gifts.scrollToPosition(0);
        // Idling after scrolling back lays out position 0, so its holder is non-null below.
        shadowOf(Looper.getMainLooper()).idle();
        View row = gifts.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(text(row, R.id.gifts_nickname).startsWith("送礼"));
        assertTrue(text(row, R.id.gifts_name).startsWith("鲜花x"));
        View bean = beans.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(text(bean, R.id.bean_action_and_count).startsWith("收入x"));

        click(activity.getRightButton());
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.rcv_func);
        choices.measure(0, 0);
        choices.layout(0, 0, 1000, 1000);
        // The last-month choice reloads both tabs. Only the old record falls in that month, so the
        // gift tab gets 1 row and the bean tab 0.
        click(choices.findViewHolderForAdapterPosition(1).itemView);     // 上月记录
        waitUntil("last month", () -> dataCount(gifts) == 1 && dataCount(beans) == 0);
        row = gifts.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("上月的粉丝", text(row, R.id.gifts_nickname));
        assertEquals("跑车x2", text(row, R.id.gifts_name));
        assertEquals(1, beans.getAdapter().getItemCount());     // the empty view
    }

    @Test
    public void anEmptyFirstIncomePageShowsTheEmptyView() {
        newAnchor();
        MyIncomeActivity activity = Robolectric.buildActivity(MyIncomeActivity.class).setup().get();
        RecyclerView gifts = list(activity.findViewById(R.id.vp_my_income), 0, R.id.rv_my_income);
        // Item count 1 with no data is the empty-view row, as at the end of the previous test.
        waitUntil("empty view", () -> gifts.getAdapter() != null && gifts.getAdapter().getItemCount() == 1);
    }

    @Test
    public void rankShowsGuardsAndTheWeeklyAndTotalFansRanks() {
        Account a = newAnchor();
        synchronized (state) {
            // Each row is {sender uid, gift id, count}, giving five senders this week.
            int[][] sent = {{20401, 4, 1}, {20402, 3, 1}, {20403, 2, 2}, {20404, 1, 3}, {20405, 1, 1}};
            for (int[] s : sent) {
                state.profile.giftReceived(a.roomId, s[0], "粉丝" + s[0], gift(s[1]), s[2]);
            }
            // Dated ten days back, so it is left out of the weekly rank and appears only in the
            // total rank. That gives 5 weekly and 6 total senders.
            ProfileState.GiftRecord old = new ProfileState.GiftRecord();
            old.uid = 20406;
            old.nickname = "老粉丝";
            old.value = 50000;
            old.time = System.currentTimeMillis() - 10 * 86_400_000L;
            ProfileState.Room room = state.profile.room(a.roomId);
            room.gifts.add(old);
            guardOpened(a, 20401, "守护一", 2, 500);
            guardOpened(a, 20402, "守护二", 5, 5000);
            // Its endTime is a day in the past and it is never counted: the guard list waits for
            // exactly the 2 unexpired guards.
            ProfileState.Guard over = new ProfileState.Guard();
            over.nickname = "过期守护";
            over.level = 1;
            over.endTime = System.currentTimeMillis() - 86_400_000L;
            room.guards.add(over);
        }
        // as NavigationImpl.openRank opens it
        Bundle extras = new Bundle();
        extras.putString("fansTitle", "铁粉");
        RankActivity activity = Robolectric.buildActivity(RankActivity.class,
                new Intent(app, RankActivity.class).putExtras(extras)).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_rank);
        RecyclerView guards = list(pager, 0, R.id.rv_guard);
        RecyclerView weekTop = list(pager, 1, R.id.rv_rank_top_three);
        RecyclerView week = list(pager, 1, R.id.rv_rank);
        RecyclerView totalTop = list(pager, 2, R.id.rv_rank_top_three);
        RecyclerView total = list(pager, 2, R.id.rv_rank);
        // The top three sit in their own list, so the week list holds 5 − 3 = 2 rows and the total
        // list 6 − 3 = 3.
        waitUntil("rank lists", () -> dataCount(guards) == 2 && dataCount(week) == 2 && dataCount(total) == 3);
        // Idling lays out the bound rows, so getChildAt returns views.
        shadowOf(Looper.getMainLooper()).idle();

        // The level-5, cost-5000 guard comes before the level-2 one.
        assertEquals("守护二", text(guards.getChildAt(0), R.id.tv_name));
        assertEquals("守护一", text(guards.getChildAt(1), R.id.tv_name));
        assertEquals("粉丝20401", text(weekTop.getChildAt(0), R.id.tv_name));
        assertEquals("20000", text(weekTop.getChildAt(0), R.id.tv_score));
        assertEquals("粉丝20403", text(weekTop.getChildAt(2), R.id.tv_name));
        // The first row below the top three is rank 4. In the total list, the third row below is
        // rank 6.
        assertEquals("4", text(week.getChildAt(0), R.id.tv_bill_no));
        assertEquals("粉丝20404", text(week.getChildAt(0), R.id.tv_bill_name));
        assertEquals("30", text(week.getChildAt(0), R.id.tv_bill_score));
        assertEquals("老粉丝", text(totalTop.getChildAt(0), R.id.tv_name));
        assertEquals("6", text(total.getChildAt(2), R.id.tv_bill_no));
        assertEquals("粉丝20405", text(total.getChildAt(2), R.id.tv_bill_name));
    }
}
