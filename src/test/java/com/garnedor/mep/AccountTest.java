/*
 * Robolectric tests that drive the launch and account screens through their views, against the
 * backend from Screens.backend(). Its Store holds accounts, SMS codes and extra settings such as
 * the server version. setUp clears static state of StartActivity, DialogActivity and MainActivity
 * that survives between tests, and creates one account with a known phone and password. Tests type
 * into fields and click after advancing the clock one second. They then wait for a toast, a dialog
 * or the next started activity, and read the persisted login back from the "data" preferences.
 * NimCloud.loggedInAccount() shows whether the app signed into the IM service.
 */
package com.garnedor.mep;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garnedor.mep.activity.ChangePwdActivity;
import com.garnedor.mep.activity.ContactUsActivity;
import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.InfoActivity;
import com.garnedor.mep.activity.LoginActivity;
import com.garnedor.mep.activity.LoginErrorActivity;
import com.garnedor.mep.activity.Main2Activity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.PersonalVerifyActivity;
import com.garnedor.mep.activity.RegiseterActivity;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.activity.SystemSettingActivity;
import com.garnedor.mep.activity.WelcomeActivity;
import com.garnedor.mep.backend.Backend;
import com.garnedor.mep.backend.Store;
import com.garnedor.mep.singleClass.Code;
import com.netease.nimlib.sdk.NimCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start (Welcome → Start → Login → Main) and the account jobs: captcha login, register, password, settings, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Phone of the setUp account. register uses a different number, so trying this one there hits
     * the already-registered check.
     */
    private static final String PHONE = "13800001111";
    private Backend b;
    /**
     * The one account each test starts with. Tests read its token, saId and failedLogins straight
     * from this Store object.
     */
    private Store.Account acc;

    @Before
    public void setUp() {
        b = Screens.backend();
        // These statics outlive any activity. Without resetting them here, a value such as close
        // after a failed auto-login would carry into the next test.
        StartActivity.close = false;
        StartActivity.show = false;
        // Installed version the update check compares with the Store's "version" extra. 1.0.1
        // differs only in the last part and allows cancelling; 1.1.0 raises the minor part and
        // forces the update.
        StartActivity.versionName = "1.0.0";
        DialogActivity.dialogActivity = null;
        MainActivity.saId = "";
        MainActivity.token = "";
        MainActivity.phoneNum = "";
        acc = b.store.createAccount(PHONE, "secret123");
    }

    private static SharedPreferences prefs() {
        // The same preference file the app keeps login data in, so reading it shows what a screen
        // saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** Runs the main looper without moving its clock (the splash timer stays put) until cond holds. */
    private static void settle(Callable<Boolean> cond) throws Exception {
        // Gives up after ten wall-clock seconds. Each pass runs the tasks due now, then sleeps so
        // background threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** A user's tap: a second passes first, so the repeat-click guard lets it through. */
    private static void click(Activity a, int id) {
        // Moving the looper clock forward one second also runs any delayed task due within that
        // second before the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void waitToast(String text) {
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dialog after it is dismissed, so only one that is
        // showing counts.
        return d != null && d.isShowing() ? d : null;
    }

    private static <T extends Activity> T open(Class<T> c) {
        // setup() runs create, start and resume, so the returned screen is fully initialised.
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /**
     * Writes an account to both places screens read the logged-in user from, the MainActivity
     * statics and the preferences, so a test can skip the login screen.
     */
    private void storeLogin(Store.Account a) {
        MainActivity.saId = a.saId;
        MainActivity.token = a.token;
        MainActivity.phoneNum = a.phoneNum;
        prefs().edit().putString("saId", a.saId).putString("token", a.token).putString("phoneNum", a.phoneNum)
                .putString("neteaseToken", a.neteaseToken).commit();
    }

    private static void clickRow(RecyclerView list, int position) {
        // A RecyclerView only has holders for rows it has laid out, so a row off screen would give
        // null without this scroll.
        list.scrollToPosition(position);
        Screens.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private LoginActivity passwordLogin(LoginActivity login, String pwd) {
        type(login, R.id.edit_phone, PHONE);
        type(login, R.id.edit_pwd, pwd);
        click(login, R.id.btn_login);
        return login;
    }

    // ---------------------------------------------------------------- the start

    @Test
    public void firstStartShowsGuideThenSkipsIt() {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        ViewPager vp = welcome.findViewById(R.id.vp);
        // Three guide pages. The start button is looked for after moving to the last one, index 2.
        assertEquals(3, vp.getAdapter().getCount());
        vp.setCurrentItem(2);
        Screens.waitFor(() -> welcome.findViewById(R.id.btn_start) != null);
        click(welcome, R.id.btn_start);
        Screens.nextOf(welcome, StartActivity.class);
        assertTrue(welcome.isFinishing());
        // Finishing the guide sets firstLog to "no". That is why the second WelcomeActivity below
        // finishes at once and forwards to StartActivity.
        assertEquals("no", prefs().getString("firstLog", ""));

        WelcomeActivity again = open(WelcomeActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(StartActivity.class.getName(), Screens.nextOf(again, StartActivity.class).getClass().getName());
    }

    @Test
    public void splashWithoutLoginGoesToLogin() {
        StartActivity start = open(StartActivity.class);
        LoginActivity login = Screens.nextOf(start, LoginActivity.class);
        // The guest-browse button text identifies the login screen.
        assertTrue(Screens.texts(login.getWindow().getDecorView()).contains("随便逛逛"));
    }

    @Test
    public void splashWithStoredLoginAutoLogsIn() throws Exception {
        // Only saId and token are stored. The phone, invitation code and nickname checked below
        // must come back from the auto-login reply.
        prefs().edit().putString("saId", acc.saId).putString("token", acc.token).commit();
        acc.nickName = "老王";
        StartActivity start = open(StartActivity.class);
        // Waits without moving the looper clock, so the login reply is seen before the splash
        // timer can fire.
        settle(() -> !prefs().getString("phoneNum", "").isEmpty());
        assertEquals(PHONE, prefs().getString("phoneNum", ""));
        assertEquals(acc.invitationCode, prefs().getString("invitationCode", ""));
        assertEquals("老王", prefs().getString("nickName", ""));
        MainActivity main = Screens.nextOf(start, MainActivity.class);
        assertEquals(acc.saId, MainActivity.saId);
        Screens.waitFor(() -> acc.saId.equals(NimCloud.loggedInAccount()));
        assertFalse(main.isFinishing());
    }

    @Test
    public void newerServerVersionShowsUpdateDialog() throws Exception {
        prefs().edit().putString("saId", acc.saId).putString("token", acc.token).commit();
        // Server 1.0.1 against installed 1.0.0 differs only in the last part, so the dialog offers
        // cancel.
        b.store.extra.put("version", "1.0.1");
        StartActivity start = open(StartActivity.class);
        settle(() -> shownDialog() != null);
        Dialog d = shownDialog();
        assertEquals("检测到新版本，是否更新", ((TextView) d.findViewById(R.id.title)).getText().toString());
        View cancel = d.findViewById(R.id.cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // 2.5 seconds later no screen other than DialogActivity has started, because the open
        // update dialog holds navigation.
        Screens.run(2500);
        assertNull(shadowNext(start));
        // 跳过本次更新：自动登录后进入主界面
        cancel.performClick();
        // After cancel the auto-login finishes and stores the phone number.
        Screens.nextOf(start, MainActivity.class);
        assertEquals(PHONE, prefs().getString("phoneNum", ""));

        // 主版本或次版本升高时强制更新，没有取消
        b.store.extra.put("version", "1.1.0");
        StartActivity forced = open(StartActivity.class);
        // d can still be the latest dialog until the new screen creates its own, hence the check
        // against d.
        settle(() -> shownDialog() != null && shownDialog() != d);
        assertEquals(View.GONE, shownDialog().findViewById(R.id.cancel).getVisibility());
        // 确定但没有存储权限：请求权限；请求被打断（结果为空）时提示被拒绝，更新框还在
        Dialog update = shownDialog();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        update.findViewById(R.id.sure).performClick();
        // Request code 1 is the storage permission request made by the update path.
        assertEquals(1, org.robolectric.Shadows.shadowOf(forced).getLastRequestedPermission().requestCode);
        // Empty permission and result arrays stand for a request that was interrupted.
        forced.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isShowing());
        // 确定：下载到底，包的签名与已装的不同，不安装，回到登录
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shownDialog().findViewById(R.id.sure).performClick();
        // The download dialog's progress text. After the toast it must read 100%, so the whole
        // package was fetched before the check refused it.
        TextView progress = shownDialog().findViewById(R.id.text_progress);
        waitToast("安装包校验失败");
        assertEquals("100%", progress.getText().toString());
        // Refusing to install the package falls back to the login screen.
        Screens.nextOf(forced, LoginActivity.class);

        // 跳过更新而签名已失效：加载层关闭，进入登录
        b.store.extra.put("version", "1.0.1");
        // Same skippable version, but with a stale token the auto-login after cancel fails. The
        // test then expects login and StartActivity.close set to true.
        prefs().edit().putString("token", "stale-token").commit();
        StartActivity stale = open(StartActivity.class);
        settle(() -> shownDialog() != null);
        shownDialog().findViewById(R.id.cancel).performClick();
        Screens.nextOf(stale, LoginActivity.class);
        assertTrue(StartActivity.close);
    }

    /**
     * Drains started intents and skips DialogActivity ones. Returns the first other screen, or
     * null when none was started.
     */
    private static Intent shadowNext(Activity a) {
        Intent i;
        while ((i = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (!i.getComponent().getClassName().equals(DialogActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void wrongSignIsRefusedAndLoginShows() throws Exception {
        prefs().edit().putString("saId", acc.saId).putString("token", "stale-token").commit();
        StartActivity start = open(StartActivity.class);
        // Lets 1.5 wall-clock seconds of looper work run, without moving the clock, so the
        // rejected auto-login can answer.
        long end = System.currentTimeMillis() + 1500;
        settle(() -> System.currentTimeMillis() > end);
        Screens.nextOf(start, LoginActivity.class);
        // A refused sign stores no phone number.
        assertEquals("", prefs().getString("phoneNum", ""));
    }

    @Test
    public void passwordLogin() {
        LoginActivity login = open(LoginActivity.class);
        // With both fields empty the login button only shows a toast.
        click(login, R.id.btn_login);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        passwordLogin(login, "wrong-pass1");
        waitToast("密码错误");
        // The Store counts failed attempts per account; three of them lead to the captcha screen
        // in a later test.
        assertEquals(1, acc.failedLogins);
        // A failed password leaves the IM service signed out.
        assertNull(NimCloud.loggedInAccount());

        passwordLogin(login, "secret123");
        Screens.nextOf(login, MainActivity.class);
        assertEquals(acc.saId, prefs().getString("saId", ""));
        assertEquals(acc.token, prefs().getString("token", ""));
        assertEquals(acc.neteaseToken, prefs().getString("neteaseToken", ""));
        Screens.waitFor(() -> acc.saId.equals(NimCloud.loggedInAccount()));
    }

    @Test
    public void guestBrowse() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_guang);
        Screens.nextOf(login, MainActivity.class);
        // Guest mode marks the user with saId "-1" and never signs into the IM service.
        assertEquals("-1", MainActivity.saId);
        assertNull(NimCloud.loggedInAccount());
    }

    // ---------------------------------------------------------------- account jobs

    @Test
    public void captchaLoginAfterThreeWrongPasswords() {
        LoginActivity login = open(LoginActivity.class);
        // Each pass waits until the Store has counted that attempt before the next one, so the
        // three failures arrive in order.
        for (int i = 1; i <= 3; i++) {
            passwordLogin(login, "wrong-pass" + i);
            final int n = i;
            Screens.waitFor(() -> acc.failedLogins == n);
        }
        LoginErrorActivity err = Screens.nextOf(login, LoginErrorActivity.class);
        type(err, R.id.edit_phone, PHONE);
        type(err, R.id.edit_pwd, "secret123");
        // A captcha that cannot match the generated one.
        type(err, R.id.edit_img, "!!!!");
        click(err, R.id.btn_login);
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());

        // Code.getInstance() is the same singleton the screen drew its image from, so this code
        // matches it.
        type(err, R.id.edit_img, Code.getInstance().getCode());
        click(err, R.id.btn_login);
        Screens.nextOf(err, MainActivity.class);
        assertEquals(acc.saId, prefs().getString("saId", ""));
        assertEquals(acc.nickName, prefs().getString("nickName", ""));
        Screens.waitFor(() -> acc.saId.equals(NimCloud.loggedInAccount()));
    }

    @Test
    public void register() throws Exception {
        String phone = "13900002222";
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.textView);
        RegiseterActivity reg = Screens.nextOf(login, RegiseterActivity.class);
        type(reg, R.id.edit_phone, phone);
        click(reg, R.id.get_auth);
        waitToast("发送验证码成功");
        String code = b.store.smsCodes.get(phone);
        // SMS codes are six digits.
        assertTrue(code.matches("\\d{6}"));
        assertTrue(((TextView) reg.findViewById(R.id.get_auth)).getText().toString().endsWith("秒后重新获取"));

        type(reg, R.id.edit_img, Code.getInstance().getCode());
        type(reg, R.id.edit_pwd, "newpass123");
        // Picks a six-digit code that is sure to differ from the real one.
        type(reg, R.id.edit_auth, code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.register);
        waitToast("手机验证码错误");

        type(reg, R.id.edit_phone, PHONE);
        type(reg, R.id.edit_auth, code);
        click(reg, R.id.register);
        waitToast("手机号已注册");
        // The duplicate attempt creates no account; only the setUp account exists.
        assertEquals(1, b.store.accounts.size());

        type(reg, R.id.edit_phone, phone);
        click(reg, R.id.register);
        // The ll view becomes visible once registration succeeds.
        Screens.waitFor(() -> reg.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
        Store.Account created = b.store.byPhone(phone);
        assertEquals("newpass123", created.password);
        // Registration also creates the IM user for the new saId.
        assertNotNull(NimCloud.getUser(created.saId));
        assertEquals(created.token, prefs().getString("token", ""));
        // 好友验证的问候语“我是…”取这里的昵称
        assertEquals(created.nickName, prefs().getString("nickName", ""));
        // 注册后直接个人认证：格式不对时显示后台的提示，通过后进入首页
        click(reg, R.id.personal_verify);
        PersonalVerifyActivity verify = Screens.nextOf(reg, PersonalVerifyActivity.class);
        type(verify, R.id.edit_name, "王五");
        // A four-digit ID number fails the backend's format check, and the screen shows the
        // backend's message.
        type(verify, R.id.edit_id_card, "4403");
        click(verify, R.id.id_card_img);
        MineTest.pick(verify, MineTest.picture());
        click(verify, R.id.submit);
        waitToast("身份证号格式不正确");
        type(verify, R.id.edit_id_card, "44030519900101123X");
        click(verify, R.id.submit);
        Screens.nextOf(verify, MainActivity.class);
        // A passed personal verification sets certification type "1" on the account.
        assertEquals("1", created.certificationTypeId);
        Screens.waitFor(() -> created.saId.equals(NimCloud.loggedInAccount()));
    }

    @Test
    public void changePassword() {
        storeLogin(acc);
        SystemSettingActivity set = open(SystemSettingActivity.class);
        // Row 1 of the settings list opens the change-password screen, with the logged-in phone
        // already filled in.
        clickRow(set.findViewById(R.id.recycler_view), 1);
        ChangePwdActivity ch = Screens.nextOf(set, ChangePwdActivity.class);
        assertEquals(PHONE, ((TextView) ch.findViewById(R.id.edit_phone)).getText().toString());
        ch.findViewById(R.id.get_auth).performClick();
        Screens.waitFor(() -> b.store.smsCodes.containsKey(PHONE));
        type(ch, R.id.edit_auth, b.store.smsCodes.get(PHONE));
        type(ch, R.id.edit_img, Code.getInstance().getCode());
        type(ch, R.id.edit_pwd, "changed456");
        type(ch, R.id.edit_pwd2, "changed456");
        click(ch, R.id.btn_change);
        waitToast("修改密码成功");
        assertTrue(ch.isFinishing());

        LoginActivity login = open(LoginActivity.class);
        // The old password now fails and the new one logs in.
        passwordLogin(login, "secret123");
        waitToast("密码错误");
        passwordLogin(login, "changed456");
        Screens.nextOf(login, MainActivity.class);
    }

    @Test
    public void settings() throws Exception {
        storeLogin(acc);
        // A file in the cache directory that clearing the cache must delete.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.cache");
        assertTrue(junk.createNewFile());
        SystemSettingActivity set = open(SystemSettingActivity.class);
        RecyclerView list = set.findViewById(R.id.recycler_view);
        clickRow(list, 0);
        shownDialog().findViewById(R.id.sure).performClick();
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());
        assertFalse(junk.exists());

        // Row 2 checks for updates. Equal versions give a toast; a higher server version shows the
        // update dialog.
        clickRow(list, 2);
        waitToast("当前已是最新版本，无需更新");
        b.store.extra.put("version", "1.0.2");
        clickRow(list, 2);
        Screens.waitFor(() -> shownDialog() != null);
        assertEquals("检测到新版本，是否更新", ((TextView) shownDialog().findViewById(R.id.title)).getText().toString());
        shownDialog().findViewById(R.id.cancel).performClick();

        clickRow(list, 3);
        assertTrue(Screens.texts(Screens.nextOf(set, InfoActivity.class).getWindow().getDecorView()).contains("帮助指南"));
        clickRow(list, 4);
        assertTrue(Screens.texts(Screens.nextOf(set, InfoActivity.class).getWindow().getDecorView()).contains("用户协议"));
        clickRow(list, 5);
        assertTrue(Screens.texts(Screens.nextOf(set, ContactUsActivity.class).getWindow().getDecorView()).contains("联系我们"));
        // Row 6 opens the about screen, which shows the version set in setUp.
        clickRow(list, 6);
        assertTrue(Screens.texts(Screens.nextOf(set, Main2Activity.class).getWindow().getDecorView()).contains("MEP V1.0.0"));
    }

    @Test
    public void logout() {
        LoginActivity login = passwordLogin(open(LoginActivity.class), "secret123");
        Screens.nextOf(login, MainActivity.class);
        Screens.waitFor(() -> acc.saId.equals(NimCloud.loggedInAccount()));
        String oldToken = acc.token;

        SystemSettingActivity set = open(SystemSettingActivity.class);
        // Row 7 is logout, which asks for confirmation first.
        clickRow(set.findViewById(R.id.recycler_view), 7);
        assertEquals("确定退出登录？", ((TextView) shownDialog().findViewById(R.id.title)).getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shownDialog().findViewById(R.id.sure).performClick();
        Screens.nextOf(set, LoginActivity.class);
        assertNull(NimCloud.loggedInAccount());
        // The default "x" tells a value set to empty apart from a removed key.
        assertEquals("", prefs().getString("saId", "x"));
        assertEquals("", prefs().getString("token", "x"));
        // 这次登录的签名在后台已经失效
        assertFalse(oldToken.equals(acc.token));
    }
}
