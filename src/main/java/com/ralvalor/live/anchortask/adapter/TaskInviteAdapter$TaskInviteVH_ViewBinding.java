/*
 * Binding for the live invite row. It first runs the base binding, then binds the countdown text
 * and the accept and refuse buttons. Each button's clicks go through a debouncing listener to the
 * holder's onAccept or onRefuse. unbind clears the holder's three fields, detaches both listeners
 * from the kept views, then calls super.unbind for the shared fields. Any of these ids missing
 * from the row layout makes the constructor fail.
 */
package com.ralvalor.live.anchortask.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class TaskInviteAdapter$TaskInviteVH_ViewBinding extends TaskInviteAdapter$BaseTaskInviteVH_ViewBinding {
    private TaskInviteAdapter.TaskInviteVH target;

    private View acceptView;
    private View refuseView;

    public TaskInviteAdapter$TaskInviteVH_ViewBinding(final TaskInviteAdapter.TaskInviteVH target, View source) {
        super(target, source);

        this.target = target;

        // The countdown text is a plain lookup with no click handler, so no view reference is kept
        // for it.
        target.tvCountdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'tvCountdown'", TextView.class);

        View view;
        // The same local view is reused for both buttons, and each one is copied into its own
        // field before the next lookup overwrites it.
        target.ibAccept = Utils.castView(view = Utils.findRequiredView(source, R.id.ib_accept, "field 'ibAccept' and method 'onAccept'"), R.id.ib_accept, "field 'ibAccept'", ImageButton.class);
        acceptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAccept();
            }
        });

        target.ibRefuse = Utils.castView(view = Utils.findRequiredView(source, R.id.ib_refuse, "field 'ibRefuse' and method 'onRefuse'"), R.id.ib_refuse, "field 'ibRefuse'", ImageButton.class);
        refuseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRefuse();
            }
        });
    }

    @Override
    public void unbind() {
        TaskInviteAdapter.TaskInviteVH target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCountdown = null;
        target.ibAccept = null;
        target.ibRefuse = null;

        // Both listeners are removed, so the buttons no longer call into the holder after unbind.
        acceptView.setOnClickListener(null);
        acceptView = null;
        refuseView.setOnClickListener(null);
        refuseView = null;

        super.unbind();
    }
}
