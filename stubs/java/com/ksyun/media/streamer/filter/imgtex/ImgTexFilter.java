/*
 * Stand-in for the KSY streamer SDK's ImgTexFilter (com.ksyun.media.streamer.filter.imgtex): an
 * extra effect filter laid over the beauty filter (see ImgTexFilterMgt.setExtraFilter).
 */
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public abstract class ImgTexFilter extends ImgFilterBase {
    protected ImgTexFilter(GLRender glRender) {
        super(glRender);
    }
}
