/*
 * Tests the reader screen from end to end under Robolectric. open() starts the SDK, sends a
 * one-entry EPUB to ReaderActivity and waits for the licence-failure toast. engine() then gives
 * BookModel and the services the text, contents and page tables for four paragraphs, a title and a
 * body for each chapter, and shows page 0. Gestures go through touch, tap and select on the read
 * area, and buttons are found by their labels in the decor view tree. After each step, idle runs
 * the main looper and draws a frame so that the page state the assertions read is current.
 * Singletons such as ReaderService, PageService and PageIndexService carry state between these
 * steps.
 */
package com.misaza.reader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.base.service.android.AndroidAppService;
import com.app.base.service.android.SharedPreferenceService;
import com.misaza.reader.data.bookmodel.BookEntity;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.page.action.inreader.OpenVideoAction;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.FeedBack;
import com.misaza.reader.sdk.PageStyle;
import com.misaza.reader.sdk.ReaderSDK;
import com.misaza.reader.sdk.SDKParameterInfo;
import com.misaza.reader.sdk.ShareEntity;
import com.misaza.reader.sdk.TextSize;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.bookservice.StressQueryParameter;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.TextPageService;
import com.misaza.reader.service.text.struct.element.TextVideoElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextLine;
import com.misaza.reader.service.text.struct.entity.TextParagraphServiceLruCacheManager;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.activity.Activity_Fonts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader's screen jobs, from behind the licence check: the native stand-in refuses the book,
 * and the test then hands the Java side what the licensed engine would (text, contents, pages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ReaderScreenTest {
    /**
     * Paragraphs 0 and 2 are titles; bodies 1 and 3 have 24 characters each. The tests address
     * those characters by index: 0–3 of paragraph 1 are 天地玄黄 and 8–9 are 日月.
     */
    private static final String[] TEXT = {"第一章", "天地玄黄宇宙洪荒日月盈昃辰宿列张寒来暑往秋收冬藏",
            "第二章", "闰余成岁律吕调阳云腾致雨露结为霜金生丽水玉出昆冈"};
    private Activity host;
    private ReaderActivity reader;
    private ReaderService rs;

    @Before
    public void open() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SDKParameterInfo info = new SDKParameterInfo();
        info.appId = "app";
        info.appKey = "key";
        info.userId = "u1";
        ReaderSDK.getInstance().initSDK(host, info);
        // No page-turn animation, so the tests can read the new page index right after a tap.
        ReaderSDK.getInstance().setAnimationType(AnimationType.NoneAnimation);
        PageStyle day = new PageStyle();
        day.styleName = "day";
        day.source = PageStyle.Source.DEVELOPER;
        day.backgroundFillMode = PageStyle.BackgroundFillMode.backgroundColor;
        day.nightDayMode = PageStyle.NightDayMode.none;
        day.backgroundValue = "#FFFFFF";
        day.textColor = day.catalogColor = day.timeColor = day.pageNumberColor = "#333333";
        ReaderSDK.getInstance().setPageStyle(Collections.singletonList(day));
        File file = new File(host.getFilesDir(), "b1.epub");
        // The book file is a zip with only an empty mimetype entry; it only has to open, since
        // engine() supplies the content.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("mimetype"));
        }
        Book book = new Book();
        book.id = "b1";
        book.path = file.getPath();
        book.bookName = "Book";
        ReaderSDK.getInstance().startReader(host, book, ReaderSDK.FilePathType.Local_File);
        // ReaderActivity is built from the intent that startReader fired from the host, so it
        // receives the book the way the SDK passes it.
        reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Waits up to 200 rounds of 50 ms, ten seconds in all, for the first toast. Each round
        // runs the main looper so that work posted back by the opening is delivered.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("Auth fail......", ShadowToast.getTextOfLatestToast());
        rs = ReaderService.Instance();
        engine(rs.bookModel);
    }

    /** What the licensed engine does for a parse: text blocks, contents, pages, then result 0. */
    private void engine(BookModel model) throws Exception {
        File dir = Files.createTempDirectory("blocks").toFile();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // offsets are the byte positions of the paragraphs in the one block file, each read before
        // that paragraph's bytes are written.
        int[] offsets = new int[TEXT.length];
        // The char that follows the \1 holds the run's size in bytes, two per UTF-16LE character,
        // so a 24-character body writes 48 and a title writes 6.
        for (int i = 0; i < TEXT.length; i++) {
            offsets[i] = text.size();
            // a paragraph: kind, control, an empty style, then one text run (its length in bytes)
            text.write(("\0\0<\0\1" + (char) (TEXT[i].length() * 2) + TEXT[i]).getBytes(StandardCharsets.UTF_16LE));
        }
        // The file name is times, then block 0, then the extension book passed to createTextModel.
        Files.write(new File(dir, model.bookEntity.times + "_0.book").toPath(), text.toByteArray());
        // new int[TEXT.length] is all zeros, so every paragraph is in block 0.
        model.createTextModel("b1", "zh", TEXT.length, new int[TEXT.length], offsets, dir.getPath(), "book", 0);
        // The first chapter starts at paragraph 0 and the second at paragraph 2, which is also
        // where page 1 starts below. So choosing chapter 2 in the contents opens page 1.
        model.addTOCItem("第一章", 0, 0);
        model.leaveTOCItem();
        model.addTOCItem("第二章", 2, 0);
        model.leaveTOCItem();
        // The shared PageService is cleared of pages left by earlier tests before this layout's
        // pages are set.
        PageService.Instance().clear();
        String key = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
        // At the current size, page 0 starts at (0,0) and page 1 at (2,0): one page per chapter,
        // two in all.
        model.setPage(key, 0, 0, 0);
        model.setPage(key, 1, 2, 0);
        // the larger text takes four pages
        String larger = key.replace("_55", "_60");
        // This is the layout A+ switches to. The old page 1 at (2,0) is page 2 here, which
        // largerTextKeepsThePageShowingTheSameText expects.
        model.setPage(larger, 0, 0, 0);
        model.setPage(larger, 1, 1, 10);
        model.setPage(larger, 2, 2, 0);
        model.setPage(larger, 3, 3, 10);
        // what ReaderService.openBookForReading does with result 0
        reader.initSideListView();
        Catalog root = model.catalogRoot;
        // The swap publishes the tree the callbacks built as catalogRoot, which updateCatalog then
        // shows, and keeps the other tree as operIngCatalogRoot.
        model.catalogRoot = model.operIngCatalogRoot;
        model.operIngCatalogRoot = root;
        reader.updateCatalog(model.catalogRoot);
        rs.readerServiceFinal.textModel(model.getTextModel());
        rs.resetPage();
        PageIndexService.setCurrentPageIndex(0);
        // The total comes from PageService: two pages at this layout.
        PageIndexService.setTotalPageNum(PageService.Instance().getTotalPageCount());
        rs.getReaderServiceFinal().loadCache(0);
        reader.getReadAreaInterface().preparePage(0);
        reader.getReadAreaInterface().repaint();
        model.showWordFunction();
        idle();
    }

    /** Runs what is queued, then draws the screen as its next frame would. */
    private void idle() {
        // After the queued tasks run, drawing the decor view into a bitmap of its own size runs
        // its draw path. This keeps state set while drawing, such as what at() and the assertions
        // read, current. Bitmap.createBitmap rejects a zero width or height, so the window must
        // already be laid out.
        shadowOf(Looper.getMainLooper()).idle();
        View view = reader.getWindow().getDecorView();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A second of frames, for what slides. */
    private void frames() {
        // Twenty steps of 50 ms advance the looper clock by one second, with a frame drawn after
        // each, so drawer slides run to their end.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            idle();
        }
    }

    /** The middle of character i of paragraph p on the page shown. */
    private Point at(int p, int i) {
        // Only the lines of the current page are searched, so a character on another page fails
        // the test.
        for (TextLine line : rs.getReaderServiceFinal().getPage(PageIndexService.getCurrentPageIndex()).textLineList) {
            for (ElementArea area : line.textElementAreaList) {
                // Element index i + 2: the text characters of a paragraph start at element 2, and
                // the layout test at the end also counts from 2.
                if (area.getParagraphIndex() == p && area.getElementIndex() == i + 2) {
                    // Integer halves of the area bounds give the centre of the character.
                    return new Point((area.XStart + area.XEnd) / 2, (area.YStart + area.YEnd) / 2);
                }
            }
        }
        throw new AssertionError("not on the page: " + p + "," + i);
    }

    private void touch(int action, Point p) {
        View view = (View) reader.getReadAreaInterface();
        long now = SystemClock.uptimeMillis();
        // Each event has its down time equal to its event time and no meta state. It goes straight
        // to the read area view rather than through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0));
    }

    /**
     * Down and up with no looper time advanced between them, then one drawn frame.
     */
    private void tap(Point p) {
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
        idle();
    }

    /** Long press on the first character, then drag the selection's end handle to the last. */
    private void select(Point first, Point last) {
        touch(MotionEvent.ACTION_DOWN, first);
        // Advancing the main looper one second while the finger is down lets the long-press
        // callback run, which starts the selection at first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, first);
        idle();
        // A second gesture starts at first and reaches last in one move, extending the selection
        // up to last.
        touch(MotionEvent.ACTION_DOWN, first);
        touch(MotionEvent.ACTION_MOVE, last);
        touch(MotionEvent.ACTION_UP, last);
        idle();
    }

    /** The view of that type on the screen, with that text unless text is null. */
    private <T extends View> T find(Class<T> type, String text) {
        return find((ViewGroup) reader.getWindow().getDecorView(), type, text);
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type, String text) {
        // Depth-first in child order; the first shown match wins, and views that are hidden or
        // inside hidden parents are skipped.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // When text is given, the child is cast to TextView, so text may be passed only for
            // TextView types such as Button and EditText.
            if (type.isInstance(child) && child.isShown() && (text == null || text.equals(((TextView) child).getText().toString()))) {
                return type.cast(child);
            }
            T found = child instanceof ViewGroup ? find((ViewGroup) child, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void click(String text) {
        // When no button matches, find returns null and performClick throws, failing the test.
        find(Button.class, text).performClick();
        idle();
    }

    @Test
    public void selectTextAndCopyIt() {
        // Characters 0 to 3 of the first body, which the clipboard is expected to hold below.
        select(at(1, 0), at(1, 3));
        assertTrue(rs.getPopupById("SelectionPopup").getShowStatus());
        click("复制");
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("天地玄黄", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rs.getReaderServiceFinal().isSelectionEmpty());
        assertFalse(rs.isActivePopup());
    }

    @Test
    public void highlightTheSelection() {
        // Characters 4–7 are elements 6–9, so the new highlight is found by position (1,6), its
        // start.
        select(at(1, 4), at(1, 7));
        click("高亮");
        TextStress highlight = rs.loadTextStress(Position.caleNumber(1, 6));
        assertEquals(Stress.StressType.Stress, highlight.stress.stressType);
        assertEquals("宇宙洪荒", highlight.stress.content);
        // The highlight is also attached to page 0, where its text lies.
        assertTrue(rs.getReaderServiceFinal().getPage(0).stressList.contains(highlight));
        assertTrue(rs.getReaderServiceFinal().isSelectionEmpty());
        assertFalse(rs.isActivePopup());
    }

    /** Stores a highlight of user u1 in book b1, as a sync from the server would. */
    private void saveStress(String content, Position start, Position end) {
        // textStart and textEnd are element positions, two more than the character indexes that
        // at() takes.
        Stress stored = new Stress();
        stored.stressType = Stress.StressType.Stress;
        stored.userId = "u1";
        stored.bookId = "b1";
        stored.content = content;
        stored.textStart = start;
        stored.textEnd = end;
        rs.bookStoreService.saveStress(stored);
    }

    @Test
    public void tapOnAStoredHighlightDeletesIt() {
        // (1,10) to (1,11) are the elements of characters 8 and 9, so at(1,9) below lands inside
        // the stored highlight.
        saveStress("日月", new Position(1, 10), new Position(1, 11));
        StressQueryParameter query = new StressQueryParameter("u1", "b1", Stress.StressType.Stress, 20, 0);
        Stress stored = rs.bookStoreService.loadStresses(query).get(0);
        rs.loadStress(); // the engine's call once its own stresses are in
        idle();
        tap(at(1, 9));
        assertTrue(rs.getPopupById("SelectionDeletePopup").getShowStatus());
        click("删除");
        // Deleting removes the highlight both from the lookup by its number and from the store.
        assertNull(rs.loadTextStress(stored.getNumber()));
        assertTrue(rs.bookStoreService.loadStresses(query).isEmpty());
    }

    @Test
    public void noteIsWrittenThenShownWhenItsTextIsTapped() {
        // Characters 8–9 again, elements 10–11, so the note is found at (1,10), its start.
        select(at(1, 8), at(1, 9));
        click("笔记");
        // The only shown EditText is the note input.
        find(EditText.class, null).setText("好句");
        click("发表");
        TextStress note = rs.loadTextStress(Position.caleNumber(1, 10));
        assertEquals(Stress.StressType.StressNote, note.stress.stressType);
        assertEquals("好句", note.stress.commentContent);

        // Tapping the noted text shows the note popup, whereas the plain highlight in the test
        // above brings the delete popup.
        tap(at(1, 9));
        assertEquals("NoteShowPopup", rs.getActivePopup().getId());
        assertTrue(find(TextView.class, "好句") != null);
    }

    @Test
    public void tapsAtTheSidesTurnThePages() {
        // The tap turns to page 1, which starts at (2,0), so the saved history paragraph is 2.
        tap(at(1, 15));
        assertEquals(1, PageIndexService.getCurrentPageIndex());
        assertEquals(2, rs.getBookHistoryPosition().paragraphIndex.intValue());
        // There are only two pages at this size, so a further forward tap leaves the index at 1.
        tap(at(3, 15));
        assertEquals(1, PageIndexService.getCurrentPageIndex());
        tap(at(3, 0));
        assertEquals(0, PageIndexService.getCurrentPageIndex());
    }

    @Test
    public void catalogueEntryOpensItsPage() {
        // The tap brings up the menu; the contents button clicked next is found only once it is
        // shown.
        tap(at(1, 8));
        click("目录");
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) reader.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        frames();
        assertTrue(drawer.isDrawerOpen());
        // The list is the drawer view's second child, and its item 1 is the second contents entry.
        ListView list = (ListView) ((ViewGroup) drawer.getView()).getChildAt(1);
        assertEquals("第二章", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        frames();
        // Chapter 2 starts at paragraph 2, the start of page 1, so choosing it opens page 1 and
        // closes the drawer.
        assertEquals(1, PageIndexService.getCurrentPageIndex());
        assertFalse(drawer.isDrawerOpen());
    }

    @Test
    public void largerTextKeepsThePageShowingTheSameText() {
        // Turn to page 1, then tap its text to bring up the menu.
        tap(at(1, 15));
        tap(at(3, 8));
        click("字体");
        click("A+");
        assertEquals(TextSize.large1, ConfigServiceHandler.Instance().getTextSize());
        // Page 1 began at (2,0), which is the start of page 2 in the larger layout, so the same
        // text stays in view.
        assertEquals(2, PageIndexService.getCurrentPageIndex());
    }

    @Test
    public void chosenFontIsStoredAndAppliedToTheOpenBook() {
        // the host's callbacks as the README's example hands them
        ReaderSDK.getInstance().setTypefaceSwitchEnable(true);
        // The host's callbacks; only typefaceSwitch does anything, and it opens the font list.
        ReaderSDK.getInstance().setSDKInteractive(new ReaderSDK.SDKInteractive() {
            public void toolsBar(RelativeLayout rl) {
            }
            public void share(ShareEntity e) {
            }
            public void feedback(FeedBack f) {
            }
            public void typefaceSwitch() {
                // S_Font carries the stored font, or the default label when no font is stored yet.
                String font = BaseApplication.getUserLocalStore(host).GetFont();
                host.startActivity(new Intent(host, Activity_Fonts.class).putExtra("S_Font", font.isEmpty() ? "系统默认" : font));
            }
        });
        tap(at(1, 8));
        click("字体");
        click("切换字体");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Activity_Fonts.class.getName(), intent.getComponent().getClassName());
        // No font is stored yet, so the default label is passed.
        assertEquals("系统默认", intent.getStringExtra("S_Font"));
        Activity_Fonts fonts = Robolectric.buildActivity(Activity_Fonts.class, intent).setup().get();
        ListView list = (ListView) fonts.findViewById(R.id.id_fontlist);
        // Three fonts are listed. Row 0 is the default and in use, so its button takes no clicks.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("系统默认", ((TextView) row.findViewById(R.id.id_title)).getText());
        assertFalse(row.findViewById(R.id.id_btn).isClickable());
        // the in-use row, recycled for another font, offers that font
        row = list.getAdapter().getView(2, row, list);
        assertEquals("DejaVuSerif", ((TextView) row.findViewById(R.id.id_title)).getText());
        // The button label has a space on each side and is compared as it stands.
        assertEquals(" 使用 ", ((TextView) row.findViewById(R.id.id_btn)).getText().toString());
        Typeface before = ReaderService.getTypeface();
        row.findViewById(R.id.id_btn).performClick();
        assertEquals("DejaVuSerif", BaseApplication.getUserLocalStore(fonts).GetFont());
        // An identity comparison: choosing a font must replace the Typeface object ReaderService
        // holds.
        assertTrue(ReaderService.getTypeface() != before);
        // The per-book font is stored under a key joining appId app, userId u1 and book id b1 from
        // open().
        assertEquals("fonts/DejaVuSerif.ttf", new SharedPreferenceService(reader).getValue("app-u1-b1", null));
        // Choosing a font also finishes the font list.
        assertTrue(fonts.isFinishing());
    }

    @Test
    public void aPdfBookIsStoredAsAPdf() throws Exception {
        // An empty file is enough, since only the stored book type is checked.
        File file = new File(host.getFilesDir(), "p1.pdf");
        assertTrue(file.createNewFile());
        Book book = new Book();
        book.id = "p1";
        book.path = file.getPath();
        book.bookName = "Pdf";
        book.bookType = Book.BookType.PDF;
        ReaderSDK.getInstance().startReader(host, book, ReaderSDK.FilePathType.Local_File);
        // No looper runs after setup, so the book record must exist once setup returns.
        Robolectric.buildActivity(ReaderActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertEquals("pdf", ReaderService.Instance().getBookByBookId("p1").type);
    }

    @Test
    public void aVideoOpensInAnAppForItsType() {
        // A single source keyed by its MIME type; the intent must carry both its URI and that
        // type.
        Map<String, String> sources = new HashMap<>();
        sources.put("video/webm", "file:///sdcard/clip.webm");
        new OpenVideoAction(reader, rs).run(new TextVideoElement(sources));
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(Uri.parse("file:///sdcard/clip.webm"), intent.getData());
        assertEquals("video/webm", intent.getType());
    }

    @Test
    public void imageViewerPagesItsThreeViewsAtTheReaderBrightness() {
        // Only a file name is passed in the intent.
        ImageActivity images = Robolectric.buildActivity(ImageActivity.class, new Intent().putExtra("fileName", "a.png")).setup().get();
        ViewPager pager = (ViewPager) images.findViewById(new AndroidAppService(images).getIdResource("viewPager"));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0.7f, images.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void highlightOverSeveralPagesShowsOnThePagesBetween() {
        // First switch to the larger four-page layout while staying on page 0, which starts at
        // (0,0) in both layouts.
        tap(at(1, 8));
        click("字体");
        click("A+");
        // The highlight runs from element 2 of the first title to element 12 of paragraph 3. Page
        // 3 of the larger layout starts at (3,10), so the highlight reaches all four pages.
        saveStress("第一章天地玄黄", new Position(0, 2), new Position(3, 12));
        rs.loadStress();
        // A screen 360dp wide at xxhdpi, three pixels per dp, is 1080 pixels, so x 1000 is near
        // its right edge and y 900 is near the middle of the 1920-pixel height.
        tap(new Point(1000, 900));
        tap(new Point(1000, 900));
        // the larger text's page 1 runs from (1,10) to (2,0), inside the highlight
        assertEquals(1, PageIndexService.getCurrentPageIndex());
        // The highlight is looked up by its start, (0,2), and must be listed on page 1 even though
        // it begins and ends on other pages.
        assertTrue(rs.getReaderServiceFinal().getPage(1).stressList.contains(rs.loadTextStress(Position.caleNumber(0, 2))));
    }

    @Test
    @Config(qualifiers = "w360dp-h820dp-xxhdpi")
    public void pageLaysOutEachCharacterOnceUpToItsEnd() throws Exception {
        // 820dp at xxhdpi is 2460 pixels of height, so one page can hold all five paragraphs.
        ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
        // The width of the letter a at the current text size, read from the width table by code
        // point.
        int a = ReaderService.getCharWidthMap().get(config.textSize).get((int) 'a');
        // Fourteen copies of a 24-character body, 336 characters, fill most of the page.
        String chapter = String.join("", Collections.nCopies(14, TEXT[1]));
        String[][] paragraphs = {
                // a left margin that leaves room for one character, then for three letters
                {"j:" + (config.readWidth - (config.textSize + config.wordSpace) * 3 / 2) + "\0", "中中中"},
                {"j:" + (config.readWidth - a * 7 / 2) + "\0", "aaaaaaaa"},
                // the letter that overflows the line is followed by a Chinese character
                {"", new String(new char[config.readWidth / a + 1]).replace('\0', 'a') + "中中中中"},
                {"", chapter},
                {"", "中"}};
        File dir = Files.createTempDirectory("layout").toFile();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int[] offsets = new int[paragraphs.length];
        for (int i = 0; i < paragraphs.length; i++) {
            offsets[i] = text.size();
            // When a style is present, it includes its ending \0. The char before it gives the
            // style's length in bytes, and an empty style writes 0.
            String style = paragraphs[i][0];
            // The same layout as in engine(): marker '<', style length, style, then '\1', the run
            // length in bytes and the text.
            text.write(("\0\0<" + (char) (style.length() * 2) + style + "\1" + (char) (paragraphs[i][1].length() * 2) + paragraphs[i][1]).getBytes(StandardCharsets.UTF_16LE));
        }
        // Block 0 of a book whose times value is 7.
        Files.write(new File(dir, "7_0.book").toPath(), text.toByteArray());
        BookEntity entity = new BookEntity();
        entity.times = 7L;
        BookModel model = new BookModel(entity);
        model.createTextModel("b2", "zh", paragraphs.length, new int[paragraphs.length], offsets, dir.getPath(), "book", 0);
        // the engine's pages: one that fills the tall screen and holds the whole text
        PageService.Instance().clear();
        model.setPage(ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey(), 0, 0, 0);
        // PageIndexService is static state shared with the other tests, so the total of one page
        // is set here.
        PageIndexService.setTotalPageNum(1);
        TextPage page = new TextPage();
        // Lays out page 0 from the model's text through a new paragraph cache, apart from the
        // reader screen.
        new TextPageService(model.getTextModel(), new TextParagraphServiceLruCacheManager(model.getTextModel())).preparePageByPageIndex(page, 0);

        TextLine last = page.textLineList.get(page.textLineList.size() - 1);
        // The last line must end below 2100 pixels but within the read height plus the vertical
        // spacing, so the text fills the tall page without running past it.
        assertTrue(last.bottomY > 2100 && last.bottomY <= config.readHeight + config.upDownSpace);
        assertTrue(last.isEndOfParagraph());
        // Every character, from element 2 to element length + 1 of each paragraph, must appear in
        // exactly one area: none dropped at a line break and none repeated on the next line.
        for (int p = 0; p < paragraphs.length; p++) {
            for (int e = 2; e < 2 + paragraphs[p][1].length(); e++) {
                int count = 0;
                for (TextLine line : page.textLineList) {
                    for (ElementArea area : line.textElementAreaList) {
                        count += area.getParagraphIndex() == p && area.getElementIndex() == e ? 1 : 0;
                    }
                }
                assertEquals(p + "," + e, 1, count);
            }
        }
    }
}
