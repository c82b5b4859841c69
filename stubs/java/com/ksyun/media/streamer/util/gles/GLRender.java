/*
 * Stand-in for the KSY streamer SDK's GLRender (com.ksyun.media.streamer.util.gles), which is not
 * served: the render context the SDK's filters are built against. The stand-in draws nothing; the
 * filters keep their settings on the streamer (KSYStreamer).
 */
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
