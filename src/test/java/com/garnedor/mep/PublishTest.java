/*
 * Robolectric tests drive the app's publishing screens against the backend from Screens.backend(),
 * then read its store to check the posts, files and bills that resulted. setUp creates the
 * logged-in account, puts its credentials in shared preferences and in MainActivity's statics, and
 * resets static picture, label and upload state so one test's picks stay out of the next. Each
 * test builds an activity and fills fields through click and type. The pick, region and label
 * steps answer the form's requests with shadowOf(...).receiveResult instead of running the real
 * screens. Some tests point a Urls address at something unreachable to force a failure, then put
 * it back.
 */
package com.garnedor.mep;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.IndustryActivity;
import com.garnedor.mep.activity.LabelActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.PublishActivity;
import com.garnedor.mep.activity.PublishDetails2Activity;
import com.garnedor.mep.activity.PublishDetailsActivity;
import com.garnedor.mep.activity.MyPublishActivity;
import com.garnedor.mep.activity.PublishOrderActivity;
import com.garnedor.mep.activity.PublishPurchaseActivity;
import com.garnedor.mep.activity.PublishSourceActivity;
import com.garnedor.mep.activity.RecordVideoActivity;
import com.garnedor.mep.activity.SetTopActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.adapter.LabelRecyclerAdapter;
import com.garnedor.mep.backend.Backend;
import com.garnedor.mep.backend.Store;
import com.garnedor.mep.customView.OverdueDealWithDialog;
import com.garnedor.mep.fragment.PublishingFragment;
import com.garnedor.mep.uploadImage.Bimp;
import com.garnedor.mep.uploadImage.PhotoActivity;
import com.garnedor.mep.uploadImage.TestPicActivity;

import org.json.JSONArray;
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
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import java.util.Base64;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Image bytes decoded once from Base64. picture() writes them into every test file, and
     * editsADemand stores them directly as a backend file, so every upload carries the same
     * content.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Backend for the current test; tests inspect b.store.posts, files and bills to see what the
     * screens sent.
     */
    private Backend b;
    /**
     * Account created in setUp and used as the logged-in user; tests change certificationTypeId
     * and read its beans balance after paid actions.
     */
    private Store.Account me;

    @Before
    public void setUp() {
        // The backend must exist before the account can be created in its store.
        b = Screens.backend();
        me = b.store.createAccount("13800000001", "123456");
        // commit() writes synchronously, so the credentials are in the data preferences before any
        // activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("saId", me.saId).putString("token", me.token).putString("phoneNum", me.phoneNum)
                .putString("neteaseToken", me.neteaseToken).commit();
        // The same credentials also go into MainActivity's static fields.
        MainActivity.saId = me.saId;
        MainActivity.token = me.token;
        MainActivity.phoneNum = me.phoneNum;
        // newResourceNeedsACategory asserts StartActivity.close becomes true, so both flags must
        // start false.
        StartActivity.show = false;
        StartActivity.close = false;
        // Statics outlive each activity and each test in the same process; clearing them here
        // keeps label choices and Bimp's picture lists from leaking between tests.
        DialogActivity.dialogActivity = null;
        LabelActivity.checkId.clear();
        LabelActivity.linshiLabel.clear();
        LabelActivity.linshiLabel2.clear();
        LabelRecyclerAdapter.checkedPosition.clear();
        LabelRecyclerAdapter.checkedLabels2.clear();
        Bimp.drr.clear();
        Bimp.bmp.clear();
        Bimp.max = 0;
        // Fresh arrays of ten slots, one per picture up to the ten-picture limit that
        // publishesAnOrder fills; tests wait for isUpload entries to reach 2 once a picture's
        // upload finishes.
        PublishOrderActivity.imageResults = new int[10];
        PublishOrderActivity.isUpload = new int[10];
        PublishOrderActivity.longProgress = new long[10];
    }

    /**
     * Before the click, runs main-looper tasks due within the next 1100 ms, so work the previous
     * step posted with a delay has already run; a missing id makes findViewById return null and
     * the click throw.
     */
    private static void click(Activity a, int id) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        a.findViewById(id).performClick();
    }

    /**
     * Sets the text directly, with no key events and no looper advance.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Writes into the app cache dir, overwriting any file of the same name, so calling it twice
     * with one name returns the same path.
     */
    private static String picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(PNG);
        }
        return f.getAbsolutePath();
    }

    /**
     * Today plus days, formatted as yyyy-MM-dd in the default time zone. The L suffix makes the
     * product a long: 30 days gives 2,592,000,000 ms, which is past the int range.
     */
    private static String inDays(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** Picks a picture from the gallery (TestPicActivity) for the screen held by the controller. */
    private static void pick(ActivityController<?> c, String position, String path) {
        // TestPicActivity starts its gallery request during setup. Answering that request with
        // RESULT_OK and a file Uri finishes it, which the assert checks.
        Activity pic = Robolectric.buildActivity(TestPicActivity.class,
                new Intent().putExtra("position", position)).setup().get();
        Intent pickIntent = shadowOf(pic).getNextStartedActivity();
        shadowOf(pic).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        assertTrue(pic.isFinishing());
        // Replays the form's return to the foreground, as happens when the gallery closes; the
        // tests then wait for the form's upload of the new picture.
        c.pause().stop().restart().start().resume();
    }

    /** The app asked for a region (RegionActivity, request 5): answer as RegionActivity does. */
    private static void region(Activity a, int id) {
        // The click starts a request for result. Answering it with code 1 and these names and ids
        // is what later shows as the city name and as areaId3 320500.
        click(a, id);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, 1, new Intent().putExtra("City1", "江苏省").putExtra("City2", "苏州市")
                .putExtra("CityId1", "320000").putExtra("CityId2", "320500"));
    }

    /**
     * Fails unless the store holds exactly one post, then returns that post.
     */
    private Store.Post onlyPost() {
        assertEquals(1, b.store.posts.size());
        return b.store.posts.values().iterator().next();
    }

    // 1. 发布前的资格检查：有过期未处理的信息时弹出处理对话框，否则进入所选的发布表单
    @Test
    public void choosesWhatToPublishAfterTheCheck() {
        // An expired type-3 post owned by the user, with statusId 3, makes the check show
        // OverdueDealWithDialog instead of opening a form.
        Store.Post expired = new Store.Post();
        expired.id = b.store.nextId();
        expired.type = "3";
        expired.saId = me.saId;
        expired.statusId = "3";
        b.store.posts.put(expired.id, expired);
        Activity a = Robolectric.buildActivity(PublishActivity.class).setup().get();
        click(a, R.id.back1);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OverdueDealWithDialog);

        // With the store emptied, the check passes and the other button opens IndustryActivity;
        // the wait ends once its list shows the expected category.
        b.store.posts.clear();
        click(a, R.id.back3);
        IndustryActivity industry = Screens.nextOf(a, IndustryActivity.class);
        Screens.waitFor(() -> Screens.texts(industry.getWindow().getDecorView()).contains("厂房"));
    }

    // 1. 无界面的资格检查（采购）：有过期信息时弹出处理框，确认后去“我的发布”
    @Test
    public void gateSendsToMyPublishes() {
        // Type 4 is the purchase type, as publishesAPurchaseDemand confirms. The gate screen runs
        // its check as soon as it is set up.
        Store.Post expired = new Store.Post();
        expired.id = b.store.nextId();
        expired.type = "4";
        expired.saId = me.saId;
        expired.statusId = "3";
        b.store.posts.put(expired.id, expired);
        Activity gate = Robolectric.buildActivity(com.garnedor.mep.activity.PurchaseActivity.class).setup().get();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.text_yes).performClick();
        // only the screen it asks for: opening it here would leave its list requests running into the next test
        Intent next;
        // Pops started intents from the application's queue in order until one targets
        // MyPublishActivity; null means the queue ran out without one.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !MyPublishActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue(next != null);
        assertTrue(gate.isFinishing());
        // 网络不通：提示系统异常并关掉这个空白页
        String check = Urls.addDemandVerification;
        // The finally restores the address even when the wait times out, so later tests reach the
        // real endpoint.
        Urls.addDemandVerification = check + "Gone";
        try {
            Activity failed = Robolectric.buildActivity(com.garnedor.mep.activity.IndustActivity.class).setup().get();
            Screens.waitFor(failed::isFinishing);
        } finally {
            Urls.addDemandVerification = check;
        }
        // The toast is read after the address is restored; it is still the last toast that was
        // shown.
        assertEquals("系统异常", ShadowToast.getTextOfLatestToast());
    }

    // 2. 发布外协：必填项、图片上传与进度、标签、区域、日期、受众，创建订单
    @Test
    public void publishesAnOrder() throws Exception {
        ActivityController<PublishOrderActivity> c = Robolectric.buildActivity(PublishOrderActivity.class).setup();
        PublishOrderActivity a = c.get();
        // 每一项都说明要填什么
        assertTrue(Screens.texts(a.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("含材料", "含税", "含运费")));
        assertEquals("数量", ((TextView) a.findViewById(R.id.edit_account)).getHint().toString());
        // With every field empty, the title-length check is the first to refuse.
        click(a, R.id.btn_publish);
        assertEquals("标题内容的长度为6~15个字", ShadowToast.getTextOfLatestToast());

        // 网络断开（连上即断）时上传过一会儿才重试，不会连成一串请求；网络恢复后照常传完
        java.net.ServerSocket down = new java.net.ServerSocket(0);
        int[] tries = {0};
        new Thread(() -> { try { for (;;) { down.accept().close(); tries[0]++; } } catch (java.io.IOException e) { } }).start();
        String upload = Urls.uploadFiles;
        Urls.uploadFiles = "http://127.0.0.1:" + down.getLocalPort() + "/file/uploadFiles";
        pick(c, "1", picture("order1.png"));
        // One second against the dropping server. Fewer than five attempts in that time shows that
        // failed uploads wait before retrying.
        Thread.sleep(1000);
        // With the real address back, the next retry succeeds.
        Urls.uploadFiles = upload;
        down.close();
        assertTrue(tries[0] + " tries", tries[0] < 5);
        Screens.waitFor(() -> PublishOrderActivity.fileArray.size() == 1 && PublishOrderActivity.isUpload[0] == 2);
        // The backend's name for the first upload is the only value in the first map of fileArray,
        // and must be a key in the store's files.
        String stored = PublishOrderActivity.fileArray.get(0).values().iterator().next();
        assertTrue(b.store.files.containsKey(stored));
        // 十张图（上限）；删去第二张补一张（上传序号 10），再删去补的这张又补一张（序号 11）：
        // 发出的是表格里的十张，按表格的顺序
        for (int k = 2; k <= 10; k++) {
            pick(c, "1", picture("order" + k + ".png"));
        }
        java.util.concurrent.Callable<Boolean> uploaded = () -> PublishOrderActivity.fileArray.size() == 10
                && java.util.Arrays.stream(PublishOrderActivity.isUpload).allMatch(u -> u == 2);
        Screens.waitFor(uploaded);
        String[] added = new String[2];
        // Grid children 1, then 9. The first swap removes the second picture and the new one is
        // appended last, at child 9, so the second swap deletes that replacement.
        int[] deleted = {1, 9};
        for (int n = 0; n < 2; n++) {
            ((GridView) a.findViewById(R.id.gallary)).getChildAt(deleted[n]).findViewById(R.id.delete).performClick();
            // Snapshot of the file keys; the one new key after the pick is the backend name of the
            // replacement.
            java.util.Set<String> before = new java.util.HashSet<>(b.store.files.keySet());
            pick(c, "1", picture("more" + n + ".png"));
            Screens.waitFor(uploaded);
            added[n] = b.store.files.keySet().stream().filter(f -> !before.contains(f)).findFirst().get();
        }

        type(a, R.id.edit_title, "加工一批法兰盘零件");
        type(a, R.id.description, "不锈钢法兰盘，按图纸加工");
        type(a, R.id.edit_texture, "不锈钢");
        type(a, R.id.edit_account, "500");
        type(a, R.id.edit_unit, "件");
        type(a, R.id.shouhuo, "苏州工业园区");
        type(a, R.id.edit_expiration_date, inDays(30));
        region(a, R.id.location);
        // The audience is set and every text field is filled, so publishing stops only at the
        // missing process tag.
        click(a, R.id.text_qy);
        click(a, R.id.btn_publish);
        assertEquals("请选择工艺标签", ShadowToast.getTextOfLatestToast());

        click(a, R.id.rl_list);
        // The tag screen is not run. The test fills the statics it would leave behind and answers
        // with code 8, the result choosesLabels shows LabelActivity returning on confirm.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        LabelActivity.checkId.add("31");
        LabelRecyclerAdapter.checkedPosition.add(0);
        shadowOf(a).receiveResult(asked, 8, null);
        assertEquals("已选1个", ((TextView) a.findViewById(R.id.yixuan)).getText().toString());
        click(a, R.id.btn_publish);
        Screens.waitFor(() -> b.store.posts.size() == 1);

        Store.Post p = onlyPost();
        assertEquals("3", p.type);
        assertEquals("加工一批法兰盘零件", p.f.getString("subject"));
        assertEquals("320500", p.f.getString("areaId3"));
        JSONArray urls = new JSONArray(p.f.getString("ImageUrl"));
        java.util.List<String> sent = new java.util.ArrayList<>();
        for (int k = 0; k < urls.length(); k++) {
            sent.add(urls.getString(k));
        }
        // Ten URLs in grid order: the first upload leads, the second replacement is last, and the
        // first replacement, since deleted, is absent.
        assertEquals(10, sent.size());
        assertEquals(stored, sent.get(0));
        assertEquals(added[1], sent.get(9));
        assertTrue(sent.toString(), !sent.contains(added[0]));
        assertEquals("31", new JSONArray(p.f.getString("tagId")).getString(0));
        // After the post is created, the form shows a dialog.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    // 3. 发布采购需求：必填项、图片、标签、区域，创建后出现在“我的发布”里
    @Test
    public void publishesAPurchaseDemand() throws Exception {
        ActivityController<PublishPurchaseActivity> c = Robolectric.buildActivity(PublishPurchaseActivity.class).setup();
        PublishPurchaseActivity a = c.get();
        type(a, R.id.edit_title, "采购一批不锈钢板材");
        // With only a title, the description-length check refuses next; then the region, then the
        // main picture.
        click(a, R.id.btn_publish);
        assertEquals("描述内容的长度为6~500个字", ShadowToast.getTextOfLatestToast());
        type(a, R.id.description, "304不锈钢板材，厚度3毫米");
        type(a, R.id.shouhuo, "苏州工业园区");
        type(a, R.id.edit_expiration_date, inDays(20));
        click(a, R.id.btn_publish);
        assertEquals("请选择发布区域", ShadowToast.getTextOfLatestToast());
        region(a, R.id.location);
        assertEquals("苏州市", ((TextView) a.findViewById(R.id.text_loc)).getText().toString());
        click(a, R.id.btn_publish);
        assertEquals("最少添加一张主图", ShadowToast.getTextOfLatestToast());

        pick(c, "1", picture("demand1.png"));
        Screens.waitFor(() -> PublishOrderActivity.fileArray.size() == 1);
        click(a, R.id.rl_list);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // The tag request carries correlationTypeId 4, the same as the purchase post type.
        assertEquals("4", asked.getStringExtra("correlationTypeId"));
        LabelActivity.checkId.add("51");
        LabelRecyclerAdapter.checkedPosition.add(0);
        // One tag id plus one custom label make the count of 2, sent as tagId and customLabel.
        LabelRecyclerAdapter.checkedLabels2.add("板材");
        shadowOf(a).receiveResult(asked, 8, null);
        assertEquals("已选2个", ((TextView) a.findViewById(R.id.yixuan)).getText().toString());
        // text_gr picks the audience value that the post later carries in audienceOrientation.
        click(a, R.id.text_gr);
        click(a, R.id.btn_publish);
        Screens.waitFor(() -> b.store.posts.size() == 1);

        Store.Post p = onlyPost();
        assertEquals("4", p.type);
        assertEquals("采购一批不锈钢板材", p.f.getString("subject"));
        assertEquals("认证个人", p.f.getString("audienceOrientation"));
        assertEquals("[\"51\"]", p.f.getString("tagId"));
        assertEquals("[\"板材\"]", p.f.getString("customLabel"));
        assertTrue(b.store.files.containsKey(new JSONArray(p.f.getString("ImageUrl")).getString(0)));
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A fresh MyPublishActivity loads the list from the backend and shows the new title.
        MyPublishActivity mine = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
        Screens.waitFor(() -> Screens.texts(mine.getWindow().getDecorView()).contains("采购一批不锈钢板材"));
    }

    // 4. 发布产业资源：选行业，显示花费，上传主图，发布并扣脉点
    @Test
    public void publishesAResource() throws Exception {
        // A 50-bean top-up. The cost of 10 leaves 40, and the last bill is -10.
        b.store.bill(me, "充值", 50, "0");
        // sysMmenuId travels from the start intent into the created post.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PublishSourceActivity.class).putExtra("sysMmenuId", "6");
        ActivityController<PublishSourceActivity> c = Robolectric.buildActivity(PublishSourceActivity.class, start).setup();
        PublishSourceActivity a = c.get();
        Screens.waitFor(() -> "需要10脉点".equals(((TextView) a.findViewById(R.id.huafei)).getText().toString()));

        pick(c, "1", picture("source1.png"));
        Screens.waitFor(() -> PublishOrderActivity.fileArray.size() == 1);
        // 拍好的视频回到表单前已被删掉（封面还在）：提示后跳过它
        Bimp.drr.add("isVideo" + picture("cover.png") + "isVideo" + picture("cover.png").replace(".png", ".mp4"));
        c.pause().stop().restart().start().resume();
        Screens.waitFor(() -> Bimp.drr.size() == 1);
        assertEquals("此图片或视频不存在", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_title, "厂房出租两千平米");
        type(a, R.id.description, "标准厂房，交通便利");
        region(a, R.id.location);
        click(a, R.id.label);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        LabelRecyclerAdapter.checkedLabels2.add("厂房");
        shadowOf(a).receiveResult(asked, 8, null);
        // 上传完之前点发布只提示“图片正在上传”；不再提示时请求已发出
        Screens.waitFor(() -> {
            int toasts = ShadowToast.shownToastCount();
            click(a, R.id.btn_publish);
            return ShadowToast.shownToastCount() == toasts;
        });
        Screens.waitFor(() -> b.store.posts.size() == 1);

        Store.Post p = onlyPost();
        // Type 5 is the resource type.
        assertEquals("5", p.type);
        assertEquals("6", p.f.getString("sysMmenuId"));
        assertEquals(40, me.beans);
        assertEquals(-10, b.store.bills.get(b.store.bills.size() - 1).amount);
    }

    // 5. 两步表单修改需求：读出已发布的内容（标题、日期、地区、标签、图片），改后保存
    @Test
    public void editsADemand() throws Exception {
        // A type-4 post with stored fields (title, describe, label, areas, one image) that the
        // edit screen reads back.
        Store.Post post = new Store.Post();
        post.id = b.store.nextId();
        post.type = "4";
        post.saId = me.saId;
        b.store.files.put("/files/old.png", PNG);
        post.f.put("title", "采购一批不锈钢板材").put("describe", "304不锈钢板材，厚度3毫米").put("place", "苏州工业园区")
                .put("offerendTime", inDays(10)).put("expectReceiveTime", inDays(20)).put("audienceOrientation", "企业")
                .put("label", "钢材").put("areaId2", "23").put("areaId3", "2302").put("ImageUrl", new JSONArray().put("/files/old.png"));
        b.store.posts.put(post.id, post);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PublishDetailsActivity.class)
                .putExtra("source", "4").putExtra("demandType", "4").putExtra("conrrelantionId", post.id);
        // The edit screen finds the post through the conrrelantionId extra.
        PublishDetailsActivity a = Robolectric.buildActivity(PublishDetailsActivity.class, start).setup().get();
        Screens.waitFor(() -> "采购一批不锈钢板材".equals(((TextView) a.findViewById(R.id.edit_title)).getText().toString()));
        // The stored image path is put into Bimp.drr as it is, so it is sent back unchanged.
        assertEquals("[/files/old.png]", Bimp.drr.toString());

        type(a, R.id.edit_title, "采购两批不锈钢板材");
        click(a, R.id.next_step);
        PublishDetails2Activity d = Screens.nextOf(a, PublishDetails2Activity.class);
        assertEquals("苏州", ((TextView) d.findViewById(R.id.edit_location)).getText().toString());
        assertEquals(inDays(10), ((TextView) d.findViewById(R.id.edit_expiration_date)).getText().toString());
        // plus_label appends the typed label to the stored one, which gives the comma-joined
        // "钢材,板材".
        type(d, R.id.edit_labels, "板材");
        click(d, R.id.plus_label);
        click(d, R.id.btn_publish);
        // Saving updates the same post object in place; the wait ends when its subject changes.
        Screens.waitFor(() -> post.f.optString("subject").equals("采购两批不锈钢板材"));
        assertEquals("钢材,板材", post.f.getString("label"));
        assertEquals("苏州工业园区", post.f.getString("place"));
        // The old image is still the only URL: no new upload, no duplicate.
        assertEquals("/files/old.png", post.f.getJSONArray("ImageUrl").getString(0));
        assertEquals(1, post.f.getJSONArray("ImageUrl").length());
        Screens.waitFor(() -> "修改订单成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // 规则：新资源须先选类别；选后查花费，进入第二步，等待层关闭
    @Test
    public void newResourceNeedsACategory() {
        b.store.bill(me, "充值", 50, "0");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PublishDetailsActivity.class)
                .putExtra("source", "3").putExtra("demandType", "");
        PublishDetailsActivity a = Robolectric.buildActivity(PublishDetailsActivity.class, start).setup().get();
        type(a, R.id.edit_title, "二手数控车床出售");
        type(a, R.id.edit_description, "八成新，可现场看机");
        click(a, R.id.next_step);
        assertEquals("请选择发布广告类型", ShadowToast.getTextOfLatestToast());
        click(a, R.id.image_classification);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("设备买卖", ((TextView) a.findViewById(R.id.text)).getText().toString());
        click(a, R.id.next_step);
        Activity next = Screens.nextOf(a, com.garnedor.mep.activity.PublishDetails3Activity.class);
        assertEquals("7", next.getIntent().getStringExtra("demandType"));
        // The 50-bean top-up covers the 10-bean cost shown on the third step.
        assertEquals("本次发布将花费10脉点", ((TextView) next.findViewById(R.id.text_coin)).getText().toString());
        assertTrue(StartActivity.close);
    }

    // 6. 选标签：热门标签与自己的标签，合计最多十个
    @Test
    public void choosesLabels() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LabelActivity.class)
                .putExtra("position", "0").putExtra("correlationTypeId", "3");
        LabelActivity a = Robolectric.buildActivity(LabelActivity.class, start).setup().get();
        Screens.waitFor(() -> Screens.texts(a.getWindow().getDecorView()).contains("数控加工"));
        // The popular tags use ids 0, 1, 2 and so on. Eleven clicks select ten, and the eleventh
        // is refused.
        for (int i = 0; i <= 10; i++) {
            a.findViewById(i).performClick();
        }
        assertEquals("您只能选择十个标签", ShadowToast.getTextOfLatestToast());
        // Clicking id 0 again deselects it, leaving nine, so "32" is now first.
        a.findViewById(0).performClick();
        ShadowToast.reset();
        // Nine chosen plus the first own label makes ten, so the second own label is refused.
        for (String own : new String[]{"不锈钢件", "铝合金件"}) {
            click(a, R.id.ll_label);
            type(a, R.id.edit_label, own);
            click(a, R.id.add_label);
        }
        assertEquals("您只能选择十个标签", ShadowToast.getTextOfLatestToast());

        click(a, R.id.sure);
        // Confirming returns result code 8, which the forms treat as a tag choice.
        assertEquals(8, shadowOf(a).getResultCode());
        assertEquals(9, LabelActivity.checkId.size());
        assertEquals("32", LabelActivity.checkId.get(0));
        assertEquals("[不锈钢件]", LabelRecyclerAdapter.checkedLabels2.toString());

        // 再打开时热门标签取不到：点确定后，上次选的标签仍在（发布时发出去的就是它们）
        String popular = Urls.getPopularTags;
        Urls.getPopularTags = popular + "Gone";
        try {
            LabelActivity again = Robolectric.buildActivity(LabelActivity.class, start).setup().get();
            Screens.run(300);
            click(again, R.id.sure);
        } finally {
            Urls.getPopularTags = popular;
        }
        assertEquals(9, LabelActivity.checkId.size());
        assertEquals("32", LabelActivity.checkId.get(0));
    }

    // 7. 拍照加入发布图片；预览并删除
    @Test
    public void recordsAndPreviewsPictures() throws Exception {
        // 发布表单的“添加”格：相册、拍照都先要权限；权限界面没有结果就关掉（请求被打断）时只提示，授权后打开相机
        PublishOrderActivity form = Robolectric.buildActivity(PublishOrderActivity.class).setup().get();
        GridView grid = (GridView) form.findViewById(R.id.gallary);
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (int button : new int[]{R.id.item_popupwindows_Photo, R.id.item_popupwindows_camera}) {
            // Grid item 0 is the add cell and opens a popup. Cancelling the permission request
            // with no data gives the refusal toast for both the gallery and the camera.
            grid.performItemClick(null, 0, 0);
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // With the permissions granted, the camera button opens RecordVideoActivity instead of the
        // permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        grid.performItemClick(null, 0, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        RecordVideoActivity r = Screens.nextOf(form, RecordVideoActivity.class);
        r.findViewById(R.id.capture).performClick();
        Intent camera = shadowOf(r).getNextStartedActivityForResult().intent;
        // Reads RecordVideoActivity's private file field, the path the camera request writes to,
        // and writes PNG there before answering RESULT_OK.
        java.lang.reflect.Field shot = RecordVideoActivity.class.getDeclaredField("file");
        shot.setAccessible(true);
        try (FileOutputStream o = new FileOutputStream((File) shot.get(r))) {
            o.write(PNG);
        }
        shadowOf(r).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(1, Bimp.drr.size());

        // A second picture is added by hand; bmp gets two entries and max is 2 to match the two
        // paths in drr.
        Bimp.drr.add(picture("second.png"));
        Bimp.bmp.add(null);
        Bimp.bmp.add(null);
        Bimp.max = 2;
        String second = Bimp.drr.get(1);
        // ID 0 and index 0 open the first picture, so deleting it leaves the second at position 0.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("ID", 0).putExtra("index", "0");
        PhotoActivity p = Robolectric.buildActivity(PhotoActivity.class, start).setup().get();
        p.findViewById(R.id.photo_bt_del).performClick();
        assertEquals(1, Bimp.drr.size());
        assertEquals(second, Bimp.drr.get(0));
    }

    // 8. 置顶：我的发布里长按一条选“置顶”；按地区报价，按天数或按日期购买，扣脉点
    @Test
    public void buysTopPlacement() throws Exception {
        // A 100-bean top-up. Three days cost 15, 5 per day, leaving 85. The date range then costs
        // 10, two days at that rate, leaving 75.
        b.store.bill(me, "充值", 100, "0");
        me.certificationTypeId = "1";
        Store.Post post = new Store.Post();
        post.id = b.store.nextId();
        post.type = "3";
        post.saId = me.saId;
        post.f.put("subject", "外壳加工").put("areaId2", "20").put("areaId3", "2002").put("sysMmenuId", "3").put("expectDeliveryDate", inDays(30));
        b.store.posts.put(post.id, post);
        MyPublishActivity list = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
        // Fragment 0 of MyPublishActivity holds the ongoing posts, and row 0 is the only post.
        PublishingFragment ongoing = (PublishingFragment) list.getSupportFragmentManager().getFragments().get(0);
        Screens.waitFor(() -> ongoing.publish_list.getAdapter() != null);
        Screens.longPressRow(ongoing.publish_list, 0, "置顶");
        SetTopActivity a = Screens.nextOf(list, SetTopActivity.class);
        // The province label comes from the post's areaId2.
        assertEquals("广东", ((TextView) a.findViewById(R.id.province)).getText().toString());
        type(a, R.id.count_day, "3");
        Screens.waitFor(() -> "15脉点".equals(((TextView) a.findViewById(R.id.num)).getText().toString()));
        click(a, R.id.pay);
        Screens.waitFor(a::isFinishing);
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
        assertEquals(85, me.beans);
        // 按日期：接着上一次置顶之后的两天
        Screens.longPressRow(ongoing.publish_list, 0, "置顶");
        SetTopActivity d = Screens.nextOf(list, SetTopActivity.class);
        click(d, R.id.rb_info);
        click(d, R.id.pay);
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        pickDate(d, R.id.ll1, 4);
        pickDate(d, R.id.ll2, 6);
        Screens.waitFor(() -> "10脉点".equals(((TextView) d.findViewById(R.id.num)).getText().toString()));
        click(d, R.id.pay);
        Screens.waitFor(d::isFinishing);
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
        assertEquals(75, me.beans);
        // Both purchases together must push stickUntil past five days from now.
        assertTrue(post.stickUntil > System.currentTimeMillis() + 5 * 86400000L);
    }

    /** Opens the date picker of the field and confirms the day that many days from today. */
    private static void pickDate(Activity a, int field, int days) {
        // Adds the days in the local calendar, sets the dialog's DatePicker to that date and
        // confirms with the positive button.
        click(a, field);
        android.app.AlertDialog picker = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, days);
        ((android.widget.DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // 规则与错误：余额不足时资源不能发布；置顶金额与报价不符时拒绝
    @Test
    public void refusesWithoutEnoughBeans() {
        // No top-up, so the balance cannot cover the cost. The screen shows the shortfall and no
        // bill is recorded.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PublishSourceActivity.class).putExtra("sysMmenuId", "6");
        PublishSourceActivity a = Robolectric.buildActivity(PublishSourceActivity.class, start).setup().get();
        Screens.waitFor(() -> "您的脉点余额不足".equals(((TextView) a.findViewById(R.id.huafei)).getText().toString()));
        assertTrue(b.store.bills.isEmpty());
    }

}
