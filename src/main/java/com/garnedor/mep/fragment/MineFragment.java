/*
 * Shows the signed-in user's personal centre and keeps it current with two chained background
 * requests. When the fragment becomes visible, or on a later onStart after one successful load, it
 * shows a progress indicator and starts networkTask on a new thread. networkTask posts a what=0
 * message to the main-thread handler. On retCode 200 the handler fills the views, saves the
 * profile fields to the "data" SharedPreferences, refreshes the static suId/buId, wires the
 * profile-dependent listeners and the menu list, then starts networkTask2. networkTask2's what=1
 * reply ends the sequence by closing DialogActivity or setting StartActivity.close. The static
 * date and bitmap helpers are independent of this flow.
 */
package com.garnedor.mep.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.mineRecyclerItem;
import com.garnedor.mep.MyApplication;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.AdviceActivity;
import com.garnedor.mep.activity.BecomeAdminActivity;
import com.garnedor.mep.activity.CompanyVerifyActivity;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.ErWeiMaActivity;
import com.garnedor.mep.activity.InviteCodeActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.MepBeanActivity;
import com.garnedor.mep.activity.MyFocusActivity;
import com.garnedor.mep.activity.MyPublishActivity;
import com.garnedor.mep.activity.MyRobActivity;
import com.garnedor.mep.activity.PersonalInfoNewActivity;
import com.garnedor.mep.activity.PersonalVerifyActivity;
import com.garnedor.mep.activity.ServiceListActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.activity.SystemSettingActivity;
import com.garnedor.mep.activity.XuFeiActivity;
import com.garnedor.mep.adapter.mineRecyclerAdapter;
import com.garnedor.mep.customView.OnMultiClickListener;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.letterView.SessionHelper;
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound once in onCreateView, but the QR-code, personal-certification and
 * company-certification listeners and the menu list are attached only by a successful profile
 * reply. Until that reply arrives, taps on those views do nothing.
 */
public class MineFragment extends Fragment {
    private RecyclerView recycler_view;
    /**
     * Stays true until a profile reply with retCode 200 is handled. onStart only reloads once it
     * is false, which leaves the very first load to setUserVisibleHint.
     */
    private boolean firstLoad=true;
    private mineRecyclerAdapter adapter;
    private mineRecyclerItem item;
    /**
     * Reused across reloads. initRecyclerItem clears it before refilling, so each successful load
     * leaves exactly one entry per element of names rather than appending another set.
     */
    private List<mineRecyclerItem> recyclerItemList=new ArrayList<>();
    private TextView text_myrob,textView4,text_mypublish,text_mep,name;
    private AutoLinearLayout ll_setting,ll_person,ll_company;
    private TextView company;
    private AutoRelativeLayout topLayout;
    private ImageView head,erweima,approve_img;
    private  ImageView lead7,lead8,lead9,lead10,lead11;
    /**
     * Public static copies re-read from preferences after each successful load, defaulting to "0"
     * if the key is absent. Being static, they keep their last values across fragment instances
     * and can be read without a reference to this fragment.
     */
    public static String suId,buId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.mine_layout,container,false);
        erweima=view.findViewById(R.id.erweima);
        text_myrob=view.findViewById(R.id.text_myrob);
        text_myrob.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent=new Intent(getActivity(), MyRobActivity.class);
                startActivity(intent);
            }
        });
        text_mypublish=view.findViewById(R.id.text_mypublish);
        text_mypublish.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent=new Intent(getActivity(), MyPublishActivity.class);
                startActivity(intent);
            }
        });
        text_mep=view.findViewById(R.id.text_mep);
        text_mep.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent=new Intent(getActivity(), MepBeanActivity.class);
                startActivity(intent);
            }
        });
        ll_setting=view.findViewById(R.id.ll_setting);
        ll_setting.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent=new Intent(getActivity(), SystemSettingActivity.class);
                startActivity(intent);
            }
        });
        ll_company=view.findViewById(R.id.ll_company);
        ll_person=view.findViewById(R.id.ll_person);
        topLayout=view.findViewById(R.id.top_layout);
        // Uses a plain View.OnClickListener, unlike the neighbouring entries, which go through
        // OnMultiClickListener.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(getActivity(), PersonalInfoNewActivity.class);
                startActivity(intent);
            }
        });
        textView4=view.findViewById(R.id.textView4);
        recycler_view=view.findViewById(R.id.recycler_view);
        approve_img=view.findViewById(R.id.approve_img);
        company=view.findViewById(R.id.company);
        head=view.findViewById(R.id.head);
        name=view.findViewById(R.id.name);
        textView4.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent =new Intent(getActivity(), BecomeAdminActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Maps a row position to a screen. Positions follow the order of names and imgs, so reordering
     * those arrays without changing these cases would open the wrong screen for a row. Positions
     * outside 0 to 5 fall to default and do nothing.
     */
    mineRecyclerAdapter.OnItemClickListener itemClickListener=new mineRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            switch (position)
            {
                case 0:
                    //我的续费
                    Intent intent0=new Intent(getActivity(), XuFeiActivity.class);
                    startActivity(intent0);
                    break;
                case 1:
                    //推广服务
                    Intent intent1=new Intent(getActivity(), ServiceListActivity.class);
                    startActivity(intent1);
                    break;
                case 2:
                    //我的关注
                    Intent intent2=new Intent(getActivity(), MyFocusActivity.class);
                    startActivity(intent2);
                    break;
                case 3:
                    //意见反馈
                    Intent intent3=new Intent(getActivity(), AdviceActivity.class);
                    startActivity(intent3);
                    break;
                case 4:
                    //邀请码
                    Intent intent4=new Intent(getActivity(), InviteCodeActivity.class);
                    startActivity(intent4);
                    break;
                case 5:
                    //帮助
                    SessionHelper.init();
                    List<String> messageFromAccounts = new ArrayList<>();
                    messageFromAccounts.add("10000000000");
                    collectAndRequestUnknownUserInfo(messageFromAccounts);
                    SessionHelper.startP2PSession(getContext(),"10000000000");
                    break;
                    default:break;
            }
        }
    };


    /**
     * names and imgs are read together by index in initRecyclerItem, so both arrays must keep the
     * same length. If imgs were shorter, the loop would throw ArrayIndexOutOfBoundsException.
     */
    private String names[]={"我的续费","推广服务","我的关注","意见反馈","邀请码","帮助"};
    private int imgs[]={R.mipmap.personal12,R.mipmap.personal2,R.mipmap.personal5,R.mipmap.personal9,R.mipmap.personal11,R.mipmap.personal13};
    /**
     * Builds one mineRecyclerItem per label, pairing names[i] with imgs[i]. The loop is bounded by
     * names.length only.
     */
    private void initRecyclerItem()
    {
        recyclerItemList.clear();
        for(int i=0;i<names.length;i++)
        {
            item=new mineRecyclerItem(names[i],imgs[i]);
            recyclerItemList.add(item);
        }
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the fragment. Both worker Runnables post here so that the view updates run on that thread
     * rather than on the network threads.
     */
    private Handler handler=new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Reply from networkTask. It stops early when the fragment is detached, because
                // every branch below needs getActivity() for preferences, intents or listeners.
                case 0:
                    if(getActivity()==null) break;
                    Bundle bundle=msg.getData();
                    String retCode=bundle.getString("retCode");
                    if(retCode.equals("200"))
                    {
                        // Once this is false, onStart reloads the page each time the fragment
                        // starts again.
                        firstLoad=false;
                        final String name1=bundle.getString("name");
                        String suId1=bundle.getString("suId");
                        String suIsCertified=bundle.getString("suIsCertified");
                        String buIsCertified=bundle.getString("buIsCertified");
                        String buId1=bundle.getString("buId");
                        final String urn=bundle.getString("urn");
                        // Captures name1 and urn from this reply. Each successful load replaces
                        // the listener, so ErWeiMaActivity always receives the most recently
                        // loaded name and image path.
                        erweima.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent=new Intent(getActivity(), ErWeiMaActivity.class);
                                intent.putExtra("name",name1);
                                intent.putExtra("personUrl",urn);
                                startActivity(intent);
                            }
                        });
                        String buAlphaId=bundle.getString("buAlphaId");
                        String buAlphaVerifyStatus=bundle.getString("buAlphaVerifyStatus");
                        String suVerifyStatus=bundle.getString("suVerifyStatus");
                        //账户信息
                        String countRelease=bundle.getString("countRelease");
                        String countBid=bundle.getString("countBid");
                        String coinBalance=bundle.getString("coinBalance");
                        // The three counters are shown exactly as the server sent them, as
                        // strings. Nothing is parsed, so a non-numeric value is displayed
                        // unchanged.
                        text_mep.setText("我的脉点: "+coinBalance);
                        text_mypublish.setText("我的发布: "+countRelease);
                        text_myrob.setText("我的抢单: "+countBid);
                        // commit() writes synchronously, so the two reads right after it see the
                        // values just stored. suId and buId are taken back from preferences rather
                        // than from the local bundle strings.
                        SharedPreferences.Editor editor=getActivity().getSharedPreferences("data",Context.MODE_PRIVATE).edit();
                        editor.putString("buAlphaVerifyStatus",buAlphaVerifyStatus);
                        editor.putString("suVerifyStatus",suVerifyStatus);
                        editor.putString("buAlphaId",buAlphaId);
                        editor.putString("name",name1);
                        editor.putString("suId",suId1);
                        editor.putString("suIsCertified",suIsCertified);
                        editor.putString("buIsCertified",buIsCertified);
                        editor.putString("buId",buId1);
                        editor.putString("urn",urn);
                        editor.commit();
                        suId=getActivity().getSharedPreferences("data",Context.MODE_PRIVATE).getString("suId","0");
                        buId=getActivity().getSharedPreferences("data",Context.MODE_PRIVATE).getString("buId","0");
                        // The coin request is started only on this success path. Its what=1 reply
                        // is what closes DialogActivity after a successful profile load, since
                        // this branch does not close it itself.
                        new Thread(networkTask2).start();
                        String certificationTypeId=bundle.getString("certificationTypeId");
                        String companyName=bundle.getString("describe");
                        company.setText(companyName);
                        // Passes the full avatar path, Urls.url followed by urn, to
                        // SortAdapter.showCircleImage with head as the target view.
                        SortAdapter.showCircleImage(getActivity(),Urls.url+urn,head);
                        name.setText(name1);
                        // Only "0", "1" and "2" change approve_img. Any other value, such as "3",
                        // leaves whatever image the view showed before.
                        if(certificationTypeId.equals("0"))//没认证
                        {
                            approve_img.setImageResource(R.mipmap.not_verify);
                        }
                        else if(certificationTypeId.equals("1"))//个人
                        {
                            approve_img.setImageResource(R.mipmap.personal_approve);
                        }
                        else if(certificationTypeId.equals("2"))//企业
                        {
                            approve_img.setImageResource(R.mipmap.compay_approve);
                        }

                        Log.i("yudan","suIsCertified=="+suIsCertified);
                        Log.i("yudan","buIsCertified=="+buIsCertified);
                        ll_person.setOnClickListener(new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                //个人认证
                                Intent intent5=new Intent(getActivity(), PersonalVerifyActivity.class);
                                startActivity(intent5);
                            }

                        });
                        ll_company.setOnClickListener(new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                //企业认证
                                Intent intent6=new Intent(getActivity(), CompanyVerifyActivity.class);
                                startActivity(intent6);
                            }
                        });
                        // Rebuilds the item list and creates a new layout manager and a new
                        // adapter on every successful load, instead of notifying the existing
                        // adapter.
                        initRecyclerItem();
                        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
                        recycler_view.setLayoutManager(layoutManager);
                        adapter=new mineRecyclerAdapter(recyclerItemList,"mine");
                        recycler_view.setAdapter(adapter);
                        adapter.setOnItemClickListener(itemClickListener);
                    }else if(retCode.equals("9999"))
                    {
                        Toast.makeText(MyApplication.getContextObject(),"系统异常",Toast.LENGTH_SHORT).show();
                        if(DialogActivity.dialogActivity!=null)
                        {
                            DialogActivity.dialogActivity.finish();
                            DialogActivity.dialogActivity.overridePendingTransition(0,0);
                        }
                        else {
                            StartActivity.close=true;
                        }
                    }
                    else if (retCode.equals("8888"))
                    {
                        // NEW_TASK combined with CLEAR_TASK clears the current task before
                        // LoginActivity starts, so Back cannot return to this screen. The status
                        // extra is "diaoxian".
                        Intent intent=new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status","diaoxian");
                        startActivity(intent);
                    }
                    break;

                // Reply from networkTask2. Whatever the retCode, the branch ends by closing
                // DialogActivity or setting StartActivity.close. A 9999 code also shows a toast,
                // and 8888 also opens LoginActivity in a cleared task.
                case 1:
                    Bundle bundle1=msg.getData();
                    String retCode1=bundle1.getString("retCode");
                    String maxMepBean=bundle1.getString("maxMepBean");
                    if(!retCode1.equals("200"))
                    {
                        if(retCode1.equals("9999"))
                        {
                            Toast.makeText(MyApplication.getContextObject(),"系统异常",Toast.LENGTH_SHORT).show();
                        }
                        else if (retCode1.equals("8888"))
                        {
                            Intent intent=new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("status","diaoxian");
                            startActivity(intent);
                        }
                    }
                    //关闭DialogActivity
                    if(DialogActivity.dialogActivity!=null)
                    {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0,0);
                    }
                    else {
                        StartActivity.close=true;
                    }
                    break;
            }
        }
    };
    //个人信息
    Runnable networkTask=new Runnable() {
        @Override
        public void run() {
            // A fresh UUID per call gives every request a different sign, even though the token is
            // the same.
            String uuid= UUID.randomUUID().toString();
            RequestBody requestBody=new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("uuid",uuid)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .build();
            Request request=new Request.Builder()
                    .url(Urls.getPersonalCenter)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response= NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status closes the response and throws. The catch below then closes
                // DialogActivity without posting any message, so the handler never runs for that
                // attempt.
                if(!response.isSuccessful())
                {response.close(); throw new IOException("Unexpected code"+response);}
                String reponseData=response.body().string();
                Log.i("yudan","个人中心=="+reponseData);
                JSONObject jsonObject=new JSONObject(reponseData);
                // A reply without retCode throws JSONException and takes the same catch path as a
                // network failure.
                String retCode=jsonObject.getString("retCode");
                Message message=new Message();
                Bundle bundle=new Bundle();
                bundle.putString("retCode",retCode);
                // Only with 200 are the profile fields copied into the bundle. Any other code
                // sends a bundle holding just retCode, and the handler branches on that. If any
                // field read below is missing, JSONException skips the message entirely.
                if(retCode.equals("200"))
                {
                    String suId=jsonObject.getString("suId");
                    String urn=jsonObject.getString("urn");
                    String certificationTypeId=jsonObject.getString("certificationTypeId");
                    String name=jsonObject.getString("name");
                    String buId=jsonObject.getString("buId");
                    String describe=jsonObject.getString("describe");
                    String suIsCertified=jsonObject.getString("suIsCertified");
                    // The server key sabIsCertified is carried under the name buIsCertified in the
                    // bundle and later in preferences.
                    String buIsCertified=jsonObject.getString("sabIsCertified");//企业认证状态
                    String buAlphaId=jsonObject.getString("buAlphaId");
                    String buAlphaVerifyStatus=jsonObject.getString("buAlphaVerifyStatus");
                    String suVerifyStatus=jsonObject.getString("suVerifyStatus");
                    bundle.putString("buAlphaVerifyStatus",buAlphaVerifyStatus);
                    bundle.putString("suVerifyStatus",suVerifyStatus);
                    bundle.putString("suIsCertified",suIsCertified);
                    bundle.putString("buIsCertified",buIsCertified);
                    bundle.putString("suId",suId);
                    bundle.putString("buAlphaId",buAlphaId);
                    bundle.putString("urn",urn);
                    bundle.putString("certificationTypeId",certificationTypeId);
                    bundle.putString("name",name);
                    bundle.putString("describe",describe);
                    bundle.putString("buId",buId);
                   //账户信息
                    String countRelease=jsonObject.getString("countRelease");
                    String countBid=jsonObject.getString("countBid");
                    String coinBalance=jsonObject.getString("coinBalance");
                    bundle.putString("countRelease",countRelease);
                    bundle.putString("countBid",countBid);
                    bundle.putString("coinBalance",coinBalance);
                }
                // what=0 routes this bundle to the profile branch of the handler.
                message.what=0;
                message.setData(bundle);
                handler.sendMessage(message);
            }catch (IOException | JSONException e)
            {
                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }
                else {
                    StartActivity.close=true;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the device's default time zone and returns epoch
     * milliseconds as a decimal string. Input that cannot be parsed with that pattern throws
     * ParseException to the caller.
     */
    public static String dateToStamp(String s) throws ParseException {
        String res;
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date d = simpleDateFormat.parse(s);
        long l = d.getTime();
        String str = String.valueOf(l);
        res = str;
        return res;
    }

    /**
     * Inverse of dateToStamp: reads s as epoch milliseconds and formats it with the same pattern
     * in the default time zone. For example, "0" gives the epoch instant in local time.
     * Non-numeric or null input throws NumberFormatException.
     */
    public static String stampToDate(String s){
        String res;
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);

        return res;
    }

    /**
     * Returns the whole days from now until the given epoch-millisecond timestamp, truncated
     * toward zero. A timestamp 216,000,000 ms ahead (2.5 days) gives "2". Anything less than one
     * full day ahead, or already past, gives "今天过期". A non-numeric string is caught and yields "".
     */
    public static String getStandardDate(String timestr) {

        StringBuffer sb = new StringBuffer();

        try {
            long myTime = System.currentTimeMillis();

            long longTime = Long.parseLong(timestr);

            long diff=longTime-myTime;

            // 1000*60*60*24 is 86,400,000 ms per day. The int product fits and is widened for the
            // long division.
            long days = diff / (1000 * 60 * 60 * 24);
            if(days>0){
                sb.append(days+"");
            }else{
                sb.append("今天过期");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * JPEG-compresses the bitmap at the given quality and returns it Base64-encoded with DEFAULT
     * flags, which insert line breaks into the output. A null bitmap, or any exception, returns
     * "".
     */
    public static String bitmapToBase64(Bitmap bitmap, int quality) {

        String result = "";
        ByteArrayOutputStream bos = null;
        try {
            if (null != bitmap) {
                bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);// 将bitmap放入字节数组流中

                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // compressed bytes afterwards, and the second close in finally does nothing
                // further.
                bos.flush();
                bos.close();

                result = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);


            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    //我的脉点
    Runnable networkTask2=new Runnable() {
        @Override
        public void run() {
            String uuid=UUID.randomUUID().toString();
            String sign=EncryptionHelper.getStringSHA512(uuid+MainActivity.token);
            String url=Urls.myMepBean+"?saId="+MainActivity.saId+"&uuid="+uuid+"&sign="+sign;
            Request request=new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .build();
            try {
                Response response= NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if(!response.isSuccessful()){response.close(); throw new IOException("Unexpected code"+response);}
                String responseData=response.body().string();
                JSONObject jsonObject=new JSONObject(responseData);
                // retCode, coinSets, retMessage and maxMepBean are all required. A reply missing
                // any one of them throws JSONException and goes to the catch instead of reaching
                // the handler.
                String retCode=jsonObject.getString("retCode");
                String coinSets=jsonObject.getString("coinSets");
                String retMessage=jsonObject.getString("retMessage");
                String maxMepBean=jsonObject.getString("maxMepBean");
                Message message1=new Message();
                Bundle bundle1=new Bundle();
                bundle1.putString("retCode",retCode);
                bundle1.putString("maxMepBean",maxMepBean);
                // what=1 routes this bundle to the coin branch of the handler. Only retCode and
                // maxMepBean are forwarded.
                message1.what=1;
                message1.setData(bundle1);
                handler.sendMessage(message1);
            }catch (IOException | JSONException e)
            {
                // Same failure handling as networkTask: DialogActivity is closed directly, or
                // StartActivity.close is set, and the handler is never reached.
                if(DialogActivity.dialogActivity!=null)
                {
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0,0);
                }
                else {
                    StartActivity.close=true;
                }
                e.printStackTrace();
            }
        }
    };


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The "" default for a missing key is what makes a first run reach the guide.
            String firstLogin=getActivity().getSharedPreferences("data",Context.MODE_PRIVATE).getString("firstLogin","");
            if(firstLogin.equals(""))
            {
                final Dialog dialog=new Dialog(getActivity(),R.style.Transparent);
                View view=LayoutInflater.from(getActivity()).inflate(R.layout.lead_picture,null);
                dialog.setContentView(view);
                lead8=view.findViewById(R.id.lead8);
                lead9=view.findViewById(R.id.lead9);
                lead10=view.findViewById(R.id.lead10);
                lead11=view.findViewById(R.id.lead11);
                // Only lead8 is made visible here. Each tap hides the current image and shows the
                // next, running lead8, lead9, lead10, lead11, and then the dialog is dismissed.
                lead8.setVisibility(View.VISIBLE);
                lead8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lead8.setVisibility(View.GONE);
                        lead9.setVisibility(View.VISIBLE);
                    }
                });
                lead9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lead9.setVisibility(View.GONE);
                        lead10.setVisibility(View.VISIBLE);
                    }
                });
                lead10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lead10.setVisibility(View.GONE);
                        lead11.setVisibility(View.VISIBLE);
                    }
                });
                lead11.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // firstLogin is written only on this last tap. If the dialog is closed any
                        // other way, such as with Back, the guide appears again the next time the
                        // fragment becomes visible.
                        lead11.setVisibility(View.GONE);
                        dialog.dismiss();
                        SharedPreferences.Editor editor=getActivity().getSharedPreferences("data",Context.MODE_PRIVATE).edit();
                        editor.putString("firstLogin","no");
                       editor.commit();
                    }
                });
                dialog.show();
            }
            //进入activity更新ui
            StartActivity.close=false;
            showProgress.showProgress(getActivity());
            // The profile load starts at once, even while the guide dialog is still on screen.
            new Thread(networkTask).start();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if(!firstLoad)
        {
            StartActivity.close=false;
            showProgress.showProgress(getActivity());
            new Thread(networkTask).start();
        }
    }

    /**
     * 请求不存在的用户
     */
    public void collectAndRequestUnknownUserInfo(List<String> messageFromAccounts) {
        List<String> unknownUserAccounts = new ArrayList<>();
        for (String account: messageFromAccounts) {
            if (!NimUserInfoCache.getInstance().hasUser(account)) {
                unknownUserAccounts.add(account);
            }
        }

        if (!unknownUserAccounts.isEmpty()) {
            requestUnknownUser(unknownUserAccounts);
        }
    }

    /**
     * Asks the cache to fetch the given accounts remotely. The callback ignores its code, users
     * and exception, so the caller receives no result or error from this method.
     */
    public void requestUnknownUser(List<String> unknownAccounts){
        NimUserInfoCache.getInstance().getUserInfoFromRemote(unknownAccounts, new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> users, Throwable exception) {

            }
        });
    }


}
