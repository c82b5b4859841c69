/*
 * Measures the upload speed sampler against a fake transmit counter for the app's uid. The
 * SendingTrafficStats shadow replaces TrafficStats.getUidTxBytes with a running total that grows
 * by bytesPerMs for every elapsed millisecond. Each sampleAt call sets a rate and then takes the
 * second emission of LiveDataManager's getDataFlow. skip(1) drops the first emission, whose
 * interval may still include time at the previous rate. Rates of 200, 110 and 50 bytes per
 * millisecond must be rated quality 1, 2 and 3.
 */
package com.ralvalor.live;

import static org.junit.Assert.assertEquals;

import android.net.TrafficStats;

import com.ralvalor.live.bean.DataFlow;
import com.teltaria.framework.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Job 4: the upload speed from what the app's uid has sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataFlowTest.SendingTrafficStats.class)
public class DataFlowTest {

    /** The app sends bytesPerMs bytes every millisecond. */
    @Implements(TrafficStats.class)
    public static class SendingTrafficStats {
        /**
         * volatile because the test thread writes the rate while the sampler may read it on
         * another thread. sent and last are guarded by the synchronized getter instead.
         */
        static volatile long bytesPerMs;
        static long sent;
        /**
         * Starts at class load, so the first call credits all the time since then at whatever rate
         * is set at that moment.
         */
        static long last = System.currentTimeMillis();

        @Implementation
        protected static synchronized long getUidTxBytes(int uid) {
            long now = System.currentTimeMillis();
            // Bytes accrue only when the counter is read: elapsed milliseconds times the current
            // rate. For example, 1000 ms at 200 adds 200000 bytes.
            sent += (now - last) * bytesPerMs;
            last = now;
            return sent;
        }
    }

    /** The sample after a full second at the given rate. */
    private static DataFlow sampleAt(long bytesPerMs) throws InterruptedException {
        SendingTrafficStats.bytesPerMs = bytesPerMs;
        Thread.sleep(2);   // a sample in the same millisecond as the last one would divide by zero
        return LiveDataManager.getInstance().getDataFlow().skip(1).blockingFirst();
    }

    @Test
    public void speedIsRatedGoodLowOrPoor() throws InterruptedException {
        AppContext.init(RuntimeEnvironment.getApplication());
        DataFlow good = sampleAt(200);   // 200 B/ms = 195 KiB/s
        assertEquals(1, good.getQuality());
        // getSpeed is text ending in kb/s. 200000 bytes over one second divided by 1024 is about
        // 195, and the delta of 3 absorbs scheduling jitter in the sampling interval.
        assertEquals(195, Integer.parseInt(good.getSpeed().replace("kb/s", "")), 3);
        // 110 B/ms is about 107 KiB/s and 50 B/ms about 49 KiB/s. The test fixes only that faster
        // rates rate better, not where the thresholds lie.
        assertEquals(2, sampleAt(110).getQuality());
        assertEquals(3, sampleAt(50).getQuality());
    }
}
