/*
 * Connects RetrieveWayPageFragment to its layout. The constructor binds the account label plus the
 * phone and mail ItemViews. It routes clicks on the two items to entryPhoneVerifyPage and
 * entryEmailVerifyPage through listeners that filter rapid repeat clicks. unbind clears all three
 * fields and both listeners and may run only once.
 */
package com.ralvalor.basic.fragment.retrievepassword;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.basic.R;
import com.ralvalor.basic.widget.ItemView;

public class RetrieveWayPageFragment_ViewBinding implements Unbinder {
  private RetrieveWayPageFragment target;

  private View phoneView;

  private View mailView;

  public RetrieveWayPageFragment_ViewBinding(final RetrieveWayPageFragment target, View source) {
    this.target = target;

    View view;
    target.retrieveWayAccount = Utils.findRequiredViewAsType(source, R.id.retrieve_way_account, "field 'retrieveWayAccount'", TextView.class);
    // The same view serves as both field and click target, so it is fetched once, cast to ItemView
    // (castView throws if the layout's view has another type) and kept for unbind.
    view = Utils.findRequiredView(source, R.id.retrieve_way_phone, "field 'retrieveWayPhone' and method 'entryPhoneVerifyPage'");
    target.retrieveWayPhone = Utils.castView(view, R.id.retrieve_way_phone, "field 'retrieveWayPhone'", ItemView.class);
    phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.entryPhoneVerifyPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.retrieve_way_mail, "field 'retrieveWayMail' and method 'entryEmailVerifyPage'");
    target.retrieveWayMail = Utils.castView(view, R.id.retrieve_way_mail, "field 'retrieveWayMail'", ItemView.class);
    mailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.entryEmailVerifyPage();
      }
    });
  }

  @Override
  public void unbind() {
    RetrieveWayPageFragment target = this.target;
    // Nulling target first makes a repeated unbind throw instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.retrieveWayAccount = null;
    target.retrieveWayPhone = null;
    target.retrieveWayMail = null;

    // Removing the listeners drops the anonymous classes' references to the fragment.
    phoneView.setOnClickListener(null);
    phoneView = null;
    mailView.setOnClickListener(null);
    mailView = null;
  }
}
