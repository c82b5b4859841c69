/*
 * Stand-in for the KSY streamer SDK's ImgFilterBase (com.ksyun.media.streamer.filter.imgtex): a
 * filter with the beauty ratios (the ruddy ratio, -1..1, 0 = none) and the filter error callback.
 */
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public abstract class ImgFilterBase extends ImgTexFilterBase {
    private float ruddyRatio;

    public interface OnErrorListener {
        void onError(ImgTexFilterBase filter, int errno);
    }

    protected ImgFilterBase(GLRender glRender) {
        super(glRender);
    }

    public float getRuddyRatio() {
        return ruddyRatio;
    }

    public void setRuddyRatio(float ratio) {
        ruddyRatio = Math.max(-1f, Math.min(1f, ratio));
    }
}
