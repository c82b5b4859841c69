/*
 * Wires the views of UpdateDialog's inflated layout into its fields and clears them again. The
 * constructor looks up each id in source and throws if one is missing or, for the TextView fields,
 * if it has another type. unbind sets the same five fields to null.
 */
package com.ralvalor.anchortool.widgets;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvalor.anchortool.R;

public class UpdateDialog_ViewBinding implements Unbinder {
    private UpdateDialog target;

    public UpdateDialog_ViewBinding(UpdateDialog target, View source) {
        this.target = target;

        target.tvCheckUpdateVersion = Utils.findRequiredViewAsType(source, R.id.tv_check_update_version, "field 'tvCheckUpdateVersion'", TextView.class);
        target.tvCheckUpdateContent = Utils.findRequiredViewAsType(source, R.id.tv_check_update_content, "field 'tvCheckUpdateContent'", TextView.class);
        target.tvDialogCancel = Utils.findRequiredViewAsType(source, R.id.tv_dialog_cancel, "field 'tvDialogCancel'", TextView.class);
        target.viewAnchor = Utils.findRequiredView(source, R.id.view_anchor, "field 'viewAnchor'");
        target.tvDialogSure = Utils.findRequiredViewAsType(source, R.id.tv_dialog_sure, "field 'tvDialogSure'", TextView.class);
    }

    @Override
    public void unbind() {
        UpdateDialog target = this.target;
        // unbind may run only once: target is cleared below, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCheckUpdateVersion = null;
        target.tvCheckUpdateContent = null;
        target.tvDialogCancel = null;
        target.viewAnchor = null;
        target.tvDialogSure = null;
    }
}
