package com.garnedor.mep.singleClass;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the tags of a label list out left to right, starting a new row when the next tag no longer
 * fits. All rows are laid out at once (tag lists are short), so the list does not scroll and a
 * wrap_content RecyclerView takes the height of its rows.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0 || state.isPreLayout()) {
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int curX = left;
        int curY = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            // 换行 (a width of 0 means the list is still being measured without a bound)
            if (getWidth() > 0 && curX + width > right && curX > left) {
                curX = left;
                curY += lineHeight;
                lineHeight = 0;
            }
            layoutDecoratedWithMargins(child, curX, curY, curX + width, curY + height);
            curX += width;
            lineHeight = Math.max(lineHeight, height);
        }
    }
}
