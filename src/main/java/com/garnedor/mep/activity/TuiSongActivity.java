/*
 * Opens the chat for a tapped NIM notification and then closes itself, showing no screen of its
 * own. It reads the message list that the notification put in its intent, and for a single message
 * it opens a team or one-to-one session, chosen by the message's session type.
 */
package com.garnedor.mep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garnedor.mep.letterView.SessionHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.mm.opensdk.utils.Log;

import java.util.ArrayList;

public class TuiSongActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("yudan","创建");
        onIntent();
    }

    private void onIntent() {
        Intent intent = getIntent();

        if (intent != null) {
            ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            // The first message's session is opened only when the list holds at most one entry; a
            // larger list or a missing extra just finishes.
            if (messages != null && messages.size() <= 1) {

                if (messages.get(0).getSessionType() == SessionTypeEnum.Team) {
                    SessionHelper.startShareTeamSession(this, messages.get(0).getSessionId());
                } else if (messages.get(0).getSessionType() == SessionTypeEnum.P2P) {
                    SessionHelper.startP2PSession(this, messages.get(0).getSessionId());
                }
                finish();
            } else {
                finish();
            }
        }
    }
}
