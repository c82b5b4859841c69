/*
 * Immutable pair of a dial code and an area name. It is Serializable so it can travel in an Intent
 * extra.
 */
package com.ralvalor.basic.bean;

import java.io.Serializable;

/**
 * A country or region with its telephone dial code, e.g. ("+86", "中国").
 */
public class Area implements Serializable {
    private final String code;
    private final String name;

    public Area(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // The name comes first, e.g. "中国 +86".
        return name + " " + code;
    }
}
