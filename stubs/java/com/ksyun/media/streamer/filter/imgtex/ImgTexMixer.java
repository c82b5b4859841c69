/*
 * Stand-in for the KSY streamer SDK's ImgTexMixer (com.ksyun.media.streamer.filter.imgtex): here
 * the preview mixer of KSYStreamer.getImgTexPreviewMixer(). Mirroring the main layer (index 0)
 * mirrors the preview view as shown on the screen (its scaleX is -1).
 */
package com.ksyun.media.streamer.filter.imgtex;

import android.view.View;

public class ImgTexMixer {
    private boolean mirrored;
    private View display;

    /** Mirrors (or not) layer idx of the mix; the preview shows only layer 0. */
    public void setMirror(int idx, boolean mirror) {
        if (idx == 0) {
            mirrored = mirror;
            apply();
        }
    }

    /** The view the mix is drawn into (KSYStreamer.setDisplayPreview). */
    public void setDisplay(View view) {
        display = view;
        apply();
    }

    private void apply() {
        if (display != null) {
            display.setScaleX(mirrored ? -1f : 1f);
        }
    }
}
