/*
 * Stand-in for the KSY streamer SDK's ICameraHintView (com.ksyun.media.streamer.capture.camera):
 * the view CameraTouchHelper shows the focus area and the zoom ratio on.
 */
package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;

public interface ICameraHintView {
    void updateZoomRatio(float ratio);

    void startFocus(Rect area);

    void setFocused(boolean success);
}
