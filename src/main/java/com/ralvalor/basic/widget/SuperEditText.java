/*
 * An EditText that draws its own clear icon at the right edge, vertically centered, and clears the
 * text when a touch lifts on that icon. onMeasure positions the icon, onDraw paints it, and
 * onTouchEvent consumes touches on it. Text changes show the icon when the field is non-empty and
 * hide it when it is empty. Losing focus hides it, and gaining focus with text shows it. The
 * clearVisible flag carries this state to the other methods.
 */
package com.ralvalor.basic.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.EditText;

import com.ralvalor.basic.R;

@SuppressLint("AppCompatCustomView")
public class SuperEditText extends EditText {

    private Drawable clearButton;
    private boolean clearVisible;
    /**
     * Right inset of the icon: 0 when the from attribute equals "anchor_task_add", otherwise the
     * base_space_m dimension.
     */
    private final int clearMargin;

    public SuperEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperEditText);
        // Loaded once; its bounds are set in onMeasure, so it has none until the first measure
        // pass.
        clearButton = context.getResources().getDrawable(R.drawable.zq_clear_button);
        String from = a.getString(R.styleable.SuperEditText_from);
        a.recycle();
        if (from != null && from.equals("anchor_task_add")) {
            clearMargin = 0;
        } else {
            clearMargin = context.getResources().getDimensionPixelSize(R.dimen.base_space_m);
        }

        clearVisible = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!clearVisible) return;
        // When the text scrolls horizontally the canvas is already shifted, so translating by
        // scrollX keeps the icon fixed at the visible right edge.
        canvas.translate(getScrollX(), 0);
        clearButton.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 计算清除按钮的位置
        final int cw = clearButton.getIntrinsicWidth();
        final int ch = clearButton.getIntrinsicHeight();
        // Example: measured width 600, margin 24, a 48×48 icon and a height of 100 give bounds
        // (528, 26, 576, 74).
        final int right = getMeasuredWidth() - clearMargin;
        final int left = right - cw;
        final int top = (getMeasuredHeight() - ch) / 2;
        final int bottom = top + ch;
        clearButton.setBounds(left, top, right, bottom);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previous) {
        super.onFocusChanged(focused, direction, previous);
        if (focused && length() > 0) {
            showClearButton();
        } else {
            hideClearButton();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming the down on the icon keeps EditText from handling it, for example
                // moving the cursor, and makes sure the matching up reaches this branch.
                if (clearVisible && hitClearButton(event)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (clearVisible && hitClearButton(event)) {
                    // Clearing the text fires onTextChanged with empty text, which hides the
                    // button.
                    setText("");
                    playSoundEffect(SoundEffectConstants.CLICK);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 文本改变时，动态设置清除按钮的显示/隐藏
        if (TextUtils.isEmpty(text)) {
            hideClearButton();
        } else {
            showClearButton();
        }
    }

    // 判断是否接触到清除按钮
    private boolean hitClearButton(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        Rect bounds = clearButton.copyBounds();
        // A negative inset grows the rect by one icon size on each side, so a 48×48 icon accepts
        // touches in a 144×144 area around it.
        bounds.inset(-bounds.width(), -bounds.height()); // 扩大触摸区域
        return bounds.contains(x, y);
    }

    private void showClearButton() {
        clearVisible = true;
        invalidate();
    }

    private void hideClearButton() {
        clearVisible = false;
        invalidate();
    }
}
