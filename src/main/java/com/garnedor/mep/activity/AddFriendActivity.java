/*
 * A small entry screen for adding friends. Its back view is turned into a close button by the
 * shared helper in AdviceActivity, and tapping the phone-search entry opens SearchUserActivity,
 * where the lookup itself happens.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.customView.OnMultiClickListener;

/**
 * 添加好友：按手机号查找用户（SearchUserActivity），找到后在用户资料页发好友申请。
 */
public class AddFriendActivity extends AppCompatActivity {
    private TextView back;
    private TextView searchPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        back = (TextView) findViewById(R.id.back);
        // The helper only attaches a click listener that finishes this activity, so no
        // back-navigation logic lives here.
        AdviceActivity.finishActivity(back, AddFriendActivity.this);
        searchPhone = (TextView) findViewById(R.id.add_friend_search_phone);
        searchPhone.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startActivity(new Intent(AddFriendActivity.this, SearchUserActivity.class));
            }
        });
    }
}
