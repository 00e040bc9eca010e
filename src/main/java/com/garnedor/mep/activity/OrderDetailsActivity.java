/*
 * Shows one manufacturing order, identified by the "mID" extra, and lets the current user act on
 * it. onCreate binds the views and starts a worker Runnable that posts a signed form request. The
 * Runnable parses the reply into flag strings and Gson beans and hands them to the main-thread
 * handler in a Message whose what code picks the branch: 0 for the detail load, 2 to 8 for the
 * action requests. The handler copies the data into fields and calls Init, which fills the page
 * and chooses the bottom bar from ownership, the user's comment and the server flags. Clicks in
 * MyClickListener start the other Runnables, several of which end by fetching the details again.
 * The main thread writes fields such as businessID and demandStatus, and the workers read them.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.garnedor.mep.Bean.ZzOrderDetailsBean;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.OrderDetailsAdapter;
import com.garnedor.mep.adapter.OrderRepeatAdapter;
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
 * 订单详情
 */
public class OrderDetailsActivity extends Activity {

	private String TAG = "OrderDetailsActivityTAG";
	private ImageView image_certification, image_certification2, image_certification3,image_portrait, image_separate;// 头像、是否认证、配图
	private TextView text_order_id, text_countdown,text_countdown2, text_number, text_end_time, text_focus, text_participate,text_name,remind,
			text_location, text_seen, text_separate,text_title,text_prompt,text_expect_time,text_material,text_describe;// 订单号、剩余时间、件数、截止时间、收藏、参与人数、地址、提示
	private ImageView text_yes_top;
	private TextView text_label_1,text_label_2,text_label_3,text_label_4,text_label_5,text_label_6;
	
	private LinearLayout layout_label_tab;
	private RelativeLayout layout_warning, layout_image, layout_botton_fx;// 举报
	public static Activity activity;
	private GridView gridview_2, gridview_3;
	private LinearLayout layout_bot_fx_wx,layout_bot_fx_pyq,layout_bot_fx_qq,layout_bot_fx_xl,layout_bot_fx_mb;
	private LinearLayout layout_botton_10,layout_botton_1, layout_bot_l_sc, layout_bot_l_xcly,layout_bot_r_cxbj, layout_bot_l_scdd,layout_bot_r_wcdd, 
			layout_bot_l_qrzz,	layout_bot_r_jshz,layout_bot_r_cnyx,layout_bot_r_wyqd,layout_bot_l_fqdd,layout_botton_3,layout_botton_4,layout_botton_5,layout_botton_6;

	private ImageView text_bot_l_sc,text_bot_l_sc2;// 底部左侧收藏图片
	private ScrollViewExtend scrollViewExtend;// 自定义的ScrollView,滑动到顶部
	
	private String strPrompt = "";// 提示
	private String AreaName;// 市区
	private String AreaName2;// 省份

	private OrderDetailsAdapter orderDetailsAdapter;
	private OrderRepeatAdapter orderRepeatAdapter;
	private ArrayList<String> list;
	private ArrayList<ZzOrderDetailsBean.TagListBean> tagListBean;
	private ArrayList<ZzOrderDetailsBean.ImageListBean> imageListBean;
	private ArrayList<ZzOrderDetailsBean.RepeatListBean> repeatListBean,repeatListBean2;
	private ArrayList<String> record;
	private ZzOrderDetailsBean.ManufactureDetailBean detailBean;
	private JSONArray jsonArrayId ;
	/**
	 * Set from detailBean.getId() in Init and in the cnyx click branch. The follow, unfollow,
	 * delete, finish and confirm Runnables read it, so they carry a real id only after the first
	 * detail load has reached Init.
	 */
	private String businessID;
	/**
	 * Fixed order type "3". It is sent as businessType or demandType in the order requests and
	 * passed on as an extra to MyGrabSingleActivity and ProsecutionActivity.
	 */
	private String businessType ="3";
	/**
	 * Sent as the "subID" form field of the unfollow request.
	 */
	private String subID ="";
	/**
	 * Set to "N" (terminate) or "Y" (confirm deal) by the termination dialog just before
	 * netDemandConfirmCompletion starts. The request sends it, and handler case 7 reads it again
	 * to choose between closing the page and showing the reward dialog, so it must stay unchanged
	 * between those two points.
	 */
	private String demandStatus ="";
	/**
	 * Index in repeatListBean of the current user's own comment, with 9999 meaning no match. Init
	 * recomputes it for non-owners, and the re-quote click reads the comment at this index.
	 */
	private int rz = 9999;
	/**
	 * Share panel state: 0 hidden, 1 shown. text_yes_top toggles it, and every action that hides
	 * the panel resets it to 0, so the next toggle shows the panel again.
	 */
	private int yes_top = 0;
	/**
	 * Filled by handler case 8 from the personal-centre reply. Only the value "2" passes the
	 * certification checks there.
	 */
	private String suIsCertified = "";
	private String buIsCertified = "";
	/**
	 * Order id from the launching Intent. It is sent with the detail and delete-bid requests and
	 * forwarded to MyGrabSingleActivity.
	 */
	private String mID;
	/**
	 * "0"/"1" strings from the detail reply, copied in handler case 0 just before Init reads them.
	 * They stay null until the first successful load, which is why several click branches test for
	 * null before calling equals.
	 */
	private String whetherCollection,wehterDelete,whetherBid,whetherDeleteCommentray,whetherEditCommentray,
			whetherAcctptCommentray,whetherCancleCollection,confimOver,whetherOver,overCooperation;
	/**
	 * Server-formatted remaining-time text. When it contains "已过期", Init shows the order as ended
	 * instead of the countdown.
	 */
	private String overDays;//剩余天数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound before the fetch starts, so the handler's Init finds every field set.
		// The fetch runs on its own thread because OkHttp's execute blocks until the reply
		// arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		initViews();
		// Re-initialises the global ImageLoader singleton each time this screen is created.
		initImageLoader();
		Intent intent = getIntent();
		mID = intent.getStringExtra("mID");
		showProgress.showProgress(OrderDetailsActivity.this);
		new Thread(netGetManufactureDetailById).start();
	}

	// 初始化控件
	private void initViews() {
		TextView text_dh = (TextView) findViewById(R.id.text_dh);
		text_dh.setText("订单号：  ");
		image_portrait = (ImageView) findViewById(R.id.image_portrait);
		scrollViewExtend = (ScrollViewExtend) findViewById(R.id.scrollViewExtend);
		text_yes_top = (ImageView) findViewById(R.id.text_yes_top);// 分享置顶文字图片
		text_yes_top.setOnClickListener(new MyClickListener());// 分享或置顶点击事件
		image_certification = (ImageView) findViewById(R.id.image_certification);
		image_certification2 = (ImageView) findViewById(R.id.image_certification2);
		image_certification3 = (ImageView) findViewById(R.id.image_certification3);
		// The three certification badges each open IdentityActivity with a different "Identity"
		// extra (3, 1 and 2). Init turns exactly one of them visible, depending on the owner's
		// certification.
		image_certification.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				Intent intent = new Intent(OrderDetailsActivity.this, IdentityActivity.class);
				intent.putExtra("Identity","3");
				startActivity(intent);
			}
		});
		image_certification2.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				Intent intent = new Intent(OrderDetailsActivity.this, IdentityActivity.class);
				intent.putExtra("Identity","1");
				startActivity(intent);
			}
		});
		image_certification3.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				Intent intent = new Intent(OrderDetailsActivity.this, IdentityActivity.class);
				intent.putExtra("Identity","2");
				startActivity(intent);
			}
		});
		image_separate = (ImageView) findViewById(R.id.image_separate);// 单张图片
		text_title = (TextView) findViewById(R.id.text_title);// 标题
		text_order_id = (TextView) findViewById(R.id.text_order_id);
		text_name = (TextView) findViewById(R.id.text_name);
		text_countdown = (TextView) findViewById(R.id.text_countdown);// 倒计时
		text_countdown2 = (TextView) findViewById(R.id.text_countdown2);// 订单已结束
		
		layout_label_tab = (LinearLayout) findViewById(R.id.layout_label_tab);// 标签
		text_label_1 = (TextView) findViewById(R.id.text_label_1);
		text_label_2 = (TextView) findViewById(R.id.text_label_2);
		text_label_3 = (TextView) findViewById(R.id.text_label_3);
		text_label_4 = (TextView) findViewById(R.id.text_label_4);
		text_label_5 = (TextView) findViewById(R.id.text_label_5);
		text_label_6 = (TextView) findViewById(R.id.text_label_6);
		text_label_1.setOnClickListener(new MyClickListener());
		text_label_2.setOnClickListener(new MyClickListener());
		text_label_3.setOnClickListener(new MyClickListener());
		text_label_4.setOnClickListener(new MyClickListener());
		text_label_5.setOnClickListener(new MyClickListener());
		text_label_6.setOnClickListener(new MyClickListener());
		
		text_describe = (TextView) findViewById(R.id.text_describe);// 描述
		text_material = (TextView) findViewById(R.id.text_material);
		text_number = (TextView) findViewById(R.id.text_number);
		text_separate = (TextView) findViewById(R.id.text_separate);
		text_end_time = (TextView) findViewById(R.id.text_end_time);// 截止时间
		
		text_expect_time = (TextView) findViewById(R.id.text_expect_time);//期望时间
		text_prompt = (TextView) findViewById(R.id.text_prompt);// 提示

		text_seen = (TextView) findViewById(R.id.text_seen);// 围观
		text_focus = (TextView) findViewById(R.id.text_focus);// 收藏
		text_participate = (TextView) findViewById(R.id.text_participate);// 参与人数
		text_location = (TextView) findViewById(R.id.text_location);// 地址
		layout_warning = (RelativeLayout) findViewById(R.id.layout_warning);// 举报
		layout_warning.setOnClickListener(new MyClickListener());
		layout_image = (RelativeLayout) findViewById(R.id.layout_image);

		gridview_2 = (GridView) findViewById(R.id.gridview_2);
		gridview_3 = (GridView) findViewById(R.id.gridview_3);

		// 分享浮动窗口
		layout_botton_fx = (RelativeLayout) findViewById(R.id.layout_botton_fx);
		// Tapping the dimmed share overlay itself also closes it, through the layout_botton_fx
		// case in MyClickListener.
		layout_botton_fx.setOnClickListener(new MyClickListener());
		layout_bot_fx_wx = (LinearLayout) findViewById(R.id.layout_bot_fx_wx);// 微信
		layout_bot_fx_wx.setOnClickListener(new MyClickListener());
		layout_bot_fx_pyq = (LinearLayout) findViewById(R.id.layout_bot_fx_pyq);// 朋友圈
		layout_bot_fx_pyq.setOnClickListener(new MyClickListener());
		layout_bot_fx_qq = (LinearLayout) findViewById(R.id.layout_bot_fx_qq);// QQ
		layout_bot_fx_qq.setOnClickListener(new MyClickListener());
		layout_bot_fx_xl = (LinearLayout) findViewById(R.id.layout_bot_fx_xl);// 微博
		layout_bot_fx_xl.setOnClickListener(new MyClickListener());
		layout_bot_fx_mb = (LinearLayout) findViewById(R.id.layout_bot_fx_mb);// 模板留言
		layout_bot_fx_mb.setOnClickListener(new MyClickListener());

		// Container of the numbered bottom bars. Init hides it for expired orders and when every
		// server flag is "0", and shows it otherwise.
		layout_botton_10 = (LinearLayout) findViewById(R.id.layout_botton_10);// 底部

		layout_botton_1 = (LinearLayout) findViewById(R.id.layout_botton_1);// 底部1
		
		// 对自己的订单进行操作
		layout_botton_3 = (LinearLayout) findViewById(R.id.layout_botton_3);
		// 对自己评论进行操作
		layout_botton_4 = (LinearLayout) findViewById(R.id.layout_botton_4);
		
		layout_botton_5 = (LinearLayout) findViewById(R.id.layout_botton_5);
		layout_botton_6 = (LinearLayout) findViewById(R.id.layout_botton_6);
		
		layout_bot_l_sc = (LinearLayout) findViewById(R.id.layout_bot_l_sc);
		layout_bot_l_sc.setOnClickListener(new MyClickListener());
		layout_bot_r_wyqd = (LinearLayout) findViewById(R.id.layout_bot_r_wyqd);
		layout_bot_r_wyqd.setOnClickListener(new MyClickListener());
		text_bot_l_sc = (ImageView) findViewById(R.id.text_bot_l_sc);
		text_bot_l_sc2 = (ImageView) findViewById(R.id.text_bot_l_sc2);
		layout_bot_l_fqdd = (LinearLayout) findViewById(R.id.layout_bot_l_fqdd);
		layout_bot_l_fqdd.setOnClickListener(new MyClickListener());
		layout_bot_r_cnyx = (LinearLayout) findViewById(R.id.layout_bot_r_cnyx);
		layout_bot_r_cnyx.setOnClickListener(new MyClickListener());
		layout_bot_l_xcly = (LinearLayout) findViewById(R.id.layout_bot_l_xcly);
		layout_bot_l_xcly.setOnClickListener(new MyClickListener());
		layout_bot_r_cxbj = (LinearLayout) findViewById(R.id.layout_bot_r_cxbj);
		layout_bot_r_cxbj.setOnClickListener(new MyClickListener());
		layout_bot_l_scdd = (LinearLayout) findViewById(R.id.layout_bot_l_scdd);
		layout_bot_l_scdd.setOnClickListener(new MyClickListener());
		layout_bot_r_wcdd = (LinearLayout) findViewById(R.id.layout_bot_r_wcdd);
		layout_bot_r_wcdd.setOnClickListener(new MyClickListener());
		layout_bot_l_qrzz = (LinearLayout) findViewById(R.id.layout_bot_l_qrzz);
		layout_bot_l_qrzz.setOnClickListener(new MyClickListener());
		layout_bot_r_jshz = (LinearLayout) findViewById(R.id.layout_bot_r_jshz);
		layout_bot_r_jshz.setOnClickListener(new MyClickListener());
		
		remind = (TextView) findViewById(R.id.remind);

	}

	// 获得订单详情后UI显示
	private void Init() {
		// Runs on the main thread from handler case 0, after detailBean, the three lists and every
		// flag field have been assigned. Each read below assumes those fields are non-null.
		AreaName = detailBean.getCityAreaName();
		AreaName2 = detailBean.getPronAreaName();
		// The avatar URL is Urls.url followed by the owner's urn. Tapping the avatar or the name
		// opens PersonalIntroduceActivity for the owner's saId with source "0".
		SortAdapter.showCircleImage(OrderDetailsActivity.this,Urls.url+detailBean.getUrn(), image_portrait);
		image_portrait.setOnClickListener(new OnMultiClickListener() {	
			@Override
			public void onMultiClick(View v) {
				Intent intent = new Intent(OrderDetailsActivity.this, PersonalIntroduceActivity.class);
				intent.putExtra("source","0");
				intent.putExtra("saId",detailBean.getSaId()+"");
				startActivity(intent);
			}
		});
		text_name.setOnClickListener(new OnMultiClickListener() {	
			@Override
			public void onMultiClick(View v) {
				Intent intent = new Intent(OrderDetailsActivity.this, PersonalIntroduceActivity.class);
				intent.putExtra("source","0");
				intent.putExtra("saId",detailBean.getSaId()+"");
				startActivity(intent);
			}
		});
		
		
		
		if(imageListBean.size()!=0){
			String url = imageListBean.get(0).getUrn();
		}
		businessID = detailBean.getId() + "";
		// Ownership test: the logged-in MainActivity.saId is compared as a string with the owner's
		// numeric saId turned into text. An owner sees the management bar 3 only when the server
		// allows deleting or accepting comments.
		if (MainActivity.saId.equals(detailBean.getSaId() + "")) {			
			if(wehterDelete.equals("1")||whetherAcctptCommentray.equals("1")){
				layout_botton_3.setVisibility(View.VISIBLE);
				layout_botton_4.setVisibility(View.GONE);
				layout_botton_1.setVisibility(View.GONE);
			}
			Log.e(TAG, "自己的单");
			scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);// 滑动到顶部
		} else {
			Log.e(TAG, "不是自己的");
			Log.e(TAG, "detailBean.getId()" + detailBean.getId());
			businessID = detailBean.getId() + "";// 订单
			// Follow icon. If both flags are "1", the unfollow image wins because it is set
			// second. If neither is "1", the layout's default image stays.
			if (whetherCollection.equals("1")) {
				text_bot_l_sc.setImageResource(R.mipmap.xqxg08);
				text_bot_l_sc2.setImageResource(R.mipmap.xqxg08);
			} 
			if (whetherCancleCollection.equals("1")) {
				text_bot_l_sc.setImageResource(R.mipmap.xqxg09);
				text_bot_l_sc2.setImageResource(R.mipmap.xqxg09);
			} 
			rz = 9999;
			if (repeatListBean.size() != 0) {
				// If the user appears more than once, the loop keeps the last matching index. rz
				// is reset before the loop, so it stays 9999 when there is no match this time.
				for (int i = 0; i < repeatListBean.size(); i++) {
					if (MainActivity.saId.equals(repeatListBean.get(i).getSaId() + "")) {
						rz = i;
					}
				}
				
				//如果自己评论过
				if(whetherDeleteCommentray.equals("1")||whetherEditCommentray.equals("1")){
					Log.e(TAG, "我评论过");
					layout_botton_4.setVisibility(View.VISIBLE);
					layout_botton_1.setVisibility(View.GONE);
					layout_botton_3.setVisibility(View.GONE);
					
					ArrayList<ZzOrderDetailsBean.RepeatListBean> repeatListBean2 =  new ArrayList<>();
					repeatListBean2.add(repeatListBean.get(rz));
					Log.e(TAG, "有评论："+repeatListBean.size());
					scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);// 滑动到顶部
					
				}else {
					// The flags are off, but the loop matched the user's saId. This branch leaves
					// bar visibility as it is and only takes the user's entry and scrolls up.
					if (rz != 9999) {
						Log.e(TAG, "我评论过已经被采纳");
						ArrayList<ZzOrderDetailsBean.RepeatListBean> repeatListBean2 =	new ArrayList<>();
						repeatListBean2.add(repeatListBean.get(rz));
						Log.e(TAG, "有评论："+repeatListBean.size());
						scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);// 滑动到顶部
						
					}else {
						Log.e(TAG, "我没评论过");
						layout_botton_1.setVisibility(View.VISIBLE);
						layout_botton_3.setVisibility(View.GONE);
						layout_botton_4.setVisibility(View.GONE);
						
						// The user has no comment, so the grab/follow bar 1 is shown and the
						// repeatListBean2 field is reset to an empty list.
						repeatListBean2 =	new ArrayList<>();
						scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);// 滑动到顶部
					}
					
				}
				
			} else {// 没人评论过
				Log.e(TAG, "没人评论过");
				layout_botton_1.setVisibility(View.VISIBLE);
				layout_botton_3.setVisibility(View.GONE);
				layout_botton_4.setVisibility(View.GONE);
				repeatListBean2 =	new ArrayList<>();
				scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);// 滑动到顶部
			}

		}

		text_title.setText(detailBean.getSubject() + "");
		text_order_id.setText(detailBean.getId() + "");
		
		// The due date is turned into text and parsed back as a long epoch value before TimeUtil
		// formats it. A value that is not a decimal long, including a null that becomes "null",
		// makes Long.valueOf throw here.
		String strTime3 = detailBean.getDueDate() + "";
		long dueDate = Long.valueOf(strTime3);
		String strJs = new TimeUtil().getDateToString4(dueDate);
		Log.e(TAG, "strJs=" + strJs);
		text_end_time.setText(strJs + "");
		
		// For an expired order the countdown text is cleared, the ended label is shown and the
		// whole bottom area is hidden. The flag check at the end of Init can show that area again.
		boolean isExpired = overDays.contains("已过期");
		if (isExpired==false) {
			text_countdown.setText(overDays + "");
			text_countdown2.setText("");
		} else {
			text_countdown.setText("");
			text_countdown2.setText("订单已结束");
			layout_botton_10.setVisibility(View.GONE);
		}
		// Badge choice: business certification "2" wins and shows badge 3. Otherwise personal
		// certification "2" shows badge 2. Anything else, including null, shows badge 1, which
		// opens the certification flow. The remind text is hidden only with badge 2 or 3. Example:
		// buIsCertified "1" and uIsCertified "2" give image_certification2.
		if (detailBean.getBuIsCertified()!=null) {
			if(detailBean.getBuIsCertified().equals("2")){
				image_certification3.setVisibility(View.VISIBLE);
				remind.setVisibility(View.GONE);
			}else {
				if (detailBean.getUIsCertified()!=null) {
					if(detailBean.getUIsCertified().equals("2")){
						image_certification2.setVisibility(View.VISIBLE);
						remind.setVisibility(View.GONE);
					}else {
						image_certification.setVisibility(View.VISIBLE);
					}
				}else {
					image_certification.setVisibility(View.VISIBLE);
				}
			}
			
		}else {
			if (detailBean.getUIsCertified()!=null) {
				if(detailBean.getUIsCertified().equals("2")){
					image_certification2.setVisibility(View.VISIBLE);
					remind.setVisibility(View.GONE);
				}else {
					image_certification.setVisibility(View.VISIBLE);
				}
			}else {
				image_certification.setVisibility(View.VISIBLE);
			}
		}
		// Masks the last four characters of the phone number. For example, "12345678901" becomes
		// "1234567****". The number must have at least four characters, or substring throws.
		String phoneNum = detailBean.getPhoneNum();
		String phonePrefix = phoneNum.substring(0, phoneNum.length() - 4);
		text_name.setText(""+phonePrefix + "****");
		//判断是否认证状态
		if (detailBean.getUIsCertified()!=null&&detailBean.getUIsCertified().equals("2")) {
			if (detailBean.getBuIsCertified()!=null&&detailBean.getBuIsCertified().equals("2")) {
				text_name.setText(detailBean.getSuName() + "-" + detailBean.getBuName());
			}else {
				text_name.setText(""+detailBean.getSuName() + "");
			}
		}else if (detailBean.getBuIsCertified()!=null&&detailBean.getBuIsCertified().equals("2")) {
			if (detailBean.getPersonName()==null) {
				text_name.setText(detailBean.getSuName() + "-" + detailBean.getBuName());
			}else {
				text_name.setText(detailBean.getPersonName() + "-" + detailBean.getBuName());
			}
			
		}
		
		
		
		
		// Up to six tag views are filled in list order, and tags after the sixth are not shown.
		// Three tags, for example, make labels 1 to 3 visible. An empty list hides the whole tag
		// row.
		if (tagListBean.size()==0) {
			layout_label_tab.setVisibility(View.GONE);
		}
		if (tagListBean.size()>0) {
			text_label_1.setVisibility(View.VISIBLE);
			text_label_1.setText(""+tagListBean.get(0).getTagName());
		}
		if (tagListBean.size()>1) {
			text_label_2.setVisibility(View.VISIBLE);
			text_label_2.setText(""+tagListBean.get(1).getTagName());
		}
		if (tagListBean.size()>2) {
			text_label_3.setVisibility(View.VISIBLE);
			text_label_3.setText(""+tagListBean.get(2).getTagName());
		}
		if (tagListBean.size()>3) {
			text_label_4.setVisibility(View.VISIBLE);
			text_label_4.setText(""+tagListBean.get(3).getTagName());
		}
		if (tagListBean.size()>4) {
			text_label_5.setVisibility(View.VISIBLE);
			text_label_5.setText(""+tagListBean.get(4).getTagName());
		}
		if (tagListBean.size()>5) {
			text_label_6.setVisibility(View.VISIBLE);
			text_label_6.setText(""+tagListBean.get(5).getTagName());
		}
		
		text_describe.setText(detailBean.getIntroduction().toString() + "");
		
		// The expected delivery date goes through the same text-to-long parse as the due date and
		// throws the same way on a non-numeric value.
		String strTime4 = detailBean.getExpectDeliveryDate()+"";
		long qwjh = Long.valueOf(strTime4);
		String strQw = new TimeUtil().getDateToString4(qwjh);
		Log.e(TAG, "期望日期="+strQw);
		text_expect_time.setText(strQw+"");
		
		// The text "null" from the server is treated like a real null and shown as an empty field.
		// The unit is handled the same way below.
		if (detailBean.getMaterial()==null||detailBean.getMaterial().equals("null")) {
			text_material.setText("");
		}else {
			text_material.setText(detailBean.getMaterial()+"");
		}
		if (detailBean.getUnit()==null||detailBean.getUnit().equals("null")) {
			text_separate.setText("");
		}else {
			text_separate.setText(detailBean.getUnit()+"");
		}
		text_number.setText(detailBean.getQuantity() + "");
		
		// strPrompt drives both this prompt and the grab gate in handler case 8. "个人" shows the
		// two-identity prompt linked to Identity "1", and "全部" shows plain text with no link. Any
		// other value, including "企业", shows the enterprise-only prompt linked to Identity "2".
		strPrompt = detailBean.getAudienceOrientation();
		
		if (strPrompt.equals("个人")) {
			
			String str = "发单人仅限企业身份与个人身份用户抢单";
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			// 标红“企业身份”和“个人身份”
			style.setSpan(new ForegroundColorSpan(Color.RED), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.RED), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			text_prompt.setText(style);
			text_prompt.setOnClickListener(new OnMultiClickListener() {	
				@Override
				public void onMultiClick(View v) {
					Intent intent = new Intent(OrderDetailsActivity.this, IdentityActivity.class);
					intent.putExtra("Identity","1");
					startActivity(intent);
				}
			});
			
		} else if (strPrompt.equals("全部")) {
			text_prompt.setText("发单人发单人已将订单设置为所有用户可以抢单，快快抢单吧");
		} else {
			String str = "发单人仅限企业身份用户抢单";
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			// 标红“企业身份”
			style.setSpan(new ForegroundColorSpan(Color.RED), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text_prompt.setText(style);
			text_prompt.setOnClickListener(new OnMultiClickListener() {	
				@Override
				public void onMultiClick(View v) {
					Intent intent = new Intent(OrderDetailsActivity.this, IdentityActivity.class);
					intent.putExtra("Identity","2");
					startActivity(intent);
				}
			});
		}

		text_location.setText(AreaName2 + AreaName);
		text_seen.setText(detailBean.getReadCount() + "");
		text_focus.setText(detailBean.getCollectCount() + "");
		text_participate.setText(detailBean.getBidCount() + "");

		// 留样图片
		if (imageListBean.size() == 0) {
			layout_image.setVisibility(View.GONE);
		} else {
			if (imageListBean.size() == 1) {// 只有一张图片
				String strUrl2 = Urls.url+imageListBean.get(0).getUrn();
				
				gridview_3.setVisibility(View.GONE);
				gridview_2.setVisibility(View.GONE);
				
				Glide.with(this).load(strUrl2).placeholder(R.mipmap.custom_img).into(image_separate);
				image_separate.setOnClickListener(new OnMultiClickListener() {	
					@Override
					public void onMultiClick(View v) {
						// The single-image viewer gets a list of one URL and starts at index 0.
						list = null;
						list = new ArrayList<String>();
						list.add(strUrl2);
						ImagPagerUtil alertDialog = new ImagPagerUtil(OrderDetailsActivity.this, list, 0);
						alertDialog.show();
					}
				});
			} else {
				if (imageListBean.size() == 2 || imageListBean.size() == 4) { // 有2或4张图片
					image_separate.setVisibility(View.GONE);
					gridview_3.setVisibility(View.GONE);
					// A new adapter is built on every Init, so a reload after an action rebinds
					// the grid to the latest imageListBean.
					if (orderDetailsAdapter != null) {
						orderDetailsAdapter = null;
					}
					orderDetailsAdapter = new OrderDetailsAdapter(OrderDetailsActivity.this,imageListBean );
					gridview_2.setAdapter(orderDetailsAdapter);
					gridview_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							list = null;
							list = new ArrayList<String>();
							// The URL list is rebuilt at click time from the imageListBean field,
							// so it matches the most recent load. The tapped grid position becomes
							// the viewer's start page.
							for (int i = 0; i < imageListBean.size(); i++) {
								Log.e(TAG, "图片url="+imageListBean.get(i).getUrn());
								String url = Urls.url+imageListBean.get(i).getUrn();
								list.add(url);
							}
							ImagPagerUtil imagePaper = new ImagPagerUtil(OrderDetailsActivity.this, list, position);
							imagePaper.show();
						}
					});
				} else { // 3张或多于4张图片
					image_separate.setVisibility(View.GONE);
					gridview_2.setVisibility(View.GONE);
					if (orderDetailsAdapter != null) {
						orderDetailsAdapter = null;
					}
					orderDetailsAdapter = new OrderDetailsAdapter(OrderDetailsActivity.this, imageListBean);
					gridview_3.setAdapter(orderDetailsAdapter);
					gridview_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							list = null;
							list = new ArrayList<String>();
							for (int i = 0; i < imageListBean.size(); i++) {
								Log.e(TAG, "图片url="+imageListBean.get(0).getUrn());
								String url = Urls.url+imageListBean.get(i).getUrn();
								list.add(url);
							}
							ImagPagerUtil imagePaper = new ImagPagerUtil(OrderDetailsActivity.this, list, position);
							imagePaper.show();
						}
					});
				}
			}
		}
		
		// Once the order is over, the bottom container is shown and bar 5 is hidden.
		if (whetherOver.equals("1")) {
			layout_botton_10.setVisibility(View.VISIBLE);
			layout_botton_5.setVisibility(View.GONE);
		}
		
		// Ended cooperation overrides the earlier bar choices. Of the numbered bars, only bar 6
		// remains visible.
		if (overCooperation.equals("1")||confimOver.equals("1")) {
			layout_botton_6.setVisibility(View.VISIBLE);
			layout_botton_1.setVisibility(View.GONE);
			layout_botton_3.setVisibility(View.GONE);
			layout_botton_4.setVisibility(View.GONE);
			layout_botton_5.setVisibility(View.GONE);
		}
		// This check runs last, so it overrides everything above. All nine flags "0" hide the
		// bottom area, and any other combination shows it, including for an expired order hidden
		// earlier in Init.
		if (whetherCollection.equals("0")&&wehterDelete.equals("0")&&
				whetherBid.equals("0")&&whetherDeleteCommentray.equals("0")&&whetherEditCommentray.equals("0")&&
				whetherAcctptCommentray.equals("0")&&whetherOver.equals("0")&&overCooperation.equals("0")&&
				confimOver.equals("0")) {
			layout_botton_10.setVisibility(View.GONE);
		}else {
			layout_botton_10.setVisibility(View.VISIBLE);
		}
		
		
		Log.e(TAG,"whetherCollection="+whetherCollection);
		Log.e(TAG,"wehterDelete="+wehterDelete);
		Log.e(TAG,"whetherBid="+whetherBid);
		Log.e(TAG,"whetherDeleteCommentray="+whetherDeleteCommentray);
		Log.e(TAG,"whetherEditCommentray="+whetherEditCommentray);
		Log.e(TAG,"whetherAcctptCommentray="+whetherAcctptCommentray);
		
		
	}

	
	
	
	/**
	 * Sets up the Universal Image Loader singleton. It uses lower-priority threads and keeps one
	 * cached size per image in memory. Disk cache files are named by MD5, LIFO order loads the
	 * newest requests first, and debug logs are written.
	 */
	public void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	private class Clickable {

		public Clickable(View.OnClickListener onClickListener) {
		}
	}

	/**
	 * Single dispatcher for the page's action views, chosen by view id. Each view gets its own
	 * instance, but all of them read and write the shared activity fields. Ids without a case fall
	 * to default and do nothing.
	 */
	class MyClickListener extends OnMultiClickListener {

		@Override
		public void onMultiClick(View v) {
			Intent intent;
			switch (v.getId()) {

			case R.id.image_fin:// 结束
				finish();
				break;
			case R.id.text_yes_top: // 点击分享或置顶图片
				// Toggles the share panel and keeps yes_top in step with its visibility.
				if(yes_top == 0){
					layout_botton_fx.setVisibility(View.VISIBLE);
					yes_top = 1;
				}else {
					layout_botton_fx.setVisibility(View.GONE);
					yes_top = 0;
				}
				break;
				
			case R.id.layout_bot_l_sc:// 底部左侧关注
				// A tap before the first detail load finds the flag null and is ignored. A "0"
				// flag means the user can follow, so netAddSubscription starts; any other value
				// starts netDeleteSubscription.
				if (whetherCancleCollection == null) {
					break;
				}
				if (whetherCancleCollection.equals("0")) {
					showProgress.showProgress(OrderDetailsActivity.this);
					new Thread(netAddSubscription).start();	
				} else {
					showProgress.showProgress(OrderDetailsActivity.this);
					new Thread(netDeleteSubscription).start();	
				}
				break;
			// Grabbing is a two-step flow. The personal-centre request fetches the user's
			// certification first, and handler case 8 then either asks for certification or opens
			// MyGrabSingleActivity.
			case R.id.layout_bot_r_wyqd:// 我要抢单
				showProgress.showProgress(OrderDetailsActivity.this);
				new Thread(networkTask).start();
				break;
			case R.id.layout_bot_l_fqdd:// 放弃订单
				Log.e(TAG,"放弃订单");
				// Abandoning asks for confirmation first. Confirming runs the same netDeleteDemand
				// request as deleting the order.
				shouDialog();//提示
				break;
			
			case R.id.layout_bot_r_cnyx:
				// When the order has comments, this refreshes businessID, drops the repeat adapter
				// reference and scrolls to the top. No request is sent.
				if (repeatListBean.size() != 0) {// 如果被评论
					if (imageListBean.size() != 0) {
						String url = imageListBean.get(0).getUrn();
					}
					businessID = detailBean.getId() + "";// 订单id
					orderRepeatAdapter = null;
					scrollViewExtend.fullScroll(ScrollViewExtend.FOCUS_UP);// 滑动到顶部
				}
				break;
			case R.id.layout_bot_l_xcly:// 底部左侧关注
				if (whetherCancleCollection == null) {
					break;
				}
				if (whetherCancleCollection.equals("0")) {
					showProgress.showProgress(OrderDetailsActivity.this);
					new Thread(netAddSubscription).start();	
				} else {
					showProgress.showProgress(OrderDetailsActivity.this);
					new Thread(netDeleteSubscription).start();	
				}
				break;
			case R.id.layout_bot_r_cxbj:// 重新报价
				// Re-quoting edits the user's own comment at index rz. Its cid and text go to
				// MyGrabSingleActivity with source "2", and request code 1 lets onActivityResult
				// reload the page when the result is 1.
				String id = repeatListBean.get(rz).getCid()+"";
				intent = new Intent(OrderDetailsActivity.this, MyGrabSingleActivity.class);
				intent.putExtra("source","2");
				intent.putExtra("businessType",businessType);
				intent.putExtra("mID",mID); 
				intent.putExtra("id",id);
				intent.putExtra("text", repeatListBean.get(rz).getCommentaryText()+"");
				intent.putExtra("ownerSaId",""+detailBean.getSaId());
				startActivityForResult(intent,1);
				break;

			case R.id.layout_bot_l_scdd:// 删除订单
				// Unlike abandoning, deleting starts the request at once, with no confirmation
				// dialog.
				showProgress.showProgress(OrderDetailsActivity.this);
				new Thread(netDeleteDemand).start();
				break;
			case R.id.layout_bot_r_wcdd:// 完成订单
				showProgress.showProgress(OrderDetailsActivity.this);
				new Thread(netOverManufactureById).start();
				break;
			case R.id.layout_bot_l_qrzz:// 确认终止
				// Type 1 leads to demandStatus "N" (terminate), and type 2 to "Y" (confirm the
				// deal).
				shouTermination(1);
				break;
			case R.id.layout_bot_r_jshz:// 结束合作
				shouTermination(2);
				break;
			case R.id.layout_warning:// 举报
				// A null flag means the details have not loaded yet. The owner, recognised by the
				// delete or accept flag, is refused with a toast; anyone else goes to
				// ProsecutionActivity with this order's type and id.
				if (wehterDelete == null) {
					break;
				}
				if (wehterDelete.equals("1")||whetherAcctptCommentray.equals("1")) {
					Toast.makeText(getApplicationContext(), "您不能举报自己的订单", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent6 = new Intent(OrderDetailsActivity.this, ProsecutionActivity.class);
					intent6.putExtra("businessType",businessType);	
					intent6.putExtra("businessID",detailBean.getId()+"");	
					startActivity(intent6);
				}					
				break;
			case R.id.layout_botton_fx:// 分享浮动窗口点击也同样退出分享窗口
				layout_botton_fx.setVisibility(View.GONE);
				yes_top = 0;
				break;
			case R.id.layout_bot_fx_wx:// 点击微信分享
				// The share targets only close the panel and reset yes_top here.
				layout_botton_fx.setVisibility(View.GONE);				
				yes_top = 0;
				break;
			case R.id.layout_bot_fx_pyq:// 点击朋友圈分享
				layout_botton_fx.setVisibility(View.GONE);				
				yes_top = 0;
				break;
			case R.id.layout_bot_fx_qq:// 点击QQ分享
				layout_botton_fx.setVisibility(View.GONE);				
				yes_top = 0;
				break;
			case R.id.layout_bot_fx_xl:// 点击微博分享
				layout_botton_fx.setVisibility(View.GONE);				
				yes_top = 0;
				break;
			case R.id.layout_bot_fx_mb:// 点击模板留言分享
				layout_botton_fx.setVisibility(View.GONE);				
				yes_top = 0;
				break;
			default:
				break;

			}

		}
	}

	private void InitSubID() {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "1111111111111111111111111111111=");
		Log.e(TAG, "requestCode=" + requestCode);
		// Both grab screens are started with request code 1. A result code of 1 from them triggers
		// a fresh detail load, so the page shows the new bid or quote.
		if (requestCode == 1 && resultCode == 1){
			showProgress.showProgress(OrderDetailsActivity.this);
			new Thread(netGetManufactureDetailById).start();	
		}
	}

	/**
	 * Detail loader, run on a worker thread. It posts one what-0 message on success or on a
	 * non-200 retCode. On an IO or JSON failure it posts nothing; it only runs the close step
	 * (finish DialogActivity.dialogActivity if set, otherwise set StartActivity.close) and leaves
	 * the page unfilled.
	 */
	Runnable netGetManufactureDetailById = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "said="+MainActivity.saId);
			// Every request in this class signs a fresh random uuid with the SHA-512 of the uuid
			// joined to MainActivity.token. The server receives both values, with the saId, in the
			// form body.
			String uuid = UUID.randomUUID().toString();
			RequestBody formBody = new FormBody.Builder().add("uuid", uuid)
					.add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
					.add("saId", MainActivity.saId)
					.add("mID", mID)
					.build();
			Request request = new Request.Builder().url(Urls.getManufactureDetailById)
					.header("Content-Type", "application/x-www-form-urlencoded").post(formBody).build();
			try {
				Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
				// A non-2xx HTTP status closes the response and is turned into an IOException, so
				// it takes the same failure path as a network error.
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code" + response);
				}
				String responseData = response.body().string();
				Log.e(TAG, "制造订单详情：" + responseData);
				JSONObject object = new JSONObject(responseData);
				// Every key read here is required on a 200 reply. A missing one throws
				// JSONException before the message is sent, so the page is not populated. An error
				// reply that carries only retCode is passed on alone to the handler's 9999/8888
				// branches.
				String retCode = object.getString("retCode");
				if (!retCode.equals("200")) {
					Message errMsg = new Message();
					Bundle errData = new Bundle();
					errData.putString("retCode", retCode);
					errMsg.setData(errData);
					errMsg.what = 0;
					handler.sendMessage(errMsg);
					return;
				}
				
				// These locals shadow the fields on purpose. The worker only puts them into the
				// Bundle, and the fields change on the main thread in handler case 0.
				String whetherCollection = object.getString("whetherCollection");
				String wehterDelete = object.getString("wehterDelete");
				String whetherBid = object.getString("whetherBid");
				String whetherDeleteCommentray = object.getString("whetherDeleteCommentray");
				String whetherEditCommentray = object.getString("whetherEditCommentray");
				String whetherAcctptCommentray = object.getString("whetherAcctptCommentray");
				String whetherCancleCollection = object.getString("whetherCancleCollection");
				String overDays = object.getString("overDays");
				String whetherOver = object.getString("whetherOver");
				String overCooperation = object.getString("overCooperation");
				String confimOver = object.getString("confimOver");
				Gson gson = new Gson();

				JSONArray tagList = object.getJSONArray("tagList");
				JSONArray imageList = object.getJSONArray("imageList");
				JSONArray repeatList = object.getJSONArray("repeatList");
				Log.e(TAG, "repeatList" + object.getJSONArray("repeatList"));
				JSONObject manufactureDetail = object.getJSONObject("manufactureDetail");
				
				ZzOrderDetailsBean.ManufactureDetailBean detailBean = new ZzOrderDetailsBean.ManufactureDetailBean();
				// Each JSON part is re-serialised with toString and decoded by Gson through a
				// TypeToken. The empty objects created just before are replaced at once.
				detailBean = gson.fromJson(manufactureDetail.toString(),
						new TypeToken<ZzOrderDetailsBean.ManufactureDetailBean>() {}.getType());
				ArrayList<ZzOrderDetailsBean.TagListBean> tagListBean = new ArrayList<>();
				tagListBean = gson.fromJson(tagList.toString(),
						new TypeToken<ArrayList<ZzOrderDetailsBean.TagListBean>>() {}.getType());
				ArrayList<ZzOrderDetailsBean.ImageListBean> imageListBean = new ArrayList<>();
				imageListBean = gson.fromJson(imageList.toString(),
						new TypeToken<ArrayList<ZzOrderDetailsBean.ImageListBean>>() {}.getType());
				ArrayList<ZzOrderDetailsBean.RepeatListBean> repeatListBean = new ArrayList<>();
				repeatListBean = gson.fromJson(repeatList.toString(), 
						new TypeToken<ArrayList<ZzOrderDetailsBean.RepeatListBean>>() {}.getType());
				
				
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
				Log.e(TAG,"detailBean:" + detailBean);
				Log.e(TAG,"tagListBean:" + tagListBean);
				Log.e(TAG,"imageListBean:" + imageListBean);
				Log.e(TAG,"repeatListBean:" + repeatListBean);
				// putSerializable takes a Serializable, so ManufactureDetailBean must implement it
				// for this line to compile. The lists travel as ArrayList, which is Serializable.
				data.putSerializable("detailBean", detailBean);
				data.putSerializable("tagListBean", tagListBean);
				data.putSerializable("imageListBean", imageListBean);
				data.putSerializable("repeatListBean", repeatListBean);
				msg.setData(data);
				Log.e(TAG, "哈哈哈");
				msg.what = 0;
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "失败：" + e);
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
			}
		}
	};
	
	//取消关注订单（删除关注客户）
	Runnable netDeleteSubscription = new Runnable() {
		@Override
		public void run() {
			String uuid = UUID.randomUUID().toString();
			Log.e(TAG, "saId=" + MainActivity.saId);
			Log.e(TAG, "businessID="+businessID);
			Log.e(TAG, "businessType="+businessType);
			Log.e(TAG, "subID="+subID);
			Log.e(TAG, "uuid="+uuid);
			Log.e(TAG, "sign="+EncryptionHelper.getStringSHA512(uuid + MainActivity.token));
			Log.e(TAG, "saId="+MainActivity.saId);
			RequestBody formBody = new FormBody.Builder()
					.add("uuid", uuid)
					.add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
					.add("saId", MainActivity.saId)
					.add("businessID", businessID)
					.add("businessType", businessType)
					.add("subID", subID)
					.build();
			Request request = new Request.Builder().url(Urls.deleteSubscription)
					.header("Content-Type", "application/x-www-form-urlencoded").post(formBody).build();
			try {
				Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code" + response);
				}
				String responseData = response.body().string();
				Log.e(TAG, "取消关注：" + responseData);
				JSONObject object = new JSONObject(responseData);
				String retCode = object.getString("retCode");
				String res = object.optString("res");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("retCode",retCode);			
				data.putString("res",res);
				msg.setData(data);
				msg.what = 2;
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "失败：" + e);
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
			}
		}
	};
	//关注订单
	Runnable netAddSubscription = new Runnable() {
		@Override
		public void run() {
			String uuid = UUID.randomUUID().toString();

			RequestBody formBody = new FormBody.Builder()
					.add("uuid", uuid)
					.add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
					.add("saId", MainActivity.saId)
					.add("businessID", businessID)
					.add("businessType", businessType)
					.build();
			Request request = new Request.Builder().url(Urls.addSubscription)
					.header("Content-Type", "application/x-www-form-urlencoded").post(formBody).build();
			try {
				Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code" + response);
				}
				String responseData = response.body().string();
				Log.e(TAG, "关注：" + responseData);
				JSONObject object = new JSONObject(responseData);
				String retCode = object.getString("retCode");
				String res = object.optString("res");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("retCode",retCode);	
				data.putString("res",res);
				msg.setData(data);
				msg.what = 3;
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "失败：" + e);
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
			}
		}
	};
	
	// 删除订单
	Runnable netDeleteDemand = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "saId="+MainActivity.saId);
			String uuid = UUID.randomUUID().toString();
			RequestBody formBody = new FormBody.Builder()
					.add("uuid", uuid)
					.add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
					.add("demandId", businessID)
					.add("demandType", businessType)
					.add("saId", MainActivity.saId)
					.build();
			Request request = new Request.Builder().url(Urls.deleteDemand)
					.header("Content-Type", "application/x-www-form-urlencoded").post(formBody).build();
			try {
				Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code" + response);
				}
				String responseData = response.body().string();
				Log.e(TAG, "删除订单：" + responseData);
				JSONObject object = new JSONObject(responseData);
				String retCode = object.getString("retCode");
				String retMessage = object.getString("retMessage");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("retCode",retCode);	
				data.putString("retMessage",retMessage);
				msg.setData(data);
				msg.what = 4;
				handler.sendMessage(msg);	
			} catch (IOException e) {
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
				e.printStackTrace();
				Log.e(TAG, "失败：" + e);
			} catch (JSONException e) {
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
				e.printStackTrace();
			}
		}
	};

	//订单结束并确认
	Runnable netOverManufactureById = new Runnable() {
		@Override
		public void run() {
			String uuid = UUID.randomUUID().toString();
			RequestBody formBody = new FormBody.Builder()
					.add("uuid", uuid)
					.add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
					.add("businessType", businessType)
					.add("saId", MainActivity.saId)
					.add("businessId", businessID)
					.build();
			Request request = new Request.Builder().url(Urls.overManufactureById)
					.header("Content-Type", "application/x-www-form-urlencoded").post(formBody).build();
			try {
				Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code" + response);
				}
				String responseData = response.body().string();
				Log.e(TAG, "订单结束：" + responseData);
				JSONObject object = new JSONObject(responseData );
				String retCode = object.getString("retCode");
				String retMessage = object.getString("retMessage");
				String subID = object.optString("subID");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("retCode",retCode);	
				data.putString("retMessage",retMessage);
				data.putString("subID",subID);
				msg.setData(data);
				msg.what = 6;
				handler.sendMessage(msg);
			
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "失败：" + e);
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
			}
		}
	};

	// 删除抢单
	Runnable netDeleteBidManufactureById = new Runnable() {
		@Override
		public void run() {
			String uuid = UUID.randomUUID().toString();
			RequestBody formBody = new FormBody.Builder().add("uuid", uuid)
					.add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
					.add("id", jsonArrayId.toString())
					.add("businessType", businessType)
					.add("saId", MainActivity.saId)
					.add("mID", mID)
					.build();
			Request request = new Request.Builder().url(Urls.deleteBidManufactureById)
					.header("Content-Type", "application/x-www-form-urlencoded").post(formBody).build();
			try {
				Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code" + response);
				}
				String responseData = response.body().string();
				Log.e(TAG, "删除抢单：" + responseData);
				JSONObject object = new JSONObject(responseData);
				String retCode = object.getString("retCode");
				String retMessage = object.getString("retMessage");
				String res = object.optString("res");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("retCode",retCode);	
				data.putString("retMessage",retMessage);
				data.putString("res",res);
				msg.setData(data);
				msg.what = 5;
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "失败：" + e);
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
			}
		}
	};

	// 需求者确认请求 确认完成
	Runnable netDemandConfirmCompletion = new Runnable() {

		@Override
		public void run() {
			String uuid = UUID.randomUUID().toString();

			RequestBody formBody = new FormBody.Builder()
					.add("uuid", uuid)
					.add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
					.add("demandType", businessType)
					.add("saId_A", detailBean.getSaId() + "")
					.add("saId_B", MainActivity.saId)
					.add("demandId", businessID)
					.add("demandStatus", demandStatus + "")
					.build();
			Request request = new Request.Builder().url(Urls.demandConfirmCompletion)
					.header("Content-Type", "application/x-www-form-urlencoded").post(formBody).build();
			try {
				Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code" + response);
				}
				String responseData = response.body().string();
				Log.e(TAG, "结束合作与确认终止：" + responseData);

				JSONObject object = new JSONObject(responseData);
				String retCode = object.getString("retCode");
				String retMessage = object.getString("retMessage");
				String coinCount = object.optString("coinCount");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("retCode",retCode);	
				data.putString("retMessage",retMessage);
				data.putString("coinCount",coinCount);
				msg.setData(data);
				msg.what = 7;
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "失败：" + e);
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
			}
		}
	};

	/**
	 * Fetches the current user's certification before a grab. Only a 200 reply adds the two status
	 * values, and the business one is stored under the key "buIsCertified". Other codes send
	 * retCode alone to handler case 8.
	 */
	Runnable networkTask = new Runnable() {

		@Override
		public void run() {
			String uuid = UUID.randomUUID().toString();
			RequestBody formBody = new FormBody.Builder().add("saId", MainActivity.saId).add("uuid", uuid)
					.add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token)).build();
			Request request = new Request.Builder().url(Urls.getPersonalCenter)
					.header("Content-Type", "application/x-www-form-urlencoded").post(formBody).build();
			try {
				Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code" + response);
				}
				String responseData = response.body().string();
				Log.i(TAG, responseData);
				JSONObject resultObject = new JSONObject(responseData);
				String retCode = resultObject.getString("retCode");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("retCode", retCode);
				if(retCode.equals("200")){					
					String suIsCertified = resultObject.getString("suIsCertified");					
					String sabIsCertified = resultObject.getString("sabIsCertified");					
					data.putString("suIsCertified", suIsCertified);
					data.putString("buIsCertified", sabIsCertified);
				}	
				msg.what = 8;
				msg.setData(data);
				handler.sendMessage(msg);
			} catch (IOException e) {
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
				e.printStackTrace();
			} catch (JSONException e) {
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
				e.printStackTrace();
			}
		}
	};

	// 设置ListView高度为所有子项高度与分割线高度之和
	private void setPullLvHeight(android.widget.Adapter adapter, MyListView pull) {
		// Gives the list a height that fits every row, so it does not scroll on its own inside the
		// outer scroll view. Example: three rows of 100 px with a 2 px divider give 300 + 2 × 3 =
		// 306 px.
		int totalHeight = 0;
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = adapter.getView(i, null, pull);
			// measure(0, 0) passes MeasureSpec value 0, which is UNSPECIFIED mode with size 0, so
			// each row reports its natural height.
			listItem.measure(0, 0); // 计算子项View的宽高、
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = pull.getLayoutParams();
		params.height = totalHeight + (pull.getDividerHeight() * (pull.getCount()));
		pull.setLayoutParams(params);
	}

	// 重写返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "已监听到返回");
		// Back finishes the page and returns true to consume the key. Every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(TAG, "返回监听成功");
			finish();
			return true;
		} else {
			Log.e(TAG, "返回监听成功");
			return super.onKeyDown(keyCode, event);
		}
	}

	//shou终止合作提示框
	private void shouTermination(int type) {//1,终止合作
		// The dialog cannot be dismissed with back or an outside tap, so the user must choose.
		// "Yes" sets demandStatus before starting the thread, so the request and handler case 7
		// both see the same value.
		Dialog dialog = new Dialog(OrderDetailsActivity.this, R.style.dialog);
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_termination, null);
		dialog.setContentView(view);
		
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		TextView text_title = (TextView) view.findViewById(R.id.text_title);	
		TextView text_no = (TextView) view.findViewById(R.id.text_no);// 取消
		TextView text_yes = (TextView) view.findViewById(R.id.text_yes);// 确认
		if (type==1) {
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
		text_yes.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				dialog.dismiss();
				showProgress.showProgress(OrderDetailsActivity.this);
				if (type==1) {
					demandStatus = "N";
					new Thread(netDemandConfirmCompletion).start();					
				}else {
					demandStatus = "Y";
					new Thread(netDemandConfirmCompletion).start();
				}
				
				
			}
		});
		
		dialog.show();
	}	
	
	//shou提示框
	private void shouReward(String str) {
		// Shows the coin count from a confirmed deal. It cannot be cancelled, and its only button
		// closes both the dialog and this page.
		Dialog dialog = new Dialog(OrderDetailsActivity.this, R.style.dialog);
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_reward, null);
		dialog.setContentView(view);
		
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		TextView text_yes = (TextView) view.findViewById(R.id.text_yes);
		TextView text_title = (TextView) view.findViewById(R.id.text_title);
		text_title.setText("您已获得"+str+"脉点奖励");
		text_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		
		dialog.show();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// The Umeng page-session calls are paired in onResume and onPause so each visit is timed.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Public hook that reloads the details with the progress indicator shown, the same as the
	 * reload after a successful action.
	 */
	public void RefreshUi() {
		showProgress.showProgress(OrderDetailsActivity.this);
		new Thread(netGetManufactureDetailById).start();	
	}
	private void shouDialog() {
		// Confirmation for abandoning the order. Only "yes" sends the deletion request, which ends
		// in handler case 4.
		final Dialog dialog	= new Dialog(OrderDetailsActivity.this, R.style.dialog);
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_deleting_message, null);
		dialog.setContentView(view);
		TextView text_no = (TextView) view.findViewById(R.id.text_no);// 取消
		TextView text_yes = (TextView) view.findViewById(R.id.text_yes);// 确认
		TextView text_title = (TextView) view.findViewById(R.id.text_title);// 标题
		text_title.setText("您是否要放弃此条订单？");
		text_no.setOnClickListener(new View.OnClickListener() {// 取消
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		text_yes.setOnClickListener(new OnMultiClickListener() {// 放弃
			@Override
			public void onMultiClick(View v) {
				dialog.dismiss();
				showProgress.showProgress(OrderDetailsActivity.this);
				new Thread(netDeleteDemand).start();									
			}
		});
		dialog.show();
	}
	
	/**
	 * Built without a Looper argument, so it binds to the thread that creates the activity, the
	 * main thread, and every UI change from the workers happens here. Each case first runs the
	 * close step, then branches on retCode. 200 means success and 9999 shows a system-error toast.
	 * 8888 restarts LoginActivity in a new cleared task with status "diaoxian", except in case 7,
	 * which only toasts. Other codes do nothing more.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e(TAG, "哈哈哈"+msg.what);
			switch (msg.what) {				
			  case 0:
				  if (DialogActivity.dialogActivity!=null) {
						DialogActivity.dialogActivity.finish();
						DialogActivity.dialogActivity.overridePendingTransition(0, 0);
					}else {
						StartActivity.close = true;
					}
				  Bundle data = msg.getData();
					String retCode = data.getString("retCode");
					// Copies every flag and bean into the fields before calling Init, which reads
					// all of them.
					if (retCode.equals("200")) {	
					    whetherCollection = data.getString("whetherCollection");
						wehterDelete = data.getString("wehterDelete");
						whetherBid = data.getString("whetherBid");
						whetherDeleteCommentray = data.getString("whetherDeleteCommentray");
						whetherEditCommentray = data.getString("whetherEditCommentray");
						whetherAcctptCommentray = data.getString("whetherAcctptCommentray");
						whetherCancleCollection = data.getString("whetherCancleCollection");
						overDays = data.getString("overDays");
						
						
						whetherOver = data.getString("whetherOver");
						overCooperation = data.getString("overCooperation");
						confimOver = data.getString("confimOver");
						
						detailBean = (ZzOrderDetailsBean.ManufactureDetailBean)data.getSerializable("detailBean");
						tagListBean = new ArrayList<>();
						tagListBean = (ArrayList<ZzOrderDetailsBean.TagListBean>)data.getSerializable("tagListBean");
						imageListBean = new ArrayList<>();
						imageListBean = (ArrayList<ZzOrderDetailsBean.ImageListBean>)data.getSerializable("imageListBean");
						repeatListBean = new ArrayList<>();
						repeatListBean = (ArrayList<ZzOrderDetailsBean.RepeatListBean>)data.getSerializable("repeatListBean");
						Init();						
					} else if(retCode.equals("9999")){
						Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();						
		            }else if(retCode.equals("8888")){
		            	Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		            	intent.putExtra("status", "diaoxian");
		            	startActivity(intent);
		           	}
					break;
			 case 2:
				if (DialogActivity.dialogActivity!=null) {
					DialogActivity.dialogActivity.finish();
					DialogActivity.dialogActivity.overridePendingTransition(0, 0);
				}else {
					StartActivity.close = true;
				}
				 Bundle data2 = msg.getData();
					String retCode2 = data2.getString("retCode");
					String res2 = data2.getString("res");
					// The follow state changed on the server, so the page reloads to update the
					// icon and the counts.
					if (retCode2.equals("200")) {
						if (res2.equals("true")) {
							showProgress.showProgress(OrderDetailsActivity.this);
							new Thread(netGetManufactureDetailById).start();	
						}
						
					} else if(retCode2.equals("9999")){
						Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();						
		            }else if(retCode2.equals("8888")){
		            	Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		            	intent.putExtra("status", "diaoxian");
		            	startActivity(intent);
		           	}
					break;
			 case 3:
				 if (DialogActivity.dialogActivity!=null) {
						DialogActivity.dialogActivity.finish();
						DialogActivity.dialogActivity.overridePendingTransition(0, 0);
					}else {
						StartActivity.close = true;
					}
				Bundle data3 = msg.getData();
				String retCode3 = data3.getString("retCode");	
				String res3 = data3.getString("res");	
				if (retCode3.equals("200")) {
					if (res3.equals("true")) {
						showProgress.showProgress(OrderDetailsActivity.this);
						new Thread(netGetManufactureDetailById).start();							
					}
				} else if(retCode3.equals("9999")){
					Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();						
	            }else if(retCode3.equals("8888")){
	            	Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            	intent.putExtra("status", "diaoxian");
	            	startActivity(intent);
	           	}
				break;
			 case 4:
				 if (DialogActivity.dialogActivity!=null) {
						DialogActivity.dialogActivity.finish();
						DialogActivity.dialogActivity.overridePendingTransition(0, 0);
					}else {
						StartActivity.close = true;
					}
				Bundle data4 = msg.getData();
				String retCode4 = data4.getString("retCode");	
				String retMessage = data4.getString("retMessage");	
				// A successful deletion shows the server message, returns result code 1 to the
				// caller and closes the page.
				if (retCode4.equals("200")) {
					Toast.makeText(getApplicationContext(),retMessage , Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					setResult(1, intent);
					finish();				
				} else	if(retCode4.equals("9999")){
					Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();						
	            }else if(retCode4.equals("8888")){
	            	Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            	intent.putExtra("status", "diaoxian");
	            	startActivity(intent);
	           	}
				break;
			 case 5:
				 if (DialogActivity.dialogActivity!=null) {
						DialogActivity.dialogActivity.finish();
						DialogActivity.dialogActivity.overridePendingTransition(0, 0);
					}else {
						StartActivity.close = true;
					}
				Bundle data5 = msg.getData();
				String retCode5 = data5.getString("retCode");	
				String retMessage5 = data5.getString("retMessage");	
				if (retCode5.equals("200")) {
					
					// res is read only on success. "true" reloads the details so the removed bid
					// disappears.
					String res5 = data5.getString("res");
					if (res5.equals("true")) {
						Log.e(TAG, "删除抢单成功");
						Toast.makeText(getApplicationContext(), "成功删除抢单", Toast.LENGTH_SHORT).show();
						
						//重新获取详情
						showProgress.showProgress(OrderDetailsActivity.this);
						new Thread(netGetManufactureDetailById).start();
						
					}
				} else	if(retCode5.equals("9999")){
					Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();						
	            }else if(retCode5.equals("8888")){
	            	Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            	intent.putExtra("status", "diaoxian");
	            	startActivity(intent);
	           	}
				break;
			 case 6:
				 if (DialogActivity.dialogActivity!=null) {
						DialogActivity.dialogActivity.finish();
						DialogActivity.dialogActivity.overridePendingTransition(0, 0);
					}else {
						StartActivity.close = true;
					}
				 Bundle data6 = msg.getData();
					String retCode6 = data6.getString("retCode");	
					String retMessage6 = data6.getString("retMessage");
					String subID6 = data6.getString("subID");
					// A finished order returns result code 1 and closes the page, the same as
					// after a deletion.
					if (retCode6.equals("200")) {
						Toast.makeText(getApplicationContext(), "订单已结束", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						setResult(1, intent);
						finish();
					} else if(retCode6.equals("9999")){
						Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();						
			        }else if(retCode6.equals("8888")){
			        	Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			        	intent.putExtra("status", "diaoxian");
			        	startActivity(intent);
			       	}
					break;
			 case 7:
				 if (DialogActivity.dialogActivity!=null) {
						DialogActivity.dialogActivity.finish();
						DialogActivity.dialogActivity.overridePendingTransition(0, 0);
					}else {
						StartActivity.close = true;
					}
				 Bundle data7 = msg.getData();
					String retCode7 = data7.getString("retCode");
					String retMessage7 = data7.getString("retMessage");
					String coinCount = data7.getString("coinCount");
					// "N" closes the page and toasts that cooperation ended. "Y" keeps the page
					// open behind the reward dialog showing coinCount, which becomes "" when the
					// reply had none.
					if (retCode7.equals("200")) {
						if (demandStatus.equals("N")) {
							finish();
							Toast.makeText(getApplicationContext(), "合作已终止", Toast.LENGTH_SHORT).show();
						}
						if (demandStatus.equals("Y")) {
							shouReward(""+coinCount);
						}
					} else if(retCode7.equals("9999")){
						Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
			        }else if(retCode7.equals("8888")){
			        	Toast.makeText(getApplicationContext(), "token不正确", Toast.LENGTH_SHORT).show();						
				   	}
					break;
			 case 8:
				 if (DialogActivity.dialogActivity!=null) {
						DialogActivity.dialogActivity.finish();
						DialogActivity.dialogActivity.overridePendingTransition(0, 0);
					}else {
						StartActivity.close = true;
					}
				 Bundle data1 = msg.getData();
					String retCode1 = data1.getString("retCode");
					// The grab gate depends on the order's audience. "企业" needs business
					// certification "2" and otherwise shows GoCertificationDialog type 1. "个人"
					// needs personal certification "2" and otherwise shows type 2. Any other value
					// goes straight to MyGrabSingleActivity with source "1" and request code 1.
					if (retCode1.equals("200")) {
						suIsCertified = data1.getString("suIsCertified");
						buIsCertified = data1.getString("buIsCertified");
						if (strPrompt.equals("企业")) {
							if (buIsCertified==null||!buIsCertified.equals("2")) {
								Dialog dialog = new GoCertificationDialog(OrderDetailsActivity.this, R.style.dialog,1);
								dialog.show();
							} else {
								Intent intent2 = new Intent(OrderDetailsActivity.this, MyGrabSingleActivity.class);
								intent2.putExtra("source","1");
								intent2.putExtra("businessType",businessType);	
								intent2.putExtra("mID",mID);	
								Log.e(TAG,"ownerSaId="+detailBean.getSaId());
								intent2.putExtra("ownerSaId",""+detailBean.getSaId());
								startActivityForResult(intent2,1);
							}
						} else if(strPrompt.equals("个人")){
							if (suIsCertified==null||!suIsCertified.equals("2")) {
								Dialog dialog = new GoCertificationDialog(OrderDetailsActivity.this, R.style.dialog,2);
								dialog.show();
							} else {
								Intent intent2 = new Intent(OrderDetailsActivity.this, MyGrabSingleActivity.class);
								intent2.putExtra("source","1");
								intent2.putExtra("businessType",businessType);	
								intent2.putExtra("mID",mID);	
								Log.e(TAG,"ownerSaId="+detailBean.getSaId());
								intent2.putExtra("ownerSaId",""+detailBean.getSaId());
								startActivityForResult(intent2,1);
							}
						}else {
								Intent intent2 = new Intent(OrderDetailsActivity.this, MyGrabSingleActivity.class);
								intent2.putExtra("source","1");
								intent2.putExtra("businessType",businessType);	
								intent2.putExtra("mID",mID);	
								Log.e(TAG,"ownerSaId="+detailBean.getSaId());
								intent2.putExtra("ownerSaId",""+detailBean.getSaId());
								startActivityForResult(intent2,1);
						}
						
					} else if(retCode1.equals("9999")){
						Toast.makeText(MyApplication.getContextObject(), "系统异常", Toast.LENGTH_SHORT).show();
			        }else if(retCode1.equals("8888")){
			        	Intent intent = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			        	intent.putExtra("status", "diaoxian");
			        	startActivity(intent);
			       	}
					break;
			default:
				break;
			}
		}
	};
	
}
