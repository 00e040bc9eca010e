/*
 * Searches the members of one NIM team, given by the "teamId" extra, by name and opens the card of
 * a chosen member. onCreate starts an asynchronous member query that fills sourceDateList; the
 * adapter is built from that list before the query answers. Each text change runs filterData,
 * which matches names by substring, hands the matches to the adapter and rebinds the click
 * listener to them. Tapping your own entry opens your personal page. Tapping another member
 * queries the team again to find both people and opens GroupCardActivity with a role flag.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.Intent;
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

import com.garnedor.mep.MyCache;
import com.garnedor.mep.R;
import com.garnedor.mep.adapter.SearchAdapter;
import com.garnedor.mep.test.ClearEditText;
import com.garnedor.mep.test.GroupMemberBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchMemberActivity extends Activity {

    private ClearEditText mClearEditText;
    private TextView tvNofriends;
    /**
     * Holds every member still in the team who has NIM user info. It is filled by the getMembers
     * callback and scanned by filterData.
     */
    private List<GroupMemberBean> sourceDateList;
    private List<String > accounts;
    private SearchAdapter adapter;
    private ListView listView;
    private TextView cancle;

    private String teamId;

    //哪种身份的权限来查看群成员名牌
    //群主 0
    //管理员 1
    //普通成员 2

    private String flag;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        tvNofriends = (TextView) findViewById(R.id.title_layout_no_friends);
        listView = (ListView) findViewById(R.id.country_lvcountry);

        // Must be read before getMembers, whose query uses teamId.
        teamId = getIntent().getStringExtra("teamId");

        adapter = new SearchAdapter(this, getMembers());
        listView.setAdapter(adapter);
        // The list stays hidden until filterData finds a match for a non-empty keyword.
        listView.setVisibility(View.GONE);
        //取消搜索
        cancle = (TextView)findViewById(R.id.cancel_find);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMemberActivity.this.finish();
            }
        });
        search();
    }
    /**
     * Returns sourceDateList at once, while it is still empty. Rows appear only after the callback
     * runs with code 200; any other code leaves the list empty.
     */
    private List<GroupMemberBean> getMembers() {
        sourceDateList = new ArrayList<>();
        accounts = new ArrayList<>();
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {

            @Override
            public void onResult(int code, List<TeamMember> result,
                                 Throwable exception) {
                if (code == 200) {
                    for (int i = 0; i < result.size(); i++) {
                        // Only accounts still in the team are kept. When getUserInfoList returns
                        // null, no beans are added.
                        if( result.get(i).isInTeam()){
                            accounts.add(result.get(i).getAccount());
                        }
                    }
                    List<NimUserInfo> nimuserinfos = NIMClient.getService(UserService.class).getUserInfoList(accounts);
                    if(nimuserinfos != null){
                        for(int j = 0;j < nimuserinfos.size();j++){
                            GroupMemberBean bean = new GroupMemberBean();
                            bean.setName(nimuserinfos.get(j).getName());
                            bean.setSaId(nimuserinfos.get(j).getAccount());
                            sourceDateList.add(bean);
                        }
                    }
                }
            }
        });
        return sourceDateList;
    }

    private void search(){
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on each change, so deleting back to an empty box takes the
                // placeholder path in filterData.
                filterData(s.toString());
                Log.i("search_member","搜索框内的内容==="+s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Matching is a case-sensitive substring test on the name. For example, filter "an" matches
     * "Jane" but not "Ann", because "Ann".indexOf("an") is -1.
     */
    private void filterData(String filterStr) {
        final List<GroupMemberBean> filterDateList = new ArrayList<GroupMemberBean>();
        List<GroupMemberBean> DateList = new ArrayList<GroupMemberBean>();
        // For an empty filter, a single placeholder bean goes into both lists. The non-empty
        // DateList later hides the list view.
        if (TextUtils.isEmpty(filterStr)) {
            GroupMemberBean bean = new GroupMemberBean();
            bean.setName("aa");
            DateList.add(bean);
            filterDateList.add(bean);
            tvNofriends.setVisibility(View.GONE);
        } else {
            filterDateList.clear();
            DateList.clear();
            for (GroupMemberBean sortModel : sourceDateList) {
                String name = sortModel.getName();
                String id = sortModel.getSaId();
                if (name != null && name.indexOf(filterStr.toString()) != -1) {
                    Log.i("search_member","循环 name==="+name);
                    Log.i("search_member","循环 id==="+id);
                    filterDateList.add(sortModel);
                }
                Log.i("search_member","全部 id==="+id);
            }
            for(int i = 0; i <filterDateList.size();i++){
                Log.i("search_member","搜索后的 name==="+filterDateList.get(i).getName());
                Log.i("search_member","搜索后的 id==="+filterDateList.get(i).getSaId());
            }
        }
        // The listener is set again on each call so it closes over this call's filterDateList,
        // keeping the tapped position tied to the current matches.
        adapter.updateListView(filterDateList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Comparing with the logged-in account sends your own entry to
                // PersonalIntroduceActivity with source "0" instead of the group card.
                if(MyCache.getAccount().equals(filterDateList.get(position).getSaId().toString())){

                    Intent intent = new Intent(SearchMemberActivity.this,PersonalIntroduceActivity.class);
                    intent.putExtra("saId",filterDateList.get(position).getSaId());
                    intent.putExtra("source","0");
                    startActivity(intent);
                }else{
                    // The member list is fetched again on each tap to get the current TeamMember
                    // objects for both the tapped member and the viewer.
                    NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
                        @Override
                        public void onResult(int code, List<TeamMember> result, Throwable exception) {
                            if (code != 200 || result == null) {
                                return;
                            }
                            for (int i = 0; i < result.size(); i++) {
                                if (filterDateList.get(position).getSaId().toString().equals(result.get(i).getAccount())) {
                                    TeamMember member = result.get(i);

                                    TeamMember myMember = null;
                                    // Finds the viewer's own member entry, whose type decides the
                                    // flag passed to the card.
                                    for (int j = 0; j < result.size(); j++) {
                                       if(MyCache.getAccount().equals(result.get(j).getAccount())){
                                           myMember = result.get(j);
                                           break;
                                       }
                                    }
                                    // Manager maps to "1", Owner to "0" and Normal to "2". Any
                                    // other type leaves flag as it was after the previous tap.
                                    if (myMember.getType() == TeamMemberType.Manager) {
                                        flag = "1";
                                    } else if (myMember.getType() == TeamMemberType.Owner) {
                                        flag = "0";
                                    } else if (myMember.getType() == TeamMemberType.Normal) {
                                        flag = "2";
                                    }
                                    GroupCardActivity.startActivityForResult(SearchMemberActivity.this, member, myMember, flag, TeamInfoActivity.teamName);
                                    return;
                                }
                            }
                        }
                    });
                }

            }
        });
        // No matches shows the no-friends text and leaves the list's visibility unchanged. Real
        // matches show the list. The empty-filter placeholder hides both.
        if (filterDateList.size() == 0) {
            tvNofriends.setVisibility(View.VISIBLE);
            Log.i("search_member","显示没有联系人");
        } else {
            if(DateList.size() == 0){
                listView.setVisibility(View.VISIBLE);
                tvNofriends.setVisibility(View.GONE);
                Log.i("search_member","不显示没有联系人");
            }else{
                listView.setVisibility(View.GONE);
                tvNofriends.setVisibility(View.GONE);
                Log.i("search_member","不显示没有联系人");
            }
        }

    }
}
