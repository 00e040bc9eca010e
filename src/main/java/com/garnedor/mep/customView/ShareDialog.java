package com.garnedor.mep.customView;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.IndustryActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.PublishOrderActivity;
import com.garnedor.mep.activity.PublishPurchaseActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.fragment.MyAttentionFragment;
import com.garnedor.mep.fragment.MySendFragment;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog extends Activity implements View.OnClickListener {

    //获取布局控件
    private ImageView closeView;//关闭按钮
    private TextView waiXie;//外协
    private TextView caiGou;//采购
    private TextView caiyeziYuan;//产业资源
    //列表切换
    private AutoRelativeLayout mySend;//我的发布
    private AutoRelativeLayout myAttention;//我的关注
    private View orderView;
    private View attentionOrderView;
    //管理类
    private List<AutoRelativeLayout> list;//列表切换集合
    private FragmentManager fragmentManager;//fragment 管理类
    private FragmentTransaction fragmentTransaction;//frgament 事务管理

    //创建帖子状态来源
    private int source = 0;//0：没有点击按钮，加载页面    1：外协     2：采购     3：产业资源
    //接口返回值状态
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    String retCode = bundle.getString("retCode");
                    String retMessage = bundle.getString("retMessage");
                    if (retCode.equals("200")) {
                        Log.e("lisiqi", "source=" + source);
                        if (source == 1) {
                            Intent intent = new Intent(getApplicationContext(), PublishOrderActivity.class);
                            intent.putExtra("type", "外协");
                            startActivity(intent);
                        } else if (source == 2) {
                            Intent intent = new Intent(getApplicationContext(), PublishPurchaseActivity.class);
                            intent.putExtra("type", "采购");
                            startActivity(intent);
                        } else if (source == 3) {
                            Intent intent = new Intent(getApplicationContext(), IndustryActivity.class);
                            startActivity(intent);
                        }
                    } else if (retCode.equals("4002")) { //用户处于账户锁定状态
                        Dialog dialog_overtime2 = new OverdueDealWithDialog(ShareDialog.this, R.style.dialog);
                        dialog_overtime2.show();
                    } else if (retCode.equals("4003")) { //用户账户处于验证状态
                        Dialog dialog_overtime2 = new OverdueDealWithDialog(ShareDialog.this, R.style.dialog);
                        dialog_overtime2.show();
                    } else if (retCode.equals("4004")) { //不允许发帖
                    } else if (retCode.equals("4007")) { //账户已冻结
                        Toast.makeText(getApplicationContext(), "" + retMessage, Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("4008")) {//账户已被注销
                        Toast.makeText(getApplicationContext(), "" + retMessage, Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("9999")) { //接口服务调用异常
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) { //token失效
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    }
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        StartActivity.close = true;
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);//导入布局

        findView();//初始化控件

        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.share_my_send_list, new MySendFragment());
        fragmentTransaction.commit();

        inintEvent();//初始化事件

        Window dialogWindow = this.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置dialog窗口宽度

    }

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, ShareDialog.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /*** 初始化控件*/
    private void findView() {
        closeView = (ImageView) findViewById(R.id.close);
        waiXie = (TextView) findViewById(R.id.send_waixie);
        caiGou = (TextView) findViewById(R.id.send_caigou);
        caiyeziYuan = (TextView) findViewById(R.id.send_chanyeziyuan);
        mySend = (AutoRelativeLayout) findViewById(R.id.share_layout_my_send_order);
        myAttention = (AutoRelativeLayout) findViewById(R.id.share_layout_my_send_attention_order);
        orderView = findViewById(R.id.share_layout_my_send_order_view);
        attentionOrderView = findViewById(R.id.share_layout_my_send_attention_order_view);
        waiXie.setOnClickListener(this);
        caiGou.setOnClickListener(this);
        caiyeziYuan.setOnClickListener(this);
    }

    /*** 初始化事件*/
    private void inintEvent() {

        //关闭按钮监听事件
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //切换为我的发布
        mySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderView.setVisibility(View.VISIBLE);
                attentionOrderView.setVisibility(View.GONE);
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.share_my_send_list, new MySendFragment());
                fragmentTransaction.commit();
            }
        });

        //切换为我的关注
        myAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderView.setVisibility(View.GONE);
                attentionOrderView.setVisibility(View.VISIBLE);
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.share_my_send_list, new MyAttentionFragment());
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == waiXie) {
            source = 1;
            StartActivity.close = false;
            showProgress.showProgress(this);
            new Thread(netAddDemandVerification).start();//验证是否能发布需求

        } else if (v == caiGou) {
            source = 2;
            StartActivity.close = false;
            showProgress.showProgress(this);
            new Thread(netAddDemandVerification).start();//验证是否能发布需求
        } else if (v == caiyeziYuan) {
            source = 3;
            StartActivity.close = false;
            showProgress.showProgress(this);
            new Thread(netAddDemandVerification).start();//验证是否能发布需求
        }
    }

    //验证是否可以发布需求
    Runnable netAddDemandVerification = new Runnable() {
        @Override
        public void run() {
            String addUuid = UUID.randomUUID().toString();//uuid
            String addSign = addUuid + MainActivity.token;
            String addSignEncryption = EncryptionHelper.getStringSHA512(addSign);//加密方式
            //参数体
            RequestBody formBodyDetermine = new FormBody.Builder()
                    .add("uuid", addUuid)
                    .add("sign", addSignEncryption)
                    .add("saId", MainActivity.saId)
                    .build();
            //创建request
            Request requestDetermine = new Request.Builder()
                    .url(Urls.addDemandVerification)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBodyDetermine)
                    .build();
            try {
                Response responseDetermine = NetWorkRequest.getOkHttpClient().newCall(requestDetermine).execute();
                if (!responseDetermine.isSuccessful()) {
                    responseDetermine.close();
                    throw new IOException("Unexpected code" + responseDetermine);
                } else {
                    String responseDataDetermine = responseDetermine.body().string();
                    Log.e("lisiqi", "查询能否发布：" + responseDataDetermine);
                    JSONObject jsonObjectDetermine = new JSONObject(responseDataDetermine);
                    String retCode = jsonObjectDetermine.getString("retCode");
                    String retMessage = jsonObjectDetermine.getString("retMessage");
                    Message m = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("retCode", retCode);
                    bundle.putString("retMessage", retMessage);
                    m.setData(bundle);
                    m.what = 0;
                    handler.sendMessage(m);
                }
            } catch (IOException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e("lisiqi", "失败：" + e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };

}
