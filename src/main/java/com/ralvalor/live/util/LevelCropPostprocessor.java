/*
 * Runs after the image pipeline decodes a medal image. process either crops one row or copies the
 * whole bitmap, then stamps the density on the result. The cache key covers room, level and custom
 * flag, so each crop is cached apart from the other rows of the same source.
 */
package com.ralvalor.live.util;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Cuts one level's badge out of a fans-medal image. A room's own medal image (isCustom) holds
 * the badges of all levels stacked top to bottom, level 1 first, MAX_LEVEL rows of equal height;
 * a bundled medal drawable is already the badge of its level and is kept whole. The result is
 * marked with the screen density so it keeps its size in dp.
 */
public class LevelCropPostprocessor extends BasePostprocessor {
    public static final int MAX_LEVEL = 30;

    private final int roomId;
    private final int level;
    private final boolean isCustom;
    private final float density;

    public LevelCropPostprocessor(int roomId, int level, boolean isCustom, float density) {
        this.roomId = roomId;
        this.level = level;
        this.isCustom = isCustom;
        this.density = density;
    }

    @Override
    public String getName() {
        return "LevelCropPostprocessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("fansmedal:" + roomId + ":" + level + ":" + isCustom);
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {
        CloseableReference<Bitmap> result;
        // Integer division: a 610 px tall image gives 20 px rows and its last 10 px are never
        // used. An image shorter than MAX_LEVEL px gives 0 and is kept whole below.
        int rowHeight = source.getHeight() / MAX_LEVEL;
        if (isCustom && rowHeight > 0) {
            // Clamps the level into 1..MAX_LEVEL and makes it zero-based. With 20 px rows, level 5
            // starts at y 80, level 0 or below takes the first row, and anything above 30 takes
            // the last.
            int row = Math.max(1, Math.min(level, MAX_LEVEL)) - 1;
            result = bitmapFactory.createBitmap(source, 0, row * rowHeight, source.getWidth(), rowHeight);
        } else {
            result = bitmapFactory.createBitmap(source);
        }
        // Density in dpi: 3.0 × 160 = 480, so a crop 60 px wide measures 20 dp on such a screen.
        result.get().setDensity(Math.round(density * DisplayMetrics.DENSITY_DEFAULT));
        return result;
    }
}
