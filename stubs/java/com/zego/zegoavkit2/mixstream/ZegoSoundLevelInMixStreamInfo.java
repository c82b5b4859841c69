/*
 * Stand-in for the Zego LiveRoom SDK's stream mixer (not served here): one input's sound level.
 */
package com.zego.zegoavkit2.mixstream;

public class ZegoSoundLevelInMixStreamInfo {
}
