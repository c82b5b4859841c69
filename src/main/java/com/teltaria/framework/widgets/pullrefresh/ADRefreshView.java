/*
 * Pull-to-refresh header that hides a full-width banner image and an arrow indicator above its own
 * top edge, then slides both down by the summed drag. Once the sum reaches the maximum drag
 * distance, which is set to the banner height, the arrow flips with a 200 ms rotation. Going back
 * below that distance unflips it, unless a refresh is running. startRefreshing swaps in the
 * loading drawable and spins it until stopRefreshing cancels the spin.
 */
package com.teltaria.framework.widgets.pullrefresh;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.teltaria.framework.R;
import com.teltaria.framework.common.DisplayUtil;
import com.teltaria.framework.widgets.FrescoImage;

public class ADRefreshView extends RefreshView {
    private Drawable arrowDrawable;
    private Drawable loadingDrawable;
    private ImageView indicatorView;
    private ObjectAnimator rotateAnimator;
    /**
     * Read once for the class, so every instance sizes its banner from the same width.
     */
    private static int screenWidth = DisplayUtil.getScreenWidth();
    /**
     * The banner is 32% of the screen width; a 1080 px screen gives 345.6, truncated to 345.
     */
    private int imageHeight = (int)(screenWidth*0.32);
    private int indicatorSize = dpToPx(32);
    /**
     * Shifts the indicator 24dp further up than its own size, so it starts hidden with a gap above
     * the top edge.
     */
    private int indicatorMargin = -(indicatorSize + dpToPx(24));
    private int imageTopMargin = - imageHeight;
    private boolean refreshing;
    /**
     * Running total of every delta passed to setDragOffset, not just the latest value.
     */
    private int dragOffset = 0;
    private boolean flipped = false;

    public ADRefreshView(Context context) {
        super(context);
        setMaxDragDistance(imageHeight);
        arrowDrawable = ContextCompat.getDrawable(context, R.drawable.refresh_indictor);
        loadingDrawable = ContextCompat.getDrawable(context, R.drawable.refresh_loading);

        backgroundImage = new FrescoImage(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
        params.gravity = Gravity.TOP;
        params.topMargin = imageTopMargin;
        backgroundImage.setLayoutParams(params);
        // 3.125 is the inverse of the 0.32 height factor, so the aspect ratio matches the box
        // given in the layout params.
        backgroundImage.setAspectRatio(3.125f);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(backgroundImage);

        indicatorView = new ImageView(context);
        params = new LayoutParams(indicatorSize, indicatorSize);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.topMargin = indicatorMargin;
        indicatorView.setLayoutParams(params);
        indicatorView.setImageDrawable(arrowDrawable);
        addView(indicatorView);
    }

    FrescoImage backgroundImage;
    public void setBackgroundAD(int rid){
        backgroundImage.setImageResource(rid);
    }
    public void setBackgroundAD(String url){
        backgroundImage.setImageURI(url);
    }
    public void setADVisibility(boolean visable){
        backgroundImage.setVisibility(visable?VISIBLE:INVISIBLE);
    }

    @Override
    public void setDragOffset(int offset) {
        dragOffset+=offset;
        indicatorView.setTranslationY(dragOffset);
        backgroundImage.setTranslationY(dragOffset);
        // An offset exactly equal to the maximum satisfies both this test and the next; the
        // flipped flag decides which branch runs.
        if(dragOffset >= getMaxDragDistance() && !flipped){
            ObjectAnimator.ofFloat(indicatorView,"rotation",0,180).setDuration(200).start();
            flipped = true;
        } else if(dragOffset <=getMaxDragDistance() && flipped){
            if(!isRefreshing()) {
                ObjectAnimator.ofFloat(indicatorView, "rotation", 180, 0).setDuration(200).start();
                flipped = false;
            }
        } else if(dragOffset<=0 && !isRefreshing()){
            indicatorView.setRotation(0);
            indicatorView.setImageDrawable(arrowDrawable);
            flipped = false;
        }
        requestLayout();
    }

    @Override
    public void startRefreshing() {
        refreshing = true;
        indicatorView.setImageDrawable(loadingDrawable);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // Each call builds a new animator that spins linearly over ten seconds and restarts
        // endlessly.
        rotateAnimator = ObjectAnimator.ofFloat(indicatorView,"rotation",0,3598);
        rotateAnimator.setDuration(10*1000);
        rotateAnimator.setInterpolator(linearInterpolator);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.start();
    }

    @Override
    public void stopRefreshing() {
        refreshing = false;
        // clearAnimation affects only view Animations, so the ObjectAnimator is cancelled
        // separately. The null check covers stopping before any start.
        indicatorView.clearAnimation();
        if(rotateAnimator!=null)rotateAnimator.cancel();
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
