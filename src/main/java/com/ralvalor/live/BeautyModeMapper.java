/*
 * A stateless lookup; callers pass its result on to the room's beautifying switch.
 */
package com.ralvalor.live;

/**
 * Maps a beauty mode to the feature value the Zego room's enableBeautifying takes.
 */
public class BeautyModeMapper {
    /**
     * Codes 1, 2 and 3 pass through, 4 becomes 5, and every other code becomes 0.
     */
    public static int mapCode(int code) {
        switch(code) {
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 3;
            }
            case 4: {
                // Mode 4 is the only code whose value changes.
                return 5;
            }
            default: {
                // Zero, negative and unknown codes all give 0.
                return 0;
            }
        }
    }
}
