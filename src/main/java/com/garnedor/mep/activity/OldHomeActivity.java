/*
 * Hosts a single HomeFragment, forwarding the type and position extras as fragment arguments, and
 * exposes itself through a static field.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garnedor.mep.R;
import com.garnedor.mep.fragment.HomeFragment;

/**
 * 信息列表页：承载 HomeFragment（热门 / 外协 / 需求 / 招商列表）。
 * 由首页进入，extras 原样交给 HomeFragment：type（"3" 外协，"4" 需求，其它为招商分类）和 position（分类序号）。
 */
public class OldHomeActivity extends AppCompatActivity {
    /**
     * HomeFragment 的返回键用它关闭本页
     */
    public static Activity oldHomeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_home);
        // Each new instance overwrites the field, so it points to the most recently created one.
        oldHomeActivity = this;
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment with its arguments, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("type", getIntent().getStringExtra("type"));
            // position falls back to 0 when the caller sends none.
            bundle.putInt("position", getIntent().getIntExtra("position", 0));
            HomeFragment homeFragment = new HomeFragment();
            homeFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.old_home_content, homeFragment)
                    .commit();
        }
    }
}
