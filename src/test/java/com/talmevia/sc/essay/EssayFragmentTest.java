/*
 * Robolectric tests run the essays tab inside EssayTestActivity against the in-process
 * BackendServer. Each test reads the server's JSON `db`, and some change it for a while; a finally
 * block always puts it back so the other tests see the same data. The tests check tab titles taken
 * from the server's channels, paging through real pull gestures, the banner row at position 0,
 * channel moves and removals that survive a relaunch, the fallback to saved channels, and the page
 * an essay tap opens. Responses arrive on other threads, so every check goes through waitFor,
 * which keeps idling the main looper until the condition holds.
 */
package com.talmevia.sc.essay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.view.ColorTrackTabLayout;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EssayFragmentTest {

    @Before
    public void startBackend() {
        // Runs before every test, so each test can reach the server whatever order JUnit picks.
        BackendServer.ensureStarted();
    }

    @Test
    public void tabShowsServerChannelsAndPagesTheirEssays() throws Exception {
        JsonArray essays = BackendServer.db.getAsJsonArray("essays");
        JsonObject ads = BackendServer.db.getAsJsonObject("ads");
        // The ad entry under key "19" is kept so the finally block can put it back after the
        // refresh step removes it.
        JsonElement essayAds = ads.get("19");
        // Adds eleven essays with IDs 900 to 910 to label "1". The finally block finds them again
        // by the ID of 900 or more.
        for (int i = 0; i < 11; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("SingleSelectedID", 900 + i);
            e.addProperty("BookLabelID", "1");
            e.addProperty("ArticleName", "essay " + i);
            e.addProperty("Weight", 0);
            essays.add(e);
        }
        try {
            EssayTestActivity activity = launch().get();
            ColorTrackTabLayout tab = activity.findViewById(R.id.tab);
            assertEquals("[推荐, 散文, 书评]", titles(tab));

            RecyclerView list = currentList(activity);
            // The channel shows 3 rows without these essays (see essayTapOpensItsPage), so eleven
            // more make 14 once every page is in. A first page stops at 11 rows, which is the
            // banner row plus ten essays.
            waitFor(() -> list.getAdapter().getItemCount() == 11);
            assertEquals(1, bannerPages(list));

            View swipe = activity.findViewById(R.id.swipeToLoadLayout);
            // Scrolling to the last row lets the upward drag below count as a load-more pull
            // instead of being taken by the list.
            list.scrollToPosition(10);
            idle();
            // a page that fails to come is asked for again by the next pull
            JsonObject db = BackendServer.db;
            // With db set to null, the test expects the next request to end in the failure toast.
            // The finally block restores db so the retry can succeed.
            BackendServer.db = null;
            try {
                pull(swipe, 400, 100);
                waitFor(() -> "请求失败，请检查网络状态后重试！".equals(ShadowToast.getTextOfLatestToast()));
            } finally {
                BackendServer.db = db;
            }
            // The retry asks for the same page that failed, so 11 rows become 14 and not more.
            pull(swipe, 400, 100);
            waitFor(() -> list.getAdapter().getItemCount() == 14);
            list.scrollToPosition(13);
            idle();
            // Every essay is already shown, so this pull only raises the toast saying all data has
            // been loaded.
            pull(swipe, 400, 100);
            idle();
            assertEquals("已经加载全部数据", ShadowToast.getTextOfLatestToast());

            // A refresh starts again from page 1, and keeps row 0 for the banner though no ad comes.
            ads.remove("19");
            // A downward drag (100 to 400) refreshes only when the list is at its top.
            list.scrollToPosition(0);
            idle();
            pull(swipe, 100, 400);
            // Back to 11 rows means paging restarted at page 1, and row 0 is still taken by the
            // banner even though no ad came.
            waitFor(() -> list.getAdapter().getItemCount() == 11);
            assertEquals("为什么要慢慢读书", ((android.widget.TextView) list.findViewHolderForAdapterPosition(1)
                    .itemView.findViewById(R.id.tv_essay_title)).getText().toString());
        } finally {
            // Walks backwards so each removal leaves the indices still to be visited unchanged.
            for (int i = essays.size() - 1; i >= 0; i--) {
                if (essays.get(i).getAsJsonObject().get("SingleSelectedID").getAsInt() >= 900) essays.remove(i);
            }
            ads.add("19", essayAds);
        }
    }

    @Test
    public void reorderedAndRemovedChannelsStayAfterRebuild() throws Exception {
        // Keeps the controller so this screen can be destroyed and the channels checked again on a
        // fresh launch.
        ActivityController<EssayTestActivity> controller = launch();
        EssayTestActivity activity = controller.get();
        ColorTrackTabLayout tab = activity.findViewById(R.id.tab);
        waitFor(() -> currentList(activity).getAdapter().getItemCount() == 3);
        activity.findViewById(R.id.img_add).performClick();
        idle();
        ChannelDialogFragment dialog = (ChannelDialogFragment) activity.fragment.getChildFragmentManager().findFragmentByTag("CHANNEL");
        RecyclerView grid = dialog.getView().findViewById(R.id.recyclerView);
        // Gives the grid a fixed 480x800 layout pass; findViewHolderForAdapterPosition returns
        // holders only for laid-out rows.
        layout(grid);
        // 0 我的频道, 1 推荐, 2 散文, 3 书评, 4 频道推荐: drag 书评 before 散文, then tap 散文 away.
        assertTrue(new ItemDragHelperCallBack(dialog).onMove(grid, holder(grid, 3), holder(grid, 2)));
        // the page on screen, rebuilt, loads its essays and banner again
        waitFor(() -> currentList(activity).getAdapter().getItemCount() == 3);
        waitFor(() -> bannerPages(currentList(activity)) > 0);
        // The banner shows one page for each ad the server lists under key "19".
        assertEquals(BackendServer.db.getAsJsonObject("ads").getAsJsonArray("19").size(), bannerPages(currentList(activity)));
        // Lays the grid out again because the move changed which channel sits at each position.
        layout(grid);
        holder(grid, 3).itemView.performClick();
        idle();
        assertEquals("[推荐, 书评]", titles(tab));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        PagerAdapter pages = pager.getAdapter();
        // The adapter is asked for position 1 between startUpdate and finishUpdate, the order a
        // PagerAdapter expects. The page it returns must hold channel code "3".
        pages.startUpdate(pager);
        assertEquals("3", ((ChannelFragment) pages.instantiateItem(pager, 1)).code);
        pages.finishUpdate(pager);
        dialog.getView().findViewById(R.id.icon_collapse).performClick();
        // Destroying the screen makes the next launch build its tabs from what was stored, not
        // from this instance.
        controller.pause().stop().destroy();

        EssayTestActivity again = launch().get();
        ColorTrackTabLayout rebuilt = again.findViewById(R.id.tab);
        assertEquals("[推荐, 书评]", titles(rebuilt));
        // The removed channel waits among the recommended ones and comes back at the end.
        again.findViewById(R.id.img_add).performClick();
        idle();
        ChannelDialogFragment dialog2 = (ChannelDialogFragment) again.fragment.getChildFragmentManager().findFragmentByTag("CHANNEL");
        RecyclerView grid2 = dialog2.getView().findViewById(R.id.recyclerView);
        layout(grid2);
        // With two channels of mine, row 0 is the header, rows 1 and 2 are the channels, row 3 is
        // the recommended header, and row 4 is the first recommended channel.
        holder(grid2, 4).itemView.performClick();
        idle();
        assertEquals("[推荐, 书评, 散文]", titles(rebuilt));
    }

    @Test
    public void savedChannelsShowWhenTheServerListsNone() throws Exception {
        // A first launch stores the server's channels, so the next launch has saved ones to fall
        // back on when the server lists none.
        launch().pause().stop().destroy();
        JsonElement channels = BackendServer.db.remove("channels");
        BackendServer.db.add("channels", new JsonArray());
        try {
            assertEquals("[推荐, 散文, 书评]", titles(launch().get().findViewById(R.id.tab)));
        } finally {
            BackendServer.db.add("channels", channels);
        }
    }

    @Test
    public void aScreenLeftBeforeItsChannelsFailStaysClosed() throws Exception {
        // Four requests that the server holds keep Volley's four network threads busy, so the
        // screen's request goes out, and fails, only once the screen is gone.
        RequestQueue queue = BaseApplication.getHttpQueue(RuntimeEnvironment.getApplication());
        // A one-element array so the listener lambda can count the finished requests.
        int[] finished = {0};
        queue.addRequestFinishedListener(r -> finished[0]++);
        JsonObject db = BackendServer.db;
        try {
            // The four requests and the screen's whole lifecycle run inside this block, and db is
            // nulled before it ends. When the screen's request is finally served, it can only
            // fail.
            synchronized (db) {
                for (int i = 0; i < 4; i++) queue.add(new StringRequest(Request.Method.POST, AppConfig.BASE_URL, r -> { }, e -> { }));
                Robolectric.buildActivity(EssayTestActivity.class).setup().pause().stop().destroy();
                BackendServer.db = null;
            }
            // Five finished requests means the four fillers plus the screen's own. The test passes
            // if the failure that comes after destroy does not bring the screen back.
            waitFor(() -> finished[0] == 5);
        } finally {
            BackendServer.db = db;
        }
    }

    @Test
    public void essayTapOpensItsPage() throws Exception {
        EssayTestActivity activity = launch().get();
        RecyclerView list = currentList(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        // Row 1 is the first essay, because row 0 belongs to the banner.
        holder(list, 1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talmevia.sc.activity.Activity_BookDetail", intent.getComponent().getClassName());
        assertEquals(AppConfig.HostUrl + "/Pages_App/wencuiDetail.aspx?id=1", intent.getStringExtra("url"));
        assertEquals(1, intent.getIntExtra("isshare", 0));
    }

    private static ActivityController<EssayTestActivity> launch() throws Exception {
        // setup() takes the activity through create, start and resume. Tabs come later from the
        // server, so this waits for at least one.
        ActivityController<EssayTestActivity> controller = Robolectric.buildActivity(EssayTestActivity.class).setup();
        ColorTrackTabLayout tab = controller.get().findViewById(R.id.tab);
        waitFor(() -> tab.getTabCount() > 0);
        return controller;
    }

    private static RecyclerView currentList(EssayTestActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Takes the ChannelFragment for the pager's current item and returns its swipe_target
        // list.
        ChannelFragment page = (ChannelFragment) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView().findViewById(R.id.swipe_target);
    }

    private static int bannerPages(RecyclerView list) {
        layout(list);
        ViewPager banner = holder(list, 0).itemView.findViewById(R.id.vp_essay_banner);
        // Returns 0 while the banner has no adapter yet, so callers can wait for it to become
        // positive.
        return banner.getAdapter() == null ? 0 : banner.getAdapter().getCount();
    }

    private static String titles(ColorTrackTabLayout tab) {
        StringBuilder b = new StringBuilder("[");
        // Builds the same "[a, b]" form as List.toString, so a whole tab order can be compared
        // with one string.
        for (int i = 0; i < tab.getTabCount(); i++) b.append(i == 0 ? "" : ", ").append(tab.getTabAt(i).getText());
        return b.append("]").toString();
    }

    private static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position);
    }

    private static void layout(RecyclerView rv) {
        // Exact 480x800 specs make the layout independent of the test device's screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    /** A finger drag on the view from y0 to y1. */
    private static void pull(View view, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        // Sends down, two moves and up 10 ms apart, at a fixed x of 50. When y0 is greater than y1
        // the finger moves up (load more); otherwise it moves down (refresh).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y1, 0));
    }

    private static void idle() {
        // Runs every task already posted to the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock limit of 10 seconds. Each round idles the main looper and then sleeps 50
        // ms, so background network threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            Thread.sleep(50);
        }
    }
}
