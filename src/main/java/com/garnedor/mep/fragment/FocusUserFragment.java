/*
 * Shows the list of followed companies using the same fetch cycle as the information list. A
 * worker thread posts a signed form request with correlationTypeId 9, turns each row into a
 * FocusItem and sends a retCode and a cursor to a Handler. beginTime starts at the current time,
 * moves to the last row's insertDate and becomes null after a parsed reply with no rows, which
 * turns load-more into a toast. The load flag chooses between building a new MyFocusAdapter and
 * updating the existing one. Requests start only from onCreateView, onRefresh and onLoadMore.
 */
package com.garnedor.mep.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.FocusItem;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.adapter.MyFocusAdapter;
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

/**我关注的用户界面*/
public class FocusUserFragment extends Fragment implements XListView.IXListViewListener{
    /**
     * Empty-state layout, made visible only by a 3200 reply during the first load.
     */
    private AutoLinearLayout ll;
    private TextView view2;
    private ImageView view1;
    private XListView focus_user_list;
    private MyFocusAdapter adapter;
    private FocusItem item;
    private String beginTime;

    /**
     * Adapter backing list, changed only in the Handler.
     */
    private List<FocusItem> list=new ArrayList<FocusItem>();
    /**
     * Written by the worker thread; it collects rows across load-more pages and is cleared on
     * refresh.
     */
    private List<FocusItem> linShilist=Collections.synchronizedList(new ArrayList<FocusItem>());
    /**
     * true only until the first reply: onRefresh and onLoadMore set it false and nothing sets it
     * back.
     */
    private boolean load=true;//下啦加载，还是上啦刷新

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        beginTime=MineFragment.stampToDate(System.currentTimeMillis()+"");//开始的时候显示时间为当前时间
        View view=inflater.inflate(R.layout.fragment_focus_user,null);
        ll = (AutoLinearLayout) view.findViewById(R.id.ll);
        view2 = (TextView) view.findViewById(R.id.view2);
        view1 = (ImageView) view.findViewById(R.id.view1);
        focus_user_list=(XListView)view.findViewById(R.id.focus_user_list);
        focus_user_list.setXListViewListener(this);

        focus_user_list.setPullRefreshEnable(false);
        // Off until a 200 reply to the first load turns them on, so no second request overlaps the
        // first.
        focus_user_list.setPullLoadEnable(false);

        new Thread(networkTask).start();
        return  view;
    }

    @Override
    public void onRefresh() {
        focus_user_list.setPullRefreshEnable(false);
        load=false;
        beginTime=MineFragment.stampToDate(System.currentTimeMillis()+"");
        // Clearing makes the refreshed page replace the rows instead of being appended.
        linShilist.clear();
        new Thread(networkTask).start();
    }

    @Override
    public void onLoadMore() {
        load=false;
        // Null after a reply with no rows, so no request is sent.
        if(beginTime==null){
            Toast.makeText(getActivity(),"暂无数据",Toast.LENGTH_SHORT).show();
            focus_user_list.stopLoadMore();
        }else{
            new Thread(networkTask).start();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // getActivity() returns null once the fragment is detached; returning here skips
            // toasts and intents, and beginTime is left unchanged.
            if (getActivity() == null) {
                return;
            }
            Bundle bundle = msg.getData();
            String retCode = bundle.getString("retCode");
            // Last row's insertDate, null after a parsed reply with no rows, or the unchanged
            // cursor when postFailure sent the message.
            beginTime=bundle.getString("beginTime");

            if (retCode.equals("200")) {
                if(load){//加载数据
                    list.clear();
                    list.addAll(linShilist);

                    adapter=new MyFocusAdapter(list);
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
                if(!load){
                    focus_user_list.stopRefresh();
                    focus_user_list.stopLoadMore();
                    focus_user_list.setPullRefreshEnable(true);
                    focus_user_list.setPullLoadEnable(true);
                }
                Toast.makeText(getActivity(),"系统异常",Toast.LENGTH_SHORT).show();
            }else if(retCode.equals("3200")){
                // During the first load the empty-state layout is shown; on a refresh linShilist
                // was cleared, so the list empties, while on load-more the rows stay as they were.
                if(load){
                    ll.setVisibility(View.VISIBLE);
                }else{
                    list.clear();
                    list.addAll(linShilist);
                    adapter.notifyDataSetChanged();
                    focus_user_list.stopRefresh();
                    focus_user_list.stopLoadMore();
                    focus_user_list.setPullRefreshEnable(true);
                    focus_user_list.setPullLoadEnable(true);
                }
            }else if(retCode.equals("8888")){
                if(!load){
                    focus_user_list.stopRefresh();
                    focus_user_list.stopLoadMore();
                    focus_user_list.setPullRefreshEnable(true);
                    focus_user_list.setPullLoadEnable(true);
                }
                // Clears the task stack and opens the login screen with a status extra.
                Intent intent=new Intent(getActivity(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            }
        }
    };

    /**
     * Sends the current cursor unchanged, so a failed request keeps the paging position.
     */
    private void postFailure() {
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
                    .add("correlationTypeId","9")
                    .add("uuid",uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                    .build();
            Request request = new Request.Builder().url(Urls.getSubscriptionBu)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBodyPost)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status becomes an IOException and is reported as 9999.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();//获得服务器返回的的信息
                JSONObject jsonObject=new JSONObject(responseData);
                String retCode=jsonObject.getString("retCode");
                // The value is unused, but a missing key throws JSONException and a failure is
                // posted.
                jsonObject.getString("retMessage");
                // Shadows the field and stays null unless a row is parsed.
                String beginTime=null;

                if (retCode.equals("200")) {
                    JSONArray getSubscriptionBu = jsonObject.getJSONArray("getSubscriptionBu");
                    for(int i=0;i<getSubscriptionBu.length();i++){
                        JSONObject jsonObject1= getSubscriptionBu.getJSONObject(i);
                        // The third argument is fixed text, the same for every row.
                        item=new FocusItem(jsonObject1.getString("urn"),jsonObject1.getString("buName"),"您关注的企业发布了新订单");
                        linShilist.add(item);
                        // Overwritten on each row, so the last row's insertDate becomes the next
                        // cursor.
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

}
