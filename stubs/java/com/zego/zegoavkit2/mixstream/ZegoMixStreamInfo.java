/*
 * Stand-in for the Zego LiveRoom SDK's stream mixer (not served here): one input of a mix and its
 * rectangle on the output canvas.
 */
package com.zego.zegoavkit2.mixstream;

public class ZegoMixStreamInfo {
    public String streamID;
    public int left;
    public int top;
    public int right;
    public int bottom;
}
