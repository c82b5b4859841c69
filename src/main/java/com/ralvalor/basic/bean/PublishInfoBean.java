/*
 * Gson-filled push-stream settings that build the stream address from rtmpUrl and videoId and,
 * through addIp, derive an address with an IP placed after the scheme.
 */
package com.ralvalor.basic.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PublishInfoBean {
    @SerializedName("cdn")
    private int cdn = -1;//推流CDN线路
    @SerializedName("publishUrl")
    private String publishUrl = "";//推流CDN线路
    @SerializedName("HttpDNSUrl")
    private String httpDNSUrl;//推流httpDNS
    @SerializedName("UpDNSUrl")
    private String upDNSUrl;//推流UpDNS

    @SerializedName("videoId")
    private String videoId = "";//推流线路ID

    @SerializedName("rtmpUrl")
    private String rtmpUrl = "";//推流线路

    // 完整rtmp地址
    @Expose
    private String fullRtmpUrl = "";

    // 完整ip方式推流地址
    @Expose
    private String ipRtmpUrl = "";

    @Expose
    private int isLM = 1;


    public String getPublishUrl() {
        return publishUrl;
    }

    public String getHttpDNSUrl() {
        return httpDNSUrl;
    }

    public String getRtmpUrl() {
        // Joins the fields with a slash and appends "&tool=1": rtmpUrl "a" and videoId "b" give
        // "a/b&tool=1"; the empty defaults give "/&tool=1".
        return String.format("%s/%s", rtmpUrl, videoId) + "&tool=1";
    }

    public String getIpRtmpUrl() {
        return ipRtmpUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String addIp(String ip) {
        ipRtmpUrl = fullRtmpUrl;
        if ("yfrtmp".equalsIgnoreCase(publishUrl)) {
            ipRtmpUrl = ipRtmpUrl.replace("rtmp://", "rtmp://" + ip + "/");
        }
        return ipRtmpUrl;
    }

    public int getIsLM() {
        return isLM;
    }
}
