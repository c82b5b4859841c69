/*
 * Checks LoadingView's states (loading, login hint, error and hidden) and its reload on tap. A tap
 * calls the reload listener only in the error state, and with no network connected it shows the
 * network error text instead.
 */
package com.teltaria.framework.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teltaria.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The down and up events carry the same time at point (1,1), so the view sees a quick tap, not
     * a long press.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void statesAndReload() {
        LoadingView view = new LoadingView(context);
        TextView text = view.findViewById(R.id.loading_text);
        View login = view.findViewById(R.id.loading_button);
        final LoadingView[] reloaded = new LoadingView[1];
        // The listener receives the view, so keeping it lets the test check that the reload came
        // from this view.
        view.setOnReloadingListener(v -> reloaded[0] = v);

        view.showLoading();
        assertEquals("加载中...", text.getText().toString());
        tap(view);
        assertEquals(null, reloaded[0]);   // a tap while loading does nothing

        view.showLoginHint();
        assertEquals(View.VISIBLE, login.getVisibility());

        view.showError();
        // Switching to the error state hides the login button that the login hint had shown.
        assertEquals(View.GONE, login.getVisibility());
        assertEquals("数据错误", text.getText().toString());
        tap(view);
        assertSame(view, reloaded[0]);

        view.hide();
        assertEquals(View.GONE, view.getVisibility());
        // hide also sets the state back to 0, besides making the view gone.
        assertEquals(0, view.getState());
    }

    @Test
    public void tapWithoutNetworkShowsNetworkError() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and wifi are reported disconnected, so the view finds no network when
        // tapped.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        LoadingView view = new LoadingView(context);
        final boolean[] reloaded = {false};
        view.setOnReloadingListener(v -> reloaded[0] = true);
        view.showError();
        tap(view);
        // The listener is not called: with no network the tap only changes the text.
        assertEquals(false, reloaded[0]);
        assertEquals("网络错误，点击重新加载", ((TextView) view.findViewById(R.id.loading_text)).getText().toString());
    }
}
