/*
 * Checks that a K2Pagent built in FEC pull mode keeps its url, reports its creation through the
 * callback's info channel and names itself in its version.
 */
package com.dravilix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class K2PagentTest {
    @Test
    public void createReadUrlDestroy() {
        List<String> infos = new ArrayList<>();
        K2Pagent agent = new K2Pagent(K2Pagent.NET_MODE_FEC, K2Pagent.USER_MODE_PULL,
                "udp://stream.test:9000/live/1", 2, new byte[] {1, 2, 3}, new K2Pagent.K2PagentCallback() {
                    public void onPostSpeed(double send, double recv) {}
                    public void onPostInfo(String info) { infos.add(info); }
                });
        assertEquals("udp://stream.test:9000/live/1", agent.getUrl());
        // The info text states the mode, the url, the 2 given for dups and the length of the
        // three-byte array.
        assertEquals(List.of("created fec pull agent for udp://stream.test:9000/live/1, 2 dups, 3 client bytes"), infos);
        assertTrue(agent.getVersion().startsWith("K2Pagent"));
        // Called last, since the agent is not used after destroy.
        agent.destroy();
    }
}
