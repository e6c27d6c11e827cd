/*
 * Drives a full app start under Robolectric and saves a picture of the resulting screen. start
 * resolves the launcher activity from the manifest and sets it up, then idles the main looper
 * until that activity starts another one. It builds that second activity, lays out its window at
 * 480 by 800, and draws it into a PNG through TestMediaStore.png. main runs the test through
 * JUnitCore and turns the result into the exit code.
 */
package com.briderio.addremovewatermark;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does: the manifest's launcher activity, which hands over to the main
 * screen; saves a PNG of the window. Run with main(), not by surefire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity matching MAIN and LAUNCHER for this package is taken; if there is
        // none, get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, info.activityInfo.name);
        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        // Each round lets up to one second of main looper time pass, so a delayed hand-over gets
        // up to 20 seconds. If nothing starts, next stays null and the build below fails.
        for (int i = 0; i < 20 && next == null; i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            next = shadowOf(app).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        View v = main.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly the bitmap's size, so drawing fills
        // the 480x800 image.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory, resolved here to an absolute one for the
        // printed message.
        File out = new File("target/main-screen.png").getAbsoluteFile();
        TestMediaStore.png(b, out);
        System.out.println("Splash " + splash.getClass().getSimpleName() + " handed over to " + main.getClass().getSimpleName() + "; screenshot: " + out);
    }
}
