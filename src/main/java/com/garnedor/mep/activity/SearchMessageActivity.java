/*
 * Searches one chat session's stored messages for a keyword and lists the text of each match.
 * start puts the session id and type into the launching Intent, and onCreate reads them back and
 * builds a ListView over the shared list field. The search button passes the trimmed input to
 * search, whose asynchronous callback replaces the list contents, refreshes the adapter and shows
 * the empty text only when nothing matched.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找聊天记录：在会话的本地记录中按关键字查找
 */
public class SearchMessageActivity extends Activity {
    /**
     * Keys shared by start and onCreate; both sides must use the same strings or the extras come
     * back null.
     */
    private static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    private static final String EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE";

    private String sessionId;
    private SessionTypeEnum sessionType;
    private EditText editSearch;
    private TextView textEmpty;
    /**
     * Backing data for adapter. The ArrayAdapter holds this same instance, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<String> list = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, SearchMessageActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_message);
        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        // The session type travels as a Serializable extra, so it is cast back from
        // getSerializableExtra.
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_SESSION_TYPE);
        AdviceActivity.finishActivity(findViewById(R.id.back), SearchMessageActivity.this);
        editSearch = (EditText) findViewById(R.id.edit_search);
        textEmpty = (TextView) findViewById(R.id.text_empty);
        ListView listView = (ListView) findViewById(R.id.list_message);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(editSearch.getText().toString().trim());
            }
        });
    }

    private void search(String keyword) {
        // Blank input, after the trim in the click handler, does nothing and leaves the previous
        // results on screen.
        if (keyword.isEmpty()) {
            return;
        }
        // An empty message carrying this session's id and type, with 0 as its time argument, is
        // the anchor that ties the search to this session.
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0);
        NIMClient.getService(MsgService.class).searchMessageHistory(keyword, new ArrayList<String>(), anchor, 100)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // Every callback, including one with a null result, first empties the
                        // list, so old matches never mix with new ones.
                        list.clear();
                        if (result != null) {
                            for (IMMessage message : result) {
                                list.add(message.getContent());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        textEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
