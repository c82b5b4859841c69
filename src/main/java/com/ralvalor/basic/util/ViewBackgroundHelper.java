/*
 * Replaces a view's background with a RoundedBackgroundDrawable wrapping a given drawable or
 * resource, then shifts padding and margins so the view's content stays where it was.
 */
package com.ralvalor.basic.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.ralvalor.basic.widget.RoundedBackgroundDrawable;

public class ViewBackgroundHelper {

    public static void setRoundedBackground(View view, final int resId,
                                            final float tlRadiusDp, final float trRadiusDp,
                                            final float blRadiusDp) {
        // The resource is resolved with the view's Resources, and the corner values pass unchanged
        // to the Drawable overload.
        Drawable drawable = view.getResources().getDrawable(resId);
        setRoundedBackground(view, drawable, tlRadiusDp, trRadiusDp, blRadiusDp);
    }

    public static void setRoundedBackground(View view, final Drawable drawable,
                                            final float tlRadiusDp, final float trRadiusDp,
                                            final float blRadiusDp) {
        // Padding is read before setBackground, which can overwrite it with the new drawable's
        // padding.
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        RoundedBackgroundDrawable roundedDrawable =
                new RoundedBackgroundDrawable(view.getContext(), drawable,
                        tlRadiusDp, trRadiusDp, blRadiusDp);
        view.setBackground(roundedDrawable);
        final Rect padding = new Rect();
        roundedDrawable.getPadding(padding);
        // Adds the drawable's insets to the original padding: with left padding 10 and inset 4,
        // the left padding becomes 14.
        view.setPadding(left + padding.left, top + padding.top,
                right + padding.right, bottom + padding.bottom);

        // The view must be in a parent whose layout params are MarginLayoutParams, otherwise the
        // cast throws.
        ViewGroup.MarginLayoutParams lp
                = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Margins shrink by the same insets (a left margin of 20 becomes 16), so the view's box
        // grows outward and the content keeps its position.
        lp.leftMargin -= padding.left;
        lp.topMargin -= padding.top;
        lp.rightMargin -= padding.right;
        lp.bottomMargin -= padding.bottom;
        view.setLayoutParams(lp);
    }

}
