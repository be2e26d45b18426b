/*
 * Tests the shelf-side screens: book groups, local search and favourites. Books go into the local
 * database through BookrackFragmentTest's insertBook, and the screens are built directly with
 * Robolectric. Outcomes are read back with column and DBHelper queries, or from the screens'
 * adapters. swipeAndTap drags a list row to reveal its menu and presses a button found by its
 * label. The favourites test waits for the list because it fills from the server.
 */
package com.talmevia.sc.activity;

import static com.talmevia.sc.fragment.BookrackFragmentTest.column;
import static com.talmevia.sc.fragment.BookrackFragmentTest.insertBook;
import static com.talmevia.sc.fragment.BookrackFragmentTest.logIn;
import static com.talmevia.sc.fragment.BookrackFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallelio.ui.GalleLioActivity;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.fragment.BookrackFragmentTest;
import com.talmevia.sc.model.BookModel;
import com.talmevia.sc.utils.BookMarketUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShelfScreensTest {
    private BaseApplication app;
    private File file;

    @Before
    public void setUp() {
        app = logIn();
        // Each book row points at this path; it is a shared path for the rows and is not opened
        // here.
        file = new File(BookMarketUtil.getPath(app), "a.epub");
    }

    /** The view under root that shows the text. */
    private static View withText(View root, String text) {
        // contentEquals, because getText returns a CharSequence that may be styled, and equals
        // against a String would then fail.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth-first in child order, so the first matching view wins. A view that is not a group
        // skips the loop.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Drags a row of the list from right to left and taps the menu button that shows. */
    private static void swipeAndTap(ListView list, int position, String button) {
        // Idling first lets the list lay out its rows, since getChildAt counts only the children
        // on screen.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position);
        // The drag starts 5 px from the right edge at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Four moves, each a quarter of x further left. For a width of 1000, x is 995 and the
            // moves reach about 746, 498, 249 and 0.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x - step * x / 4, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, y, 0));
        View tap = withText(row, button);
        // The button's parent must be visible, which shows that the swipe revealed the row menu.
        assertEquals(View.VISIBLE, ((View) tap.getParent()).getVisibility());
        tap.performClick();
    }

    @Test
    public void booksAreGroupedShownByGroupAndTakenOut() throws Exception {
        // Row ids and book ids differ: row a holds book 2 and row b holds book 1.
        int a = insertBook(2, "雨夜来信", file, 1);
        int b = insertBook(1, "山间小径", file, 1);
        ActivityController<BookrackFragmentTest.Host> shelf = Robolectric.buildActivity(BookrackFragmentTest.Host.class).setup();
        GridView grid = shelf.get().findViewById(R.id.id_Home_Gridview);
        // Both inserted books must be on the shelf before the groups screen is used.
        waitFor(() -> grid.getAdapter().getCount() == 2);

        Book_Groups groups = Robolectric.buildActivity(Book_Groups.class).setup().get();
        groups.findViewById(R.id.id_addgroup).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_groupname)).setText("小说");
        dialog.findViewById(R.id.id_submit).performClick();
        ListView groupList = groups.findViewById(R.id.id_Group_List);
        // The group just added is the third row. Its "添加书籍" button starts the group detail screen
        // with the group's ID in "GroupID".
        swipeAndTap(groupList, 2, "添加书籍");
        Intent toDetail = shadowOf(groups).getNextStartedActivity();
        String groupId = toDetail.getStringExtra("GroupID");
        ContentValues name = new ContentValues();
        name.put("groupname", "长篇小说");
        // The group is renamed straight in the database, then read back through queryGroup's first
        // row, column 1.
        new DBHelper(app).updateGroups(name, "id=?", new String[]{groupId});
        try (Cursor c = new DBHelper(app).queryGroup(new String[]{"1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("长篇小说", c.getString(1));
        }

        Activity_Group_Detail detail = Robolectric.buildActivity(Activity_Group_Detail.class, toDetail).setup().get();
        detail.findViewById(R.id.id_addgroup).performClick();
        Intent toAdd = shadowOf(detail).getNextStartedActivity();
        Activity_Group_AddBook add = Robolectric.buildActivity(Activity_Group_AddBook.class, toAdd).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) add.findViewById(R.id.id_Book_List)).getChildAt(0).findViewById(R.id.id_checkBox).performClick();
        add.findViewById(R.id.id_addBook).performClick();
        assertEquals(groupId, column("groupid", a));
        assertEquals("0", column("groupid", b));

        // Delivering RESULT_OK to the detail screen makes it reload, so its list shows the one
        // grouped book.
        shadowOf(detail).receiveResult(toAdd, Activity.RESULT_OK, null);
        ListView inGroup = detail.findViewById(R.id.id_Group_Book_List);
        assertEquals(1, inGroup.getAdapter().getCount());
        assertEquals("雨夜来信", ((BookModel) inGroup.getAdapter().getItem(0)).getBookName());

        // A tap on the group shows only its books on the shelf.
        groupList.performItemClick(groupList.getChildAt(2), 2, 2);
        // After the group row is tapped, the shelf grid holds only that group's single book.
        waitFor(() -> grid.getAdapter().getCount() == 1);

        ContentValues values = new ContentValues();
        values.put("groupid", groupId);
        // Row b is moved into the group in the database only, so the detail list still shows row a
        // at position 0.
        new DBHelper(app).updateBooks(values, "id=?", new String[]{"" + b});
        // Deleting position 0 takes row a out of the group (groupid "0"), while row b stays in it.
        swipeAndTap(inGroup, 0, "删除");
        assertEquals("0", column("groupid", a));
        assertEquals(groupId, column("groupid", b));
        // The shelf was built without a helper, so it is torn down here.
        shelf.pause().stop().destroy();
    }

    @Test
    public void localSearchFindsDownloadedBooksByName() {
        insertBook(3, "海边的灯塔", file, 1);
        insertBook(1, "山间小径", file, 1);
        insertBook(9, "海上来客", file, 0);
        Activity_Search search = Robolectric.buildActivity(Activity_Search.class).setup().get();
        ListView list = search.findViewById(R.id.id_Book_List);
        // Two of the three rows are listed. The row inserted with last argument 0 is left out,
        // even before any search.
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) search.findViewById(R.id.id_search_text)).setText("海");
        search.findViewById(R.id.id_search).performClick();
        // "海" matches two names, but only the listed book, "海边的灯塔", remains.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("海边的灯塔", ((BookModel) list.getAdapter().getItem(0)).getBookName());

        list.performItemClick(null, 0, 0);
        // The reader start is read from the application's shadow, not the search screen's, and
        // carries the book's file path.
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleLioActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), read.getStringExtra(GalleLioActivity.EXTRA_PATH));
    }

    @Test
    public void favouritesComeFromTheServerAndOpenTheirDetailPage() throws Exception {
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        RecyclerView list = collect.findViewById(R.id.rv_collect);
        // The wait also needs three laid-out children, since the rows are reached through
        // getChildAt.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals("长河往事", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText());

        list.getChildAt(0).performClick();
        Intent detail = shadowOf(collect).getNextStartedActivity();
        assertEquals(Activity_BookDetail.class.getName(), detail.getComponent().getClassName());
        // The detail URL ends with the favourite's book ID 7 and the logged-in user's ID 1.
        assertTrue(detail.getStringExtra("url").endsWith("/Pages_App/bookDetail.aspx?id=7&UserID=1"));
    }
}
