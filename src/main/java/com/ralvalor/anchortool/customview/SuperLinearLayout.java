/*
 * Linear layout that, when a divider drawable is set, inserts extra divider child views among its
 * real children on every measure pass. onMeasure first removes the dividers it added last time. It
 * then adds an optional leading divider, a pair of dividers before each child whose index appears
 * in the position string, and an optional trailing one. After the normal measure it resizes each
 * divider to span the layout's cross axis. The dividers are ordinary children tracked in
 * dividerViews, which createDivider fills and removeDividers empties.
 */
package com.ralvalor.anchortool.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvalor.anchortool.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * LinearLayout that inserts divider views between its children
 */
public class SuperLinearLayout extends LinearLayout {

    private List<View> dividerViews = new ArrayList<>();

    private Drawable dividerDrawable;
    private int dividerSize;
    private int dividerMargin;
    private String dividerPositions;
    private boolean showLeadingDivider, showTrailingDivider;
    private Drawable backgroundDrawable;
    private int edgeOffset;

    /**
     * Only attributes present in XML are read; any left out keep the Java defaults, so the leading
     * and trailing flags are false, sizes and margin are 0 and drawables are null.
     */
    public SuperLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SuperLinearLayout);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.SuperLinearLayout_backgroundDrawable:
                    backgroundDrawable = typedArray.getDrawable(attr);
                    break;
                case R.styleable.SuperLinearLayout_dividerPositions:
                    dividerPositions = typedArray.getString(attr);
                    break;
                case R.styleable.SuperLinearLayout_dividerMargin:
                    dividerMargin = typedArray.getDimensionPixelSize(attr, 15);
                    break;
                case R.styleable.SuperLinearLayout_showTrailingDivider:
                    showTrailingDivider = typedArray.getBoolean(attr, true);
                    break;
                case R.styleable.SuperLinearLayout_dividerDrawable:
                    dividerDrawable = typedArray.getDrawable(attr);
                    break;
                case R.styleable.SuperLinearLayout_showLeadingDivider:
                    showLeadingDivider = typedArray.getBoolean(attr, true);
                    break;
                case R.styleable.SuperLinearLayout_edgeOffset:
                    edgeOffset = typedArray.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.SuperLinearLayout_dividerSize:
                    dividerSize = typedArray.getDimensionPixelSize(attr, 1);
                    break;
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dividerDrawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Dividers from the previous pass must go first; otherwise they would be counted as
        // children and added again.
        removeDividers();

        int childLength = countChildren();
        if (childLength == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // position tracks the index of the current real child in the child list as dividers are
        // inserted before it; with a leading divider the first child sits at 1 and the next at 2.
        int position = 0;
        if (showLeadingDivider) {
            addDivider(position, 0, 0);
            position += 2;
        } else {
            ++position;
        }

        // each marked position gets two dividers, then the child itself
        for (int i = 1; i < childLength; i++, ++position) {
            if (isDividerPosition(i)) {
                addDivider(position++, 0, 0);
                addDivider(position++, dividerMargin, 0);
            }
        }

        if (showTrailingDivider) {
            // Index -1 appends after the last child.
            addDivider(-1, 0, 0);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Dividers take the full measured width in a vertical layout and the full height in a
        // horizontal one, with dividerSize along the layout's axis.
        for (View dividerView : dividerViews) {
            final int width;
            final int height;
            if (getOrientation() != HORIZONTAL) {
                width = getMeasuredWidth();
                height = dividerSize;
            } else {
                width = dividerSize;
                height = getMeasuredHeight();
            }
            dividerView.getLayoutParams().width = width;
            dividerView.getLayoutParams().height = height;
            final int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            dividerView.measure(widthSpec, heightSpec);
        }
    }

    private int countChildren() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            count++;
        }
        return count;
    }

    private void addDivider(int position, int margin, int edgeOffset) {
        DividerView divider = createDivider();
        divider.overlayDrawable = dividerDrawable;
        divider.backgroundDrawable = backgroundDrawable;
        divider.overlayOffset = edgeOffset;
        LayoutParams params = createDividerParams();
        params.topMargin = margin;
        // addViewInLayout adds the child without requesting a new layout, so inserting during
        // onMeasure does not set off another layout request.
        addViewInLayout(divider, position, params);
    }

    private void removeDividers() {
        for (Iterator<View> iterator = dividerViews.iterator(); iterator.hasNext(); ) {
            View view = iterator.next();
            removeView(view);
            iterator.remove();
        }
    }

    private boolean isDividerPosition(int position) {
        // A plain substring test: with "12", indexes 1, 2 and 12 all count as divider positions.
        return dividerPositions != null && dividerPositions.contains(String.valueOf(position));
    }

    private DividerView createDivider() {
        DividerView view = new DividerView(getContext());
        dividerViews.add(view);
        return view;
    }

    private LayoutParams createDividerParams() {
        if (getOrientation() != HORIZONTAL) {
            // The 1 on the cross axis lasts only until onMeasure overwrites both sizes and
            // remeasures the divider exactly.
            return new LayoutParams(1, dividerSize);
        }
        return new LayoutParams(dividerSize, 1);
    }

    private static class DividerView extends View {
        Drawable backgroundDrawable;
        Drawable overlayDrawable;
        int overlayOffset;

        public DividerView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int width = getWidth();
            int height = getHeight();

            if (backgroundDrawable != null) {
                backgroundDrawable.setBounds(0, 0, width, height);
                backgroundDrawable.draw(canvas);
            }
            if (overlayDrawable != null) {
                // The overlay is inset by overlayOffset from the left edge and drawn over the
                // background, which fills the whole view.
                overlayDrawable.setBounds(overlayOffset, 0, width, height);
                overlayDrawable.draw(canvas);
            }
        }
    }
}
