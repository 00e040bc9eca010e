/*
 * A ScrollView that forwards each scroll change, with the new and old positions, to one optional
 * listener.
 */
package com.garnedor.mep.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.garnedor.mep.singleClass.ScrollViewListener;

/**
 * 自定义的ScrollView：滚动时把新旧位置报给ScrollViewListener
 */
public class ScrollViewExtend extends ScrollView {

    private ScrollViewListener scrollViewListener = null;

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass handles the change first, so the listener sees offsets that are already
        // applied.
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, this behaves as a plain ScrollView.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
