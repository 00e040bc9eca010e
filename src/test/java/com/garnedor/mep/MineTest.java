/*
 * Robolectric tests that drive the personal-center screens end to end against the backend that
 * `Screens.backend()` returns. Each test seeds accounts, posts, bids, follows and push messages
 * straight into `b.store`. It then opens activities with their session in both the `MainActivity`
 * statics and the "data" preferences, taps views, and checks screen texts, toasts, started
 * intents, notifications, the clipboard and what the screens wrote back to the store. Static flags
 * on `StartActivity`, `DialogActivity` and `TongZhiActivity` are shared with the app, so `setUp`
 * resets them. Any `Urls` field a test breaks on purpose is restored in a `finally` block.
 */
package com.garnedor.mep;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnedor.mep.activity.AdviceActivity;
import com.garnedor.mep.activity.BecomeAdminActivity;
import com.garnedor.mep.activity.CompanyVerifyActivity;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.InviteCodeActivity;
import com.garnedor.mep.activity.InviteFriendActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.MessageInfoActivity;
import com.garnedor.mep.activity.ModifPersonalDataActivity;
import com.garnedor.mep.activity.MyFocusActivity;
import com.garnedor.mep.activity.MyGrabSingleActivity;
import com.garnedor.mep.activity.MyPublishActivity;
import com.garnedor.mep.activity.MyRobActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.activity.PersonalInfoNewActivity;
import com.garnedor.mep.activity.PersonalVerifyActivity;
import com.garnedor.mep.activity.PhotoActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.activity.TongZhiActivity;
import com.garnedor.mep.activity.TuiSongActivity;
import com.garnedor.mep.activity.UserInfoActivity;
import com.garnedor.mep.attachment.QueryAttachment;
import com.garnedor.mep.backend.Backend;
import com.garnedor.mep.backend.Store;
import com.garnedor.mep.fragment.FocusUserFragment;
import com.garnedor.mep.fragment.PublishFinishFragment;
import com.garnedor.mep.fragment.PublishingFragment;
import com.netease.nim.uikit.session.ChatActivity;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner makes activities, fragments, dialogs, toasts, notifications and the
 * clipboard real framework objects, which the tests read back through `shadowOf`.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * One minute in milliseconds. Post ages are multiples of it, so `40 * 24 * 60 * MIN` is forty
     * days before now.
     */
    private static final long MIN = 60000;
    /**
     * The backend from `setUp`. Tests write seed data into `b.store` and later assert on the
     * records the screens changed there.
     */
    private Backend b;
    /**
     * `me` is the account whose session every screen runs under. `other` is the second party for
     * grabs, follows, invites, chat and the foreign-login case.
     */
    private Store.Account me, other;

    @Before
    public void setUp() {
        b = Screens.backend();
        // These fields are static and the screens read them, so each test starts them from known
        // values rather than whatever an earlier test left behind.
        StartActivity.close = false;
        StartActivity.show = false;
        DialogActivity.dialogActivity = null;
        TongZhiActivity.toMineFragment = false;
        // Both accounts get the password "pw", which `logIn` types on the login screen.
        me = b.store.createAccount("13800000011", "pw");
        other = b.store.createAccount("13800000012", "pw");
        // The session is set in the `MainActivity` statics here and in the preferences below, so a
        // screen finds it whichever source it reads.
        MainActivity.saId = me.saId;
        MainActivity.token = me.token;
        MainActivity.phoneNum = me.phoneNum;
        // `clear()` comes first so keys such as `firstLogin` from an earlier test are gone.
        // `personalCenter` depends on that to get the first-entry guide dialog.
        prefs().edit().clear().putString("saId", me.saId).putString("token", me.token).putString("phoneNum", me.phoneNum)
                .putString("neteaseToken", me.neteaseToken).commit();
    }

    /**
     * The same "data" preferences file that `setUp` fills and that tests read back, for example
     * `firstLogin` and the certification flags.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * Extras come as alternating key/value pairs, both cast to `String`, so
     * `open(OrderContentActivity.class, "mID", p.id)` puts one extra. An odd count throws
     * `ArrayIndexOutOfBoundsException`, and a non-String throws `ClassCastException`. `setup()`
     * drives the activity through create, start and resume before it is returned.
     */
    private <T extends Activity> T open(Class<T> c, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Stores a type "3" post with area codes 20/2002 and `insertDate` set to now minus `age`, so a
     * larger age means an older post. The extra `kv` pairs are put after the defaults, so a
     * repeated key replaces the default value.
     */
    private Store.Post post(Store.Account owner, String subject, long age, String status, String... kv) throws Exception {
        Store.Post p = new Store.Post();
        p.id = b.store.nextId();
        p.type = "3";
        p.saId = owner.saId;
        p.insertDate = System.currentTimeMillis() - age;
        p.statusId = status;
        p.f.put("subject", subject).put("areaId2", "20").put("areaId3", "2002").put("sysMmenuId", "3");
        for (int i = 0; i < kv.length; i += 2) {
            p.f.put(kv[i], kv[i + 1]);
        }
        b.store.posts.put(p.id, p);
        return p;
    }

    /**
     * Throws `ClassCastException` if the id is not a `TextView`, and `NullPointerException` if the
     * activity has no such view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> shown(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    /** The class names of the screens started since the last call, without the progress overlay. */
    private static List<String> started() {
        List<String> out = new ArrayList<>();
        Intent i;
        // Each `getNextStartedActivity` call removes the intent it returns, so calling `started()`
        // also empties the queue. Tests call it to drop earlier starts before the clicks they
        // check.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Starts of `DialogActivity` are skipped so the list names only real screens.
            if (!i.getComponent().getClassName().equals(DialogActivity.class.getName())) {
                // The shadow returns the most recent start first, so inserting at index 0 gives
                // start order, which `personalCenter`'s expected list relies on. The regex strips
                // everything up to the last dot, so "com.garnedor.mep.activity.MyRobActivity"
                // becomes "MyRobActivity".
                out.add(0, i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            }
        }
        return out;
    }

    /**
     * Writes a small fixed byte sequence to a new temp file with a ".jpg" suffix. Only the upload
     * that follows is checked, never the picture's content.
     */
    static File picture() throws Exception {
        File f = File.createTempFile("pic", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        return f;
    }

    /**
     * Skips any started-for-result intents that are not `ACTION_PICK`, then answers the pick with
     * `RESULT_OK` and the file's `Uri`. If no pick was started, the shadow returns null and
     * reading `.intent` throws `NullPointerException`.
     */
    static void pick(Activity a, File f) {
        Intent pick;
        do {
            pick = shadowOf(a).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_PICK.equals(pick.getAction()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    private static void clickRow(ListView list, int row) {
        ListAdapter ad = list.getAdapter();
        // `row` counts data rows only, so header views are added. With one header, row 0 is
        // adapter position 1.
        int pos = row + list.getHeaderViewsCount();
        // A fresh row view is built from the adapter (`convertView` null) and passed to
        // `performItemClick` along with the position and id of that same row.
        list.performItemClick(ad.getView(pos, null, list), pos, ad.getItemId(pos));
    }

    @Test
    public void personalCenter() throws Exception {
        // Five beans and one own post produce the "我的脉点: 5" and "我的发布: 1" texts checked below.
        me.beans = 5;
        post(me, "外壳加工", MIN, "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_rb_mine).performClick();
        // 第一次进入：引导图一张张点过去，之后不再出现
        View guide = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int id : new int[]{R.id.lead8, R.id.lead9, R.id.lead10, R.id.lead11}) {
            guide.findViewById(id).performClick();
        }
        assertEquals("no", prefs().getString("firstLogin", ""));
        Screens.waitFor(() -> text(main, R.id.text_mep).equals("我的脉点: 5"));
        assertEquals("我的发布: 1", text(main, R.id.text_mypublish));
        assertEquals(me.nickName, text(main, R.id.name));
        // Drops everything started so far, so the list checked at the end holds only the entry
        // taps below.
        started();
        int[] entries = {R.id.text_myrob, R.id.text_mypublish, R.id.ll_person, R.id.ll_company, R.id.textView4, R.id.top_layout};
        for (int id : entries) {
            main.findViewById(id).performClick();
        }
        android.support.v7.widget.RecyclerView menu = main.findViewById(R.id.recycler_view);
        // The `RecyclerView` gets an explicit measure and layout; without them it has no view
        // holders and `findViewHolderForAdapterPosition` returns null.
        menu.measure(0, 0);
        menu.layout(0, 0, 480, 2000);
        // As the assertion below shows, menu rows 2 and 4 open `MyFocusActivity` and
        // `InviteCodeActivity`.
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        menu.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The expected names follow tap order: the six entry views first, then the two menu rows.
        assertEquals(Arrays.asList("MyRobActivity", "MyPublishActivity", "PersonalVerifyActivity", "CompanyVerifyActivity",
                "BecomeAdminActivity", "PersonalInfoNewActivity", "MyFocusActivity", "InviteCodeActivity"), started());
    }

    @Test
    public void ownProfile() throws Exception {
        ActivityController<PersonalInfoNewActivity> c = Robolectric.buildActivity(PersonalInfoNewActivity.class).setup();
        PersonalInfoNewActivity info = c.get();
        Screens.waitFor(() -> text(info, R.id.activity_personal_info_new_name).equals(me.nickName));
        // 网络不通：提示系统异常，关掉加载动画
        String load = Urls.modify_personal_information;
        // Appending "Gone" makes the profile load fail. The `finally` block restores the field so
        // later steps and tests reach the working endpoint.
        Urls.modify_personal_information = load + "Gone";
        try {
            // Pausing and resuming makes the screen load the profile again, this time from the
            // broken URL.
            c.pause().resume();
            Screens.waitFor(() -> StartActivity.close);
        } finally {
            Urls.modify_personal_information = load;
        }
        // The failed load shows the "系统异常" toast, and the wait above relies on
        // `StartActivity.close` turning true as the loading overlay closes.
        assertEquals("系统异常", ShadowToast.getTextOfLatestToast());
        // 昵称
        info.findViewById(R.id.activity_personal_info_new_layout_name).performClick();
        ModifPersonalDataActivity name = Screens.nextOf(info, ModifPersonalDataActivity.class);
        ((EditText) name.findViewById(R.id.filter_edit)).setText("老王");
        name.findViewById(R.id.save).performClick();
        Screens.waitFor(name::isFinishing);
        // 性别
        info.findViewById(R.id.activity_personal_info_new_layout_sex).performClick();
        ModifPersonalDataActivity sex = Screens.nextOf(info, ModifPersonalDataActivity.class);
        sex.findViewById(R.id.sex_modification_woman_layout).performClick();
        sex.findViewById(R.id.save).performClick();
        Screens.waitFor(sex::isFinishing);
        // The screen is resumed again so it reads the saved name and sex back from the backend.
        c.pause().resume();
        Screens.waitFor(() -> text(info, R.id.activity_personal_info_new_sex).equals("女"));
        assertEquals("老王", text(info, R.id.activity_personal_info_new_name));
        // 头像：选图上传，回到个人信息界面保存
        info.findViewById(R.id.activity_personal_info_new_layout_head_icon).performClick();
        PhotoActivity photo = Screens.nextOf(info, PhotoActivity.class);
        photo.findViewById(R.id.album).performClick();
        pick(photo, picture());
        Intent back = null;
        // Started intents are drained until one carries "pictureID", the result of the upload. Any
        // other start in between is skipped.
        while (back == null || !back.hasExtra("pictureID")) {
            final Intent[] got = new Intent[1];
            Screens.waitFor(() -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            back = got[0];
        }
        // Hands the upload result to the existing profile screen as a new intent, which saves it
        // as the avatar and sets `me.urn`.
        c.newIntent(back);
        Screens.waitFor(() -> !me.urn.isEmpty());
        assertEquals("老王", me.nickName);
        // Choosing the woman option stores sex "2", which the screen showed as "女" above.
        assertEquals("2", me.sex);
        assertTrue(b.store.files.containsKey(me.urn));
        assertEquals("老王", NimCloud.getUser(me.saId).getName());
        // The chat-profile avatar is the backend base address followed by the stored file name.
        assertEquals(b.base + me.urn, NimCloud.getUser(me.saId).getAvatar());
    }

    @Test
    public void myPublishes() throws Exception {
        // Eleven ongoing posts with ages of 1 to 11 minutes, so "进行中0" is the newest.
        for (int i = 0; i < 11; i++) {
            post(me, "进行中" + i, (i + 1) * MIN, "1");
        }
        post(me, "已完成的单", MIN, "2");
        // Forty days old with a past `expectDeliveryDate`. After loading, the test finds its
        // status changed to "3".
        post(me, "过期的单", 40 * 24 * 60 * MIN, "1", "expectDeliveryDate", "2020-01-01");
        MyPublishActivity a = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
        List<Fragment> fs = a.getSupportFragmentManager().getFragments();
        PublishingFragment ongoing = (PublishingFragment) fs.get(0);
        Screens.waitFor(() -> ongoing.publish_list.getAdapter() != null && shown(a).contains("已完成的单") && shown(a).contains("过期的单"));
        // The first page holds 10 of the 11 ongoing posts.
        assertEquals("共10个进行中订单", ongoing.num.getText().toString());
        ListAdapter ad = ongoing.publish_list.getAdapter();
        // The adapter count is the data rows plus 2, as the `11 + 2` check below shows. Its last
        // row holds the "more" footer text.
        TextView more = ad.getView(ad.getCount() - 1, null, ongoing.publish_list).findViewById(R.id.xlistview_footer_hint_textview);
        more.performClick();
        // After one "more", all 11 rows are loaded and the 11th data row is the oldest post,
        // "进行中10".
        Screens.waitFor(() -> ad.getCount() == 11 + 2 && ((com.garnedor.mep.Bean.publishItem) ad.getItem(11)).getTitle().equals("进行中10"));
        // 查看更多之后：总数算上所有已加载的页
        assertEquals("共11个进行中订单", ongoing.num.getText().toString());
        more.performClick();
        // A second "more" loads nothing new, and the wait is on `beginTime` going back to null.
        Screens.waitFor(() -> ongoing.beginTime == null);
        more.performClick();
        // A third tap with nothing left to load toasts "暂无数据", and the footer stays visible.
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertTrue(more.getVisibility() == View.VISIBLE);
        started();
        // Row 0 is the newest post, so the detail screen is opened with that post's id in "mID".
        clickRow(ongoing.publish_list, 0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderContentActivity.class.getName(), open.getComponent().getClassName());
        String first = open.getStringExtra("mID");
        assertEquals("进行中0", b.store.posts.get(first).f.getString("subject"));
        // 刷新（长按条目）：一天一次
        Screens.longPressRow(ongoing.publish_list, 0, "刷新");
        Screens.waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        Screens.longPressRow(ongoing.publish_list, 0, "刷新");
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("今日已刷新一次"));
        assertEquals("3", b.store.posts.values().stream().filter(p -> p.f.optString("subject").equals("过期的单")).findFirst().get().statusId);
        // 进行中的单都已完成：下拉刷新（服务器答 3200）清空列表、显示空页面
        b.store.posts.values().forEach(p -> p.statusId = p.statusId.equals("1") ? "2" : p.statusId);
        ongoing.onRefresh();
        Screens.waitFor(() -> ongoing.beginTime == null);
        // Only the 2 extra rows remain, and the empty-page view `R.id.ll` is shown.
        assertEquals(0, ad.getCount() - 2);
        assertEquals(View.VISIBLE, ongoing.getView().findViewById(R.id.ll).getVisibility());
        // 已完成：下拉刷新再查看更多，总数算上所有已加载的页
        a.findViewById(R.id.rb2).performClick();
        ListView done = fs.get(1).getView().findViewById(R.id.publish_list);
        ((PublishFinishFragment) fs.get(1)).onRefresh();
        // The finished tab now has 12 posts: the 11 just changed plus "已完成的单". The first page
        // shows 10.
        Screens.waitFor(() -> done.getAdapter().getCount() - 2 == 10);
        done.findViewById(R.id.xlistview_footer_hint_textview).performClick();
        Screens.waitFor(() -> done.getAdapter().getCount() - 2 == 12);
        // After "more", the total text counts every loaded page: 10 + 2 = 12.
        assertEquals("共12个已完成订单", ((TextView) fs.get(1).getView().findViewById(R.id.num)).getText().toString());
    }

    @Test
    public void myGrabs() throws Exception {
        Store.Post p = post(other, "注塑件", MIN, "1");
        // A bid by `me` on `other`'s post is what puts that post in the grab list. The second post
        // has no bid and must not appear.
        Store.Bid bid = new Store.Bid();
        bid.id = b.store.nextId();
        bid.postId = p.id;
        bid.saId = me.saId;
        bid.text = "能做";
        bid.date = System.currentTimeMillis() - MIN;
        b.store.bids.add(bid);
        post(other, "没抢的单", MIN, "1");
        MyRobActivity a = open(MyRobActivity.class);
        Screens.waitFor(() -> shown(a).contains("注塑件"));
        // The post's area codes 20/2002 are expected to show as "广东-深圳", next to the status text
        // "待采纳".
        assertTrue(shown(a).toString(), shown(a).contains("待采纳") && shown(a).contains("广东-深圳"));
        assertFalse(shown(a).contains("没抢的单"));
    }

    @Test
    public void myFollows() throws Exception {
        Store.Post p = post(other, "钣金外协", MIN, "1");
        // `me` follows one post and one account. `other`'s `describe` is the company name the user
        // tab shows.
        b.store.followedPosts.put(me.saId, new ArrayList<>(Arrays.asList(p.id)));
        other.describe = "深圳精工有限公司";
        b.store.followedUsers.put(me.saId, new ArrayList<>(Arrays.asList(other.saId)));
        MyFocusActivity a = open(MyFocusActivity.class);
        Screens.waitFor(() -> shown(a).contains("钣金外协") && shown(a).contains("深圳精工有限公司"));
        ListView list = (ListView) a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.focus_user_list);
        int pos = list.getHeaderViewsCount();
        // The focus icon is tapped on a freshly built view of the first data row. The first tap
        // removes the follow and the second adds it back.
        list.getAdapter().getView(pos, null, list).findViewById(R.id.focus).performClick();
        Screens.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(b.store.followedPosts.get(me.saId).isEmpty());
        Screens.run(1100);
        list.getAdapter().getView(pos, null, list).findViewById(R.id.focus).performClick();
        Screens.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(p.id), b.store.followedPosts.get(me.saId));
        // 取消关注没成功（网络不通，或服务器答的不是 true）：图标仍是已关注，加载动画关掉
        String delete = Urls.deleteSubscription;
        // Makes the unfollow request fail. The `finally` block restores the field for the steps
        // below.
        Urls.deleteSubscription = delete + "Gone";
        try {
            focusIcon(list, pos).performClick();
            Screens.waitFor(() -> "系统异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Urls.deleteSubscription = delete;
        }
        // After the failed unfollow, the icon still shows the followed drawable.
        assertEquals(R.mipmap.focus, shadowOf(focusIcon(list, pos).getDrawable()).getCreatedFromResId());
        // With the follow already gone from the store, the unfollow does not succeed. The check is
        // again that the icon is unchanged once the loading overlay closes.
        b.store.followedPosts.get(me.saId).clear();
        focusIcon(list, pos).performClick();
        Screens.waitFor(() -> StartActivity.close);
        assertEquals(R.mipmap.focus, shadowOf(focusIcon(list, pos).getDrawable()).getCreatedFromResId());
        // 关注的企业都已取消：下拉刷新（服务器答 3200）清空列表
        b.store.followedUsers.get(me.saId).clear();
        // Fragment 1 is the followed-users tab.
        FocusUserFragment users = (FocusUserFragment) a.getSupportFragmentManager().getFragments().get(1);
        ListView userList = users.getView().findViewById(R.id.focus_user_list);
        users.onRefresh();
        Screens.waitFor(() -> userList.getAdapter().getCount() - 2 == 0);
    }

    private static ImageView focusIcon(ListView list, int pos) {
        // `getChildAt` counts only the rows on screen, so the first visible position is
        // subtracted. This returns the bound row the click changed, not a freshly built copy.
        return list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.focus);
    }

    /** Logs the account in on this phone from the login screen. */
    private MainActivity logIn(Store.Account acc) {
        StartActivity.versionName = "1.0.0";
        // The phone number and the "pw" password from `setUp` are typed in, and the returned
        // screen is the `MainActivity` the login starts.
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_phone)).setText(acc.phoneNum);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("pw");
        Screens.run(1100);
        login.findViewById(R.id.btn_login).performClick();
        return Screens.nextOf(login, MainActivity.class);
    }

    /** Sends the logged-in account's personal verification with the given name. */
    private void verifyPerson(String name) throws Exception {
        PersonalVerifyActivity p = open(PersonalVerifyActivity.class);
        ((EditText) p.findViewById(R.id.edit_name)).setText(name);
        ((EditText) p.findViewById(R.id.edit_id_card)).setText("44030519900101123X");
        // Tapping the ID-card image starts the photo pick that `pick` answers before submit.
        p.findViewById(R.id.id_card_img).performClick();
        pick(p, picture());
        p.findViewById(R.id.submit).performClick();
        Screens.waitFor(p::isFinishing);
    }

    private JSONObject message(String type, String id, String title) throws Exception {
        // A push message for `me`, unread ("0"), linked to `correlationId` through
        // `correlationTypeId`. Type "6" with an account id is how the tests model a certification
        // reminder.
        JSONObject m = new JSONObject().put("id", b.store.nextId()).put("saId", me.saId).put("title", title).put("content", title + "内容")
                .put("correlationTypeId", type).put("correlationId", id).put("readFlag", "0").put("date", String.valueOf(System.currentTimeMillis()));
        b.store.pushMessages.add(m);
        return m;
    }

    @Test
    public void pushInbox() throws Exception {
        Store.Post p = post(me, "外壳", MIN, "1");
        // The certification reminder is added first, so it sits at index 0 of `pushMessages`.
        message("6", me.saId, "认证提醒");
        // 登录：推送绑定本机的账号（手机号）
        MainActivity main = logIn(me);
        // 对方在他的手机上抢了这一单
        MainActivity.saId = other.saId;
        MainActivity.token = other.token;
        // Company certification and 20 beans are set on `other` before the grab, which the test
        // expects to succeed.
        other.certificationTypeId = "2";
        other.beans = 20;
        OrderContentActivity o = open(OrderContentActivity.class, "mID", p.id);
        Screens.waitFor(() -> shown(o).contains("外壳"));
        o.findViewById(R.id.layout_bot_r_wyqd).performClick();
        MyGrabSingleActivity g = Screens.nextOf(o, MyGrabSingleActivity.class);
        ((EditText) g.findViewById(R.id.content)).setText("能做");
        g.findViewById(R.id.text_release).performClick();
        Screens.waitFor(g::isFinishing);
        MainActivity.saId = me.saId;
        MainActivity.token = me.token;
        // 我的手机：通知栏里的推送，点开是推送消息列表
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The grab produces exactly one notification, titled "抢单提醒".
        Screens.waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("抢单提醒", shadowOf(n).getContentTitle());
        // Sending the notification's `PendingIntent` opens the push inbox on top of `main`.
        n.contentIntent.send();
        TongZhiActivity a = Screens.nextOf(main, TongZhiActivity.class);
        ListView list = a.findViewById(R.id.message_recyclerview);
        Screens.waitFor(() -> list.getAdapter() != null && shown(a).contains(other.nickName + "抢了您的外壳"));
        // 新的在前：第 0 行是抢单提醒，第 1 行是认证提醒
        started();
        // Row 0 is the grab reminder (newest first). It opens the order with the post's id.
        clickRow(list, 0);
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(p.id, order.getStringExtra("mID"));
        // The grab message was added after the reminder, at index 1, and opening it sets its
        // `readFlag` to "1".
        Screens.waitFor(() -> b.store.pushMessages.get(1).getString("readFlag").equals("1"));
        clickRow(list, 1);
        // Row 1, the certification reminder, closes the inbox and sets
        // `TongZhiActivity.toMineFragment`.
        assertTrue(a.isFinishing() && TongZhiActivity.toMineFragment);
    }

    @Test
    public void pushInboxEmptyThenRefreshed() throws Exception {
        // 这台手机先登录对方的账号，他的认证推送留在通知栏里
        logIn(other);
        // The verification under `other`'s login leaves a notification on this phone.
        verifyPerson("李四");
        // 换我的账号登录，再点开那条推送：我还没有推送消息
        MainActivity main = logIn(me);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Screens.waitFor(() -> shadowOf(nm).size() == 1);
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        TongZhiActivity a = Screens.nextOf(main, TongZhiActivity.class);
        // Under `me` there are no push messages yet, so the inbox toasts "暂无数据".
        Screens.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        // 来了一条推送，下拉刷新就显示出来
        message("6", me.saId, "认证提醒");
        // A pull-to-refresh reloads the list and shows the message just added.
        a.onRefresh();
        Screens.waitFor(() -> shown(a).contains("认证提醒"));
    }

    @Test
    public void chatNotification() throws Exception {
        // `other` creates an advanced team with `me` as its one member.
        String tid = NimCloud.createTeam(null, "精密加工群", other.saId, TeamTypeEnum.Advanced, Collections.singletonList(me.saId));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening `MainActivity` logs `me` in to `NimCloud`, so team messages reach this phone.
        Screens.waitFor(() -> me.saId.equals(NimCloud.loggedInAccount()));
        // 对方付费把一条发布分享进群：服务器以他的名义把信息卡片发到群里
        QueryAttachment card = new QueryAttachment();
        card.setTitle("注塑件");
        NimCloud.sendTeamMessage(other.saId, tid, card);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Screens.waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The chat notification is titled with the sender's nickname.
        assertEquals(other.nickName, shadowOf(n).getContentTitle());
        n.contentIntent.send();
        TuiSongActivity t = Screens.nextOf(main, TuiSongActivity.class);
        // The notification goes through `TuiSongActivity`, which opens the team chat with the team
        // id as "account" and then finishes.
        ChatActivity chat = Screens.nextOf(t, ChatActivity.class);
        assertEquals(tid, chat.getIntent().getStringExtra("account"));
        assertTrue(t.isFinishing());
        // 这个群的聊天界面开着：新消息不再通知
        nm.cancelAll();
        NimCloud.sendTeamMessage(other.saId, tid, card);
        Screens.run(300);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void invites() throws Exception {
        InviteCodeActivity a = open(InviteCodeActivity.class);
        // The user's own invite code is the account id.
        assertEquals(me.saId, text(a, R.id.my_code));
        a.findViewById(R.id.invite_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copy).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text ends with the invite code.
        assertTrue(cm.getText().toString().endsWith(me.saId));
        a.findViewById(R.id.bound).performClick();
        InviteFriendActivity f = Screens.nextOf(a, InviteFriendActivity.class);
        ((EditText) f.findViewById(R.id.eidt_inviteCode)).setText(other.saId);
        f.findViewById(R.id.bound).performClick();
        // Binding `other`'s code finishes both the entry screen and the invite screen and stores
        // the referrer.
        Screens.waitFor(f::isFinishing);
        assertEquals("补填邀请码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(other.saId, me.referrer);
        InviteFriendActivity again = open(InviteFriendActivity.class);
        // Once a referrer is set, the invite screen opens with the field disabled and the bind
        // button invisible.
        assertFalse(again.findViewById(R.id.eidt_inviteCode).isEnabled());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.bound).getVisibility());
    }

    @Test
    public void verification() throws Exception {
        verifyPerson("王五");
        // Personal verification sets `certificationTypeId` to "1", and company verification raises
        // it to "2".
        assertEquals("1", me.certificationTypeId);
        CompanyVerifyActivity c = open(CompanyVerifyActivity.class);
        ((EditText) c.findViewById(R.id.edit_company)).setText("深圳精工有限公司");
        ((EditText) c.findViewById(R.id.edit_credit_code)).setText("91440300MA5EXAMPLE");
        c.findViewById(R.id.license_img).performClick();
        pick(c, picture());
        c.findViewById(R.id.submit).performClick();
        Screens.waitFor(c::isFinishing);
        assertEquals("2", me.certificationTypeId);
        // 个人中心读到的认证状态（抢单等入口的门槛）
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting `firstLogin` to "no" skips the guide dialog, so the tab opens directly.
        prefs().edit().putString("firstLogin", "no").commit();
        main.findViewById(R.id.main_rb_mine).performClick();
        // The personal center saves both certification flags as "2" in the preferences.
        Screens.waitFor(() -> "2".equals(prefs().getString("buIsCertified", "")) && "2".equals(prefs().getString("suIsCertified", "")));
        assertEquals("深圳精工有限公司", text(main, R.id.company));
    }

    @Test
    public void adviceAndBecomeAdmin() throws Exception {
        AdviceActivity a = open(AdviceActivity.class);
        ((EditText) a.findViewById(R.id.advice)).setText("希望增加夜间模式");
        a.findViewById(R.id.submit).performClick();
        Screens.waitFor(a::isFinishing);
        BecomeAdminActivity m = open(BecomeAdminActivity.class);
        ((EditText) m.findViewById(R.id.edit_name)).setText("王五");
        ((EditText) m.findViewById(R.id.edit_phone)).setText(me.phoneNum);
        ((EditText) m.findViewById(R.id.edit_reason)).setText("想管理本地群");
        m.findViewById(R.id.submit).performClick();
        Screens.waitFor(m::isFinishing);
        @SuppressWarnings("unchecked")
        List<JSONObject> advices = (List<JSONObject>) b.store.extra.get("advices");
        @SuppressWarnings("unchecked")
        List<JSONObject> admins = (List<JSONObject>) b.store.extra.get("adminRequests");
        assertEquals("希望增加夜间模式", advices.get(0).getString("content"));
        assertEquals("想管理本地群", admins.get(0).getString("reason"));
    }

    @Test
    public void strangerProfileFromChatInfo() throws Exception {
        other.nickName = "张工";
        // The chat-info screen for `other` leads to his profile, and from there to his homepage
        // with his id in "saId".
        MessageInfoActivity info = open(MessageInfoActivity.class, "EXTRA_ACCOUNT", other.saId);
        info.findViewById(R.id.message_info_friends_layout).performClick();
        UserInfoActivity u = Screens.nextOf(info, UserInfoActivity.class);
        Screens.waitFor(() -> text(u, R.id.activity_user_info_name).equals("张工"));
        u.findViewById(R.id.activity_user_info_personal_homepage).performClick();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(other.saId, home.getStringExtra("saId"));
    }

    @Test
    public void rules_profileAndInviteRefusals() throws Exception {
        // 昵称含限制字符：198，不保存
        ModifPersonalDataActivity name = Robolectric.buildActivity(ModifPersonalDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifPersonalDataActivity.class).putExtra("name", 1).putExtra("new_name", "a")).setup().get();
        ((EditText) name.findViewById(R.id.filter_edit)).setText("<王>");
        name.findViewById(R.id.save).performClick();
        Screens.waitFor(() -> "昵称包含限制字符".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(me.nickName.contains("王"));
        // 邀请码：自己的、不存在的、第二次
        InviteFriendActivity f = open(InviteFriendActivity.class);
        EditText code = f.findViewById(R.id.eidt_inviteCode);
        code.setText(me.saId);
        f.findViewById(R.id.bound).performClick();
        // The own-code refusal toasts at once, before any wait.
        assertEquals("不能填写自己", ShadowToast.getTextOfLatestToast());
        code.setText("999999");
        Screens.run(1100);
        f.findViewById(R.id.bound).performClick();
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("邀请码不存在"));
        // A referrer already on the account makes even a valid code be refused, and the screen
        // stays open.
        me.referrer = other.saId;
        code.setText(other.saId);
        Screens.run(1100);
        f.findViewById(R.id.bound).performClick();
        Screens.waitFor(() -> "您已填过".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.isFinishing());
    }

    @Test
    public void rules_emptyListsAndExpiredLogin() throws Exception {
        // 没有发布：显示空页面
        MyPublishActivity a = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
        // With no posts, the ongoing tab shows its empty-page view.
        Screens.waitFor(() -> a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.ll).getVisibility() == View.VISIBLE);
        // 签名失效：回到登录
        MainActivity.token = "stale";
        started();
        open(MyRobActivity.class);
        Screens.waitFor(() -> started().contains("LoginActivity"));
    }
}
