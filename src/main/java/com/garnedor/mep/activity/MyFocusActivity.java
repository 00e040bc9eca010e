/*
 * Two-tab screen that pairs a ViewPager of two fragments with a RadioGroup of tab buttons.
 * Checking a button moves the pager to the matching page. Selecting a page checks the matching
 * button and recolors all buttons. Because setChecked fires the group listener, every page change
 * also calls setCurrentItem again with the page already shown. Umeng session tracking is paired
 * across onResume and onPause.
 */
package com.garnedor.mep.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garnedor.mep.R;
import com.garnedor.mep.adapter.fragmentPagerAdapter;
import com.garnedor.mep.fragment.FocusInfoFragment;
import com.garnedor.mep.fragment.FocusUserFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注：关注的信息和关注的企业两页
 */
public class MyFocusActivity extends AppCompatActivity {
    private ImageView back;
    private ViewPager vp;
    private RadioGroup rg;
    private RadioButton rb1, rb2;
    /**
     * Fragment order must match the button order rb1, rb2, because both listeners map buttons to
     * pages by index.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_focus);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        rg = (RadioGroup) findViewById(R.id.rg);
        vp = (ViewPager) findViewById(R.id.vp);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        fragments.add(new FocusInfoFragment());
        fragments.add(new FocusUserFragment());
        vp.setAdapter(new fragmentPagerAdapter(getSupportFragmentManager(), fragments));
        vp.addOnPageChangeListener(pageChangeListener);
        rg.setOnCheckedChangeListener(checkedChangeListener);
        // Called directly so the first tab is checked and colored red when the screen opens,
        // before any swipe happens.
        pageChangeListener.onPageSelected(0);
    }

    /**
     * Initialized with the object, before onCreate assigns vp; it only touches vp when a button is
     * checked, which happens after setup.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
            // A checked id other than rb1 or rb2 is ignored and the pager stays where it is.
            switch (i) {
                case R.id.rb1:
                    vp.setCurrentItem(0);
                    break;
                case R.id.rb2:
                    vp.setCurrentItem(1);
                    break;
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Array index j equals the page index, so page 0 highlights rb1 and page 1 highlights
            // rb2.
            RadioButton[] buttons = {rb1, rb2};
            for (int j = 0; j < buttons.length; j++) {
                if (j == i) {
                    buttons[j].setChecked(true);
                    buttons[j].setTextColor(getResources().getColor(R.color.text_red));
                } else {
                    // Every unselected button is reset to gray; only the selected one is checked
                    // explicitly here.
                    buttons[j].setTextColor(Color.parseColor("#7b7b7b"));
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
