/*
 * Shows a static guide page: the view is only inflated, with no listeners or state.
 */
package com.garnedor.mep.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnedor.mep.R;

/**
 * 引导页第2页
 */
public class Welcome2Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_welcome2, container, false);
    }
}
