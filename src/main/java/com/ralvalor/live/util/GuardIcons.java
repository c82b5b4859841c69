/*
 * Maps a guard type number to its bundled badge drawable id.
 */
package com.ralvalor.live.util;

import com.ralvalor.live.R;

/**
 * The badge of each guard type (1 to 8).
 */
public class GuardIcons {

    /** The drawable of the guard type; 0 (no image) for a user who is no guard. */
    public static int getGuardIconRes(int guard) {
        switch (guard) {
            case 1:
                return R.drawable.ic_guard_1;
            case 2:
                return R.drawable.ic_guard_2;
            case 3:
                return R.drawable.ic_guard_3;
            case 4:
                return R.drawable.ic_guard_4;
            case 5:
                return R.drawable.ic_guard_5;
            case 6:
                return R.drawable.ic_guard_6;
            case 7:
                return R.drawable.ic_guard_7;
            case 8:
                return R.drawable.ic_guard_8;
        }
        // Any value outside 1 to 8, including 0 and negatives, ends here; 0 is never a valid
        // resource id, so callers can test for it.
        return 0;
    }
}
