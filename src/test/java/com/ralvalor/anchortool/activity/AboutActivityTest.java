/*
 * Robolectric tests of AboutActivity's update flow against the server from Running. They cover the
 * version shown, the check that finds release 1.1, the confirm dialog, UpdateService downloading
 * the APK and handing it to the installer, a foreign signature that blocks the install, forced
 * updates, and the once-a-day check. setUp gives the installed package a signature and binds
 * FileDownloader to a service running in this process. archiveSignedWith then tells the package
 * manager which signature a given download path carries. Server state such as release.force is
 * shared, so any test that changes it puts it back.
 */
package com.ralvalor.anchortool.activity;

import static com.ralvalor.anchortool.ToolTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.ToolTestSupport;
import com.ralvalor.anchortool.service.UpdateService;
import com.ralvalor.anchortool.ui.UpdateChecker;
import com.teltaria.framework.prefs.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import standin.Running;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * The application id seeded into the package manager; the install intent's FileProvider
     * authority is checked as this id plus ".fileProvider".
     */
    private static final String PKG = "com.example.anchortooldemo";
    /**
     * Signature of the installed package. An archive signed with an equal Signature is the case
     * where installation goes ahead.
     */
    private static final Signature RELEASE_KEY = new Signature(new byte[]{1, 2, 3, 4});
    /**
     * Static, so one binder outlives the fresh Application that Robolectric creates for each test.
     */
    private static IBinder downloadService;
    private Application app;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        app = ToolTestSupport.setUp();
        packages = shadowOf(app.getPackageManager());
        // Edits the installed package record directly, so the app sees this signature when it
        // reads its own package info.
        packages.getInternalMutablePackageInfo(PKG).signatures = new Signature[]{RELEASE_KEY};
        // What the Application does, and the binding Android makes to FileDownloader's service.
        FileDownloader.setup(app);
        if (downloadService == null) {   // one service for the JVM, as one process has one
            downloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent());
        }
        // Registers the binder so that a bindService call for this component receives it under
        // Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloadService);
    }

    private static String info(View item) {
        // Returns the info text on the right of a settings row, such as the version or the update
        // status.
        return ((TextView) item.findViewById(R.id.home_item_info)).getText().toString();
    }

    /** Robolectric cannot read an APK's certificates: the archive info the installer would read. */
    private void archiveSignedWith(String path, Signature key) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = PKG;
        archive.signatures = new Signature[]{key};
        // The record is returned only for this exact path, so the path must equal the file
        // UpdateService writes.
        packages.setPackageArchiveInfo(path, archive);
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // setup() takes the activity through create, start and resume; the update check then
        // starts without any click.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View update = activity.findViewById(R.id.setting_item_update);
        assertEquals("v1.0", info(activity.findViewById(R.id.setting_item_version)));
        // The installed version is 1.0 and the server offers 1.1, so the status text changes once
        // the check's answer reaches the main looper.
        waitUntil("update found", () -> "发现新版本".equals(info(update)));

        update.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 v1.1", ((TextView) dialog.findViewById(R.id.tv_check_update_version)).getText().toString());
        // Granted before the confirm click, so the flow goes on to start the download service.
        packages.setCanRequestPackageInstalls(true);
        dialog.findViewById(R.id.tv_dialog_sure).performClick();
        // Robolectric only records the started service and does not run it, so the test builds
        // UpdateService from this intent below.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

        String apk = UpdateService.getDownloadDir() + UpdateService.getApkFileName("1.1");
        // Removing any earlier file makes sure the lengths checked at the end come from this
        // download.
        new File(apk).delete();
        archiveSignedWith(apk, RELEASE_KEY);
        // Delivers the recorded intent with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        waitUntil("installer", () -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(PKG + ".fileProvider", install.getData().getAuthority());
        // The saved file must match both the byte count the server serves and the size extra the
        // dialog passed.
        assertEquals(Running.server().state().tools.apk().length, new File(apk).length());
        assertEquals(start.getIntExtra("size", 0), new File(apk).length());
    }

    @Test
    public void anApkSignedByAnotherKeyIsKeptButNotInstalled() throws Exception {
        String apk = UpdateService.getDownloadDir() + UpdateService.getApkFileName("1.1");
        new File(apk).delete();
        // Signature bytes that differ from RELEASE_KEY, so the downloaded archive does not match
        // the installed app.
        archiveSignedWith(apk, new Signature(new byte[]{9, 9}));
        // Built by hand with the same extras the dialog's intent carries (url, version, size),
        // skipping the screen.
        Intent start = new Intent(app, UpdateService.class)
                .putExtra("url", System.getProperty("api.base.url") + "static/apps/tools/android/anchortool-1.1.apk")
                .putExtra("version", "1.1")
                .putExtra("size", Running.server().state().tools.apk().length);
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        // The service stopping itself marks the end of the download.
        waitUntil("download", () -> shadowOf(service).isStoppedBySelf());
        assertTrue(new File(apk).exists());
        // The file is kept on disk, but no installer activity is started for it.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aForcedUpdateHasNoCancelAndBackKeepsIt() {
        // force lives in server state shared by every test, so the finally block resets it to 0.
        Running.server().state().tools.release.force = 1;
        try {
            AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
            View update = activity.findViewById(R.id.setting_item_update);
            waitUntil("update found", () -> "发现新版本".equals(info(update)));
            update.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_cancel).getVisibility());
            // Back must leave a forced-update dialog open.
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
        } finally {
            Running.server().state().tools.release.force = 0;
        }
    }

    @Test
    public void upToDateShowsLatestAndTheDailyCheckAsksOncePerDay() {
        // Reporting 1.1, the server's version, makes the check find nothing newer.
        packages.getInternalMutablePackageInfo(PKG).versionName = "1.1";
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View update = activity.findViewById(R.id.setting_item_update);
        waitUntil("up to date", () -> "已是最新版本".equals(info(update)));
        update.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While the app is up to date, clicking the row opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        packages.getInternalMutablePackageInfo(PKG).versionName = "1.0";
        // Resetting the stored check time makes the daily check due again.
        PrefsManager.getSettings().setLong("updateTime", 0);
        UpdateChecker.checkForUpdate(activity.lifecycle(), activity);
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        // Clears the remembered dialog, so a second dialog would be detected.
        ShadowDialog.reset();
        // The first call recorded its time, so a second call on the same day shows no dialog.
        UpdateChecker.checkForUpdate(activity.lifecycle(), activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
