/*
 * A TextView that shows one drawable beside its text at a fixed size, with the drawable and its
 * side both read from layout attributes. readAttributes fills the fields, onMeasure gives the
 * drawable its bounds, and onDraw attaches it as the compound drawable of the chosen side.
 */
package com.ralvalor.live.floatingball;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.teltaria.framework.common.DisplayUtil;
import com.ralvalor.live.R;

public class DrawableTextView extends AppCompatTextView {

    /**
     * Null when the attribute is absent or the Context-only constructor is used; onMeasure then
     * skips the bounds and onDraw attaches null.
     */
    private Drawable drawable;
    private int drawableWidth;
    private int drawableHeight;
    /**
     * Side code read by onDraw; the Context-only constructor leaves it at 0, which matches no
     * case, so nothing is attached.
     */
    private int position;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Width and height default to 20 dp when unset, and position defaults to 3, so a drawable with
     * no stated side goes on the right. The TypedArray is recycled once read and must not be used
     * afterwards.
     */
    public void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
        drawable = typedArray.getDrawable(R.styleable.ImageTextView_drawable);
        drawableWidth = typedArray.getDimensionPixelOffset(R.styleable.ImageTextView_drawableWidth, DisplayUtil.dpToPx(20.0F));
        drawableHeight = typedArray.getDimensionPixelOffset(R.styleable.ImageTextView_drawableHeight, DisplayUtil.dpToPx(20.0F));

        position = typedArray.getInt(R.styleable.ImageTextView_position, 3);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's current bounds, so the size has to be
            // set here before onDraw attaches it.
            drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 1 = left, 2 = top, 3 = right, 4 = bottom
        switch (position) {
            case 1: {
                setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case 2: {
                setCompoundDrawables(null, drawable, null, null);
                break;
            }
            case 3: {
                setCompoundDrawables(null, null, drawable, null);
                break;
            }
            case 4: {
                setCompoundDrawables(null, null, null, drawable);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Replaces the drawable whatever the configured position, and invalidate makes onDraw attach
     * it on that side.
     */
    public void setDrawableLeft(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    public void setDrawableLeft(int drawableId, Context context) {
        this.drawable = context.getResources().getDrawable(drawableId);
        invalidate();
    }

}
