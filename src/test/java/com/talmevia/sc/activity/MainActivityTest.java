/*
 * Drives the main screen and the launch splash against a local backend, checking tab switching,
 * login redirects, the back-key exit, the update offer and the permission gate. Each test builds
 * its activities through start, which records every controller so destroyStarted can tear them all
 * down after the test. setUp grants both permissions first, so screens only take the permission
 * path when a test revokes one. Checks on backend or dialog state go through waitFor, which drains
 * the main looper and sleeps in turn so that results arriving later are seen.
 */
package com.talmevia.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.user.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    /**
     * Controllers built through start, in build order; destroyStarted walks this list after each
     * test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Tests below read and edit BackendServer.db directly (LoginCount, VersionValue), so the
        // server must be up before any screen is built.
        BackendServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // Granted up front; deniedPermissionsCloseTheApp revokes one of them to reach the other
        // path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Destroyed after the test, so no main screen stays subscribed to later tests' events. */
    private <T extends android.app.Activity> T start(ActivityController<T> controller) {
        started.add(controller);
        // setup() carries the activity through create, start and resume and makes it visible
        // before get() returns it.
        return controller.setup().get();
    }

    @After
    public void destroyStarted() {
        // Each controller goes through pause, stop and destroy in lifecycle order.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of idle plus a 50 ms sleep, about 10 seconds; the loop stops early
        // once done holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** The shown dialog that holds the given view, or null. */
    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs that were later dismissed, so isShowing picks out
            // the ones still open.
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    private void logIn() {
        // Only the local store is written: a user with ID "1" plus the logged-in flag. The screens
        // read these to decide between guest and member behaviour.
        UserInfo user = new UserInfo();
        user.setUserID("1");
        BaseApplication.getUserLocalStore(app).storeUserData(user);
        BaseApplication.getUserLocalStore(app).setUserLoggedIn(true);
    }

    /**
     * The bottom bar's child at index tab is clicked; in these tests, index 2 lands on pager page
     * 2.
     */
    private void tap(MainActivity main, int tab) {
        ((ViewGroup) main.findViewById(R.id.id_Bottom_Bar)).getChildAt(tab).performClick();
    }

    @Test
    public void splashReportsLaunchThenOpensMainOnShopTabWithStartupAd() throws Exception {
        logIn();
        // LoginCount can be missing from the first user record, so before falls back to 0. The
        // wait below then expects exactly one more, so 0 becomes 1.
        int before = BackendServer.db.getAsJsonArray("users").get(0).getAsJsonObject().has("LoginCount")
                ? BackendServer.db.getAsJsonArray("users").get(0).getAsJsonObject().get("LoginCount").getAsInt() : 0;
        Activity_Start splash = start(Robolectric.buildActivity(Activity_Start.class));
        waitFor(() -> BackendServer.db.getAsJsonArray("users").get(0).getAsJsonObject().has("LoginCount")
                && BackendServer.db.getAsJsonArray("users").get(0).getAsJsonObject().get("LoginCount").getAsInt() == before + 1);
        // Two seconds of looper time let the splash's delayed posts run. After that it has started
        // MainActivity and is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so any extras it set reach the main screen.
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class, next));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // The startup dialog holding start_img may show only after loading, hence the wait instead
        // of a direct lookup.
        waitFor(() -> dialogWith(R.id.start_img) != null);
        Dialog ad = dialogWith(R.id.start_img);
        ad.findViewById(R.id.id_close).performClick();
        assertTrue(!ad.isShowing());
    }

    @Test
    public void guestTapOnEssaysOrMeOpensLoginAndMemberSwitchesTab() {
        // Built before logIn is called, so this screen sees a guest.
        MainActivity guest = start(Robolectric.buildActivity(MainActivity.class));
        // Tab 3 as a guest starts the login screen, and the main screen finishes.
        tap(guest, 3);
        assertEquals(Activity_Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guest.isFinishing());

        // The login happens only after the guest screen exists, so the second MainActivity sees a
        // member and tab 2 just moves the pager.
        logIn();
        MainActivity member = start(Robolectric.buildActivity(MainActivity.class));
        tap(member, 2);
        assertEquals(2, ((ViewPager) member.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void reloadBookListJumpsToShelfTab() {
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        // The check follows the post directly, so it expects the screen's handler to have moved
        // the pager to page 0 during post.
        EventBus.getDefault().post(new PostEvent(PostEvent.Type.RELOAD_BOOK_LIST, null));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // No time passes between the two presses. The first only shows the toast, and the second
        // finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOnServerOffersDownload() throws Exception {
        // The server's VersionValue is raised so the app sees a newer version. BackendServer.db is
        // static, so the finally block restores "1.0" for later tests.
        BackendServer.db.getAsJsonObject("version").addProperty("VersionValue", "2.0");
        try {
            MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
            waitFor(() -> dialogWith(R.id.btn_download) != null);
            dialogWith(R.id.btn_download).findViewById(R.id.btn_download).performClick();
            // The download button starts an ACTION_VIEW intent from the main screen.
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
        } finally {
            BackendServer.db.getAsJsonObject("version").addProperty("VersionValue", "1.0");
        }
    }

    @Test
    public void deniedPermissionsCloseTheApp() {
        // Revokes READ_PHONE_STATE, which setUp granted, so the main screen asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        start(c);
        Intent ask = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        // Feeding PERMISSIONS_DENIED back as the result of that request makes the main screen
        // finish.
        shadowOf(c.get()).receiveResult(ask, PermissionsActivity.PERMISSIONS_DENIED, null);
        assertTrue(c.get().isFinishing());
    }
}
