/*
 * Mutable holder of live-state values: bitrate, fps, delay, count, volume, orientation, preview
 * size, role, seat, mic state, status, room identifiers and the ViewLive associated with them.
 * Most fields have a plain getter and setter. No value is validated or range-checked, so every int
 * reads 0 and every reference reads null until it is set.
 */
package com.ralvalor.live.lm.bean;

import com.ralvalor.live.lm.ui.ViewLive;

public class LmLiveState {
    private int bitrate;
    private int count;
    private int delay;
    private int fps;
    private int micState;
    private int orientation;
    private int previewHeight;
    private int previewWidth;
    private int role;
    private int seatIndex;
    private String roomId;
    private String roomTag;
    private int status;
    /**
     * Stored by reference, so this state keeps the view reachable until setViewLive(null) is
     * called.
     */
    private ViewLive viewLive;
    private int volume;

    public LmLiveState() {
        super();
    }

    public String getRoomTag() {
        return this.roomTag;
    }

    public void setRoomTag(String roomTag) {
        this.roomTag = roomTag;
    }

    public ViewLive getViewLive() {
        return this.viewLive;
    }

    public void setViewLive(ViewLive viewLive){
        this.viewLive = viewLive;
    }

    public int getSeatIndex(){
        return this.seatIndex ;
    }

    public void setSeatIndex(int seatIndex){
        this.seatIndex = seatIndex ;
    }

    public int getMicState(){
        return this.micState ;
    }

    public void setMicState(int micState){
        this.micState = micState ;
    }

    public int getRole(){
        return this.role ;
    }

    public void setRole(int role){
        this.role = role ;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVolume() {
        return this.volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * roomId, bitrate and fps have setters but no getters, so values written through these three
     * cannot be read back through this class.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getPreviewWidth() {
        return this.previewWidth;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int getPreviewHeight() {
        return this.previewHeight;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDelay() {
        return this.delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
