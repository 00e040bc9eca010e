/*
 * Serves ViewPager pages straight from a caller-supplied list of Fragment instances, indexed by
 * position.
 */
package com.garnedor.mep.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器，页面就是传进来的Fragment列表
 */
public class fragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public fragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is never asked for a position.
        return fragments == null ? 0 : fragments.size();
    }
}
