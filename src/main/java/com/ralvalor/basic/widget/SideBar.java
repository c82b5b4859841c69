/*
 * A vertical index bar that draws A–Z and # spaced evenly from top to bottom and maps a touch's y
 * position to one of them. While a finger is down or moving, each move onto a new valid letter
 * notifies the listener, shows the letter in the optional TextView and redraws that letter
 * highlighted. Lifting the finger clears the highlight and hides the TextView. selectedIndex is
 * the state shared between touch handling and drawing.
 */
package com.ralvalor.basic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.basic.R;

public class SideBar extends View {
    /**
     * Both onDraw and dispatchTouchEvent divide by this array's length, so its 27 entries set the
     * slot count.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private TextView textView;
    /**
     * -1 means no letter is highlighted.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private OnTouchingLetterChangedListener listener;


    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor sets the background.
        setBackgroundResource(R.drawable.background_contacts_sidebar);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();

        // Integer division: a height of 540 gives 20 px per slot; any remainder pixels are left
        // empty at the bottom.
        int oneHeight = height / letters.length;

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            // Text size is a fixed 30 px and is not scaled for density.
            paint.setTextSize(30);
            if (i == selectedIndex) {
                paint.setColor(Color.BLACK);
                paint.setFakeBoldText(true);
            }
            // Centers the letter horizontally and puts its baseline at the bottom of its slot;
            // with 20 px slots, "C" (i = 2) sits at y = 60.
            float middle = width / 2 - paint.measureText(letters[i]) / 2;
            canvas.drawText(letters[i], middle, oneHeight * i + oneHeight, paint);
            // The reset stops the highlight color and fake bold from carrying over to the next
            // letter; the normal properties are set again at the top of each pass.
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        final OnTouchingLetterChangedListener listener = SideBar.this.listener;
        // Maps y to a slot by truncation; for example, y = 100 on a height of 540 gives (int)(5.0)
        // = 5, which is "F". Touches past the bottom give indices of 27 or more, which the range
        // check below rejects.
        final int selectedIndex = (int) (y / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
                SideBar.this.selectedIndex = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // 按下或移动
                if (oldSelectedIndex != selectedIndex) {
                    if (selectedIndex >= 0 && selectedIndex < letters.length) {
                        if (listener != null)
                            listener.onTouchingLetterChanged(letters[selectedIndex]);
                        if (textView != null) {
                            textView.setText(letters[selectedIndex]);
                            textView.setVisibility(View.VISIBLE);
                        }
                        SideBar.this.selectedIndex = selectedIndex;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true consumes every event, so the view keeps receiving the move and up events
        // that follow a down.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}
