/*
 * Looks up the views of a BaseLiveActivity inside a given root view, stores them in the activity's
 * fields, and attaches debounced click handlers that call onNewMessageNumberClick and
 * onCloseClick. The constructor does all of the binding, and it fails when a required id is
 * missing from source. unbind later nulls each field and detaches both listeners, and a second
 * unbind throws. The two clickable views are kept in fields of their own so that their listeners
 * can be removed.
 */
package com.ralvalor.live.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Chronometer;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;

public class BaseLiveActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind, which uses it to detect a repeated call.
     */
    private BaseLiveActivity target;

    private View newMessageNumberView;
    private View closeView;

    public BaseLiveActivity_ViewBinding(BaseLiveActivity target, View source) {
        this.target = target;

        target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.fi_anchor_avatar, "field 'mAvatarView'", FrescoImage.class);
        target.mNameView = Utils.findRequiredViewAsType(source, R.id.tv_anchor_name, "field 'mNameView'", TextView.class);
        target.mLiveTimeView = Utils.findRequiredViewAsType(source, R.id.ch_live_time, "field 'mLiveTimeView'", Chronometer.class);
        target.mOnlineCountView = Utils.findRequiredViewAsType(source, R.id.tv_online_count, "field 'mOnlineCountView'", TextView.class);
        target.mViewerListView = Utils.findRequiredViewAsType(source, R.id.rv_viewer, "field 'mViewerListView'", RecyclerView.class);
        target.mGameViewStub = Utils.findRequiredViewAsType(source, R.id.vs_game, "field 'mGameViewStub'", ViewStub.class);
        target.mOutDoorViewStub = Utils.findRequiredViewAsType(source, R.id.vs_outdoor, "field 'mOutDoorViewStub'", ViewStub.class);
        target.mUploadSpeedView = Utils.findRequiredViewAsType(source, R.id.tv_upload_speed, "field 'mUploadSpeedView'", TextView.class);
        target.mChatListView = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'mChatListView'", RecyclerView.class);
        View view;
        // One lookup serves both the field and the click handler, so the view is found first and
        // then cast to TextView.
        view = Utils.findRequiredView(source, R.id.tv_new_message_number, "field 'mNewMessageNumberView' and method 'onNewMessageNumberClick'");
        target.mNewMessageNumberView = Utils.castView(view, R.id.tv_new_message_number, "field 'mNewMessageNumberView'", TextView.class);
        newMessageNumberView = view;
        // The debouncing listener drops rapid repeat taps before it calls the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNewMessageNumberClick();
            }
        });
        // Both gift views are stored as plain View, with no cast.
        target.mUpGiftView = Utils.findRequiredView(source, R.id.gift_up, "field 'mUpGiftView'");
        target.mDownGiftView = Utils.findRequiredView(source, R.id.gift_down, "field 'mDownGiftView'");
        // The close button is not stored on the activity; only its click handler is bound.
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onCloseClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClick();
            }
        });
    }

    @Override
    public void unbind() {
        BaseLiveActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields are cleared makes any later unbind fail at the check
        // above.
        this.target = null;

        target.mAvatarView = null;
        target.mNameView = null;
        target.mLiveTimeView = null;
        target.mOnlineCountView = null;
        target.mViewerListView = null;
        target.mGameViewStub = null;
        target.mOutDoorViewStub = null;
        target.mUploadSpeedView = null;
        target.mChatListView = null;
        target.mNewMessageNumberView = null;
        target.mUpGiftView = null;
        target.mDownGiftView = null;

        // Removing the listeners drops the references they hold to the activity through target.
        newMessageNumberView.setOnClickListener(null);
        newMessageNumberView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
