/*
 * Shows a team announcement: reads `name`, `icon` and `content` from the launching Intent, loads
 * the icon through `HeadImageView.loadAvatar`, fills the two text views, and wires the back button
 * through `AdviceActivity.finishActivity`.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class TeamAnnounceActivity extends Activity {
    private String icon;
    private String name;
    private String content;
    private HeadImageView head;
    private TextView nameTv;
    private TextView contentTv;
    private ImageView back;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_announce);
        // A missing extra arrives as null, and each value goes to its view as it is.
        name = getIntent().getStringExtra("name");
        icon = getIntent().getStringExtra("icon");
        content = getIntent().getStringExtra("content");
        head = (HeadImageView)findViewById(R.id.activity_team_announce_icon);
        nameTv= (TextView) findViewById(R.id.activity_team_announce_name);
        contentTv= (TextView) findViewById(R.id.activity_team_announce_content);
        head.loadAvatar(icon);
        nameTv.setText(name);
        contentTv.setText(content);

        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
    }
}
