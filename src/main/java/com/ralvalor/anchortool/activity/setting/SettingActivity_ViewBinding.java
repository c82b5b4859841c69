/*
 * Connects SettingActivity's annotated fields to the views in a given source view. The constructor
 * looks up each required view by id, checks its type, and assigns it to the matching activity
 * field. The encode-way row also gets a debouncing click listener that calls
 * onShowEncodeWayDialog. unbind() clears every field and that listener, and it can run only once
 * per instance.
 */
package com.ralvalor.anchortool.activity.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.teltaria.framework.widgets.ItemSwitch;
import com.ralvalor.anchortool.R;
import com.ralvalor.basic.widget.ItemView;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View encodeWayView;

  /**
   * A view id that is missing or has the wrong type fails here, and the description string names
   * the field involved.
   */
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    target.liveStyleView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.setting_live_style, "field 'liveStyleView'", ItemView.class);
    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.settings_encode_way, "field 'settingsEncodeWay' and method 'onShowEncodeWayDialog'");
    target.settingsEncodeWay = butterknife.internal.Utils.castView(view, R.id.settings_encode_way, "field 'settingsEncodeWay'", ItemView.class);
    // Kept so that unbind() can remove the click listener from this row.
    encodeWayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowEncodeWayDialog();
      }
    });
    target.liveQualityView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.setting_item_quality, "field 'liveQualityView'", ItemView.class);
    target.locationView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.setting_item_loc, "field 'locationView'", ItemSwitch.class);
    target.debugModeView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.setting_debug_mode, "field 'debugModeView'", ItemSwitch.class);
    target.aboutView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.setting_item_about, "field 'aboutView'", ItemView.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second call fails because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liveStyleView = null;
    target.settingsEncodeWay = null;
    target.liveQualityView = null;
    target.locationView = null;
    target.debugModeView = null;
    target.aboutView = null;

    encodeWayView.setOnClickListener(null);
    encodeWayView = null;
  }
}
