/*
 * Drives the letter screens against the server from Running, whose State the tests read and change
 * directly. Each test makes a fresh account, seeds letters with send, logs in, then checks what
 * LetterActivity, LetterReadingActivity and LetterSendActivity show and what the server ends up
 * holding. STATE is shared with the server's request threads, so every direct access here
 * synchronizes on it. Screens are driven with touch events and long-press menus. waitFor polls
 * until server answers have been delivered to the main looper.
 */
package com.ralvalor.anchortool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvalor.anchortool.R;
import com.ralvalor.basic.AccountRepository;
import com.teltaria.framework.common.AppContext;
import com.teltaria.framework.net.AsyncHttpHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Account;
import standin.Letters;
import standin.Running;
import standin.State;

/** Letters: inbox and outbox, reading and replying, writing, refusing/accepting and deleting. */
@RunWith(RobolectricTestRunner.class)
public class LettersTest {
    /**
     * Milliseconds in a day (86,400,000), used to back-date letters.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Initialised once for the class, so every test shares one server state; fresh accounts keep
     * the tests apart.
     */
    private static final State STATE = Running.server().state();
    /**
     * Sender uid of the seeded letters; the rows show its nickname as the sender.
     */
    private static final int VIEWER = 10002;

    @Before
    public void setUp() {
        // Running.server() is not called here because the static STATE initializer has already
        // called it.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        AsyncHttpHolder.init();
    }

    // ---- helpers ----

    /** A new account of its own for one test, so tests do not see each other's letters. */
    private static Account account() {
        Account a = new Account();
        // nanoTime keeps account names distinct within one JVM.
        a.account = "letters" + System.nanoTime();
        a.password = "secret12";
        // Nicknames must be distinct too, because a new letter is addressed by nickname; the
        // modulo keeps the number to at most nine digits.
        a.nickname = "读者" + System.nanoTime() % 1_000_000_000L;
        return STATE.addAccount(a);
    }

    private static void login(Account a) {
        Map<String, String> params = new HashMap<>();
        params.put("account", a.account);
        params.put("password", a.password);
        // Uses loginWithAccount, where ToolTestSupport uses loginWithPassword; blockingFirst waits
        // for the answer.
        new AccountRepository().loginWithAccount(params).blockingFirst();
    }

    private static Letters.Letter send(int from, int to, String title, int daysAgo) {
        // Adds the letter under the same STATE monitor that every other direct access here uses.
        synchronized (STATE) {
            Letters.Letter l = new Letters.Letter();
            l.from = from;
            l.to = to;
            l.title = title;
            l.content = "内容：" + title;
            // Back-dated by whole days: daysAgo 2 gives a time 172,800,000 ms before now. int
            // times long is computed as long, so nothing overflows.
            return STATE.letters.add(l, System.currentTimeMillis() - daysAgo * DAY);
        }
    }

    /** The letters the server holds from one uid to another. */
    private static List<Letters.Letter> held(int from, int to) {
        List<Letters.Letter> result = new ArrayList<>();
        synchronized (STATE) {
            // The lock is held for the whole scan, so a concurrent add cannot change the list
            // during the loop.
            for (Letters.Letter l : STATE.letters.letters) {
                if (l.from == from && l.to == to) {
                    result.add(l);
                }
            }
        }
        return result;
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked first, and the loop fails through assertTrue after 5 s. Each
        // round sleeps 10 ms of real time and then moves the looper clock 20 ms.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static ListView list(LetterActivity activity) {
        // The pull-to-refresh wrapper holds the ListView whose adapter and children the tests
        // read.
        return ((PullToRefreshListView) activity.findViewById(R.id.letter_list)).getRefreshableView();
    }

    private static LetterActivity openLetters() {
        LetterActivity activity = Robolectric.buildActivity(LetterActivity.class).setup().get();
        // Runs what setup posted to the main looper before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The titles, or the day labels, of every row the list holds. */
    private static List<String> column(ListView list, String field) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a JSONObject, read here by field name.
            result.add(((JSONObject) list.getAdapter().getItem(i)).optString(field));
        }
        return result;
    }

    /** A finger drawn slowly up the list and lifted: the list scrolls and comes to rest. */
    private static void scrollUp(View list) {
        long t = SystemClock.uptimeMillis();
        // The finger starts at 80% of the height and rises 60% of it in ten 100 ms steps; for a
        // 1000 px list that is y 800 down to 200.
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f, dy = list.getHeight() * 0.6f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * dy / 10, 0));
        }
        // A final move to the same point a second later leaves the finger still, so the lift
        // carries little velocity and the list comes to rest.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y - dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses a row and picks the context menu item with the given title. */
    private static void longPressAndPick(ListView list, int row, String title) {
        // The long press opens the context menu as a dialog, which ShadowDialog then returns.
        list.getChildAt(row).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                // Passes a null view, with position and id both i.
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when the menu has no item with this title.
        throw new AssertionError("no menu item " + title);
    }

    private static List<String> menuTitles() {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            result.add(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString());
        }
        return result;
    }

    // ---- jobs ----

    @Test
    public void inboxIsGroupedByDayNewestFirstAndLoadsTheNextPageAtTheEnd() throws InterruptedException {
        Account me = account();
        // Four back-dated letters plus eight from today make twelve, more than the first page of
        // ten.
        for (int daysAgo : new int[]{6, 4, 2, 1}) {
            send(VIEWER, me.uid, daysAgo + "天前", daysAgo);
        }
        for (int i = 1; i <= 8; i++) {
            send(VIEWER, me.uid, "今天" + i, 0);
        }
        login(me);
        ActivityController<LetterActivity> screen = Robolectric.buildActivity(LetterActivity.class).setup();
        ListView list = list(screen.get());
        // Waits for laid-out rows, not just for the adapter to fill.
        waitFor(() -> list.getChildCount() > 0);
        View first = list.getChildAt(0);
        // Newest first, so the last of today's letters heads the list, with the day label, the
        // viewer's nickname and the unread mark.
        assertEquals("今天8", text(first, R.id.letter_item_theme));
        assertEquals("今天", text(first, R.id.letter_item_date));
        assertEquals("路过的观众", text(first, R.id.letter_item_name));
        assertEquals(View.VISIBLE, first.findViewById(R.id.letter_item_new).getVisibility());
        // The first page holds ten letters.
        assertEquals(10, list.getAdapter().getCount());

        // Scrolls until row 9, the last of the first page, is on screen; reaching the end loads
        // the next page.
        while (list.getLastVisiblePosition() < 9) {
            scrollUp(list);
        }
        waitFor(() -> list.getAdapter().getCount() == 12);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<String> dates = column(list, "date");
        // Row 7 is the last of today's eight letters; rows 8 to 11 show yesterday's label and then
        // yyyy-MM-dd dates.
        assertEquals("今天", dates.get(7));
        assertEquals(List.of("昨天", day.format(new Date(System.currentTimeMillis() - 2 * DAY)),
                day.format(new Date(System.currentTimeMillis() - 4 * DAY)),
                day.format(new Date(System.currentTimeMillis() - 6 * DAY))), dates.subList(8, 12));
        assertEquals(List.of("1天前", "2天前", "4天前", "6天前"), column(list, "title").subList(8, 12));

        screen.pause().resume();   // back from another screen: the first page again, once
        // The count falls back to 10, so the first page replaces the list rather than adding to
        // it.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("今天8", column(list, "title").get(0));

        screen.pause().resume();   // back again, and the end reached before that first page answers
        Thread.sleep(500);
        // Calls the end-of-list handler directly; the second page must still arrive and end with
        // the oldest letter.
        screen.get().onLastItemVisible();
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("6天前", column(list, "title").get(11));
    }

    @Test
    public void readingMarksTheLetterReadAndTheReplyGoesToItsSender() {
        Account me = account();
        Letters.Letter letter = send(VIEWER, me.uid, "约个时间", 0);
        login(me);
        LetterActivity letters = openLetters();
        ListView list = list(letters);
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        // Clicking the row clears its unread mark at once, before the reading screen has loaded.
        list.performItemClick(row, 0, 0);
        assertEquals(View.GONE, row.findViewById(R.id.letter_item_new).getVisibility());

        Intent read = shadowOf(letters).getNextStartedActivity();
        // Robolectric only records the started activity, so the reading screen is built from that
        // intent.
        LetterReadingActivity reading = Robolectric.buildActivity(LetterReadingActivity.class, read).setup().get();
        waitFor(() -> text(reading.getWindow().getDecorView(), R.id.letter_reading_content).equals("内容：约个时间"));
        assertEquals("发件人：路过的观众", text(reading.getWindow().getDecorView(), R.id.letter_reading_sender));
        // The server sets read when the letter is fetched; it is checked under the lock.
        synchronized (STATE) {
            assertTrue(letter.read);
        }

        reading.findViewById(R.id.letter_reading_reply).performClick();
        LetterSendActivity reply = Robolectric.buildActivity(LetterSendActivity.class,
                shadowOf(reading).getNextStartedActivity()).setup().get();
        EditText sendee = reply.findViewById(R.id.letter_send_sendee);
        assertEquals("路过的观众", sendee.getText().toString());
        // When replying, the recipient is fixed and cannot be edited.
        assertFalse(sendee.isEnabled());
        ((EditText) reply.findViewById(R.id.letter_send_content)).setText("周六晚上可以");
        reply.getRightButton().performClick();
        waitFor(reply::isFinishing);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        // The reply is titled with 回复: before the original title, and its pid points to the letter
        // it answers.
        Letters.Letter sent = held(me.uid, VIEWER).get(0);
        assertEquals("回复:约个时间", sent.title);
        assertEquals(letter.id, sent.pid);
    }

    @Test
    public void aNewLetterGoesToTheNicknameAndShowsInBothBoxes() {
        Account me = account(), friend = account();
        login(me);
        LetterActivity letters = openLetters();
        letters.getRightButton().performClick();   // the letters screen's write button
        LetterSendActivity write = Robolectric.buildActivity(LetterSendActivity.class,
                shadowOf(letters).getNextStartedActivity()).setup().get();
        assertEquals("写私信", text(write.getWindow().getDecorView(), R.id.tv_navigation_title));
        // Sending with no recipient shows a prompt.
        write.getRightButton().performClick();
        assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());

        ((EditText) write.findViewById(R.id.letter_send_sendee)).setText("没有这个人");
        ((EditText) write.findViewById(R.id.letter_send_theme)).setText("你好");
        ((EditText) write.findViewById(R.id.letter_send_content)).setText("交个朋友");
        write.getRightButton().performClick();
        // Sending to an unknown nickname sends nothing. The test waits 300 ms, runs the looper,
        // and checks that the screen stayed open.
        SystemClock.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(write.isFinishing());   // no such user: nothing is sent

        ((EditText) write.findViewById(R.id.letter_send_sendee)).setText(friend.nickname);
        write.getRightButton().performClick();
        waitFor(write::isFinishing);
        assertEquals("你好", held(me.uid, friend.uid).get(0).title);

        LetterActivity mine = openLetters();
        TabWidget tabs = ((TabHost) mine.findViewById(R.id.letter_tabhost)).getTabWidget();
        // Tab 1 shows the outbox.
        tabs.getChildTabViewAt(1).performClick();
        // the shown box's tab stands out from the other
        assertNotEquals(((TextView) tabs.getChildTabViewAt(0).findViewById(R.id.zq_text_tab)).getCurrentTextColor(),
                ((TextView) tabs.getChildTabViewAt(1).findViewById(R.id.zq_text_tab)).getCurrentTextColor());
        ListView outbox = list(mine);
        waitFor(() -> outbox.getChildCount() > 0);
        assertEquals(friend.nickname, text(outbox.getChildAt(0), R.id.letter_item_name));
        // Letters in the outbox carry no unread mark.
        assertEquals(View.GONE, outbox.getChildAt(0).findViewById(R.id.letter_item_new).getVisibility());

        // Logged in as the friend, the same letter appears in the inbox under the writer's
        // nickname.
        login(friend);
        ListView inbox = list(openLetters());
        waitFor(() -> inbox.getChildCount() > 0);
        assertEquals(me.nickname, text(inbox.getChildAt(0), R.id.letter_item_name));
        assertEquals("你好", text(inbox.getChildAt(0), R.id.letter_item_theme));
    }

    @Test
    public void longPressRefusesAndAcceptsTheSenderAndDeletesTheLetter() {
        Account me = account();
        Letters.Letter letter = send(VIEWER, me.uid, "广告", 0);
        login(me);
        ListView list = list(openLetters());
        waitFor(() -> list.getChildCount() > 0);

        // The server records the refusal, and the row then shows the icon mask.
        longPressAndPick(list, 0, "拒收此人来信");
        waitFor(() -> STATE.letters.refuses(me.uid, VIEWER));
        waitFor(() -> list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.letter_item_iconmask).getVisibility() == View.VISIBLE);
        list.getChildAt(0).performLongClick();
        // For a refused sender, the menu offers to accept letters again and to delete.
        assertEquals(List.of("接收此人来信", "删除"), menuTitles());

        longPressAndPick(list, 0, "接收此人来信");
        waitFor(() -> !STATE.letters.refuses(me.uid, VIEWER));

        longPressAndPick(list, 0, "删除");
        // Deleting removes the row from the list.
        waitFor(() -> list.getAdapter().getCount() == 0);
        synchronized (STATE) {
            // Deleting marks only the recipient's side of the letter.
            assertTrue(letter.deletedByRecipient);
            assertFalse(letter.deletedBySender);   // still in the sender's outbox
        }
    }

    // ---- rules ----

    @Test
    public void emptyBoxHidesTheLoadingViewAndAnExpiredSessionShowsTheLoginHint() {
        Account me = account();
        login(me);
        LetterActivity activity = openLetters();
        View loading = activity.findViewById(R.id.letter_loading);
        // With no letters, the loading view hides and the list stays empty.
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(0, list(activity).getAdapter().getCount());

        // Ends this uid's server sessions, so the next screen's request is made with an ended
        // session.
        STATE.endSessions(me.uid);
        LetterActivity expired = openLetters();
        // The loading view then shows the not-logged-in hint together with a visible button.
        waitFor(() -> "没有登录啊,亲~".equals(text(expired.findViewById(R.id.letter_loading), R.id.loading_text)));
        assertNotNull(expired.findViewById(R.id.loading_button));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.loading_button).getVisibility());
    }
}
