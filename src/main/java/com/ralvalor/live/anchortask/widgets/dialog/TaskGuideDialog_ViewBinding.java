/*
 * Butter Knife binder for the guide dialog that looks up the pager and four buttons and wires the
 * click handlers. Jump and start both call start(), and back calls back(). Each goes through
 * Butter Knife's debouncing listener, which ignores repeated clicks in quick succession. The next
 * button gets a field but no listener. The three clickable views are kept so unbind can detach
 * their listeners after the fields are nulled.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class TaskGuideDialog_ViewBinding implements Unbinder {
  private TaskGuideDialog target;

  private View viewIbJump;
  private View viewIbBack;
  private View viewIbStart;

  public TaskGuideDialog_ViewBinding(final TaskGuideDialog target, View source) {
    this.target = target;

    target.vpGuideImage = Utils.findRequiredViewAsType(source, R.id.vp_guide_image, "field 'vpGuideImage'", ViewPager.class);
    View view;
    // The description names both the field and the method, so a missing view reports everything
    // that depends on it.
    view = Utils.findRequiredView(source, R.id.ib_jump, "field 'ibJump' and method 'start'");
    target.ibJump = Utils.castView(view, R.id.ib_jump, "field 'ibJump'", ImageButton.class);
    viewIbJump = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.start();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_back, "field 'ibBack' and method 'back'");
    target.ibBack = Utils.castView(view, R.id.ib_back, "field 'ibBack'", ImageButton.class);
    viewIbBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // Looked up without a click listener, so it has no matching view field to clear in unbind.
    target.ibNext = Utils.findRequiredViewAsType(source, R.id.ib_next, "field 'ibNext'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.ib_start, "field 'ibStart' and method 'start'");
    target.ibStart = Utils.castView(view, R.id.ib_start, "field 'ibStart'", ImageButton.class);
    viewIbStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.start();
      }
    });
  }

  @Override
  public void unbind() {
    TaskGuideDialog target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpGuideImage = null;
    target.ibJump = null;
    target.ibBack = null;
    target.ibNext = null;
    target.ibStart = null;

    // Listeners are detached so the debouncing callbacks stop holding the dialog after unbinding.
    viewIbJump.setOnClickListener(null);
    viewIbJump = null;
    viewIbBack.setOnClickListener(null);
    viewIbBack = null;
    viewIbStart.setOnClickListener(null);
    viewIbStart = null;
  }
}
