/*
 * Robolectric tests drive the app's group screens against the backend from Screens.backend() and
 * the NimCloud team store. Each test seeds groups with GroupApi.createGroup and memberships with
 * NimCloud, builds activities, clicks their views and waits on asynchronous results with
 * Screens.waitFor. It then checks shown text, team membership, sent messages or records in
 * b.store.extra. setUp resets the app's static state and logs in me, and helpers such as as,
 * shareCard, tapCard, info and shareInto chain several screens into one flow. Paid flows pass
 * through the PaidAlipay shadow, and info screens are destroyed after each test.
 */
package com.garnedor.mep;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.EnterGroupActivity;
import com.garnedor.mep.activity.GroupActivity;
import com.garnedor.mep.activity.GroupCardActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.activity.OrderContentActivity2;
import com.garnedor.mep.activity.OrderContentActivity3;
import com.garnedor.mep.activity.SearchGroupActivity;
import com.garnedor.mep.activity.ShareFriendActivity;
import com.garnedor.mep.activity.ShareTeamActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.activity.TeamInfoActivity;
import com.garnedor.mep.activity.XuFeiActivity;
import com.garnedor.mep.backend.Backend;
import com.garnedor.mep.backend.GroupApi;
import com.garnedor.mep.backend.Store;
import com.garnedor.mep.attachment.QueryAttachment;
import com.garnedor.mep.test.GroupMemberBean;
import com.garnedor.mep.customView.LoadMoreWrapperAdapter;
import com.garnedor.mep.letterView.SessionHelper;
import com.weigan.loopview.LoopView;
import com.garnedor.mep.wxapi.WXEntryActivity;
import com.netease.nim.uikit.session.ChatActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Groups: discover, join, info, members and roles, reports, sharing, and group cards in chats. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GroupTest.PaidAlipay.class, instrumentedPackages = "com.alipay.sdk.app")
public class GroupTest {

    /** The test plays a user who pays in Alipay, only while paid is set. */
    @Implements(PayTask.class)
    public static class PaidAlipay {
        /**
         * Static because Robolectric makes its own shadow for each PayTask the app creates, so the
         * test has no instance to set it on; setUp clears it, so each test starts on the SDK's own
         * payV2.
         */
        static boolean paid;
        /**
         * Robolectric injects the PayTask this shadow belongs to; the unpaid branch needs it to
         * reach the original payV2.
         */
        @RealObject
        PayTask real;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) throws Exception {
            if (!paid) {
                // Goes through the @Direct reflector to the original method, because calling
                // real.payV2 directly would land back in this shadow and recurse. The app then
                // gets whatever the SDK itself returns, and the tests check that no membership or
                // share follows from it.
                return reflector(PayTaskReflector.class, real).payV2(orderInfo, showPayLoading);
            }
            // The order string arrives URL-encoded, so it is decoded before the regex runs; a
            // decoded order containing "out_trade_no":"A1" yields A1. Only word characters are
            // captured, so a trade number with other characters is cut short.
            Matcher m = Pattern.compile("\"out_trade_no\":\"(\\w+)\"").matcher(URLDecoder.decode(orderInfo, "UTF-8"));
            // The result of find is not checked: an order without out_trade_no makes group(1)
            // throw IllegalStateException, and payV2 then fails instead of answering.
            m.find();
            // Echoing the app's own trade number inside alipay_trade_app_pay_response ties this
            // answer to the order the app has just created.
            JSONObject response = new JSONObject().put("out_trade_no", m.group(1));
            Map<String, String> result = new HashMap<>();
            // The returned map holds resultStatus "9000" and, under result, the JSON with the
            // echoed response and a fixed sign field.
            result.put("resultStatus", "9000");
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).put("sign", "alipay-sign").toString());
            return result;
        }
    }

    /**
     * Binds the interface to PayTask so reflector(...) can call its methods on the real object.
     */
    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        Map<String, String> payV2(String orderInfo, boolean showPayLoading);
    }

    /**
     * A new backend is set up before each test; the accounts, posts and extra map that the
     * assertions read all live in b.store.
     */
    private Backend b;
    /**
     * me is the logged-in user after setUp; other owns most groups and is the other side of chats
     * and cards.
     */
    private Store.Account me;
    private Store.Account other;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller built by info. JUnit makes a new test instance per method, so the
     * list starts empty each time and closeInfos only destroys this test's screens.
     */
    private final List<ActivityController<TeamInfoActivity>> infos = new ArrayList<>();

    @Before
    public void setUp() {
        // Must come first, because both accounts below are created in this backend's store.
        b = Screens.backend();
        // These static fields can still hold values from an earlier test, so each is put back
        // before any screen is built; paid false sends payments through the SDK's own payV2.
        StartActivity.close = false;
        StartActivity.show = false;
        DialogActivity.dialogActivity = null;
        PaidAlipay.paid = false;
        OrderContentActivity.intentWeChat = "";
        TeamInfoActivity.team = null;
        // Two accounts with distinct phone numbers; their saId values serve as IM accounts and as
        // team member ids in NimCloud.
        me = b.store.createAccount("13800000013", "pw");
        other = b.store.createAccount("13800000014", "pw");
        // The login goes into MainActivity's statics, MyCache and the "data" preferences, which is
        // where the app reads it; commit writes synchronously, so screens built right after see
        // the values.
        MainActivity.saId = me.saId;
        MainActivity.token = me.token;
        MainActivity.phoneNum = me.phoneNum;
        MyCache.setAccount(me.saId);
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("saId", me.saId).putString("token", me.token)
                .putString("phoneNum", me.phoneNum).putString("neteaseToken", me.neteaseToken).commit();
        // The IM login comes last, once the app state above is in place.
        Screens.imLogin(me);
    }

    /**
     * Creates a group through the backend and returns its netease group id, which every NimCloud
     * call below uses as the team id. The fixed string arguments are passed unchanged to
     * createGroup; groups made with vip true lead to the payment dialog when someone joins.
     */
    private String group(String name, String owner, boolean vip, int size) throws Exception {
        return GroupApi.createGroup(b.store, name, owner, vip, "20", "2001", "1", size).getString("neteaseGroupId");
    }

    /**
     * Compares whole view texts through List.contains, so "东莞" does not match "东莞模具群".
     */
    private static boolean shows(Activity a, String text) {
        return Screens.texts(a.getWindow().getDecorView()).contains(text);
    }

    /**
     * Only a record with isInTeam true counts, so null means the account never joined or is no
     * longer in the team.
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
     * String.valueOf turns a missing toast into the text "null", so assertEquals fails with a
     * readable value instead of comparing against a null.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * A RecyclerView under Robolectric has no bound rows until it is measured and laid out. The
     * 480 by 800 bounds leave room for the rows the tests tap, so findViewHolderForAdapterPosition
     * returns a holder; measure(0, 0) passes UNSPECIFIED specs.
     */
    private static void layout(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
    }

    @Test
    public void discoverGroupsNotJoined() throws Exception {
        // Three groups of other: one open free group, one free group me already belongs to, and
        // one created with vip true and size 50. The list must hold just the first.
        group("东莞模具群", other.saId, false, 500);
        String joined = group("广州机加工群", other.saId, false, 500);
        NimCloud.addTeamMember(joined, me.saId);
        group("深圳付费群", other.saId, true, 50);
        GroupActivity a = Robolectric.buildActivity(GroupActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        Screens.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        layout(rv);
        assertTrue(shows(a, "东莞模具群"));
        // The row shows the listed group's member count, one here.
        assertTrue(shows(a, "(1人)"));

        // by industry before any area is chosen, then by area (wheels: 全部, 北京, 广东 / 全部, 广州, 深圳, 东莞)
        a.findViewById(R.id.choose_field).performClick();
        ((LoopView) a.findViewById(R.id.loopView)).setCurrentPosition(2);
        // Industry wheel position 2 picks an industry with no groups: the header shows 电子电器 and
        // the list empties, while position 1 brings the group back.
        a.findViewById(R.id.sure).performClick();
        Screens.waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(shows(a, "电子电器"));
        a.findViewById(R.id.choose_field).performClick();
        ((LoopView) a.findViewById(R.id.loopView)).setCurrentPosition(1);
        a.findViewById(R.id.sure).performClick();
        Screens.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        a.findViewById(R.id.choose_loc).performClick();
        ((LoopView) a.findViewById(R.id.loopView2)).setCurrentPosition(2);
        ((LoopView) a.findViewById(R.id.loopView3)).setCurrentPosition(3);
        // Filtering by wheel positions 2 and 3 lists nothing and shows 暂无群聊 next to the chosen 东莞.
        a.findViewById(R.id.sure2).performClick();
        Screens.waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(shows(a, "东莞") && shows(a, "暂无群聊"));
        a.findViewById(R.id.choose_loc).performClick();
        ((LoopView) a.findViewById(R.id.loopView2)).setCurrentPosition(2);
        // This time the city wheel is only clicked, not moved, before confirming; the group is
        // listed again, and its row opens EnterGroupActivity with the join button.
        a.findViewById(R.id.loopView3).performClick();
        a.findViewById(R.id.sure2).performClick();
        Screens.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        layout(rv);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        EnterGroupActivity enter = Screens.nextOf(a, EnterGroupActivity.class);
        // Waits for the group's name, since EnterGroupActivity fills in its details after a
        // backend call.
        Screens.waitFor(() -> shows(enter, "东莞模具群"));
        assertTrue(shows(enter, "确认加入群聊"));
    }

    private EnterGroupActivity enter(String tid) {
        // The screen reads the group id and action "notmine" from the intent; the count text
        // turning non-empty marks the group details as loaded.
        Intent i = new Intent(app, EnterGroupActivity.class).putExtra("groupID", tid).putExtra("action", "notmine");
        EnterGroupActivity a = Robolectric.buildActivity(EnterGroupActivity.class, i).setup().get();
        Screens.waitFor(() -> ((TextView) a.findViewById(R.id.count)).getText().length() > 0);
        return a;
    }

    /** Logs in as the account: the app's statics and the IM stand-in. */
    private void as(Store.Account a) {
        // Only saId, token, MyCache and the IM login change; phoneNum and the "data" preferences
        // keep the values setUp wrote for me.
        MainActivity.saId = a.saId;
        MainActivity.token = a.token;
        MyCache.setAccount(a.saId);
        Screens.imLogin(a);
    }

    /** As from, in the team's info: 邀请脉点好友, ticks the friend to and presses 完成. */
    private void shareCard(String tid, Store.Account from, Store.Account to) {
        // Friendship comes first so that the friend list holds to; tapping position 0 relies on to
        // being from's only friend. The logged-in user is still from when the helper returns.
        NimCloud.makeFriends(from.saId, to.saId);
        as(from);
        TeamInfoActivity info = info(tid);
        info.findViewById(R.id.invite_mep_friend).performClick();
        ShareFriendActivity share = Screens.nextOf(info, ShareFriendActivity.class);
        ((ListView) share.findViewById(R.id.activity_share_friend_list)).performItemClick(null, 0, 0);
        share.findViewById(R.id.finish).performClick();
    }

    /** Opens the chat with the account, where the card reads as the group's name, and taps it. */
    private EnterGroupActivity tapCard(Store.Account with, String name) {
        // The chat is opened with the other account, so the logged-in user must already be set by
        // the caller.
        SessionHelper.startP2PSession(app, with.saId);
        ChatActivity chat = Screens.nextOf(null, ChatActivity.class);
        ListView list = chat.findViewById(R.id.nim_chat_message_list);
        // The first message in the chat is the card, whose list item text ends with ": " and the
        // group's name.
        assertTrue(list.getItemAtPosition(0).toString().endsWith(": " + name));
        list.performItemClick(null, 0, 0);
        // Tapping the card opens EnterGroupActivity for that group; the helper waits until the
        // name is drawn, so callers can read the state text and the join button directly.
        EnterGroupActivity a = Screens.nextOf(chat, EnterGroupActivity.class);
        Screens.waitFor(() -> shows(a, name));
        return a;
    }

    @Test
    public void joinPaidGroupFromItsCardUnpaidThenPaid() throws Exception {
        // A paid group of other, sent to me as a card, so joining needs a payment.
        String tid = group("深圳付费群", other.saId, true, 50);
        shareCard(tid, other, me);
        as(me);
        EnterGroupActivity a = tapCard(other, "深圳付费群");
        assertTrue(shows(a, "确认加入群聊"));
        a.findViewById(R.id.enter).performClick();
        // Joining a paid group opens a payment dialog; waiting for its ali_pay view tells it apart
        // from any other dialog.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ali_pay) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.image2).performClick();
        // image2 and ali_pay are tapped before sure; the backend stores the order under
        // groupOrders before any payment result arrives.
        d.findViewById(R.id.ali_pay).performClick();
        d.findViewById(R.id.sure).performClick();
        Screens.waitFor(() -> b.store.extra.containsKey("groupOrders"));
        // With paid false the SDK's own answer is not a payment, so after queued work has run me
        // is still not a member.
        Screens.run(500);
        assertNull(member(tid, me.saId));

        // From here payV2 answers as paid; the scheduler is moved on 1100 ms before sure is
        // pressed again in the same dialog.
        PaidAlipay.paid = true;
        Screens.run(1100);
        d.findViewById(R.id.sure).performClick();
        // A paid join adds me to the team and opens the group chat.
        ChatActivity chat = Screens.nextOf(a, ChatActivity.class);
        assertNotNull(member(tid, me.saId));
        assertNotNull(chat);
        // 我的 → 我的续费: there for renewal
        XuFeiActivity mine = Robolectric.buildActivity(XuFeiActivity.class).setup().get();
        // The paid group then shows up in the renewal list.
        Screens.waitFor(() -> shows(mine, "深圳付费群"));
    }

    @Test
    public void cardISentAndCardOfMyTeam() throws Exception {
        // me owns the group and other is already in it, so the card me sends shows a different
        // state to each side.
        String tid = group("东莞模具群", me.saId, false, 500);
        NimCloud.addTeamMember(tid, other.saId);
        shareCard(tid, me, other);
        // shareCard leaves me logged in, so me taps its own card: the sender sees 您已发送邀请 and the
        // join button is hidden.
        EnterGroupActivity sent = tapCard(other, "东莞模具群");
        assertTrue(shows(sent, "您已发送邀请"));
        assertEquals(View.INVISIBLE, sent.findViewById(R.id.enter).getVisibility());
        as(other);
        // other, already a member, sees 您已在群聊, again with the join button hidden.
        EnterGroupActivity in = tapCard(me, "东莞模具群");
        assertTrue(shows(in, "您已在群聊"));
        assertEquals(View.INVISIBLE, in.findViewById(R.id.enter).getVisibility());
    }

    @Test
    public void joinFreeGroupSharesToWeChatWithinCap() throws Exception {
        String tid = group("东莞模具群", other.saId, false, 500);
        EnterGroupActivity a = enter(tid);
        // A free group's join dialog offers 立即分享; pressing it sets intentWeChat to "addGroup" and
        // stores the group id in LoadMoreWrapperAdapter.weChatGroupId. me is not a member yet, as
        // no WeChat answer arrives in this test.
        a.findViewById(R.id.enter).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("立即分享", ((TextView) d.findViewById(R.id.sure)).getText().toString());
        d.findViewById(R.id.sure).performClick();
        Screens.waitFor(() -> "addGroup".equals(OrderContentActivity.intentWeChat));
        assertEquals(tid, LoadMoreWrapperAdapter.weChatGroupId);

        // the cap of normal groups
        for (int i = 0; i < 5; i++) {
            // Five more free groups give me five memberships, since tid was never joined; the next
            // join is refused with the cap toast.
            NimCloud.addTeamMember(group("群" + i, other.saId, false, 500), me.saId);
        }
        EnterGroupActivity again = enter(tid);
        again.findViewById(R.id.enter).performClick();
        assertEquals("您已达到普通群上限5个", toast());
    }

    @Test
    public void searchGroupsAndOpenJoined() throws Exception {
        // Both names contain 精密, and only the first is joined.
        String joined = group("精密加工群", other.saId, false, 500);
        NimCloud.addTeamMember(joined, me.saId);
        group("精密模具群", other.saId, false, 500);
        SearchGroupActivity a = Robolectric.buildActivity(SearchGroupActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.filter_edit)).setText("精密");
        // The keyword is typed into filter_edit and sent with the search button, not with an
        // editor action.
        a.findViewById(R.id.search).performClick();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        Screens.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        layout(rv);
        // Row 1 is tapped before row 0; whichever row is the joined group, a ChatActivity has to
        // be among the started screens.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        ChatActivity chat = Screens.nextOf(a, ChatActivity.class);
        assertNotNull(chat);
    }

    private TeamInfoActivity info(String tid) {
        // The info screen reads both extras; the RecentContact carries the team id with
        // SessionTypeEnum.Team and empty content.
        RecentContact recent = new RecentContact(tid, SessionTypeEnum.Team, null, "", null, 0, 0);
        Intent i = new Intent(app, TeamInfoActivity.class).putExtra("EXTRA_ID", tid).putExtra("EXTRA_RecentContact", recent);
        // setup runs create, start and resume; the controller is kept so closeInfos can destroy
        // the screen after the test.
        ActivityController<TeamInfoActivity> c = Robolectric.buildActivity(TeamInfoActivity.class, i).setup();
        infos.add(c);
        TeamInfoActivity a = c.get();
        // The group name filling in marks the team as loaded.
        Screens.waitFor(() -> ((TextView) a.findViewById(R.id.group_name)).getText().length() > 0);
        return a;
    }

    /** An info screen left open would go on observing the team caches (and drawing gone members) in the next test. */
    @After
    public void closeInfos() {
        // Runs after every test, failed ones included, so the team caches stop being observed even
        // when an assertion has thrown.
        for (ActivityController<TeamInfoActivity> c : infos) {
            c.destroy();
        }
    }

    @Test
    public void groupInfoMuteQuit() throws Exception {
        // A paid group of other with me added, so the title counts two members.
        String tid = group("东莞模具群", other.saId, true, 50);
        NimCloud.addTeamMember(tid, me.saId);
        TeamInfoActivity a = info(tid);
        assertTrue(shows(a, "聊天信息(2)"));
        Switch mute = a.findViewById(R.id.activity_team_info_group_message_free_switch);
        // Turning the switch on mutes the team in the IM client; the wait reads the block state
        // back from TeamService.
        mute.setChecked(true);
        Screens.waitFor(() -> NIMClient.getService(TeamService.class).queryTeamBlock(tid).mute());
        // Quitting needs sure in the confirm dialog; the screen then finishes and me is no longer
        // in the team.
        a.findViewById(R.id.activity_team_info_group_sign_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Screens.waitFor(a::isFinishing);
        assertNull(member(tid, me.saId));
    }

    @Test
    public void ownerSetsAdmin() throws Exception {
        // me owns the group, so the member card of other offers the admin action.
        String tid = group("东莞模具群", me.saId, true, 50);
        NimCloud.addTeamMember(tid, other.saId);
        TeamInfoActivity a = info(tid);
        android.widget.GridView grid = a.findViewById(R.id.team_member_grid_view);
        int pos = -1;
        // The grid order is not assumed; the loop finds other's cell by account.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((TeamMember) grid.getAdapter().getItem(i)).getAccount().equals(other.saId)) {
                pos = i;
            }
        }
        grid.performItemClick(null, pos, pos);
        GroupCardActivity card = Screens.nextOf(a, GroupCardActivity.class);
        // Setting an admin asks for confirmation; after sure, other's member type turns to Manager
        // in the team store.
        card.findViewById(R.id.activity_group_card_member_set_administrators).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Screens.waitFor(() -> member(tid, other.saId).getType() == TeamMemberType.Manager);
    }

    private WXEntryActivity wechatShared() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // errCode 0 is the success code of WeChat SDK responses; toBundle writes the response into
        // the bundle that WXEntryActivity will receive.
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        // MMessageActV2.send starts this app's WXEntryActivity with that bundle, the way a share
        // result comes back from WeChat, and the helper returns the started screen.
        MMessageActV2.send(app, args);
        return Screens.nextOf(null, WXEntryActivity.class);
    }

    @Test
    public void joinFromCardAfterWeChatShare() throws Exception {
        // A free group, sent from other to me as a card, so joining goes through a WeChat share.
        String tid = group("东莞模具群", other.saId, false, 500);
        shareCard(tid, other, me);
        as(me);
        // the group list was never opened
        GroupActivity.groupContext = null;
        // The card's join dialog marks the WeChat share just as the group list does, even with no
        // list context.
        tapCard(other, "东莞模具群").findViewById(R.id.enter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Screens.waitFor(() -> "addGroup".equals(OrderContentActivity.intentWeChat));
        // Once WXEntryActivity gets the success response, me joins the team, a groupAccess record
        // is stored and a group chat is started from the WeChat screen.
        WXEntryActivity w = wechatShared();
        Screens.waitFor(() -> member(tid, me.saId) != null);
        Screens.waitFor(() -> b.store.extra.containsKey("groupAccess"));
        assertNotNull(Screens.nextOf(w, ChatActivity.class));
    }

    private Store.Post myPost(String type, String subject) throws Exception {
        // A post owned by me, saved straight into the store; the list fields hold JSON-array
        // strings, and type is stored as given.
        Store.Post p = new Store.Post();
        p.id = b.store.nextId();
        p.type = type;
        p.saId = me.saId;
        p.f.put("subject", subject).put("introduction", "[\"铝合金外壳\"]").put("areaId1", "1").put("areaId2", "19").put("areaId3", "1901")
                .put("tagId", "[]").put("customLabel", "[]").put("ImageUrl", "[]").put("imageUrl", "[]").put("sysMmenuId", "6");
        b.store.posts.put(p.id, p);
        return p;
    }

    /** From my post's detail: menu, 分享, 脉搏群; then ticks the team and presses 完成. */
    private ShareTeamActivity shareInto(Activity detail, String tid) {
        // submit_btn opens a popup whose share item opens a second popup, read again from the
        // application's latest popup; its ll4 leads to ShareTeamActivity.
        detail.findViewById(R.id.submit_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll4).performClick();
        ShareTeamActivity a = Screens.nextOf(detail, ShareTeamActivity.class);
        ListView l = a.findViewById(R.id.activity_share_team_list);
        // Teams are matched by id: each row's getSaId holds the team id, and only the matching row
        // is ticked.
        for (int i = 0; i < l.getCount(); i++) {
            if (((GroupMemberBean) l.getAdapter().getItem(i)).getSaId().equals(tid)) {
                l.performItemClick(null, i, i);
            }
        }
        a.findViewById(R.id.finish).performClick();
        return a;
    }

    @Test
    public void shareMyOrderFreeIntoTeamOncePerDay() throws Exception {
        // Two teams with me in both; only tid is ticked, so other2 must get nothing.
        String tid = group("东莞模具群", other.saId, false, 500);
        String other2 = group("广州机加工群", other.saId, false, 500);
        NimCloud.addTeamMember(tid, me.saId);
        NimCloud.addTeamMember(other2, me.saId);
        Store.Post p = myPost("3", "数控加工外壳");
        Intent i = new Intent(app, OrderContentActivity.class).putExtra("mID", p.id);
        OrderContentActivity detail = Robolectric.buildActivity(OrderContentActivity.class, i).setup().get();
        Screens.waitFor(() -> shows(detail, "数控加工外壳"));
        // A type "3" post is shared free: the screen finishes and the card lands in the team.
        ShareTeamActivity a = shareInto(detail, tid);
        Screens.waitFor(a::isFinishing);
        List<IMMessage> sent = NimCloud.messages(tid, SessionTypeEnum.Team);
        assertEquals(1, sent.size());
        QueryAttachment card = (QueryAttachment) sent.get(0).getAttachment();
        // The card's attachment carries the post id as correlation id and the post's subject as
        // title.
        assertEquals(p.id, card.getCorrelationId());
        assertEquals("数控加工外壳", card.getTitle());
        assertTrue(NimCloud.messages(other2, SessionTypeEnum.Team).isEmpty());

        // the same post into the same team again the same day: a notice, nothing sent
        ShareTeamActivity again = shareInto(detail, tid);
        // A second share of the same post into the same team stops at a notice dialog whose button
        // reads 知道了; the screen stays open and the team still holds one message.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("知道了", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cancel)).getText().toString());
        assertFalse(again.isFinishing());
        assertEquals(1, NimCloud.messages(tid, SessionTypeEnum.Team).size());
    }

    @Test
    public void shareMyResourcePaidUnpaidThenPaid() throws Exception {
        String tid = group("东莞模具群", other.saId, false, 500);
        NimCloud.addTeamMember(tid, me.saId);
        Store.Post p = myPost("5", "厂房出租");
        // A type "5" resource opens in OrderContentActivity3, where sharing into a team costs
        // money.
        Intent i = new Intent(app, OrderContentActivity3.class).putExtra("adID", p.id).putExtra("AreaName", "北京").putExtra("businessType", "5");
        OrderContentActivity3 detail = Robolectric.buildActivity(OrderContentActivity3.class, i).setup().get();
        Screens.waitFor(() -> shows(detail, "厂房出租"));
        ShareTeamActivity a = shareInto(detail, tid);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ali_pay) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // With one team ticked the payment dialog shows a total of 5.0元.
        assertEquals("分享资源共计：5.0元", ((TextView) d.findViewById(R.id.title)).getText().toString());
        // sure is pressed with the dialog's default choice; the order is stored, but unpaid
        // nothing is shared and the screen stays open.
        d.findViewById(R.id.sure).performClick();
        Screens.waitFor(() -> b.store.extra.containsKey("groupOrders"));
        Screens.run(500);
        assertFalse(a.isFinishing());
        assertFalse(b.store.extra.containsKey("groupShares"));
        assertTrue(NimCloud.messages(tid, SessionTypeEnum.Team).isEmpty());

        PaidAlipay.paid = true;
        // After paid is set, 完成 opens a new payment dialog; the wait tells it apart from the first
        // one, d.
        a.findViewById(R.id.finish).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(R.id.ali_pay) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // Paying finishes the screen with the 支付成功 toast and stores a groupShares record naming
        // the team and the post.
        Screens.waitFor(a::isFinishing);
        assertEquals("支付成功", toast());
        @SuppressWarnings("unchecked")
        List<JSONObject> shares = (List<JSONObject>) b.store.extra.get("groupShares");
        assertEquals(tid, shares.get(0).getString("neteaseGroupId"));
        assertEquals(p.id, shares.get(0).getString("businessId"));
        // the server posts the card into the team as me
        IMMessage posted = NimCloud.messages(tid, SessionTypeEnum.Team).get(0);
        // The card in the team comes from me and points at the shared post.
        assertEquals(me.saId, posted.getFromAccount());
        assertEquals(p.id, ((QueryAttachment) posted.getAttachment()).getCorrelationId());
        assertEquals("厂房出租", ((QueryAttachment) posted.getAttachment()).getTitle());
    }

    /** In the chat: 分享, then 确定 on my first post in the list the entry opens; the chat gets that screen's result. */
    private void shareFromChat(ChatActivity chat, int list) {
        // The chat's option row is searched by label, so the order of its options is not assumed.
        ViewGroup options = chat.findViewById(R.id.nim_chat_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i)).getText().toString().equals("分享")) {
                options.getChildAt(i).performClick();
            }
        }
        // The chat starts the list screen for a result; the test starts it itself through
        // Screens.start and later hands the result back with receiveResult, because Robolectric
        // does not link the two screens.
        Intent req = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity s = Screens.start(req);
        // Waits for more than one row in the given list, which fills after a backend call.
        Screens.waitFor(() -> ((ListView) s.findViewById(list)).getAdapter() != null && ((ListView) s.findViewById(list)).getCount() > 1);
        ((ListView) s.findViewById(list)).performItemClick(null, 0, 0);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        // Tapping row 0 opens a dialog, and pressing the first entry of its lLayout_content
        // confirms; the screen then finishes with its result.
        Screens.waitFor(s::isFinishing);
        // Passes the finished screen's result code and intent to the chat, which then sends the
        // card.
        shadowOf(chat).receiveResult(req, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    /** The friend I share my demand with taps its card in our chat and sees that demand. */
    @Test
    public void friendOpensSharedDemandFromItsCard() throws Exception {
        // A type "4" post of me; from a P2P chat the share screen lists it in my_send_list.
        myPost("4", "采购铝合金外壳");
        SessionHelper.startP2PSession(app, other.saId);
        shareFromChat(Screens.nextOf(null, ChatActivity.class), R.id.my_send_list);
        as(other);
        SessionHelper.startP2PSession(app, me.saId);
        ChatActivity chat = Screens.nextOf(null, ChatActivity.class);
        ListView list = chat.findViewById(R.id.nim_chat_message_list);
        // other's chat with me starts with the card titled with the post's subject; tapping it
        // opens OrderContentActivity2 showing that subject.
        assertTrue(list.getItemAtPosition(0).toString().endsWith(": 采购铝合金外壳"));
        list.performItemClick(null, 0, 0);
        OrderContentActivity2 d = Screens.nextOf(chat, OrderContentActivity2.class);
        Screens.waitFor(() -> shows(d, "采购铝合金外壳"));
    }

    @Test
    public void shareMyPostFromTeamChatAndP2PChat() throws Exception {
        String tid = group("东莞模具群", other.saId, false, 500);
        NimCloud.addTeamMember(tid, me.saId);
        Store.Post p = myPost("3", "数控加工外壳");
        // From a team chat the share screen's list is share_my_send_list_view; from a P2P chat it
        // is my_send_list.
        SessionHelper.startShareTeamSession(app, tid);
        shareFromChat(Screens.nextOf(null, ChatActivity.class), R.id.share_my_send_list_view);
        IMMessage card = NimCloud.messages(tid, SessionTypeEnum.Team).get(0);
        assertEquals(me.saId, card.getFromAccount());
        assertEquals(p.id, ((QueryAttachment) card.getAttachment()).getCorrelationId());
        assertEquals("数控加工外壳", ((QueryAttachment) card.getAttachment()).getTitle());

        SessionHelper.startP2PSession(app, other.saId);
        shareFromChat(Screens.nextOf(null, ChatActivity.class), R.id.my_send_list);
        // P2P messages are kept under the partner's account, so the card is read from other.saId.
        card = NimCloud.messages(other.saId, SessionTypeEnum.P2P).get(0);
        assertEquals(p.id, ((QueryAttachment) card.getAttachment()).getCorrelationId());
    }

}
