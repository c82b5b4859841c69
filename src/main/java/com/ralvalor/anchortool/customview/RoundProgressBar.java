/*
 * Draws a circular progress indicator: a background ring, an optional percentage in the middle,
 * and the progress either as an arc along the ring (style 0) or as a filled sector (style 1).
 * Colors, text size, ring width, max, text visibility and style come from the RoundProgressBar XML
 * attributes, with defaults when absent. setProgress clamps the value and schedules a redraw from
 * any thread; the color, size and max setters only store the value, which shows at the next draw.
 */
package com.ralvalor.anchortool.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ralvalor.anchortool.R;

/**
 * Circular progress indicator
 */
public class RoundProgressBar extends View {
    private Paint paint;
    private int circleColor;
    private int circleProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private int progress;
    private boolean textIsDisplayable;
    private int progressStyle;
    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Starts at 1 rather than 0, so with the default max of 100 a fresh bar draws a 3 degree
        // arc and the text 1%.
        progress = 1;
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        circleColor = typedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFFF0000);

        circleProgressColor = typedArray.getColor(
                R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);

        textColor = typedArray.getColor(R.styleable.RoundProgressBar_textColor, 0xFF00FF00);

        textSize = typedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);

        roundWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);

        max = typedArray.getInteger(R.styleable.RoundProgressBar_max, 100);

        textIsDisplayable = typedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable,
                true);

        progressStyle = typedArray.getInt(
                R.styleable.RoundProgressBar_style,
                0);

        // Recycling returns the TypedArray to the framework pool; it must not be read after this.
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the width is used: the centre sits at (width/2, width/2), so the circle fits a
        // square view or one at least as tall as it is wide.
        int centre = getWidth() / 2;
        float circleCentre = centre;
        // Subtracting half the stroke keeps the ring inside the view: width 100 and stroke 10
        // give radius 45.
        int radius = (int) (circleCentre - this.roundWidth / 2);
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.roundWidth);
        paint.setAntiAlias(true);  //设置画笔为抗锯齿
        canvas.drawCircle(circleCentre, circleCentre, radius, paint);
        Log.e("log", centre + "");
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Integer truncation: progress 2 of max 3 shows 66. Max 0 shows nothing done.
        int percent = max == 0 ? 0 : (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent + "%");
        Log.d("RoundProgressBar", "textIsDisplayable" + textIsDisplayable);
        Log.d("RoundProgressBar", "percent" + percent);
        Log.d("RoundProgressBar", "style" + progressStyle);
        // The text is hidden at 0% and in the sector style.
        if (textIsDisplayable && percent != 0
                && progressStyle == 0) {
            // Adding half the text size to the centre puts the baseline below the middle, so the
            // digits look roughly centred vertically.
            canvas.drawText(percent + "%", circleCentre - textWidth / 2,
                    circleCentre + textSize / 2, paint);
        }
        paint.setStrokeWidth(this.roundWidth);
        paint.setColor(circleProgressColor);
        RectF oval = new RectF(centre - radius, centre - radius,
                centre + radius, centre + radius);

        switch (progressStyle) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                // The arc starts at 270 degrees, the top, and runs clockwise; the sweep uses
                // integer division, so progress 1 of max 3 sweeps 120 degrees and max 0 draws
                // nothing.
                canvas.drawArc(oval, 270, max == 0 ? 0 : 360 * progress / max, false,
                        paint);
                break;
            case 1:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Passing true joins the arc ends to the centre, giving a pie slice; nothing is
                // drawn at zero progress or zero max.
                if (progress != 0 && max != 0)
                    canvas.drawArc(oval, 270, 360 * progress / max, true,
                            paint);
                break;
        }
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values throw; values above max are lowered to max, so 150 with max 100 becomes 100.
     * postInvalidate lets this be called off the UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }
    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getCircleProgressColor() {
        return circleProgressColor;
    }

    public void setCircleProgressColor(int circleProgressColor) {
        this.circleProgressColor = circleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
