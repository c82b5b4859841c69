/*
 * Checks ChatMessageFormatter, which turns a ChatInfo into a DraweeSpanStringBuilder: plain text
 * with image spans for badges, gift icons and emoticons. setUp signs in as the anchor and has
 * LiveDataManager sync medals, fans medals and emoticon versions into the ObjectBox store. It
 * waits until two medals and the emoticon for package 1 are stored, and then builds the formatter
 * over the room's info. Each test compares the plain text, where every image sits on a '#'
 * character, and the sorted set of span ranges.
 */
package com.ralvalor.live.util;

import static com.ralvalor.live.LiveTesting.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.span.DraweeSpan;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.drawee.span.DraweeSpanStringBuilder;
import com.ralvalor.live.LiveDataManager;
import com.ralvalor.live.LiveTesting;
import com.ralvalor.live.bean.ChatInfo;
import com.ralvalor.live.bean.Emot;
import com.ralvalor.live.bean.Emot_;
import com.ralvalor.live.bean.Medal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

import io.objectbox.BoxStore;

/** Job 3: a chat, gift or notice line becomes the styled line with its badges and emoticons. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageFormatterTest {
    private ChatMessageFormatter formatter;

    @Before
    public void setUp() throws Exception {
        LiveTesting.signInAnchor();
        Application app = RuntimeEnvironment.getApplication();
        LiveDataManager data = LiveDataManager.getInstance();
        data.syncMedals();
        data.syncFansMedals();
        data.syncEmotVersions();
        BoxStore store = ObjectBoxHolder.getBoxStore();
        // The syncs finish on their own time, so await holds the test until the medals and the
        // looked-up emoticon are in the store. Without it, format could run before there is
        // anything to match and the expected spans would be missing.
        await(() -> store.boxFor(Medal.class).count() >= 2 && store.boxFor(Emot.class).query()
                .equal(Emot_.packageId, 1).equal(Emot_.name, "微笑").build().findFirst() != null);
        // blockingFirst waits for the first room info the observable emits; the formatter is built
        // over that value.
        formatter = new ChatMessageFormatter(app, data.getLiveRoomInfo().blockingFirst());
    }

    /** The image spans as "start-end" ranges of the line. */
    private static Set<String> imageRanges(DraweeSpanStringBuilder line) {
        // A TreeSet sorts the ranges and drops duplicates, so the comparison does not depend on
        // the order of the spans.
        Set<String> ranges = new TreeSet<>();
        for (DraweeSpan span : line.getDraweeSpans()) {
            ranges.add(line.getSpanStart(span) + "-" + line.getSpanEnd(span));
        }
        return ranges;
    }

    private static ChatInfo line(String cmdid) {
        ChatInfo info = new ChatInfo();
        info.cmdid = cmdid;
        info.fromname = "路过的观众";
        info.fromuid = 10002;
        return info;
    }

    @Test
    public void chatLineHasBadgesAndKnownEmoticons() {
        ChatInfo chat = line("chatmessage");
        chat.guard = 3;
        chat.ams = "3;99";
        chat.content = "主播好[1#微笑][1#没有]";
        DraweeSpanStringBuilder text = formatter.format(chat);
        // Worked position of the "13-19" range: the four characters "# # " take indexes 0 to 3,
        // the five-character name takes 4 to 8, the colon takes 9 and the three content characters
        // take 10 to 12. So "[1#微笑]" starts at 13 and its six characters end at 19. The code keeps
        // its text, and the image span covers it.
        assertEquals("# # 路过的观众：主播好[1#微笑][1#没有]", text.toString());
        // guard badge, medal 3 (99 is no medal), the known emoticon; the unknown code stays text
        assertEquals(new TreeSet<>(java.util.Arrays.asList("0-1", "2-3", "13-19")), imageRanges(text));
    }

    /** Badges and codes that cannot be read are left off; the line still shows. */
    @Test
    public void unreadableBadgesAndCodesAreSkipped() {
        ChatInfo chat = line("chatmessage");
        // Empty entries in the ams list must be passed over without failing; the fms entry ends in
        // a level that is not a number.
        chat.ams = ";3;;99";
        chat.fms = "100001-铁粉-x";
        // The package number is larger than an int can hold; the test expects the code to stay
        // plain text and not throw.
        chat.content = "[99999999999#微笑]";
        assertEquals("# # 路过的观众：[99999999999#微笑]", formatter.format(chat).toString());
        // This time the fans-medal id is not a number, and the line must still come out unchanged.
        chat.fms = "abc-铁粉-5";
        assertEquals("# # 路过的观众：[99999999999#微笑]", formatter.format(chat).toString());
    }

    @Test
    public void giftAndNoticeLines() {
        ChatInfo gift = line("Gift.Display");
        gift.fms = "100001-铁粉-5";
        gift.giftname = "鲜花";
        gift.icon = "http://127.0.0.1/gift-1.png";
        gift.combo = 3;
        // The badge and the gift icon each take one '#', and the combo count follows the second
        // one.
        assertEquals("# 路过的观众给主播送出鲜花 # 3连击", formatter.format(gift).toString());

        ChatInfo state = line("chatState");
        state.tips = "主播开启了慢速模式";   // as the live room fills it from the command's content
        // A chatState line is only its tips text, with no name and no badge.
        assertEquals("主播开启了慢速模式", formatter.format(state).toString());

        ChatInfo mute = line("blockusernotify");
        mute.action = 1;
        mute.msg = "[blockname]被[operatename]禁言";
        mute.blockname = "捣乱者";
        mute.operatename = "房管";
        // The [blockname] and [operatename] placeholders in msg are replaced by the two names,
        // with a space put on each side.
        assertEquals("捣乱者 被 房管 禁言", formatter.format(mute).toString());
    }

    /** A fans-medal badge: a room's own image is cut to the level's row, a bundled medal is kept whole. */
    @Test
    public void fansMedalBadgeIsTheLevelsRowOrTheWholeMedal() {
        // process builds its output bitmap through Fresco's platform bitmap factory, so the test
        // takes it from the pipeline.
        PlatformBitmapFactory factory = Fresco.getImagePipelineFactory().getPlatformBitmapFactory();
        // This is a strip of MAX_LEVEL rows, each 10 pixels tall. The whole-medal check below
        // expects 300, so MAX_LEVEL is 30 here.
        Bitmap stacked = Bitmap.createBitmap(20, 10 * LevelCropPostprocessor.MAX_LEVEL, Bitmap.Config.ARGB_8888);
        stacked.setPixel(3, 45, Color.RED);    // in level 5's row
        Bitmap row = new LevelCropPostprocessor(100001, 5, true, 2f).process(stacked, factory).get();
        assertEquals(20, row.getWidth());
        assertEquals(10, row.getHeight());
        // Level 5's row covers y 40 to 49, so the pixel at y 45 lands at 45 - 40 = 5 in the
        // cropped bitmap.
        assertEquals(Color.RED, row.getPixel(3, 5));
        // The scale of 2 gives density 320, which is twice the baseline density of 160.
        assertEquals(320, row.getDensity());
        // With the third argument false, the strip is kept whole and the pixel stays where it was.
        Bitmap whole = new LevelCropPostprocessor(100001, 5, false, 2f).process(stacked, factory).get();
        assertEquals(300, whole.getHeight());
        assertEquals(Color.RED, whole.getPixel(3, 45));
    }
}
