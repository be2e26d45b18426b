/*
 * Robolectric tests of the search entry screen and the search result list, run against the
 * backend's in-memory JSON database and the "sc" shared preferences, where search history is kept
 * as a JSON array string. Tests seed history or add books straight into BackendServer.db, open the
 * activity, and wait with waitFor until tags or list rows appear. The After hook removes every
 * book with an id above 900, the range keywordListsOnlyMatchingBooksPageAfterPage adds, so those
 * books do not reach later tests.
 */
package com.talmevia.sc.activity;

import static com.talmevia.sc.fragment.BookShopFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BookSearchTest {
    private SharedPreferences sc;

    @Before
    public void start() {
        // The backend must be running before any screen asks it for data.
        BackendServer.ensureStarted();
        sc = RuntimeEnvironment.getApplication().getSharedPreferences("sc", Context.MODE_PRIVATE);
    }

    @After
    public void dropAddedBooks() {
        // Uses the same db lock as the code that adds books, so edits to the array do not overlap.
        synchronized (BackendServer.db) {
            JsonArray books = BackendServer.db.getAsJsonArray("books");
            // Walking down from the end keeps the indexes still to visit valid: removing index 12
            // shifts nothing below it.
            for (int i = books.size() - 1; i >= 0; i--) {
                if (books.get(i).getAsJsonObject().get("BookID").getAsInt() > 900) books.remove(i);
            }
        }
    }

    private static SearchResultActivity search(String keyword) {
        return Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("book", keyword)).setup().get();
    }

    private static int shown(SearchResultActivity a) {
        // Counts adapter items, not laid-out children, so rows off screen are included.
        return ((RecyclerView) a.findViewById(R.id.swipe_target)).getAdapter().getItemCount();
    }

    @Test
    public void hotTagsSearchAndHistoryCanBeDeletedAndCleared() {
        // commit writes synchronously, so the history is in place before the activity reads it.
        sc.edit().putString("SEARCH_HISTORY", "[\"山\",\"海\"]").commit();
        BookShopSearchActivity a = Robolectric.buildActivity(BookShopSearchActivity.class).setup().get();
        ViewGroup tags = a.findViewById(R.id.tag_layout);
        // The ten most read books, most read first.
        waitFor(() -> tags.getChildCount() == 10);
        assertEquals("长河往事", ((TextView) tags.getChildAt(0)).getText().toString());
        // Tapping a tag starts a search with the tag's text as the "book" extra.
        tags.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("长河往事", next.getStringExtra("book"));

        RecyclerView history = a.findViewById(R.id.rv_history);
        waitFor(() -> history.getChildCount() == 2);
        // Deleting the first entry leaves ["海"] in preferences right away; the list catches up
        // later, hence the wait.
        history.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        assertEquals("[\"海\"]", sc.getString("SEARCH_HISTORY", null));
        waitFor(() -> history.getChildCount() == 1);
        a.findViewById(R.id.iv_clear_history).performClick();
        assertEquals("[]", sc.getString("SEARCH_HISTORY", null));
        // Clearing stores "[]" rather than removing the key, and the adapter empties at once.
        assertEquals(0, history.getAdapter().getItemCount());
    }

    @Test
    public void keywordListsOnlyMatchingBooksPageAfterPage() {
        synchronized (BackendServer.db) {
            JsonArray books = BackendServer.db.getAsJsonArray("books");
            for (int i = 1; i <= 11; i++) {
                // Each copy clones the first seeded book and changes only id and name, giving ids
                // 901 to 911: eleven matches, one more than the first page of ten.
                JsonObject b = books.get(0).getAsJsonObject().deepCopy();
                b.addProperty("BookID", 900 + i);
                b.addProperty("BookName", "丛书第" + i + "册");
                books.add(b);
            }
        }
        SearchResultActivity a = search("丛书");
        waitFor(() -> shown(a) == 10);
        SwipeToLoadLayout more = a.findViewById(R.id.swipeToLoadLayout);
        // a page that fails to come is asked for again by the next pull
        JsonObject db = BackendServer.db;
        // With db set to null the next request fails; finally puts it back even if the wait fails,
        // so dropAddedBooks and later tests still have data.
        BackendServer.db = null;
        try {
            more.setLoadingMore(true);
            waitFor(() -> "请求失败，请检查网络状态后重试！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackendServer.db = db;
        }
        // Pulling again loads the eleventh book, showing the failed page was not counted as
        // loaded.
        more.setLoadingMore(true);
        waitFor(() -> shown(a) == 11);
        RecyclerView list = a.findViewById(R.id.swipe_target);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(((TextView) list.getChildAt(i).findViewById(R.id.id_BookName)).getText().toString().contains("丛书"));
        }
        // The third pull has nothing left: the end toast comes at once, without a wait, and the
        // count stays 11.
        more.setLoadingMore(true);
        assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());
        assertEquals(11, shown(a));
        // The keyword is saved once in history although several pages were loaded.
        assertEquals("[\"丛书\"]", sc.getString("SEARCH_HISTORY", null));

        list.getChildAt(0).performClick();
        // Tapping the first row opens the detail URL of the first match, id 901.
        assertEquals(AppConfig.HostUrl + "/Pages_App/bookDetail.aspx?id=901", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void emptyKeywordIsRefusedAndAnUnknownOneShowsNoData() {
        SearchResultActivity empty = search("");
        waitFor(() -> true);
        // An empty keyword shows neither the list nor the no-data view and writes no history.
        assertEquals(View.GONE, empty.findViewById(R.id.swipeToLoadLayout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.view_no_data).getVisibility());
        assertFalse(sc.contains("SEARCH_HISTORY"));
        // a pull to refresh on the empty field ends at once
        ((SwipeToLoadLayout) empty.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        // A translation of zero means the list was not left pulled down by the refresh.
        assertEquals(0f, empty.findViewById(R.id.swipe_target).getTranslationY(), 0f);

        SearchResultActivity unknown = search("无此书名");
        // An unknown keyword ends with the no-data view shown, the list hidden and no items.
        waitFor(() -> unknown.findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.swipeToLoadLayout).getVisibility());
        assertEquals(0, shown(unknown));
    }
}
