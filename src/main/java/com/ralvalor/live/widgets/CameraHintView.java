/*
 * Overlay drawn over the camera preview, driven by the streamer's hint interface. It outlines the
 * focus area in grey while focusing, then in green or red for the result, and shows the zoom ratio
 * as text near the top centre. Each hint hides itself through a delayed runnable on a Handler.
 * Each call removes the pending runnable before posting a new one, so only the most recent delay
 * counts.
 */
package com.ralvalor.live.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ksyun.media.streamer.capture.camera.ICameraHintView;

import java.util.Locale;

/**
 * 相机拍摄时的一些反馈界面，如自动对焦框等
 */

public class CameraHintView extends View implements
        ICameraHintView {
    private Paint textPaint;
    private float zoomRatio;
    private boolean zoomVisible;
    private Runnable hideZoomRunnable;
    private boolean focusVisible;
    private Runnable hideFocusRunnable;
    /**
     * The area passed to the last startFocus; onDraw outlines it while focusVisible is true.
     */
    private Rect focusRect;
    private Paint strokePaint;
    private Handler handler;

    public CameraHintView(Context context) {
        super(context);
        initPaints();
    }

    public CameraHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // new Handler() uses the Looper of the thread that constructs the view, so the hide
        // runnables run on that thread.
        handler = new Handler();
        hideFocusRunnable = new Runnable() {
            @Override
            public void run() {
                focusVisible = false;
                // invalidate triggers a redraw, which leaves out the hidden hint.
                invalidate();
            }
        };
        hideZoomRunnable = new Runnable() {
            @Override
            public void run() {
                zoomVisible = false;
                invalidate();
            }
        };
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dpToPx(1));

        textPaint = new Paint();
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dpToPx(16));
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
    }

    @Override
    public void updateZoomRatio(float ratio) {
        zoomVisible = true;
        zoomRatio = ratio;
        handler.removeCallbacks(hideZoomRunnable);
        // The zoom text stays up while the ratio differs from 1.0. At exactly 1.0 it is shown and
        // then hidden one second later. For example, 2.0 stays visible, and a return to 1.0 shows
        // "1.0x" briefly.
        if (ratio == 1.0f)
            handler.postDelayed(hideZoomRunnable, 1000);
        invalidate();
    }

    @Override
    public void startFocus(Rect area) {
        focusVisible = true;
        focusRect = area;
        // The outline is grey while focusing and hides after 3 s if setFocused never arrives.
        strokePaint.setColor(0xeed7d7d7);
        handler.removeCallbacks(hideFocusRunnable);
        handler.postDelayed(hideFocusRunnable, 3000);
        invalidate();
    }

    @Override
    public void setFocused(boolean result) {
        focusVisible = true;
        // The outline turns green on success or red on failure and hides 400 ms later; both
        // colours share the same alpha as the grey.
        strokePaint.setColor(result ? 0xee00ff00 : 0xeeff0000);
        handler.removeCallbacks(hideFocusRunnable);
        handler.postDelayed(hideFocusRunnable, 400);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (focusVisible) {
            // The width is reset to 3 pixels on every draw, which replaces the 1 dp set in
            // initPaints.
            strokePaint.setStrokeWidth(3);
            strokePaint.setStyle(Paint.Style.STROKE);

            canvas.drawRect(focusRect.left, focusRect.top, focusRect.right, focusRect.bottom, strokePaint);

        }
        // The ratio is formatted to one decimal in the default locale, so 1.5f becomes "1.5x". It
        // is centred horizontally because textPaint aligns to the centre, and its baseline sits 48
        // dp from the top.
        if (zoomVisible)
            canvas.drawText(String.format(Locale.getDefault(), "%.1f", zoomRatio) + "x", (int) (getWidth() * 0.5f), (int) dpToPx(48), textPaint);
    }

    private float dpToPx(float dp) {
        // Converts dp to pixels with the display density of the view's resources.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
