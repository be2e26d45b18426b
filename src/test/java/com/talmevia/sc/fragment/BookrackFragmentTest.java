/*
 * Robolectric tests of BookrackFragment inside Host. Every test signs user 1 in through logIn, and
 * most of them add rows to the local book table with insertBook, pointing at EPUBs copied from
 * BackendServer by fetchBook, before they build the shelf. The tests cover a market download,
 * opening the reader and resuming where it was left, deletion in edit mode, the Wi-Fi upload
 * server, menu and header links, and downloads that resume after a restart. tearDown destroys any
 * shelf and stops WebService, so each test starts with the upload port closed. waitFor idles the
 * looper in 20 ms clock steps, so delayed posts run too.
 */
package com.talmevia.sc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gallelio.ui.GalleLioActivity;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.activity.Activity_Login;
import com.talmevia.sc.activity.Activity_Personal;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.model.BookMission;
import com.talmevia.sc.model.BookModel;
import com.talmevia.sc.user.UserInfo;
import com.talmevia.sc.utils.BookMarketUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;
import wifibook.Constants;
import wifibook.WebService;
import zlc.season.rxdownload3.RxDownload;

@RunWith(RobolectricTestRunner.class)
public class BookrackFragmentTest {

    /** Hosts the bookshelf the way MainActivity's first tab does. */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow attaches the fragment during onCreate, so the shelf views exist as soon as
            // setup() returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BookrackFragment()).commitNow();
        }
    }

    private BaseApplication app;
    /**
     * Stays null until a test builds the shelf, and tearDown checks for that.
     */
    private ActivityController<Host> shelf;

    @Before
    public void setUp() {
        app = logIn();
    }

    @After
    public void tearDown() {
        if (shelf != null) {
            shelf.pause().stop().destroy();
        }
        // Stops the upload server that the Wi-Fi menu starts, so its port is closed for the next
        // test.
        WebService.stop(app);
    }

    /** Signs user 1 in on this device, with the backend up and storage mounted. */
    public static BaseApplication logIn() {
        BackendServer.ensureStarted();
        // Reports external storage as mounted, so code that checks the storage state treats the
        // book folders as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setUserID("1");
        // The user data is stored first and then marked as logged in.
        BaseApplication.getUserLocalStore(app).storeUserData(user);
        BaseApplication.getUserLocalStore(app).setUserLoggedIn(true);
        return app;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // idleFor moves the looper clock forward 20 ms, so delayed posts also run, not just
            // those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The backend's EPUB of a book, saved in the user's book folder. */
    public static File fetchBook(int bookId) throws Exception {
        File file = new File(BookMarketUtil.getPath(RuntimeEnvironment.getApplication()), "book" + bookId + ".epub");
        try (InputStream in = new URL(AppConfig.HostUrl + "/Upload/epub/" + bookId + ".epub").openStream()) {
            // Files.copy throws if the file already exists, so one test can fetch each book id
            // only once.
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /** A bought row of user 1, as BookMarketUtil writes it; returns its row id. */
    public static int insertBook(int bookId, String name, File file, int hasDownload) {
        ContentValues values = new ContentValues();
        values.put("bookid", bookId);
        values.put("bookname", name);
        values.put("author", "");
        values.put("bookdetail", "");
        values.put("bookpath", "/Upload/epub/" + bookId + ".epub");
        values.put("bookimage", "/none.png");
        values.put("userid", "1");
        values.put("has_buy", 1);
        values.put("has_download", hasDownload);
        values.put("filepath", file.getAbsolutePath());
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertBook(values);
        // Reads max(id) to return the id of the row just inserted. Positions in the grid are
        // checked against these ids later.
        try (Cursor c = db.queryBook(new String[]{"max(id)"}, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    public static String column(String column, int rowId) {
        try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).queryBook(new String[]{column}, "id=?", new String[]{"" + rowId})) {
            // Returns null when no row has that id, which is how a deletion is checked.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private GridView grid() {
        return shelf.get().findViewById(R.id.id_Home_Gridview);
    }

    private BookModel shown(int position) {
        return (BookModel) grid().getAdapter().getItem(position);
    }

    @Test
    public void addedBookDownloadsAndShowsWithItsCover() throws Exception {
        shelf = Robolectric.buildActivity(Host.class).setup();
        new BookMarketUtil(shelf.get(), AppConfig.HostUrl + "/AddMarket.action?BookID=3").LoadBookDetail();
        waitFor(() -> grid().getAdapter().getCount() == 1);

        assertEquals("海边的灯塔", shown(0).getBookName());
        // The added book is the first row in the table, so its row id is 1.
        assertEquals("1", column("has_download", 1));
        assertTrue(new File(shown(0).getFilePath()).length() > 0);
        assertEquals(120, BitmapFactory.decodeFile(shown(0).getCoverImg()).getWidth());
        RecyclerView downloads = shelf.get().findViewById(R.id.rv_download);
        // The download list empties once the download has finished.
        waitFor(() -> downloads.getAdapter().getItemCount() == 0);
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void bookOpensFromTheShelfAndReopensWhereItWasLeft() throws Exception {
        // A has_download of 1 with a real file makes the shelf treat the book as already on the
        // device.
        insertBook(2, "雨夜来信", fetchBook(2), 1);
        shelf = Robolectric.buildActivity(Host.class).setup();
        // Waits for a laid-out child rather than the adapter count, because performItemClick needs
        // the child view.
        waitFor(() -> grid().getChildCount() == 1);

        grid().performItemClick(grid().getChildAt(0), 0, 0);
        // Robolectric only records the started intent, so the reader is built by hand from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<GalleLioActivity> reader = Robolectric.buildActivity(GalleLioActivity.class, intent).setup();
        TextView text = reader.get().findViewById(R.id.gallelio_text);
        assertTrue(text.getText().toString().contains("内容简介"));
        reader.get().findViewById(R.id.gallelio_next).performClick();
        assertTrue(text.getText().toString().contains("第1章"));
        ScrollView scroll = reader.get().findViewById(R.id.gallelio_scroll);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.scrollTo(0, 40);
        assertEquals(40, scroll.getScrollY());
        // The reader is closed here so that the reopening below shows whether it kept its chapter
        // and scroll offset.
        reader.pause().stop().destroy();

        grid().performItemClick(grid().getChildAt(0), 0, 0);
        reader = Robolectric.buildActivity(GalleLioActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) reader.get().findViewById(R.id.gallelio_text)).getText().toString().contains("第1章"));
        assertEquals(40, ((ScrollView) reader.get().findViewById(R.id.gallelio_scroll)).getScrollY());
    }

    @Test
    public void deleteInEditModeRemovesOnlyThatBookAndItsFile() throws Exception {
        File keep = fetchBook(5), gone = fetchBook(4);
        int keepRow = insertBook(2, "老街旧事", keep, 1);
        int goneRow = insertBook(1, "北方的冬天", gone, 1);
        shelf = Robolectric.buildActivity(Host.class).setup();
        waitFor(() -> grid().getChildCount() == 2);

        // Calls the long-click listener directly to enter edit mode. Position 0 holds the book
        // inserted last (goneRow), as the assertions below require.
        grid().getOnItemLongClickListener().onItemLongClick(grid(), grid().getChildAt(0), 0, 0);
        waitFor(() -> grid().getChildAt(0).findViewById(R.id.img_del).getVisibility() == View.VISIBLE);
        grid().getChildAt(0).findViewById(R.id.img_del).performClick();

        assertEquals(null, column("bookname", goneRow));
        assertFalse(gone.exists());
        assertEquals("老街旧事", column("bookname", keepRow));
        assertTrue(keep.exists());
        assertEquals(1, grid().getAdapter().getCount());
    }

    @Test
    public void bookUploadedOverWifiAppearsOnTheShelfWithItsCover() throws Exception {
        insertBook(1, "山间小径", fetchBook(1), 1);
        shelf = Robolectric.buildActivity(Host.class).setup();
        waitFor(() -> grid().getAdapter().getCount() == 1);
        shelf.get().findViewById(R.id.id_mean).performClick();
        // The third menu entry starts the Wi-Fi upload server and its dialog.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_pop_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        byte[] epub = Files.readAllBytes(fetchBook(6).toPath());
        // Rejections still come back as readable bodies. getInputStream throws for HTTP error
        // statuses, so these must arrive with a success status.
        assertTrue(upload("notes.txt", "hello".getBytes()).contains("只能上传 .epub 文件"));
        assertTrue(upload("notes.epub", "hello".getBytes()).contains("notes.epub 不是有效的 EPUB 文件"));
        // An invalid EPUB must not be left in the book folder.
        assertFalse(new File(BookMarketUtil.getPath(app), "notes.epub").exists());
        assertTrue(upload("星河.epub", epub).contains("已上传到书架"));
        // The shelf picks up the upload without any call from the test.
        waitFor(() -> grid().getAdapter().getCount() == 2);

        BookModel uploaded = shown(0);
        assertEquals("星河笔记", uploaded.getBookName());
        assertTrue(uploaded.getFilePath().endsWith("/sc/file/1/星河.epub"));
        // The cover and author are taken from the book and kept in its own row (row 2, book id -1).
        assertEquals(uploaded.getCoverImg(), column("bookimage", 2));
        assertTrue(uploaded.getCoverImg().startsWith(Constants.IMG_DIR));
        assertEquals("顾一帆", column("author", 2).trim());
        // Row 1, the book inserted earlier, keeps its original image path.
        assertEquals("/none.png", column("bookimage", 1));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_wifi_address)).getText().toString().endsWith(":" + Constants.HTTP_PORT));
        dialog.findViewById(R.id.tv_wifi_close).performClick();
        // Once the dialog is closed, the port refuses connections.
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", Constants.HTTP_PORT).close());
    }

    private static String upload(String name, byte[] data) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + Constants.HTTP_PORT + "/upload").openConnection();
        conn.setDoOutput(true);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = conn.getOutputStream()) {
            // Builds the multipart body by hand: the opening boundary, the part headers, a blank
            // line, the bytes, and the closing boundary ending in "--". Boundary XyZ must match
            // the Content-Type header.
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(data);
            out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void menuAndHeaderLinksFollowTheLogin() throws Exception {
        // Only the row matters here; the shelf needs one child to lay out, and this test never
        // writes to that path.
        insertBook(1, "山间小径", new File(BookMarketUtil.getPath(app), "1.epub"), 1);
        shelf = Robolectric.buildActivity(Host.class).setup();
        waitFor(() -> grid().getChildCount() == 1);
        shelf.get().findViewById(R.id.iv_sign_in).performClick();
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_Personal.class.getName(), signIn.getComponent().getClassName());
        // The sign-in link is SIGNIN_URL followed by the logged-in user id, here "1".
        assertEquals(AppConfig.SIGNIN_URL + "1", signIn.getStringExtra("url"));

        shelf.get().findViewById(R.id.id_mean).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_pop_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first menu entry sets bookrack type 1, and the grid switches to a single column.
        assertEquals(1, BaseApplication.getUserLocalStore(app).getBookrackType());
        assertEquals(1, grid().getNumColumns());

        // With the login flag cleared, the fourth menu entry sends the user to Activity_Login.
        BaseApplication.getUserLocalStore(app).setUserLoggedIn(false);
        shelf.get().findViewById(R.id.id_mean).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_pop_4).performClick();
        assertEquals(Activity_Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boughtDownloadsResumeAfterARestart() throws Exception {
        String dir = BookMarketUtil.getPath(app);
        // Both rows have has_download 0 and point at files that do not exist yet.
        int bought = insertBook(7, "长河往事", new File(dir, "长河往事.epub"), 0);
        insertBook(8, "丝路行记", new File(dir, "丝路行记.epub"), 0);
        for (int id = 7; id <= 8; id++) {
            // Mission 7 gets 1 as its last argument and mission 8 gets 0; only book 7 is expected
            // to finish.
            BookMission mission = new BookMission(AppConfig.HostUrl + "/Upload/epub/" + id + ".epub", "" + id,
                    id == 7 ? "长河往事" : "丝路行记", "", "", "", id == 7 ? 1 : 0);
            mission.setSavePath(dir);
            mission.setSaveName(mission.getBookName() + ".epub");
            RxDownload.INSTANCE.create(mission);
        }
        // Missions are created before init so that init finds them as if left from an earlier run.
        RxDownload.INSTANCE.init(app);

        shelf = Robolectric.buildActivity(Host.class).setup();
        waitFor(() -> grid().getAdapter().getCount() == 1);
        assertEquals("长河往事", shown(0).getBookName());
        assertEquals("1", column("has_download", bought));
        // Book 8's file is never written, and only book 7 appears on the shelf.
        assertFalse(new File(dir, "丝路行记.epub").exists());
    }
}
