/*
 * Stand-in for the Zego LiveRoom SDK (not served here): the result of initSDK (0 = done).
 */
package com.zego.zegoliveroom.callback;

public interface IZegoInitSDKCompletionCallback {
    void onInitSDK(int errorCode);
}
