/*
 * Maps each switch state to the int stored for it and back. getByType scans values(), so an
 * unknown int such as 2 gives null, and callers must check for it.
 */
package com.teltaria.framework.common;

/**
 * On/off state of a settings switch, stored in prefs by its type. CLOSE is 0, so a switch never
 * stored reads as closed.
 */
public enum SwitchState {
    CLOSE(0),
    OPEN(1);

    private final int type;

    SwitchState(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** The state of a stored type, or null for a type that is neither. */
    public static SwitchState getByType(int type) {
        for (SwitchState state : values()) {
            if (state.type == type) {
                return state;
            }
        }
        return null;
    }
}
