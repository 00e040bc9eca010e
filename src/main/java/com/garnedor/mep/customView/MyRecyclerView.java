/*
 * A RecyclerView that measures its height to fit all its items, so it can sit inside a scrolling
 * parent.
 */
package com.garnedor.mep.customView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 放在ScrollView里的RecyclerView：高度撑开到显示全部项
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // AT_MOST加最大值，让它按全部项的高度测量
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The given height spec is replaced; shifting by 2 keeps the size out of the two bits a
        // MeasureSpec uses for its mode.
        super.onMeasure(widthSpec, expandSpec);
    }
}
