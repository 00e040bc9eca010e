/*
 * Fragment page that only inflates fragment_information_display2 and keeps no state or listeners.
 */
package com.garnedor.mep.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnedor.mep.R;

/**
 * 首页分类导航的第二页。HomeFragment 用导航页的个数画小圆点。
 */
public class InformationDisplay2Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.fragment_information_display2, container, false);
    }
}
