/*
 * Shows one of three explanation pages chosen by the "Identity" extra, each with its own title,
 * image and text, and sends the bottom button to a verification screen.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 身份认证说明：extra "Identity" 为 "1" 个人身份，"2" 企业身份，"3" 未认证。
 * 底部按钮打开对应的认证界面（未认证先做个人认证）。
 */
public class IdentityActivity extends AppCompatActivity {

    private ImageView back, identity_img;
    private TextView title, identity_text, go_verify;
    private String identity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        title = (TextView) findViewById(R.id.title);
        identity_img = (ImageView) findViewById(R.id.identity_img);
        identity_text = (TextView) findViewById(R.id.identity_text);
        go_verify = (TextView) findViewById(R.id.go_verify);
        // Compared through the literals, so a missing extra falls into the unverified branch.
        identity = getIntent().getStringExtra("Identity");
        if ("1".equals(identity)) {
            title.setText("个人身份");
            identity_img.setImageResource(R.mipmap.personal_approve);
            identity_text.setText("个人身份是通过实名认证的个人用户。发单人设置为个人身份可抢的订单，个人身份和企业身份用户都可以抢单。");
            go_verify.setText("去个人认证");
        } else if ("2".equals(identity)) {
            title.setText("企业身份");
            identity_img.setImageResource(R.mipmap.compay_approve);
            identity_text.setText("企业身份是通过营业执照认证的企业用户。发单人设置为仅限企业身份的订单，只有企业身份用户可以抢单。");
            go_verify.setText("去企业认证");
        } else {
            title.setText("未认证");
            identity_img.setImageResource(R.mipmap.not_verify);
            identity_text.setText("未认证用户只能抢发单人设置为所有用户可抢的订单。完成个人认证或企业认证后可以抢更多订单。");
            go_verify.setText("去认证");
        }
        go_verify.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent;
                // Only "2" opens company verification; "1", "3", any other value or no extra opens
                // personal verification.
                if ("2".equals(identity)) {
                    intent = new Intent(IdentityActivity.this, CompanyVerifyActivity.class);
                } else {
                    intent = new Intent(IdentityActivity.this, PersonalVerifyActivity.class);
                }
                startActivity(intent);
            }
        });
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
