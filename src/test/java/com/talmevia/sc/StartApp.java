/*
 * Runs the app headless with native graphics on a 360 by 640 dp screen. It follows the launcher
 * intent to the first activity, advances the clock past the splash, and then builds whichever
 * activity the splash started. Real-time idling afterwards lets HTTP replies from BackendServer
 * reach the main thread. The reached window and any dialog still showing are drawn into one
 * bitmap, and the visible texts of both view trees are gathered recursively.
 */
package com.talmevia.sc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): starts the backend replacement, then the app as Android starts
 * it (the Application, then the manifest's launcher activity), lets the splash pass, saves a PNG
 * of the screen it reaches to target/start-screen.png, prints the texts it shows, and stops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first so the requests the app makes while starting find a server.
        backend.BackendServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // the user has granted what the app asks for at start
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The launch intent comes from the manifest; asSubclass throws ClassCastException if the
        // named class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Advances the looper's clock by 2100 ms at once, so delayed splash runnables run without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // This is null if the splash has not started another activity by then, and the next line
        // then throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Sixty rounds of idling with 100 ms sleeps, about 6 seconds of real time, during which
        // replies from background threads can post to the main looper.
        for (int i = 0; i < 60; i++) {          // let the backend's replies arrive and show
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Dialog dialog = null;
        // Keeps the last dialog that is still showing, since dismissed dialogs can remain in the
        // shown list.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) dialog = d;
        }
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen: a 900-wide dialog on a 1080-wide root is drawn
            // at x = (1080 - 900) / 2 = 90.
            new Canvas(bitmap).drawBitmap(render(d), (root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f, null);
        }
        // The relative path resolves against the test's working directory.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + ", saved as " + png.getAbsolutePath());
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        if (dialog != null) {
            texts.append("[dialog]\n");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.print(texts);
    }

    /**
     * Math.max(1, …) keeps createBitmap from throwing on a view that has not been laid out and has
     * zero width or height.
     */
    private static Bitmap render(View v) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static void collect(View v, StringBuilder out) {
        // A false result from getGlobalVisibleRect means no part of the view is on screen, and its
        // whole subtree is skipped.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;   // on screen only
        // Buttons and edit fields are TextView subclasses too, so their labels and contents are
        // collected; empty texts add nothing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
