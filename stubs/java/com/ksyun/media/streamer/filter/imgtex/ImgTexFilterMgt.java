/*
 * Stand-in for the KSY streamer SDK's ImgTexFilterMgt (com.ksyun.media.streamer.filter.imgtex):
 * the streamer's filter chain, a beauty filter and an extra effect filter. The stand-in keeps the
 * chain; nothing is drawn, so no filter error is ever reported.
 */
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterMgt {
    private ImgFilterBase filter;
    private ImgTexFilter extraFilter;
    private ImgFilterBase.OnErrorListener onErrorListener;

    public void setOnErrorListener(ImgFilterBase.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** One of the SDK's built-in filters by type; the stand-in has none, so the chain is cleared. */
    public void setFilter(GLRender glRender, int type) {
        filter = null;
    }

    public void setFilter(ImgFilterBase filter) {
        this.filter = filter;
    }

    /** The effect over the beauty filter; null removes it. */
    public void setExtraFilter(ImgTexFilter filter) {
        extraFilter = filter;
    }
}
