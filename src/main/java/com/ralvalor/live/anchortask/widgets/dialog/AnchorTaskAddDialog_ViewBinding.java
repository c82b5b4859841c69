/*
 * Connects the dialog's layout to its fields and click methods, and later takes that wiring apart.
 * The constructor finds each required view in source by id, stores the typed views on the dialog,
 * and gives six clickable views a debouncing listener that forwards to the matching dialog method.
 * unbind clears the same eleven dialog fields, removes the six listeners and drops its own
 * references. The binding is built once with a dialog and a root view, and unbind runs at most
 * once; a second call throws.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.basic.widget.SuperEditText;
import com.ralvalor.live.R;
import com.ralvalor.live.anchortask.widgets.view.HotSearchItemViewGroup;

public class AnchorTaskAddDialog_ViewBinding implements Unbinder {
  /**
   * Used only by unbind to reach the dialog's fields, since the listeners call the constructor's
   * final parameter directly.
   */
  private AnchorTaskAddDialog target;

  /**
   * Clickable views are kept so unbind can detach their listeners. Close, refresh, edit-gift and
   * back have no field on the target and are reachable only through these references.
   */
  private View ruleView;

  private View closeView;

  private View sendView;

  private View refreshView;

  private View editGiftView;

  private View backView;

  public AnchorTaskAddDialog_ViewBinding(final AnchorTaskAddDialog target, View source) {
    this.target = target;

    // Under ButterKnife, a view missing from source makes this throw IllegalStateException, and
    // the message names the field from the description string.
    target.mGiftName = Utils.findRequiredViewAsType(source, R.id.task_add_gift_name, "field 'mGiftName'", TextView.class);
    target.mGiftPrice = Utils.findRequiredViewAsType(source, R.id.task_add_gift_price, "field 'mGiftPrice'", TextView.class);
    target.mMinGiftPrice = Utils.findRequiredViewAsType(source, R.id.task_add_edit_min_price, "field 'mMinGiftPrice'", TextView.class);
    // A scratch variable reused for every click target. Each value is copied into its own field
    // before the next lookup overwrites it.
    View view;
    // Send and rule are both a field and a click target, so each is looked up once, cast for the
    // field, and given a listener.
    view = Utils.findRequiredView(source, R.id.task_add_send, "field 'mSend' and method 'onAddClick'");
    target.mSend = Utils.castView(view, R.id.task_add_send, "field 'mSend'", ImageView.class);
    sendView = view;
    // The listener calls through the final target captured here, so it stays wired to this dialog
    // until unbind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onAddClick calls checkInput first, so an incomplete form only shows a message and sends
        // no request.
        target.onAddClick();
      }
    });
    target.mEditGiftNum = Utils.findRequiredViewAsType(source, R.id.task_add_edit_gift_num, "field 'mEditGiftNum'", EditText.class);
    target.mTaskNameGroup = Utils.findRequiredViewAsType(source, R.id.task_add_chose_name, "field 'mTaskNameGroup'", HotSearchItemViewGroup.class);
    target.mGiftRecyclerView = Utils.findRequiredViewAsType(source, R.id.task_add_gift_recylerview, "field 'mGiftRecyclerView'", RecyclerView.class);
    target.mMainView = Utils.findRequiredViewAsType(source, R.id.task_add_main_view, "field 'mMainView'", LinearLayout.class);
    target.mGiftView = Utils.findRequiredViewAsType(source, R.id.task_add_gift_chose_view, "field 'mGiftView'", LinearLayout.class);
    target.mEditTaskName = Utils.findRequiredViewAsType(source, R.id.task_add_edit_name, "field 'mEditTaskName'", SuperEditText.class);
    view = Utils.findRequiredView(source, R.id.task_add_rule, "field 'mRule' and method 'onAddRule'");
    target.mRule = Utils.castView(view, R.id.task_add_rule, "field 'mRule'", TextView.class);
    ruleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddRule();
      }
    });
    // The description names only the method, so a missing close view is reported against
    // onCloseClick.
    view = Utils.findRequiredView(source, R.id.task_add_close, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.task_add_refresh_name, "method 'onRefreshClick'");
    refreshView = view;
    // ButterKnife's debouncing listener lets one click through and ignores further clicks until a
    // reset posted to the main thread runs. A quick double tap on refresh therefore starts a
    // single tag request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRefreshClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.task_add_edit_gift, "method 'onEditGiftClick'");
    editGiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditGiftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.task_add_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    AnchorTaskAddDialog target = this.target;
    // Unbinding twice throws, because the target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields assigned in the constructor are cleared. Dialog state such as tags,
    // selectedGiftId and the gift adapter is left as it was.
    target.mGiftName = null;
    target.mGiftPrice = null;
    target.mMinGiftPrice = null;
    target.mSend = null;
    target.mEditGiftNum = null;
    target.mTaskNameGroup = null;
    target.mGiftRecyclerView = null;
    target.mMainView = null;
    target.mGiftView = null;
    target.mEditTaskName = null;
    target.mRule = null;

    // Listeners are detached so the views stop calling into the dialog after unbind.
    sendView.setOnClickListener(null);
    // Each view reference is dropped right after its listener is removed, so the binding keeps no
    // views once unbind returns.
    sendView = null;
    ruleView.setOnClickListener(null);
    ruleView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
    editGiftView.setOnClickListener(null);
    editGiftView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
