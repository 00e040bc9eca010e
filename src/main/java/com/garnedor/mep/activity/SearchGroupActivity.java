/*
 * Searches groups by name on a server and shows the matches in a RecyclerView. A tap on the search
 * button starts a background thread that posts the trimmed keyword with a fresh UUID and a SHA-512
 * sign of that UUID plus MainActivity.token. The response fills linshiList, and NIM searchTeam
 * lookups fill the static member-count map and GroupFragment3.map2. postRetCode then hands the
 * server's retCode to the main-thread handler. The handler copies linshiList into the adapter's
 * list, sets the no-result text and closes the progress dialog. Editing or clearing the search box
 * empties the shown list at once.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.EsonGroupBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.adapter.mineRecyclerAdapter;
import com.garnedor.mep.customView.LoadMoreWrapperAdapter;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.fragment.GroupFragment3;
import com.garnedor.mep.letterView.SessionHelper;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is split in two: list is what the adapter shows and is only changed on the main
 * thread, while linshiList is filled by the network thread and copied over by the handler.
 */
public class SearchGroupActivity extends Activity {

    //自定义的adapter(底部有加载更多)
    private LoadMoreWrapperAdapter loadMoreWrapperAdapter;
    //集合list
    private List<Object> list = new ArrayList<>();

    //存放最终搜索的结果
    private List<Object> linshiList = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * Holds the member count for each team id found by the latest search. It is cleared at the
     * start of every response.
     */
    public static Map<String,Integer> map = Collections.synchronizedMap(new HashMap<String,Integer>());


    /**
     * No-result text. It is shown for an empty keyword, after the clear button, for a 200 response
     * with no groups, and for retCodes 198 and 199. It is hidden on every edit of the box.
     */
    private TextView wujieguo;

    //recycleview
    private RecyclerView recycler_view;

    //搜索
    private EditText searchView;

    //取消搜索
    private TextView cancel_find;

    //搜索按钮
    private TextView search;

    //取消(删除)按钮
    private ImageView clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_group);

        // Must run before the adapter setup below, because recycler_view and the other views are
        // only assigned inside initView.
        initView();

        //自定义adapter
        loadMoreWrapperAdapter = new LoadMoreWrapperAdapter(this,list,"searchgroup");
        //设置layoutmanager(线性布局展示)
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        //设置加载更多的adapter
        recycler_view.setAdapter(loadMoreWrapperAdapter);
        //监听
        loadMoreWrapperAdapter.setOnItemClickListener(new mineRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // The position indexes list, the same list given to the adapter, so it matches the
                // row that was tapped.
                EsonGroupBean easonGroupBean = (EsonGroupBean)list.get(position);

                // A VIP group ("1") opens only when the server reports it as "joined". Other
                // groups open only if their NIM id is among the teams the local NIM service
                // already lists.
                if(easonGroupBean.getIsVipGroup().equals("1")){//如果是未加入，无法点击
                    if(easonGroupBean.getGroupStatus().equals("joined")){
                        SessionHelper.startShareTeamSession(SearchGroupActivity.this, easonGroupBean.getNeteaseGroupId());
                    }
                }else{//如果是未加入，无法点击
                    boolean joined = false;
                    List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
                    List<String> groupIds = new ArrayList<>();
                    if(teams != null){
                        // When queryTeamListBlock returns null, joined stays false and the tap
                        // does nothing.
                        for (int i = 0; i <teams.size() ; i++) {
                            if(teams.get(i).getId().equals(easonGroupBean.getNeteaseGroupId())){
                                joined = true;
                            }
                        }
                    }
                    if(joined){
                        SessionHelper.startShareTeamSession(SearchGroupActivity.this, easonGroupBean.getNeteaseGroupId());
                    }

                }
            }
        });

    }

    private void initView() {

        search = (TextView)findViewById(R.id.search);
        wujieguo = (TextView)findViewById(R.id.wujieguo);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        //取消搜索
        cancel_find = (TextView)findViewById(R.id.cancel_find);
        cancel_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchGroupActivity.this.finish();
            }
        });
        //搜索框
        searchView = (EditText)findViewById(R.id.filter_edit);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden on every tap. The text watcher shows it again on the next
                // edit.
                search.setVisibility(View.INVISIBLE);

                String  keyword = searchView.getText().toString().trim();
                if(!keyword.toString().trim().equals("")) {
                    // Cleared before the progress dialog opens. It is set back to true on
                    // completion or error when no DialogActivity instance exists.
                    StartActivity.close = false;
                    showProgress.showProgress(SearchGroupActivity.this);
                    searchGroup(keyword.toString());
                }else{
                    // A keyword made only of spaces lands here. Nothing is sent, and the list is
                    // emptied with the no-result text shown.
                    list.clear();
                    loadMoreWrapperAdapter.notifyDataSetChanged();
                    wujieguo.setVisibility(View.VISIBLE);
                }
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit, including the setText("") done by the clear button, drops the shown
                // results, so old results never stay under a changed keyword. The button test uses
                // the untrimmed text, so typing only spaces still shows it.
                list.clear();
                loadMoreWrapperAdapter.notifyDataSetChanged();
                wujieguo.setVisibility(View.GONE);
                //显示或隐藏搜索按钮
                if(!s.toString().equals("")){
                    search.setVisibility(View.VISIBLE);
                }else{
                    search.setVisibility(View.INVISIBLE);
                }
            }
        });
        //清除所有内容
        clear = (ImageView)findViewById(R.id.clear);
        // setText("") fires afterTextChanged first, which hides wujieguo. The
        // setVisibility(VISIBLE) at the end of this handler must stay last so the no-result text
        // ends up shown.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空输入框内容
                searchView.setText("");
                //清空临时集合，集合中存放的是文本框下的所有内容
                linshiList.clear();
                //清空集合,集合中存放的是输入框输入的内容(刷新recycleview)
                list.clear();
                //recycle刷新
                loadMoreWrapperAdapter.notifyDataSetChanged();
                //显示未查到结果
                wujieguo.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * OkHttp's execute() blocks, so the request and JSON parsing run on a new thread. Results
     * reach the UI only through postRetCode and the handler.
     */
    private void searchGroup(final String groupName){
        //创建筛选的条件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new UUID per request makes the sign differ on every call even for the same
                // keyword.
                String uuid = UUID.randomUUID().toString();

                RequestBody requestBody = new FormBody.Builder()
                        .add("groupName",groupName)
                        .add("saId", MainActivity.saId)
                        .add("uuid",uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid+MainActivity.token))
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.searchGroup)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .post(requestBody)
                        .build();
                try {
                    Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                    // A non-2xx status becomes an IOException handled by the catch below. No
                    // message is posted, so the shown list stays as it was.
                    if(!response.isSuccessful()){
                        response.close();
                        throw new IOException("Unexpected code"+response);
                    }
                    final String responseData = response.body().string();
                    Log.i("search_group","搜索群"+responseData);

                    JSONObject jsonObject = new JSONObject(responseData);
                    final String retCode = jsonObject.getString("retCode");

                    // Earlier results and both lookup maps are dropped as soon as any response
                    // parses. For a non-200 retCode, linshiList therefore stays empty.
                    linshiList.clear();
                    map.clear();
                    GroupFragment3.map2.clear();

                    if(retCode.equals("200")){
                        final JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // Each group triggers an asynchronous NIM searchTeam lookup. The message
                        // is posted once every lookup has answered, whether it succeeded or
                        // failed. With an empty array, no lookup runs and the message is posted
                        // at once.
                        final AtomicInteger done = new AtomicInteger();
                        if(jsonArray.length() == 0){
                            postRetCode(retCode);
                        }
                        // For example, with three groups three lookups start. The first two
                        // callbacks raise done to 1 and 2 and do nothing; the third, whichever it
                        // is, reaches 3 and posts the message.
                        for(int i = 0; i <jsonArray.length() ; i++){
                            // getString throws JSONException when a key is missing, which ends the
                            // loop and lands in the JSON catch below.
                            JSONObject jsonObjcet = jsonArray.getJSONObject(i);

                            EsonGroupBean bean = new EsonGroupBean();
                            bean.setGroupName(jsonObjcet.getString("groupName"));
                            bean.setGroupId(jsonObjcet.getString("groupId"));
                            bean.setNeteaseGroupId(jsonObjcet.getString("neteaseGroupId"));
                            bean.setGroupStatus(jsonObjcet.getString("groupStatus"));
                            bean.setGroupIcon(jsonObjcet.getString("groupIconUrl"));
                            bean.setIsVipGroup(jsonObjcet.getString("isVipGroup"));
                            linshiList.add(bean);
                            //获取网易云信id,来获取人数
                            NIMClient.getService(TeamService.class).searchTeam(jsonObjcet.getString("neteaseGroupId")).setCallback(new RequestCallback<Team>() {
                                @Override
                                public void onSuccess(Team param) {

                                    // The map is keyed by the NIM team id, not the server groupId,
                                    // so readers must look up with getNeteaseGroupId.
                                    map.put(param.getId(), param.getMemberCount());
                                    GroupFragment3.map2.put(param.getId(),param.getIntroduce());

                                    //所有群的人数都取到后再刷新
                                    if(done.incrementAndGet() == jsonArray.length()){
                                        postRetCode(retCode);
                                    }
                                }

                                @Override
                                public void onFailed(int code) {
                                    if(done.incrementAndGet() == jsonArray.length()){
                                        postRetCode(retCode);
                                    }
                                }

                                @Override
                                public void onException(Throwable exception) {
                                    if(done.incrementAndGet() == jsonArray.length()){
                                        postRetCode(retCode);
                                    }
                                }
                            });
                        }

                    }else{
                        // A non-200 code is forwarded at once with linshiList already empty, and
                        // the handler chooses what to show.
                        postRetCode(retCode);
                    }
                } catch (IOException e) {
                    // Only the progress dialog is closed here, or the close flag is set when no
                    // dialog instance exists. No message is posted, so list and wujieguo keep
                    // their previous state.
                    Log.i("search_group","搜索群" +e.toString());
                    if(DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close = true;
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    // A malformed body or a missing field ends up here, handled the same way as a
                    // network error.
                    Log.i("search_group","搜索群" +e.toString());
                    if(DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close = true;
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The retCode travels in the Bundle under "retCode" with what = 0, the only case the handler
     * switches on.
     */
    private void postRetCode(String retCode){
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("retCode",retCode);
        msg.what = 0;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Built during activity construction on the main thread, the no-argument Handler binds to that
     * looper, so handleMessage may touch views and the list.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String retCode = msg.getData().getString("retCode");
                    // On 200, wujieguo is shown only when the response held no groups, and
                    // linshiList replaces the shown rows.
                    if(retCode.equals("200")){
                        //添加数据
                        wujieguo.setVisibility(linshiList.isEmpty() ? View.VISIBLE : View.GONE);
                        list.clear();
                        list.addAll(linshiList);
                        //recycleview刷新
                        loadMoreWrapperAdapter.notifyDataSetChanged();

                    }else if(retCode.equals("9999")) {
                        // On 9999, only a toast is shown. The rows already on screen are left as
                        // they were.
                        Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
                    }else if(retCode.equals("8888")){
                        // On 8888, LoginActivity starts in a new task that clears the current one,
                        // with status "diaoxian".
                        Intent intent1 = new Intent(getApplicationContext(),LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.putExtra("status","diaoxian");
                        startActivity(intent1);
                    }else if(retCode.equals("198")){
                        // On 198 or 199, linshiList is empty because it is only filled on 200, so
                        // these branches empty the list and show the no-result text.
                        list.clear();
                        list.addAll(linshiList);
                        loadMoreWrapperAdapter.notifyDataSetChanged();
                        wujieguo.setVisibility(View.VISIBLE);
                    }else if(retCode.equals("199")) {
                        wujieguo.setVisibility(View.VISIBLE);
                        list.clear();
                        list.addAll(linshiList);
                        loadMoreWrapperAdapter.notifyDataSetChanged();
                    }

                    // Every retCode, including unmatched ones, ends by closing the progress dialog
                    // or setting the close flag.
                    if(DialogActivity.dialogActivity != null) {
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close = true;
                    }
                    break;
            }
        }
    };


}
