/*
 * Stand-in for the Zego LiveRoom SDK (not served here): capture and encode settings of a preset
 * level, 0 (very low) .. 5 (super high); sizes are portrait, width x height.
 */
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {
    private static final int[][] RESOLUTIONS = {
            {240, 320}, {288, 352}, {360, 640}, {540, 960}, {720, 1280}, {1080, 1920}};

    private final int captureWidth;
    private final int captureHeight;
    private int videoBitrate;

    public ZegoAvConfig(int level) {
        int[] size = RESOLUTIONS[level >= 0 && level < RESOLUTIONS.length ? level : 2];
        captureWidth = size[0];
        captureHeight = size[1];
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public int getVideoCaptureResolutionWidth() {
        return captureWidth;
    }

    public int getVideoCaptureResolutionHeight() {
        return captureHeight;
    }
}
