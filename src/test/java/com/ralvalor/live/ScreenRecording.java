/*
 * Lets tests bind the real ScreenRecordService under Robolectric. Construct a ScreenRecording
 * before the screen under test binds, so its bindService gets this service's binder, and call
 * deliver after the bind so onBind runs with that intent.
 */
package com.ralvalor.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ralvalor.live.service.ScreenRecordService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The system's part in binding ScreenRecordService, which Robolectric leaves out: the service is
 * created, a bindService call gets its binder, and deliver() hands the bind intent to onBind.
 */
public final class ScreenRecording {
    /**
     * Public so tests can destroy the service, which runs its onDestroy.
     */
    public final ServiceController<ScreenRecordService> controller;
    private final Application app;

    public ScreenRecording(Application app) {
        this.app = app;
        controller = Robolectric.buildService(ScreenRecordService.class).create();
        // The binder belongs to the same service instance the controller holds, so calls through
        // the binder and through service() reach one object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScreenRecordService.class), controller.get().new LocalBinder());
    }

    public ScreenRecordService service() {
        return controller.get();
    }

    /** onBind with the intent of the last bindService call. */
    public Intent deliver() {
        // The intent comes from the application shadow's record of services, where the bind left
        // it.
        Intent intent = shadowOf(app).getNextStartedService();
        controller.get().onBind(intent);
        return intent;
    }
}
