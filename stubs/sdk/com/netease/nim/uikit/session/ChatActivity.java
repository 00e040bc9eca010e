// Stand-in for the NetEase UI kit class com.netease.nim.uikit.session.ChatActivity (the P2P and team chat screens): the kit is not served by any registry here and needs the NetEase IM SDK, which can't run here.
package com.netease.nim.uikit.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.session.module.Container;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面：会话的消息（自定义消息显示其附件的 toString()，点一条消息告诉 SessionCustomization；对方发来的随到随显），输入框和发送按钮
 */
public class ChatActivity extends UI implements MessageListPanelHelper.LocalMessageObserver {

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_CUSTOMIZATION = "customization";

    private Container container;

    private ArrayAdapter<String> adapter;

    /** 与 adapter 的各行对应的消息 */
    private final List<IMMessage> messages = new ArrayList<>();

    private EditText input;

    /** 对方发来本会话的消息时重新读出消息 */
    private final Observer<List<IMMessage>> incoming = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> arrived) {
            for (IMMessage message : arrived) {
                if (message.getSessionType() == container.sessionType && message.getSessionId().equals(container.account)) {
                    loadMessages();
                    return;
                }
            }
        }
    };

    public static void start(Context context, String sessionId, SessionTypeEnum sessionType, SessionCustomization customization) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, sessionId);
        intent.putExtra(EXTRA_TYPE, sessionType);
        intent.putExtra(EXTRA_CUSTOMIZATION, customization);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_chat_activity);
        container = new Container(this, getIntent().getStringExtra(EXTRA_ACCOUNT),
                (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_TYPE));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.nim_chat_message_list)).setAdapter(adapter);
        ((ListView) findViewById(R.id.nim_chat_message_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SessionCustomization customization = (SessionCustomization) getIntent().getSerializableExtra(EXTRA_CUSTOMIZATION);
                if (customization != null) {
                    customization.onMessageClick(ChatActivity.this, messages.get(position));
                }
            }
        });
        input = (EditText) findViewById(R.id.nim_chat_input);
        findViewById(R.id.nim_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        findViewById(R.id.nim_chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addOptionsButtons((SessionCustomization) getIntent().getSerializableExtra(EXTRA_CUSTOMIZATION));
        MessageListPanelHelper.getInstance().registerObserver(this, true);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, true);
    }

    private void addOptionsButtons(SessionCustomization customization) {
        if (customization == null || customization.buttons == null) {
            return;
        }
        LinearLayout options = (LinearLayout) findViewById(R.id.nim_chat_options);
        for (final SessionCustomization.OptionsButton button : customization.buttons) {
            TextView view = new TextView(this);
            view.setText(button.text);
            view.setPadding(16, 0, 16, 0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button.onClick(ChatActivity.this, v, container.account);
                }
            });
            options.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String title = container.account;
        if (container.sessionType == SessionTypeEnum.P2P) {
            title = NimUserInfoCache.getInstance().getUserDisplayName(container.account);
        } else {
            Team team = TeamDataCache.getInstance().getTeamById(container.account);
            if (team != null) {
                title = team.getName();
            }
        }
        ((TextView) findViewById(R.id.nim_chat_title)).setText(title);
        loadMessages();
        NIMClient.getService(MsgService.class).setChattingAccount(container.account, container.sessionType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, container.sessionType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SessionCustomization customization = (SessionCustomization) getIntent().getSerializableExtra(EXTRA_CUSTOMIZATION);
        if (customization != null) {
            customization.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageListPanelHelper.getInstance().registerObserver(this, false);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, false);
    }

    /**
     * 读出本账号在此会话的消息记录
     */
    private void loadMessages() {
        adapter.clear();
        messages.clear();
        String me = NimCloud.loggedInAccount();
        if (me == null) {
            return;
        }
        // Each message is one plain text row, "display name: content". A message with no text
        // shows its attachment's toString(). The kit's chat screen instead draws each message type
        // with its own view holder, such as image, audio or custom cards.
        for (IMMessage message : NimCloud.history(me, container.account, container.sessionType)) {
            String text = message.getContent();
            if (TextUtils.isEmpty(text) && message.getAttachment() != null) {
                text = message.getAttachment().toString();
            }
            messages.add(message);
            adapter.add(NimUserInfoCache.getInstance().getUserDisplayName(message.getFromAccount()) + ": " + text);
        }
    }

    private void sendText() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // Only text typed in the input box can be sent here. The kit's input panel also offers
        // emoji, voice and more actions, such as pictures and video.
        IMMessage message = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                input.setText("");
                loadMessages();
            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(ChatActivity.this, code == 802 ? "您已被禁言" : "发送失败：" + code, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClearMessages(String account) {
        if (container.account.equals(account)) {
            adapter.clear();
        }
    }
}
