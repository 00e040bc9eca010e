/*
 * Shows incoming friend requests and lets the user accept or refuse each one. onCreate builds the
 * list, calls load to fill it from stored system messages, and marks system messages as read in
 * both the SDK and SystemMessageUnreadManager. load keeps only AddFriend messages, and
 * MessageAdapter renders each with agree and reject buttons that call ack. After a successful
 * answer, ack records the message's new status and calls load again, so the row redraws with its
 * result text instead of buttons.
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
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.letterView.SystemMessageUnreadManager;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友：收到的好友申请，同意或拒绝
 */
public class SystemMessageActivity extends Activity {

    /**
     * Friend-request messages only, as filtered by load; MessageAdapter reads rows from this list.
     */
    private List<SystemMessage> list = new ArrayList<>();
    private MessageAdapter adapter;
    private TextView textEmpty;

    public static void start(Context context) {
        Intent intent = new Intent(context, SystemMessageActivity.class);
        // 通讯录（ContactActivity）以 ApplicationContext 打开
        if (!(context instanceof Activity)) {
            // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise Android throws when startActivity runs.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        AdviceActivity.finishActivity(findViewById(R.id.back), SystemMessageActivity.this);
        ((TextView) findViewById(R.id.title)).setText("新的朋友");
        textEmpty = (TextView) findViewById(R.id.text_empty);
        ListView listView = (ListView) findViewById(R.id.list_system_message);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        // load must run after adapter is created, because it calls adapter.notifyDataSetChanged.
        load();
        // 打开后全部视为已读
        NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCount();
        // Zeroing the app's own counter keeps it in step with the SDK reset on the line above.
        SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(0);
    }

    private void load() {
        list.clear();
        // Filtering happens after the query, so other message types still count toward the 100
        // entries fetched and fewer requests may appear.
        for (SystemMessage message : NIMClient.getService(SystemMessageService.class).querySystemMessagesBlock(0, 100)) {
            if (message.getType() == SystemMessageType.AddFriend) {
                list.add(message);
            }
        }
        adapter.notifyDataSetChanged();
        textEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The local status is written only in onSuccess, so a failed call keeps the row's buttons and
     * just shows a toast.
     */
    private void ack(final SystemMessage message, final boolean agree) {
        NIMClient.getService(FriendService.class).ackAddFriendRequest(message.getFromAccount(), agree)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // passed leads to the '已同意' label in getView; declined, like any handled
                        // status other than passed, shows '已拒绝'.
                        NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(message.getMessageId(),
                                agree ? SystemMessageStatus.passed : SystemMessageStatus.declined);
                        // Reloading reads the stored messages again, so the updated status is
                        // picked up and the row switches from buttons to result text.
                        load();
                    }

                    @Override
                    public void onFailed(int code) {
                        Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private class MessageAdapter extends BaseAdapter {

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
            // A new row is inflated on every call and convertView is ignored, so each row's click
            // listeners are bound to its current message.
            View view = LayoutInflater.from(SystemMessageActivity.this).inflate(R.layout.item_system_message, parent, false);
            final SystemMessage message = list.get(position);
            // Falls back to the raw account when the user info cache has no entry for it.
            NimUserInfo info = NimUserInfoCache.getInstance().getUserInfo(message.getFromAccount());
            ((TextView) view.findViewById(R.id.system_message_name)).setText(info != null ? info.getName() : message.getFromAccount());
            ((TextView) view.findViewById(R.id.system_message_content)).setText(message.getContent());
            TextView agree = (TextView) view.findViewById(R.id.system_message_agree);
            TextView reject = (TextView) view.findViewById(R.id.system_message_reject);
            TextView result = (TextView) view.findViewById(R.id.system_message_result);
            // Any status other than init counts as answered: both buttons are hidden and the
            // result text is shown.
            boolean handled = message.getStatus() != SystemMessageStatus.init;
            agree.setVisibility(handled ? View.GONE : View.VISIBLE);
            reject.setVisibility(handled ? View.GONE : View.VISIBLE);
            result.setVisibility(handled ? View.VISIBLE : View.GONE);
            // Set regardless of visibility; for example a passed message shows '已同意', while
            // declined or any other status shows '已拒绝'.
            result.setText(message.getStatus() == SystemMessageStatus.passed ? "已同意" : "已拒绝");
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ack(message, true);
                }
            });
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ack(message, false);
                }
            });
            return view;
        }
    }
}
