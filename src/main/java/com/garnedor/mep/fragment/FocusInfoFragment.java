/*
 * Shows the list of followed information entries. A worker thread posts a signed form request,
 * parses the reply into publishItem rows and sends a retCode and a next cursor time to a Handler,
 * which moves the rows into the XListView. The field beginTime is the paging cursor: it starts at
 * the current time, a page with rows sets it to the last row's insertDate, and a parsed reply with
 * no rows sets it to null, which stops load-more. The load flag chooses between building a new
 * adapter and updating the existing one. Tapping a row opens one of three detail activities,
 * chosen by the row's type.
 */
package com.garnedor.mep.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.publishItem;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.activity.OrderContentActivity2;
import com.garnedor.mep.activity.OrderContentActivity3;
import com.garnedor.mep.adapter.publishAdapter;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.garnedor.mep.xlistview.XListView;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**我关注的信息界面*/
public class FocusInfoFragment extends Fragment implements XListView.IXListViewListener{
    /**
     * Empty-state layout: shown on a 3200 reply and hidden again by onStart before it reloads.
     */
    private AutoLinearLayout ll;
    private TextView view2;
    private ImageView view1;
    private XListView focus_user_list;
    private publishAdapter adapter;
    /**
     * Reassigned by the worker thread for each parsed row.
     */
    private publishItem item;
    private String beginTime;
    /**
     * Set only by onRefresh and cleared by the Handler; in the 3200 branch it decides whether a
     * pull-down refresh shows the empty-state layout.
     */
    private boolean ifRefresh=false;//上拉请求，还是下啦刷新
    /**
     * Becomes false when the first reply is handled, so the first onStart does not start a second
     * request next to the one onCreateView started, while later onStart calls reload.
     */
    private boolean firstLoad=true;

    /**
     * Backing list of the adapter; it changes only in the Handler, where its contents are replaced
     * with linShilist.
     */
    private List<publishItem> list=new ArrayList<publishItem>();
    /**
     * Filled by the worker thread, so it is synchronized; it collects rows across load-more pages
     * and is cleared before a refresh or an onStart reload.
     */
    private List<publishItem> linShilist=Collections.synchronizedList(new ArrayList<publishItem>());
    /**
     * true builds a new adapter in the Handler; false (refresh or load-more) updates the existing
     * adapter and stops the XListView indicators.
     */
    private boolean load=true;//下啦加载，还是上啦刷新

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        beginTime= MineFragment.stampToDate(System.currentTimeMillis()+"");//开始的时候显示时间为当前时间
        View view=inflater.inflate(R.layout.fragment_focus_user,null);
        ll = (AutoLinearLayout) view.findViewById(R.id.ll);
        view2 = (TextView) view.findViewById(R.id.view2);
        view1 = (ImageView) view.findViewById(R.id.view1);

        focus_user_list=(XListView)view.findViewById(R.id.focus_user_list);
        focus_user_list.setXListViewListener(this);
        // Both gestures stay off until a reply comes back; on a full load only a 200 reply turns
        // them on again, so no second request overlaps the first.
        focus_user_list.setPullRefreshEnable(false);
        focus_user_list.setPullLoadEnable(false);

        // execute() blocks, so the request runs on its own thread and not on the UI thread.
        new Thread(networkTask).start();

        focus_user_list.setOnItemClickListener(onItemClickListener2);//跳转到订单内容界面
        return  view;
    }

    @Override
    public void onRefresh() {
        focus_user_list.setPullRefreshEnable(false);
        load=false;
        beginTime=MineFragment.stampToDate(System.currentTimeMillis()+"");
        // Clearing first makes the refreshed page replace the rows instead of being appended to
        // them.
        linShilist.clear();
        ifRefresh=true;
        new Thread(networkTask).start();
    }

    @Override
    public void onLoadMore() {
        load=false;
        // A null cursor means the last reply had no rows, so there is nothing more to page.
        if(beginTime==null){
            Toast.makeText(getActivity(),"暂无数据",Toast.LENGTH_SHORT).show();
            focus_user_list.stopLoadMore();
        }else{
            // linShilist is kept, so the next page is appended and the Handler shows every row
            // loaded so far.
            new Thread(networkTask).start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!firstLoad){
            ll.setVisibility(View.GONE);
            beginTime=MineFragment.stampToDate(System.currentTimeMillis()+"");//开始的时候显示时间为当前时间
            // Makes the Handler build a new adapter, because the reload starts again from the
            // current time.
            load=true;
            linShilist.clear();
            new Thread(networkTask).start();
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the thread that built the fragment;
     * every view and list change happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String retCode = bundle.getString("retCode");
            // Last row's insertDate after a page with rows, null after a parsed reply with no
            // rows, or the unchanged cursor when postFailure sent the message.
            beginTime=bundle.getString("beginTime");
            firstLoad=false;

            if (retCode.equals("200")) {
                if(ifRefresh){
                    ifRefresh=false;
                }
                if(load){//加载数据
                    list.clear();
                    list.addAll(linShilist);
                    adapter=new publishAdapter(getActivity(),"focusInfo",list);
                    focus_user_list.setAdapter(adapter);

                    focus_user_list.setPullRefreshEnable(true);
                    focus_user_list.setPullLoadEnable(true);
                }else{//刷新数据
                    list.clear();
                    list.addAll(linShilist);
                    adapter.notifyDataSetChanged();

                    focus_user_list.stopRefresh();
                    focus_user_list.stopLoadMore();

                    focus_user_list.setPullRefreshEnable(true);
                    focus_user_list.setPullLoadEnable(true);
                }
            }else if(retCode.equals("9999")){
                if(ifRefresh){
                    ifRefresh=false;
                }
                if(!load){
                    focus_user_list.stopRefresh();
                    focus_user_list.stopLoadMore();
                    focus_user_list.setPullRefreshEnable(true);
                    focus_user_list.setPullLoadEnable(true);
                }
                Toast.makeText(getActivity(),"系统异常",Toast.LENGTH_SHORT).show();
            }else if(retCode.equals("3200")){
                if(load){
                    if(ifRefresh){
                        ifRefresh=false;
                    }
                    ll.setVisibility(View.VISIBLE);
                }else{
                    if(ifRefresh){
                        ifRefresh=false;
                        ll.setVisibility(View.VISIBLE);
                    }
                    focus_user_list.stopRefresh();
                    focus_user_list.stopLoadMore();
                    focus_user_list.setPullRefreshEnable(true);
                    focus_user_list.setPullLoadEnable(true);
                }
            }else if(retCode.equals("8888")){
                if(ifRefresh){
                    ifRefresh=false;
                }
                if(!load){
                    focus_user_list.stopRefresh();
                    focus_user_list.stopLoadMore();
                    focus_user_list.setPullRefreshEnable(true);
                    focus_user_list.setPullLoadEnable(true);
                }
                // Clears the task stack and opens the login screen with a status extra.
                Intent intent=new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            }
        }
    };

    /**
     * Sends the current cursor unchanged, so a failed request does not lose the paging position.
     */
    private void postFailure(){
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("retCode", "9999");
        bundle.putString("beginTime", beginTime);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /***网络请求*/
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // A new uuid per request; the sign is the SHA-512 of the uuid followed by the token.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBodyPost = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("beginTime", beginTime)
                    .add("correlationTypeId","3,4,5")
                    .add("uuid",uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .build();
            Request request = new Request.Builder().url(Urls.getSubscriptionInfo)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBodyPost)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status turns into an IOException and is reported as 9999.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();//获得服务器返回的的信息
                Log.i("tester","我关注的信息=="+responseData);
                JSONObject jsonObject=new JSONObject(responseData);
                String retCode=jsonObject.getString("retCode");
                // The value is discarded, but getString still throws JSONException if the key is
                // missing, and then a 9999 message is posted.
                jsonObject.getString("retMessage");
                // Shadows the field and stays null unless at least one row is parsed.
                String beginTime=null;

                if (retCode.equals("200")) {
                    JSONArray getSubscriptionInfo = jsonObject.getJSONArray("getSubscriptionInfo");
                    for(int i=0;i<getSubscriptionInfo.length();i++){
                        JSONObject jsonObject1= getSubscriptionInfo.getJSONObject(i);
                        item=new publishItem(jsonObject1.getString("subject"),jsonObject1.getString("areaName2")+"-"+jsonObject1.getString("areaName3"),"",jsonObject1.getString("statusName"));
                        item.setType(jsonObject1.getString("correlationTypeId"));
                        item.setId(jsonObject1.getString("correlationId"));
                        item.setStatusId(jsonObject1.getString("statusId"));
                        item.setAreaName(jsonObject1.getString("areaName3"));
                        item.setAreaId2(jsonObject1.getString("areaId2"));
                        item.setAreaId3(jsonObject1.getString("areaId3"));
                        linShilist.add(item);
                        // Each row overwrites it, so with three rows the third row's insertDate
                        // becomes the next cursor.
                        beginTime=MineFragment.stampToDate(jsonObject1.getString("insertDate"));
                    }
                }

                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                bundle.putString("beginTime", beginTime);
                message.setData(bundle);
                handler.sendMessage(message);
            } catch (IOException e) {
                e.printStackTrace();
                postFailure();
            } catch (JSONException e) {
                e.printStackTrace();
                postFailure();
            }
        }
    };

    // 实现ListView的按钮点击响应
    AdapterView.OnItemClickListener onItemClickListener2=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
            // XListView counts header views in position, so with one header, position 1 maps to
            // list index 0.
            String str=list.get(position- focus_user_list.getHeaderViewsCount()).getType();
            Intent intent=new Intent();
            intent.putExtra("AreaName","假市");//可接包区域--取个假数据

            // Type 3 sends mID and type 4 sends sID; any other type goes to OrderContentActivity3
            // and carries the type as businessType.
            if(str.equals("3")){
                intent.putExtra("mID",""+list.get(position- focus_user_list.getHeaderViewsCount()).getId());
                intent.setClass(getActivity(), OrderContentActivity.class);
            }else if(str.equals("4")){
                intent.putExtra("sID",""+list.get(position- focus_user_list.getHeaderViewsCount()).getId());
                intent.setClass(getActivity(), OrderContentActivity2.class);
            }else{
                intent.putExtra("businessType",list.get(position- focus_user_list.getHeaderViewsCount()).getType());
                intent.putExtra("adID",""+list.get(position- focus_user_list.getHeaderViewsCount()).getId());
                intent.setClass(getActivity(), OrderContentActivity3.class);
            }
            startActivity(intent);
        }
    };

}
