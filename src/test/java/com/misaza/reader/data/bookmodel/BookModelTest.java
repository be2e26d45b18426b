/*
 * Drives BookModel through the entry points the parsing engine calls, then checks what lands in
 * the shared services. setUp fixes the configuration to a 1080×1920 screen and clears the
 * PageService singleton so that pages left by earlier tests do not count. It then builds a model
 * for book b1, whose times value 1234 names its block files. The tests feed the model contents
 * entries, page starts, text blocks and style strings. They read the results back through
 * PageService, the catalogue tree, the TextModel and TextStyle.
 */
package com.misaza.reader.data.bookmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.app.base.common.util.Size;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.data.textmodel.TextParagraph;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.service.configservice.ConfigCoreService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.style.StyleService;
import com.misaza.reader.service.text.struct.entity.Position;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The model a parse fills, fed through the callbacks the native engine calls. */
@RunWith(RobolectricTestRunner.class)
public class BookModelTest {
    private BookModel model;
    /**
     * PageService is a singleton shared with every other test in the process, hence the clear in
     * setUp.
     */
    private final PageService pages = PageService.Instance();

    @Before
    public void setUp() {
        new ConfigCoreService("u1", RuntimeEnvironment.getApplication());
        // The screen size becomes part of the read-area key, which the page test expects as
        // 1080*1920_20_55.
        ConfigServiceHandler.Instance().setScreenSize(new Size(1080, 1920));
        pages.clear();
        BookEntity book = new BookEntity();
        book.bookId = "b1";
        // times is the prefix of the block file names, as in 1234_0.book below.
        book.times = 1234L;
        model = new BookModel(book);
        // as ReaderService prepares a parse
        model.currentCatalogRoot = model.operIngCatalogRoot;
    }

    @Test
    public void tocCallbacksBuildTheCatalogueAndChapterLookup() {
        // Each addTOCItem opens an entry at a paragraph and element, and each leaveTOCItem closes
        // the innermost open one. So 1.1 nests under Chapter 1, and Chapter 2 is a second
        // top-level entry.
        model.addTOCItem("Chapter 1", 0, 0);
        model.addTOCItem(" 1.1 ", 3, 5);
        model.leaveTOCItem();
        model.leaveTOCItem();
        model.addTOCItem("Chapter 2", 10, 0);
        model.leaveTOCItem();

        Catalog root = model.operIngCatalogRoot;
        assertEquals(2, root.getSize());
        Catalog chapter1 = (Catalog) root.subtrees().get(0);
        // The surrounding spaces of the title are trimmed, and the nested entry is at level 2.
        assertEquals("1.1", ((Catalog) chapter1.subtrees().get(0)).getTitle());
        assertEquals(2, ((Catalog) chapter1.subtrees().get(0)).level);
        // A lookup finds the entry that starts last at or before the position. (3,4) is one
        // element before 1.1 at (3,5), (9,0) comes before Chapter 2 at (10,0), and (50,0) comes
        // after it.
        assertEquals("Chapter 1", pages.getCatalog(new Position(3, 4)).getTitle());
        assertEquals("1.1", pages.getCatalog(new Position(9, 0)).getTitle());
        assertEquals("Chapter 2", pages.getCatalog(new Position(50, 0)).getTitle());

        // a model the reader has not prepared keeps its first entry as well
        BookModel unprepared = new BookModel(model.bookEntity);
        // Without the currentCatalogRoot assignment from setUp, the entries go to catalogRoot, and
        // the first one is not lost.
        unprepared.addTOCItem("Preface", 0, 0);
        unprepared.leaveTOCItem();
        unprepared.addTOCItem("Chapter 1", 1, 0);
        unprepared.leaveTOCItem();
        assertEquals(2, unprepared.catalogRoot.getSize());
    }

    @Test
    public void pageCallbacksMapPositionsToPagesOfTheCurrentLayout() {
        String key = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
        assertEquals("1080*1920_20_55", key);
        // setPage(key, page, paragraph, element) records where each page starts. Only pages under
        // the current key count, so the 720*1280 call adds nothing and the total is 3.
        model.setPage(key, 0, 0, 0);
        model.setPage(key, 1, 2, 40);
        model.setPage(key, 2, 5, 0);
        model.setPage("720*1280_20_55", 0, 0, 0);

        assertEquals(3, pages.getTotalPageCount());
        assertEquals(new Position(2, 40), pages.getPage(1));
        // Page 1 starts at (2,40), so (2,39) still belongs to page 0. (3,0) lies between page 1
        // and page 2, which starts at (5,0). (8,0) is past the last start.
        assertEquals(0, pages.getPageIndexByPosition(Position.caleNumber(2, 39)));
        assertEquals(1, pages.getPageIndexByPosition(Position.caleNumber(3, 0)));
        assertEquals(2, pages.getPageIndexByPosition(Position.caleNumber(8, 0)));

        // setHyperLink ties number 9 to position (7,0), and (7,0) is given page 2 under the
        // current key, so number 9 resolves to 2. A number that was never linked yields null.
        model.setHyperLink(9, 7, 0);
        model.setPositionPageIndex(key, 7, 0, 2);
        assertEquals(2, model.getNumberPageIndex(9).intValue());
        assertNull(model.getNumberPageIndex(10));
        // a position laid out only at another screen size
        model.setPositionPageIndex("720*1280_20_55", 8, 0, 3);
        // A position known only under another key reads as page 0, not as null or 3.
        assertEquals(0, model.getPositionPageIndex(new Position(8, 0)));
    }

    @Test
    public void textModelReadsTheBlocksTheEngineWrote() throws Exception {
        File dir = Files.createTempDirectory("blocks").toFile();
        // Each UTF-16LE character is two bytes, so the three-character first paragraph ends at
        // byte 6, where the offsets table starts the second. Both paragraphs are in block 0, the 0
        // in the file name.
        Files.write(new File(dir, "1234_0.book").toPath(), "第一段Second".getBytes(StandardCharsets.UTF_16LE));
        model.createTextModel("b1", "zh", 2, new int[]{0, 0}, new int[]{0, 6}, dir.getPath(), "book", 0);

        TextModel text = model.getTextModel();
        assertEquals(2, text.getParagraphsCount());
        assertEquals("第一段", paragraph(text, 0));
        assertEquals("Second", paragraph(text, 1));

        // a later pass sends only new tables; their block 1 was never written
        model.createTextModel("x", "en", 1, new int[]{1}, new int[]{0}, "/elsewhere", "txt", 0);
        // The model keeps the same TextModel and resets it to the new table: one paragraph in
        // block 1. No file exists for that block, so its text data is null.
        assertSame(text, model.getTextModel());
        assertEquals(1, text.getParagraphsCount());
        assertNull(text.createTextParagraph(0).iterator().getTextData());
    }

    @Test
    public void stylesTheEngineSendsAreRead() {
        TextStyle style = TextStyle.obtain();
        style.clear();
        // as a paragraph's style entity: a background in the book's archive, colours with alpha
        style.init("5:/books/b1.epub:OEBPS/bg.png;3:#ff336699;4:#80ffffff");
        // Entries are key:value pairs split on ';', and only the first ':' ends the key, so the
        // archive path keeps its own colon. In #ff336699 the bytes are alpha ff, red 33, green 66
        // and blue 99.
        assertEquals("/books/b1.epub:OEBPS/bg.png", style.backgroundImage);
        assertEquals(0x33, style.color.Red);
        assertEquals(0x66, style.color.Green);
        assertEquals(0xff, style.backgroundColor.Blue);
        // as the engine's setSizeUnitValue calls: a top margin of two ch, a left margin of 1.5 em
        style.setSizeUnitValue(TextStyle.Style.MARGIN_TOP.getValue(), 2f, TextStyle.SizeUnit.CH.getValue());
        assertEquals(40, StyleService.getValueBySizeUnit(style.marginTop, 40, 1f));
        style.setSizeUnitValue(TextStyle.Style.MARGIN_LEFT.getValue(), 1.5f, TextStyle.SizeUnit.EM_100.getValue());
        // An EM_100 value is stored with its size and unit as given, not converted.
        assertEquals(1.5f, style.marginLeft.size, 0f);
        assertEquals(TextStyle.SizeUnit.EM_100, style.marginLeft.unit);
    }

    private static String paragraph(TextModel text, int index) {
        TextParagraph.ParagraphDataInfo data = text.createTextParagraph(index).iterator();
        // The text is cut from the paragraph's character array between its start and end offsets,
        // not taken as the whole array.
        return new String(data.getTextData(), data.getTextOffsetStart(), data.getTextOffsetEnd() - data.getTextOffsetStart());
    }
}
