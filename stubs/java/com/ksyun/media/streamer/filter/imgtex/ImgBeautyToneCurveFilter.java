/*
 * Stand-in for the KSY streamer SDK's ImgBeautyToneCurveFilter
 * (com.ksyun.media.streamer.filter.imgtex): a tone curve read from a Photoshop curves (.acv)
 * stream. The stand-in reads and closes the stream; nothing is drawn.
 */
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

import java.io.IOException;
import java.io.InputStream;

public class ImgBeautyToneCurveFilter extends ImgTexFilter {
    public ImgBeautyToneCurveFilter(GLRender glRender) {
        super(glRender);
    }

    public void setFromCurveFileInputStream(InputStream input) {
        try (InputStream in = input) {
            in.readAllBytes();
        } catch (IOException ignored) {
            // the SDK keeps the previous curve
        }
    }
}
