/*
 * Stand-in for the KSY streamer SDK's ImgBeautySpecialEffectsFilter
 * (com.ksyun.media.streamer.filter.imgtex): one of the SDK's built-in colour effects, by index.
 * Nothing is drawn.
 */
package com.ksyun.media.streamer.filter.imgtex;

import android.content.Context;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgBeautySpecialEffectsFilter extends ImgTexFilter {
    public ImgBeautySpecialEffectsFilter(GLRender glRender, Context context, int effect) {
        super(glRender);
    }
}
