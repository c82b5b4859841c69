/*
 * Makes the app usable under Robolectric on a desktop JVM. The steps run in a fixed order: the
 * server comes up, SoLoader is switched to test mode, the app's own start-up runs, and only then
 * is Fresco initialised with the Java-only pipeline.
 */
package com.ralvalor.anchortool;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import standin.Running;

/**
 * The Application under Robolectric (which picks Test + the manifest's application class):
 * the stand-in server is up before the app's first call, and Fresco's SoLoader, which finds no
 * native library directory on this host, runs in its test mode. Fresco's default pipeline keeps
 * fetched images in native memory (libimagepipeline, built only for Android), so here it is set
 * up again to keep them in Java buffers and resize them with its Java transcoder.
 */
public class TestAnchorToolApplication extends AnchorToolApplication {
    @Override
    public void onCreate() {
        // Called before super.onCreate, so any request the app makes while starting finds the
        // server already running.
        Running.server();
        SoLoader.setInTestMode();
        super.onCreate();
        // Placed after super.onCreate, so this pipeline configuration is the last one Fresco
        // receives.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build());
    }
}
