/*
 * Acts as the app's first screen. On a first run it shows a three-page introductory pager and asks
 * for phone-state permission so it can read the device id into the static DEVICE_ID. Otherwise it
 * writes a preference and hands over to StartActivity at once. The static welcomeActivity gives
 * other classes a handle on this screen and is cleared on destroy only if it still points here.
 * Permission answers for request codes 0 (phone state) and 1 (location) both arrive in
 * onRequestPermissionsResult, and the location answer is stored as "flag" in the "data"
 * preferences.
 */
package com.garnedor.mep.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.adapter.fragmentPagerAdapter;
import com.garnedor.mep.fragment.Welcome1Fragment;
import com.garnedor.mep.fragment.Welcome2Fragment;
import com.garnedor.mep.fragment.Welcome3Fragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 首次登录页面
 */
public class WelcomeActivity extends AppCompatActivity {

    private ViewPager vp;

    private ArrayList<Fragment> fragments;
    private Welcome1Fragment fragment1;
    private Welcome2Fragment fragment2;
    private Welcome3Fragment fragment3;

    public static Activity welcomeActivity;

    private boolean flag;

    public static TelephonyManager tm;
    public static String DEVICE_ID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        welcomeActivity = this;
        // On API 21 and above, the layout is drawn under a transparent status bar, so the pager
        // fills the whole screen.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        /**
         * 判断是否第一次登录
         * 如果是，显示引导页
         */
        SharedPreferences shareLogin = getSharedPreferences("data", MODE_PRIVATE);
        // An absent or empty "firstLog" entry in the "data" preferences counts as a first run.
        String loginName = shareLogin.getString("firstLog", "");
        if (loginName.equals("")) {
            vp = (ViewPager) findViewById(R.id.vp);
            fragments = new ArrayList<Fragment>();
            fragment1 = new Welcome1Fragment();
            fragment2 = new Welcome2Fragment();
            fragment3 = new Welcome3Fragment();
            fragments.add(fragment1);
            fragments.add(fragment2);
            fragments.add(fragment3);
            // Pages appear in list order, from Welcome1Fragment to Welcome3Fragment.
            fragmentPagerAdapter pagerAdapter = new fragmentPagerAdapter(getSupportFragmentManager(), fragments);
            vp.setAdapter(pagerAdapter);

            // 实例化TelephonyManager对象
            tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
            // 获取IMEI号
            if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 sends the answer to the phone-state branch of
                // onRequestPermissionsResult, which reads the device id if permission is granted.
                ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
            } else {
                // With permission already held, the id is read now; otherwise DEVICE_ID keeps its
                // initial value until the callback grants access.
                DEVICE_ID = tm.getDeviceId();
            }
        } else {
            SharedPreferences spLogin = getSharedPreferences("data", MODE_PRIVATE);
            SharedPreferences.Editor editLogin = spLogin.edit();
            editLogin.putString("firstLogin", "no");
            // commit writes synchronously, so the value is stored before StartActivity is
            // launched.
            editLogin.commit();
            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack once StartActivity has been
            // started.
            this.finish();
        }
    }

    /**
     * 定位权限判断
     */
    private void initPermission() {
        // Below API 23 permissions are granted at install time, so flag is set without asking the
        // user.
        if (Build.VERSION.SDK_INT >= 23) {
            Log.e("ZHP", "flag-2=检查权限");
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                flag = true;
                Log.e("ZHP", "flag-3=" + flag);
            } else {
                Log.e("ZHP", "flag-2=请求权限");
                // Request code 1 sends the answer to the location branch of
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        } else {
            flag = true;
            Log.e("ZHP", "flag-2=" + flag);
        }
    }

    /**
     * 权限请求回调函数
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // flag is true only when both location results are 0, which is PERMISSION_GRANTED. An
            // empty result array, as when the request is interrupted, gives false.
            flag = grantResults.length > 1 && grantResults[0] == 0 && grantResults[1] == 0 ? true : false;
            Log.e("ZHP", "flag-1=" + flag);
            SharedPreferences spf = getSharedPreferences("data", MODE_PRIVATE);
            SharedPreferences.Editor ed = spf.edit();
            ed.putBoolean("flag", flag);
            ed.commit();
        } else if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // tm was assigned in onCreate before the code-0 request was made, so it is set by
                // the time this runs.
                DEVICE_ID = tm.getDeviceId();
            } else {
                Toast.makeText(getApplicationContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The static field is cleared only if it still refers to this instance, so a newer
        // WelcomeActivity that has already replaced it is not wiped.
        if (welcomeActivity == this) {
            welcomeActivity = null;
        }
        super.onDestroy();
    }
}
