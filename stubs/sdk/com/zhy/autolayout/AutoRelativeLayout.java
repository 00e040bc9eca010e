// Stand-in for zhy autolayout's AutoRelativeLayout: the library is not served by any registry here; the app only inflates and casts it, so a plain RelativeLayout does its job.
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
