/*
 * Binds an OutdoorViewStubWrapper to the views under a root view. The constructor finds the
 * message switch, settings, camera switch, beauty switch and lm_req views, stores the message
 * ImageView in the wrapper, and routes each view's clicks to the matching wrapper handler. unbind
 * removes every listener and clears every reference, and it may run only once.
 */
package com.ralvalor.live.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class OutdoorLiveActivity$OutdoorViewStubWrapper_ViewBinding implements Unbinder {
  /**
   * Set back to null by unbind, which is how a second unbind call is detected.
   */
  private OutdoorLiveActivity.OutdoorViewStubWrapper target;

  /**
   * Each view field keeps its clicked view only so that unbind can remove the listener again.
   */
  private View viewSettings;

  private View viewCameraSwitch;

  private View viewMessageSwitch;

  private View viewBeautySwitch;

  private View viewLmReq;

  public OutdoorLiveActivity$OutdoorViewStubWrapper_ViewBinding(final OutdoorLiveActivity.OutdoorViewStubWrapper target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under source. The quoted text only names the
    // field and method in that error message.
    view = Utils.findRequiredView(source, R.id.iv_outdoor_message_switch, "field 'mMessageView' and method 'onChatToggleClick'");
    // castView throws if the found view is not an ImageView.
    target.mMessageView = Utils.castView(view, R.id.iv_outdoor_message_switch, "field 'mMessageView'", ImageView.class);
    viewMessageSwitch = view;
    // A DebouncingOnClickListener drops further clicks that arrive before its debounce is
    // re-enabled, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChatToggleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_settings, "method 'onSettingsClick'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_camera_switch, "method 'onCameraSwitchClick'");
    viewCameraSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraSwitchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_beauty_switch, "method 'onBeautyClick'");
    viewBeautySwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBeautyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_req, "method 'sendLmShareCode'");
    viewLmReq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendLmShareCode();
      }
    });
  }

  @Override
  public void unbind() {
    OutdoorLiveActivity.OutdoorViewStubWrapper target = this.target;
    // After the first call the view fields are already null, so a second call fails here before it
    // reaches them.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMessageView = null;

    // Removing the listeners lets go of the anonymous classes that hold target.
    viewMessageSwitch.setOnClickListener(null);
    viewMessageSwitch = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewCameraSwitch.setOnClickListener(null);
    viewCameraSwitch = null;
    viewBeautySwitch.setOnClickListener(null);
    viewBeautySwitch = null;
    viewLmReq.setOnClickListener(null);
    viewLmReq = null;
  }
}
