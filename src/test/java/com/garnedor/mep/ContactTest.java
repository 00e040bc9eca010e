/*
 * Robolectric tests for the contact and chat screens, run with two Store accounts: me, and zhang,
 * who is also registered with NimCloud under a display name. setUp saves me as the logged-in user
 * in the MainActivity statics and the "data" preferences, then signs me into the IM service. To
 * act as another user, a test switches the IM sign-in to that account and then back to me. Each
 * test checks both the screens (texts, toasts, the next activity) and NimCloud's records of
 * friendships, requests and messages. List rows are found by the texts they contain, after a fixed
 * measure and layout.
 */
package com.garnedor.mep;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnedor.mep.activity.AddFriendActivity;
import com.garnedor.mep.activity.ContactActivity;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.FriendVerificationActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.MessageHistoryActivity;
import com.garnedor.mep.activity.MessageInfoActivity;
import com.garnedor.mep.activity.SearchFriendActivity;
import com.garnedor.mep.activity.SearchUserActivity;
import com.garnedor.mep.activity.SetAliasActivity;
import com.garnedor.mep.activity.ShareFriendActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.activity.SystemMessageActivity;
import com.garnedor.mep.activity.UserInfoActivity;
import com.garnedor.mep.activity.UserProfileActivity;
import com.garnedor.mep.attachment.QueryAttachment;
import com.garnedor.mep.attachment.TeamAttachment;
import com.garnedor.mep.backend.Backend;
import com.garnedor.mep.backend.Store;
import com.garnedor.mep.letterView.SessionHelper;
import com.netease.nim.uikit.session.ChatActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts and chat — friends, new friends, adding, aliases, chat info, sharing to friends. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private Backend b;
    private Store.Account me;
    private Store.Account zhang;
    /**
     * The application the screens run in, used to build intents and read strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        b = Screens.backend();
        StartActivity.close = false;
        StartActivity.show = false;
        DialogActivity.dialogActivity = null;
        // Both accounts share the password "pw", but only me is logged in.
        me = b.store.createAccount("13800000121", "pw");
        zhang = b.store.createAccount("13800000122", "pw");
        NimCloud.registerAccount(zhang.saId, null, "张三", null);
        MainActivity.saId = me.saId;
        MainActivity.token = me.token;
        MainActivity.phoneNum = me.phoneNum;
        // The nickName 小明 saved here is where the 我是小明 greeting checked in
        // findUserByPhoneAndSendRequestUnknownPhoneReported comes from.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("saId", me.saId).putString("token", me.token)
                .putString("phoneNum", me.phoneNum).putString("neteaseToken", me.neteaseToken).putString("nickName", "小明").commit();
        // The IM sign-in comes after the stored login, so screens opened later see me as the
        // current IM account.
        Screens.imLogin(me);
    }

    /** from sends me a friend request on its own device, then I am back. */
    private void requestFrom(Store.Account from, String msg) {
        // addFriend sends as whichever account is signed in, hence the switch to from and then
        // back to me.
        Screens.imLogin(from);
        NIMClient.getService(FriendService.class).addFriend(new AddFriendData(me.saId, VerifyType.VERIFY_REQUEST, msg));
        Screens.imLogin(me);
    }

    private Store.Account friend(String phone, String name) {
        // Unlike zhang, accounts made here are friends with me from the start.
        Store.Account f = b.store.createAccount(phone, "pw");
        NimCloud.registerAccount(f.saId, null, name, null);
        NimCloud.makeFriends(me.saId, f.saId);
        return f;
    }

    private static boolean shows(Activity a, String text) {
        return Screens.texts(a.getWindow().getDecorView()).contains(text);
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks the row of the list whose texts contain text. */
    private static void clickRow(ListView list, String text) {
        // A ListView has no children until it is measured and laid out; 480x800 gives it a fixed
        // screen to lay out in.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getCount(); i++) {
            // Matching uses fresh row views built by the adapter, so a row is found even when it
            // is not among the laid-out children.
            if (Screens.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                // getChildAt takes an index among laid-out children, so the adapter position is
                // shifted by the first visible position. For a row outside the 800px area this
                // passes null.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        // Finding no row with the text fails the test.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void contactsTabListsFriendsNewFriendsBadgeAddAndSearch() {
        friend("13800000123", "李四");
        requestFrom(zhang, "我是张三");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.main_rb_contact).performClick();
        // Two rows: the new-friends entry and the one friend. zhang has only sent a request and is
        // not a friend yet.
        Screens.waitFor(() -> main.findViewById(R.id.nim_contact_list_view) != null
                && ((ListView) main.findViewById(R.id.nim_contact_list_view)).getCount() == 2);
        ListView list = main.findViewById(R.id.nim_contact_list_view);
        assertTrue(shows(main, "新的朋友"));
        assertTrue(shows(main, "李四"));
        // how many requests wait shows once logged in, and grows when one arrives
        TextView badge = list.findViewById(R.id.tab_new_msg_label);
        // One request is pending from zhang at first; a request from a new account raises the
        // badge to 2.
        Screens.waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
        requestFrom(b.store.createAccount("13800000124", "pw"), "我是王五");
        Screens.waitFor(() -> badge.getText().toString().equals("2"));

        main.findViewById(R.id.activity_contacts_list_add).performClick();
        // Only the started intent is checked; the add screen is not opened.
        assertEquals(AddFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.activity_contacts_list_search).performClick();
        assertEquals(SearchFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickRow(list, "新的朋友");
        Screens.nextOf(main, SystemMessageActivity.class);
    }

    @Test
    public void findUserByPhoneAndSendRequestUnknownPhoneReported() {
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        add.findViewById(R.id.add_friend_search_phone).performClick();
        SearchUserActivity search = Screens.nextOf(add, SearchUserActivity.class);
        // Searching zhang's phone opens his user info page.
        setText(search, R.id.edit_find, zhang.phoneNum);
        search.findViewById(R.id.btn_find).performClick();
        UserInfoActivity info = Screens.nextOf(search, UserInfoActivity.class);
        assertTrue(shows(info, zhang.nickName));
        info.findViewById(R.id.activity_user_info_add_contacts).performClick();
        FriendVerificationActivity verify = Screens.nextOf(info, FriendVerificationActivity.class);
        // The greeting is filled in from the stored nickname.
        assertEquals("我是小明", ((TextView) verify.findViewById(R.id.edit_verify)).getText().toString());
        setText(verify, R.id.edit_verify, "我是小明，做模具的");
        verify.findViewById(R.id.submit_btn).performClick();
        Screens.waitFor(() -> verify.isFinishing());
        assertEquals("添加好友请求发送成功", toast());
        // NimCloud keeps the request under the target account, with the sender and the message
        // exactly as sent.
        List<AddFriendData> requests = NimCloud.friendRequests(zhang.saId);
        assertEquals(me.saId, requests.get(0).getAccount());
        assertEquals("我是小明，做模具的", requests.get(0).getMsg());

        // An unknown number shows a prompt on the same screen instead of opening another one.
        setText(search, R.id.edit_find, "13900000000");
        search.findViewById(R.id.btn_find).performClick();
        Screens.waitFor(() -> search.findViewById(R.id.tv_prompt).getVisibility() == View.VISIBLE);
        assertTrue(shows(search, "该用户不存在"));
    }

    @Test
    public void acceptOrRejectRequests() {
        Store.Account li = b.store.createAccount("13800000124", "pw");
        requestFrom(zhang, "我是张三");
        requestFrom(li, "我是李四");
        SystemMessageActivity a = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_system_message);
        // Both requests are listed before either is handled.
        Screens.waitFor(() -> list.getCount() == 2);
        assertTrue(shows(a, "我是张三"));
        // Agreeing on a row makes the two accounts friends.
        clickIn(list, "我是张三", R.id.system_message_agree);
        Screens.waitFor(() -> NimCloud.isFriend(zhang.saId, me.saId));
        clickIn(list, "我是李四", R.id.system_message_reject);
        // Once both requests are handled none remain, and the rejected one made no friendship.
        Screens.waitFor(() -> NimCloud.friendRequests(me.saId).isEmpty());
        assertTrue(NimCloud.isFriend(me.saId, zhang.saId));
        assertFalse(NimCloud.isFriend(me.saId, li.saId));
    }

    private static void clickIn(ListView list, String text, int button) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Unlike clickRow, this searches only laid-out children, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.texts(row).contains(text)) {
                row.findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void searchFriendsByNameAndOpenOne() {
        NimCloud.makeFriends(me.saId, zhang.saId);
        friend("13800000123", "李四");
        SearchFriendActivity a = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        ListView list = a.findViewById(R.id.country_lvcountry);
        View none = a.findViewById(R.id.title_layout_no_friends);
        setText(a, R.id.filter_edit, "王");
        // A filter with no match shows the empty view and hides the list.
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        setText(a, R.id.filter_edit, "张");
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // The filter leaves only the one matching friend.
        assertEquals(1, list.getCount());
        clickRow(list, "张三");
        UserProfileActivity profile = Screens.nextOf(a, UserProfileActivity.class);
        assertTrue(shows(profile, "张三"));
    }

    @Test
    public void setAliasShowsInList() {
        NimCloud.makeFriends(me.saId, zhang.saId);
        // Screens.start opens an activity from a full intent, here one that carries the account
        // extra.
        UserProfileActivity profile = (UserProfileActivity) Screens.start(new Intent(app, UserProfileActivity.class).putExtra("account", zhang.saId));
        profile.findViewById(R.id.user_profile_alias).performClick();
        SetAliasActivity alias = Screens.nextOf(profile, SetAliasActivity.class);
        setText(alias, R.id.aliased, "老张");
        alias.findViewById(R.id.save).performClick();
        Screens.waitFor(() -> alias.isFinishing());
        assertEquals("设置成功", toast());
        // The alias is stored on the friend record in FriendService and replaces the display name
        // in the contact list.
        assertEquals("老张", NIMClient.getService(FriendService.class).getFriendByAccount(zhang.saId).getAlias());
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        Screens.waitFor(() -> shows(contacts, "老张"));
        assertFalse(shows(contacts, "张三"));
        // 张三在他的手机上删了我，我再从他的资料页设置备注
        Screens.imLogin(zhang);
        NIMClient.getService(FriendService.class).deleteFriend(me.saId);
        Screens.imLogin(me);
        // Runs 1.1 seconds of looper time before the second alias attempt, so the deletion made as
        // zhang has been handled.
        Screens.run(1100);
        profile.findViewById(R.id.user_profile_alias).performClick();
        SetAliasActivity again = Screens.nextOf(profile, SetAliasActivity.class);
        setText(again, R.id.aliased, "张工");
        again.findViewById(R.id.save).performClick();
        Screens.waitFor(() -> "设置失败请重试".equals(toast()));
        // On failure the alias screen stays open for another try.
        assertFalse(again.isFinishing());
    }

    @Test
    public void chatInfoProfileClearAndCloudHistory() {
        NimCloud.makeFriends(me.saId, zhang.saId);
        // A message sent before the chat opens, which cloud history must later show.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(zhang.saId, SessionTypeEnum.P2P, "明天发货"), false);
        // A bare Activity serves only as the context the chat session starts from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SessionHelper.startP2PSession(home, zhang.saId);
        ChatActivity chat = Screens.nextOf(home, ChatActivity.class);
        // clickText clicks every TextView in the tree whose text matches, not only the first one.
        clickText(chat.getWindow().getDecorView(), "聊天信息");
        MessageInfoActivity info = Screens.nextOf(chat, MessageInfoActivity.class);
        assertTrue(shows(info, "张三"));
        info.findViewById(R.id.message_info_friends_layout).performClick();
        Screens.nextOf(info, UserProfileActivity.class);

        info.findViewById(R.id.see_cloud_record).performClick();
        MessageHistoryActivity history = Screens.nextOf(info, MessageHistoryActivity.class);
        Screens.waitFor(() -> Screens.texts(history.getWindow().getDecorView()).toString().contains("明天发货"));

        info.findViewById(R.id.message_info_friends_clear_chat).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Confirming the clear empties the P2P history in NimCloud and closes the info screen.
        assertTrue(NimCloud.history(me.saId, zhang.saId, SessionTypeEnum.P2P).isEmpty());
        assertTrue(info.isFinishing());

        // a stranger's profile opens the user info screen by the account
        Store.Account stranger = b.store.createAccount("13800000125", "pw");
        MessageInfoActivity other = (MessageInfoActivity) Screens.start(new Intent(app, MessageInfoActivity.class).putExtra("EXTRA_ACCOUNT", stranger.saId));
        other.findViewById(R.id.message_info_friends_layout).performClick();
        // For an account that is not a friend, the profile row starts UserInfoActivity with the
        // account in the userId extra.
        Intent next = shadowOf(other).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(stranger.saId, next.getStringExtra("userId"));
        Activity user = Screens.start(next);
        Screens.waitFor(() -> shows(user, stranger.nickName));
    }

    private static void clickText(View root, String text) {
        // The search does not stop at a match, so several matching views would each be clicked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                clickText(g.getChildAt(i), text);
            }
        }
    }

    /** A text from the friend whose chat is open shows there as it arrives; one from another friend doesn't. */
    @Test
    public void openChatShowsArrivingText() {
        NimCloud.makeFriends(me.saId, zhang.saId);
        Store.Account li = friend("13800000123", "李四");
        SessionHelper.startP2PSession(app, zhang.saId);
        ListView list = Screens.nextOf(null, ChatActivity.class).findViewById(R.id.nim_chat_message_list);
        // The other friend's message is sent first; a count of 1 shows it did not reach the open
        // chat.
        NimCloud.sendText(li.saId, me.saId, "在吗");
        NimCloud.sendText(zhang.saId, me.saId, "明天发货");
        Screens.waitFor(() -> list.getCount() > 0);
        assertEquals(1, list.getCount());
        // Each row renders as the sender's name, a colon and the text.
        assertEquals("张三: 明天发货", list.getItemAtPosition(0).toString());
    }

    @Test
    public void shareOrderAndTeamCardToFriends() {
        NimCloud.makeFriends(me.saId, zhang.saId);
        Store.Account li = friend("13800000123", "李四");
        Store.Account wang = friend("13800000124", "王五");
        QueryAttachment order = new QueryAttachment();
        order.setFlag("1");
        order.setTitle("数控加工");
        order.setCorrelationTypeId("3");
        order.setCorrelationId("1001");
        // The order goes in the "Order" extra; with no action extra it is shared as an order.
        ShareFriendActivity a = (ShareFriendActivity) Screens.start(new Intent(app, ShareFriendActivity.class).putExtra("Order", order));
        ListView list = a.findViewById(R.id.activity_share_friend_list);
        clickRow(list, "张三");
        clickRow(list, "王五");
        // The finish button shows how many friends are selected.
        assertEquals("完成（2）", ((TextView) a.findViewById(R.id.finish)).getText().toString());
        a.findViewById(R.id.finish).performClick();
        assertEquals("分享成功", toast());
        // Each selected friend gets exactly one message carrying the order's correlation id, and
        // the unselected friend gets none.
        for (Store.Account f : new Store.Account[]{zhang, wang}) {
            List<IMMessage> got = NimCloud.messages(f.saId, SessionTypeEnum.P2P);
            assertEquals(1, got.size());
            assertEquals("1001", ((QueryAttachment) got.get(0).getAttachment()).getCorrelationId());
        }
        assertTrue(NimCloud.messages(li.saId, SessionTypeEnum.P2P).isEmpty());

        TeamAttachment team = new TeamAttachment();
        team.setTeamId("20001");
        team.setTitle("东莞模具群");
        // The "fromTeam" action makes the same "Order" extra a team card.
        ShareFriendActivity t = (ShareFriendActivity) Screens.start(new Intent(app, ShareFriendActivity.class).putExtra("action", "fromTeam").putExtra("Order", team));
        clickRow((ListView) t.findViewById(R.id.activity_share_friend_list), "李四");
        t.findViewById(R.id.finish).performClick();
        assertEquals("20001", ((TeamAttachment) NimCloud.messages(li.saId, SessionTypeEnum.P2P).get(0).getAttachment()).getTeamId());
    }

    @Test
    public void searchUserRules_ownPhoneFriendAlreadyAndSignExpired() {
        NimCloud.makeFriends(me.saId, zhang.saId);
        SearchUserActivity a = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        // The find button stays hidden until something is typed.
        assertEquals(View.GONE, a.findViewById(R.id.btn_find).getVisibility());
        setText(a, R.id.edit_find, me.phoneNum);
        a.findViewById(R.id.btn_find).performClick();
        // Searching your own number is refused with the failed_add_friend text.
        assertEquals(app.getString(R.string.failed_add_friend), toast());

        setText(a, R.id.edit_find, zhang.phoneNum);
        a.findViewById(R.id.btn_find).performClick();
        Screens.waitFor(() -> "该用户已经是你的好友!".equals(toast()));
        // An existing friend only gets a toast, and no screen opens.
        assertNull(shadowOf(app).getNextStartedActivity());

        // An invalid token makes the search fail with the user sent to login, with status
        // "diaoxian".
        MainActivity.token = "expired";
        a.findViewById(R.id.btn_find).performClick();
        LoginActivity login = Screens.nextOf(a, LoginActivity.class);
        assertEquals("diaoxian", login.getIntent().getStringExtra("status"));
    }

    @Test
    public void imOffline_requestAndAliasFail() {
        NimCloud.makeFriends(me.saId, zhang.saId);
        Store.Account li = b.store.createAccount("13800000124", "pw");
        // With the IM service offline, a friend request shows the network-unavailable toast and
        // sends nothing.
        NimCloud.setOnline(false);
        FriendVerificationActivity verify = (FriendVerificationActivity) Screens.start(new Intent(app, FriendVerificationActivity.class).putExtra("selectId", li.saId));
        verify.findViewById(R.id.submit_btn).performClick();
        Screens.waitFor(() -> app.getString(R.string.network_is_not_available).equals(toast()));
        assertFalse(verify.isFinishing());
        assertTrue(NimCloud.friendRequests(li.saId).isEmpty());

        SetAliasActivity alias = (SetAliasActivity) Screens.start(new Intent(app, SetAliasActivity.class).putExtra("id", zhang.saId));
        setText(alias, R.id.aliased, "老张");
        alias.findViewById(R.id.save).performClick();
        Screens.waitFor(() -> "设置失败请重试".equals(toast()));
        assertFalse(alias.isFinishing());
        // Turns the IM service back on for whatever runs next.
        NimCloud.setOnline(true);
    }
}
