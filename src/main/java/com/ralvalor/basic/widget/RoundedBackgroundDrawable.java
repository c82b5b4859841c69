/*
 * Wraps a drawable so it is drawn inside an inset area with rounded corners, on top of a stack of
 * translucent rounded rectangles that form a shadow. onBoundsChange shrinks the given bounds by
 * the padding that getPadding reports, and stores that area and its rounded clip path. It then
 * passes the rounded-off area to the wrapped drawable. draw paints the shadow around the area,
 * then the content clipped to the path.
 */
package com.ralvalor.basic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable with rounded corners over a soft shadow. The shadow takes room around the
 * content, which getPadding reports so the view can keep its content inside the background
 * (sizes in pixels: corner radius, shadow size, largest shadow size).
 */
public class RoundedBackgroundDrawable extends DrawableWrapper {
    private static final int SHADOW_LAYERS = 4;
    private final float cornerRadius;
    private final float shadowSize;
    private final float maxShadowSize;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF contentBounds = new RectF();

    public RoundedBackgroundDrawable(Context context, Drawable content, float cornerRadius,
                                     float shadowSize, float maxShadowSize) {
        super(content);
        this.cornerRadius = Math.max(0, cornerRadius);
        this.maxShadowSize = Math.max(0, maxShadowSize);
        // The shadow is clamped to 0..maxShadowSize because the padding is sized from
        // maxShadowSize alone; for example, shadowSize 12 with max 8 becomes 8.
        this.shadowSize = Math.min(Math.max(0, shadowSize), this.maxShadowSize);
        shadowPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean getPadding(Rect padding) {
        int horizontal = (int) Math.ceil(maxShadowSize);
        // Vertical padding is half again as large, leaving room for the shadow's downward shift;
        // max 8 gives 8 px left and right and 12 px top and bottom.
        int vertical = (int) Math.ceil(maxShadowSize * 1.5f);
        padding.set(horizontal, vertical, horizontal, vertical);
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        Rect padding = new Rect();
        getPadding(padding);
        contentBounds.set(bounds.left + padding.left, bounds.top + padding.top,
                bounds.right - padding.right, bounds.bottom - padding.bottom);
        clip.reset();
        clip.addRoundRect(contentBounds, cornerRadius, cornerRadius, Path.Direction.CW);
        Rect inner = new Rect();
        contentBounds.round(inner);
        // The content gets the inset rectangle, not the full bounds, so it never paints under the
        // shadow margin.
        super.onBoundsChange(inner);
    }

    @Override
    public void draw(Canvas canvas) {
        // The shadow: a few widening translucent layers, shifted down as light from above casts it.
        RectF layer = new RectF();
        // Layers go from widest to narrowest, each 24/255 black, so the shadow is darkest near the
        // edge where all four overlap. With shadowSize 8, the layers grow by 8, 6, 4 and 2 px and
        // all shift down 4 px.
        for (int i = SHADOW_LAYERS; i >= 1; i--) {
            float grow = shadowSize * i / SHADOW_LAYERS;
            layer.set(contentBounds.left - grow, contentBounds.top - grow + shadowSize / 2,
                    contentBounds.right + grow, contentBounds.bottom + grow + shadowSize / 2);
            shadowPaint.setColor(Color.argb(24, 0, 0, 0));
            canvas.drawRoundRect(layer, cornerRadius + grow, cornerRadius + grow, shadowPaint);
        }
        // Saving and restoring keeps the clip from affecting whatever the canvas draws after this
        // drawable.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
