/*
 * Shows one demand order's details and runs the actions a user can take on it. onCreate reads the
 * "sID" extra, and netGetServiceDetailById fetches the order on a worker thread and packs the
 * parsed reply into a Message with what 0. The main-thread handler copies that reply into fields,
 * and Init then fills the views and picks which bottom bar shows. Each action button starts
 * another Runnable that posts its own what code: cases 2, 3, 5 and 7 can reload the details, while
 * 4 and 6 return result 1 and finish. businessID and detailBean come only from a loaded reply, so
 * those actions depend on that load having finished.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garnedor.mep.Bean.XqOrderDetailsBean;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.OrderDetailsAdapter2;
import com.garnedor.mep.adapter.OrderRepeatAdapter2;
import com.garnedor.mep.customView.GoCertificationDialog;
import com.garnedor.mep.customView.MyListView;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.ScrollViewExtend;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.ImagPagerUtil;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.singleClass.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情界面
 * */
public class OrderDetailsActivity2 extends AppCompatActivity {

    /**
     * Log tag used by every Log.e and Log.i call in this class.
     */
    private String TAG = "OrderDetailsActivity2";
    /**
     * Static reference to the latest instance, assigned in onCreate and not cleared anywhere in
     * this class, so code elsewhere can reach the screen while it exists.
     */
    public static Activity activity;
    /**
     * Constant business type sent as businessType or demandType by every action request and passed
     * on to MyGrabSingleActivity and ProsecutionActivity; the detail request and networkTask do
     * not send it.
     */
    private String businessType = "4" ;
    /**
     * Sent by netDeleteSubscription as the subID form field. It starts empty, and only handler
     * case 1 assigns it, from the Bundle key of the same name.
     */
    private String subID = "";

    private ImageView image_portrait;   //头像
    private ImageView image_certification;  //认证标识
    private ImageView image_certification2;  //认证标识
    private ImageView image_certification3;  //认证标识
    /**
     * Init calls fullScroll(FOCUS_UP) on it after each load, so a refreshed order is shown from
     * the top.
     */
    private ScrollViewExtend scrollViewExtend; //滚动控件
    /**
     * Tapping it toggles the share panel layout_botton_fx, and yes_top records whether the panel
     * is open.
     */
    private ImageView text_yes_top;   //置顶

    private ImageView image_fin;   //返回
    private ImageView image_separate;  //分隔图

    private TextView text_title; //标题
    private TextView text_order_id; //订单号
    private TextView text_name;//名字
    private TextView text_address;
    private TextView text_countdown;//倒计时
    private TextView text_countdown2;//结束
    private LinearLayout layout_label_tab;//标签
    private TextView text_label_1;//标签1
    private TextView text_label_2;//标签2
    private TextView text_label_3;//标签3
    private TextView text_label_4;//标签4
    private TextView text_label_5;//标签5
    private TextView text_label_6;//标签6
    private TextView text_describe;//描述介绍
    private TextView text_material;//材料
    private TextView text_number;//需求数量
    private TextView text_separate;//单位
    private TextView text_end_time;//发布时间
    private TextView text_expect_time;//希望完成时间
    private TextView text_prompt;//提示
    private TextView text_seen;//浏览
    private TextView text_focus;//关注
    private TextView text_participate;//投标
    private TextView text_location;//定位
    private RelativeLayout layout_warning;//举报
    private RelativeLayout layout_image;//图片
    private GridView gridview_2;//显示两张图的
    private GridView gridview_3;//显示三张及其大于三张的
    /**
     * Share panel that text_yes_top opens. Tapping the panel or any of its five targets closes it,
     * and each of those taps also resets yes_top to 0.
     */
    private RelativeLayout layout_botton_fx;//分享图标实际内容
    private LinearLayout layout_bot_fx_wx;//分享微信
    private LinearLayout layout_bot_fx_pyq;//分享朋友圈
    private LinearLayout layout_bot_fx_qq;//分享QQ
    private LinearLayout layout_bot_fx_xl;//分享新浪
    private LinearLayout layout_bot_fx_mb;//分享模板

    /**
     * Init hides this bar when overDays reports expiry and shows it when whetherOver is "1". The
     * flag check at the end of Init decides last: it hides the bar when every flag is "0" and
     * shows it otherwise.
     */
    private LinearLayout layout_botton_10;//底部分享、。
    /**
     * Bars 1, 3, 4, 5 and 6 are alternative bottom bars. Init shows one of 1, 3 or 4 from
     * ownership and reply flags, and later checks can then hide bar 5 and switch to bar 6.
     */
    private LinearLayout layout_botton_1;//底部-----底bu
    private LinearLayout layout_botton_3;//底部-----有人评论了底部了
    private LinearLayout layout_botton_4;//底部-----有人评论了底部了
    private LinearLayout layout_botton_5;//底部-----完成可以订单
    private LinearLayout layout_botton_6;//底部租车完成可以订单

    private LinearLayout layout_bot_l_sc;//收藏 左
    private LinearLayout layout_bot_r_wyqd;//我要抢单 右
    private LinearLayout layout_bot_l_scqd;//拾藏抢单 左
    private LinearLayout layout_bot_r_qrxz;//确认修正 右
    private LinearLayout layout_bot_l_fqdd;//放弃订单 左
    private LinearLayout layout_bot_r_cnyx;//查看评论 右
    private LinearLayout layout_bot_l_xcly;//想查留言 左
    private LinearLayout layout_bot_r_cxbj;//修改报价 右
    private LinearLayout layout_bot_l_scdd;//删除订单 左
    private LinearLayout layout_bot_r_wcdd;//完成订单 右
    private LinearLayout layout_bot_l_qrzz;//确认终止 左
    private LinearLayout layout_bot_r_jshz;//接受合作 右



    /**
     * Both collect icons always get the same image: xqxg08 when whetherCollection is "1" and
     * xqxg09 when whetherCancleCollection is "1". The second one wins if both are set.
     */
    private ImageView text_bot_l_sc;//收藏 取消收藏图文
    private ImageView text_bot_l_sc2;//收藏 取消收藏图


    /**
     * Adapter for whichever image grid Init uses; each load replaces it with a new instance built
     * on the fresh imageListBean.
     */
    private OrderDetailsAdapter2 orderDetailsAdapter;//两个图片显示
    private OrderRepeatAdapter2 orderRepeatAdapter;//回收显示

    /**
     * Full image URLs for the pager. Each image tap discards this list and rebuilds it from
     * imageListBean with the Urls.url prefix.
     */
    private ArrayList<String> list;//预览图片的图片路径

    /**
     * Order id read from the "sID" intent extra. The detail request sends it as sID, and the
     * bid-deletion request and the MyGrabSingleActivity launches send it as mID.
     */
    private String mID;//订单id
    /**
     * Flags copied from the latest detail reply by handler case 0, which Init and MyClickListener
     * compare with "1" and "0". They stay null until the first successful load, which is why the
     * collect and report clicks test for null first.
     */
    private String wehterDelete;
    private String whetherAcctptCommentray;
    private String whetherBid;
    private String whetherDeleteCommentray ;
    private String whetherEditCommentray ;
    private String whetherCollection ;
    private String whetherCancleCollection ;
    private String overDays ;
    private String whetherOver ;
    private String overCooperation ;
    private String confimOver;
    /**
     * Set to "N" or "Y" by shouTermination just before netDemandConfirmCompletion starts; that
     * Runnable sends it as the demandStatus field.
     */
    private String demandStatus="";
    /**
     * Index in repeatListBean of the current user's reply, found by Init for a viewer who is not
     * the poster; 9999 marks that no reply matched. The edit-quote click reads the reply at this
     * index.
     */
    private int rz=9999;
    /**
     * Order data from the last successful detail load, and null before it. Init, handler case 8,
     * netDemandConfirmCompletion and several clicks dereference it.
     */
    private XqOrderDetailsBean.ServiceDetailVOBean detailBean;
    /**
     * Lists from the last detail load, as Gson parsed them in netGetServiceDetailById and carried
     * them to the handler in the message Bundle.
     */
    private ArrayList<XqOrderDetailsBean.TagListBean> tagListBean;
    private ArrayList<XqOrderDetailsBean.ImageListBean> imageListBean;
    private ArrayList<String> record;
    private ArrayList<XqOrderDetailsBean.RepeatListBean> repeatListBean;
    private ArrayList<XqOrderDetailsBean.RepeatListBean> repeatListBean2;

    private JSONArray jsonArrayId;
    /**
     * City and province names from the last load; text_location shows AreaName2 followed by
     * AreaName.
     */
    private String AreaName ;
    private String AreaName2 ;

    /**
     * Order id as text ("" + detailBean.getId()), set by Init. The subscription, delete, finish
     * and confirm requests all send it, so they rely on a load having finished.
     */
    private String businessID;
    /**
     * 0 while the share panel is hidden and 1 while it is shown; the text_yes_top case flips it.
     */
    private int yes_top = 0 ;

    /**
     * Certification values that handler case 8 stores from the personal-center reply;
     * buIsCertified holds the reply's sabIsCertified.
     */
    private String suIsCertified = "";
    private String buIsCertified = "";

    /**
     * Audience setting of the order, taken from detailBean in Init. Case 8 compares it with "企业"
     * and "个人" to choose which certification value must be "2" before grabbing.
     */
    private String strPrompt="";
    /**
     * Hint view that Init hides when it shows a badge for a value of "2".
     */
    private TextView remind;

    /**
     * Built with the no-argument constructor while the activity's fields initialise on the main
     * thread, so it uses that thread's Looper and handleMessage runs there. Worker Runnables
     * return their results only through it.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.e(TAG,"哈哈哈" + msg.what);


            // what names the source: 0 detail load, 2 unsubscribe, 3 subscribe, 4 delete demand, 5
            // bid deletion, 6 order finish, 7 confirm or terminate, 8 personal center. Each case
            // first finishes DialogActivity.dialogActivity without animation if it is set, or else
            // sets StartActivity.close. retCode then decides: "200" takes the success path, "9999"
            // shows an error toast, and "8888" restarts at LoginActivity (case 7 only toasts). Any
            // other code stops after the first step.
            switch (msg.what){
                case 0:
                    if(DialogActivity.dialogActivity!=null)
                    {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }
                    else
                    {
                        StartActivity.close=true;
                    }

                    // A reply that failed carries only retCode, so the other keys are read only
                    // inside the "200" branch.
                    Bundle data0 = msg.getData();
                    String retCode0 = data0.getString("retCode");

                    if (retCode0.equals("200")){


                        whetherCollection = data0.getString("whetherCollection");
                        wehterDelete = data0.getString("wehterDelete");
                        whetherBid = data0.getString("whetherBid");
                        whetherDeleteCommentray = data0.getString("whetherDeleteCommentray");
                        whetherEditCommentray = data0.getString("whetherEditCommentray");
                        whetherAcctptCommentray = data0.getString("whetherAcctptCommentray");
                        whetherCancleCollection = data0.getString("whetherCancleCollection");
                        overDays = data0.getString("overDays");
                        whetherOver = data0.getString("whetherOver");
                        overCooperation = data0.getString("overCooperation");
                        confimOver = data0.getString("confimOver");

                        // Init reads every one of these fields, so all of them are assigned before
                        // it is called.
                        detailBean = (XqOrderDetailsBean.ServiceDetailVOBean) data0.getSerializable("detailBean");
                        tagListBean = new ArrayList<>();
                        tagListBean = (ArrayList<XqOrderDetailsBean.TagListBean>) data0.getSerializable("tagListBean");
                        imageListBean = new ArrayList<>();
                        imageListBean = (ArrayList<XqOrderDetailsBean.ImageListBean>) data0.getSerializable("imageListBean");
                        repeatListBean = new ArrayList<>();
                        repeatListBean = (ArrayList<XqOrderDetailsBean.RepeatListBean>) data0.getSerializable("repeatListBean");

                        // Runs on each successful load, reloads included, so every view Init
                        // touches is redrawn from this reply.
                        Init();



                    }else if(retCode0.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode0.equals("8888")){
                        // NEW_TASK together with CLEAR_TASK starts LoginActivity as the root of a
                        // new task and finishes every activity of the current task, this one
                        // included. The status extra is passed on as it stands.
                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }

                    break;
                case 1:
                    if(DialogActivity.dialogActivity!=null)
                    {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }
                    else
                    {
                        StartActivity.close=true;
                    }

                    Bundle data = msg.getData();
                    String retCode = data.getString("retCode");

                    subID = data.getString("subID");


                    if (retCode.equals("200")){

                        InitSubID();

                    }else if(retCode.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }

                    break;
                case 2:
                    if(DialogActivity.dialogActivity!=null)
                    {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }
                    else
                    {
                        StartActivity.close=true;
                    }

                    Bundle data2 = msg.getData();
                    String retCode2 = data2.getString("retCode");
                    String res = data2.getString("res");

                    if (retCode2.equals("200")){

                        // res comes from optString, so a reply without res gives "" and nothing
                        // reloads. Only the exact text "true" refreshes the details.
                        if (res.equals("true")){

                            // Reload: progress is shown again and the detail request runs again.
                            // Its reply returns through case 0, so Init redraws the collect icons
                            // and the bars.
                            showProgress.showProgress(OrderDetailsActivity2.this);
                            new Thread(netGetServiceDetailById).start();
                        }

                    }else if(retCode2.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode2.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }


                    break;
                case 3:
                    if(DialogActivity.dialogActivity!=null)
                    {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }
                    else
                    {
                        StartActivity.close=true;
                    }

                    Bundle data3 = msg.getData();
                    String retCode3 = data3.getString("retCode");
                    String res3 = data3.getString("res");

                    if (retCode3.equals("200")){

                        // Same handling as case 2, here for the subscribe reply from
                        // netAddSubscription.
                        if (res3.equals("true")){

                            showProgress.showProgress(OrderDetailsActivity2.this);
                            new Thread(netGetServiceDetailById).start();
                        }

                    }else if(retCode3.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode3.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }

                    break;
                case 4:
                    if(DialogActivity.dialogActivity!=null)
                    {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }
                    else
                    {
                        StartActivity.close=true;
                    }

                    Bundle data4 = msg.getData();
                    String retCode4 = data4.getString("retCode");
                    String retMessage = data4.getString("retMessage");

                    if (retCode4.equals("200")){

                        // Shows the server's retMessage unchanged before leaving.
                        Toast.makeText(getApplicationContext(),retMessage,Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // Returns result code 1 with an empty Intent to the caller, then closes.
                        // Result code 1 is also what this class's own onActivityResult treats as a
                        // reason to reload.
                        setResult(1,intent);
                        finish();


                    }else if(retCode4.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode4.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }

                    break;
                case 5:
                    if(DialogActivity.dialogActivity!=null)
                    {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }
                    else
                    {
                        StartActivity.close=true;
                    }

                    Bundle data5 = msg.getData();
                    String retCode5 = data5.getString("retCode");
                    String retMessage5 = data5.getString("retMessage");

                    if (retCode5.equals("200")){

                        // res is read only on success: "true" refreshes the details, and any other
                        // value leaves the screen as it is.
                        String res5 = data5.getString("res");
                        if (res5.equals("true")){

                            showProgress.showProgress(OrderDetailsActivity2.this);
                            new Thread(netGetServiceDetailById).start();

                        }



                    }else if(retCode5.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode5.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }

                    break;
                case 6:
                    if(DialogActivity.dialogActivity!=null)
                    {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }
                    else
                    {
                        StartActivity.close=true;
                    }

                    Bundle data6 = msg.getData();
                    String retCode6 = data6.getString("retCode");
                    String retMessage6 = data6.getString("retMessage");
                    String subID = data6.getString("subID");

                    if (retCode6.equals("200")){

                        // The toast text is constant here; retMessage is not shown.
                        Toast.makeText(getApplicationContext(),"订单已结束",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        setResult(1,intent);
                        finish();


                    }else if(retCode6.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode6.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }

                    break;
                case 7:
                    if(DialogActivity.dialogActivity!=null)
                    {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }
                    else
                    {
                        StartActivity.close=true;
                    }

                    Bundle data7 = msg.getData();
                    String retCode7 = data7.getString("retCode");
                    String retMessage7 = data7.getString("retMessage");

                    if (retCode7.equals("200")){

                        // This case reloads on any "200" reply without checking res, and for
                        // "8888" it shows a toast instead of opening LoginActivity.
                        showProgress.showProgress(OrderDetailsActivity2.this);
                        new Thread(netGetServiceDetailById).start();

                    }else if(retCode7.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode7.equals("8888")){
                        Toast.makeText(getApplicationContext(),"token不正确",Toast.LENGTH_SHORT).show();
                    }

                    break;

                case 8:

                    if(DialogActivity.dialogActivity!=null)
                    {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }
                    else
                    {
                        StartActivity.close=true;
                    }


                    Bundle data1 = msg.getData();
                    String retCode1 = data1.getString("retCode");

                    if (retCode1.equals("200")){

                        // These values come from networkTask; buIsCertified was taken from the
                        // reply's sabIsCertified.
                        suIsCertified = data1.getString("suIsCertified");
                        buIsCertified = data1.getString("buIsCertified");

                        // Gate before grabbing. Audience "企业" needs buIsCertified "2", otherwise
                        // GoCertificationDialog opens with 1. Audience "个人" needs suIsCertified
                        // "2", otherwise the dialog opens with 2. Any other audience, such as
                        // "全部", opens MyGrabSingleActivity directly. Example: audience "个人" with
                        // suIsCertified "1" shows the dialog.
                        if(strPrompt.equals("企业"))
                        {
                            if(buIsCertified!=null&&buIsCertified.equals("2")){


                                // Launches the grab form with source "1" and request code 1, so a
                                // result of 1 from it makes onActivityResult reload the details.
                                Intent intent = new Intent(OrderDetailsActivity2.this,MyGrabSingleActivity.class);
                                intent.putExtra("source","1");
                                intent.putExtra("businessType",businessType);
                                intent.putExtra("mID",mID);
                                Log.e(TAG,"ownerSaId="+detailBean.getSaId());
                                // "" + turns detailBean.getSaId into text, the same way other ids
                                // in this class are sent.
                                intent.putExtra("ownerSaId",""+detailBean.getSaId());

                                startActivityForResult(intent,1);


                            }else{
                                Dialog dialog = new GoCertificationDialog(OrderDetailsActivity2.this,R.style.dialog,1);
                                dialog.show();
                            }
                        }else if(strPrompt.equals("个人"))
                        {
                            if(suIsCertified!=null&&suIsCertified.equals("2")){


                                Intent intent = new Intent(OrderDetailsActivity2.this,MyGrabSingleActivity.class);
                                intent.putExtra("source","1");
                                intent.putExtra("businessType",businessType);
                                intent.putExtra("mID",mID);
                                Log.e(TAG,"ownerSaId="+detailBean.getSaId());
                                intent.putExtra("ownerSaId",""+detailBean.getSaId());

                                startActivityForResult(intent,1);


                            }else{
                                Dialog dialog = new GoCertificationDialog(OrderDetailsActivity2.this,R.style.dialog,2);
                                dialog.show();
                            }
                        }else{

                            Intent intent = new Intent(OrderDetailsActivity2.this,MyGrabSingleActivity.class);
                            intent.putExtra("source","1");
                            intent.putExtra("businessType",businessType);
                            intent.putExtra("mID",mID);
                            Log.e(TAG,"ownerSaId="+detailBean.getSaId());
                            intent.putExtra("ownerSaId",""+detailBean.getSaId());

                            startActivityForResult(intent,1);
                        }


                    }else if(retCode1.equals("9999")){
                        Toast.makeText(MyApplication.getContextObject(),"系统异常",Toast.LENGTH_SHORT).show();
                    }else if(retCode1.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }

                    break;
                default:

                    break;

            }

        }
    };

    /**
     * Fetches one order by posting uuid, sign, saId and sID. uuid is new for each call, and sign
     * is getStringSHA512 applied to uuid followed by MainActivity.token. onCreate, RefreshUi,
     * onActivityResult and handler cases 2, 3, 5 and 7 start it, each after calling showProgress.
     */
    Runnable netGetServiceDetailById = new Runnable(){

        @Override
        public void run() {

            // said is only logged; the form reads MainActivity.saId again directly.
            String said = MainActivity.saId ;//- 用户id
            Log.e(TAG,"said="+said);
            String uuid  = UUID.randomUUID().toString();
            String sign = EncryptionHelper.getStringSHA512(uuid + MainActivity.token);


            RequestBody body = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",sign)
                    .add("saId", MainActivity.saId )
                    .add("sID", mID)
                    .build();

            // Form-encoded POST to Urls.getServiceDetailById; the explicit Content-Type header
            // matches the type FormBody itself declares.
            Request request = new Request.Builder()
                    .url(Urls.getServiceDetailById)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(body)
                    .build();

            try {
                // execute blocks this worker thread until the reply arrives. A status outside
                // 200–299 closes the body and is rethrown as IOException, so it takes the same
                // catch path as a network failure.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }

                // string reads the whole body into memory and closes it. The body can be read only
                // once, so the text is kept in responseData.
                String responseData = response.body().string();
                Log.e(TAG,"需求订单详情：" + responseData);

                JSONObject jsonObjectTwo = new JSONObject(responseData);


                // A reply whose retCode is not "200" is passed to case 0 with only retCode. On a
                // "200" reply every key is read with getString or getJSONArray. A reply missing any
                // of them throws JSONException, no data message reaches the handler, the screen
                // keeps its previous state and a toast reports the failure.
                String retCode = jsonObjectTwo.getString("retCode");//返回码
                if(!retCode.equals("200")){
                    Message errMsg = new Message();
                    Bundle errData = new Bundle();
                    errData.putString("retCode",retCode);
                    errMsg.setData(errData);
                    errMsg.what = 0;
                    handler.sendMessage(errMsg);
                    return;
                }
                String whetherCollection = jsonObjectTwo.getString("whetherCollection");//是否收藏
                String wehterDelete = jsonObjectTwo.getString("wehterDelete");//是否可以删除
                String whetherBid = jsonObjectTwo.getString("whetherBid");//是否已经报价
                String whetherDeleteCommentray = jsonObjectTwo.getString("whetherDeleteCommentray");//是否可以删除评论
                String whetherEditCommentray = jsonObjectTwo.getString("whetherEditCommentray");//是否可以修改评论
                String whetherAcctptCommentray = jsonObjectTwo.getString("whetherAcctptCommentray");//是否可以接受评论
                String whetherCancleCollection = jsonObjectTwo.getString("whetherCancleCollection");//是否可以取消收藏
                String overDays = jsonObjectTwo.getString("overDays");//剩余有效天数
                String whetherOver = jsonObjectTwo.getString("whetherOver");//是否可以完成订单
                String overCooperation = jsonObjectTwo.getString("overCooperation");//终止合作
                String confimOver = jsonObjectTwo.getString("confimOver");//确认成交

                // Each nested JSON value is turned back into text with toString and mapped by
                // Gson. The anonymous TypeToken subclasses keep the ArrayLists' element types,
                // which a plain class literal would lose to erasure.
                Gson gson = new Gson();
                JSONArray tagListJson = jsonObjectTwo.getJSONArray("tagList");
                JSONArray imageListJson = jsonObjectTwo.getJSONArray("imageList");
                JSONArray repeatListJson = jsonObjectTwo.getJSONArray("repeatList");
                JSONObject jsonObject = jsonObjectTwo.getJSONObject("serviceDetailVO");

                XqOrderDetailsBean.ServiceDetailVOBean bean = new XqOrderDetailsBean.ServiceDetailVOBean();//需求信息
                bean = gson.fromJson(jsonObject.toString(),new TypeToken<XqOrderDetailsBean.ServiceDetailVOBean>(){}.getType());

                ArrayList<XqOrderDetailsBean.TagListBean> tagListBean = new ArrayList<>();//标签
                tagListBean = gson.fromJson(tagListJson.toString(),new TypeToken<ArrayList<XqOrderDetailsBean.TagListBean>>(){}.getType());

                ArrayList<XqOrderDetailsBean.ImageListBean> imageListBean = new ArrayList<>();//图片
                imageListBean = gson.fromJson(imageListJson.toString(),new TypeToken<ArrayList<XqOrderDetailsBean.ImageListBean>>(){}.getType());

                ArrayList<XqOrderDetailsBean.RepeatListBean> repeatListBean = new ArrayList<>();//回收评论
                repeatListBean = gson.fromJson(repeatListJson.toString(),new TypeToken<ArrayList<XqOrderDetailsBean.RepeatListBean>>(){}.getType());

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("whetherCollection",whetherCollection);
                data.putString("wehterDelete",wehterDelete);
                data.putString("whetherBid",whetherBid);
                data.putString("whetherDeleteCommentray",whetherDeleteCommentray);
                data.putString("whetherEditCommentray",whetherEditCommentray);
                data.putString("whetherAcctptCommentray",whetherAcctptCommentray);
                data.putString("whetherCancleCollection",whetherCancleCollection);
                data.putString("overDays",overDays);
                data.putString("whetherOver",whetherOver);
                data.putString("overCooperation",overCooperation);
                data.putString("confimOver",confimOver);
                Log.e(TAG,"detailBean:" + bean);
                Log.e(TAG,"tagListBean:" + tagListBean);
                Log.e(TAG,"imageListBean:" + imageListBean);
                Log.e(TAG,"repeatListBean:" + repeatListBean);

                // putSerializable takes Serializable values, so the bean classes must keep
                // implementing Serializable for this to compile; ArrayList already does.
                data.putSerializable("detailBean",bean);
                data.putSerializable("tagListBean",tagListBean);
                data.putSerializable("imageListBean",imageListBean);
                data.putSerializable("repeatListBean",repeatListBean);
                msg.setData(data);
                Log.e(TAG,"哈哈哈");
                msg.what = 0;
                // Queues the message on the main thread, where handleMessage case 0 picks it up.
                handler.sendMessage(msg);


            } catch (IOException e) {
                // handleMessage is never reached on a failure, so the same close-or-flag step the
                // handler does must run here. Otherwise the state set before the thread started
                // would never be undone.
                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }
                // showLoadFailed posts its toast through handler, because this catch runs on the
                // worker thread.
                showLoadFailed();

                e.printStackTrace();

                Log.e(TAG,"失败：" + e);
            } catch (JSONException e) {
                showLoadFailed();

                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }

                e.printStackTrace();
            }
        }

    };

    /**
     * Unsubscribes from the order by posting businessID, businessType and subID with the usual
     * uuid, sign and saId, after logging each value. retCode is required and res is optional; both
     * go to handler case 2.
     */
    Runnable netDeleteSubscription = new Runnable(){

        @Override
        public void run() {

            String uuid  = UUID.randomUUID().toString();
            Log.e(TAG,"saId=" + MainActivity.saId);
            Log.e(TAG,"businessID=" + businessID);
            Log.e(TAG,"businessType=" + businessType);
            Log.e(TAG,"subID=" + subID);
            Log.e(TAG,"uuid=" + uuid);
            Log.e(TAG,"sign=" + EncryptionHelper.getStringSHA512(uuid + MainActivity.token));
            Log.e(TAG,"saId=" + MainActivity.saId);


            RequestBody body = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId )
                    .add("businessID", businessID)
                    .add("businessType", businessType)
                    .add("subID", subID)
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.deleteSubscription)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(body)
                    .build();

            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }

                String responseData = response.body().string();
                Log.e(TAG,"取消关注：" + responseData);

                JSONObject jsonObjectTwo = new JSONObject(responseData);

                String retCode = jsonObjectTwo.getString("retCode");//返回码
                // optString yields "" when res is absent, so the message still reaches case 2,
                // where "" causes no reload. An absent retCode instead throws JSONException into
                // the catch below.
                String res = jsonObjectTwo.optString("res");//res


                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("res",res);
                msg.setData(data);
                msg.what = 2;
                handler.sendMessage(msg);


            } catch (IOException e) {
                // Failures here run only the close-or-flag step the handler would have run. No
                // toast is shown, and the screen keeps its current state.
                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }

                e.printStackTrace();

                Log.e(TAG,"失败：" + e);
            } catch (JSONException e) {

                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }

                e.printStackTrace();
            }
        }

    };

    /**
     * Subscribes to the order with businessID and businessType. The reply's retCode and optional
     * res go to handler case 3, which reloads when res is "true".
     */
    Runnable netAddSubscription = new Runnable(){

        @Override
        public void run() {

            String uuid  = UUID.randomUUID().toString();


            RequestBody body = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("saId", MainActivity.saId )
                    .add("businessID", businessID)
                    .add("businessType", businessType)
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.addSubscription)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(body)
                    .build();

            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }

                String responseData = response.body().string();
                Log.e(TAG,"关注：" + responseData);

                JSONObject jsonObjectTwo = new JSONObject(responseData);

                String retCode = jsonObjectTwo.getString("retCode");//返回码
                String res = jsonObjectTwo.optString("res");//res


                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("res",res);
                msg.setData(data);
                msg.what = 3;
                handler.sendMessage(msg);


            } catch (IOException e) {
                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }

                e.printStackTrace();

                Log.e(TAG,"失败：" + e);
            } catch (JSONException e) {

                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }

                e.printStackTrace();
            }
        }

    };

    /**
     * Deletes the demand, sending businessID as demandId and businessType as demandType. getString
     * requires both retCode and retMessage. The result goes to case 4, which on success shows
     * retMessage, returns result 1 and finishes.
     */
    Runnable netDeleteDemand = new Runnable(){

        @Override
        public void run() {
            String uuid  = UUID.randomUUID().toString();
            Log.e(TAG,"hhh=said=" + MainActivity.saId);
            RequestBody body = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("demandId", businessID )
                    .add("demandType",businessType)
                    .add("saId",MainActivity.saId)
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.deleteDemand)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(body)
                    .build();

            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }

                String responseData = response.body().string();
                Log.e(TAG,"放弃订单：" + responseData);

                JSONObject jsonObjectTwo = new JSONObject(responseData);

                String retCode = jsonObjectTwo.getString("retCode");//返回码
                String retMessage = jsonObjectTwo.getString("retMessage");//retMessage

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("retMessage",retMessage);
                msg.setData(data);
                msg.what = 4;
                handler.sendMessage(msg);


            } catch (IOException e) {
                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }

                e.printStackTrace();

                Log.e(TAG,"失败：" + e);
            } catch (JSONException e) {

                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }

                e.printStackTrace();
            }
        }

    };

    /**
     * Marks the order finished using businessType, saId and businessID. The reply goes to case 6,
     * which on "200" returns result 1 and closes the screen.
     */
    Runnable netOverManufactureById = new Runnable(){

        @Override
        public void run() {
            //完成订单
            String uuid  = UUID.randomUUID().toString();

            RequestBody body = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("businessType", businessType)
                    .add("saId", MainActivity.saId )
                    .add("businessID", businessID)
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.overManufactureById)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(body)
                    .build();

            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }

                String responseData = response.body().string();
                Log.e(TAG,"订单结束：" + responseData);

                JSONObject jsonObjectTwo = new JSONObject(responseData);

                String retCode = jsonObjectTwo.getString("retCode");//返回码
                String retMessage = jsonObjectTwo.getString("retMessage");
                // subID is read with optString, so a reply without it still parses.
                String subID = jsonObjectTwo.optString("subID");

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("retMessage",retMessage);
                data.putString("subID",subID);
                msg.setData(data);
                msg.what = 6;
                handler.sendMessage(msg);


            } catch (IOException e) {
                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }

                e.printStackTrace();

                Log.e(TAG,"失败：" + e);
            } catch (JSONException e) {

                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }

                e.printStackTrace();
            }
        }

    };

    /**
     * Posts jsonArrayId as text in the id field, along with businessType, saId and mID. retCode
     * and retMessage are required and res is optional; case 5 reloads when res is "true".
     */
    Runnable netDeleteBidManufactureById = new Runnable(){

        @Override
        public void run() {

            String uuid  = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("id", jsonArrayId.toString())
                    .add("businessType", businessType)
                    .add("saId",MainActivity.saId)
                    .add("mID",mID)
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.deleteBidManufactureById)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(body)
                    .build();

            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }

                String responseData = response.body().string();
                Log.e(TAG,"放弃订单：" + responseData);

                JSONObject jsonObjectTwo = new JSONObject(responseData);

                String retCode = jsonObjectTwo.getString("retCode");//返回码
                String retMessage = jsonObjectTwo.getString("retMessage");//retMessage
                String res = jsonObjectTwo.optString("res");//res

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("retMessage",retMessage);
                data.putString("res",res);
                msg.setData(data);
                msg.what = 5;
                handler.sendMessage(msg);


            } catch (IOException e) {
                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }
                e.printStackTrace();

                Log.e(TAG,"失败：" + e);
            } catch (JSONException e) {

                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }

                e.printStackTrace();
            }
        }

    };

    /**
     * Sends the confirm-or-terminate decision. demandStatus is read when run builds the form,
     * after shouTermination has set it, and the reply goes to case 7, which reloads on "200".
     */
    Runnable netDemandConfirmCompletion = new Runnable(){

        @Override
        public void run() {

            //确认成交//终止合作
            String uuid  = UUID.randomUUID().toString();
            // saId_A is the demand's poster and saId_B is the current user. detailBean must
            // already be loaded, or getSaId throws NullPointerException on the worker thread.
            RequestBody body = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("demandType",businessType)
                    .add("saId_A", "" + detailBean.getSaId())
                    .add("saId_B", MainActivity.saId)
                    .add("demandId", businessID)
                    .add("demandStatus", "" + demandStatus)
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.demandConfirmCompletion)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(body)
                    .build();

            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }

                String responseData = response.body().string();
                Log.e(TAG,"结束合作与确认终止：" + responseData);

                JSONObject jsonObjectTwo = new JSONObject(responseData);

                String retCode = jsonObjectTwo.getString("retCode");//返回码
                String retMessage = jsonObjectTwo.getString("retMessage");//retMessage

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                data.putString("retMessage",retMessage);
                msg.setData(data);
                msg.what = 7;
                handler.sendMessage(msg);


            } catch (IOException e) {
                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }

                e.printStackTrace();

                Log.e(TAG,"失败：" + e);
            } catch (JSONException e) {

                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }

                e.printStackTrace();
            }
        }

    };

    /**
     * Order matters: the layout must be set before initViews looks up views, and mID must be read
     * before the detail thread starts, because that thread sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_details);
        activity = this;

        // layout_gone is hidden at once, before any data arrives.
        LinearLayout layoutGone = (LinearLayout)findViewById(R.id.layout_gone);
        layoutGone.setVisibility(View.GONE);

        initViews();
        initImageLoader();
        mID = getIntent().getStringExtra("sID");
        Log.e(TAG,"sID:" + mID);
        showProgress.showProgress(this);
        // The only network call at start; the screen is filled when its reply reaches handler case
        // 0.
        new Thread(netGetServiceDetailById).start();
    }
    /**
     * Looks up every view once and attaches the listeners. Each clickable view gets its own
     * MyClickListener, which keeps no state and dispatches purely on the tapped view's id.
     */
    private void initViews(){

        // The order-number caption is set in code rather than in the layout.
        TextView txtDH = (TextView)findViewById(R.id.text_dh);
        txtDH.setText("需求单号：  ");
        image_portrait = (ImageView)findViewById(R.id.image_portrait);

        scrollViewExtend = (ScrollViewExtend)findViewById(R.id.scrollViewExtend);

        text_yes_top = (ImageView)findViewById(R.id.text_yes_top);   //置顶
        text_yes_top.setOnClickListener(new MyClickListener());

        image_certification = (ImageView)findViewById(R.id.image_certification);
        image_certification2 = (ImageView)findViewById(R.id.image_certification2);
        image_certification3 = (ImageView)findViewById(R.id.image_certification3);


        // The three badges open IdentityActivity with Identity "3", "1" and "2" respectively; Init
        // decides which badge is visible.
        image_certification.setOnClickListener(new OnMultiClickListener() {
                                                   @Override
                                                   public void onMultiClick(View v) {
                                                       Intent intent = new Intent(OrderDetailsActivity2.this, IdentityActivity.class);
                                                       intent.putExtra("Identity", "3");
                                                       startActivity(intent);
                                                   }
                                               }

        );
        image_certification2.setOnClickListener(new OnMultiClickListener() {
                                                    @Override
                                                    public void onMultiClick(View v) {
                                                        Intent intent = new Intent(OrderDetailsActivity2.this, IdentityActivity.class);
                                                        intent.putExtra("Identity", "1");
                                                        startActivity(intent);
                                                    }
                                                }

        );
        image_certification3.setOnClickListener(new OnMultiClickListener() {
                                                    @Override
                                                    public void onMultiClick(View v) {
                                                        Intent intent = new Intent(OrderDetailsActivity2.this, IdentityActivity.class);
                                                        intent.putExtra("Identity", "2");
                                                        startActivity(intent);
                                                    }
                                                }

        );
        image_separate = (ImageView)findViewById(R.id.image_separate); //分隔图

        text_title = (TextView)findViewById(R.id.text_title);
        text_order_id = (TextView)findViewById(R.id.text_order_id); //订单号
        text_name = (TextView)findViewById(R.id.text_name);//名字
        text_countdown = (TextView)findViewById(R.id.text_countdown);//倒计时
        text_countdown2 = (TextView)findViewById(R.id.text_countdown2);//结束

        layout_label_tab = (LinearLayout)findViewById(R.id.layout_label_tab);//标签
        text_label_1 = (TextView)findViewById(R.id.text_label_1);
        text_label_2 = (TextView)findViewById(R.id.text_label_2);
        text_label_3 = (TextView)findViewById(R.id.text_label_3);
        text_label_4 = (TextView)findViewById(R.id.text_label_4);
        text_label_5 = (TextView)findViewById(R.id.text_label_5);
        text_label_6 = (TextView)findViewById(R.id.text_label_6);
        text_label_1.setOnClickListener(new MyClickListener());
        text_label_2.setOnClickListener(new MyClickListener());
        text_label_3.setOnClickListener(new MyClickListener());
        text_label_4.setOnClickListener(new MyClickListener());
        text_label_5.setOnClickListener(new MyClickListener());
        text_label_6.setOnClickListener(new MyClickListener());

        text_describe = (TextView)findViewById(R.id.text_describe);


        text_material = (TextView)findViewById(R.id.text_material); //材料内容
        text_number = (TextView)findViewById(R.id.text_number);//数量
        text_separate = (TextView)findViewById(R.id.text_separate); //单位
        text_end_time = (TextView)findViewById(R.id.text_end_time); //发布时间
        text_expect_time = (TextView)findViewById(R.id.text_expect_time); //希望完成时间
        text_prompt = (TextView)findViewById(R.id.text_prompt);  //提示



        text_seen = (TextView)findViewById(R.id.text_seen);//浏览
        text_focus = (TextView)findViewById(R.id.text_focus);//关注
        text_participate = (TextView)findViewById(R.id.text_participate);//投标
        text_location = (TextView)findViewById(R.id.text_location);//定位

        layout_warning = (RelativeLayout)findViewById(R.id.layout_warning);//举报
        layout_warning.setOnClickListener(new MyClickListener());
        layout_image = (RelativeLayout)findViewById(R.id.layout_image);//图片

        gridview_2 = (GridView)findViewById(R.id.gridview_2);
        gridview_3 = (GridView)findViewById(R.id.gridview_3);

        layout_botton_fx = (RelativeLayout)findViewById(R.id.layout_botton_fx);//分享图标实际内容
        layout_botton_fx.setOnClickListener(new MyClickListener());
        layout_bot_fx_wx = (LinearLayout)findViewById(R.id.layout_bot_fx_wx);//分享微信
        layout_bot_fx_wx.setOnClickListener(new MyClickListener());
        layout_bot_fx_pyq= (LinearLayout)findViewById(R.id.layout_bot_fx_pyq);//分享朋友圈
        layout_bot_fx_pyq.setOnClickListener(new MyClickListener());
        layout_bot_fx_qq= (LinearLayout)findViewById(R.id.layout_bot_fx_qq);//分享QQ
        layout_bot_fx_qq.setOnClickListener(new MyClickListener());
        layout_bot_fx_xl= (LinearLayout)findViewById(R.id.layout_bot_fx_xl);//分享新浪
        layout_bot_fx_xl.setOnClickListener(new MyClickListener());
        layout_bot_fx_mb= (LinearLayout)findViewById(R.id.layout_bot_fx_mb);//分享模板
        layout_bot_fx_mb.setOnClickListener(new MyClickListener());

        layout_botton_10 = (LinearLayout)findViewById(R.id.layout_botton_10);
        layout_botton_1 = (LinearLayout)findViewById(R.id.layout_botton_1);
        layout_botton_3 = (LinearLayout)findViewById(R.id.layout_botton_3);
        layout_botton_4 = (LinearLayout)findViewById(R.id.layout_botton_4);
        layout_botton_5 = (LinearLayout)findViewById(R.id.layout_botton_5);
        layout_botton_6= (LinearLayout)findViewById(R.id.layout_botton_6);


        layout_bot_l_sc = (LinearLayout)findViewById(R.id.layout_bot_l_sc);//收藏
        layout_bot_l_sc.setOnClickListener(new MyClickListener());
        layout_bot_r_wyqd = (LinearLayout)findViewById(R.id.layout_bot_r_wyqd);//我要抢单
        layout_bot_r_wyqd.setOnClickListener(new MyClickListener());
        text_bot_l_sc = (ImageView) findViewById(R.id.text_bot_l_sc);//收藏
        text_bot_l_sc2 = (ImageView) findViewById(R.id.text_bot_l_sc2);//收藏
        layout_bot_l_scqd= (LinearLayout)findViewById(R.id.layout_bot_l_scqd);//收藏 抢单
        layout_bot_l_scqd.setOnClickListener(new MyClickListener());
        layout_bot_r_qrxz= (LinearLayout)findViewById(R.id.layout_bot_r_qrxz);//确认修正
        layout_bot_r_qrxz.setOnClickListener(new MyClickListener());

        layout_bot_l_fqdd= (LinearLayout)findViewById(R.id.layout_bot_l_fqdd);//放弃订单
        layout_bot_l_fqdd.setOnClickListener(new MyClickListener());
        layout_bot_r_cnyx = (LinearLayout)findViewById(R.id.layout_bot_r_cnyx);//查看评论
        layout_bot_r_cnyx.setOnClickListener(new MyClickListener());
        layout_bot_l_xcly = (LinearLayout)findViewById(R.id.layout_bot_l_xcly);//想查留言
        layout_bot_l_xcly.setOnClickListener(new MyClickListener());
        layout_bot_r_cxbj= (LinearLayout)findViewById(R.id.layout_bot_r_cxbj);//修改报价
        layout_bot_r_cxbj.setOnClickListener(new MyClickListener());
        layout_bot_l_scdd= (LinearLayout)findViewById(R.id.layout_bot_l_scdd);//删除订单
        layout_bot_l_scdd.setOnClickListener(new MyClickListener());
        layout_bot_r_wcdd= (LinearLayout)findViewById(R.id.layout_bot_r_wcdd);//完成订单
        layout_bot_r_wcdd.setOnClickListener(new MyClickListener());
        layout_bot_l_qrzz= (LinearLayout)findViewById(R.id.layout_bot_l_qrzz);//确认终止
        layout_bot_l_qrzz.setOnClickListener(new MyClickListener());
        layout_bot_r_jshz= (LinearLayout)findViewById(R.id.layout_bot_r_jshz);//接受合作
        layout_bot_r_jshz.setOnClickListener(new MyClickListener());

        remind = (TextView) findViewById(R.id.remind);


    }
    private void InitSubID(){
    }

    /**
     * A Toast must be shown from the main thread, so the call is posted to handler; the worker
     * catch blocks use this method.
     */
    private void showLoadFailed(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),"加载失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the whole screen from the last detail reply. It expects detailBean, all lists and
     * all flags to be non-null and runs only from handler case 0.
     */
    private void Init() {

        AreaName = detailBean.getCityAreaName();
        AreaName2 = detailBean.getPronAreaName();
        // businessID is set here from the loaded order, so every action Runnable that sends
        // businessID depends on at least one Init having run.
        businessID = "" + detailBean.getId() ;


        // getUrn gives a path relative to Urls.url, as it does for the image list below.
        SortAdapter.showCircleImage(this, Urls.url + detailBean.getUrn(), image_portrait);
        // setOnClickListener replaces the previous listener, so reloads that call Init again do
        // not stack handlers.
        image_portrait.setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View v) {

                Intent intent = new Intent(OrderDetailsActivity2.this, PersonalIntroduceActivity.class);
                intent.putExtra("source", "0");
                intent.putExtra("saId", "" + detailBean.getSaId());
                startActivity(intent);
            }
        });

        text_name.setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View v) {

                Intent intent = new Intent(OrderDetailsActivity2.this, PersonalIntroduceActivity.class);
                intent.putExtra("source", "0");
                intent.putExtra("saId", "" + detailBean.getSaId());
                startActivity(intent);
            }
        });



        if(imageListBean.size()!=0){
            String urlTs = imageListBean.get(0).getUrn();
        }

        // The poster check compares text: MainActivity.saId "15" equals "" + getSaId() when
        // getSaId is 15. The poster sees bar 3 when wehterDelete or whetherAcctptCommentray is
        // "1"; otherwise the bars keep their current visibility.
        if(MainActivity.saId.equals(""+detailBean.getSaId())){
            //我的编辑
            if(wehterDelete.equals("1")||whetherAcctptCommentray.equals("1")){
                layout_botton_3.setVisibility(View.VISIBLE);
                layout_botton_4.setVisibility(View.GONE);
                layout_botton_1.setVisibility(View.GONE);
            }
            scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);
        }else{
            //用户编辑

            Log.e(TAG,"detailBean.getId()" + detailBean.getId());
            businessID = "" +(detailBean.getId());

            // The icons change only when a flag is "1". whetherCancleCollection is checked second,
            // so if both flags are "1" the xqxg09 image wins, and if both are "0" the icons keep
            // what they showed before.
            if(whetherCollection.equals("1")){
                text_bot_l_sc.setImageResource(R.mipmap.xqxg08);//收藏
                text_bot_l_sc2.setImageResource(R.mipmap.xqxg08);//收藏
            }

            if(whetherCancleCollection.equals("1")){
                text_bot_l_sc.setImageResource(R.mipmap.xqxg09);//收藏
                text_bot_l_sc2.setImageResource(R.mipmap.xqxg09);//收藏
            }

            // Reset before every scan, so a reply found in an earlier load does not carry over.
            rz = 9999;
            // For a viewer who is not the poster, repeatListBean decides the bar: whether the user
            // has a reply and whether they may change it.
            if(repeatListBean.size()!=0){

                // Scans every reply and keeps the index of the current user's. If the user has
                // more than one reply, the last one wins. If none match, rz stays 9999.
                for(int a = 0;a < repeatListBean.size();a++){
                    if(MainActivity.saId.equals(""+repeatListBean.get(a).getSaId())){

                        rz = a;

                    }

                }

                // A viewer who may delete or edit their reply gets bar 4, with bars 1 and 3
                // hidden.
                if(whetherDeleteCommentray.equals("1") || whetherEditCommentray.equals("1")){
                    layout_botton_4.setVisibility(View.VISIBLE);
                    layout_botton_1.setVisibility(View.GONE);
                    layout_botton_3.setVisibility(View.GONE);
                    ArrayList<XqOrderDetailsBean.RepeatListBean> repeatListBean2 = new ArrayList<>();
                    repeatListBean2.add(repeatListBean.get(rz));//评论加入集合中

                    Log.e(TAG,"有评论：" + repeatListBean.size());
                    scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);

                }else {
                    // The user has a reply but no right to delete or edit it: the bottom bars stay
                    // as they are, and only the view scrolls up.
                    if(rz!=9999){

                        ArrayList<XqOrderDetailsBean.RepeatListBean> repeatListBean2 = new ArrayList<>();
                        repeatListBean2.add(repeatListBean.get(rz));//评论加入集合中

                        Log.e(TAG,"有评论：" + repeatListBean.size());


                        scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);

                    }else{

                        //无评论
                        layout_botton_1.setVisibility(View.VISIBLE);
                        // No reply by this user: bar 1 is shown and bars 3 and 4 are hidden.
                        layout_botton_3.setVisibility(View.GONE);
                        layout_botton_4.setVisibility(View.GONE);
                        repeatListBean2 = new ArrayList<>();//只为评论预留一个空间

                        scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);

                    }
                }
            }else{
                //无评论
                layout_botton_1.setVisibility(View.VISIBLE);
                // An order with no replies at all ends with the same bars as one where none of the
                // replies is the user's.
                layout_botton_3.setVisibility(View.GONE);
                layout_botton_4.setVisibility(View.GONE);
                repeatListBean2 = new ArrayList<>();//只为评论预留一个空间

                scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);

            }

        }



        text_title.setText("" + detailBean.getSubject());//标题
        text_order_id.setText("" + detailBean.getId());//订单号

        // The fallback name drops the phone number's last four characters and appends "****":
        // "12345678901" becomes "1234567****". The certified names below replace it.
        String str3 = detailBean.getPhoneNum();//用户名--
        String str2 = str3.substring(0, str3.length()-4);
        text_name.setText("" + str2 + "****");//用户名--
        // Name choice: personal and business both "2" gives suName-buName, and only personal "2"
        // gives suName. Only business "2" gives personName-buName, or suName-buName when
        // personName is null. With neither, the masked phone stays.
        if(detailBean.getUIsCertified()!=null&&detailBean.getUIsCertified().equals("2")&&
           detailBean.getBuIsCertified()!=null&&detailBean.getBuIsCertified().equals("2")){

            text_name.setText(detailBean.getSuName()+"-"+detailBean.getBuName());

        }else {
            if(detailBean.getUIsCertified()!=null&&detailBean.getUIsCertified().equals("2")){
                text_name.setText("" + detailBean.getSuName());//用户名就是个人名称--
            }

            if (detailBean.getBuIsCertified() != null && detailBean.getBuIsCertified().equals("2")) {
                if (detailBean.getPersonName() == null) {
                    text_name.setText(detailBean.getSuName() + "-" + detailBean.getBuName());
                } else {
                    text_name.setText(detailBean.getPersonName() + "-" + detailBean.getBuName());
                }
            }
        }


        // getDueDate is turned into text and parsed as a long, so it must be a whole number; "" +
        // null gives "null", which Long.valueOf rejects with NumberFormatException.
        // TimeUtil.getDateToString4 then formats the value.
        String strTime3 = "" + detailBean.getDueDate();//发布时间dueDate
        long l = Long.valueOf(strTime3);
        String strJs = new TimeUtil().getDateToString4(l);//发布时间：
        Log.e(TAG,"strJs=" + strJs);
        text_end_time.setText("" + strJs );//发布时间!!!!--
        // overDays is shown as sent unless it contains "已过期". In that case the countdown is
        // cleared, the end text is shown and bar 10 is hidden, though the flag check at the end of
        // Init can show bar 10 again.
        boolean a =  overDays.contains("已过期");
        if(a==false){
            text_countdown.setText("" + overDays ) ;//剩余有效天数 --
            text_countdown2.setText("");
        }else{
            text_countdown.setText("" );//剩余有效天数 --
            text_countdown2.setText("订单已结束");
            layout_botton_10.setVisibility(View.GONE);

        }



        // Badge choice: business "2" shows badge 3, otherwise personal "2" shows badge 2,
        // otherwise badge 1. Example: business "1" with personal "2" gives badge 2. remind is
        // hidden only with badge 2 or 3.
        if(detailBean.getBuIsCertified()!=null) {// 1未认证 2已认证
            if (detailBean.getBuIsCertified().equals("2")) {                   //image_certification //认证标识
                image_certification3.setVisibility(View.VISIBLE);
                remind.setVisibility(View.GONE);
            }else{
               if(detailBean.getUIsCertified()!=null){
                   if(detailBean.getUIsCertified().equals("2")){
                       image_certification2.setVisibility(View.VISIBLE);
                       remind.setVisibility(View.GONE);
                   }else{
                       image_certification.setVisibility(View.VISIBLE);
                   }
               }else{
                   image_certification.setVisibility(View.VISIBLE);
               }
            }
        }else{
            if(detailBean.getUIsCertified()!=null){
                if(detailBean.getUIsCertified().equals("2")){
                    image_certification2.setVisibility(View.VISIBLE);
                    remind.setVisibility(View.GONE);
                }else{
                    image_certification.setVisibility(View.VISIBLE);
                }
            }else{
                image_certification.setVisibility(View.VISIBLE);
            }
        }

        // Up to six tags fill text_label_1 to text_label_6 in order, and tags past the sixth are
        // not shown. With three tags, labels 1 to 3 become visible and labels 4 to 6 keep their
        // layout visibility.
        if(tagListBean.size()==0){
            layout_label_tab.setVisibility(View.GONE);
        }
                                                                        //layout_label_tab//text_label_1 标签1
        if(tagListBean.size()>0){
            text_label_1.setVisibility(View.VISIBLE);
            text_label_1.setText("" + tagListBean.get(0).getTagName());
        }
        if(tagListBean.size()>1){
            text_label_2.setVisibility(View.VISIBLE);
            text_label_2.setText("" + tagListBean.get(1).getTagName());
        }
        if(tagListBean.size()>2){
            text_label_3.setVisibility(View.VISIBLE);
            text_label_3.setText("" + tagListBean.get(2).getTagName());
        }
        if(tagListBean.size()>3){
            text_label_4.setVisibility(View.VISIBLE);
            text_label_4.setText("" + tagListBean.get(3).getTagName());
        }
        if(tagListBean.size()>4){
            text_label_5.setVisibility(View.VISIBLE);
            text_label_5.setText("" + tagListBean.get(4).getTagName());
        }
        if(tagListBean.size()>5){
            text_label_6.setVisibility(View.VISIBLE);
            text_label_6.setText("" + tagListBean.get(5).getTagName());
        }
        // getIntroduction must be non-null, because toString is called on it.
        text_describe.setText("" + detailBean.getIntroduction().toString());

        // Same conversion as the due date, so the expected completion date must also be a whole
        // number.
        String strTime4 = "" + detailBean.getExpectCompleteDate();//希望完工时间！！！！！
        long qwjh = Long.valueOf(strTime4);
        String strQw = new TimeUtil().getDateToString4(qwjh);
        Log.e(TAG,"strTime4=" + strTime4);
        Log.e(TAG,"qwjh=" + qwjh);
        Log.e(TAG,"strQw=" + strQw);


        text_expect_time.setText("" + strQw );//希望完工时间！！！！！

        text_material.setText(""+ detailBean.getMaterial());//材料
        text_number.setText(""+ detailBean.getQuantity());//需求数量！！！！
        text_separate.setText(""+ detailBean.getUnit());//单位!!!!!
        // strPrompt must be non-null here, because equals is called on it; it also drives the grab
        // check in case 8.
        strPrompt = detailBean.getAudienceOrientation();


        if (strPrompt.equals("个人")) {
            String str = "发单人仅限企业身份与个人身份用户抢单";
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            // Span ends are exclusive: 5–9 colours 企业身份 (characters 5 to 8) and 10–14 colours 个人身份
            // (characters 10 to 13).
            style.setSpan(new ForegroundColorSpan(Color.RED), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.RED), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text_prompt.setText(style);

            // Tapping the hint opens IdentityActivity with Identity "1"; the final branch uses
            // "2".
            text_prompt.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    //认证个人对话框
                    Intent intent = new Intent(OrderDetailsActivity2.this, IdentityActivity.class);
                    intent.putExtra("Identity", "1");
                    startActivity(intent);
                }
            });
        } else if (strPrompt.equals("全部")) {
            text_prompt.setText("发单人已将订单设置为所有用户可以抢单，快快抢单吧");
        } else {
            String str = "发单人仅限企业身份用户抢单";
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            // In this shorter text, 5–9 again colours 企业身份.
            style.setSpan(new ForegroundColorSpan(Color.RED), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text_prompt.setText(style);

            text_prompt.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    //认证企业对话框
                    Intent intent = new Intent(OrderDetailsActivity2.this, IdentityActivity.class);
                    intent.putExtra("Identity", "2");
                    startActivity(intent);
                }
            });
        }

        // AreaName2 comes first, then AreaName, with no separator.
        text_location.setText(""+ AreaName2 + AreaName);//地区-区域！！！！
        text_seen.setText("" + detailBean.getReadCount());//浏览量！！！！
        text_focus.setText("" + detailBean.getCollectCount());//关注量！！！！
        text_participate.setText("" + detailBean.getBidCount());//参与量！！！！

        // Layout by image count: 0 hides the image block, 1 loads into image_separate with Glide,
        // 2 or 4 use gridview_2, and 3, 5 or more use gridview_3. Example: three images go to
        // gridview_3.
        if(imageListBean.size()==0){
            layout_image.setVisibility(View.GONE); //layout_image
        }else if(imageListBean.size()==1){

            gridview_3.setVisibility(View.GONE);
            gridview_2.setVisibility(View.GONE);
            String strUrl2 = Urls.url + imageListBean.get(0).getUrn();

            // Glide shows custom_img until the download finishes.
            Glide.with(this)
                    .load(strUrl2)
                    .placeholder(R.mipmap.custom_img)
                    .into(image_separate);


            image_separate.setOnClickListener(new OnMultiClickListener() {

                @Override
                public void onMultiClick(View v) {

                    OrderDetailsActivity2.this.list = null;
                    OrderDetailsActivity2.this.list = new ArrayList<>();
                    // The anonymous listener captures strUrl2, so it must stay effectively final.
                    // The pager opens at index 0 of this one-item list.
                    list.add(strUrl2);
                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(OrderDetailsActivity2.this,list, 0);
                    imagPagerUtil.show();

                }

            });

        }else if(imageListBean.size()==2||imageListBean.size()==4){
            image_separate.setVisibility(View.GONE); //separage
            gridview_3.setVisibility(View.GONE);
            orderDetailsAdapter = null;
            orderDetailsAdapter = new OrderDetailsAdapter2(OrderDetailsActivity2.this,imageListBean);
            gridview_2.setAdapter(orderDetailsAdapter);
            gridview_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The pager gets every image's full URL and opens at the tapped position. That
                    // position matches the adapter's order, because both come from imageListBean.
                    OrderDetailsActivity2.this.list = null;
                    OrderDetailsActivity2.this.list = new ArrayList<>();
                    for(int a = 0;a < imageListBean.size();a++){
                        Log.e(TAG,"图片url=" + imageListBean.get(a).getUrn());
                        String str = Urls.url + imageListBean.get(a).getUrn();
                        list.add(str);
                    }


                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(OrderDetailsActivity2.this,list, position);
                    imagPagerUtil.show();

                }
            });

        }else{

            image_separate.setVisibility(View.GONE); //separage
            gridview_2.setVisibility(View.GONE);
            orderDetailsAdapter = null;
            orderDetailsAdapter = new OrderDetailsAdapter2(OrderDetailsActivity2.this,imageListBean);
            gridview_3.setAdapter(orderDetailsAdapter);
            gridview_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Same rebuild as for gridview_2.
                    OrderDetailsActivity2.this.list = null;
                    OrderDetailsActivity2.this.list = new ArrayList<>();
                    for(int a = 0;a < imageListBean.size();a++){
                        Log.e(TAG,"图片url=" + imageListBean.get(0).getUrn());
                        String str = Urls.url + imageListBean.get(a).getUrn();
                        list.add(str);
                    }


                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(OrderDetailsActivity2.this,list, position);
                    imagPagerUtil.show();

                }
            });

        }


        // An order that can be finished shows bar 10 and hides bar 5.
        if(whetherOver.equals("1")){//可以完成订单
                    layout_botton_10.setVisibility(View.VISIBLE);//底部
                    layout_botton_5.setVisibility(View.GONE);//底部-----完成可以订单
        }


        // An ended cooperation or a confirmed deal switches to bar 6 and hides bars 1, 3, 4 and 5,
        // overriding the bar chosen earlier in Init.
        if(overCooperation.equals("1")||confimOver.equals("1")){
            layout_botton_6.setVisibility(View.VISIBLE);//底部租车完成可以订单
            layout_botton_1.setVisibility(View.GONE);
            layout_botton_3.setVisibility(View.GONE);
            layout_botton_4.setVisibility(View.GONE);
            layout_botton_5.setVisibility(View.GONE);

        }


        // Runs last. If all nine flags are "0" bar 10 is hidden; otherwise it is shown, which also
        // undoes the expiry hide above. whetherCancleCollection is not among the nine. Example: an
        // expired order with whetherCollection "1" still shows bar 10.
        if(whetherCollection.equals("0")&&wehterDelete.equals("0")&&whetherBid.equals("0")&&whetherDeleteCommentray.equals("0")&&
           whetherEditCommentray.equals("0")&&whetherAcctptCommentray.equals("0")&&whetherOver.equals("0")&&
           overCooperation.equals("0")&&confimOver.equals("0")){//全部都是0
            layout_botton_10.setVisibility(View.GONE);
        }else{
            layout_botton_10.setVisibility(View.VISIBLE);

        }
        Log.e(TAG,"whetherCollection=" + whetherCollection);  //收藏
        Log.e(TAG,"wehterDelete=" + wehterDelete); //放弃订单
        Log.e(TAG,"whetherBid=" + whetherBid); //修改报价
        Log.e(TAG,"whetherDeleteCommentray=" + whetherDeleteCommentray); //查看评论
        Log.e(TAG,"whetherEditCommentray=" + whetherEditCommentray); //想查留言
        Log.e(TAG,"whetherAcctptCommentray=" + whetherAcctptCommentray); //想查留言

    }


    /**
     * Sets up the Universal Image Loader singleton with thread priority NORM_PRIORITY - 2 (5 - 2 =
     * 3) and only one cached size per image in memory. Disk cache file names come from the MD5 of
     * the URI, and LIFO order loads the newest request first. Each onCreate calls it.
     */
    public void initImageLoader(){
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory() //拒绝缓存多个图片
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) //将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO) //设置图片下在和显示的工作队列排序
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Sizes a list so it shows all rows. Each row from the adapter is measured unconstrained and
     * the heights are summed, then divider height times row count is added. Example: three 100 px
     * rows with a 2 px divider give 306 px.
     */
    private void setPullLvHeight(Adapter adapter, MyListView pull) {
        int totalHeight = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            // A null convertView makes the adapter build a fresh row each time, so the measurement
            // does not depend on recycled views.
            View listItem = adapter.getView(i, null, pull);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = pull.getLayoutParams();
        params.height = pull.getDividerHeight() * (pull.getCount()) + totalHeight;
        pull.setLayoutParams(params);

    }

    /**
     * 去抢单的回调
     * */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG,"1111111111111111111111111111111=");
        Log.e(TAG,"requestCode=" + requestCode);

        // The grab and edit-quote launches both use request code 1, and only a result of 1 from
        // them triggers a reload, so a cancelled form leaves the screen unchanged.
        if(requestCode==1&&resultCode==1){
            showProgress.showProgress(OrderDetailsActivity2.this);
            new Thread(netGetServiceDetailById).start();
        }
    }

    /**
     * Back finishes the screen and consumes the event without setting a result, so unless a result
     * was set earlier the caller gets RESULT_CANCELED. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG,"已监听到返回");
        boolean result = false ;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Log.e(TAG,"返回监听成功");
            finish();
            result = true ;
        }else{
            Log.e(TAG,"返回监听成功");
            result = super.onKeyDown(keyCode,event);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause each report to MobclickAgent, so the analytics library sees every
        // resume matched by a pause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);}

    /**
     * Public way to repeat the initial load: it shows progress and runs the detail request again.
     */
    public void RefreshUi(){
        showProgress.showProgress(this);
        new Thread(netGetServiceDetailById).start();
    }

    /**
     * Confirmation before giving up the order. Cancel only dismisses; Yes dismisses, shows
     * progress and starts netDeleteDemand, whose reply reaches case 4. Both listeners capture the
     * dialog local, so it must stay effectively final.
     */
    private void shouDialog(){
        Dialog dialog = new Dialog(this,R.style.dialog);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_deleting_message,null);
        dialog.setContentView(view);

        TextView text_no = (TextView) view.findViewById(R.id.text_no);
        TextView text_yes = (TextView)view.findViewById(R.id.text_yes);
        TextView text_title = (TextView)view.findViewById(R.id.text_title);

        text_title.setText("您是否要放弃此条订单？");
        text_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        text_yes.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dialog.dismiss();
                showProgress.showProgress(OrderDetailsActivity2.this);
                new Thread(netDeleteDemand).start();
            }
        });

        dialog.show();
    }

    /**
     * 发起人接受\终止合作
     * */
    private void shouTermination(final int a){
        // a == 1 asks to terminate and sends demandStatus "N"; any other value asks to confirm the
        // deal and sends "Y". Back and outside taps cannot cancel the dialog, so the user must
        // pick a button.
        Dialog dialog = new Dialog(this,R.style.dialog);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_termination,null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView text_title = (TextView)view.findViewById(R.id.text_title);
        TextView text_no = (TextView)view.findViewById(R.id.text_no);
        TextView text_yes = (TextView)view.findViewById(R.id.text_yes);

        if (a == 1){
            text_title.setText("您确定要终止合作么");
        }else {
            text_title.setText("您确认成交吗？");
        }

        text_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        text_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                showProgress.showProgress(OrderDetailsActivity2.this);
                // demandStatus is assigned before Thread.start, and start makes that write visible
                // to the new thread.
                if(a==1){
                    //终止合作
                    demandStatus = "N";
                    new Thread(netDemandConfirmCompletion).start();
                }else{
                    //确认成交
                    demandStatus = "Y";
                    new Thread(netDemandConfirmCompletion).start();
                }

            }
        });

        dialog.show();
    }

    /**
     * Shared click dispatcher for initViews; the switch picks the action from the tapped view's
     * id.
     */
    class MyClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(OrderDetailsActivity2.this, SearchActivity2.class);
            final Bundle bundle = new Bundle();

            switch (v.getId()) {

                case R.id.image_fin://返回

                    finish();
                    break;

                case R.id.text_yes_top://置顶

                    // Toggles the share panel, and yes_top mirrors its visibility.
                    if (yes_top == 0) {
                        layout_botton_fx.setVisibility(View.VISIBLE);
                        yes_top = 1;

                    } else {
                        layout_botton_fx.setVisibility(View.GONE);
                        yes_top = 0;
                    }


                    break;

                case R.id.layout_bot_l_sc://收藏
                    // Still null before the first load, so a tap before the details arrive does
                    // nothing.
                    if (whetherCancleCollection == null) {
                        break;
                    }

                    // whetherCancleCollection "0" subscribes and any other value unsubscribes. The
                    // reply returns through case 3 or case 2 and reloads the icons.
                    if(whetherCancleCollection.equals("0")){//收藏
                        showProgress.showProgress(OrderDetailsActivity2.this);
                        new Thread(netAddSubscription).start();
                    }else{//取消收藏
                        showProgress.showProgress(OrderDetailsActivity2.this);
                        new Thread(netDeleteSubscription).start();
                    }
                    break;


                case R.id.layout_bot_r_wyqd://我要抢单

                    // Fetches the user's certification first; handler case 8 then chooses between
                    // a certification dialog and the grab form.
                    showProgress.showProgress(OrderDetailsActivity2.this);
                    new Thread(networkTask).start();

                    break;

                case R.id.layout_bot_l_fqdd://放弃订单

                    shouDialog();
                    break;
                case R.id.layout_bot_r_cnyx://查看评论

                    // When replies exist, this only scrolls to the top.
                    if (repeatListBean.size() != 0) {

                        if (imageListBean.size() != 0) {
                            String urlTs2 = imageListBean.get(0).getUrn();
                        }

                        scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);

                    }
                    break;
                case R.id.layout_bot_l_xcly://想查留言
                    // Same subscribe-or-unsubscribe choice as the collect button.
                    if (whetherCancleCollection == null) {
                        break;
                    }

                    if(whetherCancleCollection.equals("0")){//收藏
                        showProgress.showProgress(OrderDetailsActivity2.this);
                        new Thread(netAddSubscription).start();
                    }else{//取消收藏
                        showProgress.showProgress(OrderDetailsActivity2.this);
                        new Thread(netDeleteSubscription).start();
                    }

                    break;
                case R.id.layout_bot_r_cxbj://修改报价

                    // Uses the reply at rz, the current user's, and opens the grab form under
                    // request code 1 with source "2", the reply's cid as id and its text.
                    String id = "" + repeatListBean.get(rz).getCid();

                    Intent intent3 = new Intent(OrderDetailsActivity2.this,MyGrabSingleActivity.class);
                    intent3.putExtra("source","2");
                    intent3.putExtra("businessType",businessType);
                    intent3.putExtra("mID",mID);
                    intent3.putExtra("id",id);
                    intent3.putExtra("text",""+repeatListBean.get(rz).getCommentaryText());
                    intent3.putExtra("ownerSaId",""+detailBean.getSaId());
                    startActivityForResult(intent3,1);

                    break;
                case R.id.layout_bot_l_scdd://删除订单
                    // Starts the delete directly, without the confirmation dialog the give-up
                    // button shows.
                    showProgress.showProgress(OrderDetailsActivity2.this);
                    new Thread(netDeleteDemand).start();
                    break;

                case R.id.layout_bot_r_wcdd://完成订单
                    showProgress.showProgress(OrderDetailsActivity2.this);
                    new Thread(netOverManufactureById).start();
                    break;

                case R.id.layout_bot_l_qrzz://确认终止

                    shouTermination(1);
                    break;

                case R.id.layout_bot_r_jshz://接受合作

                    shouTermination(2);
                    break;





                case R.id.layout_warning://举报
                    if (wehterDelete == null) {
                        break;
                    }
                    // Reporting is refused with a toast when wehterDelete or
                    // whetherAcctptCommentray is "1", the same condition that gives the poster bar
                    // 3.
                    if (wehterDelete.equals("1")||whetherAcctptCommentray.equals("1")) {
                        Toast.makeText(getApplicationContext(), "您不能举报自己的需求", Toast.LENGTH_SHORT).show();
                    } else {

                        Intent intent6 = new Intent(OrderDetailsActivity2.this, ProsecutionActivity.class);
                        intent6.putExtra("businessType", businessType);
                        intent6.putExtra("businessID", "" + detailBean.getId());
                        startActivity(intent6);
                    }
                    break;

                case R.id.layout_botton_fx://分享图标实际内容
                    // Tapping the open panel itself closes it.
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top = 0;

                    break;

                case R.id.layout_bot_fx_wx://分享微信

                    // The share targets only close the panel here and reset yes_top.
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top = 0;
                    break;

                case R.id.layout_bot_fx_pyq://分享朋友圈
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top = 0;
                    break;

                case R.id.layout_bot_fx_qq://分享QQ
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top = 0;
                    break;

                case R.id.layout_bot_fx_xl://分享新浪
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top = 0;
                    break;

                case R.id.layout_bot_fx_mb://分享模板
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top = 0;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Loads the current user's certification by posting saId, uuid and sign. On retCode "200" it
     * adds suIsCertified, and the sabIsCertified value under the key buIsCertified; other codes
     * send only retCode. Every parsed reply goes to case 8.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {



            String uuid  = UUID.randomUUID().toString();
            RequestBody body = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();

            Request request = new Request.Builder()
                    .url(Urls.getPersonalCenter)
                    .header("Content-Type","application/x-www-form-urlencoded")
                    .post(body)
                    .build();

            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code" + response);
                }

                String responseData = response.body().string();
                Log.i(TAG, responseData);
                JSONObject jsonObject = new JSONObject(responseData);
                String retCode = jsonObject.getString("retCode");

                Message message = new Message();
                message.what=8;
                Bundle data = new Bundle();
                data.putString("retCode",retCode);
                if(retCode.equals("200")){

                    String suIsCertified = jsonObject.getString("suIsCertified");
                    // The business value arrives as sabIsCertified and is stored under the name
                    // buIsCertified for the handler.
                    String sabIsCertified = jsonObject.getString("sabIsCertified");
                    data.putString("suIsCertified",suIsCertified);
                    data.putString("buIsCertified",sabIsCertified);

                }

                message.setData(data);
                handler.sendMessage(message);

            } catch (IOException e) {
                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }
                else
                {
                    StartActivity.close=true;
                }
                e.printStackTrace();
            }
        }
    };

}
