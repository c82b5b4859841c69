/*
 * Sets one compound icon at its intrinsic size on either the left or the top. Each setter clears
 * the other three sides, so the calls replace each other rather than combine.
 */
package com.teltaria.framework.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view whose icon is set on one side at its own size: the navigation bar's right button.
 */
public class CustomDrawableTextView extends AppCompatTextView {

    public CustomDrawableTextView(Context context) {
        super(context);
    }

    public CustomDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableLeft(Drawable drawable) {
        // Intrinsic bounds mean the drawable needs no setBounds call beforehand.
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setDrawableTop(Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }
}
