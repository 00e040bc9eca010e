/*
 * Screen for a conversation's options; onCreate only sets the layout. The handler acts only on
 * messages with what 0: it reads "retCode" from the Bundle, fills the avatar, name and description
 * on 200, shows a toast on 9999, and restarts at the login screen on 8888. After any of these
 * codes it then closes DialogActivity.dialogActivity or sets StartActivity.close.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;

public class ConversationOptionActivity extends AppCompatActivity {
    private ImageView head;
    private TextView name;
    private TextView company;
    private TextView remark;
    private TextView addBlack;
    private TextView delete;
    private TextView clear;
    private Switch ifTop;
    private Switch ifQueit;
    private ImageView back;
    private AutoRelativeLayout rl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_option);

    }
    /**
     * Created without a Looper argument on the main thread, so its view updates and toasts run on
     * the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data;
            String retCode;
            switch (msg.what) {
                case 0:
                    data = msg.getData();
                    retCode = data.getString("retCode");
                    if(retCode.equals("200")) {
                        String urn=data.getString("urn");
                        String describe=data.getString("describe");
                        SortAdapter.showCircleImage(ConversationOptionActivity.this, Urls.url + urn,head);
                        // Logs the avatar address under the tag "tester".
                        Log.i("tester", Urls.url + urn);
                        name.setText(data.getString("name"));
                        // describe is compared with the literal text "null", so a description
                        // reading "null" leaves company unchanged.
                        if(!describe.equals("null"))
                            company.setText(describe);
                    }
                    else if(retCode.equals("9999"))
                        Toast.makeText(MyApplication.getContextObject(), "系统异常", Toast.LENGTH_SHORT).show();
                    else if(retCode.equals("8888"))
                    {
                        // NEW_TASK with CLEAR_TASK replaces the whole task with LoginActivity,
                        // passing the "status" extra as-is.
                        Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        intentLogin.putExtra("status", "diaoxian");
                        startActivity(intentLogin);
                    }
                    // This runs for every code, success included: the open DialogActivity is
                    // finished without animation, or StartActivity.close is set when there is
                    // none.
                    if(DialogActivity.dialogActivity!=null)
                    {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);  //退出页面时去掉淡入淡出效果
                    }
                    else
                        StartActivity.close=true;
                    break;
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Analytics session start, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
