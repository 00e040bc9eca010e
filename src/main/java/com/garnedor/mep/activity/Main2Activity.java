/*
 * Shows the app name followed by the installed version name under a back arrow, with analytics
 * page tracking.
 */
package com.garnedor.mep.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 版权信息：应用名称、当前版本和版权声明
 */
public class Main2Activity extends AppCompatActivity {

    private ImageView back;
    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        version = (TextView) findViewById(R.id.version);
        try {
            // Flags 0 fetch the basic package record, which includes versionName; an app name "X"
            // with version "2.1" shows "X V2.1", and if the lookup throws, the view keeps its
            // layout text.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version.setText(getString(R.string.app_name) + " V" + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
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
