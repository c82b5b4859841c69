/*
 * Stand-in for the Zego LiveRoom SDK (not served here): a played stream's quality report (the
 * stand-in sends none).
 */
package com.zego.zegoliveroom.entity;

public class ZegoPlayStreamQuality {
}
