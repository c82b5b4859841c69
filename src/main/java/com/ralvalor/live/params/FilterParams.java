package com.ralvalor.live.params;

import com.ralvalor.live.filter.FilterType;

/**
 * Plain holder of filter settings with no range checks: setters store any int, and fields stay 0
 * or null until set.
 */
public class FilterParams {

    private int intensity;
    private FilterType filterType;
    private int brightness;
    private int smoothness;

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getIntensity() {
        return intensity;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getSmoothness() {
        return smoothness;
    }

    public void setSmoothness(int smoothness) {
        this.smoothness = smoothness;
    }
}
