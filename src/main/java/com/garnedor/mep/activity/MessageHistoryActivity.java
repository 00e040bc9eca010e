/*
 * Shows one chat session's message history as stored on the server. start() packs the session id
 * and session type into the intent. onCreate builds an empty anchor message stamped with the
 * current time and asks the NIM message service for up to 100 history messages from that point.
 * The callback replaces the contents of the shared list and then notifies HistoryAdapter, which
 * renders rows straight from that list. The empty-state text is shown only when the pull leaves
 * the list with no messages.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.garnedor.mep.singleClass.TimeUtil;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 云消息记录：会话在服务器上的历史消息
 */
public class MessageHistoryActivity extends Activity {
    /**
     * start() and onCreate must use the same keys, or the values come back as null.
     */
    private static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    private static final String EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE";

    /**
     * Shared by the pull callback, which writes it, and HistoryAdapter, which reads it; the
     * adapter only sees changes after notifyDataSetChanged.
     */
    private List<IMMessage> list = new ArrayList<>();
    private HistoryAdapter adapter;
    private TextView textEmpty;

    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        // The enum goes in as a Serializable extra, so onCreate reads it back with
        // getSerializableExtra and a cast.
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_history);
        AdviceActivity.finishActivity(findViewById(R.id.back), MessageHistoryActivity.this);
        ((TextView) findViewById(R.id.title)).setText("云消息记录");
        textEmpty = (TextView) findViewById(R.id.text_empty);
        ListView listView = (ListView) findViewById(R.id.list_message);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        String sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        SessionTypeEnum sessionType = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_SESSION_TYPE);
        // The empty message carries only the session and a timestamp, and serves as the starting
        // point of the query; using the current time starts the pull from the newest messages.
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, System.currentTimeMillis());
        NIMClient.getService(MsgService.class).pullMessageHistory(anchor, 100, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // Clearing first keeps a repeated callback from duplicating rows; a null
                        // result leaves the list empty whatever the code is, so the empty text
                        // appears.
                        list.clear();
                        if (result != null) {
                            list.addAll(result);
                        }
                        adapter.notifyDataSetChanged();
                        textEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Reads the activity's list directly, so getCount and getView always reflect the latest
     * callback once notified.
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is never reused.
            View view = LayoutInflater.from(MessageHistoryActivity.this).inflate(R.layout.item_message_history, parent, false);
            IMMessage message = list.get(position);
            // When the user cache has no entry, the raw sender account is shown as the name
            // instead.
            NimUserInfo info = NimUserInfoCache.getInstance().getUserInfo(message.getFromAccount());
            ((TextView) view.findViewById(R.id.message_history_name)).setText(info != null ? info.getName() : message.getFromAccount());
            ((TextView) view.findViewById(R.id.message_history_time)).setText(new TimeUtil().getDateToString(message.getTime()));
            ((TextView) view.findViewById(R.id.message_history_content)).setText(message.getContent());
            return view;
        }
    }
}
