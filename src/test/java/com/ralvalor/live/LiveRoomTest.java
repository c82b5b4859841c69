/*
 * Exercises LiveDataManager's room calls end to end against the server, taking each Rx result with
 * blockingFirst. The calls cover editing and reading room info, getting a publish address that
 * puts the room live, stopping, uploading and reading the cover, and the block list. Assertions
 * check both what the client returns and the server's own state, reached through
 * LiveTesting.serverRoom and Running.server(). Every test starts from signInAnchor, so all calls
 * run as the anchor of room ROOM.
 */
package com.ralvalor.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.ralvalor.basic.bean.CoverInfo;
import com.ralvalor.live.bean.BlockUser;
import com.ralvalor.live.bean.LiveRoomInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import standin.LiveState;
import standin.Running;
import standin.Running;
import standin.State;

/** Job 1: room info, edit info, start and stop live, the cover. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    private LiveDataManager data;

    @Before
    public void setUp() {
        LiveTesting.signInAnchor();
        data = LiveDataManager.getInstance();
    }

    @Test
    public void editedRoomGoesLiveAndStops() {
        // blockingFirst waits for the edit to finish, so the read below sees the new title and
        // game.
        data.editLiveInfo("今晚一起上分", 2, 1).blockingFirst();
        LiveRoomInfo room = data.getLiveRoomInfo().blockingFirst();
        assertEquals("今晚一起上分", room.getTitle());
        assertEquals("单机游戏", room.getGameName());
        // The room info carries at least one server in its flash vars.
        assertFalse(room.getFlashVars().getServers().isEmpty());
        // handed to the live screens as the liveRoomInfo extra
        Parcel parcel = Parcel.obtain();
        room.writeToParcel(parcel, 0);
        // Rewinds before reading. Without it, createFromParcel would start reading at the end of
        // what was just written.
        parcel.setDataPosition(0);
        assertEquals(2, LiveRoomInfo.CREATOR.createFromParcel(parcel).getGameId());

        // Asking for the address with true also sets the room live on the server, as onServer.live
        // shows next.
        String address = data.getPublishAddress(true).blockingFirst();
        LiveState.Room onServer = LiveTesting.serverRoom();
        assertTrue(onServer.live);
        // The result is the RTMP URL on the ingest port with the video id and '&tool=1', followed
        // by '$' and 1. Other tests split on '$' to get the URL.
        assertEquals("rtmp://127.0.0.1:" + Running.server().state().live.rtmpPort + "/live/" + onServer.videoId + "&tool=1$1", address);
        // A code of 0 is success. The Room object fetched earlier then reads not live, so
        // serverRoom hands back the server's live object, not a snapshot.
        assertEquals(0, data.stopLive().blockingFirst().code);
        assertFalse(onServer.live);
        assertNotEquals(0, data.stopLive().blockingFirst().code);   // not live any more
    }

    @Test
    public void uploadedCoverIsServedAndInReview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "cover.jpg");
        // Any bytes will do: the test checks that the cover is stored and served back byte for
        // byte, not that it decodes as an image.
        byte[] bytes = "not really a jpeg".getBytes();
        Files.write(photo.toPath(), bytes);

        CoverInfo uploaded = data.uploadCover(photo.getPath(), app).blockingFirst();
        CoverInfo info = data.getCoverInfo().blockingFirst();
        assertEquals(uploaded.getCoverImg(), info.getCoverImg());
        assertEquals(0, info.getStatus());
        // Opening the cover URL the server reports returns exactly the uploaded bytes.
        try (InputStream in = new URL(info.getCoverImg()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void blockListIsPagedNewestFirst() {
        State state = Running.server().state();
        LiveState.Room room = LiveTesting.serverRoom();
        // The server state is also used by the server's own threads, so changes are made under its
        // lock.
        synchronized (state) {
            // Twelve blocked viewers with uids 20001 to 20012, blocked in increasing order.
            for (int uid = 20001; uid <= 20012; uid++) {
                state.live.block(room, 1, uid, "", "观众" + uid, "刷屏");
            }
        }
        try {
            // Page 2 of size 10 of a newest-first list of 12 holds only the two oldest entries,
            // 20002 and then 20001.
            List<BlockUser> page = data.getBlockUserList(LiveTesting.ROOM, 2, 10).blockingFirst().getBlockUserList();
            assertEquals("观众20002", page.get(0).getBlockName());
            assertEquals(20001, page.get(1).getBlockUid());
        } finally {
            // Unblocking in finally keeps these twelve out of later tests even when an assertion
            // fails, since the server state outlives the test.
            synchronized (state) {
                for (int uid = 20001; uid <= 20012; uid++) {
                    state.live.unblock(room, uid);
                }
            }
        }
    }
}
