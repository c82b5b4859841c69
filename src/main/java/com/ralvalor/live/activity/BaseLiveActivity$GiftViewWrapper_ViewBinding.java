/*
 * Binds the five views of one gift banner from a source view into the fields of a
 * BaseLiveActivity.GiftViewWrapper and clears them again on unbind. Binding has to happen before
 * the wrapper's show or update touch those fields, and unbind has to come after the wrapper's last
 * use.
 */
package com.ralvalor.live.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;
import com.ralvalor.live.widgets.StrokeTextView;

public class BaseLiveActivity$GiftViewWrapper_ViewBinding implements Unbinder {
    private BaseLiveActivity.GiftViewWrapper target;

    /**
     * Each lookup is a required, typed lookup, so a missing id or a view of another type fails
     * here at construction rather than later as a null field in the wrapper.
     */
    public BaseLiveActivity$GiftViewWrapper_ViewBinding(BaseLiveActivity.GiftViewWrapper target, View source) {
        this.target = target;

        target.mFromAvatarView = Utils.findRequiredViewAsType(source, R.id.fi_from_avatar, "field 'mFromAvatarView'", FrescoImage.class);
        target.mFromNameView = Utils.findRequiredViewAsType(source, R.id.tv_from_name, "field 'mFromNameView'", android.widget.TextView.class);
        target.mGiftNameView = Utils.findRequiredViewAsType(source, R.id.tv_gift_name, "field 'mGiftNameView'", android.widget.TextView.class);
        target.mGiftCoverView = Utils.findRequiredViewAsType(source, R.id.fi_gift_cover, "field 'mGiftCoverView'", FrescoImage.class);
        target.mGiftCountView = Utils.findRequiredViewAsType(source, R.id.stv_gift_count, "field 'mGiftCountView'", StrokeTextView.class);
    }

    @Override
    public void unbind() {
        BaseLiveActivity.GiftViewWrapper target = this.target;
        // A null target means unbind already ran, so a second call throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFromAvatarView = null;
        target.mFromNameView = null;
        target.mGiftNameView = null;
        target.mGiftCoverView = null;
        target.mGiftCountView = null;
    }
}
