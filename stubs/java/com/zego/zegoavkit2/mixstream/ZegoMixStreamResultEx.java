/*
 * Stand-in for the Zego LiveRoom SDK's stream mixer (not served here): details of a mix result.
 */
package com.zego.zegoavkit2.mixstream;

public class ZegoMixStreamResultEx {
}
