/*
 * Robolectric tests that drive the order detail, bid, report and share screens against an
 * in-memory backend from Screens.backend(), then check both the visible UI and the Store records
 * the backend changed. setUp resets static screen flags, creates an owner account and a second
 * account, and logs in as the second one. Tests that act as the publisher call login(owner) before
 * opening a screen. Posts and bids are put straight into Store so each test owns its fixtures,
 * screens are built with the record id in an extra, and Screens.waitFor polls until the
 * asynchronous responses have reached the views.
 */
package com.garnedor.mep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.backend.Backend;
import com.garnedor.mep.backend.Store;

import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.garnedor.mep.activity.MyGrabSingleActivity;
import com.garnedor.mep.activity.ProsecutionActivity;
import com.garnedor.mep.customView.GoCertificationDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Reassigned in every setUp, so no Store state carries over from one test to the next.
     */
    private Backend b;
    /**
     * Every post made by post() belongs to owner; me is the account logged in by default, so
     * screens see the post as someone else's.
     */
    private Store.Account owner, me;

    @Before
    public void setUp() throws Exception {
        b = Screens.backend();
        // These statics outlive a single test in the same JVM; without the reset, a close flag
        // left true would make followAndUnfollow's waitFor on StartActivity.close pass at once.
        StartActivity.close = false;
        StartActivity.show = false;
        DialogActivity.dialogActivity = null;
        owner = b.store.createAccount("13800000001", "pw");
        me = b.store.createAccount("13800000002", "pw");
        // Logging in as the non-owner by default is what othersCannotAdoptDeleteOrShareToGroups
        // relies on.
        login(me);
    }

    /**
     * Screens read the session from MainActivity statics as well as from the "data" preferences,
     * so both are set; commit is synchronous, so the values are stored before the next activity is
     * built.
     */
    private void login(Store.Account a) {
        MainActivity.saId = a.saId;
        MainActivity.token = a.token;
        MainActivity.phoneNum = a.phoneNum;
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("saId", a.saId).putString("token", a.token).putString("phoneNum", a.phoneNum)
                .putString("neteaseToken", a.neteaseToken).commit();
    }

    /**
     * kv holds alternating key/value pairs applied after the defaults, so they override them:
     * post("3", "tagId", "[]", "customLabel", "[]") empties both label arrays. An odd count throws
     * at kv[i + 1].
     */
    private Store.Post post(String type, String... kv) throws Exception {
        Store.Post p = new Store.Post();
        p.id = b.store.nextId();
        p.type = type;
        p.saId = owner.saId;
        p.f.put("subject", "数控加工外壳").put("introduction", "铝合金外壳").put("areaId2", "2").put("areaId3", "3")
                .put("audienceOrientation", "全部").put("quantity", "100").put("ImageUrl", "[\"/files/a.jpg\"]")
                .put("tagId", "[\"31\"]").put("customLabel", "[\"外壳\"]");
        for (int i = 0; i < kv.length; i += 2) {
            p.f.put(kv[i], kv[i + 1]);
        }
        // Registering the post under its id is what lets the backend's detail and bid calls find
        // it.
        b.store.posts.put(p.id, p);
        return p;
    }

    /**
     * setup() takes the activity through create, start and resume, so its first network call has
     * already been made when this returns.
     */
    private <T extends Activity> T open(Class<T> c, String key, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, id);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    @Test
    public void openOrder() throws Exception {
        // The stored date is reformatted by the screen, as the assertion on text_expect_time
        // shows.
        Store.Post p = post("3", "expectDeliveryDate", "2027-01-31");
        OrderContentActivity a = open(OrderContentActivity.class, "mID", p.id);
        // The subject appears only once the detail response has been bound, so this wait marks a
        // finished load.
        Screens.waitFor(() -> Screens.texts(a.getWindow().getDecorView()).contains("数控加工外壳"));
        java.util.List<String> t = Screens.texts(a.getWindow().getDecorView());
        // Passing the collected texts as the message prints every visible string if the check
        // fails; besides the introduction it needs the tag text and the custom label.
        assertTrue(t.toString(), t.contains("铝合金外壳") && t.contains("数控加工") && t.contains("外壳"));
        assertEquals("2027年01月31日", text(a, R.id.text_expect_time));
        // Opening the detail once counts exactly one read on the post.
        assertEquals(1, p.readCount);
        // 没有标签的订单
        Store.Post bare = post("3", "tagId", "[]", "customLabel", "[]");
        // With both label arrays empty, the label row must be hidden rather than shown empty.
        Activity d = open(com.garnedor.mep.activity.OrderDetailsActivity.class, "mID", bare.id);
        Screens.waitFor(() -> text(d, R.id.text_describe).equals("铝合金外壳"));
        assertEquals(View.GONE, d.findViewById(R.id.layout_label_tab).getVisibility());
    }

    private OrderContentActivity openOrder(Store.Post p) {
        OrderContentActivity a = open(OrderContentActivity.class, "mID", p.id);
        Screens.waitFor(() -> Screens.texts(a.getWindow().getDecorView()).contains("数控加工外壳"));
        return a;
    }

    /** Lets the double-click guard (OnMultiClickListener, 1 s) pass. */
    private void tick() {
        // 1100 ms leaves a 100 ms margin over the guard, so the next performClick is not swallowed
        // as a double click.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void followAndUnfollow() throws Exception {
        Store.Post p = post("3");
        // 详情没能加载：点关注、举报不崩溃
        String detail = Urls.getManufactureDetailById;
        Urls.getManufactureDetailById = detail + "Gone";
        try {
            OrderContentActivity failed = open(OrderContentActivity.class, "mID", p.id);
            // The clicks below assert nothing: the test passes as long as follow and report on an
            // unloaded detail do not throw.
            Screens.waitFor(() -> StartActivity.close);
            failed.findViewById(R.id.layout_bot_l_sc).performClick();
            failed.findViewById(R.id.layout_warning).performClick();
        } finally {
            Urls.getManufactureDetailById = detail;
        }
        OrderContentActivity a = openOrder(p);
        // The first click follows the post; the counter and the followedPosts entry kept under
        // me.saId both show it.
        a.findViewById(R.id.layout_bot_l_sc).performClick();
        Screens.waitFor(() -> text(a, R.id.text_focus).equals("1"));
        assertTrue(b.store.followedPosts.get(me.saId).contains(p.id));
        // Without this pause the unfollow click would fall inside the guard window and be ignored.
        tick();
        a.findViewById(R.id.layout_bot_l_sc).performClick();
        Screens.waitFor(() -> text(a, R.id.text_focus).equals("0"));
        assertTrue(b.store.followedPosts.get(me.saId).isEmpty());
    }

    @Test
    public void grabNeedsCertificationThenPaysBeans() throws Exception {
        // Restricting the audience makes an uncertified viewer get the certification dialog
        // instead of the bid form.
        Store.Post p = post("3", "audienceOrientation", "企业");
        OrderContentActivity a = openOrder(p);
        a.findViewById(R.id.layout_bot_r_wyqd).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GoCertificationDialog);
        // Changing the account in place lets the second click through without rebuilding the
        // screen, since the backend reads the same object.
        me.certificationTypeId = "2";
        me.beans = 20;
        tick();
        a.findViewById(R.id.layout_bot_r_wyqd).performClick();
        MyGrabSingleActivity g = Screens.nextOf(a, MyGrabSingleActivity.class);
        // Gives the new form time to finish its start-up requests before it is filled in.
        Screens.run(300);
        ((EditText) g.findViewById(R.id.content)).setText("我厂可做，三天交货");
        ((Switch) g.findViewById(R.id.niming_switch)).setChecked(true);
        g.findViewById(R.id.text_release).performClick();
        Screens.waitFor(g::isFinishing);
        assertEquals("已成功抢单", ShadowToast.getTextOfLatestToast());
        Store.Bid bid = b.store.bids.get(0);
        assertEquals("我厂可做，三天交货", bid.text);
        assertTrue(bid.anonymous);
        // Grabbing costs 5 beans: 20 becomes 15, one bill of -5 is recorded, and the owner
        // receives a push message.
        assertEquals(15, me.beans);
        assertEquals(-5, b.store.bills.get(0).amount);
        assertEquals(owner.saId, b.store.pushMessages.get(0).getString("saId"));
        // 编辑自己的抢单
        Intent edit = new Intent(a, MyGrabSingleActivity.class).putExtra("source", "2").putExtra("businessType", "3")
                .putExtra("mID", p.id).putExtra("id", bid.id).putExtra("text", bid.text).putExtra("ownerSaId", owner.saId);
        MyGrabSingleActivity e = Robolectric.buildActivity(MyGrabSingleActivity.class, edit).setup().get();
        ((EditText) e.findViewById(R.id.content)).setText("两天交货");
        e.findViewById(R.id.text_release).performClick();
        Screens.waitFor(e::isFinishing);
        assertEquals("两天交货", bid.text);
    }

    @Test
    public void usedUpBalanceIsRefused() throws Exception {
        Store.Post p = post("3");
        // Source "1" opens a new grab without topping up me's beans as
        // grabNeedsCertificationThenPaysBeans does, so the release must be refused.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MyGrabSingleActivity.class).putExtra("source", "1")
                .putExtra("businessType", "3").putExtra("mID", p.id).putExtra("ownerSaId", owner.saId);
        MyGrabSingleActivity g = Robolectric.buildActivity(MyGrabSingleActivity.class, in).setup().get();
        // A toast is raised while the form opens; waiting for it keeps that startup toast from
        // being mistaken for the result.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        ((EditText) g.findViewById(R.id.content)).setText("报价");
        g.findViewById(R.id.text_release).performClick();
        // A refused release does not finish the screen, so a fixed 300 ms run stands in for
        // waiting on isFinishing.
        Screens.run(300);
        assertEquals("您的余额不足请前往个人中心充值", ShadowToast.getTextOfLatestToast());
        assertTrue(b.store.bids.isEmpty());
    }

    @Test
    public void reportPost() throws Exception {
        Store.Post p = post("3");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ProsecutionActivity.class)
                .putExtra("businessID", p.id).putExtra("businessType", "3");
        ProsecutionActivity r = Robolectric.buildActivity(ProsecutionActivity.class, in).setup().get();
        ((EditText) r.findViewById(R.id.content)).setText("虚假信息");
        r.findViewById(R.id.text_release).performClick();
        Screens.waitFor(r::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // Accusations are kept in store.extra, so the test checks that the reason text reached it.
        assertTrue(b.store.extra.get("accusations").toString().contains("虚假信息"));
    }

    /**
     * status and price are left unset; adopting a bid fills them in later.
     */
    private Store.Bid bid(Store.Post p, Store.Account a, String text) {
        Store.Bid bid = new Store.Bid();
        bid.id = b.store.nextId();
        bid.postId = p.id;
        bid.saId = a.saId;
        bid.text = text;
        b.store.bids.add(bid);
        return bid;
    }

    /** A row of the bid tab as its adapter draws it. */
    private View row(android.widget.ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Opens the "更多" menu (and, with share, the share sheet) and returns the popup's content. */
    private View menu(Activity a, boolean share) {
        // Each call clicks the more button again and reads whichever popup was shown last; with
        // share, the share popup replaces the menu's content.
        a.findViewById(R.id.submit_btn).performClick();
        View v = popup();
        if (share) {
            v.findViewById(R.id.share).performClick();
            v = popup();
        }
        return v;
    }

    private View popup() {
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void ownerAdoptsDeletesFinishesConfirmsAndSwitchesPush() throws Exception {
        Store.Post p = post("3");
        // A third account gives two separate bids, so adopting one and deleting the other can be
        // told apart.
        Store.Account other = b.store.createAccount("13800000003", "pw");
        Store.Bid mine = bid(p, me, "我厂可做"), theirs = bid(p, other, "报价二");
        login(owner);
        OrderContentActivity a = openOrder(p);
        // 推送开关
        ((android.widget.Button) menu(a, false).findViewById(R.id.item_popupwindows_camera)).performClick();
        Screens.waitFor(() -> "推送已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, p.pushFlag);
        android.widget.Button push = (android.widget.Button) menu(a, false).findViewById(R.id.item_popupwindows_camera);
        assertEquals("开启推送", push.getText().toString());
        push.performClick();
        Screens.waitFor(() -> "推送已开启".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(p.pushFlag);
        // 抢单页：采纳一条（定价），删除另一条
        a.findViewById(R.id.rb_rob).performClick();
        android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.list_rob);
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        // Rows follow insertion order, so row 0 is mine; entering 3000 in the first price row and
        // confirming sets status "1" and price "3000", pushes to the bidder and opens the
        // GivingDialog.
        row(list, 0).findViewById(R.id.rob_adopt).performClick();
        android.app.Dialog price = ShadowDialog.getLatestDialog();
        android.widget.ListView prices = (android.widget.ListView) price.findViewById(R.id.list_price);
        ((EditText) row(prices, 0).findViewById(R.id.edit_price)).setText("3000");
        price.findViewById(R.id.text_yes).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.garnedor.mep.customView.GivingDialog);
        assertEquals("1", mine.status);
        assertEquals("3000", mine.price);
        assertEquals(me.saId, b.store.pushMessages.get(b.store.pushMessages.size() - 1).getString("saId"));
        android.app.Dialog giving = ShadowDialog.getLatestDialog();
        giving.findViewById(R.id.image_finish).performClick();
        assertTrue(!giving.isShowing());
        // 重取后采纳过的一条不再能采纳
        Screens.waitFor(() -> row(list, 0).findViewById(R.id.rob_adopt).getVisibility() == View.GONE);
        tick();
        // Row 1 is theirs; deleting it asks for confirmation through text_yes and shrinks the list
        // to one row.
        row(list, 1).findViewById(R.id.rob_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_yes).performClick();
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("成功删除抢单", ShadowToast.getTextOfLatestToast());
        assertTrue(!b.store.bids.contains(theirs));
        // 完成订单
        a.findViewById(R.id.rb_details).performClick();
        tick();
        View finish = a.findViewById(R.id.layout_bot_r_wcdd);
        assertTrue(finish.isShown());
        finish.performClick();
        Screens.waitFor(() -> "订单已结束".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", p.statusId);
        // 确认完成，得到脉点奖励
        tick();
        // Two confirmations lead to a reward dialog; confirming moves the adopted bid to status
        // "3", credits owner with 10 beans, and its final text_yes closes the activity.
        a.findViewById(R.id.layout_bot_r_jshz).performClick();
        tick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_yes).performClick();
        Screens.waitFor(() -> Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您已获得10脉点奖励"));
        assertEquals("3", mine.status);
        assertEquals(10, owner.beans);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_yes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void ownerAbandonsDemand() throws Exception {
        Store.Post p = post("4");
        login(owner);
        // Type "4" posts are shown by OrderContentActivity2, which reads its id from "sID" rather
        // than "mID".
        Activity a = open(com.garnedor.mep.activity.OrderContentActivity2.class, "sID", p.id);
        Screens.waitFor(() -> Screens.texts(a.getWindow().getDecorView()).contains("数控加工外壳"));
        // The abandon button is shown to the owner; confirming it deletes the post, leaving posts
        // empty.
        View abandon = a.findViewById(R.id.layout_bot_l_fqdd);
        assertTrue(abandon.isShown());
        abandon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_yes).performClick();
        Screens.waitFor(a::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(b.store.posts.isEmpty());
    }

    @Test
    public void sharePost() throws Exception {
        // intentWeChat is static; seeding a stale value shows that a share from this screen
        // replaces it with "order".
        OrderContentActivity.intentWeChat = "addGroup";// left over from a group share
        Store.Post p = post("3");
        login(owner);
        OrderContentActivity a = openOrder(p);
        menu(a, true).findViewById(R.id.ll1).performClick();
        // req is private and is read through reflection to inspect what was handed to the WeChat
        // SDK.
        java.lang.reflect.Field f = OrderContentActivity.class.getDeclaredField("req");
        f.setAccessible(true);
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = (com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req) f.get(a);
        assertEquals("【订单】数控加工外壳", req.message.title);
        assertEquals(com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession, req.scene);
        // 交给了微信 SDK（没装微信，SDK 的签名检查不通过）
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").toString().contains("sendReq"));
        assertEquals("order", OrderContentActivity.intentWeChat);
        menu(a, true).findViewById(R.id.ll3).performClick();
        Activity friends = Screens.nextOf(a, com.garnedor.mep.activity.ShareFriendActivity.class);
        // The friend share passes a QueryAttachment whose correlation id is the post id.
        assertEquals(p.id, ((com.garnedor.mep.attachment.QueryAttachment) friends.getIntent().getSerializableExtra("Order")).getCorrelationId());
        menu(a, true).findViewById(R.id.ll4).performClick();
        Screens.nextOf(a, com.garnedor.mep.activity.ShareTeamActivity.class);
        // the share button on the page: a share target closes the panel, and one tap opens it again
        View panel = a.findViewById(R.id.layout_botton_fx);
        // The in-page share panel starts hidden; choosing a share target hides it again, and after
        // a tick one tap opens it once more.
        assertEquals(View.GONE, panel.getVisibility());
        a.findViewById(R.id.text_yes_top).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        a.findViewById(R.id.layout_bot_fx_wx).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        tick();
        a.findViewById(R.id.text_yes_top).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void othersCannotAdoptDeleteOrShareToGroups() throws Exception {
        Store.Post p = post("3");
        // The only bid comes from a third account and the viewer is not the owner, so neither
        // adopt nor delete may show.
        bid(p, b.store.createAccount("13800000003", "pw"), "报价");
        OrderContentActivity a = openOrder(p);
        a.findViewById(R.id.rb_rob).performClick();
        android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.list_rob);
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.rob_adopt).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.rob_delete).getVisibility());
        menu(a, true).findViewById(R.id.ll4).performClick();
        // Group sharing is refused with a toast for content the viewer did not publish.
        assertEquals("只能分享自己发布的内容到脉搏群中哦~", ShadowToast.getTextOfLatestToast());
    }
}
