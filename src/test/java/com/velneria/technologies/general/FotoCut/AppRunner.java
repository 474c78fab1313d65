/*
 * Runs the app in Robolectric as a launcher would. It resolves the manifest's launcher activity,
 * sets it up with the launch intent, gives it window focus, and repeatedly runs the main looper.
 * It then prints every visible, non-empty text in the window, lays the window out at its current
 * size and draws it into target/home.png.
 */
package com.velneria.technologies.general.FotoCut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command (not part of the test suite): starts the manifest's launcher intent as
 * Android would, gives the home screen window focus, prints the texts on screen and writes a
 * picture of the window to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Finds the activity that the package declares for MAIN/LAUNCHER, together with the intent
        // a launcher would send.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the window visible.
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        // setup does not deliver window focus, so it is given here by hand.
        home.onWindowFocusChanged(true);
        // About three seconds of real time, idling the main looper each time. This gives
        // background work time to finish and runs what it has posted to the main thread.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View root = home.getWindow().getDecorView();
        System.out.println("Started " + launcher.getName() + " with " + context.getClass().getName());
        printTexts(root);
        // Measures exactly at the window's current size and lays it out again, so the tree is
        // sized before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory, and the target folder must
        // already exist there.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: target/home.png");
    }

    private static void printTexts(View view) {
        // Buttons and edit fields are TextViews too, so their visible texts are printed as well.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth first, so texts appear in view-tree order.
                printTexts(group.getChildAt(i));
            }
        }
    }
}
