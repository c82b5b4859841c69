/*
 * Connects OutdoorLiveSettingsActivity to its layout on top of the base binding. It fills the
 * preview surface and cover-status fields and attaches debouncing click listeners for cover
 * upload, mirror, camera switch and beauty settings. The cover and mirror views are both fields
 * and click targets, while the switch and beauty buttons are click targets only. unbind clears
 * fields and listeners before handing over to the base unbind.
 */
package com.ralvalor.live.activity;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;

public class OutdoorLiveSettingsActivity_ViewBinding extends BaseLiveSettingsActivity_ViewBinding {
    private OutdoorLiveSettingsActivity target;

    /**
     * These four views are held only so that unbind can detach their listeners.
     */
    private View coverView;
    private View mirrorView;
    private View cameraSwitchView;
    private View beautySettingsView;

    public OutdoorLiveSettingsActivity_ViewBinding(final OutdoorLiveSettingsActivity target, View source) {
        super(target, source);

        this.target = target;

        target.glPreview = Utils.findRequiredViewAsType(source, R.id.gl_preview, "field 'glPreview'", GLSurfaceView.class);
        target.tvCoverStatus = Utils.findRequiredViewAsType(source, R.id.tv_upload_review_status, "field 'tvCoverStatus'", TextView.class);
        View view;
        // One lookup serves both the fiCover field and the upload click; castView then requires a
        // FrescoImage.
        view = Utils.findRequiredView(source, R.id.fi_cover, "field 'fiCover' and method 'onUploadCoverClick'");
        target.fiCover = Utils.castView(view, R.id.fi_cover, "field 'fiCover'", FrescoImage.class);
        coverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUploadCoverClick();
            }
        });
        // The mirror button is also stored as ibMirror, which the activity shows or hides when the
        // camera switches.
        view = Utils.findRequiredView(source, R.id.ib_mirror, "field 'ibMirror' and method 'onMirrorClick'");
        target.ibMirror = Utils.castView(view, R.id.ib_mirror, "field 'ibMirror'", ImageButton.class);
        mirrorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMirrorClick();
            }
        });
        // The camera-switch button has no field on the activity; only its click is wired.
        view = Utils.findRequiredView(source, R.id.ib_camera_switch, "method 'onSwitchCameraClick'");
        cameraSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSwitchCameraClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_beauty_settings, "method 'onBeautySettingsClick'");
        beautySettingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBeautySettingsClick();
            }
        });
    }

    @Override
    public void unbind() {
        OutdoorLiveSettingsActivity target = this.target;
        // Clearing target first makes a repeated unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.glPreview = null;
        target.tvCoverStatus = null;
        target.fiCover = null;
        target.ibMirror = null;

        // Each listener is removed before its reference is dropped, so no view keeps the activity
        // reachable.
        coverView.setOnClickListener(null);
        coverView = null;
        mirrorView.setOnClickListener(null);
        mirrorView = null;
        cameraSwitchView.setOnClickListener(null);
        cameraSwitchView = null;
        beautySettingsView.setOnClickListener(null);
        beautySettingsView = null;

        // The base class's bindings are cleared last.
        super.unbind();
    }
}
