/*
 * Lets the user edit a team announcement, publish it through the NIM team service, and hand the
 * published text back to the caller. A caller starts it with startActivityForResult, passing a
 * team id and the current text, which is put into the editor. Tapping the finish view checks the
 * network and disables itself. It then makes sure the team is known, from the cache first or else
 * by a fetch, and only after that sends the editor text. Success returns RESULT_OK with the text
 * under EXTRA_ANNOUNCE, while a failed fetch or update turns the finish view back on.
 */
package com.garnedor.mep.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.netease.nim.uikit.cache.SimpleCallback;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.team.helper.AnnouncementHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;

public class TeamCreateAnnounceActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_TID = "EXTRA_TID";
    private static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    private static final String EXTRA_AID = "EXTRA_AID";
    private static final int RES_ANNOUNCE_CREATE_CODE = 0x10;
    public static final String EXTRA_ANNOUNCE = "EXTRA_ANNOUNCE";
    public static final String RESULT_ANNOUNCE_DATA = "RESULT_ANNOUNCE_DATA";
    private ImageView back;
    private TextView textView;
    private EditText editText;
    private String teamId;
    private String announce;

    /**
     * requestCode is passed through unchanged, so the caller matches the result in its own
     * onActivityResult; a null content leaves the editor empty.
     */
    public static void startActivityForResult(Activity activity, String teamId, int requestCode, String content) {
        Intent intent = new Intent();
        intent.setClass(activity, TeamCreateAnnounceActivity.class);
        intent.putExtra(EXTRA_TID, teamId);
        intent.putExtra(EXTRA_CONTENT, content);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_create_announce);
        // Intent data must be read before findView, because findView writes announce into the
        // editor.
        parseIntentData();
        findView();
    }

    private void parseIntentData() {
        teamId = getIntent().getStringExtra(EXTRA_TID);
        announce = getIntent().getStringExtra(EXTRA_CONTENT);
    }

    private void findView() {
        back= (ImageView) findViewById(R.id.back);
        textView= (TextView) findViewById(R.id.finish);
        editText= (EditText) findViewById(R.id.activity_team_create_announce_edit);
        editText.setText(announce);
        back.setOnClickListener(this);
        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so only the two registered views react; back finishes
        // without setting a result, which the caller receives as RESULT_CANCELED.
        if(v==back)
            finish();
        else if(v==textView)
            requestAnnounceData();
    }

    private void requestAnnounceData() {

        if (!NetworkUtil.isNetAvailable(this)) {
            Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled before any async work so a second tap cannot send a duplicate update; the
        // failed fetch and failed update paths below turn it back on.
        textView.setEnabled(false);
        Team t = TeamDataCache.getInstance().getTeamById(teamId);
        if (t != null) {
            updateTeamData(t);
            updateAnnounce();
        } else {
            // The team is not cached: the fetch is asynchronous, and the update is sent only once
            // it returns a team; a failed fetch just re-enables the finish view and shows no
            // message.
            TeamDataCache.getInstance().fetchTeamById(teamId, new SimpleCallback<Team>() {
                @Override
                public void onResult(boolean success, Team result) {
                    if (success && result!= null) {
                        updateTeamData(result);
                        updateAnnounce();
                    } else {
                        textView.setEnabled(true);
                    }
                }
            });
        }
    }

    private void updateTeamData(Team d) {
        if (d == null) {
            Toast.makeText(TeamCreateAnnounceActivity.this, getString(R.string.team_not_exist), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Stores the team's current announcement as returned by AnnouncementHelper; the text
            // that is sent comes from the editor, not from this field.
            announce = AnnouncementHelper.getAnnouncement(d.getAnnouncement());
        }
    }

    private void updateAnnounce(){
        // The editor text is sent as it stands, so an empty editor sends an empty announcement.
        String announce = editText.getText().toString();
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Announcement,announce)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        DialogMaker.dismissProgressDialog();
                        // The launching intent is reused as the result, so EXTRA_TID and
                        // EXTRA_CONTENT go back to the caller along with EXTRA_ANNOUNCE.
                        Intent intent = getIntent();
                        intent.putExtra(EXTRA_ANNOUNCE,editText.getText().toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        Toast.makeText(TeamCreateAnnounceActivity.this, "已发布", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onFailed(int code) {
                        DialogMaker.dismissProgressDialog();
                        textView.setEnabled(true);
                        Toast.makeText(TeamCreateAnnounceActivity.this,
                                String.format(getString(R.string.update_failed), code), Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onException(Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        textView.setEnabled(true);
                        Toast.makeText(TeamCreateAnnounceActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
