/*
 * Loads the user's own posts from the server page by page and shows them in a list; tapping a row
 * returns that post's fields to the hosting activity as its result. networkTask runs on a
 * background thread: it posts a signed form carrying the current pageNum, parses the reply into
 * ZuixinBean objects and hands the retCode and the page to handler. handler runs on the UI thread,
 * appends the page to the shared list, rebinds the ListView and reacts to the other codes. Before
 * each request StartActivity.close is set false and showProgress is called, and every reply path
 * ends by finishing DialogActivity.dialogActivity when it is set or by setting StartActivity.close
 * to true.
 */
package com.garnedor.mep.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.ZuixinBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.adapter.MyAttentionAdapter;
import com.garnedor.mep.customView.SelectDialog;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySendFragment extends Fragment {
    /**
     * Scratch reference reused for each item parsed in networkTask; it only holds the last bean
     * built.
     */
    private ZuixinBean bean;
    /**
     * All pages loaded so far, in arrival order; the item-click handler indexes into it by row
     * position.
     */
    private List<ZuixinBean> list = new ArrayList<>();
    private View view;
    private ListView listView;
    private MyAttentionAdapter adapter;
    /**
     * Zero-based page index sent with every request; the 3200 branch uses 0 to choose between
     * showing the empty view and ending paging.
     */
    private int pageNum = 0;
    private Dialog dialog;
    /**
     * Footer text that acts as the load-more button until a later page returns 3200.
     */
    private TextView addMore;
    private TextView noData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view=LayoutInflater.from(getActivity()).inflate(R.layout.my_send_fragment,null);
        listView=(ListView)view.findViewById(R.id.my_send_list);
        View footer=LayoutInflater.from(getActivity()).inflate(R.layout.footer_view,null);
        addMore=(TextView)footer.findViewById(R.id.add_more);
        // The footer is added before any adapter is set, which older ListView versions require.
        listView.addFooterView(footer);
        noData=(TextView)view.findViewById(R.id.no_send_data);
        // Cleared before each request so the reply can set it to true again.
        StartActivity.close=false;
        dialog=new Dialog(getActivity());
        showProgress.showProgress(getActivity());
        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity.close=false;
                showProgress.showProgress(getActivity());
                // Incremented before the thread starts so the request reads the new value, e.g.
                // the first click moves pageNum from 0 to 1 and asks for page 1.
                pageNum++;
                new Thread(networkTask).start();
            }
        });
        // Initial load of page 0.
        new Thread(networkTask).start();
        return view;
    }
    /**
     * Created on the UI thread, so handleMessage runs there and may touch views while networkTask
     * does the blocking work.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle=msg.getData();
            String retCode=bundle.getString("retCode");
            String retMessage=bundle.getString("retMessage");
            if(retCode.equals("200")){
                list.addAll((List<ZuixinBean>) msg.obj);
                // Each successful page builds a new adapter over the cumulative list and sets it,
                // so the ListView redraws with every page loaded so far.
                adapter=new MyAttentionAdapter(getActivity(),list);
                if(pageNum>0){
                    adapter.notifyDataSetChanged();
                }
                listView.setAdapter(adapter);
                //点击弹窗
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        new SelectDialog(getActivity())
                                .builder()
                                .setCancelable(true)
                                .setTitle("您是否要发送到聊天中")
                                .setTitleTextColor(R.color.black)
                                .setTitleColor(R.color.white)
                                .setCanceledOnTouchOutside(true)
                                .addSelectItem("确定", SelectDialog.SelectItemColor.Red, new SelectDialog.OnSelectItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Confirming copies the tapped post's fields into the
                                        // result intent and finishes the host activity with
                                        // RESULT_OK, so its caller receives them in
                                        // onActivityResult.
                                        Intent in = new Intent();
                                        in.putExtra("Title",list.get(position).getTitle());
                                        in.putExtra("Image",list.get(position).getUrl());
                                        in.putExtra("Address",list.get(position).getLocation());
                                        in.putExtra("Time",list.get(position).getTime());
                                        in.putExtra("correlationTypeId",list.get(position).getCorrelationTypeId());
                                        in.putExtra("correlationId",list.get(position).getCorrelationId());
                                        getActivity().setResult(Activity.RESULT_OK, in);
                                        getActivity().finish();
                                    }
                                }).show();
                    }
                });
                // Ends the loading indicator for a successful page.
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }else if (retCode.equals("9999")){
                Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
            }else if (retCode.equals("8888")){
                Intent intent=new Intent(getActivity(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status","diaoxian");
                startActivity(intent);
            }else if (retCode.equals("201")){

            }else if (retCode.equals("3200")){
                // On 3200 a first-page reply shows the empty-data view; on a later page the footer
                // text changes and its click listener is removed so no further pages are
                // requested.
                if(pageNum==0){
                    noData.setVisibility(View.VISIBLE);
                }else {
                    addMore.setText("加载完毕");
                    addMore.setOnClickListener(null);
                    if (DialogActivity.dialogActivity!=null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close=true;
                    }
                }
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }else if (retCode.equals("")){

            }
            // Closes the indicator for every code other than 200 and 3200, which handle it in
            // their own branches.
            if (!retCode.equals("200") && !retCode.equals("3200")){
                if (DialogActivity.dialogActivity!=null){
                    DialogActivity.dialogActivity.finish();
                    DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                }else{
                    StartActivity.close=true;
                }
            }
        }
    };
    /**
     * Reports any request or parse failure as code 9999, which makes the handler show the
     * system-error toast; no list is attached because only the 200 branch reads msg.obj.
     */
    private void sendFailure(){
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("retCode","9999");
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
    Runnable networkTask=new Runnable() {
        @Override
        public void run() {
            // A fresh uuid per request; sign is the SHA-512 of that uuid concatenated with
            // MainActivity.token.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("uuid",uuid)
                    .add("saId", MainActivity.saId)
                    .add("saId", MainActivity.saId)
                    .add("sign",EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .add("pageNum",pageNum+"")
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getMySendList)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();

            try {
                // execute() blocks until the reply arrives, which is why this runs on a worker
                // thread.
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                // A non-2xx status closes the response and is turned into an IOException, so it
                // ends in the same 9999 path as a network error.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("devtest","我的发布的=="+responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");

                // Stays empty unless the code is 200; the handler only reads it in the 200 branch.
                List<ZuixinBean> page = new ArrayList<>();
                if(retCode.equals("200")){
                    JSONArray getSharingSubscriptionInfoList=object.getJSONArray("getSharingInfoList");
                    for (int i=0;i<getSharingSubscriptionInfoList.length();i++){
                        JSONObject jsonObject=getSharingSubscriptionInfoList.getJSONObject(i);
                        bean=new ZuixinBean();
                        bean.setTitle(jsonObject.getString("subject"));
                        // Province and city are joined by one space, e.g. "A" and "B" become "A
                        // B".
                        bean.setLocation(jsonObject.getString("provinceName")+" "+jsonObject.getString("cityName"));
                        bean.setCorrelationTypeId(jsonObject.getString("correlationTypeId"));
                        bean.setCorrelationId(jsonObject.getString("correlationId"));
                        bean.setUrl(jsonObject.getString("urn"));
                        bean.setTime(jsonObject.getString("period"));
                        page.add(bean);
                    }
                }
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode",retCode);
                bundle.putString("token", MainActivity.token);

                msg.setData(bundle);
                msg.obj = page;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                sendFailure();
            } catch (JSONException e) {
                e.printStackTrace();
                sendFailure();
            }
        }
    };
}
