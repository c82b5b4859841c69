/*
 * Looks up the two views of a ViewerListAdapter.ViewerHolder by id and stores them in its fields.
 * unbind clears both fields along with the target reference, so a second unbind throws.
 */
package com.ralvalor.live.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;

public class ViewerListAdapter$ViewerHolder_ViewBinding implements Unbinder {
    private ViewerListAdapter.ViewerHolder target;

    public ViewerListAdapter$ViewerHolder_ViewBinding(ViewerListAdapter.ViewerHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has a different type. The
        // quoted text names the field in that error.
        target.avatarImg = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fi_viewer_avatar, "field 'avatarImg'", FrescoImage.class);
        target.guardImg = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_viewer_guard, "field 'guardImg'", ImageView.class);
    }

    @Override
    public void unbind() {
        ViewerListAdapter.ViewerHolder target = this.target;
        // Once the target has been cleared, any further unbind throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarImg = null;
        target.guardImg = null;
    }
}
