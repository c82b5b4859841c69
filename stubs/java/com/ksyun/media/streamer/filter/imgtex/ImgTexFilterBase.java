/*
 * Stand-in for the KSY streamer SDK's ImgTexFilterBase (com.ksyun.media.streamer.filter.imgtex):
 * the root of the image filters. The stand-in keeps each filter's settings; nothing is drawn.
 */
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public abstract class ImgTexFilterBase {
    protected final GLRender glRender;

    protected ImgTexFilterBase(GLRender glRender) {
        this.glRender = glRender;
    }
}
