/*
 * Adds the same inset on all four sides of each item.
 */
package com.garnedor.mep.singleClass;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps space pixels around every tag of a label list.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    /**
     * Insets add up between neighbours: with space 8, two adjacent tags sit 16 px apart, while an
     * outer tag keeps 8 px on its open side.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.top = space;
        outRect.bottom = space;
    }
}
