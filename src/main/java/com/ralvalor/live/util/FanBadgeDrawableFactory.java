/*
 * Supplies the image pipeline with a drawable for fans-medal images. Once a static bitmap is
 * decoded, createDrawable wraps it in a BadgeDrawable. That drawable paints the bitmap stretched
 * to its bounds and then draws the title and level text over it. Every BadgeDrawable a factory
 * makes reads that factory's level, title and resources, so one factory serves one medal.
 * supportsImageType accepts only static bitmaps, and the cast in createDrawable depends on that
 * check having passed.
 */
package com.ralvalor.live.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

/**
 * Draws a fans medal: the badge image with the fans title on its left part and the level on its
 * right part.
 */
public class FanBadgeDrawableFactory implements DrawableFactory {
    private final Resources resources;
    private final int level;
    private final String title;

    public FanBadgeDrawableFactory(Resources resources, int level, String title) {
        this.resources = resources;
        this.level = level;
        // A null title becomes empty so drawText always gets a string.
        this.title = title == null ? "" : title;
    }

    @Override
    public boolean supportsImageType(CloseableImage image) {
        return image instanceof CloseableStaticBitmap;
    }

    @Override
    public Drawable createDrawable(CloseableImage image) {
        return new BadgeDrawable(((CloseableStaticBitmap) image).getUnderlyingBitmap());
    }

    private class BadgeDrawable extends Drawable {
        private final Bitmap badge;
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Formatted once per drawable because level never changes; level 12 draws as "12".
         */
        private final String levelText = String.valueOf(level);

        BadgeDrawable(Bitmap badge) {
            this.badge = badge;
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            canvas.drawBitmap(badge, null, bounds, bitmapPaint);
            // Text size follows the drawn height, not the bitmap's: bounds 40 px high give 24 px
            // text, so the text scales with the badge.
            textPaint.setTextSize(bounds.height() * 0.6f);
            // ascent is negative and descent positive, so half their sum is the offset from the
            // baseline to the glyphs' middle; subtracting it centres the text on the bounds'
            // vertical middle.
            float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
            // Both texts are inset from their edge by a quarter of the height: 40 px bounds give a
            // 10 px inset.
            float padding = bounds.height() * 0.25f;
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(title, bounds.left + padding, baseline, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(levelText, bounds.right - padding, baseline, textPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            // getScaledWidth converts from the bitmap's own density to the display's, so a bitmap
            // marked with a density keeps its size in dp.
            return badge.getScaledWidth(resources.getDisplayMetrics());
        }

        @Override
        public int getIntrinsicHeight() {
            return badge.getScaledHeight(resources.getDisplayMetrics());
        }

        @Override
        public void setAlpha(int alpha) {
            bitmapPaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // Only the bitmap is filtered; the text keeps its white colour.
            bitmapPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Always translucent, whatever alpha or bitmap is in use.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
