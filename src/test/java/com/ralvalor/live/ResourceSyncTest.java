/*
 * Checks that LiveDataManager's sync calls copy the server's medals, fan medals, emoticon packages
 * and gifts into the ObjectBox store. The syncs finish on background threads, so the tests poll
 * the store with LiveTesting.await until the expected rows appear and only then inspect them. The
 * second test adds an emoticon package to the server state, syncs it, then bumps its version and
 * changes its emoticons. It expects the stored emoticons to be replaced and the new image unpacked
 * on disk.
 */
package com.ralvalor.live;

import static com.ralvalor.live.LiveTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvalor.live.bean.Emot;
import com.ralvalor.live.bean.EmotPackage;
import com.ralvalor.live.bean.EmotPackage_;
import com.ralvalor.live.bean.Emot_;
import com.ralvalor.live.bean.FansMedal;
import com.ralvalor.live.bean.GiftInfo;
import com.ralvalor.live.bean.Medal;
import com.ralvalor.live.bean.MedalTag;
import com.ralvalor.live.bean.Medal_;
import com.ralvalor.live.util.ObjectBoxHolder;
import com.teltaria.framework.common.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import standin.LiveState;
import standin.Running;
import standin.State;

/** Job 2: the resource syncs the Application runs fill the live store. */
@RunWith(RobolectricTestRunner.class)
public class ResourceSyncTest {
    private LiveDataManager data;
    private BoxStore store;

    @Before
    public void setUp() {
        LiveTesting.signInAnchor();
        data = LiveDataManager.getInstance();
        store = ObjectBoxHolder.getBoxStore();
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // Hex of the MD5 digest read as an unsigned number, zero-padded to 32 digits. BigInteger
        // drops leading zero bytes, so without the padding a digest starting with 0 would come out
        // shorter.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * First stored emoticon with that package id and name, or null when there is none, which lets
     * await use it as a readiness check.
     */
    private Emot emot(int packageId, String name) {
        return store.boxFor(Emot.class).query().equal(Emot_.packageId, packageId)
                .equal(Emot_.name, name).build().findFirst();
    }

    @Test
    public void syncsFillTheStoreAndUnpackEmoticons() throws Exception {
        data.syncMedals();
        data.syncFansMedals();
        data.syncEmotVersions();
        data.syncGifts();
        Box<GiftInfo> gifts = store.boxFor(GiftInfo.class);
        // Waits until all four syncs have landed: exactly 4 gifts and 2 medal tags, at least one
        // fans medal, and the named emoticon of package 2.
        await(() -> gifts.count() == 4 && store.boxFor(MedalTag.class).count() == 2
                && store.boxFor(FansMedal.class).count() >= 1 && emot(2, "加油") != null);

        Medal medal = store.boxFor(Medal.class).query().equal(Medal_.medalId, 7).build().findFirst();
        // The medal's mobile picture is stored as a full URL ending in the server's static image
        // path.
        assertTrue(medal.getMobilePic().endsWith("/static/img/medal-7.png"));
        // Room ids are stored as a string.
        assertEquals("100001", store.boxFor(FansMedal.class).getAll().get(0).getRoomIds());
        EmotPackage own = store.boxFor(EmotPackage.class).query().equal(EmotPackage_.id, 2).build().findFirst();
        assertEquals("100001", own.getRoomIds());
        assertEquals("1", own.getGameIds());

        // Emoticon file names are the MD5 of the code '[package#name]', so the name can be worked
        // out without reading the store.
        assertEquals(md5("[1#微笑]"), emot(1, "微笑").getFileName());
    }

    @Test
    public void newerEmoticonPackageReplacesItsEmots() throws Exception {
        State state = Running.server().state();
        LiveState.EmotPackage added = new LiveState.EmotPackage();
        synchronized (state) {
            // 50 plus the list size gives an id beyond the server's existing packages. The change
            // is made under the state's lock so the server never sees a half-built list.
            added.id = 50 + state.live.emotPackages.size();
            added.packageVersion = 1;
            added.emots.addAll(Arrays.asList("晚安", "再见"));
            state.live.emotPackages.add(added);
        }
        // Version 1 is synced first so the package and its emoticons exist locally before the
        // update.
        data.syncEmotVersions();
        await(() -> emot(added.id, "再见") != null);

        synchronized (state) {
            // Bumping the version is what the next sync compares. The emoticon list changes by one
            // removal and one addition.
            added.packageVersion = 2;
            added.emots.remove("再见");
            added.emots.add("早安");
        }
        data.syncEmotVersions();
        await(() -> emot(added.id, "早安") != null);
        // The removed emoticon's row is deleted rather than left beside the new one.
        assertNull(emot(added.id, "再见"));
        // Images go under the emot directory of the package id and are named by the MD5 scheme
        // above plus .png.
        File image = new File(FileUtils.getDir("emot/" + added.id), md5("[" + added.id + "#早安]") + ".png");
        await(image::isFile);   // unpacked from the package's zip
        // The stored package takes the new version number.
        assertEquals(2, store.boxFor(EmotPackage.class).query().equal(EmotPackage_.id, added.id)
                .build().findFirst().getPackageVersion());
    }
}
