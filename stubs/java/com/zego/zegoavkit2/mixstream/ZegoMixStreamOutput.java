/*
 * Stand-in for the Zego LiveRoom SDK's stream mixer (not served here): where a mix goes, a URL
 * (isUrl) or a stream id.
 */
package com.zego.zegoavkit2.mixstream;

public class ZegoMixStreamOutput {
    public boolean isUrl;
    public String target;
}
