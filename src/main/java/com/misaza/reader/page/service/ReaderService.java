/*
 * Coordinates one book-reading session around a singleton that the constructor publishes, holding
 * the open book, its parsed BookModel, page layout state, stress records (underlines, notes,
 * comments, bookmarks, corrections) and popup panels. Opening starts in openBook(BookEntity),
 * which records the book and runs the native openBook through an executor. openBookForReading then
 * builds the BookModel for the current read-area config, swaps the working catalog in, restores
 * the saved page and repaints, and may start threads that finish parsing in the background. Stress
 * records move between the in-memory view held by ReaderServiceFinal, the local BookStore and
 * BookStressService, with a modify time kept in shared preferences under bookKey. Several fields
 * are volatile or static because those background threads and the UI thread both read them.
 */
package com.misaza.reader.page.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.base.common.util.Size;
import com.app.base.service.android.AndroidAppService;
import com.app.base.service.android.AndroidSystemService;
import com.app.base.service.android.SharedPreferenceService;
import com.misaza.reader.data.DataPaths;
import com.misaza.reader.data.PathService;
import com.misaza.reader.data.bookmodel.BookEntity;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.data.bookmodel.BookStore;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.data.format.BuiltinFormatPlugin;
import com.misaza.reader.data.format.FormatPlugin;
import com.misaza.reader.data.format.PluginService;
import com.misaza.reader.data.textmodel.CharBlockCachedStorage;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.ReaderUIInterface;
import com.misaza.reader.page.action.ActionService;
import com.misaza.reader.page.ui.popup.AbstractPopupPanel;
import com.misaza.reader.page.ui.popup.PopupService;
import com.misaza.reader.sdk.Book;
import com.misaza.reader.sdk.CustomService;
import com.misaza.reader.sdk.DefaultCustomServivce;
import com.misaza.reader.sdk.SDKParameterInfo;
import com.misaza.reader.service.bookservice.BookStoreService;
import com.misaza.reader.service.bookservice.BookStressService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.bookservice.StressQueryParameter;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.configservice.ReaderPageStyle;
import com.misaza.reader.service.text.AbstractReadService;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.ReaderServiceFinal;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.paint.ReadAreaInterface;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;
import com.java.common.service.file.FileNameService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReaderService {
    static {
        // The native library must be loaded before any native method below is called; loading it
        // in the static initializer does this when the class is first initialized, so a missing
        // library fails class loading itself.
        System.loadLibrary("BaseData");
    }

    /**
     * Holds the most recently constructed instance; Instance() returns null until a constructor
     * has run and is overwritten by each new construction.
     */
    private static ReaderService ourInstance;
    // 目录缓存文件后缀名
    private static final String CACHE_FILE_EXTENSION = "book";
    // 图书解析状态
    private volatile ParserStatus parserStatus;
    // sdk版本号
    private static final String SDK_VERSION = "2.2.1";
    /**
     * Supplies appId, appKey and userId for the native init, and appId, userId for bookKey, the
     * typeface preference key and the read-history queries.
     */
    public SDKParameterInfo readerSDKParameterInfo;
    private SharedPreferenceService sharedPreferenceService;
    private BookEntity bookEntity;
    private DataPaths dataPaths;
    private PopupService popupService = new PopupService();
    /**
     * Built in openBookForReading as appId, userId and bookId joined with no separator, and used
     * as the shared-preference key for the last stress modify time; it is null until then, so
     * loadStress and saveOrUpdateStress read and write under a null key if called earlier.
     */
    private String bookKey;
    private BookStressService bookStressService;
    public ReaderPageStyle readerPageStyle;
    // 目录缓存
    private Map<Integer, Catalog> pageIndexCatalogMap = new ConcurrentHashMap<>();
    public ReaderServiceFinal readerServiceFinal;
    /**
     * Static, so a font set in one session is still set in the next; initTypeFace only falls back
     * to the bundled default when this is still null.
     */
    private static Typeface typeface = null;
    public BookStore bookStoreService;
    /**
     * Set only through setView and never to null; getReaderServiceFinal casts it, so it must hold
     * a ReaderServiceFinal whenever that getter is used.
     */
    private volatile AbstractReadService readService;
    /**
     * Set to null at the start of openBookForReading and replaced there with a new model; the
     * background parse threads started there also read and replace its catalog roots.
     */
    public volatile BookModel bookModel;
    private volatile ReaderUIInterface readerUIInterface;
    private ReaderActivity readerActivity;
    // 行头行尾字符
    private List<String> headCharList = new ArrayList<>();
    private List<String> tailCharList = new ArrayList<>();

    private boolean isDebug;

    private Date myJumpTimeStamp;
    private Position myJumpEndPosition;

    private CustomService customServivce;

    private String currentShowImagePath;
    // 判断是否设置完成
    private AtomicBoolean wordSettingFinished = new AtomicBoolean(false);

    public Bitmap cursorAbove;// 左侧光标
    public Bitmap cursorBelow;// 右侧光标
    /**
     * Like the two cursor bitmaps, decoded once in the constructor and recycled by clearBitmap, so
     * after clear() none of the four can be drawn again.
     */
    public Bitmap bookmark_mark;
    public Bitmap note;

    public static ReaderService Instance() {
        return ourInstance;
    }

    /**
     * A two-level integer map handed to every BookModel.createModel call in this class; the same
     * static instance is shared by all models and parse threads, and nothing in this class clears
     * it.
     */
    private static final Map<Integer, Map<Integer, Integer>> TEXTSIZE_CHAR_WIDTH_MAP = new HashMap<>();

    public static Map<Integer, Map<Integer, Integer>> getCharWidthMap() {
        return TEXTSIZE_CHAR_WIDTH_MAP;
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    public static void setTypeface(Typeface typeface) {
        ReaderService.typeface = typeface;
    }

    /**
     * Order matters: ourInstance is published first, the native init runs before any service is
     * built, readerServiceFinal exists before setView installs it, and the four bitmaps are looked
     * up by drawable resource name through AndroidAppService.
     */
    public ReaderService(ReaderActivity readerActivity, SDKParameterInfo readerSDKParameterInfo,
                         DataPaths dataPaths, BookStore storeService) {
        ourInstance = this;
        this.readerActivity = readerActivity;
        this.sharedPreferenceService = new SharedPreferenceService(readerActivity);
        this.dataPaths = dataPaths;
        this.readerSDKParameterInfo = readerSDKParameterInfo;
        this.readerUIInterface = readerActivity;

        // Passes device and SDK identification to the native layer before anything else is set up;
        // the int it returns is discarded.
        initParameter(readerSDKParameterInfo, readerActivity);

        this.bookStoreService = storeService;
        this.bookStressService = new BookStressService();
        readerPageStyle = ConfigServiceHandler.Instance().getCurrentPageStyle();

        ActionService.setUserCommandToAction(this);

        this.readerServiceFinal = new ReaderServiceFinal(this);

        AndroidAppService appService = new AndroidAppService(this.readerActivity);

        int selectionLeftDrawableResource = appService.getDrawableResource("select_word_above");
        int selectionRightDrawableResource = appService.getDrawableResource("select_word_below");

        int bookmark = appService.getDrawableResource("page_bookmark");
        int noteDrawable = appService.getDrawableResource("note_label");

        cursorAbove = BitmapFactory.decodeResource(readerActivity.getResources(), selectionLeftDrawableResource);
        cursorBelow = BitmapFactory.decodeResource(readerActivity.getResources(), selectionRightDrawableResource);
        bookmark_mark = BitmapFactory.decodeResource(readerActivity.getResources(), bookmark);
        note = BitmapFactory.decodeResource(readerActivity.getResources(), noteDrawable);

        // Resolves customServivce eagerly so getImageSize and getCurrentTime find it cached.
        getCustomServivce();

        setView(readerServiceFinal);
    }

    /**
     * Runs the native open on the executor the UI supplies, passing a null trailing action; with
     * no UI interface, myDummyExecutor runs it synchronously on the calling thread.
     */
    private void openBook() {
        this.createExecutor("加载图书...").execute(new Runnable() {
            public void run() {
                openBook(ReaderService.this.readerActivity);
            }
        }, null);
    }

    private native void openBook(Activity activity);

    private native int initParameter(String mDeviceBrand, String mSystemModel, String mSystemLanguage,
                                     String mSystemVersion, String mIMSI, String mSdkVersion,
                                     String mHackApp, String mHackKey, String mAppUserID, Activity activity);

    /**
     * Gathers device brand, model, language, system version and getIMEI from AndroidSystemService,
     * then SDK_VERSION and the caller's appId, appKey and userId, in the exact order of the native
     * signature.
     */
    private void initParameter(SDKParameterInfo readerSDKParameterInfo, ReaderActivity readerActivity) {
        initParameter(AndroidSystemService.getDeviceBrand(), AndroidSystemService.getSystemModel(),
                AndroidSystemService.getSystemLanguage(), AndroidSystemService.getSystemVersion(),
                AndroidSystemService.getIMEI(readerActivity), SDK_VERSION,
                readerSDKParameterInfo.appId, readerSDKParameterInfo.appKey, readerSDKParameterInfo.userId, readerActivity);
    }

    private native void debugEnvironment(int debugLevel);

    private native void debugHtmlFileName(int format);

    private native void debugSerial(int bookSerial);

    private native void debug(int stopNum);

    private native void debugPageContent(int recordPageCount, int totalPageCount);

    private native void debugPageRowContent(int rowCount);

    private native void debugNetWork(int debugLevel);


    private void setDebugInfo() {

        /**0为debug信息都不显示 1为显示*/
        debugEnvironment(0);
    }

    private void deleteTextStress(AbstractTextStressBase textStress) {
        getReaderServiceFinal().deleteStress(textStress);
    }

    public final void deleteStressFromDB(Stress stress) {
        this.bookStoreService.deleteStress(stress);
    }

    /**
     * Expects a JSON object whose data member carries lastUpdateTimes and bookMarkList; the time
     * is stored under bookKey before any entry is read, so it is kept even when the list is empty
     * or absent. Each entry becomes a Stress with start and end Positions built from paragraph and
     * element indexes and goes to the Stress overload. A JSONException stops the remaining entries
     * and is only printed.
     */
    private void updateStressData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (!jsonObject.isNull("data")) {
                JSONObject hasUpdate = jsonObject.getJSONObject("data");
                long lastUpdateTimes = hasUpdate.getLong("lastUpdateTimes");
                sharedPreferenceService.putValue(bookKey, lastUpdateTimes);

                if (!hasUpdate.isNull("bookMarkList")) {
                    JSONArray bookMarkList = hasUpdate.getJSONArray("bookMarkList");
                    if (bookMarkList == null) {
                        return;
                    }
                    int count = bookMarkList.length();
                    if (count == 0) {
                        return;
                    }

                    for (int i = 0; i < count; i++) {
                        JSONObject stressData = (JSONObject) bookMarkList.get(i);
                        Stress stress = new Stress();
                        stress.id = stressData.getLong("id");
                        // The type arrives as a long and is narrowed to int before
                        // StressType.valueOf maps it.
                        stress.stressType = Stress.StressType.valueOf(Long.valueOf(stressData.getLong("type")).intValue());
                        stress.userId = stressData.getString("userID");
                        stress.bookId = stressData.getString("bookID");
                        stress.commentContent = stressData.getString("extension");
                        stress.content = stressData.getString("content");
                        int endParagraphIndex = stressData.getInt("endParagraph");
                        int endElementIndex = stressData.getInt("endElement");
                        Position end = new Position(endParagraphIndex, endElementIndex);
                        stress.textEnd = end;

                        int startParagraphIndex = stressData.getInt("startParagraph");
                        int startElementIndex = stressData.getInt("startElement");

                        Position textStart = new Position(startParagraphIndex, startElementIndex);

                        stress.textStart = textStart;

                        updateStressData(stress);
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A deleted value of 1 removes the record from the local store; any other value saves it.
     */
    private void updateStressData(Stress stress) {

        if (stress.deleted != 1)
            this.bookStoreService.saveStress(stress);
        else
            this.bookStoreService.deleteStress(stress);
    }

    /**
     * Runs on a new thread so remote and database work stays off the caller.
     * bookStressService.save runs for every call; the local write and the preference update happen
     * only when id is not -1. The modifyTime stored under bookKey is what loadStress later reads
     * back and passes to loadStressesForUser.
     */
    private void saveOrUpdateStress(final Stress stress) {
        new Thread() {
            public void run() {
                bookStressService.save(stress);
                // id 为 -1 时不写入本地库
                if (stress.id.longValue() == -1)
                    return;

                if (stress.deleted != 1)
                    ReaderService.this.bookStoreService.saveStress(stress);
                else
                    ReaderService.this.bookStoreService.deleteStress(stress);

                // A new SharedPreferenceService is built on the same activity here rather than
                // reusing the field; both write through the same activity.
                new SharedPreferenceService(ReaderService.this.readerActivity)
                        .putValue(ReaderService.this.bookKey, stress.modifyTime.longValue());
            }
        }.start();
    }

    // 加载批注
    public TextStress loadTextStress(Long number) {
        // Looks the in-memory stress up by the numeric key that deleteStress takes from
        // Stress.getNumber.
        return getReaderServiceFinal().loadTextStress(number);
    }

    public void modifyTextStressMemory(Stress stress) {
        getReaderServiceFinal().modifyStress(stress);
    }


    /**
     * Fills one list with punctuation that may not start a line (closing marks in full-width and
     * ASCII forms) and one with marks that may not end a line (opening quotes and brackets), then
     * passes both to native code. It appends without clearing, so each run of openBookForReading
     * adds another copy of every entry.
     */
    private void initRowBothEndsChar() {
        /*
         * 行头不允许出现的标点
         */
        headCharList.add("\u3002");
        headCharList.add(".");
        headCharList.add("\uFF0C");
        headCharList.add(",");
        headCharList.add("\u3001");
        headCharList.add("\u3001");
        headCharList.add("\uFF09");
        headCharList.add("\u201D");
        headCharList.add("\"");
        headCharList.add("\u300B");
        headCharList.add(";");
        headCharList.add("\uFF1B");
        headCharList.add(":");
        headCharList.add("\uFF1A");
        headCharList.add("?");
        headCharList.add("\uFF1F");
        headCharList.add("!");
        headCharList.add("\uFF01");

        /*
         * 行尾不允许出现的标点
         */
        tailCharList.add("\u201C");
        tailCharList.add("\"");
        tailCharList.add("\uFF08");
        tailCharList.add("(");
        tailCharList.add("\u300A");

        initRowHeadTailChar(headCharList, tailCharList);
    }

    private native void initRowHeadTailChar(List<String> headCharList,
                                            int headListSizeForCheck, List<String> tailCharList, int tailListSizeForCheck);

    /**
     * Supplies each list together with its current size to the native overload.
     */
    private void initRowHeadTailChar(List<String> headCharList,
                                     List<String> tailCharList) {
        initRowHeadTailChar(headCharList, headCharList.size(), tailCharList,
                tailCharList.size());
    }

    public void resetPage() {
        getContentReadInterface().resetPage();
    }

    public void saveBook(BookEntity bookEntity) {
        this.bookStoreService.saveBook(bookEntity);
    }

    public BookEntity getBookByBookId(String bookId) {
        return this.bookStoreService.getBookByBookId(bookId);
    }

    public BookEntity getBookByPath(String path) {
        return this.bookStoreService.getBookByPath(path);
    }

    public BookStressService getBookStressService() {
        return this.bookStressService;
    }

    /**
     * bookEntity must be set before the native open starts, because openBookForReading, the stress
     * loaders and the history methods all read it; the debug level is reset to 0 first.
     */
    public void openBook(BookEntity book) {

        setDebugInfo();
        this.bookEntity = book;

        openBook();
    }

    /**
     * Loads every stored stress of the six types for the current user and book into memory, then
     * repaints once rather than per record.
     */
    private void loadLocalStress() {

        String bookId = this.bookEntity.bookId;
        final String userId = this.readerSDKParameterInfo.userId;
        loadStressToView(userId, bookId);
        getReaderUIInterface().getReadAreaInterface().repaint();

    }

    private void loadStressToView(String appUserID, String bookId) {
        loadStress(Stress.StressType.StressLine, bookId, appUserID);
        loadStress(Stress.StressType.Stress, bookId, appUserID);
        loadStress(Stress.StressType.StressNote, bookId, appUserID);
        loadStress(Stress.StressType.StressComment, bookId, appUserID);
        loadStress(Stress.StressType.BookMark, bookId, appUserID);
        loadStress(Stress.StressType.correct, bookId, appUserID);
    }

    /**
     * Builds the first query from the user, book and type with the constants 20 and 0, adds each
     * returned stress to memory, and repeats with para.next() until the store returns an empty
     * list; that empty result is the only way out of the loop.
     */
    private void loadStress(Stress.StressType stressType, String bookId, String userId) {
        StressQueryParameter para = new StressQueryParameter(userId, bookId, stressType, 20, 0);

        while (true) {

            List<Stress> stressList = this.bookStoreService.loadStresses(para);
            if (stressList.isEmpty()) {
                return;
            }

            for (Stress stress : stressList) {
                addTextStressToMemory(stress);
            }
            para = para.next();
        }
    }

    /**
     * Ends a session: recycles bitmaps, resets page total and index to 0, empties the page,
     * paragraph and stress caches and the catalog map, then clears bookModel. bookModel must be
     * non-null here; openBookForReading leaves it null when no plugin matches the path.
     */
    public void clear() {
        clearBitmap();
        PageService.Instance().clear();
        PageIndexService.setTotalPageNum(0);
        PageIndexService.setCurrentPageIndex(0);
        getReaderServiceFinal().clearTextPageCache();
        getReaderServiceFinal().clearParagraphCache();
        getReaderServiceFinal().clearTextStress();
        this.pageIndexCatalogMap.clear();
        this.bookModel.clear();
    }

    /**
     * 回收bitmap
     */
    public void clearBitmap() {
        if (cursorAbove != null) {
            if (!cursorAbove.isRecycled()) {
                cursorAbove.recycle();
            }
        }
        if (cursorBelow != null) {
            if (!cursorBelow.isRecycled()) {
                cursorBelow.recycle();
            }
        }
        if (bookmark_mark != null) {
            if (!bookmark_mark.isRecycled()) {
                bookmark_mark.recycle();
            }
        }
        if (note != null) {
            if (!note.isRecycled()) {
                note.recycle();
            }
        }
    }

    public void clearPageIndexCatalogMap() {
        this.pageIndexCatalogMap.clear();
    }

    /**
     * Caches one catalog per page index; a second put for the same index replaces the first.
     */
    public void setCatalog(int currentPageIndex, Catalog catalog) {
        this.pageIndexCatalogMap.put(currentPageIndex, catalog);
    }

    /**
     * Returns null for a page never cached or after clearPageIndexCatalogMap or clear.
     */
    public Catalog getCatalog(int pageIndex) {
        return this.pageIndexCatalogMap.get(pageIndex);
    }

    public void showBookTextView() {
        setView(readerServiceFinal);
    }

    public ParserStatus getParserStatus() {
        return parserStatus;
    }

    /**
     * The int value is the mode passed to BookModel.createModel: All or Part for the first parse,
     * FollowPartParseOther for the follow-up full parse, OtherConfig for the remaining configs;
     * FinishedPart is only assigned after the follow-up parse and is never passed to createModel
     * here.
     */
    public enum ParserStatus {

        FinishedPart(10),

        All(0),

        Part(1),

        FollowPartParseOther(2),

        OtherConfig(100);

        private int value;

        ParserStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    private static native void deleteParsedCache(String bookPath, String tempDirectory);

    /**
     * Static so it works without an open reader: looks the book up by id in a new BookStoreService
     * and returns when it is unknown; otherwise the native cache removal runs first, then the
     * numbered cache files in the temp directory are deleted.
     */
    public static void clearBookParsedCache(Book book, Context context) {

        BookStoreService bookStoreService = new BookStoreService(context);
        BookEntity bookEntity = bookStoreService.getBookByBookId(book.id);

        if (bookEntity == null)
            return;

        String tempDirectory = PathService.getDataPathInfo(context).tempDirectory();

        deleteParsedCache(bookEntity.path, tempDirectory);
        deleteCacheFile(tempDirectory, bookEntity.path);

    }

    /**
     * Deletes files with index 0, 1, 2 and so on as named by makeFileName, stopping at the first
     * index whose file is missing. For example, with files 0, 1 and 3 present, 0 and 1 are deleted
     * and 3 stays.
     */
    private static void deleteCacheFile(String tempDirectory, String bookPath) {
        int i = 0;

        String fileName = new FileNameService().getFileName(bookPath);
        while (true) {
            File file = new File(CharBlockCachedStorage.makeFileName(tempDirectory, ".book", fileName, i));

            if (!file.exists()) {
                break;
            }
            file.delete();
            i++;
        }

    }

    /**
     * Size is whole megabytes by integer division, so a file of 120.9 MB counts as 120 and is
     * parsed fully (All), while 121 MB or more starts with a Part parse.
     */
    private void initParserStatus() {

        long fileSize = new File(this.bookEntity.path).length() / 1024 / 1024;
        this.parserStatus = ParserStatus.All;

        // 超过 120M 的文件先进行部分解析
        if (fileSize > 120) {
            this.parserStatus = ParserStatus.Part;
        } else {
            this.parserStatus = ParserStatus.All;
        }

    }

    /**
     * Reparses in OtherConfig mode with the full read-area config map rather than only the current
     * entry; a nonzero result is only logged and changes no other state.
     */
    private void loadOtherConfigBookData() {
        FormatPlugin plugin = PluginService.Instance(this.dataPaths).
                getPlugin(this.bookEntity.path);
        if (plugin == null) {
            return;
        }

        Map<String, ReadAreaConfig> updatePageStyleWithParserConfig =
                ConfigServiceHandler.Instance().getReadAreaConfigMap();

        BookModel.createModel(this.bookModel, ParserStatus.OtherConfig.getValue(), plugin,
                ReaderService.TEXTSIZE_CHAR_WIDTH_MAP, updatePageStyleWithParserConfig, CACHE_FILE_EXTENSION);

        int result = this.bookModel.getResult();
        if (result != 0) {
            Log.d(TAG, "data result : " + result);
        }

    }

    /**
     * Follow-up pass after a Part parse: reparses in FollowPartParseOther mode for the current
     * config only, then refreshes the page total, swaps the new catalog into catalogRoot, updates
     * the UI catalog, repaints and empties the old tree. Returns -1 without a plugin, otherwise
     * the model's result, and the caller goes on to other configs only on 0.
     */
    private int loadAllBookData() {
        FormatPlugin plugin = PluginService.Instance(this.dataPaths).
                getPlugin(this.bookEntity.path);
        if (plugin == null) {
            return -1;
        }

        // Points currentCatalogRoot at the working tree before resetCatalog, the same setup
        // openBookForReading uses before its first parse.
        this.bookModel.currentCatalogRoot = this.bookModel.operIngCatalogRoot;

        Map<String, ReadAreaConfig> updatePageStyleWithParserConfig =
                ConfigServiceHandler.Instance().getReadAreaConfigMap();
        String currentConfigName = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();

        ReadAreaConfig currrentConfig = updatePageStyleWithParserConfig.get(currentConfigName);

        // Narrows the config map to the single current entry so createModel lays out only the
        // active config; if the current key is absent, that entry maps to null.
        updatePageStyleWithParserConfig = new HashMap<String, ReadAreaConfig>();
        updatePageStyleWithParserConfig.put(currentConfigName, currrentConfig);

        bookModel.resetCatalog();
        BookModel.createModel(bookModel, ParserStatus.FollowPartParseOther.getValue(), plugin,
                ReaderService.TEXTSIZE_CHAR_WIDTH_MAP, updatePageStyleWithParserConfig, CACHE_FILE_EXTENSION);

        int result = this.bookModel.getResult();
        if (result == 0) {

            PageService.Instance().getPage(this.bookModel, currentConfigName);
            PageIndexService.setTotalPageNum(PageService.Instance().getTotalPageCount());

            // The tree built by this parse sits in operIngCatalogRoot; after the swap catalogRoot
            // shows it, and the tree shown before is emptied once the UI has the new one.
            Catalog rootCatalog = bookModel.catalogRoot;
            this.bookModel.catalogRoot = bookModel.operIngCatalogRoot;
            // 交换目录
            this.bookModel.operIngCatalogRoot = rootCatalog;

            getReaderUIInterface().updateCatalog(bookModel.catalogRoot);

            getContentReadInterface().repaint();
            bookModel.operIngCatalogRoot.clearSubTree();

        } else {
            Log.d(TAG, "data result : " + result);
        }
        return result;
    }


    private static final String TAG = "ReaderService";

    /**
     * Synchronized so two opens cannot interleave. Clears popups, text model, selection and
     * stresses, builds bookKey and the typeface, then parses with the parserStatus chosen by file
     * size. On result 0 it swaps in the catalog, installs the text model, restores the saved
     * position, preloads caches and repaints; other results show a toast for known codes. With no
     * plugin for the path it returns early, leaving bookModel null.
     */
    public synchronized void openBookForReading() {

        hideActivePopup();
        readerServiceFinal.textModel(null);
        this.bookModel = null;

        readerServiceFinal.clearSelection();
        readerServiceFinal.clearTextStress();

        initRowBothEndsChar();

        // For example appId a1, userId u2 and bookId b3 give the key a1u2b3.
        this.bookKey = this.readerSDKParameterInfo.appId + this.readerSDKParameterInfo.userId + this.bookEntity.bookId;

        initTypeFace();

        FormatPlugin plugin = PluginService.Instance(this.dataPaths).
                getPlugin(this.bookEntity.path);
        if (plugin == null) {
            return;
        }

        bookModel = new BookModel(this.bookEntity);

        initParserStatus();

        bookModel.operIngCatalogRoot.clearSubTree();
        bookModel.currentCatalogRoot = bookModel.operIngCatalogRoot;
        bookModel.resetCatalog();

        Map<String, ReadAreaConfig> updatePageStyleWithParserConfig =
                ConfigServiceHandler.Instance().getReadAreaConfigMap();
        String currentConfigName = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();

        ReadAreaConfig currrentConfig = updatePageStyleWithParserConfig.get(currentConfigName);

        updatePageStyleWithParserConfig = new HashMap<String, ReadAreaConfig>();
        updatePageStyleWithParserConfig.put(currentConfigName, currrentConfig);

        // The mode is All for files up to 120 MB and Part above that, as set by initParserStatus
        // just before.
        BookModel.createModel(this.bookModel, parserStatus.getValue(), plugin,
                TEXTSIZE_CHAR_WIDTH_MAP, updatePageStyleWithParserConfig, CACHE_FILE_EXTENSION);

        int result = this.bookModel.getResult();

        if (result == 0) {
            readerUIInterface.initSideListView();
            // Same swap as in loadAllBookData: the tree just parsed into operIngCatalogRoot
            // becomes catalogRoot, and the old catalogRoot becomes the working tree for the next
            // parse.
            Catalog catalogRoot = bookModel.catalogRoot;
            this.bookModel.catalogRoot = bookModel.operIngCatalogRoot;
            bookModel.operIngCatalogRoot = catalogRoot;

            this.readerUIInterface.updateCatalog(bookModel.catalogRoot);

            PageService.Instance().getPage(this.bookModel, currentConfigName);
            TextModel textModel = bookModel.getTextModel();
            readerServiceFinal.textModel(textModel);
            setView(readerServiceFinal);

            resetPage();

            // With no saved history, reading starts at page 0; otherwise the saved paragraph and
            // element are combined by Position.caleNumber and mapped to the page containing that
            // position.
            BookEntity.BookReadHistory bookReadHistory = getBookHistoryPosition();
            if (bookReadHistory == null) {
                PageIndexService.setCurrentPageIndex(0);
            } else {
                Long start = Position.caleNumber(bookReadHistory.paragraphIndex, bookReadHistory.elementIndex);
                PageIndexService.setCurrentPageIndex(
                        PageService.Instance().getPageIndexByPosition(start));
            }

            // The page total is set after the position lookup, and both loadCache and preparePage
            // use the restored index, so it must be set before them.
            PageIndexService.setTotalPageNum(PageService.Instance().getTotalPageCount());

            getReaderServiceFinal().loadCache(PageIndexService.getCurrentPageIndex());

            this.getContentReadInterface().preparePage(PageIndexService.getCurrentPageIndex());
            this.getContentReadInterface().repaint();

            // In debug mode no progress is shown and no background parsing starts. Otherwise the
            // progress indicator is shown on the UI thread; a Part parse continues on a new thread
            // with loadAllBookData and then loadOtherConfigBookData, and an All parse goes
            // straight to the other configs. showWordSetting hides the indicator later.
            if (!this.isDebug) {
                this.readerActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        ReaderService.this.getReaderUIInterface().showParserProgress();
                    }
                });
                if (this.parserStatus != ParserStatus.All) {
                    if (this.parserStatus == ParserStatus.Part) {
                        Thread allThread = new Thread() {
                            public void run() {
                                int allDataResult = ReaderService.this.loadAllBookData();
                                // The status becomes FinishedPart whether or not the full parse
                                // succeeded; only a result of 0 goes on to the other configs.
                                ReaderService.this.parserStatus = ReaderService.ParserStatus.FinishedPart;
                                Log.d(TAG,"parserStatus == ParserStatus.Part = " + ReaderService.this.parserStatus.getValue());
                                if (allDataResult != 0) {
                                    return;
                                }
                                ReaderService.this.loadOtherConfigBookData();
                            }
                        };
                        allThread.start();
                    }
                } else {
                    Thread loadOtherConfigThread = new Thread() {
                        public void run() {
                            ReaderService.this.loadOtherConfigBookData();
                        }
                    };
                    loadOtherConfigThread.start();
                }
            }
        } else {
            // Codes other than 20, 100, 400, 401 and 450 produce no message.
            switch (result) {
                case 20:
                    showMessage("Auth fail......");
                    break;
                case 100:
                    showMessage("不支持的文件类型 !!");
                    break;
                case 400:
                    showMessage("资源格式不正确, 错误码: " + result);
                    break;
                case 401:
                    showMessage("资源格式不正确, 错误码: " + result);
                    break;
                case 450:
                    showMessage("解析时建立错误.:, 错误码: " + result);
                    break;
            }
        }
    }

    /**
     * Prefers the font file saved for this app, user and book; if it cannot be created, the
     * failure is logged and the method falls through. The bundled yahei.ttf is loaded only when
     * the static typeface is still null, so otherwise the font already in place is kept.
     */
    private void initTypeFace() {

        String key = makeTypeFaceKey();

        String fileName = this.sharedPreferenceService.getValue(key, null);
        Typeface face;
        if (fileName != null) {
            try {
                face = Typeface.createFromAsset(this.readerActivity.getAssets(), fileName);
            } catch (RuntimeException e) {
                face = null;
            }
            if (face != null) {
                typeface = face;
                return;
            } else {
                Log.d(TAG, "Typeface file : " + fileName + " load fail !!");
            }
        }

        if (typeface == null) {
            face = Typeface.createFromAsset(this.readerActivity.getAssets(), "yahei.ttf");
            if (face == null) {
                return;
            }
            typeface = face;
        }
    }

    /**
     * Requires bookModel to be set and the path's plugin to be a BuiltinFormatPlugin, since it
     * casts without checking; with no plugin it does nothing.
     */
    public void cancelReaderModel() {
        FormatPlugin plugin = PluginService.Instance(this.dataPaths).
                getPlugin(this.bookEntity.path);
        if (plugin == null) {
            return;
        }
        ((BuiltinFormatPlugin) plugin).cancel(this.bookModel.bookEntity.type);

    }

    /**
     * Joins with hyphens, unlike bookKey, so the two preference keys differ: a1, u2 and b3 give
     * a1-u2-b3 here and a1u2b3 for bookKey.
     */
    private String makeTypeFaceKey() {
        return this.readerSDKParameterInfo.appId + "-" + this.readerSDKParameterInfo.userId + "-" + this.bookEntity.bookId;
    }

    private void showMessage(final String message) {
        this.readerActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ReaderService.this.readerActivity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Lazily takes the CustomService from ConfigServiceHandler, falls back to
     * DefaultCustomServivce when none is configured, and caches the result for later calls.
     */
    private CustomService getCustomServivce() {
        if (this.customServivce == null) {
            CustomService servivce = ConfigServiceHandler.Instance().getCustomService();
            this.customServivce = servivce == null ? new DefaultCustomServivce() : servivce;
        }

        return this.customServivce;
    }

    public Size getImageSize(int oldWidth, int oldHeight, int maxWidth, int maxHeight) {
        return getCustomServivce().getImageSize(oldWidth, oldHeight, maxWidth, maxHeight);
    }

    public Stress getStressById(String appUserID, String id) {
        return null;
    }

    /**
     * Synchronized because both loadStress and user-driven saves call it; it only registers the
     * stress in memory and does not attach it to the current page.
     */
    private synchronized TextStress addTextStressToMemory(Stress stress) {

        TextStress textStress = new TextStress(readerServiceFinal, stress);
        getReaderServiceFinal().addTextStressToMemory(textStress);
        return textStress;
    }

    /**
     * Also attaches the stress to the current page so it appears without a relayout.
     */
    public void addTextStress(Stress stress) {
        TextStress textStress = addTextStressToMemory(stress);

        getReaderServiceFinal().addTextStressToCurrentTextPage(textStress);
    }

    /**
     * Shows the stress first, then persists it on a background thread through saveOrUpdateStress.
     */
    public void saveStress(Stress stress) {
        addTextStress(stress);
        saveOrUpdateStress(stress);
    }

    /**
     * Removes the stress from view and from the local store right away, then marks deleted as 1
     * and passes it to saveOrUpdateStress so BookStressService receives the deletion; that path
     * deletes locally again when the id is not -1 and records the modify time.
     */
    public void deleteStress(Stress stress) {

        TextStress textStress = loadTextStress(stress.getNumber());
        deleteTextStress(textStress);
        deleteStressFromDB(stress);

        stress.deleted = 1;
        saveOrUpdateStress(stress);

    }

    public void putPopup(String tag, AbstractPopupPanel popup) {
        this.popupService.putPopup(tag, popup);
    }

    /**
     * Returns null until a UI interface exists; getReadAreaInterface below behaves the same way.
     */
    public final ReadAreaInterface getContentReadInterface() {
        return readerUIInterface != null ? readerUIInterface.getReadAreaInterface() : null;
    }

    public ReadAreaInterface getReadAreaInterface() {
        if (readerUIInterface == null) {
            return null;
        }
        return readerUIInterface.getReadAreaInterface();
    }

    /**
     * Reports 0 when no UI interface is attached.
     */
    public int getBatteryLevel() {
        return readerUIInterface == null ? 0 : readerUIInterface.getBatteryLevel();
    }

    /**
     * Re-applies the current readService, which repaints when a read area exists.
     */
    public final void initWindow() {
        setView(this.readService);
    }

    /**
     * A null view is ignored and the previous service kept; the repaint is skipped while no read
     * area exists yet.
     */
    protected final void setView(AbstractReadService view) {
        if (view != null) {
            this.readService = view;
            ReadAreaInterface cvi = getContentReadInterface();
            if (cvi != null) {
                cvi.repaint();
            }
        }
    }

    public final void initPopup(RelativeLayout appRootView) {
        this.popupService.init(appRootView);
    }

    /**
     * Runs after each repaint so popups can update against the new page.
     */
    final public void onRepaintFinished() {
        popupService.updatePopup();
    }

    final public AbstractReadService getReadService() {
        return readService;
    }

    final public boolean isActivePopup() {
        return popupService.isActivePopup();
    }

    final public AbstractPopupPanel getActivePopup() {
        return popupService.getActivePopup();
    }

    final public Collection<AbstractPopupPanel> popupPanels() {
        return popupService.popupPanels();
    }

    final public AbstractPopupPanel getPopupById(String id) {
        return popupService.getPopupById(id);
    }

    final public void hideActivePopup() {
        popupService.hideActivePopup();
    }

    final public void showPopup(String id) {
        popupService.showPopup(id);
    }

    final public void showSelectionDeletePanel(AbstractTextStressBase stress, ElementArea rectF) {

        readerActivity.showSelectionDeletePanel(stress, rectF);

    }

    public void exitReader() {
        this.readerActivity.exitReader();
    }

    /**
     * Sets the finished flag and hides, on the UI thread, the parse progress that
     * openBookForReading showed.
     */
    public void showWordSetting() {
        this.wordSettingFinished.set(true);
        this.readerActivity.runOnUiThread(new Runnable() {
            public void run() {
                ReaderService.this.getReaderUIInterface().hideParserProgress();
            }
        });
    }

    /**
     * Applies a font from assets, repaints, and saves the file name under the per-book key that
     * initTypeFace reads on the next open; a null name does nothing, and the read area must
     * already exist.
     */
    public void setRunningTypeface(String fileName) {

        if (fileName != null) {
            Typeface face = Typeface.createFromAsset(this.readerActivity.getAssets(), fileName);
            if (face == null) {
                Log.d(TAG, "Typeface file : " + fileName + " load fail !!");
                return;
            }
            typeface = face;
            this.getReadAreaInterface().repaint();
            String key = makeTypeFaceKey();
            sharedPreferenceService.putValue(key, fileName);
            return;
        }

    }

    public List<String> getTailCharList() {
        return tailCharList;
    }

    public List<String> getHeadCharList() {
        return headCharList;
    }

    public String getCurrentTime() {
        return getCustomServivce().getCurrentTime();
    }

    public void setCurrentShowImagePath(String currentShowImagePath) {
        this.currentShowImagePath = currentShowImagePath;
    }

    public String getCurrentShowImagePath() {
        return this.currentShowImagePath;
    }

    /**
     * Needs bookKey and bookEntity, so it must follow openBookForReading; passes the stored modify
     * time (0 when none) to loadStressesForUser, then loads local stresses into the view.
     */
    public void loadStress() {

        long value = this.sharedPreferenceService.getValue(bookKey, 0L);
        String bookId = this.bookEntity.bookId;

        bookStressService.loadStressesForUser(bookId, value);
        loadLocalStress();
    }

    public ReaderUIInterface getReaderUIInterface() {
        return this.readerUIInterface;
    }

    public ReaderServiceFinal getReaderServiceFinal() {
        // The cast fails if readService holds another AbstractReadService subtype.
        return (ReaderServiceFinal) getReadService();
    }

    /**
     * Returns whatever the store holds for this user and book, which saveBookHistoryPosition
     * treats as absent when null.
     */
    public BookEntity.BookReadHistory getBookHistoryPosition() {
        return this.bookStoreService.getBookReadHistory(
                this.readerSDKParameterInfo.userId, this.bookEntity.bookId);
    }

    public BookEntity getCurrentBook() {
        BookModel model = this.bookModel;
        if (model != null) {
            return model.bookEntity;
        } else {
            return null;
        }
    }

    /**
     * Inserts a new record, filling book and user ids, when there is no record or it has no id;
     * otherwise updates only the paragraph and element indexes of the existing record.
     */
    public void saveBookHistoryPosition(Position position) {
        BookEntity.BookReadHistory bookReadHistory = getBookHistoryPosition();

        if (bookReadHistory == null || bookReadHistory.id == null) {

            if (bookReadHistory == null) {
                bookReadHistory = new BookEntity.BookReadHistory();
            }

            bookReadHistory.bookId = this.bookEntity.bookId;
            bookReadHistory.userId = this.readerSDKParameterInfo.userId;
            bookReadHistory.paragraphIndex = position.getParagraphIndex();
            bookReadHistory.elementIndex = position.getElementIndex();
            this.bookStoreService.storeBookReadHistory(bookReadHistory);
        } else {
            bookReadHistory.paragraphIndex = position.getParagraphIndex();
            bookReadHistory.elementIndex = position.getElementIndex();
            this.bookStoreService.updateBookReadHistory(bookReadHistory);
        }
    }

    public AtomicBoolean getWordSettingFinished() {
        return wordSettingFinished;
    }

    /**
     * Falls back to myDummyExecutor when no UI interface is attached.
     */
    public SynchronousExecutor createExecutor(final String title) {
        if (readerUIInterface == null) {
            return myDummyExecutor;
        }
        return readerUIInterface.createExecutor(title);
    }

    /**
     * Runs actions inline on the caller's thread; execute ignores the trailing action and
     * executeAux ignores the message.
     */
    private final SynchronousExecutor myDummyExecutor = new SynchronousExecutor() {
        public void execute(Runnable leading, Runnable trailing) {
            leading.run();
        }

        public void executeAux(String message, Runnable action) {
            action.run();
        }
    };

    public interface SynchronousExecutor {

        void execute(Runnable leading, Runnable trailing);

        void executeAux(String message, Runnable action);

    }

    /**
     * Filters the current page's stresses down to bookmarks; returns an empty list when the page
     * is not loaded or has no stresses.
     */
    public List<AbstractTextStressBase> loadBookMarkCurrentPage() {
        List<AbstractTextStressBase> pageMarks = new ArrayList<>();
        int currentPageIndex = PageIndexService.getCurrentPageIndex();
        TextPage page = getReaderServiceFinal().getPage(currentPageIndex);
        if (page != null) {
            if (page.stressList.size() == 0) return pageMarks;
            for (AbstractTextStressBase stress : page.stressList) {
                Stress mark = stress.getStress();
                if (mark != null && mark.stressType == Stress.StressType.BookMark) {
                    pageMarks.add(stress);
                }
            }
            return pageMarks;
        }
        return pageMarks;
    }
}
