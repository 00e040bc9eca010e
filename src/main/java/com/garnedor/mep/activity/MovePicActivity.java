/*
 * Shows a full-screen image pager over the "list" string-array extra, starting at the "position"
 * extra, through ImagPagerUtil, and dismisses that pager when back is pressed or the activity is
 * destroyed.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.garnedor.mep.R;
import com.garnedor.mep.singleClass.ImagPagerUtil;

public class MovePicActivity extends AppCompatActivity {

    /**
     * Points to the last created instance; it is set in onCreate and cleared in onDestroy.
     */
    public static Activity movePicActivity;
    private ImagPagerUtil imagPagerUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_pic);
        movePicActivity = this;
        imagPagerUtil = new ImagPagerUtil(this,getIntent().getStringArrayListExtra("list"),getIntent().getExtras().getInt("position"));
        imagPagerUtil.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance's reference when an older instance is
        // destroyed after the newer one was created.
        if (movePicActivity == this) {
            movePicActivity = null;
        }
        if (imagPagerUtil != null){
            imagPagerUtil.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("yudan","返回");
        if (imagPagerUtil != null){
            imagPagerUtil.dismiss();
        }
        finish();
        super.onBackPressed();
    }
}
