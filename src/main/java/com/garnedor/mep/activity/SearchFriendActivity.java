/*
 * Lets the user search the friend list stored by the NIM SDK. getFriend builds SourceDateList from
 * the friend accounts and their user info, and onCreate then swaps each name for the friend's
 * alias when one is set. The search box calls filterData on every text change. filterData matches
 * names, pushes the result to the adapter, re-binds the row click that opens UserProfileActivity,
 * and toggles between the list and the no-friends text.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.adapter.SearchAdapter;
import com.garnedor.mep.test.ClearEditText;
import com.garnedor.mep.test.GroupMemberBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索好友
 */

public class SearchFriendActivity extends Activity {

    private ClearEditText mClearEditText;//搜索框
    private TextView cancle;//取消
    private ListView listView;
    /**
     * The full friend list, built once in getFriend; filterData only reads it.
     */
    private List<GroupMemberBean> SourceDateList;
    private List<String> accounts;
    private SearchAdapter adapter;
    private TextView tvNofriends;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        tvNofriends = (TextView) findViewById(R.id.title_layout_no_friends);


        listView = (ListView) findViewById(R.id.country_lvcountry);


        // Must run before the loop below, because it creates SourceDateList.
        getFriend();


        // Each row's friend is looked up by that row's own SaId.
        for (int i = 0; i < SourceDateList.size(); i++) {
            Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(SourceDateList.get(i).getSaId());
            Log.i("lisiqi", "遍历好友昵称==" + friend.getAlias());
            // A non-empty alias replaces the user-info name, so a friend named "Li" with the alias
            // "Boss" is listed and searched as "Boss".
            if (!TextUtils.isEmpty(friend.getAlias().toString())) {
                SourceDateList.get(i).setName(friend.getAlias());
                Log.i("lisiqi", "重新添加好友名字=" + SourceDateList.get(i).getName());
            }

            Log.i("lisiqi", "好友名字=" + SourceDateList.get(i).getName());

        }


        adapter = new SearchAdapter(this, SourceDateList);
        listView.setAdapter(adapter);

        // The list stays hidden until filterData decides what to show.
        listView.setVisibility(View.GONE);//隐藏listview

        //取消查询
        cancle = (TextView) findViewById(R.id.cancel_find);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //搜索关健字
        search();


    }

    //获取好友的ID和姓名
    private void getFriend() {
        accounts = new ArrayList<>();
        // The SDK's account list replaces the empty one just created.
        accounts = NIMClient.getService(FriendService.class).getFriendAccounts();

        // User info is fetched for all the accounts in one call; a null result leaves
        // SourceDateList empty.
        List<NimUserInfo> users = NIMClient.getService(UserService.class).getUserInfoList(accounts);

        SourceDateList = new ArrayList<>();

        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                GroupMemberBean bean = new GroupMemberBean();
                bean.setName(users.get(i).getName());
                bean.setSaId(users.get(i).getAccount());
                SourceDateList.add(bean);


                Log.i("lisiqi", "获取的好友名字" + SourceDateList.get(i).getName());
                Log.i("lisiqi", "获取的好友ID" + SourceDateList.get(i).getSaId());

            }
        }


    }

    //搜索关健字,过滤数据
    private void search() {
        // Filtering runs in onTextChanged, so every keystroke and every deletion refilters the
        // whole source list.
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                filterData(s.toString());

                Log.i("lisiqi", "搜索框内的内容===" + s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    //过滤数据
    private void filterData(String filterStr) {

        final List<GroupMemberBean> filterDateList = new ArrayList<>();
        List<GroupMemberBean> DateList = new ArrayList<>();
        String name;
        String id;

        // An empty query puts one placeholder bean named "aa" in both lists. With both sizes at 1,
        // the last branch below hides both the list and the no-friends text.
        if (TextUtils.isEmpty(filterStr)) {

            GroupMemberBean bean = new GroupMemberBean();
            bean.setName("aa");
            DateList.add(bean);
            filterDateList.add(bean);
            tvNofriends.setVisibility(View.GONE);

        } else {


            filterDateList.clear();
            DateList.clear();
            for (GroupMemberBean sortModel : SourceDateList) {

                name = sortModel.getName();
                id = sortModel.getSaId();

                //通过姓名查询
                if (name.indexOf(filterStr.toString()) != -1) {

                    Log.i("lisiqi", "循环 name===" + name);
                    Log.i("lisiqi", "循环 id===" + id);

                    filterDateList.add(sortModel);

                }
                Log.i("lisiqi", "全部 id===" + id);

            }

            for (int i = 0; i < filterDateList.size(); i++) {
                Log.i("lisiqi", "搜索后的 name===" + filterDateList.get(i).getName());
                Log.i("lisiqi", "搜索后的 id===" + filterDateList.get(i).getSaId());
            }

        }
        adapter.updateListView(filterDateList);// 根据输入框中的值来过滤数据并更新ListView

        // The listener is re-attached on each call, so it captures this call's filterDateList and
        // position indexes the rows currently shown.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserProfileActivity.start(SearchFriendActivity.this, filterDateList.get(position).getSaId().toString());
            }
        });


        // With no matches, the list is hidden and tvNofriends is shown.
        if (filterDateList.size() == 0) {
            listView.setVisibility(View.GONE);
            tvNofriends.setVisibility(View.VISIBLE);
            Log.i("lisiqi", "显示没有联系人");
        } else if (DateList.size() == 0) {
            listView.setVisibility(View.VISIBLE);
            tvNofriends.setVisibility(View.GONE);
            Log.i("lisiqi", "不显示没有联系人");
        } else {
            listView.setVisibility(View.GONE);
            tvNofriends.setVisibility(View.GONE);
            Log.i("lisiqi", "不显示没有联系人");
        }

    }


}
