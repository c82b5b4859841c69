/*
 * Stand-in for the KSY streamer SDK's ImgBeautyProFilter (com.ksyun.media.streamer.filter.imgtex):
 * the skin beauty filter of a given level; it keeps its ruddy ratio. Nothing is drawn.
 */
package com.ksyun.media.streamer.filter.imgtex;

import android.content.Context;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgBeautyProFilter extends ImgFilterBase {
    public ImgBeautyProFilter(GLRender glRender, Context context, int level) {
        super(glRender);
    }
}
