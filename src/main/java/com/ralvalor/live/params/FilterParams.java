/*
 * Holds one set of filter settings, namely a param type, a FilterType, and ruddy and exposure
 * values, as plain get and set pairs with no validation; unset ints read 0 and the filter type
 * reads null.
 */
package com.ralvalor.live.params;

import com.ralvalor.live.filter.FilterType;

public class FilterParams {

    private int paramType;
    private FilterType filterType;
    private int ruddy;
    private int exposure;

    public void setParamType(int paramType) {
        this.paramType = paramType;
    }

    public int getParamType() {
        return paramType;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public int getRuddy() {
        return ruddy;
    }

    public void setRuddy(int ruddy) {
        this.ruddy = ruddy;
    }

    public int getExposure() {
        return exposure;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }
}
