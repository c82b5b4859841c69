/*
 * Connects GameLiveSettingsActivity to its layout. The constructor first lets the base binding
 * run, then looks up the settings panel and the scan button; a missing view throws. Scan clicks go
 * through a debouncing listener to onScanClick, and unbind reverses all of this.
 */
package com.ralvalor.live.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class GameLiveSettingsActivity_ViewBinding extends BaseLiveSettingsActivity_ViewBinding {
    private GameLiveSettingsActivity target;

    private View scanView;

    public GameLiveSettingsActivity_ViewBinding(final GameLiveSettingsActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mSettingView = Utils.findRequiredView(source, R.id.cl_settings, "field 'mSettingView'");
        View view;
        view = Utils.findRequiredView(source, R.id.ib_scan, "method 'onScanClick'");
        scanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onScanClick();
            }
        });
    }

    @Override
    public void unbind() {
        GameLiveSettingsActivity target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSettingView = null;

        scanView.setOnClickListener(null);
        scanView = null;

        // The base bindings are cleared last, after this class's own.
        super.unbind();
    }
}
