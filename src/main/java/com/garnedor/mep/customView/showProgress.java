package com.garnedor.mep.customView;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garnedor.mep.MyApplication;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.StartActivity;

public class showProgress extends Service {
    private static Intent intent = new Intent(MyApplication.getContextObject(), DialogActivity.class);
    public static Dialog dialog = null;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /***
     * 显示加载动画
     * @param context
     */
    public static void showProgress(Context context) {
        if (!StartActivity.show) {
            Log.i("yudan", "显示");
            StartActivity.show = true;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            Log.i("yudan", "不显示");
        }
    }

}
