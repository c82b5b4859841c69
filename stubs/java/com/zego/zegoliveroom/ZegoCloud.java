/*
 * Stand-in for the Zego LiveRoom SDK (not served here): the SDK's media cloud, held in this
 * process. Not an SDK class: ZegoLiveRoom and ZegoStreamMixer keep here the rooms with the clients
 * logged in to each, the streams published (by stream id, unique in the cloud) with the CDN
 * address each is relayed to, who plays which stream, and the running mixes. A stream relayed to
 * an rtmp:// address, and a mix whose output is one, are pushed there with the KSY stand-in's
 * RtmpPublisher (the settings as the stream's metadata, no media frames) until the stream or the
 * mix stops. Events for other clients and every SDK callback go to the main thread, as the SDK
 * delivers them. device() gives another device's client (another anchor's SDK) in this cloud.
 * The accessors at the end let a test read what the cloud holds.
 */
package com.zego.zegoliveroom;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ksyun.media.streamer.publisher.RtmpPublisher;

import com.zego.zegoavkit2.mixstream.ZegoMixStreamConfig;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamOutput;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ZegoCloud {
    /** onStreamUpdated types. */
    public static final int STREAM_ADDED = 2001;
    public static final int STREAM_DELETED = 2002;
    /** Play error: no such stream is published. */
    public static final int PLAY_NO_STREAM = 1;
    /** Mix errors: an input that is not published, an input without a rectangle, no output target. */
    public static final int MIX_INPUT_MISSING = 150;
    public static final int MIX_BAD_INPUT = 153;
    public static final int MIX_BAD_OUTPUT = 154;

    /** A published stream. */
    public static final class Stream {
        public final String roomID;
        public final String streamID;
        public final String userID;
        public final String userName;
        /** The publish flag: 0 join live, 2 mix stream, 4 single anchor. */
        public final int flag;
        /** The CDN address the stream is relayed to (publish_cdn_target), or null. */
        public final String cdnTarget;
        final ZegoLiveRoom publisher;
        final Set<ZegoLiveRoom> players = new LinkedHashSet<>();
        RtmpPublisher.Push push;

        Stream(ZegoLiveRoom publisher, String streamID, int flag, String cdnTarget) {
            this.publisher = publisher;
            this.roomID = publisher.roomID;
            this.userID = publisher.userID;
            this.userName = publisher.userName;
            this.streamID = streamID;
            this.flag = flag;
            this.cdnTarget = cdnTarget;
        }

        ZegoStreamInfo info() {
            ZegoStreamInfo info = new ZegoStreamInfo();
            info.userID = userID;
            info.userName = userName;
            info.streamID = streamID;
            // extraInfo is always empty here, while in the SDK it carries the extra info the
            // publisher set for its stream.
            info.extraInfo = "";
            return info;
        }
    }

    /** A running mix: its inputs in order and where it goes. */
    public static final class Mix {
        public final String mixStreamID;
        public final List<ZegoMixStreamInfo> inputs;
        public final List<String> targets;
        public final int width;
        public final int height;
        /** The pushes to its rtmp:// targets, by target. */
        final Map<String, RtmpPublisher.Push> pushes = new LinkedHashMap<>();

        Mix(String mixStreamID, ZegoMixStreamConfig config, List<String> targets) {
            this.mixStreamID = mixStreamID;
            this.inputs = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(config.inputStreamList)));
            this.targets = Collections.unmodifiableList(targets);
            this.width = config.outputWidth;
            this.height = config.outputHeight;
        }

        public List<String> inputIds() {
            List<String> ids = new ArrayList<>();
            for (ZegoMixStreamInfo input : inputs) {
                ids.add(input.streamID);
            }
            return ids;
        }
    }

    private static final Map<String, List<ZegoLiveRoom>> rooms = new LinkedHashMap<>();
    private static final Map<String, Stream> streams = new LinkedHashMap<>();
    private static final Map<String, Mix> mixes = new LinkedHashMap<>();
    private static final RtmpPublisher rtmp = new RtmpPublisher();

    private ZegoCloud() {
    }

    /** Runs an SDK callback on the main thread. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /**
     * Another device's client of this cloud (another anchor's SDK, in a test or the start's
     * viewer): initialized, and logging in as this user whatever setUser says for this process.
     */
    public static ZegoLiveRoom device(String userID, String userName) {
        ZegoLiveRoom client = new ZegoLiveRoom();
        client.initialized = true;
        client.deviceUserID = userID;
        client.deviceUserName = userName;
        return client;
    }

    // ---- rooms and streams (ZegoLiveRoom) ----

    /** Adds the client to its room; returns the streams published there now. */
    static synchronized ZegoStreamInfo[] join(ZegoLiveRoom client) {
        List<ZegoLiveRoom> members = rooms.get(client.roomID);
        if (members == null) {
            members = new ArrayList<>();
            rooms.put(client.roomID, members);
        }
        members.add(client);
        List<ZegoStreamInfo> list = new ArrayList<>();
        for (Stream s : streams.values()) {
            if (s.roomID.equals(client.roomID)) {
                list.add(s.info());
            }
        }
        return list.toArray(new ZegoStreamInfo[0]);
    }

    /** Takes the client out of its room, with its stream and what it plays. */
    static synchronized void leave(ZegoLiveRoom client) {
        unpublish(client);
        for (Stream s : streams.values()) {
            s.players.remove(client);
        }
        List<ZegoLiveRoom> members = rooms.get(client.roomID);
        if (members != null) {
            members.remove(client);
            if (members.isEmpty()) {
                rooms.remove(client.roomID);
            }
        }
    }

    /** Publishes a stream of the client in its room; false if the stream id is taken. */
    static synchronized boolean publish(ZegoLiveRoom client, String streamID, int flag, String cdnTarget) {
        if (streams.containsKey(streamID)) {
            return false;
        }
        Stream s = new Stream(client, streamID, flag, cdnTarget);
        streams.put(streamID, s);
        if (cdnTarget != null && cdnTarget.startsWith("rtmp://")) {
            Map<String, Object> meta = new LinkedHashMap<>();
            meta.put("stream", streamID);
            meta.put("user", s.userID);
            meta.put("flag", flag);
            s.push = push(cdnTarget, meta);
        }
        notifyRoom(client, STREAM_ADDED, s.info());
        return true;
    }

    /** Stops the client's stream, if it publishes one. */
    static synchronized void unpublish(ZegoLiveRoom client) {
        for (Stream s : new ArrayList<>(streams.values())) {
            if (s.publisher == client) {
                streams.remove(s.streamID);
                if (s.push != null) {
                    s.push.stop();
                }
                notifyRoom(client, STREAM_DELETED, s.info());
            }
        }
    }

    /** The client starts playing a stream; false if no such stream is published. */
    static synchronized boolean play(ZegoLiveRoom client, String streamID) {
        Stream s = streams.get(streamID);
        if (s == null) {
            return false;
        }
        s.players.add(client);
        return true;
    }

    static synchronized void stopPlaying(ZegoLiveRoom client, String streamID) {
        Stream s = streams.get(streamID);
        if (s != null) {
            s.players.remove(client);
        }
    }

    private static void notifyRoom(ZegoLiveRoom from, final int type, ZegoStreamInfo info) {
        final ZegoStreamInfo[] list = {info};
        final String roomID = from.roomID;
        for (final ZegoLiveRoom other : rooms.getOrDefault(roomID, Collections.<ZegoLiveRoom>emptyList())) {
            if (other == from) {
                continue;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    IZegoRoomCallback callback = other.roomCallback;
                    if (callback != null && roomID.equals(other.roomID)) {
                        callback.onStreamUpdated(type, list, roomID);
                    }
                }
            });
        }
    }

    // ---- mixes (ZegoStreamMixer) ----

    /**
     * Starts or updates the mix of this id from the request and returns the result code; a
     * request without inputs stops that mix.
     */
    public static synchronized int mix(String mixStreamID, ZegoMixStreamConfig config) {
        if (config.inputStreamList == null || config.inputStreamList.length == 0) {
            stop(mixes.remove(mixStreamID));
            return 0;
        }
        for (ZegoMixStreamInfo input : config.inputStreamList) {
            if (input == null || !streams.containsKey(input.streamID)) {
                return MIX_INPUT_MISSING;
            }
            if (input.right <= input.left || input.bottom <= input.top) {
                return MIX_BAD_INPUT;
            }
        }
        List<String> targets = new ArrayList<>();
        if (config.outputList != null) {
            for (ZegoMixStreamOutput output : config.outputList) {
                if (output != null && output.target != null && !output.target.isEmpty()) {
                    targets.add(output.target);
                }
            }
        }
        if (targets.isEmpty()) {
            return MIX_BAD_OUTPUT;
        }
        Mix mix = new Mix(mixStreamID, config, targets);
        Mix old = mixes.put(mixStreamID, mix);
        for (String target : targets) {
            RtmpPublisher.Push p = old == null ? null : old.pushes.remove(target);
            if (p == null && target.startsWith("rtmp://")) {
                Map<String, Object> meta = new LinkedHashMap<>();
                meta.put("mix", mixStreamID);
                meta.put("inputs", String.join(",", mix.inputIds()));
                meta.put("width", config.outputWidth);
                meta.put("height", config.outputHeight);
                meta.put("framerate", config.outputFps);
                meta.put("videodatarate", config.outputBitrate / 1000);
                meta.put("audiodatarate", config.outputAudioBitrate / 1000);
                p = push(target, meta);
            }
            if (p != null) {
                mix.pushes.put(target, p);
            }
        }
        stop(old);
        return 0;
    }

    /** Stops the mix's pushes (those it still holds). */
    private static void stop(Mix mix) {
        if (mix != null) {
            for (RtmpPublisher.Push p : mix.pushes.values()) {
                p.stop();
            }
        }
    }

    /** Pushes to an rtmp:// address until stopped; failures are logged. */
    private static RtmpPublisher.Push push(final String target, Map<String, Object> meta) {
        return rtmp.start(target, meta, new RtmpPublisher.Listener() {
            @Override
            public void onPublished() {
                Log.i("ZegoCloud", "pushing to " + target);
            }

            @Override
            public void onFailed(RtmpPublisher.PushException e) {
                Log.w("ZegoCloud", "push to " + target + " failed (" + e.code + "): " + e.getMessage());
            }
        });
    }

    // ---- what the cloud holds ----

    /** The user ids logged in to a room. */
    public static synchronized List<String> users(String roomID) {
        List<String> users = new ArrayList<>();
        for (ZegoLiveRoom client : rooms.getOrDefault(roomID, Collections.<ZegoLiveRoom>emptyList())) {
            users.add(client.userID);
        }
        return users;
    }

    /** The stream ids published in a room. */
    public static synchronized List<String> streamIds(String roomID) {
        List<String> ids = new ArrayList<>();
        for (Stream s : streams.values()) {
            if (s.roomID.equals(roomID)) {
                ids.add(s.streamID);
            }
        }
        return ids;
    }

    /** A published stream, or null. */
    public static synchronized Stream stream(String streamID) {
        return streams.get(streamID);
    }

    /** The user ids that play a stream. */
    public static synchronized List<String> players(String streamID) {
        List<String> users = new ArrayList<>();
        Stream s = streams.get(streamID);
        if (s != null) {
            for (ZegoLiveRoom client : s.players) {
                users.add(client.userID);
            }
        }
        return users;
    }

    /** The running mix of this id, or null. */
    public static synchronized Mix mixOf(String mixStreamID) {
        return mixes.get(mixStreamID);
    }

    /** Forgets every room, stream and mix (clients still holding a room are not told). */
    public static synchronized void reset() {
        for (Stream s : streams.values()) {
            if (s.push != null) {
                s.push.stop();
            }
        }
        for (Mix m : mixes.values()) {
            stop(m);
        }
        rooms.clear();
        streams.clear();
        mixes.clear();
    }
}
