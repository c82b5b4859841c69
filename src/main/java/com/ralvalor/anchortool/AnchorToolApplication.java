/*
 * Prepares process-wide services before any screen opens. onCreate registers the application with
 * AppContext, plants a LevelFilteredFormatter tree in Timber and runs initSdks. It then registers
 * the network-state receiver and asks LiveDataManager to sync medals, fan medals and emoticon
 * versions. onTerminate unregisters the receiver that onCreate registered.
 */
package com.ralvalor.anchortool;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ksyun.media.streamer.util.device.DeviceInfoTools;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.ralvalor.basic.receiver.NetWorkStateReceiver;
import com.ralvalor.basic.util.AnalyticsUtil;
import com.ralvalor.basic.util.AppConfig;
import com.ralvalor.basic.util.LevelFilteredFormatter;
import com.ralvalor.live.LiveDataManager;
import com.teltaria.framework.common.AppContext;

import timber.log.Timber;

public class AnchorToolApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);

        Timber.plant(new LevelFilteredFormatter());

        // SDK setup runs before the receiver registration and the LiveDataManager syncs, so those
        // steps start with crash reporting, Fresco and the other SDKs already set up.
        initSdks();

        NetWorkStateReceiver.register(this);

        LiveDataManager.getInstance().syncMedals();
        LiveDataManager.getInstance().syncFansMedals();
        LiveDataManager.getInstance().syncEmotVersions();
    }

    private void initSdks() {
        CrashReport.initCrashReport(this, "900017505", false);
        Fresco.initialize(this);

        // App info is loaded before the analytics SDK starts.
        AppConfig.loadAppInfo(getApplicationContext());

        AnalyticsUtil.initSdk(getApplicationContext());

        DeviceInfoTools.getInstance().init(this);
        FileDownloader.setup(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Undoes the register call made in onCreate.
        NetWorkStateReceiver.unregister(this);
    }
}
