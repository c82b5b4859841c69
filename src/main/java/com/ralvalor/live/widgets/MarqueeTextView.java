/*
 * Single-line text view, with drawee span support, that scrolls overflowing text as a marquee.
 * Every constructor applies the marquee settings.
 */
package com.ralvalor.live.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;

public class MarqueeTextView extends SimpleDraweeSpanTextView {
    public MarqueeTextView(Context context) {
        super(context);
        setupMarquee();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMarquee();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupMarquee();
    }

    private void setupMarquee() {
        // A TextView runs its marquee only while selected or focused, so selecting it here starts
        // the scrolling.
        setSelected(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSingleLine();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Any requested buffer type is replaced by NORMAL.
        super.setText(text, TextView.BufferType.NORMAL);
    }
}
