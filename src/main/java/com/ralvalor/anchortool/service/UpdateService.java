/*
 * Downloads a new APK in the background and offers it for install from a started service.
 * onStartCommand reads the URL, version and expected size from the intent, derives the target
 * path, registers a receiver for notification clicks and swipes, and starts a FileDownloader task.
 * The listener feeds each task status into a custom notification. That notification's click
 * broadcast carries the status back to the receiver, which resumes, pauses or installs. A finished
 * file is installed only if its length equals the expected size and its package name and
 * signatures match the running app, and swiping the notification away stops the service.
 */
package com.ralvalor.anchortool.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.teltaria.framework.common.AppContext;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.ralvalor.anchortool.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * description: 新版本下载安装的service
 */
public class UpdateService extends Service {
    private static final String TAG = UpdateService.class.getSimpleName();

    private String downloadUrl;
    private String downloadDir;
    private String apkPath;
    /**
     * Expected byte count from the intent's size extra, defaulting to 0. A finished download is
     * valid only when its length equals this exactly, so without a size extra any non-empty file
     * fails the check.
     */
    private static int totalSize;
    /**
     * Holds one notification item per task id; the listener creates items through it and onDestroy
     * clears it.
     */
    private com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper<DownloadNotification> notificationHelper;
    private com.liulishuo.filedownloader.notification.FileDownloadNotificationListener downloadListener;
    /**
     * Registered in onStartCommand and unregistered in onDestroy, so clicks are heard while the
     * service runs.
     */
    private DownloadNotifyReceiver notifyReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start overwrites the URL, path and size fields and builds fresh notification
        // objects, so the callbacks use the latest start's values.
        downloadUrl = intent.getStringExtra("url");
        downloadDir = getDownloadDir();
        String version = intent.getStringExtra("version");
        totalSize = intent.getIntExtra("size", 0);
        // For example, version "2.3" gives <external
        // storage>/com.ralvalor.anchorTool/updates/ralvalor_anchorTool2.3.apk. A null version becomes
        // the text "null" in the name.
        String apkFileName = getApkFileName(version);
        apkPath = downloadDir + apkFileName;

        notificationHelper = new com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper<>();
        downloadListener = new DownloadListener(notificationHelper);
        notifyReceiver = new DownloadNotifyReceiver();

        // Both actions are the custom strings broadcast by the notification's PendingIntents: the
        // content intent on a click and the delete intent on a swipe.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notification_clicked");
        intentFilter.addAction("notification_canceled");
        registerReceiver(notifyReceiver, intentFilter);

        startDownload();

        // START_NOT_STICKY means the system does not recreate the service after killing it, so an
        // interrupted download is not resumed automatically.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(notifyReceiver);
        notificationHelper.clear();
        int notificationId = FileDownloader.getImpl().getStatus(downloadUrl, apkPath);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Any action other than notification_canceled is handled as a click carrying the status and
     * task id that show() attached.
     */
    public class DownloadNotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("notification_canceled")) {
                // stopSelf leads to onDestroy, which unregisters this receiver and clears the
                // notifications.
                stopSelf();
            } else {
                int status = intent.getIntExtra("download_status", 0);
                int taskId = intent.getIntExtra("task_id", 0);
                // The status values match DownloadNotification.show. error shows "failed" and paused
                // shows "paused", and both restart the download. completed installs the file.
                // progress pauses the clicked task.
                switch (status) {
                    case FileDownloadStatus.error:
                    case FileDownloadStatus.paused:
                        startDownload();
                        break;
                    case FileDownloadStatus.completed:
                        installApk(apkPath);
                        break;
                    case FileDownloadStatus.progress:
                        // After the pause, the listener's paused callback redraws the notification
                        // as paused, so the next click resumes the download.
                        FileDownloader.getImpl().pause(taskId);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 安卓下载进度监听
     */
    private class DownloadListener extends com.liulishuo.filedownloader.notification.FileDownloadNotificationListener {

        /**
         * The helper passed here is what getHelper() returns in the callbacks below.
         */
        DownloadListener(com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper helper) {
            super(helper);
        }

        // 获取自定义的Notification实例
        @Override
        protected com.liulishuo.filedownloader.notification.BaseNotificationItem create(com.liulishuo.filedownloader.BaseDownloadTask task) {
            // The item's id is the task id, which show() also uses as the notification id.
            return new DownloadNotification(task.getId(), "战旗主播工具更新", "");
        }

        /**
         * Pauses and errors only redraw the notification from the task's current status. The
         * text is chosen in DownloadNotification.show.
         */
        @Override
        protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            getHelper().get(task.getId()).show(true, task.getStatus(), true);
        }

        @Override
        protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
            getHelper().get(task.getId()).show(true, task.getStatus(), true);
        }

        @Override
        protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
            super.completed(task);

            // For example, a size extra of 5,000,000 and a file length of 5,000,000 installs the
            // file; any other length deletes it.
            File file = new File(apkPath);
            if (totalSize == file.length()) {
                installApk(apkPath);
            } else {
                file.delete();
            }
            // Stops whether or not the install started, and onDestroy then unregisters the
            // receiver and clears notifications.
            stopSelf();
        }
    }

    /**
     * 自定义下载progress类
     */
    private class DownloadNotification extends com.liulishuo.filedownloader.notification.BaseNotificationItem {
        /**
         * One builder per item, reused on every show, so the icon, priority and delete intent set
         * once carry over.
         */
        NotificationCompat.Builder notificationBuilder;

        DownloadNotification(int id, String title, String desc) {
            super(id, title, desc);
            notificationBuilder = new NotificationCompat.Builder(UpdateService.this);
            notificationBuilder.setSmallIcon(R.drawable.icon)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setOngoing(true);
            // Swiping the notification away sends this broadcast, which the receiver turns into
            // stopSelf. An ongoing notification cannot be swiped until completion or error clears
            // that flag.
            Intent intent = new Intent();
            intent.setAction("notification_canceled");
            notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(UpdateService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        @Override
        public void show(boolean statusChanged, int status, boolean isShowProgress) {
            // warn and any status not listed leave the text empty.
            String descText = "";

            switch (status) {
                case FileDownloadStatus.pending:
                    descText = "正在准备下载";
                    break;
                case FileDownloadStatus.warn:
                    Toast.makeText(UpdateService.this, "已开始下载", Toast.LENGTH_SHORT).show();
                    break;
                case FileDownloadStatus.progress:
                    // Multiplying by 100.0 keeps the division in floating point, and the cast
                    // truncates, so 2,499 of 10,000 shows 24. If getTotal() is 0, the result is
                    // infinite or NaN, and the cast yields Integer.MAX_VALUE or 0.
                    int downloadPercent = (int) (getSofar() * 100.0 / getTotal());
                    descText = String.format(Locale.getDefault(), "下载中，已下载%d%%", downloadPercent);
                    break;
                case FileDownloadStatus.completed:
                    File file = new File(apkPath);
                    // Same exact-length check as the listener's completed callback, so the text
                    // agrees with whether the install was attempted.
                    if (totalSize == file.length()) {
                        descText = "下载完成，点击安装";
                    } else {
                        descText = "安装文件异常，请尝试重新更新";
                    }
                    // Clearing ongoing lets the user swipe away a finished or failed notification.
                    notificationBuilder.setOngoing(false);
                    break;
                case FileDownloadStatus.paused:
                    descText = "已暂停, 点击恢复下载";
                    break;
                case FileDownloadStatus.error:
                    descText = "下载失败，点击重新下载";
                    notificationBuilder.setOngoing(false);
                    break;
                default:
                    break;
            }

            // Rebuilt on each show with the current status, so a click reports the state the user
            // saw. Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of the previous
            // content intent, and its different action keeps it apart from the delete intent.
            Intent intent = new Intent();
            intent.setAction("notification_clicked");
            intent.putExtra("download_status", status);
            intent.putExtra("task_id", getId());
            notificationBuilder.setContentIntent(PendingIntent.getBroadcast(UpdateService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            notificationBuilder.setContentTitle(getTitle());
            notificationBuilder.setContentText(descText);
            // The bar is indeterminate when isShowProgress is false; the listener's pause and
            // error redraws pass true.
            notificationBuilder.setProgress(getTotal(), getSofar(), !isShowProgress);

            // Posting under the same id replaces the previous notification instead of adding
            // another.
            getManager().notify(getId(), notificationBuilder.build());
        }
    }

    /**
     * For example, /storage/emulated/0/com.ralvalor.anchorTool/updates/. The trailing slash is
     * required because the file name is appended directly.
     */
    public static String getDownloadDir() {
        return Environment.getExternalStorageDirectory().getPath() + "/com.ralvalor.anchorTool/updates/";
    }

    public static String getApkFileName(String version) {
        return "ralvalor_anchorTool" + version + ".apk";
    }

    /**
     * 开始下载
     * 弹出下载progress，在后台进行下载，不影响原界面交互
     */
    private void startDownload() {
        // An empty or null URL, or a download directory that cannot be created, stops the service
        // without creating a task.
        if (TextUtils.isEmpty(downloadUrl)) {
            Toast.makeText(this, "下载地址为空", Toast.LENGTH_SHORT).show();
            stopSelf();
            return;
        }
        File downloadFile = new File(downloadDir);
        if (!downloadFile.exists()) {
            if (!downloadFile.mkdirs()) {
                Log.e(TAG, "create download dir failed, path = " + downloadDir);
                Toast.makeText(this, "创建下载目录失败", Toast.LENGTH_SHORT).show();
                stopSelf();
                return;
            }
        }

        // setPath's false marks apkPath as the file itself rather than a directory. Progress
        // callbacks come at most every 300 ms and up to 400 times, and the task retries up to five
        // times before reporting an error.
        FileDownloader.getImpl()
                .create(downloadUrl)
                .setPath(apkPath, false)
                .setCallbackProgressMinInterval(300)
                .setCallbackProgressTimes(400)
                .setAutoRetryTimes(5)
                .setListener(downloadListener).start();
    }

    /**
     * 下载成功时，出现dialog安装apk
     *
     * @param apkPath apk文件路径
     */
    public void installApk(String apkPath) {
        // The checks run in order: existence, the .apk suffix, then package name and signature
        // match. Any failure only logs and returns.
        File file = new File(apkPath);
        if (!file.exists()) {
            Log.e("anchorTool", "cannot find install apk file");
            return;
        }
        if (!apkPath.endsWith(".apk")) {
            Log.e("anchorTool", "target file is not apk file");
            return;
        }
        if (!isSignedAsInstalledPackage(apkPath)) {
            Log.e("anchorTool", "apk package or signature does not match installed app");
            return;
        }
        startInstallIntent(apkPath, getPackageName() + ".fileProvider");
    }

    private boolean isSignedAsInstalledPackage(String apkPath) {
        PackageManager pm = getPackageManager();
        // Reads the archive's package name and signing certificates without installing it.
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        // A null archive means the file could not be parsed as a package.
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Compared as sets, so certificate order does not matter, and an APK signed by a
            // different key set is rejected.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装安装包
     *
     * @param apkPath   apk路径
     * @param authority fileProvider 的 authority
     */
    public static void startInstallIntent(String apkPath, String authority) {
        // This static entry point repeats the existence and suffix checks but not the signature
        // check, so callers that reach it directly skip that step.
        File file = new File(apkPath);
        if (!file.exists()) {
            Log.e("RalvalorApplication", "cannot find install apk file");
            return;
        }
        if (!apkPath.endsWith(".apk")) {
            Log.e("RalvalorApplication", "target file is not apk file");
            return;
        }
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //Android 7.0以上使用FileProvider
            data = FileProvider.getUriForFile(AppContext.getContext(), authority, file);
        } else {                                    //Android 7.0以下使用原来的 Uri.fromFile()
            data = Uri.fromFile(new File(apkPath));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from the application context, and the grant flag
        // lets the installer read the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppContext.getContext().startActivity(intent);
    }
}
