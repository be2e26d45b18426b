/*
 * Drives the reader SDK through the calls a host Activity makes. initSDK checks its parameters,
 * the reading settings it persists per user are read back through ConfigServiceHandler,
 * startReader launches ReaderActivity, and clearBookParsedCache removes a book's parsed blocks.
 * Each test gets a fresh host Activity from setUp but shares the object returned by
 * ReaderSDK.getInstance. A test therefore calls initSDK first to choose the user whose settings
 * and data the later calls touch. After ReaderActivity shows its auth-failure toast, the reader
 * test calls ReaderService directly to check reading history, the share action and the stress
 * sync.
 */
package com.misaza.reader.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.base.service.android.SharedPreferenceService;
import com.misaza.reader.data.PathService;
import com.misaza.reader.data.bookmodel.BookEntity;
import com.misaza.reader.page.NavigationDrawerFragment;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.action.ActionService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.ui.ReadAreaView;
import com.misaza.reader.service.bookservice.BookStoreService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.bookservice.StressQueryParameter;
import com.misaza.reader.service.configservice.ConfigCoreService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReaderPageStyle;
import com.misaza.reader.service.configservice.SDKConfigService;
import com.misaza.reader.service.text.struct.entity.Position;
import com.java.common.http.HttpConnectionService;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.impl.CustomServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The SDK's public calls as a host app makes them; the native stand-in refuses the licence. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSDKTest {
    /**
     * Rebuilt by setUp before every test through Robolectric's setup(), so the SDK always receives
     * an Activity that has been created, started and resumed.
     */
    private Activity host;
    /**
     * Which user's settings this object reads and writes is decided by the most recent initSDK
     * call, as the user switches in settingsAreStoredPerUserAndFirstValuesWin show.
     */
    private final ReaderSDK sdk = ReaderSDK.getInstance();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Fills only appId, appKey and userId, the three fields initSDKRefusesMissingParameters
     * varies; userName and the other fields stay unset unless a test assigns them afterwards.
     */
    private static SDKParameterInfo info(String appId, String appKey, String userId) {
        SDKParameterInfo info = new SDKParameterInfo();
        info.appId = appId;
        info.appKey = appKey;
        info.userId = userId;
        return info;
    }

    /**
     * Builds a developer style that paints its background with one colour; the chained assignment
     * gives background, text, catalog, time and page number the same colour string.
     */
    private static PageStyle style(String name, String color) {
        PageStyle style = new PageStyle();
        style.styleName = name;
        style.source = PageStyle.Source.DEVELOPER;
        style.backgroundFillMode = PageStyle.BackgroundFillMode.backgroundColor;
        style.nightDayMode = PageStyle.NightDayMode.none;
        style.backgroundValue = style.textColor = style.catalogColor = style.timeColor = style.pageNumberColor = color;
        return style;
    }

    /**
     * The id doubles as the file stem, so epub("b2") writes b2.epub under the host's files
     * directory, which the cache test relies on for its block names.
     */
    private Book epub(String id) throws Exception {
        File file = new File(host.getFilesDir(), id + ".epub");
        // Closing the stream in try-with-resources writes the zip's central directory, so the file
        // is a complete archive before any reader opens it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes());
        }
        Book book = new Book();
        book.id = id;
        book.path = file.getPath();
        book.bookName = "Book " + id;
        return book;
    }

    @Test
    public void initSDKRefusesMissingParameters() {
        // Four refusals: no parameters at all, an appId made of a single space, a null appKey and
        // an empty userId; the space case shows blank strings count as missing, not just empty
        // ones.
        for (SDKParameterInfo bad : Arrays.asList(null, info(" ", "k", "u"), info("a", null, "u"), info("a", "k", ""))) {
            try {
                sdk.initSDK(host, bad);
                // fail() throws an AssertionError, which is not a RuntimeException, so the catch
                // below does not swallow it when initSDK accepts bad input.
                fail();
            } catch (RuntimeException expected) {
            }
        }
        // A complete set must be accepted; an exception here fails the test.
        sdk.initSDK(host, info("a", "k", "u"));
    }

    @Test
    public void settingsAreStoredPerUserAndFirstValuesWin() {
        sdk.initSDK(host, info("app", "key", "u1"));
        // The second setTextSize call is ignored: large1 is read back below, not small_3.
        sdk.setTextSize(TextSize.large1);
        sdk.setTextSize(TextSize.small_3);
        sdk.setLineSpacing(LineSpace.large);
        // A left-right space of 0 is read back as 30, not the 50 a fresh user gets, so the setter
        // replaces the value rather than dropping it.
        sdk.setLeftRightSpace(0);
        sdk.setUpDownSpace(44);
        sdk.setAnimationType(AnimationType.NoneAnimation);
        sdk.setAnimationSpeed(25);
        sdk.setShowTime(true);
        sdk.setShowPageNumber(true);
        // Neither brightness is stored as given: 150 then 10 read back as 100, while a user who
        // set nothing gets 70.
        sdk.setScreenBrightness(150);
        sdk.setScreenBrightness(10);
        // A null colour and a thickness of -1 read back as ColorService(217, 118, 71) and 3.
        sdk.setStressColor(null);
        sdk.setStressLineThickness(-1);
        sdk.setPageStyle(Arrays.asList(style("day", "#FFFFFF"), style("night", "#102030")));
        // Asking for "night" still leaves "day" as the current style, as the assertion at 141
        // shows.
        sdk.setCurrentPageStyle("night");

        // Fetched once and kept across the user switches below; after each initSDK the same
        // handler returns the values of the newly selected user.
        ConfigServiceHandler settings = ConfigServiceHandler.Instance();
        assertEquals(TextSize.large1, settings.getTextSize());
        // Line spacing is stored as the enum's numeric value, so it is compared with getValue()
        // rather than with the enum.
        assertEquals(LineSpace.large.getValue(), settings.getLineSpace());
        assertEquals(30, settings.getLeftRigthSpace());
        assertEquals(44, settings.getUpDownSpace());
        assertEquals(AnimationType.NoneAnimation, settings.getAnimationType());
        assertEquals(25, settings.getAnimationSpeed());
        assertTrue(settings.isShowTime() && settings.isShowPageNumber());
        assertFalse(settings.isShowBattery());
        assertEquals(100, settings.getScreenBrightness().intValue());
        assertEquals(new ColorService(217, 118, 71), settings.getStressColor());
        assertEquals(3, settings.getStressLineThickness().intValue());
        assertEquals("day", settings.getCurrentPageStyle().styleName);
        // The "#FFFFFF" string of the day style is parsed into ColorService(0xFFFFFF).
        assertEquals(new ColorService(0xFFFFFF), settings.getCurrentPageStyle().backgroundColorService);

        // User u2 has set nothing, so every getter returns its default, and there is no current
        // page style at all.
        sdk.initSDK(host, info("app", "key", "u2"));
        assertEquals(TextSize.middle, settings.getTextSize());
        assertEquals(50, settings.getLeftRigthSpace());
        assertEquals(70, settings.getScreenBrightness().intValue());
        assertNull(settings.getCurrentPageStyle());
        assertEquals(0, settings.getCommentMarkPicture());
        // Writing through SDKConfigService for u2 lands in ConfigCoreService under "footerHeight"
        // and leaves u2's brightness at its default.
        new SDKConfigService("u2").setFooterHeight(40);
        assertEquals(70, settings.getScreenBrightness().intValue());
        assertEquals(40, ConfigCoreService.Instance().getIntegerValueByName("footerHeight").intValue());

        // Switching back to u1 restores what was set earlier, so settings are persisted per user
        // rather than held only for the current session.
        sdk.initSDK(host, info("app", "key", "u1"));
        assertEquals(TextSize.large1, settings.getTextSize());
        assertEquals("day", settings.getCurrentPageStyle().styleName);

        // the user's own style, handed again with new developer styles, is listed once among them
        PageStyle mine = style("mine", "#EEEEEE");
        mine.source = PageStyle.Source.USER;
        sdk.setPageStyle(Arrays.asList(style("day", "#FFFFFF"), mine));
        // Two entries, not three: the developer style "day" and the user style "mine".
        assertEquals(2, settings.getPageStyles().size());
        // Replacing the developer styles drops "day"; the user style keeps its place after the new
        // developer list.
        sdk.setPageStyle(Arrays.asList(style("sepia", "#F0E0C0"), mine));
        List<ReaderPageStyle> styles = settings.getPageStyles();
        assertEquals(2, styles.size());
        assertEquals("sepia", styles.get(0).styleName);
        assertEquals("mine", styles.get(1).styleName);
    }

    @Test
    public void startReaderOpensTheBookUntilTheEngineRefusesTheLicence() throws Exception {
        SDKParameterInfo user = info("app", "key", "u1");
        // This name ends up in ShareEntity.userName when the share action runs below.
        user.userName = "Ann";
        sdk.initSDK(host, user);
        sdk.setCustomServivce(new CustomServiceImpl());
        // A one-element array lets the anonymous callback record the ShareEntity, since the local
        // reference must be effectively final.
        final ShareEntity[] shared = new ShareEntity[1];
        sdk.setSDKInteractive(new ReaderSDK.SDKInteractive() {
            public void toolsBar(RelativeLayout rl) {
            }

            public void share(ShareEntity shareEntity) {
                shared[0] = shareEntity;
            }

            public void feedback(FeedBack feedBack) {
            }

            public void typefaceSwitch() {
            }
        });
        // Under Robolectric startReader only records the intent; the test builds ReaderActivity
        // from it at 195.
        sdk.startReader(host, epub("b1"), ReaderSDK.FilePathType.Local_File);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        // Idles the main looper up to 200 times with 50 ms pauses, about 10 seconds in all, and
        // stops as soon as any toast has been shown.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Auth fail......", ShadowToast.getTextOfLatestToast());
        // the screen: the read area in its container, the drawer beside it
        View readArea = (View) reader.get().getReadAreaInterface();
        // The read area must be a ReadAreaView hung directly in the container view, not nested
        // deeper.
        assertTrue(readArea instanceof ReadAreaView && readArea.getParent() == reader.get().findViewById(R.id.container));
        assertTrue(reader.get().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof NavigationDrawerFragment);
        ReaderService readerService = ReaderService.Instance();
        assertEquals(20, readerService.bookModel.getResult());
        assertEquals("Book b1", readerService.getBookByBookId("b1").bookName);
        // the host's image rule: a small image grows to a quarter of the read width
        assertEquals(200, readerService.getImageSize(100, 50, 800, 1000).width);

        // what the engine hands back on its own side: positions read, highlights shared, sync replies
        readerService.saveBookHistoryPosition(new Position(3, 7));
        BookEntity.BookReadHistory first = readerService.getBookHistoryPosition();
        // Saving a second position updates the same history record: the id stays the same while
        // the indices become 5 and 1.
        readerService.saveBookHistoryPosition(new Position(5, 1));
        BookEntity.BookReadHistory moved = readerService.getBookHistoryPosition();
        assertEquals(first.id, moved.id);
        assertEquals(5, moved.paragraphIndex.intValue());
        assertEquals(1, moved.elementIndex.intValue());

        Stress stress = new Stress();
        stress.stressType = Stress.StressType.shared;
        stress.userId = "u1";
        stress.bookId = "b1";
        stress.content = "a line";
        stress.textStart = new Position(1, 0);
        // Running the shared action with a shared stress reaches the SDKInteractive.share
        // callback. The ShareEntity carries the book name looked up from the stress's bookId, the
        // stress content and the userName given to initSDK.
        ActionService.runAction("selection_panel_shared", stress);
        assertEquals("Book b1", shared[0].bookName);
        assertEquals("a line", shared[0].shareContent);
        assertEquals("Ann", shared[0].userName);

        // The server must be running before the POST, otherwise there is no reply to feed into
        // updateStressData.
        BackendServer.ensureStarted();
        String reply = new HttpConnectionService().sendPostRequest(AppConfig.HostUrl + "/reader/bookmark/fetch.html",
                "userId=1&bookId=1&lastUpdateTimes=0").message;
        // updateStressData is not public, so it is reached by reflection; without
        // setAccessible(true) the invoke call throws IllegalAccessException.
        Method update = ReaderService.class.getDeclaredMethod("updateStressData", String.class);
        update.setAccessible(true);
        update.invoke(readerService, reply);
        // The synced stress is stored under user "1" and book "1", the ids in the request, and is
        // read with a page size of 20 from offset 0.
        List<Stress> synced = readerService.bookStoreService.loadStresses(new StressQueryParameter("1", "1", Stress.StressType.Stress, 20, 0));
        assertEquals(1, synced.size());
        assertEquals(12, synced.get(0).textEnd.elementIndex);
        // The key concatenates the appId, the current user and the open book ("app" + "u1" +
        // "b1"); the default of 0 means nothing was stored.
        assertEquals(1714608000000L, new SharedPreferenceService(host).getValue("appu1b1", 0L));

        // exit() finishes the ReaderActivity that setup() built.
        sdk.exit();
        assertTrue(reader.get().isFinishing());
    }

    @Test
    public void clearBookParsedCacheDeletesTheBookCacheUpToTheFirstGap() throws Exception {
        sdk.initSDK(host, info("app", "key", "u1"));
        Book book = epub("b2");
        BookEntity entity = new BookEntity();
        entity.bookId = book.id;
        entity.path = book.path;
        // Saving the entity registers b2 with the store; b3 is never saved, so clearing it at 260
        // leaves every block in place.
        new BookStoreService(host).saveBook(entity);
        String dir = PathService.getDataPathInfo(host).tempDirectory();
        // Blocks 0, 1 and 3 exist and block 2 is missing, which leaves a gap after the first two.
        File[] blocks = {new File(dir, "b2.epub_0.book"), new File(dir, "b2.epub_1.book"), new File(dir, "b2.epub_3.book")};
        for (File block : blocks) {
            assertTrue(block.createNewFile());
        }
        Book unknown = epub("b3");
        ReaderSDK.clearBookParsedCache(unknown, host);
        assertTrue(blocks[0].exists());

        // Deletion walks the numbered blocks from 0 and stops at the first missing one, so
        // b2.epub_0 and _1 go while _3, past the gap, survives.
        ReaderSDK.clearBookParsedCache(book, host);
        assertFalse(blocks[0].exists() || blocks[1].exists());
        assertTrue(blocks[2].exists());
    }
}
