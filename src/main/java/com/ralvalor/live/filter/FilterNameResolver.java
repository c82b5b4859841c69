/*
 * Converts a FilterType into the string resource for its display name. The choice depends only on
 * the constant's ordinal, and any ordinal without a case falls back to filter_none.
 */
package com.ralvalor.live.filter;

import com.ralvalor.live.R;

public class FilterNameResolver {

    // Maps the filter's position in FilterType to its display name resource.
    public static int getNameResId(FilterType type) {
        // Switching on ordinal() ties each case to the order of FilterType's constants. If a
        // constant is inserted or moved there, these names shift without any error.
        switch (type.ordinal()) {
            case 0:
                return R.string.filter_none;

            case 1:
                return R.string.filter_fairytale;

            case 2:
                return R.string.filter_sunrise;

            case 3:
                return R.string.filter_sunset;

            case 4:
                return R.string.filter_whitecat;

            case 5:
                return R.string.filter_blackcat;

            // Ordinal 6 has no case here, so it reaches the filter_none fallback below.
            case 10:
                return R.string.filter_romance;

            case 11:
                return R.string.filter_sakura;

            case 7:
                return R.string.filter_skinwhiten;

            case 8:
                return R.string.filter_healthy;

            case 9:
                return R.string.filter_sweets;

            case 12:
                return R.string.filter_warm;

            case 13:
                return R.string.filter_antique;

            case 14:
                return R.string.filter_nostalgia;

            case 15:
                return R.string.filter_calm;

            case 16:
                return R.string.filter_latte;

            case 17:
                return R.string.filter_tender;

            case 18:
                return R.string.filter_cool;

            case 19:
                return R.string.filter_emerald;

            case 20:
                return R.string.filter_evergreen;

            case 21:
                return R.string.filter_crayon;

            case 22:
                return R.string.filter_sketch;
        }
        // Reached for ordinal 6 and for any ordinal above 22.
        return R.string.filter_none;
    }
}
