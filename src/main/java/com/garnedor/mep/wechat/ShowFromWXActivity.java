/*
 * Shows a message passed in the launching intent. The 标题 and 内容 string extras fill the two text
 * views, and the 图片 byte extra, when present, is decoded into the image view. The back view is
 * wired through AdviceActivity.finishActivity before any extra is read.
 */
package com.garnedor.mep.wechat;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.activity.AdviceActivity;

/**
 * 显示微信传来的消息：extras 标题、内容和图片（缩略图字节）。
 */
public class ShowFromWXActivity extends AppCompatActivity {
    private TextView back;
    private TextView title;
    private TextView content;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_from_wx);
        back = (TextView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, ShowFromWXActivity.this);
        title = (TextView) findViewById(R.id.show_title);
        content = (TextView) findViewById(R.id.show_content);
        image = (ImageView) findViewById(R.id.show_image);
        title.setText(getIntent().getStringExtra("标题"));
        content.setText(getIntent().getStringExtra("内容"));
        byte[] bytes = getIntent().getByteArrayExtra("图片");
        // A null or zero-length byte array hides the image with GONE, so it takes no layout space
        // instead of leaving an empty box.
        if (bytes != null && bytes.length != 0) {
            image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } else {
            image.setVisibility(View.GONE);
        }
    }
}
