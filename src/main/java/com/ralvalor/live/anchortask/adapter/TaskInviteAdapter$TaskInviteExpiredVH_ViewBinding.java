/*
 * Binding for the expired invite row. It first runs the base binding, then binds the delete button
 * and sends its clicks to the holder's onDelete through a debouncing listener. unbind clears the
 * holder's field, detaches that listener, then clears the shared fields via super.unbind.
 */
package com.ralvalor.live.anchortask.adapter;

import android.view.View;
import android.widget.ImageButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class TaskInviteAdapter$TaskInviteExpiredVH_ViewBinding extends TaskInviteAdapter$BaseTaskInviteVH_ViewBinding {
    private TaskInviteAdapter.TaskInviteExpiredVH target;

    private View deleteView;

    public TaskInviteAdapter$TaskInviteExpiredVH_ViewBinding(final TaskInviteAdapter.TaskInviteExpiredVH target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // The button is also kept in deleteView, so unbind can remove its click listener after the
        // holder's field is cleared.
        target.ibDelete = Utils.castView(view = Utils.findRequiredView(source, R.id.ib_delete, "field 'ibDelete' and method 'onDelete'"), R.id.ib_delete, "field 'ibDelete'", ImageButton.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDelete();
            }
        });
    }

    @Override
    public void unbind() {
        TaskInviteAdapter.TaskInviteExpiredVH target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ibDelete = null;

        deleteView.setOnClickListener(null);
        deleteView = null;

        // The shared fields are cleared last, after this class has released its own fields.
        super.unbind();
    }
}
