/*
 * Base activity that tints the status bar on creation, wires a shared navigation bar each time
 * content is set, closes itself when the exit notifier sends the matching operation, and turns
 * network changes into a global connection type. onCreate registers with NetWorkStateReceiver and
 * AppExitNotifier, and onDestroy unregisters from both, so subclasses that override either method
 * must call super. The navigation fields are filled only after one of the setContentView overloads
 * runs. They stay null when the layout has no navigation_bar view, which is why the setters below
 * check them before use.
 */
package com.ralvalor.basic.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltaria.framework.AppInfo;
import com.teltaria.framework.activity.BaseRalvalorActivity;
import com.teltaria.framework.widgets.CustomDrawableTextView;
import com.ralvalor.basic.R;
import com.ralvalor.basic.receiver.NetWorkStateReceiver;
import com.ralvalor.basic.util.AppConfig;
import com.ralvalor.basic.util.AppExitNotifier;
import com.ralvalor.basic.util.NetworkType;
import com.ralvalor.basic.util.StatusBarUtil;

import java.util.Observable;
import java.util.Observer;

public abstract class BasicBusinessActivity extends BaseRalvalorActivity implements NetWorkStateReceiver.NetworkStateListener,Observer{

    private ImageView backButton;
    private CustomDrawableTextView rightButton;
    private TextView titleView;
    private View navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The color is applied only when switching to light mode succeeds. Subclasses opt out by
        // overriding isStatusBarPaddingEnabled, or change the mode and color through the two hooks
        // below.
        if (isStatusBarPaddingEnabled()){
            if (StatusBarUtil.setLightMode(this, isStatusBarLightMode())){
                StatusBarUtil.setStatusBarColor(this, getStatusBarColor());
            }
        }
        NetWorkStateReceiver.addListener(this);
        AppExitNotifier.getInstance().addObserver(this);
    }

    protected int getStatusBarColor() {
        return android.support.v4.content.ContextCompat.getColor(this, R.color.lv_G_pure_white);
    }

    protected boolean isStatusBarLightMode(){
        return true;
    }

    protected boolean isStatusBarPaddingEnabled(){
        return true;
    }

    /**
     * 设置Content View 后,默认调用initNavigation
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is attached so that findView can locate the navigation bar; all
        // three overloads follow this order.
        initNavigation();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initNavigation();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initNavigation();
    }

    public void initNavigation(){
        navigationBar = findView(R.id.navigation_bar);
        // With no navigation bar in the layout, backButton, rightButton and titleView stay unset,
        // so setBackClickListener and setNavigationTitle do nothing and getRightButton returns
        // null.
        if (navigationBar == null) return;
        backButton = (ImageView) findViewIn(navigationBar,R.id.iv_navigation_back);
        if (backButton != null){
            // Default back behavior; setBackClickListener replaces this listener with its own.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        rightButton = (CustomDrawableTextView) findViewIn(navigationBar,R.id.ctv_right_button);
        titleView = (TextView) findViewIn(navigationBar, R.id.tv_navigation_title);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        // A null listener is ignored instead of clearing the handler, so the default finish()
        // stays in place.
        if (backButton == null || listener == null) return;
        backButton.setOnClickListener(listener);
    }

    public CustomDrawableTextView getRightButton() {
        return rightButton;
    }

    public void setNavigationTitle(CharSequence title) {
        if (titleView == null) return;
        titleView.setText(title);
    }

    public void setNavigationTitle(int resId) {
        setNavigationTitle(getText(resId));
    }

    @Override
    public void update(Observable o, Object arg) {
        // Called by AppExitNotifier. Only a Bundle whose "operation" is 1001 finishes the
        // activity; a Bundle without the key reads as 0 and any other argument is ignored.
        if (arg != null && arg instanceof Bundle) {
            int operation = ((Bundle) arg).getInt("operation");
            if (operation == 1001) {
                finish();
            }
        }
    }

    @Override
    public void onNoNetwork() {

    }

    @Override
    public void onNetworkChanged(NetworkType type) {
        // WiFi maps to 0, 2G/3G/4G map to 1, and every other type maps to -1; the same value is
        // then copied into AppInfo.logLevel.
        switch (type) {
            case NETWORK_WIFI:
                AppConfig.connectionType = 0;
                break;
            case NETWORK_2G:
            case NETWORK_3G:
            case NETWORK_4G:
                AppConfig.connectionType = 1;
                break;
            default:
                AppConfig.connectionType = -1;
                break;
        }
        AppInfo.logLevel = AppConfig.connectionType;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without these removals the receiver and the Observable would keep references to this
        // destroyed activity and keep calling into it.
        NetWorkStateReceiver.removeListener(this);
        AppExitNotifier.getInstance().deleteObserver(this);
    }
}
