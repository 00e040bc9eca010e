// Stand-in for zhy autolayout's AutoLinearLayout: the library is not served by any registry here; the app only inflates and casts it, so a plain LinearLayout does its job.
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
