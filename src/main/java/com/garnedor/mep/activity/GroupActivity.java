/*
 * Hosts the group discovery fragment under back and search buttons, and stores itself in the
 * static groupContext so other screens can reach the current instance.
 */
package com.garnedor.mep.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.fragment.GroupFragment3;

/**
 * 群聊：按地区和行业发现未加入的普通群（GroupFragment3），搜索群。
 * 加群支付或分享后 WXEntryActivity / WXPayEntryActivity 经 groupContext 关闭旧页面，
 * 再以 action "fromPay2"/"fromPay3" 打开新页面，列表重新加载。
 */
public class GroupActivity extends AppCompatActivity {
    /**
     * 当前的群聊页面
     */
    public static Context groupContext;
    private TextView back;
    private TextView search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        groupContext = this;
        back = (TextView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, GroupActivity.this);
        search = (TextView) findViewById(R.id.group_search);
        search.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startActivity(new Intent(GroupActivity.this, SearchGroupActivity.class));
            }
        });
        // Adding the fragment only on a fresh start avoids placing a second copy over the one the
        // fragment manager restores after recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.group_content, new GroupFragment3())
                    .commit();
        }
    }
}
