/*
 * Robolectric tests drive the bean balance, bill lists, package payment and group renewal screens
 * against an in-process Backend, checking both what the screens show and what the store holds
 * afterwards. setUp creates a fresh account and copies its saId, token and phone number into
 * MainActivity's static fields and the "data" preferences before any screen opens, so every screen
 * runs as that user. The PaidAlipay shadow replaces PayTask.payV2 for the whole class: with
 * PaidAlipay.paid false the real call runs, and with it true a success result quoting the order's
 * trade number comes back. Payment tests pay once unpaid and once paid, then compare the beans,
 * bills, payOrders, groupOrders and groupAllocations. WeChat results arrive through the SDK's
 * MMessageActV2 to WXPayEntryActivity.
 */
package com.garnedor.mep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garnedor.mep.Bean.BillItem;
import com.garnedor.mep.activity.BillActivity;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.InfoActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.MepBeanActivity;
import com.garnedor.mep.activity.PayActivity;
import com.garnedor.mep.activity.ServiceListActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.activity.XuFeiActivity;
import com.garnedor.mep.backend.Backend;
import com.garnedor.mep.backend.Store;
import com.garnedor.mep.fragment.IncomeFragment;
import com.garnedor.mep.fragment.OutcomeFragment;
import com.garnedor.mep.wxapi.WXPayEntryActivity;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** MEP beans, bills, paying and renewing groups. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PayTest.PaidAlipay.class, instrumentedPackages = "com.alipay.sdk.app")
public class PayTest {

    /** The test plays a user who pays in Alipay: only while paid is set, else the stand-in answers. */
    @Implements(PayTask.class)
    public static class PaidAlipay {
        /**
         * Static so that a test method can set it and the shadow instance sees it; statics outlive
         * a single test, so setUp puts it back to false.
         */
        static boolean paid;
        /** When set, the "paid" result names this trade number instead of the order's own. */
        static String replay;
        /**
         * Robolectric injects the PayTask being shadowed here, which the unpaid path needs to
         * reach the real method.
         */
        @RealObject
        PayTask real;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) throws Exception {
            // The reflector's @Direct method runs PayTask's own payV2 and skips this shadow;
            // calling real.payV2 directly would land back in this method.
            if (!paid) {
                return reflector(PayTaskReflector.class, real).payV2(orderInfo, showPayLoading);
            }
            // orderInfo arrives URL-encoded, so it is decoded before matching; for a decoded order
            // holding "out_trade_no":"abc123" the first group is abc123, and it is read only after
            // find().
            Matcher m = Pattern.compile("\"out_trade_no\":\"(\\w+)\"").matcher(URLDecoder.decode(orderInfo, "UTF-8"));
            m.find();
            // The result mirrors the shape of an app pay answer: resultStatus beside a result
            // string that wraps alipay_trade_app_pay_response and a sign.
            JSONObject response = new JSONObject().put("code", "10000").put("msg", "Success")
                    .put("out_trade_no", replay != null ? replay : m.group(1));
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).put("sign", "alipay-sign").toString());
            return result;
        }
    }

    /**
     * Mirrors payV2's signature so that reflector() can call the real implementation on the
     * injected object.
     */
    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        Map<String, String> payV2(String orderInfo, boolean showPayLoading);
    }

    /**
     * JUnit builds a new test instance per method, so these fields never carry over between tests.
     */
    private Backend b;
    private Store.Account me;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        b = Screens.backend();
        // Static screen flags and the shared progress DialogActivity would otherwise leak from the
        // previous test into this one.
        StartActivity.close = false;
        StartActivity.show = false;
        DialogActivity.dialogActivity = null;
        PaidAlipay.paid = false;
        PaidAlipay.replay = null;
        // The account has to exist first, because its saId, token and phone number fill the
        // statics and preferences below.
        me = b.store.createAccount("13800000011", "pw");
        MainActivity.saId = me.saId;
        MainActivity.token = me.token;
        MainActivity.phoneNum = me.phoneNum;
        // commit() writes synchronously, so a screen opened right after setUp already reads these
        // values.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("saId", me.saId).putString("token", me.token)
                .putString("phoneNum", me.phoneNum).putString("neteaseToken", me.neteaseToken).putString("name", "小王").commit();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> c) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static boolean shows(Activity a, String text) {
        // A text must equal one whole text on the screen; a partial match does not count.
        return Screens.texts(a.getWindow().getDecorView()).contains(text);
    }

    private static String toast() {
        // String.valueOf turns "no toast yet" into "null", so the equals calls in waitFor never
        // hit a null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beansAndPackagesOpenPay() {
        // A single 50-bean bill is what makes the balance read "50".
        b.store.bill(me, "邀请好友奖励", 50, "0");
        MepBeanActivity a = open(new Intent(app, MepBeanActivity.class), MepBeanActivity.class);
        Screens.waitFor(() -> ((TextView) a.findViewById(R.id.num)).getText().toString().equals("50"));
        GridView grid = a.findViewById(R.id.bean_grid);
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(shows(a, "320脉点"));
        // Position 1 of the three packages is the one that must carry coinSetId "2" and the
        // "30元套餐" title onto the pay screen.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        PayActivity pay = Screens.nextOf(a, PayActivity.class);
        assertTrue(shows(pay, "30元套餐"));
        assertEquals("2", pay.getIntent().getStringExtra("coinSetId"));
    }

    private PayActivity payActivity() {
        // The extras describe package 2 at price 30; rules_refusedOrderClosesTheProgress sends the
        // same extras with price 31.
        Intent i = new Intent(app, PayActivity.class).putExtra("price", "30").putExtra("coinSetId", "2")
                .putExtra("title", "标准套餐").putExtra("num1", "0").putExtra("num2", "0");
        return open(i, PayActivity.class);
    }

    @SuppressWarnings("unchecked")
    private Map<String, JSONObject> extra(String key) {
        // Returns null when the backend never stored the key, which the refused-order test checks
        // for.
        return (Map<String, JSONObject>) b.store.extra.get(key);
    }

    @Test
    public void buyPackageUnpaidThenPaid() throws Exception {
        // First round: paid is false, so the real PayTask answers; an order is recorded, the toast
        // reports the payment unfinished, and no beans are credited.
        PayActivity a = payActivity();
        a.findViewById(R.id.pay).performClick();
        Screens.waitFor(() -> toast().equals("支付未完成"));
        assertEquals(1, extra("payOrders").size());
        assertEquals(0, me.beans);

        PaidAlipay.paid = true;
        // 1100 ms are let pass before the second tap on pay.
        Screens.run(1100);
        a.findViewById(R.id.pay).performClick();
        Screens.waitFor(a::isFinishing);
        assertEquals("预计5-10分钟到账，请关注消息提醒", toast());
        // After a paid result the package credits 320 beans, and the newest bill, at index 0,
        // names the package title.
        assertEquals(320, me.beans);
        assertEquals("购买脉点套餐：标准套餐", b.store.bills.get(0).description);

        // the same paid result reported again (another order's trade number) credits nothing
        String paidOrder = b.store.bills.get(0).correlationId;
        PaidAlipay.replay = paidOrder;
        PayActivity again = payActivity();
        again.findViewById(R.id.pay).performClick();
        // Beans stay at 320 and the second pay screen stays open, so nothing was credited for the
        // replayed trade number.
        Screens.run(1500);
        assertEquals(320, me.beans);
        assertFalse(again.isFinishing());
    }

    @Test
    public void billsWithRefreshAndLoadMore() {
        // Income bills of 1 to 12 beans sum to 78 (12 × 13 / 2), the expected total; the single -5
        // bill is what turns the spending label into "5".
        for (int i = 1; i <= 12; i++) {
            b.store.bill(me, "签到奖励" + i, i, "0");
        }
        b.store.bill(me, "信息置顶", -5, "0");
        BillActivity a = open(new Intent(app, BillActivity.class), BillActivity.class);
        Screens.waitFor(() -> ((TextView) a.findViewById(R.id.num2)).getText().toString().equals("78"));
        assertEquals("5", ((TextView) a.findViewById(R.id.num)).getText().toString());
        Screens.waitFor(() -> a.getSupportFragmentManager().getFragments().size() == 2);
        IncomeFragment income = (IncomeFragment) a.getSupportFragmentManager().getFragments().get(0);
        ListView list = income.getView().findViewById(R.id.bill_list);
        ListAdapter rows = list.getAdapter();
        // The adapter count includes two extra rows besides the bills; getItem(1) is the first
        // bill, so bills start at position 1. The first page holds 10 bills, newest first.
        assertEquals(10, rows.getCount() - 2);
        assertEquals("签到奖励12", ((BillItem) rows.getItem(1)).getName());
        // 查看更多
        list.findViewById(R.id.xlistview_footer_hint_textview).performClick();
        // "查看更多" loads the remaining 2 bills, so the oldest (+1) ends up at position 12.
        Screens.waitFor(() -> rows.getCount() - 2 == 12);
        assertEquals("+ 1", ((BillItem) rows.getItem(12)).getNum());
        income.onRefresh();
        // The count is checked straight after onRefresh, with no wait, and is back to the first 10
        // bills.
        assertEquals(10, rows.getCount() - 2);

        // rb2 switches to the second fragment, whose first bill is the -5 one.
        a.findViewById(R.id.rb2).performClick();
        Screens.waitFor(() -> a.getSupportFragmentManager().getFragments().get(1).getView() != null);
        OutcomeFragment outcome = (OutcomeFragment) a.getSupportFragmentManager().getFragments().get(1);
        ListView list2 = outcome.getView().findViewById(R.id.bill_list);
        assertEquals("- 5", ((BillItem) list2.getAdapter().getItem(1)).getNum());
    }

    @Test
    public void serviceListOpensPages() {
        MepBeanActivity a = open(new Intent(app, MepBeanActivity.class), MepBeanActivity.class);
        a.findViewById(R.id.see_more).performClick();
        ServiceListActivity s = Screens.nextOf(a, ServiceListActivity.class);
        RecyclerView rv = s.findViewById(R.id.recycler_view);
        // A RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without these two calls.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        InfoActivity info = Screens.nextOf(s, InfoActivity.class);
        // The tapped row's position reaches InfoActivity as the string extra "1".
        assertEquals("1", info.getIntent().getStringExtra("position"));
    }

    /** A paid seat of me in a team (as a paid join leaves it), expiring after ms. */
    private JSONObject seat(String tid, long ms) throws Exception {
        // The team carries the name "精密加工群" plus tid, and that name is what the renewal list
        // shows, e.g. "精密加工群9001".
        NimCloud.createTeam(tid, "精密加工群" + tid, me.saId, TeamTypeEnum.Advanced, Collections.singletonList(me.saId));
        JSONObject seat = new JSONObject().put("groupAllocationId", "a" + tid).put("saId", me.saId).put("neteaseGroupId", tid)
                .put("groupId", tid).put("releaseTime", System.currentTimeMillis() + ms);
        // computeIfAbsent creates the map on the first seat; a LinkedHashMap keeps the seats in
        // the order they were added.
        @SuppressWarnings("unchecked")
        Map<String, JSONObject> seats = (Map<String, JSONObject>) b.store.extra.computeIfAbsent("groupAllocations", k -> new LinkedHashMap<String, JSONObject>());
        seats.put("a" + tid, seat);
        return seat;
    }

    /** Selects the first group (unless it still is), taps 续费, picks 3 months and the way to pay (view id), and confirms. */
    private void renew(XuFeiActivity a, int way) {
        // The group list loads after the screen opens, so nothing is tapped until the group shows.
        Screens.waitFor(() -> shows(a, "精密加工群9001"));
        if (!shows(a, "续费（1）")) {
            RecyclerView rv = a.findViewById(R.id.recycler_view);
            rv.measure(0, 0);
            rv.layout(0, 0, 480, 800);
            rv.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertTrue(shows(a, "续费（1）"));
        }
        // The dialog showing before the tap is kept, so that the wait below notices only a newly
        // opened dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.xufei).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.image2).performClick();
        // way is one of the pay choices in the dialog, R.id.ali_pay or R.id.wechat_pay.
        d.findViewById(way).performClick();
        d.findViewById(R.id.sure).performClick();
    }

    @Test
    public void renewGroupUnpaidThenPaid() throws Exception {
        // The seat expires 10 days from now (864,000,000 ms), well clear of the one-hour limit
        // that rules_signLostAndNothingToRenewAndWechatPackage checks.
        JSONObject seat = seat("9001", 10L * 24 * 3600 * 1000);
        long release = seat.getLong("releaseTime");
        XuFeiActivity a = open(new Intent(app, XuFeiActivity.class), XuFeiActivity.class);
        renew(a, R.id.ali_pay);
        Screens.waitFor(() -> extra("groupOrders") != null && extra("groupOrders").size() == 1);
        // With an unpaid result the order is recorded but the seat's releaseTime must stay exactly
        // where it was.
        Screens.run(500);
        assertEquals(release, seat.getLong("releaseTime"));
        // charged as shown: 3 months x the 1-month price
        assertEquals("共计：30.0元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());

        PaidAlipay.paid = true;
        renew(a, R.id.ali_pay);
        Screens.waitFor(() -> seat.getLong("releaseTime") > release);
        // Three calendar months come to 89 to 92 days depending on the months involved, so the
        // extension is checked within that range.
        long days = (seat.getLong("releaseTime") - release) / (24 * 3600 * 1000L);
        assertTrue(days >= 89 && days <= 92);
        // Index 1 is the second order, the paid one; the first stays from the unpaid round.
        JSONObject order = extra("groupOrders").values().toArray(new JSONObject[0])[1];
        assertEquals("2", order.getString("payType"));
        assertEquals("30.0", order.getString("amount"));
        // the list reloads with nothing selected: a tap on 续费 opens no pay dialog
        Screens.run(5500);
        Screens.waitFor(() -> shows(a, "续费") && shows(a, "精密加工群9001"));
        Dialog before = ShadowDialog.getLatestDialog();
        View xufei = a.findViewById(R.id.xufei);
        // A DOWN and UP pair at (5, 5) reaches the button through its touch handling, as a finger
        // would.
        xufei.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        xufei.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.run(1000);
        Dialog after = ShadowDialog.getLatestDialog();
        // The failure message lists the latest dialog's texts; the assertion needs the same dialog
        // as before the tap.
        assertTrue(String.valueOf(Screens.texts(after.getWindow().getDecorView())), after == before);
    }

    @Test
    public void rules_refusedOrderClosesTheProgress() {
        // a price that no longer matches the package is refused; the progress overlay must close
        Intent i = new Intent(app, PayActivity.class).putExtra("price", "31").putExtra("coinSetId", "2")
                .putExtra("title", "标准套餐").putExtra("num1", "0").putExtra("num2", "0");
        // The price 31 does not match package 2's price, which is why this order is refused.
        PayActivity a = open(i, PayActivity.class);
        a.findViewById(R.id.pay).performClick();
        DialogActivity progress = Screens.nextOf(a, DialogActivity.class);
        Screens.waitFor(progress::isFinishing);
        // No payOrders map means the refused order was never stored.
        assertEquals(null, extra("payOrders"));
        assertFalse(a.isFinishing());
    }

    /** Plays the WeChat app answering a payment with errCode. */
    private WXPayEntryActivity wechatAnswers(int errCode) {
        // The response travels in a Bundle written by PayResp.toBundle, the way the SDK carries
        // it.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        // MMessageActV2.send starts WXPayEntryActivity; Robolectric only records the start, so the
        // recorded intent is launched by hand on the next line.
        MMessageActV2.send(app, args);
        return (WXPayEntryActivity) Screens.start(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wechatPayResult() throws Exception {
        // The seat gives the renewal screen a group to renew.
        seat("9001", 10L * 24 * 3600 * 1000);
        XuFeiActivity a = open(new Intent(app, XuFeiActivity.class), XuFeiActivity.class);
        renew(a, R.id.wechat_pay);
        Screens.waitFor(() -> extra("groupOrders") != null && extra("groupOrders").size() == 1);
        Screens.run(300);
        assertEquals("weiXinPay", extra("groupOrders").values().iterator().next().getString("paymentType"));
        // Clears the intents recorded so far, so that the next recorded start is the one
        // wechatAnswers sends.
        shadowOf(app).clearNextStartedActivities();

        // errCode 0 shows a "微信支付成功" dialog; dismissing it opens a fresh renewal screen and
        // finishes both the old one and the entry screen.
        WXPayEntryActivity w = wechatAnswers(0);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("微信支付成功", shadowOf(shown).getMessage().toString());
        shown.dismiss();
        XuFeiActivity again = Screens.nextOf(w, XuFeiActivity.class);
        assertTrue(a.isFinishing());
        assertTrue(w.isFinishing());
        Screens.waitFor(() -> shows(again, "精密加工群9001"));

        // errCode -1 toasts "支付失败" and -2 toasts "用户取消"; the failure case also opens a dialog,
        // which has to be dismissed before that screen finishes.
        WXPayEntryActivity failed = wechatAnswers(-1);
        assertEquals("支付失败", toast());
        ShadowDialog.getLatestDialog().dismiss();
        Screens.waitFor(failed::isFinishing);
        wechatAnswers(-2);
        assertEquals("用户取消", toast());
    }

    @Test
    public void rules_signLostAndNothingToRenewAndWechatPackage() throws Exception {
        // a group expiring within the hour can't be renewed
        seat("9002", 30L * 60 * 1000);
        XuFeiActivity x = open(new Intent(app, XuFeiActivity.class), XuFeiActivity.class);
        Screens.waitFor(() -> x.findViewById(R.id.no_group).getVisibility() == View.VISIBLE);

        // packages can't be bought with WeChat
        PayActivity p = payActivity();
        // Choosing WeChat for a package stops at the "暂未开通" toast before any order.
        p.findViewById(R.id.wechat).performClick();
        p.findViewById(R.id.pay).performClick();
        assertEquals("暂未开通", toast());

        // a lost login sends the user to log in again
        MainActivity.token = "stale";
        MepBeanActivity a = open(new Intent(app, MepBeanActivity.class), MepBeanActivity.class);
        Intent[] next = new Intent[1];
        // Assigning into the one-element array lets the lambda hand back the intent it found;
        // unrelated started intents are skipped until the login screen shows up.
        Screens.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertEquals("diaoxian", next[0].getStringExtra("status"));
    }
}
