/*
 * Stand-in for the Zego LiveRoom SDK's stream mixer (not served here): sound levels of a mix's
 * inputs (the stand-in sends none).
 */
package com.zego.zegoavkit2.mixstream;

import java.util.ArrayList;

public interface IZegoSoundLevelInMixStreamCallback {
    void onSoundLevelInMixStream(ArrayList<ZegoSoundLevelInMixStreamInfo> list);
}
