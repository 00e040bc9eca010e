package com.garnedor.mep;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.backend.Backend;
import com.garnedor.mep.backend.Store;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the backend stand-in, following started screens as Android would, and waiting
 * for the app's background threads while the main looper runs.
 */
public class Screens {

    /** Starts (once per JVM) the backend stand-in, clears its state and points the app at it. */
    public static Backend backend() {
        Backend b = Backend.get();
        b.store.reset();
        StartActivity.getVersionUrl = b.versionUrl();
        // the other addresses are built from these once the version check has run
        StartActivity.backendEnvironement = b.base + "/restful";
        Urls.url = b.base;
        return b;
    }

    /** Logs the IM stand-in in as the account, as the app does after login. */
    public static void imLogin(Store.Account a) {
        final boolean[] in = new boolean[1];
        NimUIKit.doLogin(new LoginInfo(a.saId, a.neteaseToken), new RequestCallback<LoginInfo>() {
            public void onSuccess(LoginInfo param) { in[0] = true; }
            public void onFailed(int code) { }
            public void onException(Throwable exception) { }
        });
        waitFor(() -> in[0]);
    }

    /** Runs the main looper (and its timers) while background threads work, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            ShadowLooper.idleMainLooper();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets time pass on the main looper, with background threads running, for ms milliseconds. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next screen the app started (after from), created and resumed as Android would. */
    public static Activity next(Activity from) {
        Intent intent;
        // skip what names no screen (e.g. a permission request)
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && intent.getComponent() == null) {
        }
        if (intent == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return start(intent);
    }

    /** Waits until the app starts a screen of the given class (skipping the progress overlay) and starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextOf(Activity from, Class<T> type) {
        final Activity[] found = new Activity[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = start(intent);
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }

    /** Starts the activity the intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Long-presses the list's row (counted after its header views) and picks choice in the menu that opens. */
    public static void longPressRow(ListView list, int row, String choice) {
        list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performLongClick();
        ListView menu = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (choice.equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
    }

    /** The texts of the visible TextViews (buttons, fields) of a screen, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void png(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
