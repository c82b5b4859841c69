/*
 * ButterKnife-style binder that routes clicks on the three option views to the dialog's onClick,
 * passing the clicked view so the dialog can tell them apart by id. The views are kept so unbind
 * can remove the listeners.
 */
package com.ralvalor.live.widgets;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class UploadCoverDialog_ViewBinding implements Unbinder {
  private UploadCoverDialog target;

  private View takePhotoView;

  private View selectAlbumView;

  private View cancelView;

  public UploadCoverDialog_ViewBinding(final UploadCoverDialog target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.tv_take_photo, "method 'onClick'");
    takePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The dialog receives the view itself and tells the options apart by id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_album, "method 'onClick'");
    selectAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Once target is null, a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener stops clicks from reaching the dialog after unbind.
    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
    selectAlbumView.setOnClickListener(null);
    selectAlbumView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
