/*
 * Robolectric tests cover the home feed screen OldHomeActivity, region locating and picking, the
 * daily check-in dialog, guest gating and the two search screens, all against the backend from
 * Screens.backend(). Posts are seeded straight into b.store.posts by post with growing timestamps,
 * screens are built from intents, and views are clicked or touched while Screens.waitFor and
 * Screens.run let asynchronous loads finish. Started screens are read by started, which drains the
 * application's queue of started intents. Two tests point a static Urls endpoint at a path with
 * "Gone" appended and restore it in finally to cover server failures.
 */
package com.garnedor.mep;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OldHomeActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.activity.RegionActivity;
import com.garnedor.mep.activity.SearchActivity;
import com.garnedor.mep.activity.SearchActivity2;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.backend.Backend;
import com.garnedor.mep.backend.Store;
import com.garnedor.mep.customView.LoginDialog;
import com.garnedor.mep.customView.QdDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home feeds, region, check-in, guest gating and search. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Backend b;
    private Store.Account me;
    private Context app;
    /**
     * Per-instance counter that orders posts in time; JUnit makes a new instance per test, so it
     * starts at 0 each time.
     */
    private int seq;

    @Before
    public void setUp() {
        // The backend comes first because me is created in its store; unlike the group tests, no
        // IM login or "data" preferences are written here, only the statics.
        b = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        StartActivity.close = false;
        StartActivity.show = false;
        DialogActivity.dialogActivity = null;
        me = b.store.createAccount("13800000007", "pw");
        MainActivity.saId = me.saId;
        MainActivity.token = me.token;
        MainActivity.phoneNum = me.phoneNum;
    }

    /** A post as the publish screens send it (area: province id, city id). */
    private Store.Post post(String type, String subject, String area2, String area3, String... kv) throws Exception {
        Store.Post p = new Store.Post();
        p.id = b.store.nextId();
        p.type = type;
        p.saId = me.saId;
        // Insert and update times grow by 1000 per post from 1_000_000, so later posts are newer:
        // the third post gets 1_002_000.
        p.updateDate = p.insertDate = 1_000_000L + seq++ * 1000;
        p.f.put("subject", subject).put("introduction", "说明").put("areaId1", "1").put("areaId2", area2).put("areaId3", area3)
                .put("tagId", "[]").put("customLabel", "[]").put("ImageUrl", "[]");
        // kv pairs are applied after the defaults, so an "introduction" given here replaces "说明";
        // an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            p.f.put(kv[i], kv[i + 1]);
        }
        b.store.posts.put(p.id, p);
        return p;
    }

    /** The feed screen as the home tab opens it (NewHomeFragment: type 3 外协, 4 需求, 5 招商). */
    private OldHomeActivity home(String type) {
        // position is -1 for type "5" and 0 for the other types; the screen reads both extras.
        Intent intent = new Intent(app, OldHomeActivity.class).putExtra("type", type).putExtra("position", "5".equals(type) ? -1 : 0);
        return Robolectric.buildActivity(OldHomeActivity.class, intent).setup().get();
    }

    private ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_home);
    }

    private int rows(ListView l) {
        // -1 tells "no adapter yet" apart from an empty list, which the stale-token test relies
        // on.
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    private List<String> texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs 100 ms of posted work so the tap's effect is visible to the next line.
        Screens.run(100);
    }

    private void release(View v, float y) {
        // Only an ACTION_UP at x 10 and the given y is sent, as the feed's scroll view acts on
        // release; the tests release at y 10 after scrolling to the bottom for more rows and near
        // the bottom edge at the top for a refresh.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** The next screen of that class the app asked for (skipping the progress overlay). */
    private Intent started(Class<?> c) {
        Intent i;
        // Drains the queue of started intents and drops those of other classes, so a later call
        // cannot see them; it returns null when the queue runs out. started(Object.class) matches
        // nothing and just empties the queue.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void feedTabsPagingAndDetail() throws Exception {
        // Eleven type "3" posts against a page of ten: page 0 holds 外协11 down to 外协2, newest
        // first, and 外协1 only comes with page 1.
        for (int i = 1; i <= 11; i++) {
            post("3", "外协" + i, "19", "1901");
        }
        post("4", "需求钢材", "19", "1901");
        post("5", "厂房出租", "19", "1901", "sysMmenuId", "6", "introduction", "[\"大厂房\"]");
        OldHomeActivity a = home("3");
        ListView l = list(a);
        Screens.waitFor(() -> rows(l) == 10);
        assertEquals("北京", ((TextView) a.findViewById(R.id.text_region)).getText().toString());
        assertTrue(texts(a).contains("外协11"));
        // List.contains compares whole strings, so the shown 外协11 does not count as 外协1.
        assertFalse(texts(a).contains("外协1"));
        // load-more at the bottom appends page 1, then the end is reported
        View sv = a.findViewById(R.id.scrollViewExtend);
        // Runs 200 ms of posted work before the first scroll.
        Screens.run(200);
        sv.scrollTo(0, 100000);
        release(sv, 10);
        Screens.waitFor(() -> rows(l) == 11);
        assertTrue(texts(a).contains("外协1"));
        sv.scrollTo(0, 100000);
        release(sv, 10);
        // A further load-more with nothing left only shows the end toast.
        Screens.waitFor(() -> "已经全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        // pulling down at the top restarts at page 0
        sv.scrollTo(0, 0);
        release(sv, sv.getHeight() - 10);
        Screens.waitFor(() -> rows(l) == 10);
        // a tab whose first page failed is loaded (not appended to) when the user then scrolls to the bottom
        String service = Urls.getServiceList;
        // The list endpoint stays broken for one tab switch and is restored in finally, so the URL
        // comes back even if the wait throws; the wait ends once StartActivity.close is set.
        Urls.getServiceList = service + "Gone";
        try {
            click(a, R.id.text_xq);
            Screens.waitFor(() -> StartActivity.close);
        } finally {
            Urls.getServiceList = service;
        }
        // After the failed load the old ten rows stay; scrolling to the bottom then loads the
        // tab's page 0 instead of appending page 1.
        assertEquals(10, rows(l));
        sv.scrollTo(0, 100000);
        release(sv, 10);
        Screens.waitFor(() -> rows(l) == 1 && texts(a).contains("需求钢材"));
        // Tapping the same tab again keeps the single row.
        click(a, R.id.text_xq);
        Screens.waitFor(() -> rows(l) == 1 && texts(a).contains("需求钢材"));
        click(a, R.id.text_zs);
        // The 招商 tab shows the resource by its introduction text.
        Screens.waitFor(() -> rows(l) == 1 && texts(a).contains("大厂房"));
        click(a, R.id.text_rm);
        // The hot tab mixes all types: of 13 posts its first page of 10 holds both the demand and
        // the resource.
        Screens.waitFor(() -> rows(l) == 10 && texts(a).contains("需求钢材") && texts(a).contains("厂房出租"));
        // the first hot row is the newest post: the resource, opened in its detail screen
        click(a, R.id.text_dd);
        Screens.waitFor(() -> rows(l) == 10 && l.getChildCount() > 0);
        // Empties the queue so the row's detail start is the first one found; the detail screen
        // gets the post id in mID.
        started(Object.class);
        l.getChildAt(0).performClick();
        Intent detail = started(OrderContentActivity.class);
        assertEquals(b.store.posts.values().stream().filter(p -> p.f.optString("subject").equals("外协11")).findFirst().get().id,
                detail.getStringExtra("mID"));
    }

    /** Reverse geocoding answers 深圳 (HomeFragment makes a new Geocoder for each lookup). */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        /**
         * Each lookup returns one address, 广东省 with 深圳市, whatever the coordinates.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            address.setLocality("深圳市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShenzhenGeocoder.class, qualifiers = "land")
    public void regionLocatedAndPicked() throws Exception {
        post("3", "广州外协", "20", "2001");
        post("3", "深圳外协", "20", "2002");
        post("3", "北京外协", "19", "1901");
        // located in 深圳 (network fix, reverse-geocoded) with the location permission
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("flag", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        // Both providers are enabled with the same last fix, so either lookup returns at once
        // without waiting for updates.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }

        OldHomeActivity a = home("3");
        ListView l = list(a);
        // Located in 广东, the feed lists only the two posts with areaId2 "20", and the header shows
        // the province.
        Screens.waitFor(() -> rows(l) == 2);
        assertEquals("广东", ((TextView) a.findViewById(R.id.text_region)).getText().toString());
        assertFalse(texts(a).contains("北京外协"));

        // on the hot tab, pick 广东 / 深圳 in the region screen: the hot list reloads for that city
        click(a, R.id.text_rm);
        Screens.waitFor(() -> texts(a).contains("广州外协"));
        started(Object.class);
        // The region bar opens RegionActivity for a result; the test builds that screen from the
        // captured intent.
        click(a, R.id.layout_region);
        Intent pick = started(RegionActivity.class);
        RegionActivity r = Robolectric.buildActivity(RegionActivity.class, pick).setup().get();
        ListView provinces = (ListView) r.findViewById(R.id.list_region);
        Screens.run(100);
        // a chosen city that scrolls away and back (the phone is held sideways) is drawn once, still highlighted
        provinces.getChildAt(0).findViewById(R.id.layout_1).performClick();
        Screens.run(100);
        ((ViewGroup) provinces.getChildAt(0).findViewById(R.id.id_flowlayout)).getChildAt(0).performClick();
        for (int i = 0; i < 40; i++) {
            provinces.scrollListBy(i < 20 ? 50 : -50);
        }
        Screens.run(100);
        ViewGroup beijing = (ViewGroup) provinces.getChildAt(0).findViewById(R.id.id_flowlayout);
        assertEquals(1, beijing.getChildCount());
        TextView chosen = (TextView) beijing.getChildAt(0);
        assertEquals("北京", chosen.getText().toString());
        assertEquals(R.mipmap.sy24, shadowOf(chosen.getBackground()).getCreatedFromResId());
        assertEquals(app.getResources().getColor(R.color.text_white), chosen.getCurrentTextColor());
        View guangdong = null;
        for (int i = 0; i < provinces.getChildCount(); i++) {
            if (Screens.texts(provinces.getChildAt(i)).contains("广东")) {
                guangdong = provinces.getChildAt(i);
            }
        }
        // Opens the visible row whose texts include 广东.
        guangdong.findViewById(R.id.layout_1).performClick();
        Screens.run(100);
        // 深圳 is looked for in every row's flow layout, since the place of the opened row is not
        // assumed.
        for (int i = 0; i < provinces.getChildCount(); i++) {
            ViewGroup cities = (ViewGroup) provinces.getChildAt(i).findViewById(R.id.id_flowlayout);
            for (int j = 0; j < cities.getChildCount(); j++) {
                if (((TextView) cities.getChildAt(j)).getText().toString().equals("深圳")) {
                    cities.getChildAt(j).performClick();
                }
            }
        }
        // sure finishes with result code 1; receiveResult hands that result to the feed, which
        // reloads for 深圳 and drops the 广州 post.
        r.findViewById(R.id.sure).performClick();
        assertTrue(r.isFinishing());
        assertEquals(1, shadowOf(r).getResultCode());
        shadowOf(a).receiveResult(pick, 1, shadowOf(r).getResultIntent());
        Screens.waitFor(() -> rows(l) == 1 && texts(a).contains("深圳外协"));
        assertEquals("深圳", ((TextView) a.findViewById(R.id.text_region)).getText().toString());
        assertFalse(texts(a).contains("广州外协"));

        // no last fix: GPS is asked once, and its listener goes after the first fix
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            // Without last fixes the new screen requests GPS updates; one simulated fix must
            // remove that listener again.
            shadowOf(lm).setLastKnownLocation(provider, null);
        }
        home("3");
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        shadowOf(lm).simulateLocation(LocationManager.GPS_PROVIDER, fix);
        Screens.run(100);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void dailyCheckInOnce() throws Exception {
        OldHomeActivity a = home("3");
        View banner = a.findViewById(R.id.layout_hd);
        // The banner only shows once the check-in state has loaded.
        Screens.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof QdDialog);
        TextView yes = (TextView) first.findViewById(R.id.text_yes);
        // The button starts with 领取 once the dialog has loaded today's amount.
        Screens.waitFor(() -> yes.getText().toString().startsWith("领取"));
        List<String> slots = Screens.texts(first.getWindow().getDecorView());
        assertTrue(slots.containsAll(java.util.Arrays.asList("5脉点", "10脉点", "50脉点", "今天")));
        // Strips everything but digits: a button reading 领取10脉点 gives 10.
        int amount = Integer.parseInt(yes.getText().toString().replaceAll("\\D", ""));
        // a second dialog opened before the claim
        banner.performClick();
        // The second dialog loads before the first claims, so both still offer 领取.
        Dialog second = ShadowDialog.getLatestDialog();
        TextView yes2 = (TextView) second.findViewById(R.id.text_yes);
        Screens.waitFor(() -> yes2.getText().toString().startsWith("领取"));

        first.findViewById(R.id.layout_yes).performClick();
        // A claim adds exactly that amount to me.beans and closes its dialog.
        Screens.waitFor(() -> "成功领取脉点".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(first.isShowing());
        assertEquals(amount, me.beans);
        // the same day's second claim is refused
        second.findViewById(R.id.layout_yes).performClick();
        // The backend refuses the second claim of the day: no beans or bill are added and that
        // dialog stays open.
        Screens.run(800);
        assertTrue(second.isShowing());
        assertEquals(amount, me.beans);
        assertEquals(1, b.store.bills.size());
        // A dialog opened after the claim shows 今日已领取.
        banner.performClick();
        TextView yes3 = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_yes);
        Screens.waitFor(() -> yes3.getText().toString().equals("今日已领取"));
    }

    @Test
    public void guestBrowsesButIsAskedToLogIn() throws Exception {
        // saId "-1" with an empty token makes the feed treat the user as a guest.
        MainActivity.saId = "-1";
        MainActivity.token = "";
        post("3", "外协零件", "19", "1901");
        OldHomeActivity a = home("3");
        ListView l = list(a);
        Screens.waitFor(() -> rows(l) == 1 && l.getChildCount() == 1);
        // Each of search, a feed row and the region bar opens a LoginDialog instead of its screen,
        // and the region screen is never started.
        for (View v : new View[]{a.findViewById(R.id.layout_search), l.getChildAt(0), a.findViewById(R.id.layout_region)}) {
            v.performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(null, started(RegionActivity.class));
        // Confirming the dialog opens LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_yes).performClick();
        assertTrue(started(LoginActivity.class) != null);
    }

    @Test
    public void searchByTagAndKeyword() throws Exception {
        // A tagged type "3" post, a type "3" post with custom label 钣金 and a type "4" demand; the
        // search screen loads 6 hot tags.
        post("3", "轴承外协", "20", "2002", "tagId", "[\"32\"]");
        post("3", "钣金机箱", "19", "1901", "customLabel", "[\"钣金\"]");
        post("4", "采购轴承", "19", "1901");
        Intent intent = new Intent(app, SearchActivity.class).putExtra("areaID1", "").putExtra("areaID2", "")
                .putExtra("areaID3", "").putExtra("type", "2");
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ViewGroup tags = (ViewGroup) s.findViewById(R.id.id_flowlayout);
        Screens.waitFor(() -> tags.getChildCount() == 6);
        ListView results = (ListView) s.findViewById(R.id.list_results);
        // Tapping the 钣金 tag lists two posts, the tagged one and the one labelled 钣金.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((TextView) tags.getChildAt(i)).getText().toString().equals("钣金")) {
                tags.getChildAt(i).performClick();
            }
        }
        Screens.waitFor(() -> results.getVisibility() == View.VISIBLE && rows(results) == 2);
        assertTrue(texts(s).containsAll(java.util.Arrays.asList("轴承外协", "钣金机箱")));
        // a typed keyword searches the titles and is kept in the history
        EditText box = (EditText) s.findViewById(R.id.et_search);
        // A typed keyword searches titles across types: 轴承 matches the outsourcing post and the
        // demand but not the 钣金 post, and is stored in preferences "zhu" under "record".
        box.setText("轴承");
        s.findViewById(R.id.image_yes).performClick();
        Screens.waitFor(() -> rows(results) == 2 && texts(s).contains("采购轴承"));
        assertFalse(texts(s).contains("钣金机箱"));
        assertTrue(app.getSharedPreferences("zhu", Context.MODE_PRIVATE).getString("record", "").contains("轴承"));
        // the clear button empties the box and shows the tags and the history again
        s.findViewById(R.id.image_remove).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("轴承", ((ListView) s.findViewById(R.id.list_record)).getAdapter().getItem(0));
        // an empty keyword is refused: nothing is searched or kept
        s.findViewById(R.id.image_yes).performClick();
        Screens.run(300);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("[{\"strRecord\":\"轴承\"}]", app.getSharedPreferences("zhu", Context.MODE_PRIVATE).getString("record", ""));
        // a second keyword joins the history; with it deleted from the box, tapping the first entry searches it again
        box.setText("钣金");
        s.findViewById(R.id.image_yes).performClick();
        Screens.waitFor(() -> results.getVisibility() == View.VISIBLE && texts(s).contains("钣金机箱"));
        box.setText("");
        Screens.run(300);
        ListView record = (ListView) s.findViewById(R.id.list_record);
        // A raw down and up at y 5 hit the first history row, which holds 轴承; the box is filled
        // with it and the search runs again.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 5, 0));
        release(record, 5);
        Screens.waitFor(() -> results.getVisibility() == View.VISIBLE && texts(s).contains("采购轴承"));
        assertEquals("轴承", box.getText().toString());
        assertEquals(2, record.getCount());

        // a tag of a detail screen lists its posts (SearchActivity2)
        Intent byTag = new Intent(app, SearchActivity2.class).putExtra("areaID1", "1").putExtra("areaID2", "19")
                .putExtra("areaID3", "").putExtra("type", "3").putExtra("text", "钣金");
        // SearchActivity2 with text 钣金 and areaID2 "19" lists the one matching post under the 订单详情
        // heading.
        SearchActivity2 s2 = Robolectric.buildActivity(SearchActivity2.class, byTag).setup().get();
        ListView l2 = (ListView) s2.findViewById(R.id.listview);
        Screens.waitFor(() -> rows(l2) == 1);
        assertTrue(texts(s2).containsAll(java.util.Arrays.asList("订单详情", "钣金机箱")));
    }

    @Test
    public void rules_hotTagsUnreachableFreeTheScreen() {
        String hot = Urls.getHotTagList;
        // Urls fields are static, so the broken URL is restored in finally for later tests even
        // when an assertion throws.
        Urls.getHotTagList = hot + "Gone";
        try {
            Intent intent = new Intent(app, SearchActivity.class).putExtra("areaID1", "").putExtra("areaID2", "")
                    .putExtra("areaID3", "").putExtra("type", "2");
            SearchActivity s = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
            // With the hot tags unreachable the progress screen still finishes, so the search
            // screen is not left covered.
            DialogActivity progress = Screens.nextOf(s, DialogActivity.class);
            Screens.waitFor(progress::isFinishing);
            // once the server answers again, refreshing brings the tags
            Urls.getHotTagList = hot;
            // image_refresh asks for the tags again, and with the endpoint back all 6 arrive.
            s.findViewById(R.id.image_refresh).performClick();
            ViewGroup tags = (ViewGroup) s.findViewById(R.id.id_flowlayout);
            Screens.waitFor(() -> tags.getChildCount() == 6);
        } finally {
            Urls.getHotTagList = hot;
        }
    }

    @Test
    public void rules_signNoLongerValidGoesToLogin() throws Exception {
        // A token the backend does not accept: the feed sends the user to LoginActivity with
        // status "diaoxian" and never sets a list adapter.
        MainActivity.token = "stale";
        OldHomeActivity a = home("4");
        Screens.waitFor(() -> {
            Intent i = started(LoginActivity.class);
            return i != null && "diaoxian".equals(i.getStringExtra("status"));
        });
        assertEquals(-1, rows(list(a)));
    }
}
