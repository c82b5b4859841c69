/*
 * Camera filter names, with NONE first at position 0 and SKETCH last at position 22. Any code that
 * stores a position depends on this order.
 */
package com.ralvalor.live.filter;

/**
 * The camera filters. FilterNameResolver maps each by its position here to its display name, so
 * the order is fixed: a new filter goes at the end.
 */
public enum FilterType {
    NONE,
    FAIRYTALE,
    SUNRISE,
    SUNSET,
    WHITECAT,
    BLACKCAT,
    BEAUTY,
    SKINWHITEN,
    HEALTHY,
    SWEETS,
    ROMANCE,
    SAKURA,
    WARM,
    ANTIQUE,
    NOSTALGIA,
    CALM,
    LATTE,
    TENDER,
    COOL,
    EMERALD,
    EVERGREEN,
    CRAYON,
    SKETCH
}
