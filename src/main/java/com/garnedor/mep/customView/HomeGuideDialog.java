/*
 * Shows five guide images in turn as the background of a full dialog, advancing one image per tap
 * and dismissing on the tap after the last.
 */
package com.garnedor.mep.customView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.garnedor.mep.R;

public class HomeGuideDialog extends Dialog {

    private Context context;

    int[] image = new int[]{R.mipmap.home1, R.mipmap.home2,
            R.mipmap.home3, R.mipmap.home4, R.mipmap.home5};
    /**
     * Index into image of the picture now shown; it only grows, from 0 up to 4.
     */
    private int currentImg = 0;

    public HomeGuideDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_guide);
        setCanceledOnTouchOutside(false);
        init();
    }

    private void init() {
        final LinearLayout main = (LinearLayout) findViewById(R.id.layout_home_guide);
        main.setBackgroundResource(image[0]);

        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.i("guide_dev","currentImg=="+currentImg);

                // 点击切换到下一张引导图，最后一张时关闭
                if (currentImg == 4) {
                    dismiss();
                } else {
                    // The limit 4 in the check above is image.length minus one, so changing the
                    // array size means changing that number too. Example: taps one to four show
                    // home2 to home5, the fifth dismisses.
                    currentImg++;
                    main.setBackgroundResource(image[currentImg]);

                }
            }
        });
    }
}
