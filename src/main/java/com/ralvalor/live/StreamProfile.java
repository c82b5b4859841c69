/*
 * Holds the capture and encoding settings for one stream: camera facing, mirroring, orientation,
 * size limit, bitrate and push addresses. Values come from a Builder seeded with a quality preset.
 * Width and height are stored in landscape order and swapped by the getters when landscape is
 * false.
 */
package com.ralvalor.live;

public class StreamProfile {

    public boolean frontMirror = true;
    public boolean frontCamera = true;
    public boolean landscape = true;

    /**
     * The builder never sets this field, so every profile keeps 24.
     */
    public int frameRate = 24;
    public int maxWidth;
    public int maxHeight;

    public int maxBitrate;

    public String pushUrl;

    /** Where a link-mic mix is pushed: the room's own push address. */
    public String mixStreamUrl;

    /**
     * Copies every builder value over the field initialisers. As a result, frontMirror is false
     * unless setFrontMirror(true) was called.
     */
    private StreamProfile(Builder builder) {
        frontMirror = builder.frontMirror;
        pushUrl = builder.pushUrl;
        mixStreamUrl = builder.pushUrl;
        maxWidth = builder.width;
        maxHeight = builder.height;
        frontCamera = builder.frontCamera;
        landscape = builder.landscape;
        maxBitrate = builder.bitrate;
    }

    public static StreamProfile createDefault() {
        return new StreamProfile(new Builder("hd"));
    }

    /**
     * For hd in portrait, maxWidth 960 and maxHeight 544 give getWidth 544 and getHeight 960.
     */
    public int getWidth() {
        return landscape ? maxWidth : maxHeight;
    }

    public int getHeight() {
        return landscape ? maxHeight : maxWidth;
    }

    public int getBitrate() {
        return maxBitrate;
    }

    public static class Builder {

        private boolean frontMirror = false;
        private boolean frontCamera = true;
        private boolean landscape = true;

        private int height = 360;
        private int width = 640;
        private int bitrate = 600 * 1000;
        private String  pushUrl;

        /**
         * hd and shd are matched ignoring case. Any other string, including null, keeps the
         * defaults of 640x360 at 600 * 1000.
         */
        public Builder(String quality) {
            if ("hd".equalsIgnoreCase(quality)) {
                width = 960;
                height = 544;
                bitrate = 900 * 1000;
            } else if ("shd".equalsIgnoreCase(quality)){
                width = 1280;
                height = 720;
                bitrate = 1200 * 1000;
            }
        }

        public Builder setFrontMirror(boolean frontMirror) {
            this.frontMirror = frontMirror;
            return this;
        }

        public Builder setFrontCamera(boolean frontCamera) {
            this.frontCamera = frontCamera;
            return this;
        }

        public Builder setLandscape(boolean landscape) {
            this.landscape = landscape;
            return this;
        }

        public Builder setPushUrl(String pushUrl) {
            this.pushUrl = pushUrl;
            return this;
        }

        public StreamProfile build() {
            return new StreamProfile(this);
        }
    }
}
