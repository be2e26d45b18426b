/*
 * Robolectric tests load BookShopFragment into a plain FragmentActivity and run it against
 * BackendServer. Each test starts only after the category tiles have filled. section() reduces a
 * shelf row to one string of its title, the sizes of its four book lists, and " ad" when its
 * banner is visible, so one assertion checks a whole row. Paging and refresh are started through
 * SwipeToLoadLayout's setLoadingMore and setRefreshing rather than touch gestures. While db is
 * null, the test expects a load to end in the failure toast.
 */
package com.talmevia.sc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talmevia.sc.R;
import com.talmevia.sc.activity.Activity_BookDetail;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.view.RunTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class BookShopFragmentTest {
    private FragmentActivity activity;
    private View root;

    @Before
    public void open() {
        BackendServer.ensureStarted();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BookShopFragment()).commitNow();
        // The swipe layout is the fragment's root; loadMore casts it to SwipeToLoadLayout.
        root = activity.findViewById(R.id.swipe_layout);
        // The ranking chain ends with ID 11, which fills the third category tile.
        waitFor(() -> text(item(R.id.recycler_view_book_type, 2), R.id.tv_message).equals("科学画报·第3期"));
    }

    public static void waitFor(BooleanSupplier done) {
        // At most 200 rounds of idling plus a 50 ms sleep, about ten seconds. The closing assert
        // fails with "timed out" if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private View item(int list, int position) {
        RecyclerView.ViewHolder h = ((RecyclerView) root.findViewById(list)).findViewHolderForAdapterPosition(position);
        // Returns an empty View for a row not laid out yet, so text() yields "" and waitFor keeps
        // polling instead of failing on null.
        return h == null ? new View(activity) : h.itemView;
    }

    private static String text(View v, int id) {
        View t = v.findViewById(id);
        // Returns "" when the view has no such child.
        return t == null ? "" : ((TextView) t).getText().toString();
    }

    /** Section at a position: title, then the sizes of its four lists, then whether its banner shows. */
    private String section(int position) {
        View row = item(R.id.recycler_view_book_detail, position);
        StringBuilder s = new StringBuilder(text(row, R.id.tv_title_bar));
        for (int id : new int[]{R.id.recycler_view_bookrack_one, R.id.recycler_view_bookrack_two, R.id.recycler_view_bookrack_three, R.id.recycler_view_bookrack_four}) {
            s.append(' ').append(((RecyclerView) row.findViewById(id)).getAdapter().getItemCount());
        }
        // Gives, for example, "新书上架 3 0 0 7 ad": a title, four list sizes, and the ad marker.
        return s.append(row.findViewById(R.id.roll_view_pager).getVisibility() == View.VISIBLE ? " ad" : "").toString();
    }

    @Test
    public void showsEverySectionFromTheBackendAndOpensATappedBook() {
        // The banner's first child is the ViewPager whose adapter holds the ad pages.
        ViewPager banner = (ViewPager) ((ViewGroup) root.findViewById(R.id.roll_view_pager)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        RunTextView ticker = root.findViewById(R.id.tv_message);
        assertEquals("新书上架：长河往事", ((TextView) ticker.getCurrentView()).getText().toString());
        assertEquals(5, ((GridView) root.findViewById(R.id.grid_view)).getAdapter().getCount());
        assertEquals("长河往事", text(item(R.id.recycler_view_book_type, 0), R.id.tv_message));
        assertEquals("山间小径", text(item(R.id.recycler_view_book_type, 1), R.id.tv_message));
        // The first section has no " ad" marker, because its banner is not visible.
        assertEquals("编辑推荐 3 0 6 0", section(0));
        assertEquals("免费图书 3 0 0 3 ad", section(1));
        assertEquals("畅销杂志 3 0 0 0 ad", section(2));
        assertEquals("新书上架 3 0 0 7 ad", section(3));

        RecyclerView freeBooks = item(R.id.recycler_view_book_detail, 1).findViewById(R.id.recycler_view_bookrack_one);
        View first = freeBooks.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("山间小径", text(first, R.id.tv_title));
        first.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_BookDetail.class.getName(), started.getComponent().getClassName());
        assertEquals(AppConfig.HostUrl + "/Pages_App/bookDetail.aspx?id=1&rid=1", started.getStringExtra("url"));
    }

    @Test
    public void loadMoreAddsTheNextPageUntilTheLastAndRefreshStartsOver() {
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) root;
        // A page that fails to come is asked for again by the next pull.
        JsonObject db = BackendServer.db;
        // While db is null, the load-more request is expected to fail and show the failure toast;
        // the finally block restores the data.
        BackendServer.db = null;
        try {
            swipe.setLoadingMore(true);
            waitFor(() -> "请求失败，请检查网络状态后重试！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackendServer.db = db;
        }
        // The retry loads the page that failed, so the last section grows from 7 books to 9.
        swipe.setLoadingMore(true);
        waitFor(() -> section(3).equals("新书上架 3 0 0 9 ad"));
        // The next page does not exist, so the "no more" toast appears and the count stays at 9.
        swipe.setLoadingMore(true);
        waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新书上架 3 0 0 9 ad", section(3));

        // A refresh resets the last section to its first 7 books and leaves the other sections as
        // they were.
        swipe.setRefreshing(true);
        waitFor(() -> section(3).equals("新书上架 3 0 0 7 ad"));
        assertEquals("免费图书 3 0 0 3 ad", section(1));
        // Paging starts over after a refresh.
        swipe.setLoadingMore(true);
        // Growing to 9 again shows paging restarted from the page after the first.
        waitFor(() -> section(3).equals("新书上架 3 0 0 9 ad"));
    }
}
