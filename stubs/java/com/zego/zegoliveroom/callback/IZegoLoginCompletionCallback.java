/*
 * Stand-in for the Zego LiveRoom SDK (not served here): the result of loginRoom (0 = logged in)
 * with the streams the room already holds.
 */
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList);
}
