/*
 * Lays children out left to right in rows and starts a new row when the next child plus the gap
 * would pass the content width. onMeasure and onLayout run the same wrap test over the same
 * non-GONE children, so the rows placed match the size measured. Changing the test in one method
 * without the other breaks that match.
 */
package com.garnedor.mep.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的标签布局：子View横着排，放不下就换到下一行，横竖都隔10dp
 */
public class WrapLinearLayout extends ViewGroup {

    //标签之间的间距(px)
    private int spacing;

    public WrapLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 10dp to pixels, rounded to the nearest pixel; for example, density 2.75 gives
        // 27.5 + 0.5, which truncates to 28.
        spacing = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so all children stay on one row.
        int maxLineWidth = modeWidth == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : sizeWidth - getPaddingLeft() - getPaddingRight();

        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The lineWidth > 0 test keeps a child wider than the line from leaving an empty row,
            // so it sits alone on its own row. Example with width 300 and spacing 20: widths 120
            // and 120 give 260, and a third 120 would make 400, so it wraps.
            if (lineWidth > 0 && lineWidth + spacing + childWidth > maxLineWidth) {
                //换行
                width = Math.max(width, lineWidth);
                height += lineHeight + spacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        width = Math.max(width, lineWidth);
        // The last row is added here, with no trailing spacing.
        height += lineHeight;

        setMeasuredDimension(
                modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width + getPaddingLeft() + getPaddingRight(),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxLineWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (lineWidth > 0 && lineWidth + spacing + childWidth > maxLineWidth) {
                //换行
                top += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + lineWidth + (lineWidth > 0 ? spacing : 0);
            child.layout(left, top, left + childWidth, top + childHeight);
            // Stores the right edge of the placed child relative to the content start, so the next
            // child adds spacing to it.
            lineWidth = left + childWidth - getPaddingLeft();
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
