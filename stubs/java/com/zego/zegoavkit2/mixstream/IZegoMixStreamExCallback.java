/*
 * Stand-in for the Zego LiveRoom SDK's stream mixer (not served here): the result of a mix
 * request (0 = the mix runs, or stopped for a request without inputs).
 */
package com.zego.zegoavkit2.mixstream;

public interface IZegoMixStreamExCallback {
    void onMixStreamExConfigUpdate(int errorCode, String mixStreamID, ZegoMixStreamResultEx result);
}
