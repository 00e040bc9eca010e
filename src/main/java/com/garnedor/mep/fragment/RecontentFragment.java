package com.garnedor.mep.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.letterView.SessionHelper;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 最近联系人：最近的单聊和群聊会话，新的在前；点开进入会话。
 */
public class RecontentFragment extends Fragment {
    private View view;
    private ListView listView;
    private TextView empty;
    private List<RecentContact> items = new ArrayList<>();
    private RecentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recontent, container, false);
        listView = (ListView) view.findViewById(R.id.list_recent);
        empty = (TextView) view.findViewById(R.id.text_empty);
        adapter = new RecentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                RecentContact recent = items.get(position);
                if (recent.getSessionType() == SessionTypeEnum.Team) {
                    SessionHelper.startShareTeamSession(getActivity(), recent.getContactId());
                } else {
                    SessionHelper.init();
                    SessionHelper.startP2PSession(getActivity(), recent.getContactId());
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRecent();
    }

    private void loadRecent() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> recents) {
                if (getActivity() == null) {
                    return;
                }
                items.clear();
                items.addAll(recents);
                adapter.notifyDataSetChanged();
                empty.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    class RecentAdapter extends BaseAdapter {
        private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_message_history, parent, false);
            }
            RecentContact recent = items.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.message_history_name);
            TextView time = (TextView) convertView.findViewById(R.id.message_history_time);
            TextView content = (TextView) convertView.findViewById(R.id.message_history_content);
            if (recent.getSessionType() == SessionTypeEnum.Team) {
                Team team = NIMClient.getService(TeamService.class).queryTeamBlock(recent.getContactId());
                name.setText(team != null ? team.getName() : recent.getContactId());
            } else {
                name.setText(NimUserInfoCache.getInstance().getUserDisplayName(recent.getContactId()));
            }
            time.setText(format.format(new Date(recent.getTime())));
            content.setText(recent.getAttachment() != null ? "[分享]" : recent.getContent());
            return convertView;
        }
    }
}
