/*
 * Stand-in for the KSY streamer SDK's DeviceInfoTools (com.ksyun.media.streamer.util.device): the
 * device's codec facts. The SDK asks its service; the stand-in looks at the platform's codec list
 * (MediaCodecList) when init is called. Before init there is no device info (null).
 */
package com.ksyun.media.streamer.util.device;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class DeviceInfoTools {
    private static DeviceInfoTools instance;
    private volatile DeviceInfo deviceInfo;

    public static synchronized DeviceInfoTools getInstance() {
        if (instance == null) {
            instance = new DeviceInfoTools();
        }
        return instance;
    }

    public void init(Context context) {
        DeviceInfo info = new DeviceInfo();
        for (MediaCodecInfo codec : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!codec.isEncoder() || codec.getName().startsWith("OMX.google.") || codec.getName().startsWith("c2.android.")) {
                continue;
            }
            for (String type : codec.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    info.encode_h264 = 1;
                }
            }
        }
        deviceInfo = info;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
