/*
 * Entry screen that decides where the app starts. On a fresh launch it moves the icon down on tall
 * screens, makes sure four runtime permissions are granted on Android 6.0 and later, then tries to
 * log in with a 4-second timeout. Anchors are sent to live settings and everyone else to the login
 * screen, and this screen finishes on every route. Permission handling uses request code 1 for the
 * system dialog and code 2 for the app settings screen. Returning from settings checks the
 * permissions again, so the prompt can loop until all are granted or the user cancels.
 */
package com.ralvalor.anchortool.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.teltaria.framework.activity.BaseRalvalorActivity;
import com.teltaria.framework.common.DisplayUtil;
import com.teltaria.framework.component.ComponentRegistry;
import com.teltaria.framework.net.ApiSubscriber;
import com.ralvalor.anchortool.R;
import com.ralvalor.basic.AccountRepository;
import com.ralvalor.basic.activity.LoginActivity;
import com.ralvalor.basic.bean.UserInfo;
import com.ralvalor.basic.room.RoomView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LaunchActivity extends BaseRalvalorActivity {
    AccountRepository userSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch only brings an existing task to the front, this instance finishes at
        // once, so the permission and login flow does not run a second time over the screen the
        // user was on.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_launch_layout);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height divided by width, for example 1080x2160 gives 2.0 and gets the 150dp top margin,
        // while 1080x1920 gives about 1.78 and keeps the layout's margin.
        final float ratio = ((float)dm.heightPixels / (float)dm.widthPixels);

        if(ratio >= 2) {
            final ViewGroup.LayoutParams params = findView(R.id.iv_icon).getLayoutParams();
            if(params instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                marginParams.setMargins(0, DisplayUtil.dpToPx(150.0F), 0, 0);
                findView(R.id.iv_icon).setLayoutParams(marginParams);
            }
        }

        userSession = new AccountRepository();
        // Below API 23 permissions are granted at install time, and checkSelfPermission and
        // requestPermissions exist only from API 23.
        if (Build.VERSION.SDK_INT >= 23) { // 6.0才用动态权限
            final ArrayList<String> permissions;
            if (!(permissions = getMissingPermissions()).isEmpty()) {
                // Request code 1 must match the case in onRequestPermissionsResult; the return
                // defers loadUserInfo until that result arrives.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
                return;
            }
        }
        loadUserInfo();

    }

    private void loadUserInfo() {
        // A timeout or any other failure goes to onError, which treats the user as logged out.
        userSession.login()
                .timeout(4L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<UserInfo>() {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        super.onNext(userInfo);
                        handleUserInfo(userInfo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // 获取用户信息失败，应该认为是未登录
                        userSession.clearSession();
                        LoginActivity.launch(LaunchActivity.this);
                        finish();
                    }
                });
    }

    /**
     * Only an anchor account is routed to the RoomView component's live settings. finish() runs on
     * both branches, so back does not return to this splash screen.
     */
    protected void handleUserInfo(UserInfo userInfo) {
        if (userInfo.isAnchor()) {
            // 进入房间
            ComponentRegistry.getComponent(RoomView.class).openLiveSettings(LaunchActivity.this);
        } else {
            // 显示登录界面
            LoginActivity.launch(LaunchActivity.this);
        }
        finish();
    }

    /**
     * 返回应用需要的但是还没有获取的权限
     */
    public ArrayList<String> getMissingPermissions() {
        // An empty list means all four permissions are already granted; this is called both from
        // onCreate and after returning from the settings screen.
        final ArrayList<String> permissions = new ArrayList<>();
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.CAMERA)) {
            permissions.add(Manifest.permission.CAMERA);
        }

        return permissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // A permission denied with no rationale to show (the system will not ask again)
                // opens the settings dialog and returns, skipping the exit below. For example,
                // CAMERA denied with "don't ask again" shows the dialog, while CAMERA denied but
                // still askable is collected and leads to exit. An empty grantResults leaves the
                // list empty and continues to loadUserInfo.
                final int size = grantResults.length;
                final ArrayList<String> missingPermissions = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                        missingPermissions.add(permissions[i]);
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            showPermissionDeniedDialog(this);
                            return;
                        }
                    }
                }

                if (!missingPermissions.isEmpty()) {// 如果缺失权限，则退出应用
                    finish();
                    // finish() alone would leave the process running; the exit ends it.
                    System.exit(0);
                } else { // 如果获得全部权限，则加载用户信息
                    loadUserInfo();
                }
                break;
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must either go to
     * settings or cancel, and cancel finishes the activity.
     */
    private void showPermissionDeniedDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.launcher_permission_denied_prompt)
                .setPositiveButton(R.string.base_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openAppSettings();
                    }
                })
                .setNegativeButton(R.string.base_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((Activity)context).finish();
                        dialogInterface.dismiss();
                    }
                });

        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 打开设置界面,用来设置权限
     */
    private void openAppSettings() {
        // Opens this app's details page, where its permissions are granted; onActivityResult
        // checks them again when the user comes back.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        // Request code 2 is the one onActivityResult looks for.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not consulted, because only the current grant state matters.
        // Asking again with code 1 leads back to onRequestPermissionsResult.
        if (requestCode == 2) { // 从设置返回，重新检查权限
            final ArrayList<String> permissions = getMissingPermissions();
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
            } else {
                loadUserInfo();
            }
        }
    }
}
