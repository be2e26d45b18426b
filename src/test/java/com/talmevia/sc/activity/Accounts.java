/*
 * Test helpers that share one captured stdout log. tee() starts the backend and copies System.out
 * into an in-memory buffer, smsCode() reads back the last code the backend printed for a phone,
 * and untee() puts the original stream back. The other helpers drive Robolectric activities and
 * dialogs, idling the main looper after each click so posted work runs, and post form-encoded
 * actions straight to the backend to register and log in accounts. tee() must run before a code is
 * requested, because smsCode() only sees output written after the capture began.
 */
package com.talmevia.sc.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.user.UserInfo;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for the account tests: the looper, the backend's SMS log, direct backend calls. */
final class Accounts {
    /**
     * Grows for the whole run and is never cleared, so smsCode scans every code printed so far;
     * locking on it keeps a write from another thread from landing in the middle of a scan.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * The stdout that was in place when tee() ran; untee() restores it, so the two calls are meant
     * to be paired as setUp and tearDown do in AccountsTest.
     */
    private static PrintStream out;

    /** Copies stdout, where the backend prints the SMS codes it issues, until untee(). */
    static void tee() {
        backend.BackendServer.ensureStarted();
        out = System.out;
        // Each byte goes first to the real stdout and then, under the log lock, into the buffer;
        // autoflush is on, so println output reaches the real console at once.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (log) {
                    log.write(b);
                }
            }
        }, true));
    }

    static void untee() {
        System.setOut(out);
    }

    static String smsCode(String phone) {
        // Stays null when no code was printed for this phone since tee() began.
        String code = null;
        synchronized (log) {
            // find() runs to the end so the last match wins: after two code requests for one
            // phone, the second printed code is returned.
            Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(log.toString());
            while (m.find()) code = m.group(1);
        }
        return code;
    }

    static String newPhone() {
        // Pads a random value in 0..99999999 to eight digits, so 4711 gives "13900004711", always
        // eleven digits starting with 139.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, running pending main-looper work and sleeping 50 ms between
        // checks, which gives a background request about ten seconds; the final assertTrue fails
        // the test if the condition still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static void waitToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String nextStarted(Activity a) {
        // Takes the next intent from the shadow's started-activity queue; if nothing was started
        // the call chain throws NullPointerException.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks, with the toasts shown so far forgotten. */
    static void click(Activity a, int id) {
        // Forgetting earlier toasts means a later getTextOfLatestToast sees only what this click
        // caused, not an equal text left by a previous step.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // Runs the work the click posted before returning, so a toast shown synchronously can be
        // asserted right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the button with this label in the latest dialog. */
    static void confirm(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        // If no view in the dialog carries this exact label, find returns null and performClick
        // throws.
        find(d.getWindow().getDecorView(), label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the latest dialog shows this text. */
    static boolean shows(String text) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    private static View find(View v, String label) {
        // Depth-first search by exact text; returns the first match in child order, or null when
        // nothing matches.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        // The instanceof test in the loop condition lets a non-matching leaf view skip the loop
        // and return null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    /** A small picture in external storage, as the image picker hands one back. */
    static File image() throws Exception {
        // Always the same path: each call overwrites pic.png with a fresh blank 40x40 PNG.
        File img = new File(Environment.getExternalStorageDirectory(), "pic.png");
        try (FileOutputStream o = new FileOutputStream(img)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return img;
    }

    /** One action posted straight to the backend, as test set-up. */
    static JSONObject call(String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments are read as key, value pairs; values are URL-encoded in UTF-8 but keys are
        // appended as given, so ("action","Login","Phone","139…") becomes
        // "action=Login&Phone=139…". An odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // setDoOutput(true) turns the request into a POST; the whole reply is parsed as one JSON
        // object, so a reply that is not JSON throws.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.ashxUrl).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    static void register(String phone, String pwd, String nick) throws Exception {
        // GetVcode must come first: the backend prints the code, and smsCode reads it from the tee
        // log for the RegUser call, so tee() has to be active.
        call("action", "GetVcode", "CodeType", "1", "phone", phone);
        call("action", "RegUser", "Status", "1", "Phone", phone, "Vcode", smsCode(phone), "LoginPsw", pwd, "NickName", nick);
    }

    /** A new personal account, logged in on this device the way the login screen stores it. */
    static UserInfo signedIn(String phone, String pwd, String nick) throws Exception {
        register(phone, pwd, nick);
        // The user id and avatar come from the first row of the Data array in the Login reply.
        JSONObject row = call("action", "Login", "Phone", phone, "LoginPsw", pwd).getJSONArray("Data").getJSONObject(0);
        UserInfo user = new UserInfo();
        user.setUserID(row.getString("UserID"));
        user.setPhone(phone);
        user.setNickName(nick);
        user.setAvatarimage(row.getString("Avatarimage"));
        // Saving the user and the logged-in flag in the app's local store makes activities started
        // afterwards treat this account as the current one.
        BaseApplication.getUserLocalStore(RuntimeEnvironment.getApplication()).storeUserData(user);
        BaseApplication.getUserLocalStore(RuntimeEnvironment.getApplication()).setUserLoggedIn(true);
        return user;
    }
}
