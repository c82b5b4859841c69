/*
 * A placeholder panel that shows one of several screens: a looping loading animation, a data
 * error, a network error, or a login prompt with a button. The byte field state records which one
 * is showing, and it is 0 when the panel is hidden or freshly built. Callers switch screens
 * through the show and hide methods. A release of a touch while state is 0 or an error checks
 * connectivity, then either shows the network error or calls the reloading listener. The login
 * listener is static and is read only in initView, so it must be set before a LoadingView is
 * constructed; setting it later does not reach views already built.
 */
package com.teltaria.framework.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltaria.framework.R;
import com.teltaria.framework.common.DisplayUtil;

public class LoadingView extends LinearLayout implements Runnable {

    public static void setLoginListener(OnClickListener loginListener) {
        LoadingView.loginListener = loginListener;
    }

    public static interface OnSwitchListener {
    }

    public static interface OnReloadingListener {
        void onReloading(LoadingView loadingView);
    }

    /**
     * Values kept in state; no constant takes 0, which stands for hidden or not yet shown.
     */
    private static final byte LOADING = 1;
    private static final byte ERROR = 2;
    private static final byte NETWORK_ERROR = 3;
    private static final byte NO_LOGIN = 4;
    private static final byte SWITCHING = 5;

    private OnSwitchListener switchListener;
    private OnReloadingListener reloadingListener;

    private ImageView imageView;
    private TextView textView;
    private AnimationDrawable animation;
    private byte state;
    private String noneHint;
    private Ticker ticker;
    private long lastRunTime;
    private static OnClickListener loginListener;
    private View buttonView;

    public LoadingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.loading_view, this, true);
        imageView = (ImageView) findViewById(R.id.loading_img);

        // The image becomes a square whose side is DisplayUtil.getScreenWidth() / 3 with integer
        // division, e.g. 1080 gives 360 by 360.
        int size = DisplayUtil.getScreenWidth() / 3;
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = size;
        lp.height = size;
        imageView.setLayoutParams(lp);

        textView = (TextView) findViewById(R.id.loading_text);
        buttonView = findViewById(R.id.loading_button);
        buttonView.setOnClickListener(loginListener);
        state = 0;
        noneHint = context.getString(R.string.loading_view_none_hint);
        // One AnimationDrawable is reused by every showLoading call, and each other screen stops
        // it.
        animation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_view_anim);
        hideButton();
    }

    public void setNoneHint(String noneHint) {
        this.noneHint = noneHint;
    }

    private void hideButton() {
        buttonView.setVisibility(View.GONE);
    }

    public void setOnReloadingListener(OnReloadingListener reloadingListener) {
        this.reloadingListener = reloadingListener;
    }

    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void showLoading() {
        hideButton();
        // Stopping before start makes a repeated showLoading restart from the first frame; start
        // on a running AnimationDrawable would leave it where it is.
        animation.stop();
        setVisibility(VISIBLE);
        textView.setText("加载中...");
        imageView.setImageDrawable(animation);
        animation.start();
        state = LOADING;
    }

    public byte getState() {
        return state;
    }

    /**
     * 显示错误图片
     */
    public void showError() {
        // Repeated calls while this error is already showing do nothing; a different state, or the
        // view being hidden, lets it redraw.
        if (getVisibility() == VISIBLE && state == ERROR) {
            return;
        }
        hideButton();
        setVisibility(VISIBLE);
        animation.stop();
        imageView.setImageResource(R.drawable.loading_view_faild);
        textView.setText("数据错误");
        state = ERROR;
    }

    /**
     * 显示网络错误图片
     */
    public void showNetError() {
        if (getVisibility() == VISIBLE && state == NETWORK_ERROR) {
            return;
        }
        hideButton();
        setVisibility(VISIBLE);
        animation.stop();
        imageView.setImageResource(R.drawable.loading_view_net_error);
        textView.setText("网络错误，点击重新加载");
        state = NETWORK_ERROR;
    }
    
    /**
     * Unlike the error methods there is no early return here, and this is the only screen that
     * leaves the button visible after hideButton.
     */
    public void showLoginHint() {
        hideButton();
        setVisibility(VISIBLE);
        animation.stop();
        imageView.setImageResource(R.drawable.zq_loadingview_login);
        textView.setText("没有登录啊,亲~");
        buttonView.setVisibility(View.VISIBLE);
        state = NO_LOGIN;
    }

    /**
     * 隐藏图形
     */
    public void hide() {
        hideButton();
        setVisibility(GONE);
        animation.stop();
        // A view that is visible with state 0, as straight after construction, still reloads on a
        // tap.
        state = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every path returns true, so this view takes all touches in every state and nothing
        // beneath it receives them; only states 0, ERROR and NETWORK_ERROR act on a release.
        if (state == SWITCHING) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                playSoundEffect(SoundEffectConstants.CLICK);
                return true;
            }

            return true;
        }

        if (state == 0 || state == ERROR || state == NETWORK_ERROR) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                playSoundEffect(SoundEffectConstants.CLICK);
                handleClick();
                return true;
            }
        }

        return true;
    }

    private void handleClick() {
        // Connectivity is checked first, so with no network the reloading listener is not called
        // and the network-error screen appears instead, or stays because of showNetError's early
        // return.
        if (!isNetworkAvailable()) {
            showNetError();
            return;
        }

        if (reloadingListener == null) {
            return;
        }

        reloadingListener.onReloading(this);
    }

    @Override
    public void run() {
        // Throttles the ticker to one step per getInterval() milliseconds; without a ticker there
        // is no step to take.
        long now = System.currentTimeMillis();
        // Wall-clock example: with an interval of 100 and a last step at 1000, a call at 1050
        // returns, while a call at 1100 steps and records 1100.
        if (ticker == null || (now - lastRunTime) < ticker.getInterval()) {
            return;
        }

        lastRunTime = now;
        ticker.run();
        imageView.invalidate();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }

        NetworkInfo[] info = cm.getAllNetworkInfo(); // 获取网络连接信息

        // Any network in the CONNECTED state makes this true; a null or empty list means offline.
        if (info != null && info.length > 0) {
            for (int i = 0; i < info.length; i++) {
                System.out.println(i + "===状态===" + info[i].getState());
                System.out.println(i + "===类型===" + info[i].getTypeName());
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }
}
