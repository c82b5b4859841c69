/*
 * A mutable holder with no checks. Any text and any rating are accepted, and quality stays 0 until
 * it is set.
 */
package com.ralvalor.live.bean;

/**
 * One upload-speed sample: the speed as text ("N kb/s") and its rating, 1 good, 2 low, 3 poor.
 */
public class DataFlow {
    private String speed;
    private int quality;

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
