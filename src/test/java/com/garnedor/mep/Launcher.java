package com.garnedor.mep;

import android.app.Activity;
import android.content.Intent;

import com.garnedor.mep.activity.DialogActivity;
import com.garnedor.mep.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start (README): the backend stand-in, then the launcher activity as Android
 * starts it, the main looper run through the splash timers, and the screen that shows then.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Screens.backend();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            Screens.run(300);
            Activity next = Screens.next(screen);
            if (next != null && !(next instanceof DialogActivity)) {
                screen = next;
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + Screens.texts(screen.getWindow().getDecorView()));
        File png = new File("target/screen.png");
        Screens.png(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
