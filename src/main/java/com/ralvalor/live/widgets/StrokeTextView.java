/*
 * Text view that can draw an outline behind its text. It first paints the whole text in
 * strokeColor with a FILL_AND_STROKE paint of strokeWidth, and then super.onDraw paints the normal
 * text on top. Both values come from the StrokeTextView styleable attributes.
 */
package com.ralvalor.live.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvalor.live.R;

public class StrokeTextView extends TextView {

    private TextPaint strokePaint;
    private int strokeWidth;
    private int strokeColor;

    public StrokeTextView(Context context) {
        // This constructor reads no attributes, so strokeWidth stays 0 and no outline is drawn.
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView, defStyleAttr, 0);
        strokeColor = typedArray.getColor(R.styleable.StrokeTextView_stroke_color, 0);
        // When the attribute is missing, the width is 0, which also turns the outline off.
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.StrokeTextView_stroke_width, 0);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            if (strokePaint == null) {
                strokePaint = new TextPaint();
            }

            TextPaint sourcePaint = getPaint();
            strokePaint.setTextSize(sourcePaint.getTextSize());
            // The outline copies the size, flags, typeface and alpha of the text paint so it lines
            // up with the text drawn afterwards.
            strokePaint.setFlags(sourcePaint.getFlags());
            strokePaint.setTypeface(sourcePaint.getTypeface());
            strokePaint.setAlpha(sourcePaint.getAlpha());
            strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            strokePaint.setColor(strokeColor);    //边框颜色
            strokePaint.setStrokeWidth(strokeWidth);    // 设置画笔宽度
            String text = getText().toString();

            // The whole text is centred as one line across the full view width, without regard to
            // padding or gravity. For example, a view 200 px wide with text 80 px wide gives x =
            // 60.
            float x = (getWidth() - strokePaint.measureText(text)) / 2;
            canvas.drawText(text, x, getBaseline(), strokePaint);
        }

        // Runs after the outline so the normal text lands on top of it.
        super.onDraw(canvas);
    }
}
