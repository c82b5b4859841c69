/*
 * Stand-in for the Zego LiveRoom SDK's stream mixer (not served here): one mix request.
 */
package com.zego.zegoavkit2.mixstream;

public class ZegoMixStreamConfig {
    public ZegoMixStreamInfo[] inputStreamList;
    public ZegoMixStreamOutput[] outputList;
    public int outputWidth;
    public int outputHeight;
    public int outputFps;
    public int outputBitrate;
    public int outputAudioBitrate;
    public int channels;
    public String outputBackgroundImage;
    public int outputBackgroundColor;
    public boolean withSoundLevel;
}
