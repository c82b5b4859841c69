/*
 * Stand-in for the KSY streamer SDK's statistics log reporter (not served here): only the listener
 * interface through which a streamer hands out its log lines.
 */
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {

    public interface OnLogEventListener {
        void onLogEvent(StringBuilder singleLogContent);
    }
}
