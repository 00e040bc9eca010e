/*
 * Lists the standard groups from the server that the user has not joined yet. They can be filtered
 * by an industry wheel and a province/city wheel built from the bundled area.json asset. findGroup
 * posts the filter ids on a worker thread, fills linshiList (and fieldList on area queries), and
 * asks the IM TeamService about each returned group. When every lookup has answered, postRetCode
 * hands the server retCode to the handler, which copies linshiList into the adapter's list,
 * toggles the empty view and installs pull-to-refresh.
 */
package com.garnedor.mep.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.Bean.EsonGroupBean;
import com.garnedor.mep.Bean.FieldBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.SearchGroupActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.customView.LoadMoreWrapperAdapter;
import com.garnedor.mep.customView.showProgress;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.garnedor.mep.singleClass.NetWorkRequest;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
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
 * Every fetch replaces the whole list with groups matching the current filters. No paging offset
 * is sent, although the adapter is a load-more wrapper.
 */
public class GroupFragment3 extends Fragment {
    /**
     * Team id to team introduction, filled from searchTeam callbacks that may run on other
     * threads, hence the synchronized wrapper. Cleared at the start of every successful fetch.
     */
    public static Map<String, String> map2 = Collections.synchronizedMap(new HashMap<String, String>());
    private AutoRelativeLayout looper, looper2;
    private TextView field, loc, cancel, sure, sure2, cancel2, no_group_text;
    private LoopView loopView, loopView2, loopView3;
    private AutoRelativeLayout no_group;
    private ImageView black_back;
    private AutoLinearLayout choose_field, choose_loc;

    private RecyclerView recycler_view;
    private LoadMoreWrapperAdapter loadMoreWrapperAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Each filter id starts as "0" (any) and is sent as-is. The industry and area wheels set
     * domainId, areaId2 (province) and areaId3 (city).
     */
    private String areaId1 = "0";
    private String areaId2 = "0";
    private String areaId3 = "0";
    private String domainId = "0";

    /**
     * Province codes and, in provinceNameList, their names, filled together by initArea so that
     * index i in one list matches index i in the other.
     */
    private List<String> countryList = new ArrayList<String>();
    private List<String> provinceList = new ArrayList<String>();
    private List<String> provinceNameList = new ArrayList<String>();
    /**
     * One single-entry map per province, at the same index as provinceList, keyed by the province
     * code (or, in areasNameList, the province name) and holding that province's city codes or
     * names in matching order.
     */
    private List<Map<String, List<String>>> areasList = new ArrayList<Map<String, List<String>>>();
    private List<Map<String, List<String>>> areasNameList = new ArrayList<Map<String, List<String>>>();
    /**
     * Backing list handed to the adapter; it is only replaced from the handler, so the adapter
     * never sees a half-built list.
     */
    private List<Object> list = new ArrayList<Object>();
    /**
     * Staging list filled on the worker thread by findGroup and copied into list when retCode 200
     * arrives.
     */
    private List<Object> linshiList = new ArrayList<Object>();
    /**
     * Industries from the server's field_list, in key order; wheel index n maps to fieldList index
     * n - 1 because index 0 is the "全部" entry.
     */
    private List<FieldBean> fieldList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        // Views must be bound before initChoose attaches listeners and before the adapter is set
        // on recycler_view.
        initView(view);
        initChoose();
        // The adapter keeps a reference to list, so later clear/addAll calls followed by
        // notifyDataSetChanged update it in place.
        loadMoreWrapperAdapter = new LoadMoreWrapperAdapter(getActivity(), list, "group3");
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_view.setAdapter(loadMoreWrapperAdapter);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#fc0d1b"));
        // The first fetch passes "area" too, so field_list fills the industry wheel before an
        // area is chosen.
        findGroup(areaId1, areaId2, areaId3, domainId, "area");
        return view;
    }

    private void initView(View view) {
        no_group_text = (TextView) view.findViewById(R.id.no_group_text);
        no_group_text.setText("暂无群聊");
        no_group = (AutoRelativeLayout) view.findViewById(R.id.no_group);
        no_group.setVisibility(View.VISIBLE);
        field = (TextView) view.findViewById(R.id.field);
        loc = (TextView) view.findViewById(R.id.loc);
        black_back = (ImageView) view.findViewById(R.id.black_back);
        cancel = (TextView) view.findViewById(R.id.cancel);
        sure = (TextView) view.findViewById(R.id.sure);
        cancel2 = (TextView) view.findViewById(R.id.cancel2);
        sure2 = (TextView) view.findViewById(R.id.sure2);
        looper = (AutoRelativeLayout) view.findViewById(R.id.looper);
        looper2 = (AutoRelativeLayout) view.findViewById(R.id.looper2);
        choose_loc = (AutoLinearLayout) view.findViewById(R.id.choose_loc);
        choose_field = (AutoLinearLayout) view.findViewById(R.id.choose_field);
        loopView = (LoopView) view.findViewById(R.id.loopView);
        loopView2 = (LoopView) view.findViewById(R.id.loopView2);
        loopView3 = (LoopView) view.findViewById(R.id.loopView3);
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setVisibility(View.GONE);
    }
    /**
     * 行业（loopView）、地区（loopView2 省、loopView3 市）选择，确定后按条件重查群列表
     */
    private void initChoose() {
        // Province and city lists are read from the asset before any wheel can be opened, since
        // the click handlers index into them.
        initArea();
        choose_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list of names is rebuilt on every open so it reflects the latest fieldList
                // from the most recent "area" query.
                List<String> names = new ArrayList<String>();
                names.add("全部");
                for (FieldBean fieldBean : fieldList) {
                    names.add(fieldBean.getDomainName());
                }
                loopView.setItems(names);
                looper.setVisibility(View.VISIBLE);
                black_back.setVisibility(View.VISIBLE);
            }
        });
        choose_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> names = new ArrayList<String>();
                names.add("全部");
                names.addAll(provinceNameList);
                loopView2.setItems(names);
                // Opening with province index 0 gives a city wheel holding only "全部" until a
                // province is picked.
                loopView3.setItems(cityNames(0));
                looper2.setVisibility(View.VISIBLE);
                black_back.setVisibility(View.VISIBLE);
            }
        });
        loopView2.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Changing the province refills the city wheel with that province's cities, so the
                // city index read on confirm is relative to the selected province.
                loopView3.setItems(cityNames(index));
            }
        });
        // Shared by both cancel buttons; it closes both panels and the dim background without
        // changing any filter.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                looper.setVisibility(View.GONE);
                looper2.setVisibility(View.GONE);
                black_back.setVisibility(View.GONE);
            }
        };
        cancel.setOnClickListener(close);
        cancel2.setOnClickListener(close);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = loopView.getSelectedItem();
                // Example: wheel index 2 gives fieldList.get(1).getId(); index 0 resets the filter
                // to "0" and the label to "行业".
                domainId = index == 0 ? "0" : fieldList.get(index - 1).getId();
                field.setText(index == 0 ? "行业" : fieldList.get(index - 1).getDomainName());
                looper.setVisibility(View.GONE);
                black_back.setVisibility(View.GONE);
                // Passes "" so fieldList is kept as is; only area confirmations and refreshes
                // reload the industry list.
                findGroup(areaId1, areaId2, areaId3, domainId, "");
            }
        });
        sure2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int province = loopView2.getSelectedItem();
                int city = loopView3.getSelectedItem();
                areaId2 = province == 0 ? "0" : provinceList.get(province - 1);
                // Example: province index 3 and city index 1 read provinceList.get(2) as the key
                // into areasList.get(2) and take the first city code under it. City index 0 sends
                // only the province.
                areaId3 = city == 0 ? "0" : areasList.get(province - 1).get(areaId2).get(city - 1);
                // The label shows the city name when a city is chosen, the province name when only
                // a province is chosen, and "地区" otherwise.
                loc.setText(province == 0 ? "地区" : city == 0 ? provinceNameList.get(province - 1)
                        : areasNameList.get(province - 1).get(provinceNameList.get(province - 1)).get(city - 1));
                looper2.setVisibility(View.GONE);
                black_back.setVisibility(View.GONE);
                findGroup(areaId1, areaId2, areaId3, domainId, "area");
            }
        });
    }

    /**
     * 省、市：area.json 里两位的代码是省，四位的是以省代码开头的市
     */
    private void initArea() {
        try {
            // The whole asset is parsed once here; any read or parse error is caught below,
            // leaving both wheels with only "全部".
            JSONObject areas = new JSONObject(readTextFromSDcard(getActivity().getAssets().open("area.json")));
            Iterator<String> keys = areas.keys();
            while (keys.hasNext()) {
                String code = keys.next();
                // A two-character key is taken as a province; lists follow the keys() iteration
                // order.
                if (code.length() == 2) {
                    provinceList.add(code);
                    provinceNameList.add(areas.getString(code));
                }
            }
            for (int i = 0; i < provinceList.size(); i++) {
                List<String> cities = new ArrayList<String>();
                List<String> names = new ArrayList<String>();
                // Each province scans all keys again. Example: key "3201" has length 4 and starts
                // with "32", so it goes under province "32".
                Iterator<String> cityKeys = areas.keys();
                while (cityKeys.hasNext()) {
                    String code = cityKeys.next();
                    if (code.length() == 4 && code.startsWith(provinceList.get(i))) {
                        cities.add(code);
                        names.add(areas.getString(code));
                    }
                }
                Map<String, List<String>> area = new HashMap<String, List<String>>();
                area.put(provinceList.get(i), cities);
                areasList.add(area);
                Map<String, List<String>> areaName = new HashMap<String, List<String>>();
                areaName.put(provinceNameList.get(i), names);
                areasNameList.add(areaName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第 province 项（0 为全部）的市名，前面加“全部”
     */
    private List<String> cityNames(int province) {
        List<String> names = new ArrayList<String>();
        names.add("全部");
        // Index 0 is "全部", so province n reads areasNameList.get(n - 1), looked up by the province
        // name at the same index.
        if (province > 0) {
            names.addAll(areasNameList.get(province - 1).get(provinceNameList.get(province - 1)));
        }
        return names;
    }

    /**
     * 查询群列表
     */
    private void findGroup(final String areaId1, final String areaId2, final String areaId3, final String domainId,
                           final String where) {
        // The blocking HTTP call and queryTeamListBlock must stay off the main thread; results
        // reach the UI only through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset before the progress dialog is shown; the failure paths and the handler
                // either finish DialogActivity or set this flag back to true.
                StartActivity.close=false;
                showProgress.showProgress(getActivity());
                // linshiList is cleared here so an error path that posts a non-200 code leaves the
                // displayed list untouched.
                linshiList.clear();
                // A fresh uuid per request is sent along with SHA-512 of uuid + token as the sign
                // field.
                String uuid = UUID.randomUUID().toString();
                RequestBody body = new FormBody.Builder()
                        .add("areaId1", areaId1)
                        .add("areaId2", areaId2)
                        .add("areaId3", areaId3)
                        .add("domainId", domainId)
                        .add("groupType", "standard")
                        .add("saId", MainActivity.saId)
                        .add("uuid", uuid)
                        .add("sign", EncryptionHelper.getStringSHA512(uuid + MainActivity.token)).build();
                Request request = new Request.Builder().url(Urls.getGroupList)
                        .header("Content-Type", "application/x-www-form-urlencoded").post(body).build();

                try {
                    Response response = NetWorkRequest.getOkHttpClient().newCall(request).execute();
                    // A non-2xx status is routed to the IOException handler below, which
                    // dismisses the progress dialog and re-enables pull-to-refresh.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code" + response);
                    }
                    String responseData = response.body().string();
                    Log.i("devtag", "获取普通群列表" + responseData);
                    // A missing retCode, list or field_list key throws JSONException and lands in
                    // the handler below that posts "".
                    JSONObject object = new JSONObject(responseData);
                    final String retCode = object.getString("retCode");
                    if (retCode.equals("200")) {
                        final JSONArray jsonArray = object.getJSONArray("list");
                        if(where.equals("area")){
                            fieldList.clear();
                            JSONArray field_list = object.getJSONArray("field_list");
                            // Only the first object in field_list is read; each of its keys is an
                            // industry name and each value is that industry's id.
                            JSONObject fieldJsonObject = field_list.getJSONObject(0);
                            Iterator<String> sIterator=fieldJsonObject.keys();
                            while(sIterator.hasNext()){
                                // 获得key
                                String key= sIterator.next();
                                FieldBean fieldBean = new FieldBean();
                                fieldBean.setDomainName(key);
                                // 根据key获得value, value也可以是JSONObject,JSONArray,使用对应的参数接收即可
                                String value = fieldJsonObject.getString(key);
                                fieldBean.setId(value);
                                fieldList.add(fieldBean);
                            }
                        }

                        // Both member-count and introduction maps are emptied before new lookups
                        // so entries from a previous filter do not linger.
                        SearchGroupActivity.map.clear();
                        map2.clear();
                        // The message is posted once every lookup has answered, whether it
                        // succeeded or failed; with an empty list, at once.
                        final AtomicInteger done = new AtomicInteger();
                        // With no groups no callback would ever fire, so the message is posted
                        // directly.
                        if (jsonArray.length() == 0) {
                            postRetCode(retCode);
                        }
                        //拿到所有群对象
                        List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject jsonObjcet =  jsonArray.getJSONObject(i);
                            EsonGroupBean groupBean = new EsonGroupBean();
                            groupBean.setGroupId(jsonObjcet.getString("groupId"));
                            groupBean.setGroupBalance(jsonObjcet.getString("groupSize"));
                            groupBean.setNeteaseGroupId(jsonObjcet.getString("neteaseGroupId"));
                            groupBean.setGroupIcon(jsonObjcet.getString("groupIcon"));
                            groupBean.setGroupName(jsonObjcet.getString("groupName"));
                            boolean yiru = false;
                            // A null team list excludes nothing, so every returned group is shown.
                            if(teams!=null){
                                for(int j=0;j<teams.size();j++) {
                                    if (teams.get(j).getId().equals(jsonObjcet.getString("neteaseGroupId"))) {
                                        yiru = true;
                                        break;
                                    }
                                }
                            }
                            if(!yiru) {
                                linshiList.add(groupBean);
                            }
                            // searchTeam runs for every returned group, joined or not, because the
                            // count below is compared with the full jsonArray length.
                            NIMClient.getService(TeamService.class).searchTeam(jsonObjcet.getString("neteaseGroupId")).setCallback(new RequestCallback<Team>() {
                                @Override
                                public void onSuccess(Team team) {
                                    SearchGroupActivity.map.put(team.getId(), team.getMemberCount());
                                    map2.put(team.getId(), team.getIntroduce());
                                    // Example: with 3 groups, the third callback to finish
                                    // (success or failure) brings done to 3 and posts the message
                                    // exactly once.
                                    if(done.incrementAndGet()==jsonArray.length()){
                                        postRetCode(retCode);
                                    }
                                }

                                @Override
                                public void onFailed(int code) {
                                    if(done.incrementAndGet()==jsonArray.length()){
                                        postRetCode(retCode);
                                    }
                                }

                                @Override
                                public void onException(Throwable exception) {
                                    if(done.incrementAndGet()==jsonArray.length()){
                                        postRetCode(retCode);
                                    }
                                }
                            });
                        }
                    }else{
                        // Non-200 codes skip the group lookups and go straight to the handler.
                        postRetCode(retCode);
                    }
                } catch (IOException e) {
                    Log.i("devtag", "获取普通群列表"+e.toString());
                    if(DialogActivity.dialogActivity != null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close=true;
                    }
                    e.printStackTrace();
                    // The empty retCode only stops the refresh spinner in the handler, then the
                    // common tail shows the list and rearms pull-to-refresh.
                    postRetCode("");
                }catch (JSONException e) {
                    Log.i("devtag", "获取普通群列表"+e.toString());
                    if(DialogActivity.dialogActivity != null){
                        DialogActivity.dialogActivity.finish();
                        DialogActivity.dialogActivity.overridePendingTransition(0, 0);
                    }else{
                        StartActivity.close=true;
                    }
                    e.printStackTrace();
                    postRetCode("");
                }
            }
        }).start();
    }

    /**
     * Wraps the code in a message with what = 2, the only case the handler reacts to.
     */
    private void postRetCode(String retCode) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("retCode", retCode);
        msg.what = 2;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the fragment, so
     * handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    String retCode = msg.getData().getString("retCode");
                    if (retCode.equals("200")) {
                        list.clear();
                        list.addAll(linshiList);
                        loadMoreWrapperAdapter.notifyDataSetChanged();
                        no_group.setVisibility(View.INVISIBLE);
                        // The spinner is stopped one second later, and only if a pull-to-refresh
                        // is still showing it.
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        }, 1000);
                    } else if (retCode.equals("9999")) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "系统异常", Toast.LENGTH_SHORT).show();
                    } else if (retCode.equals("8888")) {
                        // NEW_TASK | CLEAR_TASK starts LoginActivity on a fresh task, removing the
                        // current activities.
                        Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("status", "diaoxian");
                        startActivity(intent);
                    } else if (retCode.equals("199")) {
                        list.clear();
                        loadMoreWrapperAdapter.notifyDataSetChanged();
                        no_group.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                    } else if (retCode.equals("")) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Runs after every code. The list becomes visible and the refresh listener is
                    // replaced with one that re-queries using the current filters and "area",
                    // which also reloads fieldList.
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setOnRefreshListener(
                            new SwipeRefreshLayout.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    findGroup(areaId1, areaId2, areaId3, domainId, "area");
                                }
                            });
                    // Dismisses the progress activity without an exit animation when one is open.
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

    /**
     * 根据code查询地区名称
     */
    public static String getAreaName(Context context,String code){
        // Parses the entire asset on each call; there is no cache.
        try {
            InputStream is = context.getAssets().open("area.json");
            String text = readTextFromSDcard(is);
            JSONObject jsonObject = new JSONObject(text);
            return  jsonObject.getString(code);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to the code itself when the asset cannot be read or has no such key. Example:
        // an unknown "99" returns "99".
        return code;
    }
    /**
     * Reads every line and appends "\n" after each, so the text ends with a newline; the reader is
     * closed even if reading fails.
     */
    private static String readTextFromSDcard(InputStream is) throws Exception {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        try {
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
                buffer.append("\n");
            }
        } finally {
            bufferedReader.close();
        }
        return buffer.toString();
    }
}
