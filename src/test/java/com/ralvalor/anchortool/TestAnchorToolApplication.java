package com.ralvalor.anchortool;

import com.facebook.soloader.SoLoader;

import standin.Running;

/**
 * The Application under Robolectric (which picks Test + the manifest's application class):
 * the stand-in server is up before the app's first call, and Fresco's SoLoader, which finds no
 * native library directory on this host, runs in its test mode.
 */
public class TestAnchorToolApplication extends AnchorToolApplication {
    @Override
    public void onCreate() {
        Running.server();
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
