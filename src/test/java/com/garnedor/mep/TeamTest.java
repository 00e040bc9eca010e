package com.garnedor.mep;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnedor.mep.activity.AllMembersActivity;
import com.garnedor.mep.activity.DeleteMembers;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.ErWeiMaActivity;
import com.garnedor.mep.activity.FriendVerificationActivity;
import com.garnedor.mep.activity.GroupCardActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.activity.PublishOrderActivity;
import com.garnedor.mep.activity.ReportActivity;
import com.garnedor.mep.activity.SearchMemberActivity;
import com.garnedor.mep.activity.SearchMessageActivity;
import com.garnedor.mep.activity.ShareFriendActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.activity.TeamAnnounceActivity;
import com.garnedor.mep.activity.TeamCreateAnnounceActivity;
import com.garnedor.mep.activity.TeamInfoActivity;
import com.garnedor.mep.attachment.TeamAttachment;
import com.garnedor.mep.backend.Backend;
import com.garnedor.mep.backend.GroupApi;
import com.garnedor.mep.backend.Store;
import com.garnedor.mep.uploadImage.TestPicActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group info, members and their roles, deleting members. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    /**
     * Bytes written to a cache file in the report test and picked as its screenshot; that test
     * then expects the upload to show up among the backend store's files.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Comes fresh from Screens.backend() in every setUp, which resets the store, so accounts and
     * records never carry over between tests.
     */
    private Backend b;
    /**
     * The signed-in user; other and third are the other members or friends, depending on the test.
     */
    private Store.Account me;
    private Store.Account other;
    private Store.Account third;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        b = Screens.backend();
        // Activity statics live for the whole JVM, so each test resets them; intentWeChat starts
        // as "" so the wait in the invitation step passes only once the screen sets it to "order".
        StartActivity.close = false;
        StartActivity.show = false;
        DialogActivity.dialogActivity = null;
        OrderContentActivity.intentWeChat = "";
        TeamInfoActivity.team = null;
        // The tests expect display names built from these numbers, e.g. "用户0022" for other and
        // "用户0021" for me, and the member search for "0022" to find other.
        me = b.store.createAccount("13800000021", "pw");
        other = b.store.createAccount("13800000022", "pw");
        third = b.store.createAccount("13800000023", "pw");
        // The signed-in identity is written into the MainActivity statics, MyCache and the "data"
        // preferences, so any screen started later sees me as logged in.
        MainActivity.saId = me.saId;
        MainActivity.token = me.token;
        MainActivity.phoneNum = me.phoneNum;
        MyCache.setAccount(me.saId);
        // commit() writes synchronously, so the values are in place before the first screen is
        // built.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("saId", me.saId).putString("token", me.token)
                .putString("phoneNum", me.phoneNum).putString("neteaseToken", me.neteaseToken).commit();
        // Comes last because it needs the account set above; it blocks until the IM login callback
        // succeeds, so the NimCloud and NIMClient calls that follow act as me.
        Screens.imLogin(me);
    }

    /**
     * Creates the group in the backend store with owner as its first member and returns the team
     * id the backend assigned; each extra account is added directly in NimCloud, and with no
     * extras the group holds the owner alone.
     */
    private String group(String owner, Store.Account... members) throws Exception {
        String tid = GroupApi.createGroup(b.store, "东莞模具群", owner, false, "20", "2001", "1", 500).getString("neteaseGroupId");
        for (Store.Account m : members) {
            NimCloud.addTeamMember(tid, m.saId);
        }
        return tid;
    }

    /**
     * Opens the info screen the way a chat session would, with an empty RecentContact, and returns
     * only after the asynchronously loaded group name is non-empty.
     */
    private TeamInfoActivity info(String tid) {
        RecentContact recent = new RecentContact(tid, SessionTypeEnum.Team, null, "", null, 0, 0);
        Intent i = new Intent(app, TeamInfoActivity.class).putExtra("EXTRA_ID", tid).putExtra("EXTRA_RecentContact", recent);
        TeamInfoActivity a = Robolectric.buildActivity(TeamInfoActivity.class, i).setup().get();
        Screens.waitFor(() -> ((TextView) a.findViewById(R.id.group_name)).getText().length() > 0);
        return a;
    }

    /**
     * Clicks every grid cell whose member has this account; if none matches, nothing is clicked
     * and nextOf fails after its 10-second wait.
     */
    private GroupCardActivity card(TeamInfoActivity a, String account) {
        GridView grid = a.findViewById(R.id.team_member_grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((TeamMember) grid.getAdapter().getItem(i)).getAccount().equals(account)) {
                grid.performItemClick(null, i, i);
            }
        }
        return Screens.nextOf(a, GroupCardActivity.class);
    }

    /**
     * Returns null both when the account was never in the team and when it has left (isInTeam
     * false), which is what the removal assertions rely on.
     */
    private static TeamMember member(String tid, String account) {
        for (TeamMember m : NimCloud.teamMembers(tid)) {
            if (m.getAccount().equals(account) && m.isInTeam()) {
                return m;
            }
        }
        return null;
    }

    /**
     * Expects the latest dialog to be a confirmation dialog that has an R.id.sure button.
     */
    private static void sure() {
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
    }

    /**
     * String.valueOf turns a missing toast into "null", so assertEquals fails with a readable
     * message instead of throwing.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Matches a substring of the bracketed list text, so any visible TextView that contains the
     * text counts, not just an exact label.
     */
    private static boolean shows(Activity a, String text) {
        return Screens.texts(a.getWindow().getDecorView()).toString().contains(text);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false, and the parents' visibility is not
     * checked.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> records(String key) {
        // A missing key yields an empty list, so isEmpty waits work before the backend has stored
        // the first record of that kind.
        return (List<JSONObject>) b.store.extra.getOrDefault(key, new ArrayList<JSONObject>());
    }

    @Test
    public void ownerAnnouncesPinsClearsSearchesAndInvites() throws Exception {
        // third joins only as me's friend, so it is the only one offered in the share list further
        // down.
        String tid = group(me.saId, other);
        NimCloud.makeFriends(me.saId, third.saId);
        // Gives the team a chat history for the clear step and a recent contact for the pin query.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(tid, SessionTypeEnum.Team, "你好"), false);
        TeamInfoActivity a = info(tid);
        // The owner has no sign-out entry.
        assertFalse(shown(a, R.id.activity_team_info_group_sign_out));

        a.findViewById(R.id.activity_team_info_group_announcement).performClick();
        TeamCreateAnnounceActivity edit = Screens.nextOf(a, TeamCreateAnnounceActivity.class);
        ((TextView) edit.findViewById(R.id.activity_team_create_announce_edit)).setText("周五停电");
        edit.findViewById(R.id.finish).performClick();
        Screens.waitFor(edit::isFinishing);
        assertEquals("周五停电", NimCloud.getTeam(tid).getAnnouncement());
        // Robolectric does not deliver activity results by itself, so the editor's result is
        // passed back to the info screen, which then shows the new announcement.
        shadowOf(a).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(shows(a, "周五停电"));
        a.findViewById(R.id.activity_team_info_group_announcement).performClick();
        // Reopening the editor prefills the current announcement.
        TextView again = (TextView) Screens.nextOf(a, TeamCreateAnnounceActivity.class).findViewById(R.id.activity_team_create_announce_edit);
        assertEquals("周五停电", again.getText().toString());

        a.findViewById(R.id.activity_team_info_group_top_switch).performClick();
        final List<RecentContact> recents = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            public void onResult(int code, List<RecentContact> result, Throwable exception) { recents.addAll(result); }
        });
        // queryRecentContacts answers asynchronously; the wait lasts until the callback has filled
        // the list.
        Screens.waitFor(() -> !recents.isEmpty());
        assertEquals(TeamInfoActivity.RECENT_TAG_STICKY, recents.get(0).getTag());

        a.findViewById(R.id.activity_team_info_group_clear).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        // The clear dialog's confirm button is found by its label among the touchable views rather
        // than by an id.
        for (View v : select.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals("确定")) {
                v.performClick();
            }
        }
        assertEquals("清空聊天记录成功", toast());
        assertTrue(NimCloud.history(me.saId, tid, SessionTypeEnum.Team).isEmpty());

        a.findViewById(R.id.activity_team_info_group_search_history).performClick();
        assertEquals(tid, Screens.nextOf(a, SearchMessageActivity.class).getIntent().getStringExtra("EXTRA_SESSION_ID"));
        a.findViewById(R.id.activity_team_info_group_QR_Code).performClick();
        ErWeiMaActivity qr = Screens.nextOf(a, ErWeiMaActivity.class);
        Screens.waitFor(() -> shows(qr, "东莞模具群"));
        // closed before the team arrives
        ActivityController<ErWeiMaActivity> closed = Robolectric.buildActivity(ErWeiMaActivity.class, qr.getIntent());
        new android.os.Handler(android.os.Looper.getMainLooper()).post(closed::destroy);
        closed.create();
        ShadowLooper.idleMainLooper();

        a.findViewById(R.id.invite_mep_friend).performClick();
        ShareFriendActivity share = Screens.nextOf(a, ShareFriendActivity.class);
        ((ListView) share.findViewById(R.id.activity_share_friend_list)).performItemClick(null, 0, 0);
        share.findViewById(R.id.finish).performClick();
        List<IMMessage> sent = NimCloud.messages(third.saId, SessionTypeEnum.P2P);
        assertEquals(tid, ((TeamAttachment) sent.get(0).getAttachment()).getTeamId());

        a.findViewById(R.id.activity_team_info_group_invitation).performClick();
        // The invitation entry is expected to leave OrderContentActivity.intentWeChat set to
        // "order".
        Screens.waitFor(() -> "order".equals(OrderContentActivity.intentWeChat));
    }

    @Test
    public void allMembersSearchCardMuteReportAddFriend() throws Exception {
        String tid = group(me.saId, other);
        // Account numbers run from "13900000110" to "13900000127"; these 18 plus me and other give
        // the 20 shown in the title.
        for (int i = 0; i < 18; i++) {
            NimCloud.addTeamMember(tid, b.store.createAccount("139000001" + (10 + i), "pw").saId);
        }
        TeamInfoActivity a = info(tid);
        a.findViewById(R.id.activity_team_info_group_look_more_members).performClick();
        AllMembersActivity all = Screens.nextOf(a, AllMembersActivity.class);
        assertEquals("群成员(20)", ((TextView) all.findViewById(R.id.title)).getText().toString());
        all.findViewById(R.id.activity_all_members_search).performClick();
        SearchMemberActivity search = Screens.nextOf(all, SearchMemberActivity.class);
        TextView filter = search.findViewById(R.id.filter_edit);
        filter.setText("zzz");
        assertTrue(shows(search, "没有匹配的联系人"));
        // The filter "0022" leaves exactly one row, other, whose card opens next and whose mute is
        // checked.
        filter.setText("0022");
        assertFalse(shows(search, "没有匹配的联系人"));
        ListView found = search.findViewById(R.id.country_lvcountry);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        GroupCardActivity card = Screens.nextOf(search, GroupCardActivity.class);

        card.findViewById(R.id.activity_group_card_member_set_mute).performClick();
        sure();
        // Muting goes through the confirmation dialog and is checked in NimCloud, waiting for the
        // asynchronous update.
        Screens.waitFor(() -> member(tid, other.saId).isMute());

        card.findViewById(R.id.activity_group_card_member_report).performClick();
        // The report screen is built from the started intent with its controller kept, so it can
        // be cycled through restart further down.
        ActivityController<ReportActivity> c = Robolectric.buildActivity(ReportActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ReportActivity report = c.get();
        ListView reasons = report.findViewById(R.id.listview);
        Screens.waitFor(() -> reasons.getAdapter() != null);
        report.findViewById(R.id.submit).performClick();
        // Submitting without a screenshot is rejected before the reason is checked.
        assertEquals("请上传截图", toast());
        File shot = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(PNG);
        }
        // The picture picker is started, and its own started intent is answered with the shot
        // file; the test expects the picked file to land in PublishOrderActivity.fileArray, which
        // the report screen sees after the lifecycle cycle below.
        Activity pic = Robolectric.buildActivity(TestPicActivity.class, new Intent().putExtra("position", "3")).setup().get();
        shadowOf(pic).receiveResult(shadowOf(pic).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        c.pause().stop().restart().start().resume();
        Screens.waitFor(() -> PublishOrderActivity.fileArray.size() == 1);
        report.findViewById(R.id.submit).performClick();
        // With a screenshot present, the next rejection is the missing reason.
        assertEquals("请选择举报原因", toast());
        // Builds the row view for reason position 1 and clicks its radio button; the stored record
        // is expected to carry type "2".
        reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.rb).performClick();
        report.findViewById(R.id.submit).performClick();
        Screens.waitFor(report::isFinishing);
        JSONObject accusation = records("groupAccusations").get(0);
        assertEquals(other.saId, accusation.getString("accuseSaId"));
        assertEquals("2", accusation.getString("accusationTypeID"));
        // The accusation names other, and its first gallery entry must be a file the backend
        // received.
        assertTrue(b.store.files.containsKey(accusation.getJSONArray("gallery").getString(0)));

        card.findViewById(R.id.activity_group_card_member_add).performClick();
        Intent verify = Screens.nextOf(card, FriendVerificationActivity.class).getIntent();
        assertEquals(other.saId, verify.getStringExtra("selectId"));
        // The verification screen gets other's id and a note naming the group and me's name in it;
        // starting the card with "2" gives the same note.
        assertEquals("群聊“东莞模具群”的“用户0021”", verify.getStringExtra("nickName2"));
        GroupCardActivity.start(card, member(tid, other.saId), "2");
        Screens.nextOf(card, GroupCardActivity.class).findViewById(R.id.activity_group_card_member_add).performClick();
        assertEquals("群聊“东莞模具群”的“用户0021”", Screens.nextOf(card, FriendVerificationActivity.class).getIntent().getStringExtra("nickName2"));

        // removed from the team meanwhile: tapping the found member no longer crashes
        NimCloud.removeTeamMember(tid, me.saId);
        found.performItemClick(null, 0, 0);
        Screens.run(200);
    }

    @Test
    public void ownerDeletesMembersFromTheGrid() throws Exception {
        String tid = group(me.saId, other, third);
        TeamInfoActivity a = info(tid);
        a.findViewById(R.id.activity_team_info_group_delete_members).performClick();
        DeleteMembers d = Screens.nextOf(a, DeleteMembers.class);
        ListView list = d.findViewById(R.id.list_members);
        // The list holds the two members besides the owner.
        assertEquals(2, list.getAdapter().getCount());
        d.findViewById(R.id.delete).performClick();
        assertEquals("请选择要删除的成员", toast());
        // Position 1 is third, as the removal assertions below confirm.
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        d.findViewById(R.id.delete).performClick();
        Screens.waitFor(d::isFinishing);
        assertEquals("移除成功", toast());
        assertNull(member(tid, third.saId));
        assertNotNull(member(tid, other.saId));
        Screens.waitFor(() -> !records("groupAccess").isEmpty());
        // The removal is reported to the backend as a Leave record for third.
        assertEquals(third.saId, records("groupAccess").get(0).getString("effectSaId"));
        assertEquals("Leave", records("groupAccess").get(0).getString("enterOrLeave"));
    }

    /** The owner's card of a normal group: a manager can't be removed; cancel admin, remove, transfer ownership. */
    @Test
    public void ownerManagesRolesOnTheCard() throws Exception {
        String tid = group(me.saId, other, third);
        NimCloud.setTeamMemberType(tid, other.saId, TeamMemberType.Manager);
        TeamInfoActivity a = info(tid);
        GroupCardActivity card = card(a, other.saId);
        // A manager cannot be removed until the admin role has been cancelled first.
        card.findViewById(R.id.activity_group_card_member_remove).performClick();
        sure();
        assertEquals("不能移除管理员", toast());
        card.findViewById(R.id.activity_group_card_member_set_administrators).performClick();
        sure();
        Screens.waitFor(() -> member(tid, other.saId).getType() == TeamMemberType.Normal);
        card.findViewById(R.id.activity_group_card_member_remove).performClick();
        sure();
        Screens.waitFor(() -> member(tid, other.saId) == null);
        // Removing the now-normal member also records an access change in the backend.
        Screens.waitFor(() -> !records("groupAccess").isEmpty());

        GroupCardActivity card3 = card(a, third.saId);
        card3.findViewById(R.id.activity_group_card_member_transfer_group).performClick();
        sure();
        Screens.waitFor(card3::isFinishing);
        // The transfer card finishes with result code 100, and the two owner and normal roles
        // swap.
        assertEquals(100, shadowOf(card3).getResultCode());
        assertEquals(TeamMemberType.Owner, member(tid, third.saId).getType());
        assertEquals(TeamMemberType.Normal, member(tid, me.saId).getType());
    }

    /** A manager: no "-" cell, a read-only announcement, a card without admin/remove/transfer, no muting the owner, no quitting. */
    @Test
    public void managerHasFewerRights() throws Exception {
        // other owns the group and me is made a manager.
        String tid = group(other.saId, me, third);
        NimCloud.setTeamMemberType(tid, me.saId, TeamMemberType.Manager);
        // The announcement is set beforehand, so the manager's read-only screen has text and an
        // author to show.
        NIMClient.getService(TeamService.class).updateTeam(tid, TeamFieldEnum.Announcement, "周五停电");
        TeamInfoActivity a = info(tid);
        assertFalse(shown(a, R.id.activity_team_info_group_delete_members));
        a.findViewById(R.id.activity_team_info_group_announcement).performClick();
        TeamAnnounceActivity announce = Screens.nextOf(a, TeamAnnounceActivity.class);
        assertTrue(shows(announce, "用户0022"));
        assertTrue(shows(announce, "周五停电"));

        GroupCardActivity card = card(a, third.saId);
        // The manager sees only the mute control on a normal member's card.
        assertFalse(shown(card, R.id.activity_group_card_member_set_administrators_layout));
        assertFalse(shown(card, R.id.activity_group_card_member_remove));
        assertFalse(shown(card, R.id.activity_group_card_member_transfer_group));
        assertTrue(shown(card, R.id.activity_group_card_member_set_mute_layout));
        GroupCardActivity owner = card(a, other.saId);
        owner.findViewById(R.id.activity_group_card_member_set_mute).performClick();
        sure();
        assertEquals("禁言失败", toast());
        // Muting the owner fails with a toast, and the owner stays unmuted.
        assertFalse(member(tid, other.saId).isMute());
        // the switch went back off: tapping it again asks to mute, not to unmute
        owner.findViewById(R.id.activity_group_card_member_set_mute).performClick();
        // After the failure the switch has gone back off, so a second tap asks to mute again;
        // cancel leaves the state unchanged.
        assertEquals("确定要将用户0022禁言么？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        a.findViewById(R.id.activity_team_info_group_sign_out).performClick();
        sure();
        // A manager's quit is refused and membership stays.
        assertEquals("管理员不能退出群聊", toast());
        assertNotNull(member(tid, me.saId));
    }

    /** A normal group may be quit only three days after joining (the join time is in the user's extension). */
    @Test
    public void normalGroupQuitAfterThreeDays() throws Exception {
        String tid = group(other.saId, me);
        // Joined one day ago: the quit is refused; four days later it succeeds and the info screen
        // closes.
        joined(tid, 1);
        TeamInfoActivity a = info(tid);
        a.findViewById(R.id.activity_team_info_group_sign_out).performClick();
        sure();
        assertEquals("普通群进群满三天后才能退出", toast());
        assertNotNull(member(tid, me.saId));
        joined(tid, 4);
        a.findViewById(R.id.activity_team_info_group_sign_out).performClick();
        sure();
        Screens.waitFor(a::isFinishing);
        assertNull(member(tid, me.saId));
        Screens.waitFor(() -> !records("groupAccess").isEmpty());
    }

    /** Removed from the team (its member list can't be read): 退出群聊, 确认 just closes the dialog. */
    @Test
    public void removedMemberTapsQuit() throws Exception {
        String tid = group(other.saId, me);
        NimCloud.removeTeamMember(tid, me.saId);
        RecentContact recent = new RecentContact(tid, SessionTypeEnum.Team, null, "", null, 0, 0);
        Intent i = new Intent(app, TeamInfoActivity.class).putExtra("EXTRA_ID", tid).putExtra("EXTRA_RecentContact", recent);
        // info() is not used because it waits for a group name; a fixed 200 ms run lets the
        // loading work happen instead.
        TeamInfoActivity a = Robolectric.buildActivity(TeamInfoActivity.class, i).setup().get();
        Screens.run(200);
        a.findViewById(R.id.activity_team_info_group_sign_out).performClick();
        sure();
        // Confirming only closes the dialog; the info screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    private void joined(String tid, int daysAgo) {
        // Maps the team id to a join time daysAgo days back, e.g. 4 days is 345,600,000 ms
        // earlier; the L keeps the product in long arithmetic.
        Map<String, Object> ext = Collections.singletonMap(tid, String.valueOf(System.currentTimeMillis() - daysAgo * 86400000L));
        NIMClient.getService(UserService.class).updateUserInfo(Collections.singletonMap(UserInfoFieldEnum.EXTEND, (Object) ext));
        // Lets the asynchronous user-info update be applied before the next quit attempt reads it.
        Screens.run(100);
    }
}
