/*
 * Paints the scan overlay from CameraManager's framing rectangle, then schedules a redraw of just
 * that rectangle 40 ms later. The laser therefore keeps moving by redrawing itself for as long as
 * the view is drawn.
 */
package com.ralvalor.basic.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ralvalor.basic.zxing.camera.CameraManager;

/**
 * Over the camera preview: darkens all but the scan frame, draws the frame's border and a laser
 * line that moves down the frame.
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 40L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int laserOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.getInstance();
        // Nothing is drawn until CameraManager.init has run.
        if (manager == null) {
            return;
        }
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // Four rectangles cover the areas above, left of, right of and below the frame, leaving
        // the frame itself uncovered; alpha 0x60 is about 38 percent.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF4A90E2);
        // The line moves 6 px per redraw and wraps at the frame height; a 675 px frame wraps after
        // 113 redraws. The max keeps an empty frame from dividing by zero.
        laserOffset = (laserOffset + 6) % Math.max(1, frame.height());
        canvas.drawRect(frame.left + 4, frame.top + laserOffset, frame.right - 4, frame.top + laserOffset + 3, paint);
        // Only the frame area is invalidated, since nothing outside it changes between laser
        // steps.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    public void drawViewfinder() {
        invalidate();
    }
}
