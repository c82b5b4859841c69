/*
 * Stand-in for the Zego LiveRoom SDK's stream mixer (not served here). A request goes to the
 * stand-in's media cloud (ZegoCloud), which starts or updates the mix of that id, or stops it when
 * the request has no inputs; the result comes back on the main thread, as the SDK sends it.
 */
package com.zego.zegoavkit2.mixstream;

import com.zego.zegoliveroom.ZegoCloud;

public class ZegoStreamMixer {
    private IZegoMixStreamExCallback mixCallback;

    public void setMixStreamExCallback(IZegoMixStreamExCallback callback) {
        mixCallback = callback;
    }

    public void setSoundLevelInMixStreamCallback(IZegoSoundLevelInMixStreamCallback callback) {
        // the stand-in reports no sound levels
    }

    public boolean mixStreamEx(ZegoMixStreamConfig config, final String mixStreamID) {
        if (config == null || mixStreamID == null) {
            return false;
        }
        final int result = ZegoCloud.mix(mixStreamID, config);
        ZegoCloud.post(new Runnable() {
            @Override
            public void run() {
                if (mixCallback != null) {
                    mixCallback.onMixStreamExConfigUpdate(result, mixStreamID, new ZegoMixStreamResultEx());
                }
            }
        });
        return true;
    }
}
