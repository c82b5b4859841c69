/*
 * ButterKnife binding for FeedBackActivity. The constructor looks up each required view in source,
 * casts it and stores it in the activity's fields. It also sends taps on the add-image and submit
 * views to onAddImageClick and onSubmitClick through debouncing listeners. unbind reverses this by
 * clearing the fields and both listeners, and it can run only once per binding.
 */
package com.ralvalor.anchortool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.customview.AmazingGridView;

public class FeedBackActivity_ViewBinding implements Unbinder {
    private FeedBackActivity target;

    /**
     * Kept so that unbind can remove the listener from the same view it was set on.
     */
    private View viewAddImage;

    private View viewSubmit;

    public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or holds a view of
        // another type. The description string names the field in that error.
        target.mFeedBackTypeGridView = Utils.findRequiredViewAsType(source, R.id.zq_feedback_type_gridview, "field 'mFeedBackTypeGridView'", AmazingGridView.class);
        target.mFeedBackQuestionEdit = Utils.findRequiredViewAsType(source, R.id.zq_feedback_question_edit, "field 'mFeedBackQuestionEdit'", EditText.class);
        // One view serves as both the field and the click source, so it is found once and then
        // cast.
        view = Utils.findRequiredView(source, R.id.zq_feedback_add_img, "field 'mFeedBackImageAddIv' and method 'onAddImageClick'");
        target.mFeedBackImageAddIv = Utils.castView(view, R.id.zq_feedback_add_img, "field 'mFeedBackImageAddIv'", ImageView.class);
        this.viewAddImage = view;
        // DebouncingOnClickListener drops a click that arrives right after one already handled, so
        // a double tap starts a single pick or a single submit.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddImageClick(v);
            }
        });
        target.mFeedBackImageGridView = Utils.findRequiredViewAsType(source, R.id.zq_feedback_image_gridview, "field 'mFeedBackImageGridView'", AmazingGridView.class);
        target.contentOrderInput = Utils.findRequiredView(source, R.id.content_order_input, "field 'contentOrderInput'");
        target.etOrderInfo = Utils.findRequiredViewAsType(source, R.id.zq_feedback_order_info, "field 'etOrderInfo'", EditText.class);
        target.mFeedBackUserInfoEdit =
                Utils.findRequiredViewAsType(source, R.id.zq_feedback_user_info, "field 'mFeedBackUserInfoEdit'", EditText.class);
        view = Utils.findRequiredView(source, R.id.zq_feedback_user_submit, "field 'mFeedBackSubmit' and method 'onSubmitClick'");
        target.mFeedBackSubmit = Utils.castView(view, R.id.zq_feedback_user_submit, "field 'mFeedBackSubmit'", Button.class);
        this.viewSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubmitClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        FeedBackActivity target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFeedBackTypeGridView = null;
        target.mFeedBackQuestionEdit = null;
        target.mFeedBackImageAddIv = null;
        target.mFeedBackImageGridView = null;
        target.contentOrderInput = null;
        target.etOrderInfo = null;
        target.mFeedBackUserInfoEdit = null;
        target.mFeedBackSubmit = null;

        // Clearing the listeners stops the views from holding the activity through the anonymous
        // listeners after unbinding.
        viewAddImage.setOnClickListener(null);
        viewAddImage = null;
        viewSubmit.setOnClickListener(null);
        viewSubmit = null;
    }
}
