/*
 * Checks that connectivity broadcasts update the app's global connection type. Each step puts a
 * new active NetworkInfo on Robolectric's ConnectivityManager shadow, broadcasts
 * CONNECTIVITY_ACTION, drains the main looper and then reads the static AppConfig.connectionType.
 * A screen has to be started before the first broadcast, because the receiver only exists from
 * then on. The sequence LTE, Wi-Fi, HSPA and then no network shows that mobile gives 1, Wi-Fi
 * gives 0, and a null network leaves the last value in place.
 */
package com.ralvalor.basic.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.activity.register.RealNameVerifiedActivity;
import com.ralvalor.basic.util.AppConfig;
import com.teltaria.framework.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest extends ScreenTest {

    /**
     * Makes a connected network of the given ConnectivityManager type and telephony subtype the
     * active one and announces the change. Callers can assert right after it returns because
     * idle() lets the broadcast be handled first.
     */
    private void connect(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void screensLearnTheNetworkType() {
        start(RealNameVerifiedActivity.class, new Intent());   // the Application registered the receiver
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // AppInfo.logLevel is also expected to be 1 once the screen and the receiver are up.
        assertEquals(1, AppConfig.connectionType);
        assertEquals(1, AppInfo.logLevel);
        connect(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(0, AppConfig.connectionType);

        // Switches back to mobile with a different subtype so the null-network step below starts
        // from a known 1 rather than the Wi-Fi 0. Because LTE and HSPA both give 1, the value does
        // not tell mobile generations apart.
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        assertEquals(1, AppConfig.connectionType);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);   // no network: the last type stays
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(1, AppConfig.connectionType);
    }
}
