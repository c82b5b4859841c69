/*
 * A NestedScrollView that reports scroll changes to a listener and, at either end of its range,
 * lets the user drag its first child past the edge and springs it back. dispatchTouchEvent and
 * onTouchEvent share lastTouchY, which keeps following the finger while the view is mid-range, so
 * a drag that reaches an end is measured from there. Drag moves shift the child through
 * setOffsetTop, which also reports the overscroll as a negative scroll y. On release the rebound
 * animation eases the child back to a top of 0 over 300 ms. contentView is set only in
 * onFinishInflate, so the rebound works only for views built from XML.
 */
package com.teltaria.framework.widgets;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 可回弹的滚动
 * 
 */
public class ObservableScrollView extends NestedScrollView {
    @SuppressWarnings("unused")
    private static final String TAG = "ObservableScrollView";

    private View contentView;
    private boolean reboundEnabled;
    private int offsetTop;
    private float lastTouchY;
    private boolean pulled;
    private boolean dragging;
    private int savedOffsetTop;

    private Animation reboundAnimation;
    private OnScrollChangedListener scrollChangedListener;
    private OnInterceptTouchEventListener interceptListener;

    public ObservableScrollView(Context context) {
        super(context);
        reboundEnabled = true;
        initRebound();
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reboundEnabled = true;
        initRebound();
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        reboundEnabled = true;
        initRebound();
    }

    void initRebound() {
        reboundAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Places the child's top at savedOffsetTop × (1 − t), e.g. saved 90 at t = 0.5
                // targets 45; subtracting getTop() turns each frame into the shift needed from
                // wherever the child is now.
                int offset = savedOffsetTop - (int) (savedOffsetTop * interpolatedTime)
                        - contentView.getTop();

                // A new drag during the animation freezes it, leaving the child where the finger
                // moves it.
                if (dragging) {
                    return;
                }

                setOffsetTop(offset);
            }
        };
        reboundAnimation.setDuration(300);
        reboundAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
                offsetTop = contentView.getTop();
            }

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener listener) {
        this.interceptListener = listener;
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        super.onScrollChanged(l, t, oldL, oldT);

        int dx = l - oldL;
        int dy = t - oldT;

        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(this, getScrollX(), getScrollY(), dx, dy);
        }
    }

    public boolean isAtTop() {
        return getScrollY() == 0;
    }

    public boolean isAtBottom() {
        if (getChildAt(0) == null)
            return false;
        // The bottom test is exact equality; a child shorter than the view gives a negative
        // difference, which a scrollY of 0 does not match.
        return getChildAt(0).getHeight() - getHeight() == getScrollY();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Mid-range the anchor follows the finger; at an end it is kept, so onTouchEvent
                // measures the pull from where the end was reached.
                if (!isAtBottom() && !isAtTop()) {
                    lastTouchY = event.getY();
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (interceptListener != null) {
            // The listener can veto interception: false keeps events with the children, while true
            // defers to NestedScrollView's own decision.
            if (interceptListener.onIntercept(event)) {
                return super.onInterceptTouchEvent(event);
            }

            return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentView == null || !reboundEnabled) {
            return super.onTouchEvent(event);
        }

        // Mid-range scrolling is left to NestedScrollView; the rebound logic runs only at the top
        // or the bottom.
        if (!isAtTop() && !isAtBottom()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is taken from the anchor, not from the previous move, so the pull
                // is absolute within the drag.
                int moveY = (int) (event.getY() - lastTouchY);

                boolean shouldMove = false;

                if (moveY > 0) {
                    // 下拉
                    shouldMove = isAtTop();
                    if (offsetTop < 0) {
                        shouldMove = true;
                    }
                } else if (moveY < 0) {
                    // 上推
                    shouldMove = isAtBottom();
                    if (offsetTop > 0) {
                        shouldMove = true;
                    }
                }

                // When the content fits exactly, at the top and bottom at once, a drag in either
                // direction pulls the child.
                if (isAtTop() && isAtBottom()) {
                    shouldMove = true;
                }

                if (shouldMove) {
                    // Damping: a 100 px finger move becomes 30. The shift passed is moveY −
                    // offsetTop, so with the top already at 20 the shift is 10 and the top lands
                    // on 30.
                    moveY *= 0.3f;
                    setOffsetTop(moveY - offsetTop);

                    dragging = true;
                    pulled = true; // 触发动画
                    return true;
                }

                lastTouchY = event.getY();
                break;
            default:
                return super.onTouchEvent(event);
        }

        // 已被拉动过时回弹到原位
        if (!pulled) {
            return super.onTouchEvent(event);
        }

        pulled = false;
        dragging = false;
        savedOffsetTop = offsetTop;
        // clearAnimation drops any running rebound, so the new one starts from savedOffsetTop.
        contentView.clearAnimation();
        contentView.startAnimation(reboundAnimation);
        return true;
    }

    private void setOffsetTop(int offset) {
        contentView.offsetTopAndBottom(offset);
        offsetTop = contentView.getTop();

        // The overscroll is reported as y = −offsetTop, e.g. a child pulled down 30 reports −30
        // with dy = −offset, and only while the view itself is scrolled to the top.
        if (scrollChangedListener != null && this.getScrollY() <= 0) {
            scrollChangedListener.onScrollChanged(this, 0, -offsetTop, 0, -offset);
        }
    }

    /**
     * 使能回弹效果
     */
    public void setEnableRebound(boolean enable) {
        this.reboundEnabled = enable;
    }

    // 回调函数
    public interface OnScrollChangedListener {
        public abstract void onScrollChanged(ObservableScrollView who, int x, int y, int dx, int dy);
    }

    public interface OnInterceptTouchEventListener {
        public abstract boolean onIntercept(MotionEvent event);
    }
}
