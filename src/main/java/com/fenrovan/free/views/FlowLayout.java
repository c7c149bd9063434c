/*
 * Measures and positions child views in rows that wrap when the next child would pass the right
 * padding edge. onMeasure measures every child first, then runs placeChildren without laying out,
 * only to add up the row heights. onLayout runs the same walk again with the final width and
 * positions each child. Both passes use the same row-breaking rule, so the measured height matches
 * the laid-out rows whenever layout gets the width that was measured.
 */
package com.fenrovan.free.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit in
 * the width that is left.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This must come before placeChildren, which reads each child's measured size;
        // ViewGroup.measureChildren skips GONE children, and placeChildren skips them too.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so every visible child stays in a single
        // row.
        int maxRowWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ?
                Integer.MAX_VALUE : width - getPaddingLeft() - getPaddingRight();
        int height = placeChildren(maxRowWidth, false) + getPaddingTop() + getPaddingBottom();
        // The width is always taken from the spec. resolveSize gives the spec size under EXACTLY
        // and the smaller of content and spec under AT_MOST.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Walks the visible children in rows no wider than maxRowWidth, laying each one out when
     * layout is true, and returns the height that the rows take.
     */
    private int placeChildren(int maxRowWidth, boolean layout) {
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Example with maxRowWidth 100 and widths 60 and 50: the second child would end at
            // 110, so it starts a new row at y = 0 + the first row's height. The x > 0 test keeps
            // a child wider than the row on its own row at x = 0 instead of leaving an empty row
            // before it.
            if (x > 0 && x + width > maxRowWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                int left = getPaddingLeft() + x;
                int top = getPaddingTop() + y;
                child.layout(left, top, left + width, top + height);
            }
            x += width;
            rowHeight = Math.max(rowHeight, height);
        }
        // This adds the last row, which never reaches the wrap step; with no visible children it
        // returns 0.
        return y + rowHeight;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
