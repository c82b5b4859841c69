/*
 * Stand-in for the KSY streamer SDK's DeviceInfo (com.ksyun.media.streamer.util.device): what the
 * SDK knows of this device's codecs. encode_h264 is 1 when the device has a hardware H.264
 * encoder the SDK may use, else 0.
 */
package com.ksyun.media.streamer.util.device;

public class DeviceInfo {
    public int encode_h264;
}
