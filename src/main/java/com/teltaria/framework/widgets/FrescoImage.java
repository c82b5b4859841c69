/*
 * Extends Fresco's drawee view with a helper that loads a drawable resource through Fresco's res
 * scheme.
 */
package com.teltaria.framework.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's image view: a Fresco drawee that also loads drawable resources by id.
 */
public class FrescoImage extends SimpleDraweeView {

    public FrescoImage(Context context) {
        super(context);
    }

    public FrescoImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageResId(int resId) {
        setImageURI("res:///" + resId);
    }
}
