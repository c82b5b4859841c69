/*
 * Fills the fragment's two SeekBar fields from the inflated view by id, failing if either is
 * missing, and clears them again on unbind.
 */
package com.ralvalor.live.fragment;

import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class BeautyParamsFragment_ViewBinding implements Unbinder {
    private BeautyParamsFragment target;

    public BeautyParamsFragment_ViewBinding(BeautyParamsFragment target, View source) {
        this.target = target;

        target.sbBeautify = Utils.findRequiredViewAsType(source, R.id.sb_beautify, "field 'sbBeautify'", SeekBar.class);
        target.sbBrightness = Utils.findRequiredViewAsType(source, R.id.sb_brightness, "field 'sbBrightness'", SeekBar.class);
    }

    @Override
    public void unbind() {
        BeautyParamsFragment target = this.target;
        // unbind() works once per binding; a second call throws because the target has already
        // been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sbBeautify = null;
        target.sbBrightness = null;
    }
}
