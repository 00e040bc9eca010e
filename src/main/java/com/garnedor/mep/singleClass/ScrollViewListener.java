/*
 * Callback taking a ScrollViewExtend's new and previous scroll offsets.
 */
package com.garnedor.mep.singleClass;

import com.garnedor.mep.customView.ScrollViewExtend;

public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExtend v, int l, int t, int oldl, int oldt);
}
