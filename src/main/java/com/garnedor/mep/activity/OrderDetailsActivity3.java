/*
 * Shows one order loaded from the server and lets the viewer subscribe or unsubscribe, report the
 * order, or open the bid screen. onCreate reads the order id and business type from the launching
 * Intent, shows a progress dialog and starts netGetAdDetailById on a new thread. That runnable
 * posts a Message to handler, and handler's case 0 stores the flags and parsed beans in fields and
 * calls Init to fill the views. Every other runnable follows the same pattern under its own what
 * code. Clicks go through MyClickListener, which reads the fields Init relied on, so most actions
 * only work after the first load has arrived.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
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
import com.garnedor.mep.Bean.GgOrderDetailsBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.OrderDetailsAdapter3;
import com.garnedor.mep.adapter.OrderRepeatAdapter3;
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
 * Keeps the last loaded order in fields that Init, MyClickListener and the runnables all read:
 * detailBean, the tag, image and comment lists, and the flag strings. These fields stay null until
 * handler case 0 handles a reply whose retCode is "200". A later successful load replaces them all
 * at once, before Init runs again.
 */
public class OrderDetailsActivity3 extends AppCompatActivity {

    private String TAG="OrderDetailsActivity3";
    private ImageView image_fin,image_portrait,text_yes_top,image_certification,image_certification2,image_certification3;
    private TextView remind;
    private ScrollViewExtend scrollViewExtend;
    //----
    private ImageView image_separate,text_bot_l_sc,text_bot_l_sc2;
    private TextView text_title,text_order_id,text_name;
    private TextView text_countdown,text_countdown2,text_label_1,
            text_label_2,text_label_3,text_label_4,text_label_5,text_label_6;
    private TextView text_describe,text_end_time,text_expect_time,text_prompt,text_seen,text_focus,text_participate;
    private TextView text_location,text_address,text_material,text_number,text_separate;
    private RelativeLayout layout_warning,layout_botton_fx,layout_image;private LinearLayout layout_label_tab;
    private LinearLayout layout_botton_10,layout_botton_1,layout_botton_3,layout_botton_4,layout_botton_5,layout_botton_6,
            layout_bot_r_cnyx,layout_bot_l_xcly,layout_bot_r_cxbj,layout_bot_l_sc,layout_bot_l_scqd,layout_bot_r_qrxz,layout_bot_l_fqdd;
    private LinearLayout layout_bot_fx_wx,layout_bot_fx_pyq,layout_bot_fx_qq,layout_bot_fx_xl,layout_bot_fx_mb;
    private LinearLayout layout_bot_r_wyqd,layout_bot_l_scdd,layout_bot_r_wcdd,layout_bot_l_qrzz,layout_bot_r_jshz;
    private GridView gridview_2,gridview_3;
    //------------------------------------------------------------
    private  ArrayList<GgOrderDetailsBean.TagListBean> tagListBean;
    private  ArrayList<GgOrderDetailsBean.RepeatListBean> repeatListBean;
    private  ArrayList<GgOrderDetailsBean.ImageListBean> imageListBean;
    private GgOrderDetailsBean.AdDetailBean detailBean;
    private OrderDetailsAdapter3 orderDetailsAdapter;
    private OrderRepeatAdapter3 orderRepeatAdapter;
    private String AreaName,AreaName2;
    /**
     * Static reference to the newest instance, set in onCreate. Code outside the class can reach
     * this screen through it, for example to call RefreshUi. It is only replaced when another
     * instance runs onCreate.
     */
    public static Activity activity;
    /**
     * Flag strings copied from the detail reply in handler case 0. The code only compares them
     * with "0" or "1". Each stays null until the first successful load, which is why the click
     * cases that read them check for null first.
     */
    private String whetherDeleteCommentray,whetherEditCommentray,overCooperation,confimOver,whetherAcctptCommentray,
            whetherCollection,wehterDelete,whetherCancleCollection,whetherBid,overDays,whetherOver;
    /**
     * Rebuilt by Init for viewers who do not own the order. It holds exactly the viewer's own
     * comment when one is found, and is empty otherwise.
     */
    private ArrayList<GgOrderDetailsBean.RepeatListBean> repeatListBean2;
    private ArrayList<String> record;
    /**
     * Serialized as JSON text into the id parameter by netDeleteBidManufactureById, so it must be
     * assigned before that runnable starts.
     */
    private JSONArray jsonArrayId;
    /**
     * Sent as is by netDeleteSubscription, starting from the empty string. The subID read in
     * handler case 6 is a local variable and does not change this field.
     */
    private String subID="";
    /**
     * Sent by netDemandConfirmCompletion as demandStatus; it starts as the empty string.
     */
    private String demandStatus="";
    //自己评论在repeatListBean中的位置,9999为没有
    private int rz=9999;
    /**
     * Holds 0 while the share panel layout_botton_fx is hidden and 1 while it is shown. The panel
     * and each share entry set it back to 0 when they hide the panel, so the next tap on
     * text_yes_top opens the panel again.
     */
    private int yes_top=0;


    /**
     * The order of steps matters here. The static reference is set and the views are bound before
     * the request thread starts, because the reply ends in Init, which writes to those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        activity = this;
        initViews();
        initImageLoader();
        //
        Intent intent = getIntent();
        // mID is the order id. It is sent as adID in every detail request and passed to the bid
        // screen as mID.
        mID = intent.getStringExtra("adID");
        // This replaces the field default "5". getStringExtra returns null when the caller did not
        // put a businessType extra.
        businessType = intent.getStringExtra("businessType");
        Log.e(TAG, "adID:" + mID);
        //发送请求获取数据
        showProgress.showProgress(OrderDetailsActivity3.this);
        // The OkHttp call inside the runnable blocks, so it runs on a plain thread. Its result
        // reaches the main thread only through handler.
        new Thread(netGetAdDetailById).start();
    }
    //初始化控件
    private void initViews() {
        // Binds every view the later code touches and gives each clickable view its own
        // MyClickListener. The listener dispatches by view id, so a view that should react must
        // also have a case in MyClickListener.onClick.
        TextView text_bot_r_lxt= (TextView)findViewById(R.id.text_bot_r_lxt);
        text_bot_r_lxt.setText("联系他");
        LinearLayout layout_gone= (LinearLayout)findViewById(R.id.layout_gone);
        // The layout_gone and layout_time sections are hidden once here. Nothing later in this
        // class shows them again.
        layout_gone.setVisibility(View.GONE);
        LinearLayout layout_time= (LinearLayout)findViewById(R.id.layout_time);
        layout_time.setVisibility(View.GONE);

        TextView text_dh=(TextView)findViewById(R.id.text_dh);
        text_dh.setText("资源单号：  ");


        image_portrait =(ImageView)findViewById(R.id.image_portrait);
        scrollViewExtend=(ScrollViewExtend)findViewById(R.id.scrollViewExtend);
        //导航
        text_yes_top=(ImageView) findViewById(R.id.text_yes_top);
        // A tap on text_yes_top opens or closes the share panel, using yes_top to remember the
        // current state.
        text_yes_top.setOnClickListener(new MyClickListener());
        //资质认证
        image_certification=(ImageView)findViewById(R.id.image_certification);
        image_certification2=(ImageView)findViewById(R.id.image_certification2);
        image_certification3=(ImageView)findViewById(R.id.image_certification3);

        // The three badge views all open IdentityActivity, but with different Identity extras.
        // image_certification sends "3", image_certification2 sends "1" and image_certification3
        // sends "2", so the extra does not follow the view's numeric suffix. Init decides which
        // badge becomes visible.
        image_certification.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent i=new Intent(OrderDetailsActivity3.this, IdentityActivity.class);
                i.putExtra("Identity","3");
                startActivity(i);
            }
        });
        image_certification2.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent i=new Intent(OrderDetailsActivity3.this, IdentityActivity.class);
                i.putExtra("Identity","1");
                startActivity(i);
            }
        });
        image_certification3.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent i=new Intent(OrderDetailsActivity3.this, IdentityActivity.class);
                i.putExtra("Identity","2");
                startActivity(i);
            }
        });
        //----*****************

        image_separate=(ImageView) findViewById(R.id.image_separate);
        text_title=(TextView)findViewById(R.id.text_title);
        text_order_id=(TextView)findViewById(R.id.text_order_id);
        text_name=(TextView)findViewById(R.id.text_name);

        text_countdown=(TextView)findViewById(R.id.text_countdown);
        // Both countdown views start hidden, and Init only sets their text to the empty string.
        text_countdown.setVisibility(View.GONE);
        text_countdown2=(TextView)findViewById(R.id.text_countdown2);
        text_countdown2.setVisibility(View.GONE);
        layout_label_tab=(LinearLayout)findViewById(R.id.layout_label_tab);
        text_label_1=(TextView)findViewById(R.id.text_label_1);
        text_label_2=(TextView)findViewById(R.id.text_label_2);
        text_label_3=(TextView)findViewById(R.id.text_label_3);
        text_label_4=(TextView)findViewById(R.id.text_label_4);
        text_label_5=(TextView)findViewById(R.id.text_label_5);
        text_label_6=(TextView)findViewById(R.id.text_label_6);
        text_label_1.setOnClickListener(new MyClickListener());
        text_label_2.setOnClickListener(new MyClickListener());
        text_label_3.setOnClickListener(new MyClickListener());
        text_label_4.setOnClickListener(new MyClickListener());
        text_label_5.setOnClickListener(new MyClickListener());
        text_label_6.setOnClickListener(new MyClickListener());
        text_describe=(TextView)findViewById(R.id.text_describe);
        text_end_time=(TextView)findViewById(R.id.text_end_time);
        text_expect_time=(TextView)findViewById(R.id.text_expect_time);
        text_prompt=(TextView)findViewById(R.id.text_prompt);
        text_seen=(TextView)findViewById(R.id.text_seen);
        text_focus=(TextView)findViewById(R.id.text_focus);
        text_participate=(TextView)findViewById(R.id.text_participate);
        text_location=(TextView)findViewById(R.id.text_location);
        layout_warning=(RelativeLayout) findViewById(R.id.layout_warning);
        // layout_warning is the report entry. Its click case refuses the report when the order
        // belongs to the viewer.
        layout_warning.setOnClickListener(new MyClickListener());
        layout_image=(RelativeLayout) findViewById(R.id.layout_image);

        gridview_2=(GridView) findViewById(R.id.gridview_2);
        gridview_3=(GridView) findViewById(R.id.gridview_3);

        // The share panel and its five entries only hide the panel and reset yes_top when tapped.
        layout_botton_fx=(RelativeLayout) findViewById(R.id.layout_botton_fx);
        layout_botton_fx.setOnClickListener(new MyClickListener());
        layout_bot_fx_wx=(LinearLayout)findViewById(R.id.layout_bot_fx_wx);
        layout_bot_fx_wx.setOnClickListener(new MyClickListener());
        layout_bot_fx_pyq=(LinearLayout)findViewById(R.id.layout_bot_fx_pyq);
        layout_bot_fx_pyq.setOnClickListener(new MyClickListener());
        layout_bot_fx_qq=(LinearLayout)findViewById(R.id.layout_bot_fx_qq);
        layout_bot_fx_qq.setOnClickListener(new MyClickListener());
        layout_bot_fx_xl=(LinearLayout)findViewById(R.id.layout_bot_fx_xl);
        layout_bot_fx_xl.setOnClickListener(new MyClickListener());
        layout_bot_fx_mb=(LinearLayout)findViewById(R.id.layout_bot_fx_mb);
        layout_bot_fx_mb.setOnClickListener(new MyClickListener());

        layout_botton_10=(LinearLayout)findViewById(R.id.layout_botton_10);

        layout_botton_1=(LinearLayout)findViewById(R.id.layout_botton_1);
        layout_botton_3=(LinearLayout)findViewById(R.id.layout_botton_3);
        layout_botton_4=(LinearLayout)findViewById(R.id.layout_botton_4);
        layout_botton_5=(LinearLayout)findViewById(R.id.layout_botton_5);
        layout_botton_6=(LinearLayout)findViewById(R.id.layout_botton_6);

        // layout_bot_l_sc and layout_bot_l_xcly run the same subscribe or unsubscribe toggle.
        // text_bot_l_sc and text_bot_l_sc2 are the two icons Init switches between the two
        // collection images.
        layout_bot_l_sc=(LinearLayout)findViewById(R.id.layout_bot_l_sc);
        layout_bot_l_sc.setOnClickListener(new MyClickListener());
        layout_bot_r_wyqd=(LinearLayout) findViewById(R.id.layout_bot_r_wyqd);
        layout_bot_r_wyqd.setOnClickListener(new MyClickListener());
        text_bot_l_sc=(ImageView)findViewById(R.id.text_bot_l_sc);
        text_bot_l_sc2=(ImageView)findViewById(R.id.text_bot_l_sc2);

        layout_bot_l_scqd=(LinearLayout)findViewById(R.id.layout_bot_l_scqd);
        layout_bot_l_scqd.setOnClickListener(new MyClickListener());
        layout_bot_r_qrxz=(LinearLayout)findViewById(R.id.layout_bot_r_qrxz);
        layout_bot_r_qrxz.setOnClickListener(new MyClickListener());

        layout_bot_l_fqdd=(LinearLayout)findViewById(R.id.layout_bot_l_fqdd);
        layout_bot_l_fqdd.setOnClickListener(new MyClickListener());
        layout_bot_r_cnyx=(LinearLayout)findViewById(R.id.layout_bot_r_cnyx);
        layout_bot_r_cnyx.setOnClickListener(new MyClickListener());

        layout_bot_l_xcly=(LinearLayout)findViewById(R.id.layout_bot_l_xcly);
        layout_bot_l_xcly.setOnClickListener(new MyClickListener());
        layout_bot_r_cxbj=(LinearLayout)findViewById(R.id.layout_bot_r_cxbj);
        layout_bot_r_cxbj.setOnClickListener(new MyClickListener());
        layout_bot_l_scdd=(LinearLayout)findViewById(R.id.layout_bot_l_scdd);
        layout_bot_l_scdd.setOnClickListener(new MyClickListener());
        layout_bot_r_wcdd=(LinearLayout)findViewById(R.id.layout_bot_r_wcdd);
        layout_bot_r_wcdd.setOnClickListener(new MyClickListener());

        layout_bot_l_qrzz=(LinearLayout)findViewById(R.id.layout_bot_l_qrzz);
        layout_bot_l_qrzz.setOnClickListener(new MyClickListener());
        layout_bot_r_jshz=(LinearLayout)findViewById(R.id.layout_bot_r_jshz);
        layout_bot_r_jshz.setOnClickListener(new MyClickListener());
        //-----------------------------------------------------------------------
        remind=(TextView)findViewById(R.id.remind);

    }

    private void InitSubID() {
    }

    //判断控件显示
    private void Init(){
        // Init is called only from handler case 0, after every flag and list field has been
        // assigned. It reads those fields without null checks. Bottom bar visibility is set in
        // steps that later steps can override: first the owner and own-comment branch, then the
        // comment-permission and bid flags.
        AreaName=detailBean.getCityAreaName();
        AreaName2=detailBean.getPronAreaName();

        // businessID is taken from the loaded order. The subscription, demand, end and confirm
        // runnables send it, so they depend on a load having finished.
        businessID=""+detailBean.getId();
        //联系人
        SortAdapter.showCircleImage(OrderDetailsActivity3.this,Urls.url+detailBean.getUrn(),image_portrait);
        // The portrait and the name open the same PersonalIntroduceActivity, with source "0" and
        // the order owner's saId.
        image_portrait.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(OrderDetailsActivity3.this, PersonalIntroduceActivity.class);
                intent.putExtra("source", "0");
                intent.putExtra("saId",""+detailBean.getSaId());
                startActivity(intent);
            }
        });
        text_name.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(OrderDetailsActivity3.this, PersonalIntroduceActivity.class);
                intent.putExtra("source", "0");
                intent.putExtra("saId", ""+detailBean.getSaId());
                startActivity(intent);
            }
        });

        //-----------------------------------------------------------------------------------------------
        if(imageListBean.size()!=0){
            imageListBean.get(0).getUrn();
        }
        //判断是否是自己释放的订单
        if(MainActivity.saId.equals(""+detailBean.getSaId())){
            //true : 是
            if(wehterDelete.equals("1")||whetherAcctptCommentray.equals("1")){
                // This branch runs when MainActivity.saId, the id sent as saId in every request,
                // equals the order's saId as text; for example a saId of 42 becomes "42". For the
                // owner, either wehterDelete or whetherAcctptCommentray set to "1" shows only bar
                // 3.
                layout_botton_3.setVisibility(View.VISIBLE);
                layout_botton_4.setVisibility(View.GONE);
                layout_botton_1.setVisibility(View.GONE);
            }
            // fullScroll(FOCUS_UP) scrolls the outer scroll view back to the top after the content
            // changes. Each branch repeats this call.
            scrollViewExtend.fullScroll(View.FOCUS_UP);
        }else {
            //false : 否
            Log.e(TAG, "detailBean.getId()" + detailBean.getId());
            // The non-owner path assigns businessID again from the same id, so it matches the
            // owner path.
            businessID = "" + detailBean.getId();
            //自己是否收藏了订单

            if(whetherCollection.equals("1")){
                // Both collection flags are checked in turn. whetherCancleCollection wins when
                // both are "1", because its image is set last.
                text_bot_l_sc.setImageResource(R.mipmap.xqxg08);
                text_bot_l_sc2.setImageResource(R.mipmap.xqxg08);
            }
            if(whetherCancleCollection.equals("1")){
                text_bot_l_sc.setImageResource(R.mipmap.xqxg09);
                text_bot_l_sc2.setImageResource(R.mipmap.xqxg09);
            }
            // The scan below keeps the last index whose saId matches, not the first. For example,
            // comment saIds [7, 9, 7] with own id 7 give rz = 2.
            rz = 9999;
            if (repeatListBean.size() != 0) {
                //拿到rz对应的position
                //找到是否有自己的评论
                for (int a = 0; a < repeatListBean.size(); a++) {
                    // Both sides are compared as strings, so a numeric saId in a comment matches
                    // its decimal text.
                    if(MainActivity.saId.equals(""+repeatListBean.get(a).getSaId())){
                        rz = a;
                    }
                }
                // When an own comment is found, bar 4 is shown alone, and repeatListBean2 is
                // rebuilt to hold just that comment.
                if (rz != 9999) {
                    layout_botton_4.setVisibility(View.VISIBLE);
                    layout_botton_1.setVisibility(View.GONE);
                    layout_botton_3.setVisibility(View.GONE);
                    repeatListBean2=null;
                    repeatListBean2=new ArrayList<GgOrderDetailsBean.RepeatListBean>();
                    repeatListBean2.add(repeatListBean.get(rz));
                    //有评论需要将我的评论取出放在第一个
                    Log.e(TAG, "有评论："+repeatListBean.size());
                    scrollViewExtend.fullScroll(View.FOCUS_UP);
                }else {
                    if (rz != 9999) {
                        repeatListBean2=null;
                        repeatListBean2=new ArrayList<GgOrderDetailsBean.RepeatListBean>();
                        repeatListBean2.add(repeatListBean.get(rz));
                        //有评论需要将我的评论取出放在第一个
                        Log.e(TAG, "有评论："+repeatListBean.size());
                        scrollViewExtend.fullScroll(View.FOCUS_UP);
                    } else {
                        //没有评论
                        layout_botton_1.setVisibility(View.VISIBLE);
                        // When no own comment is found among the existing comments, bar 1 is shown
                        // alone and repeatListBean2 becomes empty.
                        layout_botton_3.setVisibility(View.GONE);
                        layout_botton_4.setVisibility(View.GONE);
                        repeatListBean2 = new ArrayList<GgOrderDetailsBean.RepeatListBean>();
                        scrollViewExtend.fullScroll(View.FOCUS_UP);
                    }
                }
            } else {
                //没有评论
                layout_botton_1.setVisibility(View.VISIBLE);
                // A reply with no comments at all is handled the same way as one without the
                // viewer's own comment.
                layout_botton_3.setVisibility(View.GONE);
                layout_botton_4.setVisibility(View.GONE);
                repeatListBean2 = new ArrayList<GgOrderDetailsBean.RepeatListBean>();
                scrollViewExtend.fullScroll(View.FOCUS_UP);
            }
        }
        // The ""+ prefix turns any value, including null, into text before it is shown.
        text_title.setText(""+detailBean.getSubject());
        text_order_id.setText(""+detailBean.getId());

        Log.e(TAG, "BuName=" + detailBean.getBuName());

        // These checks run after the branch above. They can show bar 4 or bar 1, together with
        // layout_botton_10, on top of whatever that branch chose; they never hide anything.
        if(whetherDeleteCommentray.equals("1")||whetherEditCommentray.equals("1")){
            layout_botton_10.setVisibility(View.VISIBLE);
            layout_botton_4.setVisibility(View.VISIBLE);
        }
        if(whetherBid.equals("1")){
            layout_botton_10.setVisibility(View.VISIBLE);
            layout_botton_1.setVisibility(View.VISIBLE);

        }
        String phoneNumMM=detailBean.getPhoneNum();
        // Drops the last four characters of the phone number and text_name appends four asterisks.
        // For example, the 11 characters "ABCDEFGHIJK" become "ABCDEFG****". The phone number
        // needs at least four characters, or substring throws.
        String phoneNumMM2=phoneNumMM.substring(0,phoneNumMM.length()-4);
        text_name.setText(""+phoneNumMM2+"****");
        //判断用户之前是否有归属认证否则使用电话号码的归属认证
        if(detailBean.getUIsCertified()!=null&&detailBean.getUIsCertified().equals("2")
                &&detailBean.getBuIsCertified()!=null&&detailBean.getBuIsCertified().equals("2")){
            // The masked number stays only when none of these checks match. When both the U and BU
            // values equal "2", the name is SuName-BuName.
            text_name.setText(detailBean.getSuName()+"-"+detailBean.getBuName());
        }else {
            // Otherwise an SU value of "2" shows SuName. A BU value of "2" then overrides that,
            // because its check runs afterwards.
            if (detailBean.getSuIsCertified()!=null&&detailBean.getSuIsCertified().equals("2")) {
                text_name.setText(""+detailBean.getSuName());
            }
            if(detailBean.getBuIsCertified()!=null&&detailBean.getBuIsCertified().equals("2")){
                // With BU set to "2", the name is PersonName-BuName, or SuName-BuName when
                // PersonName is null.
                if(detailBean.getPersonName()==null){
                    text_name.setText(detailBean.getSuName()+"-"+detailBean.getBuName());
                }else {
                    text_name.setText(detailBean.getPersonName() + "-" + detailBean.getBuName());
                }

            }
        }
        //时间判断
        String strTime="" + detailBean.getDueDate();
        // dueDate is turned into text and parsed as a long, so it must hold a decimal whole
        // number. TimeUtil formats it, and the result strJs is shown later in text_end_time.
        long l = Long.valueOf(strTime);
        String strJs=new TimeUtil().getDateToString4(l);
        text_countdown.setText("");
        text_countdown2.setText("");
        //---------------------------
        //审核认证
        if (detailBean.getBuIsCertified()!=null) {
            if (detailBean.getBuIsCertified().equals("2")) {
                image_certification3.setVisibility(View.VISIBLE);
                remind.setVisibility(View.GONE);
            }else if (detailBean.getSuIsCertified()!=null) {
                if (detailBean.getSuIsCertified().equals("2")) {
                    image_certification2.setVisibility(View.VISIBLE);
                    remind.setVisibility(View.GONE);
                } else {
                    image_certification.setVisibility(View.VISIBLE);
                }
            }else {
                image_certification.setVisibility(View.VISIBLE);
            }
        }else if(detailBean.getSuIsCertified()!=null) {
            if (detailBean.getSuIsCertified().equals("2")) {
                image_certification2.setVisibility(View.VISIBLE);
                remind.setVisibility(View.GONE);
            }else{
                image_certification.setVisibility(View.VISIBLE);
            }
        }else {
                image_certification.setVisibility(View.VISIBLE);
        }
        //标签
        if(tagListBean.size()==0){
            // An empty tag list hides the whole tag row. Otherwise the labels are filled in order,
            // up to six. With three tags, labels 1 to 3 become visible and labels 4 to 6 keep
            // their layout visibility; a seventh tag or later is not shown.
            layout_label_tab.setVisibility(View.GONE);
        }
        if(tagListBean.size()>0) {
            text_label_1.setVisibility(View.VISIBLE);
            text_label_1.setText("" + tagListBean.get(0).getTagName());
        }
        if(tagListBean.size()>1) {
            text_label_2.setVisibility(View.VISIBLE);
            text_label_2.setText("" + tagListBean.get(1).getTagName());
        }
        if(tagListBean.size()>2) {
            text_label_3.setVisibility(View.VISIBLE);
            text_label_3.setText("" + tagListBean.get(2).getTagName());
        }
        if(tagListBean.size()>3) {
            text_label_4.setVisibility(View.VISIBLE);
            text_label_4.setText("" + tagListBean.get(3).getTagName());
        }
        if(tagListBean.size()>4) {
            text_label_5.setVisibility(View.VISIBLE);
            text_label_5.setText("" + tagListBean.get(4).getTagName());
        }
         if(tagListBean.size()>5) {
            text_label_6.setVisibility(View.VISIBLE);
            text_label_6.setText("" + tagListBean.get(5).getTagName());
        }

        // The introduction must be non-null, because toString is called on it directly.
        text_describe.setText(""+detailBean.getIntroduction().toString());
        Log.e(TAG, "strJs="+strJs);
        text_end_time.setText(""+strJs);
        // The expected delivery date goes through the same text-to-long parse and TimeUtil format
        // as the due date.
        String strTime2= ""+detailBean.getExpectDeliveryDate();
        long qwjh =Long.valueOf(strTime2);
        String strQw=new TimeUtil().getDateToString4(qwjh);
        text_expect_time.setText(""+strQw);
        text_prompt.setVisibility(View.GONE);
        // The two area names are joined with no separator, AreaName2 first.
        text_location.setText(AreaName2 + AreaName);
        text_seen.setText(""+detailBean.getReadCount());
        text_focus.setText(""+detailBean.getCollectCount());
        text_participate.setText(""+detailBean.getBidCount());

        // The image count picks the layout. Zero hides the image area; one uses the single
        // ImageView; 2 or 4 use gridview_2; 3, or 5 and more, use gridview_3. The views a case
        // does not use are set to GONE.
        if(imageListBean.size()==0){
            layout_image.setVisibility(View.GONE);
        }else if(imageListBean.size()==1){
            gridview_3.setVisibility(View.GONE);
            gridview_2.setVisibility(View.GONE);
            // strUrl2 is final so the click listener below can capture it. Glide shows the
            // custom_img placeholder until the image arrives.
            final String strUrl2 = Urls.url +imageListBean.get(0).getUrn();
            Glide.with(this).load(strUrl2).placeholder(R.mipmap.custom_img).into(image_separate);
            image_separate.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // list is replaced on every tap instead of appended to, so repeated taps never
                    // grow the list the pager receives.
                    list=null;
                    list = new ArrayList<String>();
                    list.add(strUrl2);
                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(OrderDetailsActivity3.this, list, 0);
                    imagPagerUtil.show();
                }
            });
        }else if(imageListBean.size()==2||imageListBean.size()==4) {
            image_separate.setVisibility(View.GONE);
            gridview_3.setVisibility(View.GONE);
            orderDetailsAdapter = null;
            // A new adapter is built from the current imageListBean on each load, so a refresh
            // shows the new images.
            orderDetailsAdapter = new OrderDetailsAdapter3(this, imageListBean);
            gridview_2.setAdapter(orderDetailsAdapter);
            gridview_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    list=null;
                    list = new ArrayList<String>();
                    // Full URLs are built for every image in list order, so the grid position
                    // indexes the same image in the pager. For example, tapping the third cell
                    // opens the pager at index 2.
                    for (int a = 0; a < imageListBean.size(); a++) {
                        Log.e(TAG, "图片url=" + imageListBean.get(a).getUrn());
                        String strUrl4= Urls.url+imageListBean.get(a).getUrn();
                        list.add(strUrl4);
                    }
                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(OrderDetailsActivity3.this, list, position);
                    imagPagerUtil.show();
                }
            });
        }else {
        image_separate.setVisibility(View.GONE);
            gridview_2.setVisibility(View.GONE);
            orderDetailsAdapter = null;
            orderDetailsAdapter = new OrderDetailsAdapter3(this, imageListBean);
            gridview_3.setAdapter(orderDetailsAdapter);
            gridview_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    list=null;
                    list = new ArrayList<String>();
                    for (int a = 0; a < imageListBean.size(); a++) {
                        Log.e(TAG, "图片url=" + imageListBean.get(0).getUrn());
                        String strUrl2 = Urls.url +imageListBean.get(a).getUrn();
                        list.add(strUrl2);
                    }
                    ImagPagerUtil imagPagerUtil = new ImagPagerUtil(OrderDetailsActivity3.this, list, position);
                    imagPagerUtil.show();
                }
            });
        }
    }
    /**
     * Shared by the three image click handlers. Each handler replaces it with a fresh list before
     * opening ImagPagerUtil.
     */
    private ArrayList<String> list;
    //配置图片加载
    @SuppressWarnings("deprecation")
    public void initImageLoader() {
        // Configures the application-wide Universal Image Loader singleton each time onCreate
        // runs. Worker threads run at NORM_PRIORITY - 2, which is 3, and only one size of each
        // image is kept in memory. Disk cache files are named by an MD5 of the URI. LIFO queueing
        // loads the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2) // 设置当前线程的优先级
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) // 将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();// 开始构建
        ImageLoader.getInstance().init(config);
    }
    //处理listview
    private void setPullLvHeight(Adapter adapter, MyListView pull) {
        // Sizes a MyListView so it shows every row without scrolling inside the outer scroll view.
        // Each row is built through adapter.getView, measured with measure(0, 0), which is an
        // UNSPECIFIED spec, and the row heights are summed.
        int totalHeight = 0;
        int i = 0;
        for (int len = adapter.getCount(); i < len; i++) //listAdapter.getCount()返回数据项的数目
        {
            View listItem = adapter.getView(i, null, pull);
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = pull.getLayoutParams();
        // One divider height is added per item in pull.getCount(). For example, three rows of 120
        // px with a 2 px divider give 360 + 6 = 366 px.
        params.height = totalHeight+(pull.getDividerHeight() * (pull.getCount() ));//listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        pull.setLayoutParams(params);
    }
    //监听点击事件
    class MyClickListener implements View.OnClickListener {
        /**
         * One instance is attached to each view. It keeps no state of its own and reads the
         * activity's fields at click time, so each case sees the latest loaded reply.
         */
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(OrderDetailsActivity3.this, SearchActivity2.class);
            final Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.image_fin:
                    finish();
                    break;
                case R.id.text_yes_top:
                    // Toggles the share panel and records the new state in yes_top.
                    if(yes_top==0){
                        layout_botton_fx.setVisibility(View.VISIBLE);
                        yes_top=1;
                    }else {
                        layout_botton_fx.setVisibility(View.GONE);
                        yes_top=0;
                    }
                    break;
                case R.id.layout_bot_l_sc:
                    // Before the first load, whetherCancleCollection is null and the tap is
                    // ignored.
                    if (whetherCancleCollection == null) {
                        break;
                    }
                    // "0" sends an add-subscription request and any other value sends a delete. On
                    // success, handler reloads the details, and Init then updates the icons.
                    if(whetherCancleCollection.equals("0")){
                        showProgress.showProgress(OrderDetailsActivity3.this);
                        new Thread(netAddSubscription).start();
                    }else {
                        showProgress.showProgress(OrderDetailsActivity3.this);
                        new Thread(netDeleteSubscription).start();
                    }
                    break;
                //我要抢单
                case R.id.layout_bot_r_wyqd:
                    // Opens the bid screen with source "1" and the owner's saId, so it needs
                    // detailBean from a finished load.
                    Intent intent3=new Intent(OrderDetailsActivity3.this,MyGrabSingleActivity.class);
                    intent3.putExtra("source","1");
                    intent3.putExtra("businessType",businessType);
                    intent3.putExtra("mID",mID);
                    intent3.putExtra("ownerSaId",""+detailBean.getSaId());
                    // Request code 1 pairs with onActivityResult, which reloads the details when
                    // this screen returns result code 1.
                    startActivityForResult(intent3,1);
                    break;
                //参与议论
                case R.id.layout_bot_l_xcly:
                    if (whetherCancleCollection == null) {
                        break;
                    }
                    // Runs the same subscription toggle as layout_bot_l_sc, under the same null
                    // guard.
                    if(whetherCancleCollection.equals("0")){
                        showProgress.showProgress(OrderDetailsActivity3.this);
                        new Thread(netAddSubscription).start();
                    }else {
                        showProgress.showProgress(OrderDetailsActivity3.this);
                        new Thread(netDeleteSubscription).start();
                    }
                    break;
                //修改报价
                case R.id.layout_bot_r_cxbj:
                    // Reads the viewer's own comment at index rz. This only works after a load in
                    // which Init found that comment, because rz is 9999 otherwise. The same screen
                    // opens with source "2", the comment id and its text, and the result again
                    // comes back under request code 1.
                    String id=""+repeatListBean.get(rz).getCid();
                    Intent intent4=new Intent(OrderDetailsActivity3.this,MyGrabSingleActivity.class);
                    intent4.putExtra("source","2");
                    intent4.putExtra("businessType",businessType);
                    intent4.putExtra("mID",mID);
                    intent4.putExtra("id",id);
                    intent4.putExtra("text",""+repeatListBean.get(rz).getCommentaryText());
                    intent4.putExtra("ownerSaId",""+detailBean.getSaId());
                    startActivityForResult(intent4,1);
                    break;
                //举报
                case R.id.layout_warning:
                    // Before the first load wehterDelete is null and the tap is ignored.
                    if (wehterDelete == null) {
                        break;
                    }
                    // The report is refused under the same wehterDelete or whetherAcctptCommentray
                    // test Init uses for the owner's bar. Otherwise ProsecutionActivity receives
                    // the business type and the order id.
                    if(wehterDelete.equals("1")||whetherAcctptCommentray.equals("1")){
                        Toast.makeText(getApplicationContext(),"您不能举报自己的订单",Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent6 = new Intent(OrderDetailsActivity3.this, ProsecutionActivity.class);
                        intent6.putExtra("businessType", businessType);
                        intent6.putExtra("businessID", "" + detailBean.getId());
                        startActivity(intent6);
                    }
                    break;
                case R.id.layout_botton_fx:
                    // The panel background and each share entry only close the panel and reset
                    // yes_top, so the next tap on text_yes_top opens it again.
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top=0;
                    break;
                case R.id.layout_bot_fx_wx:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top=0;
                    break;
                case R.id.layout_bot_fx_pyq:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top=0;
                    break;
                case R.id.layout_bot_fx_qq:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top=0;
                    break;
                case R.id.layout_bot_fx_xl:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top=0;
                    break;
                case R.id.layout_bot_fx_mb:
                    layout_botton_fx.setVisibility(View.GONE);
                    yes_top=0;
                    break;
                default:
                    break;
            }
        }
    }
    //获取传来的数据
    private String mID,businessType="5",businessID;
    //====================================================
    private Handler handler = new Handler(){
        // handler is created on the main thread with the no-argument Handler constructor, so it is
        // bound to the main looper and handleMessage runs there. The runnables therefore hand
        // results to it instead of touching views themselves. The what codes are 0 for details, 2
        // for unsubscribe, 3 for subscribe, 4 for netDeleteDemand, 5 for
        // netDeleteBidManufactureById, 6 for netOverManufactureById and 7 for
        // netDemandConfirmCompletion.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                //请求获得广告订单详情
                case 0:
                    // Every case first dismisses the progress shown before its request. If the
                    // DialogActivity instance exists, it is finished with no animation; otherwise
                    // StartActivity.close is set to true.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        //如果dialogActivity是null,则将StartActivity的close改为true
                        StartActivity.close = true;
                    }
                    Bundle data = msg.getData();
                    String retCode = data.getString("retCode");
                    // retCode "200" applies the reply and "9999" shows a toast. "8888" opens
                    // LoginActivity with NEW_TASK and CLEAR_TASK, which removes every activity in
                    // the task, this one included. Any other code is ignored, and the views keep
                    // the previous reply.
                    if(retCode.equals("200")){
                        // All flags must be stored before Init, because Init reads them from the
                        // fields rather than from the Bundle.
                        whetherCollection=data.getString("whetherCollection");
                        wehterDelete=data.getString("wehterDelete");
                        whetherBid=data.getString("whetherBid");
                        whetherDeleteCommentray=data.getString("whetherDeleteCommentray");
                        whetherEditCommentray=data.getString("whetherEditCommentray");
                        whetherAcctptCommentray=data.getString("whetherAcctptCommentray");
                        whetherCancleCollection=data.getString("whetherCancleCollection");
                        overDays=data.getString("overDays");
                        whetherOver=data.getString("whetherOver");

                        // The beans come back as Serializable values from the Bundle. The cast
                        // types match those netGetAdDetailById stored under the same keys.
                        detailBean=(GgOrderDetailsBean.AdDetailBean)(data.getSerializable("detailBean"));
                        tagListBean=new ArrayList<GgOrderDetailsBean.TagListBean>();
                        tagListBean=(ArrayList<GgOrderDetailsBean.TagListBean>)(data.getSerializable("tagListBean"));
                        imageListBean=new ArrayList<GgOrderDetailsBean.ImageListBean>();
                        imageListBean=(ArrayList<GgOrderDetailsBean.ImageListBean>)(data.getSerializable("imageListBean"));
                        repeatListBean=new ArrayList<GgOrderDetailsBean.RepeatListBean>();
                        repeatListBean=(ArrayList<GgOrderDetailsBean.RepeatListBean>)(data.getSerializable("repeatListBean"));
                        // Init runs only after every field above has been replaced, so it never
                        // mixes data from two replies.
                        Init();
                        break;
                    }else if(retCode.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                        break;
                    }else if(retCode.equals("8888")){
                        // The status extra is passed to LoginActivity unchanged, and the same
                        // login redirect appears in cases 0 to 6.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                        break;
                    }else
                        break;
                    //请求删除订阅
                case 2:
                    // This case handles the unsubscribe result, and case 3 handles the subscribe
                    // result in the same way.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        //如果dialogActivity是null,则将StartActivity的close改为true
                        StartActivity.close = true;
                    }
                    Bundle data2 = msg.getData();
                    String retCode2 = data2.getString("retCode");
                    String res2 = data2.getString("res");
                    if(retCode2.equals("200")){
                        // res is read with optString in the runnable, so a reply without res
                        // arrives as the empty string and causes no reload. Only the exact text
                        // "true" starts a fresh detail load.
                        if(res2.equals("true")){
                            showProgress.showProgress(OrderDetailsActivity3.this);
                            new Thread(netGetAdDetailById).start();
                        }
                        break;
                    }else if(retCode2.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                        break;
                    }else if(retCode2.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                        break;
                    }else
                        break;
                    //请求添加订阅
                case 3:
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        //如果dialogActivity是null,则将StartActivity的close改为true
                        StartActivity.close = true;
                    }
                    Bundle data3 = msg.getData();
                    String retCode3 = data3.getString("retCode");
                    String res3 = data3.getString("res");
                    if(retCode3.equals("200")){
                        if(res3.equals("true")){
                            showProgress.showProgress(OrderDetailsActivity3.this);
                            new Thread(netGetAdDetailById).start();
                        }
                        break;
                    }else if(retCode3.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                        break;
                    }else if(retCode3.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                        break;
                    }else

                        break;
                    //放弃订单
                case 4:
                    // This case handles the result of netDeleteDemand.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        //如果dialogActivity是null,则将StartActivity的close改为true
                        StartActivity.close = true;
                    }
                    Bundle data4 = msg.getData();
                    String retCode4 = data4.getString("retCode");
                    String retMessage4 = data4.getString("retMessage");
                    if(retCode4.equals("200")){
                        Toast.makeText(getApplicationContext(),retMessage4,Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // Result code 1 tells the calling screen that the order changed before
                        // this screen closes. This class follows the same convention in its own
                        // onActivityResult.
                        setResult(1,intent);
                        finish();
                        break;
                    }else if(retCode4.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                        break;
                    }else if(retCode4.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                        break;
                    }else

                        break;
                    //取消抢单
                case 5:
                    // This case handles the result of netDeleteBidManufactureById.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        //如果dialogActivity是null,则将StartActivity的close改为true
                        StartActivity.close = true;
                    }
                    Bundle data5 = msg.getData();
                    String retCode5 = data5.getString("retCode");
                    String retMessage5 = data5.getString("retMessage");

                    // res is read only inside the success branch. As in cases 2 and 3, only "true"
                    // reloads the details.
                    if(retCode5.equals("200")) {
                        String res5 = data5.getString("res");
                        if (res5.equals("true")) {
                            showProgress.showProgress(OrderDetailsActivity3.this);
                            new Thread(netGetAdDetailById).start();
                        }
                        break;
                    }else if(retCode5.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                        break;
                    }else if(retCode5.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                        break;
                    }else

                        break;
                    //结束对应订单
                case 6:
                    // This case handles the result of netOverManufactureById. On success it shows
                    // a fixed toast instead of retMessage, then returns result code 1 and closes.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        //如果dialogActivity是null,则将StartActivity的close改为true
                        StartActivity.close = true;
                    }
                    Bundle data6 = msg.getData();
                    String retCode6 = data6.getString("retCode");
                    String retMessage6 = data6.getString("retMessage");
                    String subID =data6.getString("subID");
                    if(retCode6.equals("200")){
                        Toast.makeText(getApplicationContext(),"订单已结束",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        setResult(1,intent);
                        finish();
                        break;
                    }else if(retCode6.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                        break;
                    }else if(retCode6.equals("8888")){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                        break;
                    }else
                        break;
                    //合作与确认完成
                case 7:
                    // This case handles the result of netDemandConfirmCompletion.
                    if (DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    } else {
                        //如果dialogActivity是null,则将StartActivity的close改为true
                        StartActivity.close = true;
                    }
                    Bundle data7 = msg.getData();
                    String retCode7 = data7.getString("retCode");
                    String retMessage7 = data7.getString("retMessage");
                    // Success reloads the details instead of closing the screen.
                    if(retCode7.equals("200")){
                        showProgress.showProgress(OrderDetailsActivity3.this);
                        new Thread(netGetAdDetailById).start();
                        break;
                    }else if(retCode7.equals("9999")){
                        Toast.makeText(getApplicationContext(),"系统异常",Toast.LENGTH_SHORT).show();
                        break;
                    }else if(retCode7.equals("8888")){
                        // Unlike the other cases, "8888" here shows only a toast and leaves the
                        // user on this screen.
                        Toast.makeText(getApplicationContext(),"token不正确",Toast.LENGTH_SHORT).show();
                        break;
                    }else
                        break;
                default:
                    break;

            }
        }
    };
    //=========================================================================
    //获取广告订单详情
    Runnable netGetAdDetailById=new Runnable(){
        // Runs on a worker thread started from onCreate, handler, onActivityResult or RefreshUi.
        // It is the only runnable that sends what code 0, so it is the only path that refreshes
        // the loaded fields.
        @Override
        public void run() {
            Log.e(TAG, "said="+MainActivity.saId);
            // A new random uuid per request, and the sign sent with it is
            // EncryptionHelper.getStringSHA512 of that uuid followed by MainActivity.token.
            String uuid= UUID.randomUUID().toString();
            RequestBody body2 =new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId",MainActivity.saId)
                    .add("adID",mID)
                    .build();

            //得到request对象
            Request request2 = new Request.Builder()
                    .url(Urls.getAdDetailById)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body2)
                    .build();
            try {
                //通过request的对象去构造得到一个call对象
                Response response = NetWorkRequest.getOkHttpClient().newCall(request2).execute();
                // A non-2xx status closes the response and becomes an IOException. It then ends in
                // the same catch block as a network failure, which dismisses the progress and
                // tells the user nothing.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                // string() reads the whole body into memory and closes it, so the response needs
                // no separate close on this path.
                String responseData2 = response.body().string();
                Log.e(TAG, "广告订单详情："+responseData2);
                //----------------------------------------------------------------

                JSONObject jsonObject = new JSONObject(responseData2);
                // A reply whose retCode is not "200" is passed to case 0 with only retCode. For a
                // "200" reply, every other key is read with getString or getJSONArray, which throw
                // JSONException when the key is absent, ending in the catch below.
                String retCode = jsonObject.getString("retCode");
                if (!retCode.equals("200")) {
                    Message errMsg = new Message();
                    Bundle errData = new Bundle();
                    errData.putString("retCode", retCode);
                    errMsg.setData(errData);
                    errMsg.what = 0;
                    handler.sendMessage(errMsg);
                    return;
                }
                String whetherCollection = jsonObject.getString("whetherCollection");
                String wehterDelete = jsonObject.getString("wehterDelete");
                String whetherBid = jsonObject.getString("whetherBid");
                String whetherDeleteCommentray = jsonObject.getString("whetherDeleteCommentray");
                String whetherEditCommentray = jsonObject.getString("whetherEditCommentray");
                String whetherAcctptCommentray = jsonObject.getString("whetherAcctptCommentray");
                String whetherCancleCollection = jsonObject.getString("whetherCancleCollection");
                String overDays = jsonObject.getString("overDays");
                String whetherOver = jsonObject.getString("whetherOver");
                // One Gson instance converts each section. Each section is turned back into text
                // with toString and parsed into the type the TypeToken gives. The anonymous
                // TypeToken subclass keeps the ArrayList element type at runtime.
                Gson gson = new Gson();
                JSONArray tagList = jsonObject.getJSONArray("tagList");
                JSONArray imageList = jsonObject.getJSONArray("imageList");
                JSONArray repeatList = jsonObject.getJSONArray("repeatList");

                JSONObject adDetail = jsonObject.getJSONObject("adDetail");
                GgOrderDetailsBean.AdDetailBean detailBean = new GgOrderDetailsBean.AdDetailBean();
                detailBean = gson.fromJson(adDetail.toString(), new TypeToken<GgOrderDetailsBean.AdDetailBean>() {
                }.getType());

                ArrayList<GgOrderDetailsBean.TagListBean> tagListBean = new ArrayList<GgOrderDetailsBean.TagListBean>();
                tagListBean = gson.fromJson(tagList.toString(), new TypeToken<ArrayList<GgOrderDetailsBean.TagListBean>>() {
                }.getType());

                ArrayList<GgOrderDetailsBean.ImageListBean> imageListBean = new ArrayList<GgOrderDetailsBean.ImageListBean>();
                imageListBean = gson.fromJson(imageList.toString(), new TypeToken<ArrayList<GgOrderDetailsBean.ImageListBean>>() {
                }.getType());

                ArrayList<GgOrderDetailsBean.RepeatListBean> repeatListBean = new ArrayList<GgOrderDetailsBean.RepeatListBean>();
                repeatListBean = gson.fromJson(repeatList.toString(), new TypeToken<ArrayList<GgOrderDetailsBean.RepeatListBean>>() {
                }.getType());

                // All values cross to the main thread inside this Bundle. putSerializable needs
                // the detail bean and the three lists to be Serializable, and ArrayList itself is.
                Message msg=new Message();
                Bundle data=new Bundle();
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

                Log.e(TAG, "detailBean:"+detailBean);
                Log.e(TAG, "tagListBean:"+tagListBean);
                Log.e(TAG, "imageListBean:"+imageListBean);
                Log.e(TAG, "repeatListBean:"+repeatListBean);
                data.putSerializable("detailBean",detailBean);
                data.putSerializable("tagListBean",tagListBean);
                data.putSerializable("imageListBean",imageListBean);
                data.putSerializable("repeatListBean",repeatListBean);


                msg.setData(data);
                Log.e(TAG, "哈哈哈");
                msg.what=0;
                handler.sendMessage(msg);
            }catch(IOException e){
                // On a transport or status failure, no message reaches handler. The fields and
                // views keep the previous reply, and only the progress is dismissed.
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e(TAG, "失败："+e);

            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };
    //删除订阅
    Runnable netDeleteSubscription=new Runnable(){
        // Sends businessID and businessType from the loaded order together with the subID field.
        // It therefore needs a finished load, which the click guard on whetherCancleCollection
        // ensures.
        @Override
        public void run() {
            Log.e(TAG, "saId="+MainActivity.saId);
            Log.e(TAG, "businessID="+businessID);
            Log.e(TAG, "businessType="+businessType);
            Log.e(TAG, "subID="+subID);
            Log.e(TAG, "saId="+MainActivity.saId);
            String uuid= UUID.randomUUID().toString();
            RequestBody body3 =new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId",MainActivity.saId)
                    .add("businessID",businessID)
                    .add("businessType",businessType)
                    .add("subID",subID)
                    .build();
            //得到request对象
            Request request2 = new Request.Builder()
                    .url(Urls.deleteSubscription)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body3)
                    .build();
            try {
                //通过request的对象去构造得到一个call对象
                Response response = NetWorkRequest.getOkHttpClient().newCall(request2).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData2 = response.body().string();
                Log.e(TAG, "取消关注："+responseData2);
                //----------------------------------------------------------------

                JSONObject jsonObject = new JSONObject(responseData2);
                String retCode = jsonObject.getString("retCode");
                // optString returns the empty string when res is missing, where getString would
                // throw. The handler then skips the reload instead of the whole reply failing.
                String res= jsonObject.optString("res");
                Message msg=new Message();
                Bundle data=new Bundle();
                data.putString("retCode",retCode);
                data.putString("res",res);
                msg.setData(data);
                msg.what=2;
                handler.sendMessage(msg);
            }catch(IOException e){
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e(TAG, "失败："+e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };
    //添加订阅
    Runnable netAddSubscription=new Runnable(){
        // Same request shape as the unsubscribe call but without subID. Its result goes to handler
        // case 3, which reloads on "true".
        @Override
        public void run() {

            String uuid= UUID.randomUUID().toString();
            RequestBody body3 =new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("saId",MainActivity.saId)
                    .add("businessID",businessID)
                    .add("businessType",businessType)
                    .build();
            //得到request对象
            Request request2 = new Request.Builder()
                    .url(Urls.addSubscription)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body3)
                    .build();
            try {
                //通过request的对象去构造得到一个call对象
                Response response = NetWorkRequest.getOkHttpClient().newCall(request2).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData5 = response.body().string();
                Log.e(TAG, "关注："+responseData5);
                //----------------------------------------------------------------

                JSONObject jsonObject = new JSONObject(responseData5);
                String retCode = jsonObject.getString("retCode");
                String res= jsonObject.optString("res");
                Message msg=new Message();
                Bundle data=new Bundle();
                data.putString("retCode",retCode);
                data.putString("res",res);
                msg.setData(data);
                msg.what=3;
                handler.sendMessage(msg);
            }catch(IOException e){
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e(TAG, "失败："+e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }                e.printStackTrace();
            }
        }
    };
    //放弃订单
    Runnable netDeleteDemand=new Runnable(){
        // Sends the order as demandId and demandType together with saId, then passes the result to
        // handler case 4.
        @Override
        public void run() {

            String uuid= UUID.randomUUID().toString();
            RequestBody body3 =new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("demandId",businessID)
                    .add("demandType",businessType)
                    .add("saId",MainActivity.saId)
                    .build();
            //得到request对象
            Request request2 = new Request.Builder()
                    .url(Urls.deleteDemand)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body3)
                    .build();
            try {
                //通过request的对象去构造得到一个call对象
                Response response = NetWorkRequest.getOkHttpClient().newCall(request2).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData6 = response.body().string();
                Log.e(TAG, "放弃订单："+responseData6);
                //----------------------------------------------------------------

                JSONObject jsonObject = new JSONObject(responseData6);
                String retCode = jsonObject.getString("retCode");
                // retMessage is read with getString. A reply without it therefore ends in the
                // JSONException catch, and the only visible effect is that the progress is
                // dismissed.
                String retMessage = jsonObject.getString("retMessage");

                Message msg=new Message();
                Bundle data=new Bundle();
                data.putString("retCode",retCode);
                data.putString("retMessage",retMessage);
                msg.setData(data);
                msg.what=4;
                handler.sendMessage(msg);
            }catch(IOException e){
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e(TAG, "失败："+e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };
    //结束订单
    Runnable netOverManufactureById=new Runnable(){
        // Sends the loaded order's businessType and businessID to the end endpoint. The result
        // goes to handler case 6, which closes the screen with result code 1 on success.
        @Override
        public void run() {

            String uuid= UUID.randomUUID().toString();
            RequestBody body3 =new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("businessType",businessType)
                    .add("saId",MainActivity.saId)
                    .add("businessID",businessID)
                    .build();
            //得到request对象
            Request request2 = new Request.Builder()
                    .url(Urls.overManufactureById)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body3)
                    .build();
            try {
                //通过request的对象去构造得到一个call对象
                Response response = NetWorkRequest.getOkHttpClient().newCall(request2).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData7 = response.body().string();
                Log.e(TAG, "订单结束："+responseData7);
                //----------------------------------------------------------------

                JSONObject jsonObject = new JSONObject(responseData7);
                String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");
                // subID is optional in the reply, and optString turns a missing value into the
                // empty string.
                String subID = jsonObject.optString("subID");
                Message msg=new Message();
                Bundle data=new Bundle();
                data.putString("retCode",retCode);
                data.putString("retMessage",retMessage);
                data.putString("subID",subID);
                msg.setData(data);
                msg.what=6;
                handler.sendMessage(msg);
            }catch(IOException e){
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e(TAG, "失败："+e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };
    //取消抢单
    Runnable netDeleteBidManufactureById=new Runnable(){
        // Removes bids through the deleteBidManufactureById endpoint for this order, identified by
        // mID, and passes the result to handler case 5.
        @Override
        public void run() {

            String uuid= UUID.randomUUID().toString();
            // jsonArrayId.toString() produces the JSON array text, for example [3,8], so
            // jsonArrayId must be assigned before this runnable starts.
            RequestBody body3 =new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("id",jsonArrayId.toString())
                    .add("businessType",businessType)
                    .add("saId",MainActivity.saId)
                    .add("mID",mID)
                    .build();
            //得到request对象
            Request request2 = new Request.Builder()
                    .url(Urls.deleteBidManufactureById)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body3)
                    .build();
            try {
                //通过request的对象去构造得到一个call对象
                Response response = NetWorkRequest.getOkHttpClient().newCall(request2).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData8 = response.body().string();
                Log.e(TAG, "删除抢单："+responseData8);
                //----------------------------------------------------------------

                JSONObject jsonObject = new JSONObject(responseData8);
                String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");
                String res= jsonObject.optString("res");

                Message msg=new Message();
                Bundle data=new Bundle();
                data.putString("retCode",retCode);
                data.putString("retMessage",retMessage);
                data.putString("res",res);

                msg.setData(data);
                msg.what=5;
                handler.sendMessage(msg);
            }catch(IOException e){
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }
                e.printStackTrace();
                Log.e(TAG, "失败："+e);
            } catch (JSONException e) {
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }
                e.printStackTrace();
            }
        }
    };
    //合作结束与确认终止
    Runnable netDemandConfirmCompletion=new Runnable(){
        // Sends both parties of the order: saId_A is the owner from detailBean and saId_B is
        // MainActivity.saId. detailBean therefore has to be loaded first. The result goes to
        // handler case 7.
        @Override
        public void run() {
            String uuid= UUID.randomUUID().toString();
            RequestBody body3 =new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .add("demandType",businessType)
                    .add("saId_A",""+detailBean.getSaId())
                    .add("saId_B",MainActivity.saId)
                    .add("demandId",businessID)
                    .add("demandStatus",""+demandStatus)
                    .build();
            //得到request对象
            Request request2 = new Request.Builder()
                    .url(Urls.demandConfirmCompletion)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(body3)
                    .build();
            try {
                //通过request的对象去构造得到一个call对象
                Response response = NetWorkRequest.getOkHttpClient().newCall(request2).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData9 = response.body().string();
                Log.e(TAG, "结束合作与确认终止："+responseData9);
                //----------------------------------------------------------------

                JSONObject jsonObject = new JSONObject(responseData9);
                String retCode = jsonObject.getString("retCode");
                String retMessage = jsonObject.getString("retMessage");

                Message msg=new Message();
                Bundle data=new Bundle();
                data.putString("retCode",retCode);
                data.putString("retMessage",retMessage);

                msg.setData(data);
                msg.what=7;
                handler.sendMessage(msg);
            }catch(IOException e){

                // Both catch blocks here log first and then dismiss the progress. The effect is
                // the same as in the other runnables.
                e.printStackTrace();
                Log.e(TAG, "失败："+e);
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (DialogActivity.dialogActivity != null) {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                } else {
                    //如果dialogActivity是null,则将StartActivity的close改为true
                    StartActivity.close = true;
                }
            }
        }
    };

    /**
     * Both MyGrabSingleActivity launches use request code 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "1111111111111111111111111111111=");
        Log.e(TAG, "requestCode="+requestCode);
        // Only the pair of request code 1 and result code 1 reloads the details; any other pair is
        // only logged.
        if(requestCode==1&&resultCode==1){
            showProgress.showProgress(OrderDetailsActivity3.this);
            new Thread(netGetAdDetailById).start();
        }
    }
    /**
     * Back finishes the screen and returns true, so the default back handling does not also run.
     * All other keys are passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){// 捕捉返回事件按钮
        Log.e(TAG, "已监听到返回");
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Log.e(TAG, "返回监听成功");
            finish();// 结束Activity&从栈中移除该Activit
      /* 返回true 此事件不会往外传播，自己将他完全处理*/
            return true;
        }else{
            Log.e(TAG, "返回监听成功");
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Umeng analytics session tracking: the onResume call here pairs with the onPause call below.
     */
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
    /**
     * A public entry point that repeats the load onCreate starts, with its progress dialog. Other
     * code can call it through the static activity reference.
     */
    public void RefreshUi(){
        showProgress.showProgress(OrderDetailsActivity3.this);
        new Thread(netGetAdDetailById).start();
    }
}
