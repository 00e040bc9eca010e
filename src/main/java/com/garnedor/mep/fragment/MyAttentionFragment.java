/*
 * Loads the user's followed items of correlationTypeId 3, 4 and 5 page by page from
 * Urls.getSubscriptionInfo, and lets the user pick one to hand back to the host activity. Each
 * request runs networkTask on a new thread. That thread posts a Message with the retCode, the next
 * cursor and the parsed page to handler, which closes the progress, appends the page and advances
 * beginTime. The footer's load-more click repeats the request with the current cursor. Choosing a
 * row puts its fields into the result Intent and finishes the activity.
 */
package com.garnedor.mep.fragment;

import android.app.Activity;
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

/**
 * 分享弹窗的"我的关注"页：列出我关注的信息，点击一条确认后把它的内容作为结果交给宿主界面并关闭
 */
public class MyAttentionFragment extends Fragment {
    /**
     * Written by the worker thread for each parsed row; a new instance is created per row, so rows
     * in a page never share an object.
     */
    private ZuixinBean bean;
    /**
     * Adapter data. Rows are only added inside handler, and item clicks index into this list by
     * position.
     */
    private List<ZuixinBean> list = new ArrayList<>();
    private View view;
    private ListView listView;
    private MyAttentionAdapter adapter;
    /**
     * 分页游标：第一页为当前时间，之后为上一页最后一条的 insertDate
     */
    private String beginTime;
    /**
     * Cleared on the first load-more click; it decides whether a 3200 reply shows the empty view
     * or only ends paging.
     */
    private boolean firstPage = true;
    private TextView addMore;
    private TextView noData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.my_attention_fragment, null);
        listView = (ListView) view.findViewById(R.id.my_attention_list);
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, null);
        addMore = (TextView) footer.findViewById(R.id.add_more);
        // The footer counts as one extra ListView row after the data rows, so onItemClick has to
        // skip it.
        listView.addFooterView(footer);
        noData = (TextView) view.findViewById(R.id.no_attention_data);
        // The first request's cursor is the current time, formatted by MineFragment.stampToDate.
        beginTime = MineFragment.stampToDate(System.currentTimeMillis() + "");
        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StartActivity.close is set to false before the progress shows and restored in
                // handler, so every request start needs a matching handler message.
                StartActivity.close = false;
                showProgress.showProgress(getActivity());
                // Set before the thread starts, so a 3200 reply to this request is read as the end
                // of the list rather than as an empty list.
                firstPage = false;
                new Thread(networkTask).start();
            }
        });
        adapter = new MyAttentionAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // 底部的"加载更多"也算一行
                if (position >= list.size()) {
                    // With 5 items the footer sits at position 5, so 5 >= 5 returns without
                    // opening a dialog.
                    return;
                }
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
                                // Each extra is read from list at click time, using the captured
                                // position.
                                Intent in = new Intent();
                                in.putExtra("Title", list.get(position).getTitle());
                                in.putExtra("Image", list.get(position).getUrl());
                                in.putExtra("Address", list.get(position).getLocation());
                                in.putExtra("Time", list.get(position).getTime());
                                in.putExtra("correlationTypeId", list.get(position).getCorrelationTypeId());
                                in.putExtra("correlationId", list.get(position).getCorrelationId());
                                // The result goes to the activity that started the host for a
                                // result; finish ends the whole host activity, not only this
                                // fragment.
                                getActivity().setResult(Activity.RESULT_OK, in);
                                getActivity().finish();
                            }
                        }).show();
            }
        });
        StartActivity.close = false;
        showProgress.showProgress(getActivity());
        new Thread(networkTask).start();
        return view;
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment. Every list and
     * view update in this class happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the progress: it finishes DialogActivity.dialogActivity when that exists, and
            // otherwise sets StartActivity.close back to true.
            if (DialogActivity.dialogActivity != null) {
                DialogActivity.dialogActivity.finish();
                DialogActivity.dialogActivity.overridePendingTransition(0, 0);
            } else {
                StartActivity.close = true;
            }
            Bundle bundle = msg.getData();
            String retCode = bundle.getString("retCode");
            if (retCode.equals("200")) {
                // Advances the cursor to the converted insertDate of the page's last row, so the
                // next request continues after it.
                beginTime = bundle.getString("beginTime");
                list.addAll((List<ZuixinBean>) msg.obj);
                adapter.notifyDataSetChanged();
            } else if (retCode.equals("3200")) {
                // 第一页没有数据显示空页面，之后的页表示已全部加载
                if (firstPage) {
                    noData.setVisibility(View.VISIBLE);
                }
                addMore.setText("加载完毕");
                // Removing the listener stops further requests once the server reports no more
                // rows.
                addMore.setOnClickListener(null);
            } else if (retCode.equals("9999")) {
                Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
            } else if (retCode.equals("8888")) {
                // Clears the task and starts LoginActivity with status diaoxian, so the user
                // leaves this screen.
                Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("status", "diaoxian");
                startActivity(intent);
            }
        }
    };

    /**
     * Reports any network or parse error as retCode 9999, which handler shows as a system-error
     * toast; the message carries no obj.
     */
    private void sendFailure() {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("retCode", "9999");
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // Each request uses a new uuid. The sign is EncryptionHelper.getStringSHA512 applied
            // to the uuid followed by MainActivity.token.
            String uuid = UUID.randomUUID().toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("saId", MainActivity.saId)
                    .add("beginTime", beginTime)
                    .add("correlationTypeId", "3,4,5")
                    .add("uuid", uuid)
                    .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token))
                    .build();
            Request request = new Request.Builder()
                    .url(Urls.getSubscriptionInfo)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            try {
                Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    // Throwing here sends control to the IOException catch, so HTTP errors also
                    // end as retCode 9999.
                    throw new IOException("Unexpected code" + response);
                }
                String responseData = response.body().string();
                Log.i("devtest", "我的关注的==" + responseData);
                JSONObject object = new JSONObject(responseData);
                String retCode = object.getString("retCode");
                // A local that shadows the field; after the loop it holds the last row's converted
                // insertDate.
                String beginTime = null;
                List<ZuixinBean> page = new ArrayList<>();
                if (retCode.equals("200")) {
                    JSONArray getSubscriptionInfo = object.getJSONArray("getSubscriptionInfo");
                    for (int i = 0; i < getSubscriptionInfo.length(); i++) {
                        JSONObject jsonObject = getSubscriptionInfo.getJSONObject(i);
                        bean = new ZuixinBean();
                        // getString throws JSONException when a key is missing, which fails the
                        // whole page with 9999. Only urn uses optString, which gives an empty
                        // string instead.
                        bean.setTitle(jsonObject.getString("subject"));
                        // The location joins areaName2 and areaName3 with one space.
                        bean.setLocation(jsonObject.getString("areaName2") + " " + jsonObject.getString("areaName3"));
                        bean.setCorrelationTypeId(jsonObject.getString("correlationTypeId"));
                        bean.setCorrelationId(jsonObject.getString("correlationId"));
                        // 第一张图片，没有图片时为空
                        bean.setUrl(jsonObject.optString("urn"));
                        // The Time field holds statusName from the reply.
                        bean.setTime(jsonObject.getString("statusName"));
                        page.add(bean);
                        beginTime = MineFragment.stampToDate(jsonObject.getString("insertDate"));
                    }
                }
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("retCode", retCode);
                bundle.putString("beginTime", beginTime);
                msg.setData(bundle);
                // 这一页交给主线程加入列表
                msg.obj = page;
                // The page travels as msg.obj, so list is only changed on the handler's thread.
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
