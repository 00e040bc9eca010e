/*
 * Shows a fixed contact screen whose behaviour is the back arrow, set up through
 * AdviceActivity.finishActivity, plus analytics page tracking in onResume and onPause.
 */
package com.garnedor.mep.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.garnedor.mep.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 联系我们
 */
public class ContactUsActivity extends AppCompatActivity {

    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
    }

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
