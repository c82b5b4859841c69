/*
 * Assigns SelectCountryCodeActivity's four view fields by id and clears them in unbind. No click
 * handlers are wired here; the activity attaches its own in initListeners. Each lookup fails with
 * the quoted description if the id is absent or of another type, and a second unbind throws
 * IllegalStateException.
 */
package com.ralvalor.basic.activity.register;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.ralvalor.basic.R;
import com.ralvalor.basic.widget.SideBar;

public class SelectCountryCodeActivity_ViewBinding implements Unbinder {
  private SelectCountryCodeActivity target;

  public SelectCountryCodeActivity_ViewBinding(SelectCountryCodeActivity target, View source) {
    this.target = target;

    target.tvSelect = Utils.findRequiredViewAsType(source, R.id.cur_select, "field 'tvSelect'", TextView.class);
    target.lvCountryCode = Utils.findRequiredViewAsType(source, R.id.country_lvcountry, "field 'lvCountryCode'", StickyListHeadersListView.class);
    target.dialog = Utils.findRequiredViewAsType(source, R.id.dialog, "field 'dialog'", TextView.class);
    target.sidebar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sidebar'", SideBar.class);
  }

  @Override
  public void unbind() {
    SelectCountryCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before its fields are cleared, so a repeated call fails at
    // the check above.
    this.target = null;

    target.tvSelect = null;
    target.lvCountryCode = null;
    target.dialog = null;
    target.sidebar = null;
  }
}
