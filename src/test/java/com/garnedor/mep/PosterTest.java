/*
 * Robolectric tests open a post's screens against an in-process Backend: picking it from the home
 * list, the poster's profile, saving a QR card, the full-screen picture pager and video player
 * with their storage permission, leaving a message, sending the post as a card into chat, and
 * dialling. setUp creates two accounts, owner who publishes and me who views, and signs me in
 * through MainActivity's statics and the "data" preferences. post() writes posts straight into the
 * store; resource() also stores three files and a type "5" post whose imageUrl groups point at
 * them. answer() and started() stand in for the user's permission choice and read back which
 * screens were started.
 */
package com.garnedor.mep;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.os.Environment;

import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.ErWeiMaActivity;
import com.garnedor.mep.activity.FangdaActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.MovePicActivity;
import com.garnedor.mep.activity.MyGrabSingleActivity;
import com.garnedor.mep.activity.OldHomeActivity;
import com.garnedor.mep.activity.OrderContentActivity2;
import com.garnedor.mep.activity.OrderContentActivity3;
import com.garnedor.mep.activity.PersonalIntroduceActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.attachment.QueryAttachment;
import com.garnedor.mep.backend.Backend;
import com.garnedor.mep.backend.Store;
import com.netease.nim.uikit.session.ChatActivity;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post's poster, media, QR card, messages, chat and dial, and opening 需求 and 招商 from their lists. */
@RunWith(RobolectricTestRunner.class)
public class PosterTest {
    /**
     * Built fresh for each test method, like the whole test instance.
     */
    private Backend b;
    private Store.Account owner, me;
    private android.app.Application app;

    @Before
    public void setUp() {
        b = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        StartActivity.close = false;
        StartActivity.show = false;
        DialogActivity.dialogActivity = null;
        owner = b.store.createAccount("13800000001", "pw");
        // owner's nickName and describe are the texts that posterProfileAndQrCard expects on the
        // profile screen.
        owner.nickName = "王厂长";
        owner.describe = "精密加工厂";
        // me is the viewer; only me's credentials go into the statics and preferences below.
        me = b.store.createAccount("13800000002", "pw");
        MainActivity.saId = me.saId;
        MainActivity.token = me.token;
        MainActivity.phoneNum = me.phoneNum;
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("saId", me.saId)
                .putString("token", me.token).putString("phoneNum", me.phoneNum).commit();
    }

    /** A post as the publish screens send it (资源: imageUrl groups and introductions). */
    private Store.Post post(String type, String subject, String... kv) throws Exception {
        // The id comes from the store's own counter, and the post is stored under that id, which
        // is how the screens find it through the adID extra.
        Store.Post p = new Store.Post();
        p.id = b.store.nextId();
        p.type = type;
        p.saId = owner.saId;
        p.f.put("subject", subject).put("introduction", "铝合金外壳").put("areaId1", "1").put("areaId2", "19").put("areaId3", "1901")
                .put("tagId", "[]").put("customLabel", "[\"厂房\"]").put("ImageUrl", "[]").put("sysMmenuId", "6");
        // Pairs are applied after the defaults, so a key given here replaces its default; kv must
        // hold an even number of strings.
        for (int i = 0; i < kv.length; i += 2) {
            p.f.put(kv[i], kv[i + 1]);
        }
        b.store.posts.put(p.id, p);
        return p;
    }

    private Store.Post resource() throws Exception {
        // v.mp4 has three bytes, which fullScreenImagesAndVideo later checks as the size of the
        // cached copy.
        b.store.files.put("/files/a.jpg", new byte[]{1});
        b.store.files.put("/files/b.jpg", new byte[]{2});
        b.store.files.put("/files/v.mp4", new byte[]{3, 4, 5});
        // The imageUrl groups are video plus a.jpg, video only, and b.jpg; so the gallery pictures
        // are a.jpg and b.jpg, and the first group alone fills the detail media list.
        return post("5", "厂房出租", "introduction", "[\"标准厂房\",\"车间视频\",\"二号车间\"]", "contactNum", "13912345678",
                "imageUrl", "[[\"/files/v.mp4\",\"/files/a.jpg\"],[\"/files/v.mp4\"],[\"/files/b.jpg\"]]");
    }

    private List<String> texts(Activity a) {
        // Returns every text under the window's decor view; list contains() then needs exact
        // equality.
        return Screens.texts(a.getWindow().getDecorView());
    }

    private void click(View v) {
        v.performClick();
        // Runs 100 ms after the click, so work the click schedules has happened before the test
        // checks it.
        Screens.run(100);
    }

    /** The 招商 resource, opened as the home list opens it. */
    private OrderContentActivity3 open(Store.Post p) {
        // The area and business type extras come with the id, as the list passes them.
        Intent in = new Intent(app, OrderContentActivity3.class).putExtra("adID", p.id).putExtra("AreaName", "北京")
                .putExtra("businessType", "5");
        OrderContentActivity3 a = Robolectric.buildActivity(OrderContentActivity3.class, in).setup().get();
        // The detail loads asynchronously, so the post's subject showing is what marks it loaded.
        Screens.waitFor(() -> texts(a).contains(p.f.getString("subject")));
        return a;
    }

    /** Taps the only row of the list once it shows the text. */
    private void openRow(Activity h, ListView l, String text) {
        Screens.waitFor(() -> {
            // getChildCount() > 0 is needed because a row view exists only after the list is laid
            // out; the click happens inside the condition, so it lands on the first pass where the
            // single row is present.
            boolean shown = l.getAdapter() != null && l.getAdapter().getCount() == 1 && texts(h).contains(text) && l.getChildCount() > 0;
            if (shown) {
                l.getChildAt(0).performClick();
            }
            return shown;
        });
    }

    @Test
    public void openDemandAndResourceFromList() throws Exception {
        // A type "4" post is a demand and the resource is type "5"; each tab's list must hold
        // exactly one row.
        post("4", "采购钢材");
        Store.Post r = resource();
        Intent in = new Intent(app, OldHomeActivity.class).putExtra("type", "3").putExtra("position", 0);
        OldHomeActivity h = Robolectric.buildActivity(OldHomeActivity.class, in).setup().get();
        ListView l = (ListView) h.findViewById(R.id.list_home);
        Screens.waitFor(() -> l.getAdapter() != null && texts(h).contains("北京"));
        // text_xq switches the list to demands, text_zs below to 招商, and the same ListView is
        // reused for both.
        click(h.findViewById(R.id.text_xq));
        openRow(h, l, "采购钢材");
        OrderContentActivity2 d = Screens.nextOf(h, OrderContentActivity2.class);
        Screens.waitFor(() -> texts(d).contains("采购钢材"));
        assertTrue(texts(d).toString(), texts(d).contains("铝合金外壳") && texts(d).contains("厂房"));

        h.findViewById(R.id.text_zs).performClick();
        openRow(h, l, "厂房出租");
        OrderContentActivity3 a = Screens.nextOf(h, OrderContentActivity3.class);
        Screens.waitFor(() -> texts(a).contains("厂房出租"));
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("标准厂房") && t.contains("厂房") && t.contains(r.id) && t.contains("留言（0）"));
        // Two media rows come from the first imageUrl group, its video and a.jpg.
        assertEquals(2, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        // Opening the detail once raises the post's read count to 1.
        assertEquals(1, r.readCount);
    }

    @Test
    public void posterProfileAndQrCard() throws Exception {
        Store.Post r = resource();
        // With one type "3" post and the resource, the profile counts come out as 1, 0 and 1.
        post("3", "外协订单");
        OrderContentActivity3 a = open(r);
        click(a.findViewById(R.id.image_portrait));
        PersonalIntroduceActivity p = Screens.nextOf(a, PersonalIntroduceActivity.class);
        Screens.waitFor(() -> texts(p).contains("王厂长"));
        assertTrue(texts(p).toString(), texts(p).containsAll(java.util.Arrays.asList("外协订单: 1", "采购和需求: 0", "产业资源: 1", "精密加工厂")));

        click(a.findViewById(R.id.erweima));
        ErWeiMaActivity q = Screens.nextOf(a, ErWeiMaActivity.class);
        // the card that is saved: the resource's number, title, place and its QR code
        List<String> card = Screens.texts(q.findViewById(R.id.rl2));
        assertTrue(card.toString(), card.containsAll(java.util.Arrays.asList("资源单号:" + r.id, "厂房出租")));
        Screens.waitFor(() -> ((android.widget.ImageView) q.findViewById(R.id.erweima2)).getDrawable() != null);
        click(q.findViewById(R.id.submit_btn));
        // Write permission is granted before the save option is tapped, so saving goes ahead
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the popup's 保存到相册
        View save = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo);
        assertEquals("保存到相册", ((TextView) save).getText().toString());
        click(save);
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        // The card is inserted into the external images collection, and the drawing cache of the
        // card view must hold a non-empty bitmap.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        android.graphics.Bitmap saved = q.findViewById(R.id.rl2).getDrawingCache();
        assertTrue(saved != null && saved.getWidth() > 0);
    }
    /** The pager dialog's "n/m" under the picture. */
    private String index() {
        // Reads the index label of the latest dialog, the picture pager.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.imag_pager_index)).getText().toString();
    }

    /** Answers the screen's last permission request as the user does. */
    private void answer(Activity a, int result) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // Every requested permission gets the same answer, e.g. two permissions denied give
        // {DENIED, DENIED}.
        int[] results = new int[req.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application as well keeps later permission checks in line
            // with the callback's answer.
            shadowOf(app).grantPermissions(req.requestedPermissions);
        }
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        Screens.run(100);
    }

    /** The next screen started for the action, if any. */
    private Intent started(String action) {
        Intent i;
        // Intents that don't match are consumed and lost, so each call looks only at starts
        // recorded since the last call.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void fullScreenImagesAndVideo() throws Exception {
        OrderContentActivity3 a = open(resource());
        ListView media = (ListView) a.findViewById(R.id.listview);
        // rows: the video, then the picture; the second group's picture follows in the gallery
        media.performItemClick(null, 1, 1);
        MovePicActivity m = Screens.nextOf(a, MovePicActivity.class);
        assertEquals("1/2", index());
        ((android.support.v4.view.ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.imag_pager)).setCurrentItem(1);
        assertEquals("2/2", index());
        m.onBackPressed();
        assertTrue(m.isFinishing());
        // the group rows: a video, then a picture, which follows the main picture in the gallery
        ((ListView) a.findViewById(R.id.group_list)).performItemClick(null, 1, 1);
        Screens.nextOf(a, MovePicActivity.class);
        assertEquals("2/2", index());

        // Position 0 is the video; it plays only after the storage permission is answered.
        media.performItemClick(null, 0, 0);
        FangdaActivity f = Screens.nextOf(a, FangdaActivity.class);
        answer(f, PackageManager.PERMISSION_GRANTED);
        VideoView v = (VideoView) f.findViewById(R.id.videoview);
        Screens.waitFor(() -> v.getVisibility() == View.VISIBLE);
        assertTrue(v.isPlaying());
        // The file name from the URL is cached under JCamera in external storage, and the player
        // plays that local copy.
        File cached = new File(Environment.getExternalStorageDirectory(), "JCamera/v.mp4");
        assertEquals(cached.getPath(), shadowOf(v).getVideoPath());
        assertEquals(3, cached.length());

        // 视频下载失败（服务器上已没有）：提示后预览图和播放键回来（不是一片空白）
        f.onBackPressed();
        // Deleting the cache and the server file forces a fresh download that fails.
        assertTrue(cached.delete());
        b.store.files.remove("/files/v.mp4");
        media.performItemClick(null, 0, 0);
        FangdaActivity g = Screens.nextOf(a, FangdaActivity.class);
        Screens.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, g.findViewById(R.id.bigImage).getVisibility());
        assertEquals(View.VISIBLE, g.findViewById(R.id.isVideo).getVisibility());
    }

    /** A cached video plays once read access is granted; without it nothing plays. */
    @Test
    public void cachedVideoNeedsStorageAccess() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "JCamera");
        dir.mkdirs();
        // The file is cached before the screen opens, so nothing is downloaded and only the read
        // permission decides whether it plays.
        java.nio.file.Files.write(new File(dir, "c.mp4").toPath(), new byte[]{1});
        Intent in = new Intent(app, FangdaActivity.class).putExtra("url", "/files/c.mp4");
        FangdaActivity f = Robolectric.buildActivity(FangdaActivity.class, in).setup().get();
        VideoView v = (VideoView) f.findViewById(R.id.videoview);
        // Denied: a toast, nothing playing, and the preview image still showing.
        answer(f, PackageManager.PERMISSION_DENIED);
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(!v.isPlaying() && v.getVisibility() != View.VISIBLE && f.findViewById(R.id.bigImage).getVisibility() == View.VISIBLE);
        answer(f, PackageManager.PERMISSION_GRANTED);
        assertTrue(v.isPlaying() && v.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, f.findViewById(R.id.bigImage).getVisibility());
    }

    @Test
    public void leaveMessageChatAndDial() throws Exception {
        Store.Post r = resource();
        // me gets 10 beans before leaving a message.
        me.beans = 10;
        // Signs me in to the chat SDK, so sending the card can succeed.
        Screens.imLogin(me);
        OrderContentActivity3 a = open(r);
        click(a.findViewById(R.id.layout_bot_r_wyqd));
        MyGrabSingleActivity g = Screens.nextOf(a, MyGrabSingleActivity.class);
        Screens.run(300);
        ((EditText) g.findViewById(R.id.content)).setText("厂房还在吗？");
        g.findViewById(R.id.text_release).performClick();
        Screens.waitFor(g::isFinishing);
        // The message is stored as a bid, and a push goes to the poster's saId.
        assertEquals("厂房还在吗？", b.store.bids.get(0).text);
        assertEquals(owner.saId, b.store.pushMessages.get(0).getString("saId"));

        // 联系他 → 发送: the chat opens with the resource's card sent to the poster
        click(a.findViewById(R.id.chat));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("是否将「厂房出租」发送至聊天窗口中", ((TextView) d.findViewById(R.id.title)).getText().toString());
        d.findViewById(R.id.sure).performClick();
        ChatActivity c = Screens.nextOf(a, ChatActivity.class);
        // The owner's P2P conversation holds the card, sent from me's account, with the post id as
        // correlation id and "5" as type id.
        IMMessage sent = NimCloud.messages(owner.saId, SessionTypeEnum.P2P).get(0);
        QueryAttachment card = (QueryAttachment) sent.getAttachment();
        assertEquals(me.saId, sent.getFromAccount());
        assertEquals("厂房出租", card.getTitle());
        assertEquals(r.id, card.getCorrelationId());
        assertEquals("5", card.getCorrelationTypeId());
        Screens.run(100);
        assertEquals(1, ((ListView) c.findViewById(R.id.nim_chat_message_list)).getAdapter().getCount());

        // the contact number is dialled once CALL_PHONE is granted
        click(a.findViewById(R.id.ll_dial));
        // No call starts before the permission is answered; the request asks for CALL_PHONE first.
        assertNull(started(Intent.ACTION_CALL));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        answer(a, PackageManager.PERMISSION_GRANTED);
        // After the grant, ACTION_CALL dials the post's contactNum.
        assertEquals("tel:13912345678", started(Intent.ACTION_CALL).getData().toString());

        // 联系他 → 发送 on a resource with only a video (no picture) still sends its card
        OrderContentActivity3 v = open(post("5", "设备转让", "introduction", "[\"二手机床\"]", "imageUrl", "[[\"/files/v.mp4\"]]"));
        click(v.findViewById(R.id.chat));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Screens.nextOf(v, ChatActivity.class);
        // The conversation already holds the first card, so the newest message is the one checked.
        List<IMMessage> cards = NimCloud.messages(owner.saId, SessionTypeEnum.P2P);
        assertEquals("设备转让", ((QueryAttachment) cards.get(cards.size() - 1).getAttachment()).getTitle());
    }

    /** The poster sees no chat entry; a refused call permission places no call. */
    @Test
    public void ownerHasNoChatAndRefusedCallPlacesNone() throws Exception {
        Store.Post r = resource();
        MainActivity.saId = owner.saId;
        // Signing in as owner makes this viewer the poster of the post.
        MainActivity.token = owner.token;
        OrderContentActivity3 a = open(r);
        // The chat entry is INVISIBLE, so it still keeps its space in the layout.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.chat).getVisibility());
        click(a.findViewById(R.id.ll_dial));
        answer(a, PackageManager.PERMISSION_DENIED);
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
        // A denied CALL_PHONE gives only a toast, and no ACTION_CALL is started.
        assertNull(started(Intent.ACTION_CALL));
    }
}
