/*
 * A GridView that measures its height to fit every row, so a scrolling parent can show the whole
 * grid.
 */
package com.garnedor.mep.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView里的GridView：不自己滚动，高度撑开到显示全部行
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST加最大值，让它按全部行的高度测量
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits;
        // the parent's height spec is ignored.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
