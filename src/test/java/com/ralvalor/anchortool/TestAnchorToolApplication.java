package com.ralvalor.anchortool;

import com.facebook.soloader.SoLoader;

/**
 * The Application under Robolectric (which picks Test + the manifest's application class):
 * Fresco's SoLoader finds no native library directory on this host, so it runs in its test mode.
 */
public class TestAnchorToolApplication extends AnchorToolApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
