/*
 * Decides whether the app may draw over other apps and leads the user to a settings page when it
 * may not. refreshPermission picks one check by Android version and, below M, by the first phone
 * vendor that matches, with AppOps as the fallback. The answer is stored and handed out by
 * isPermitted until the next refresh. requestPermission follows the same branching: each branch
 * shows one prompt dialog, opens a vendor or system settings page on the positive button and calls
 * DenyCallback on the negative one. Meizu devices take the Meizu path on every version.
 */
package com.ralvalor.live.floatingball;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.ralvalor.live.floatingball.vendor.VendorDetector;
import com.ralvalor.live.floatingball.vendor.HuaweiPermission;
import com.ralvalor.live.floatingball.vendor.MeizuPermission;
import com.ralvalor.live.floatingball.vendor.QikuPermission;
import com.ralvalor.live.floatingball.vendor.XiaomiPermission;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PermissionManager {

    private static PermissionManager instance;
    private static final Object lock = new Object();
    /**
     * Starts false and changes only in refreshPermission, so isPermitted() is false until a
     * refresh has run.
     */
    private boolean permitted;

    private PermissionManager() {}

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public boolean isPermitted() {
        return permitted;
    }

    public boolean refreshPermission(Context context) {
        // Every branch below overwrites this. The vendor checks run in a fixed order and the first
        // match decides, so a device that matches two vendors gets the earlier one's check.
        permitted = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (VendorDetector.isXiaomi()) {
                permitted = checkXiaomi(context);
            } else if (VendorDetector.isMeizu()) {
                permitted = checkMeizu(context);
            } else if (VendorDetector.isHuawei()) {
                permitted = checkHuawei(context);
            } else if (VendorDetector.isQiku()) {
                permitted = checkQiku(context);
            } else {
                permitted = checkAppOps(context);
            }
        } else {
            // From M on, the check goes through checkOverlayAboveM, which still sends Meizu
            // devices to their own check.
            permitted = checkOverlayAboveM(context);
        }
        return permitted;
    }

    /**
     * Meizu uses its own check even on M and later. The reflective canDrawOverlays lookup
     * counts any failure as not permitted.
     */
    private boolean checkOverlayAboveM(Context context) {
        // Stays true only when the M-and-later branch is skipped; a reflection failure turns it
        // false.
        Boolean canDrawOverlays = true;
        if (VendorDetector.isMeizu()) {
            return checkMeizu(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Settings.canDrawOverlays is static, hence the null receiver passed to invoke; a
                // failed lookup or invoke falls into the catch.
                Method canDrawOverlaysMethod = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                canDrawOverlays = (Boolean) canDrawOverlaysMethod.invoke(null, context);
            } catch (Exception e) {
                Log.e("ZQSecurityManager", Log.getStackTraceString(e));
                canDrawOverlays = false;
            }
        }
        return canDrawOverlays;
    }

    private boolean checkHuawei(Context context) {
        return HuaweiPermission.checkPermission(context);
    }

    private boolean checkMeizu(Context context) {
        return MeizuPermission.checkPermission(context);
    }

    private boolean checkQiku(Context context) {
        return QikuPermission.checkPermission(context);
    }

    private boolean checkXiaomi(Context context) {
        return XiaomiPermission.checkPermission(context);
    }

    /**
     * Each path shows the prompt dialog first. onDenied fires only when the user declines, or when
     * Meizu's apply throws. Accepting reports nothing, so callers must call
     * refreshPermission() again once the user returns.
     */
    public void requestPermission(Context context, DenyCallback callback) {
        // Branch order matches refreshPermission, so each device is asked for the permission along
        // the same path it was checked with.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0
            if (VendorDetector.isXiaomi()) {
                requestXiaomi(context, callback);
            } else if (VendorDetector.isMeizu()) {
                requestMeizu(context, callback);
            } else if (VendorDetector.isHuawei()) {
                requestHuawei(context, callback);
            } else if (VendorDetector.isQiku()) {
                requestQiku(context, callback);
            } else {
                showPromptDialog(context, result -> {
                    if (result) {
                        // Opens this app's details page in system settings; FLAG_ACTIVITY_NEW_TASK
                        // lets startActivity run from a context that is not an Activity.
                        Uri uri = Uri.parse("package:" + context.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        callback.onDenied();
                    }
                });
            }
        } else {//6.0+
            requestOverlaySettings(context, callback);
        }
    }

    /**
     * Same shape as the other vendor requests: the positive button hands off to the vendor's own
     * apply call, and the negative one reports a denial.
     */
    private void requestQiku(Context context, DenyCallback callback) {
        showPromptDialog(context, result -> {
            if (result) {
                QikuPermission.applyPermission(context);
            } else {
                callback.onDenied();
            }
        });
    }

    private void requestHuawei(Context context, DenyCallback callback) {
        showPromptDialog(context, result -> {
            if (result) {
                HuaweiPermission.applyPermission(context);
            } else {
                callback.onDenied();
            }
        });
    }

    private void requestMeizu(Context context, DenyCallback callback) {
        showPromptDialog(context, result -> {
            if (result) {
                // A failing Meizu apply is reported as a denial, the same as declining.
                try {
                    MeizuPermission.applyPermission(context);
                } catch (Exception e) {
                    callback.onDenied();
                }
            } else {
                callback.onDenied();
            }
        });
    }

    private void requestXiaomi(Context context, DenyCallback callback) {
        showPromptDialog(context, result -> {
            if (result) {
                XiaomiPermission.applyPermission(context);
            } else {
                callback.onDenied();
            }
        });
    }

    private void requestOverlaySettings(Context context, DenyCallback callback) {
        if (VendorDetector.isMeizu()) {
            requestMeizu(context, callback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showPromptDialog(context, result -> {
                if (result) {
                    try {
                        // The action name is read from the Settings field by reflection. If that
                        // read or the start throws, the catch opens the app details page instead.
                        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                        Intent intent = new Intent(field.get(null).toString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e("ZQSecurityManager", Log.getStackTraceString(e));
                        Uri uri = Uri.parse("package:" + context.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else {
                    callback.onDenied();
                }
            });
        }
    }

    private void showPromptDialog(Context context, ResultCallback callback) {
        String message = "您的手机没有授予悬浮窗权限，请到设置中心或者手机管家中开启";
        showDialog(context, message, callback);
    }

    private void showDialog(Context context, String message, ResultCallback callback) {
        // setCancelable(true) lets the back key or an outside tap close the dialog without
        // pressing either button. In that case the callback never runs, so no denial is reported.
        new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton("现在去开启", (dialog, which) -> {
                    callback.onResult(true);
                    dialog.dismiss();
                })
                .setNegativeButton("暂不开启", (dialog, which) -> {
                    callback.onResult(false);
                    dialog.dismiss();
                }).create().show();
    }

    private boolean checkAppOps(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the answer comes from AppOps; on older versions a bit in the
            // application info flags is tested instead.
            return checkAppOp(context, 24);
        } else {
            return (context.getApplicationInfo().flags & 1 << 27) != 0;
        }
    }

    private boolean checkAppOp(Context context, int op) {
        // Stays -1 below KitKat or when the reflective checkOp call throws, since the exception is
        // swallowed. -1 never equals MODE_ALLOWED, so any failure reads as not permitted.
        Object result = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method checkOpMethod = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
                // Outside an incoming binder call, Binder.getCallingUid() returns this process's
                // own uid, so the op is checked for this app.
                result = checkOpMethod.invoke(mAppOpsManager, op, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
            } catch (Exception e) {
            }
        }
        return (int) result == AppOpsManager.MODE_ALLOWED;
    }

    public interface DenyCallback {
        void onDenied();
    }

    /**
     * Gets true for the positive button and false for the negative one.
     */
    private interface ResultCallback {
        void onResult(boolean hasPermission);
    }
}
