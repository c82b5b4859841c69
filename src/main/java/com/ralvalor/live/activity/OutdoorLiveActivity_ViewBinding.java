/*
 * Connects OutdoorLiveActivity's preview surface, camera hint view, task-pendant button, the two
 * ViewLive views, the top and bottom bars and the outer FrameLayout. The constructor runs the base
 * binding first, and each lookup throws if a view is missing or of the wrong type. unbind clears
 * this class's fields and listener before handing over to the base unbind.
 */
package com.ralvalor.live.activity;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;
import com.ralvalor.live.lm.ui.ViewLive;
import com.ralvalor.live.widgets.CameraHintView;

public class OutdoorLiveActivity_ViewBinding extends BaseLiveActivity_ViewBinding {
    private OutdoorLiveActivity target;

    private View taskPendantView;

    public OutdoorLiveActivity_ViewBinding(final OutdoorLiveActivity target, View source) {
        super(target, source);

        this.target = target;

        target.glPreview = Utils.findRequiredViewAsType(source, R.id.gl_preview, "field 'glPreview'", GLSurfaceView.class);
        target.ksyHintView = Utils.findRequiredViewAsType(source, R.id.ksy_hint_view, "field 'ksyHintView'", CameraHintView.class);
        View view;
        // One lookup serves two purposes: it fills the tvTaskPendant field and carries the
        // onPendantClick listener.
        view = Utils.findRequiredView(source, R.id.zq_anchor_task_button, "field 'tvTaskPendant' and method 'onPendantClick'");
        // castView fails if the pendant view is not a TextView.
        target.tvTaskPendant = Utils.castView(view, R.id.zq_anchor_task_button, "field 'tvTaskPendant'", TextView.class);
        // Kept so that unbind can detach the listener even after the activity's field has been
        // cleared.
        taskPendantView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPendantClick();
            }
        });
        target.oneViewLive = Utils.findRequiredViewAsType(source, R.id.vl_one, "field 'oneViewLive'", ViewLive.class);
        target.mPreview = Utils.findRequiredViewAsType(source, R.id.vl_big, "field 'mPreview'", ViewLive.class);
        target.topBar = Utils.findRequiredView(source, R.id.cL_top_bar, "field 'topBar'");
        target.bottomBar = Utils.findRequiredView(source, R.id.cL_bottom_bar, "field 'bottomBar'");
        target.allView = Utils.findRequiredViewAsType(source, R.id.all_view, "field 'allView'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        OutdoorLiveActivity target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.glPreview = null;
        target.ksyHintView = null;
        target.tvTaskPendant = null;
        target.oneViewLive = null;
        target.mPreview = null;
        target.topBar = null;
        target.bottomBar = null;
        target.allView = null;

        taskPendantView.setOnClickListener(null);
        taskPendantView = null;

        // The base class's bindings are cleared only after this class's own.
        super.unbind();
    }
}
