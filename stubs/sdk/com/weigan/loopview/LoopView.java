// Stand-in for weigan's LoopView wheel picker: the library is not served by any registry here; the app only inflates it in fragment_group and finds it (GroupFragment3 never fills or reads it), so a plain View does its job.
package com.weigan.loopview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LoopView extends View {

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
