/*
 * Paints one reader page onto the PaintService owned by the given AbstractReadPaintService: the
 * background, a header with time, battery and chapter title, the page number, each text line with
 * its words and images, and the selection cursors. Three TextPage buffers (previous, current,
 * next) hold the pages around the current index; finishScrolled rotates them, and getPage maps a
 * page index onto one of them. Stresses are kept in a map keyed by their number and copied into
 * the stressList of each page they intersect, and one TextSelection tracks the user's live
 * selection. initLruCacheManager must run with a model before pages are prepared, prefetched or
 * seeded, because it creates the paragraph cache, the page cache and the TextPageService.
 */
package com.misaza.reader.service.text;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.app.base.common.util.Size;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.page.ReaderApplication;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.PageStyle;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.configservice.ReaderPageStyle;
import com.misaza.reader.service.file.PhysicalFileService;
import com.misaza.reader.service.file.ZipEntryFileService;
import com.misaza.reader.service.image.ImageSizeService;
import com.misaza.reader.service.text.AbstractReadPaintService.Which;
import com.misaza.reader.service.text.paint.PaintService;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextStyleElement;
import com.misaza.reader.service.text.struct.element.TextVideoElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextLine;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;
import com.misaza.reader.service.text.struct.entity.TextParagraphServiceLruCacheManager;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;
import com.misaza.reader.service.text.struct.mark.TextSelection;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 页面绘制：文字、图片、页眉页脚信息
 */
public class PagePaintService {
    /**
     * Source of the PaintService used by every drawing method and of the readerService captured at
     * construction; word drawing is delegated back to it.
     */
    private AbstractReadPaintService readPaintService;

    /**
     * Copied once from readPaintService in the constructor, so both objects read the same page
     * style, battery level, time and repaint interfaces.
     */
    private ReaderService readerService;

    // 内存中的标注
    private final Map<Long, TextStress> textStressMap = new ConcurrentHashMap<>();

    // 预览前一页
    private TextPage previousPage = new TextPage();

    // 当前页的文字
    private TextPage currentPage = new TextPage();

    // 预览后一页
    private TextPage nextPage = new TextPage();


    /**
     * Built by initLruCacheManager on the paragraph cache; preparePageByPageIndex(TextPage, int)
     * and setMakePageDebug delegate to it.
     */
    private TextPageService textPageService;
    /**
     * Paragraph services by paragraph index; set to null when initLruCacheManager receives a null
     * model, and emptied by clearParagraphCache.
     */
    private TextParagraphServiceLruCacheManager lruCache;
    /**
     * Pages by page index; runCache fills it around the current page, preparePageByPageIndex
     * copies from it, and stress changes are written into its pages as well as the buffers.
     */
    private TextPageLruCacheManager textPageLruCache;

    // 字体大小
    private static int textSize = 28;

    /**
     * Header geometry in pixels: the battery outline is 20 high, drawn with a 2 pixel stroke and
     * corner radius coner, in lineColor, with the fill in battaryColor.
     */
    private int batteryHeight = 20;
    private int lineWidth = 2;                          //line width
    private ColorService lineColor = new ColorService(153, 153, 153);
    private ColorService battaryColor = new ColorService(0, 187, 0);
    private float coner = 3;
    /**
     * Measured width of the time text plus padding; 0 means not yet measured, so drawTime measures
     * it only on its first call and every later header reuses that width.
     */
    private float timeWidth = 0;
    /**
     * One Point reused for every element drawn by drawTextLine, holding the element's XStart and
     * YEnd before drawWord is called.
     */
    private Point point = new Point();
    /**
     * Word colour for any element with a hyperlink; in setTextStyle it wins over both the style
     * colour and the page text colour.
     */
    private ColorService hyperlinkTextColor = new ColorService(0, 0, 255);//blue

    private TextModel textModel;

    // 选择光标的绘制位置
    private Point cursorAboveStartPoint = new Point(); //上方光标
    /**
     * Both cursor points are written by drawSelectionCursor and then read by
     * moveSelectionCursorTo, so a cursor drag uses the positions from the most recent draw.
     */
    private Point cursorBelowStartPoint = new Point(); //下方光标
    /**
     * The single live selection; it is also added to page stress lists, which is why
     * stopSelectionThisTextPage removes it from the current page before clearing it.
     */
    private final TextSelection mySelection;

    /**
     * Stores the paint service, takes its readerService, and binds a new TextSelection to the same
     * paint service.
     */
    public PagePaintService(AbstractReadPaintService readPaintService) {
        this.readPaintService = readPaintService;
        readerService = readPaintService.readerService;
        mySelection = new TextSelection(readPaintService);
    }

    // 把标注加入缓存中与之相交的页
    public void addStressToPage(List<AbstractTextStressBase> selections) {
        // Iterates over a snapshot of the cached keys and adds each intersecting stress to that
        // page's list; nothing checks for an existing entry, so calling this twice with the same
        // stress adds it twice.
        for (Integer key : textPageLruCache.snapshot().keySet()) {
            TextPage textPage = textPageLruCache.get(key);
            for (AbstractTextStressBase selection : selections) {
                if (selection.intersects(textPage)) {
                    textPage.stressList.add(selection);
                }
            }
        }
    }

    /**
     * Adds the stress only to the buffer of the current page; the memory map and the cached pages
     * are left unchanged.
     */
    public final void addTextStress(TextStress textStress) {
        getPage(PageIndexService.getCurrentPageIndex()).stressList.add(textStress);
    }

    /**
     * Keyed by the stress number, so a second stress with the same number replaces the first in
     * memory.
     */
    public final void addTextStressToMemory(TextStress textStress) {
        Long number = textStress.getNumber();
        textStressMap.put(number, textStress);
    }

    /**
     * Draws a 60 pixel wide outline whose bottom sits lineWidth above y, then fills it with a
     * width of half the battery level plus 3 pixels. For example, a level of 80 gives battery 40
     * and a fill 43 pixels wide; a level of 20 gives battery 10, which is not above 10, so the
     * fill is red. Returns the outline's right edge so the title can start after it.
     */
    private int drawBattary(int preX, int y) {
        PaintService paintService = getPaintService();
        paintService.setLineWidth(lineWidth);
        paintService.setLineColor(lineColor);
        RectF rr = new RectF();
        rr.left = preX;
        rr.top = y - batteryHeight - lineWidth;
        rr.right = preX + 60;
        rr.bottom = rr.top + batteryHeight;
        float ret = rr.right;
        paintService.drawRoundRect(rr, coner, coner);
        // Integer division: half the reported level becomes the fill width in pixels and also
        // decides the fill colour.
        int battery = readerService.getBatteryLevel() / 2;
        if (battery > 10)
            paintService.setFillColor(battaryColor, 100);
        else {
            ColorService red = new ColorService(255, 0, 0);
            paintService.setFillColor(red, 100);
        }
        // The fill is inset by the stroke width plus one pixel on the left and 2 pixels from the
        // top, with a fixed height of 16.
        preX += lineWidth;
        rr.left = preX + 1;
        rr.top = rr.top + 2;
        rr.right = rr.left + battery + lineWidth + 1;
        rr.bottom = rr.top + 16;
        paintService.drawfillRoundRect(rr, coner, coner);
        return (int) ret;
    }

    // 绘制当前章节标题
    private void drawCatalog(Position pageStart, int index, int preX, int y) {
        PaintService paintService = getPaintService();
        String title = null;
        Catalog catalog = PageService.Instance().getCatalog(pageStart);
        if (catalog == null) {
            title = null;
        } else {
            title = catalog.getTitle();
            // The chapter is recorded even if its title later turns out blank and nothing is
            // drawn.
            ReaderService.Instance().setCatalog(index, catalog);
        }
        // A null, empty or whitespace-only title leaves the header without a title.
        if (title == null || "".equals(title.trim())) {
            return;
        }
        paintService.setTextColor(readerService.readerPageStyle.catalogColorService);
        Size screenSize = ConfigServiceHandler.Instance().getScreenSize();
        float width = paintService.measureText(textSize, title);
        int centredX = (int) ((screenSize.width - width) / 2);
        paintService.drawString(centredX < preX ? preX + 10 : centredX, y, title);
    }

    // 绘制页码
    private void drawPageNumber(int index, int preX, int y) {
        // Shows a one-based page number; for example, index 4 of 120 pages draws "5/120". While
        // the parser status is Part, only "5" is drawn.
        PaintService paintService = getPaintService();
        paintService.setTextColor(readerService.readerPageStyle.pageNumberColorService);
        int totalPageNum = PageIndexService.getTotalPageNum();
        StringBuffer sb = new StringBuffer();
        sb.append(index + 1);
        if (ReaderService.Instance().getParserStatus() != ReaderService.ParserStatus.Part) {
            sb.append("/");
            sb.append(totalPageNum);
        }
        paintService.drawString(preX, y, sb.toString());
    }

    // 绘制当前时间
    private float drawTime(int preX, int y) {
        // Draws the current time at preX and returns the width that was cached on the first call,
        // so the battery x stays fixed even if a later time string is wider or narrower.
        PaintService paintService = getPaintService();
        paintService.setTextColor(readerService.readerPageStyle.timeColorService);
        String time = readerService.getCurrentTime();
        paintService.drawString(preX, y, time);
        if (timeWidth == 0) {
            timeWidth = paintService.measureText(textSize, time);
            timeWidth += 5;
        }
        return timeWidth;
    }

    // 设置文本的样式
    private void setTextStyle(ElementArea elementArea, PaintService paintService) {
        // The caller must pass an element whose textElement is a TextWordElement, because the cast
        // is unchecked.
        TextWordElement wordElement = (TextWordElement) elementArea.textElement;
        int fontSize = paintService.getReadAreaConfig().textSize;
        TextStyle textStyle = elementArea.textStyle;
        // Font size comes from the element's style when it has one, and otherwise from the read
        // area config.
        if (textStyle != null) {
            fontSize = elementArea.textStyle.fontSize;
        }
        ColorService selectWordColor = null;
        if (wordElement.hyperlink != null) {
            selectWordColor = hyperlinkTextColor;
        }

        // Colour priority: a hyperlink colour first, then the style colour, then the page text
        // colour; a style with a null colour falls through to the page colour.
        if(null == selectWordColor && textStyle != null){
            selectWordColor = elementArea.textStyle.color;
        }
        if (selectWordColor == null) {
            selectWordColor = readerService.readerPageStyle.textColorService;
        }

        paintService.setTextColor(selectWordColor);
        // Without a style the font settings are not changed, so the word uses whatever size and
        // flags the paint service already holds.
        if (textStyle != null)
            paintService.setTextStyle(fontSize, textStyle.fontBold, textStyle.fontItalic, textStyle.fontUnderLine,
                    false);
    }

    // paintService的背景设置，可以使用图片或背景色
    protected void background() {
        // Any fill mode other than backgroundColor treats backgroundValue as an asset path,
        // decodes it and hands it to clear with the mode; the bitmap is recycled right after
        // clear.
        ReaderPageStyle readerPageStyle = this.readerService.readerPageStyle;
        if (readerPageStyle.backgroundFillMode != PageStyle.BackgroundFillMode.backgroundColor) {
            String imageFile = readerPageStyle.backgroundValue;
            InputStream imageIs = null;
            try {
                AssetManager assets = ReaderApplication.getContext().getAssets();
                imageIs = assets.open(imageFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = (imageIs == null) ? null : BitmapFactory.decodeStream(imageIs);
            // When the asset cannot be opened or decoded, the method returns before any clear, so
            // the canvas keeps its earlier contents.
            if (bitmap == null) {
                return;
            }
            getPaintService().clear(bitmap, readerPageStyle.backgroundFillMode);
            if (!bitmap.isRecycled())
                bitmap.recycle();
        } else {
            getPaintService().clear(readerPageStyle.backgroundColorService);
        }
    }

    /**
     * Does nothing before initLruCacheManager has created the cache.
     */
    public void clearParagraphCache() {
        if (lruCache != null) {
            lruCache.evictAll();
        }
    }

    public void clearPrePoint() {
        mySelection.clearPrePoint();
    }

    public void clearSelection() {
        mySelection.clear();
    }

    public void clearStress() {
        textStressMap.clear();
    }

    /**
     * Empties only the page cache; the three page buffers keep their lines until reset or
     * refilled.
     */
    public void clearTextPageCache() {
        if (textPageLruCache != null) {
            textPageLruCache.evictAll();
        }
    }

    /**
     * Removes the stress from memory, from the current buffer (repainting only if it was there)
     * and from the cached copy of the current page, then returns the stress id. The map entry is
     * read before it is removed, because that object is the one matched in the page lists.
     */
    public final Long deleteTextStress(Stress stress) {
        TextStress textStress = textStressMap.get(stress.getNumber());
        textStressMap.remove(stress.getNumber());
        int currentPageIndex = PageIndexService.getCurrentPageIndex();
        TextPage textPage = getPage(currentPageIndex);
        if (textPage.stressList.contains(textStress)) {
            textPage.stressList.remove(textStress);
            readerService.getReaderUIInterface().getReadAreaInterface().repaint();
        }
        textPageLruCache.get(currentPageIndex).stressList.remove(textStress);
        return textStress.getStress().id;
    }

    /**
     * Deletes by the wrapped Stress and returns that Stress's id.
     */
    public final Long deleteTextStress(AbstractTextStressBase stressBase) {
        deleteTextStress(stressBase.getStress());
        return stressBase.getStress().getId();
    }

    /**
     * Returns the horizontal and vertical gaps between the point and the chosen selection cursor
     * on the current page; a null point gives MAX_VALUE in both so it never counts as near.
     */
    public Size distance(Point point, AbstractReadPaintService.Which which) {
        if (point != null) {
            Point cursorPoint = getSelectionCursorPoint(currentPage, which);
            int ydiff = Math.abs(point.y - cursorPoint.y);
            int xdiff = Math.abs(point.x - cursorPoint.x);
            return new Size(xdiff, ydiff);
        } else {
            return new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }

    /**
     * Squared Euclidean distance, so no square root is taken. For example, a point (10, 20) and a
     * cursor (13, 24) give 9 + 16 = 25. A null point gives Float.MAX_VALUE.
     */
    public float distance2ToCursor(Point point,  AbstractReadPaintService.Which which) {
        Point cursorPoint = getSelectionCursorPoint(currentPage, which);
        if (point != null) {
            float x = (point.x - cursorPoint.x);
            float y = (point.y - cursorPoint.y);
            return x * x + y * y;
        } else
            return Float.MAX_VALUE;
    }

    /**
     * Centres the upper cursor bitmap on the first selected element's left edge with its bottom at
     * the element's top, and the lower one on the last element's right edge, half a line space
     * below its bottom. Nothing is drawn when the selection has no start area.
     */
    public void drawSelectionCursor(PaintService paintService) {
        ElementArea first = getSelectionStart();
        if (first != null) {
            ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
            Bitmap cursorAbove = ReaderService.Instance().cursorAbove;
            cursorAboveStartPoint.x = first.XStart - cursorAbove.getWidth() / 2;
            cursorAboveStartPoint.y = first.YStart - cursorAbove.getHeight();
            paintService.drawBitmap(cursorAboveStartPoint.x, cursorAboveStartPoint.y, cursorAbove);

            ElementArea last = getSelectionEnd();
            Bitmap cursorBelow = ReaderService.Instance().cursorBelow;
            cursorBelowStartPoint.x = last.XEnd - cursorBelow.getWidth() / 2;
            cursorBelowStartPoint.y = last.YEnd + config.lineSpace / 2;
            paintService.drawBitmap(cursorBelowStartPoint.x, cursorBelowStartPoint.y, cursorBelow);
        }


    }

    /**
     * Passes the page's line count to each line so that a page with a single line can centre its
     * image.
     */
    public void drawTextLine(TextPage textPage, List<AbstractTextStressBase> textStresses) {
        int total = textPage.textLineList.size();
        for (TextLine line : textPage.textLineList) {
            drawTextLine(textPage, textStresses, line, total);
        }
    }

    // 一次画一行
    public void drawTextLine(TextPage page, List<AbstractTextStressBase> stress, TextLine line, int total) {
        PaintService paintService = getPaintService();
        if (line.backgroundColor != null) {
            RectF rr = new RectF();
            // The font size is set to the line's height only so that the metrics below describe
            // this line.
            paintService.setTextStyle(line
                    .realBottomY - line.realTopY, false, false, false, false);
            Paint.FontMetricsInt fi = paintService.getFontMetricsInt();
            // Ascent is negative, so the strip runs from above the baseline down to the descent.
            // For example, realBottomY 500 with ascent -30 and descent 8 gives top 462 and bottom
            // 508.
            int topLine = line.realBottomY + fi.ascent - fi.descent;
            float defMargin = line.realBottomY + fi.descent;
            ReadAreaConfig config = paintService.getReadAreaConfig();
            rr.left = 0;
            rr.top = topLine;
            rr.right = (0f + config.screenWidth);
            rr.bottom = defMargin;

            paintService.setFillColor(line.backgroundColor, 255);
            paintService.drawfillRoundRect(rr, 3f, 3f);
        }
        TextStyleElement preStyle = null;
        for (ElementArea elementArea : line.textElementAreaList) {

            int preX = elementArea.XStart;
            int normalY = elementArea.YEnd;
            point.x = preX;
            point.y = normalY;

            // 画字的地方

            if (elementArea.textElement instanceof TextWordElement) {
                TextWordElement wordElement = (TextWordElement) elementArea.textElement;
                // Reference comparison: two equal but distinct style objects still trigger
                // setTextStyle.
                if (preStyle != wordElement.textStyleElement) {
                    preStyle = wordElement.textStyleElement;
                    setTextStyle(elementArea, paintService);
                }
                readPaintService.drawWord(point, elementArea, wordElement);
            } else if (elementArea.textElement instanceof TextImageElement) {
                int drawY = elementArea.YStart;
                TextImageElement image = (TextImageElement) elementArea.textElement;
                String shownImagePath = ReaderService.Instance().getCurrentShowImagePath();
                // The image whose path matches the currently shown image path, ignoring case, is
                // left out of the page.
                if (shownImagePath != null && shownImagePath.equalsIgnoreCase(image.path)) {
                    // 不画了
                } else {
                    // The image bytes are read from the entry fileName inside the file at
                    // image.path.
                    PhysicalFileService physicalFileService = new PhysicalFileService(image.path);
                    ZipEntryFileService fileService = new ZipEntryFileService(physicalFileService, image.fileName);
                    //页面只有一行时，图片居中显示
                    InputStream inputStream = null;
                    try {
                        inputStream = fileService.getInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (inputStream != null) {
                        Size imagesize = ImageSizeService.getImageSize(image.fileName);
                        ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
                        // With one line on the page the image is centred on the screen, and the
                        // element's area is rewritten to match, padded by lineSpace, so later hit
                        // tests use the drawn spot. For example, a 600 by 400 image on a 1080 by
                        // 1920 screen lands at (240, 760).
                        if (total == 1) {
                            int imgleft = (config.screenWidth - imagesize.width) / 2;
                            int imgtop = (config.screenHeight - imagesize.height) / 2;
                            elementArea.XStart = imgleft;
                            elementArea.YStart = imgtop;
                            elementArea.XEnd = imgleft + imagesize.width + config.lineSpace;
                            elementArea.YEnd = imgtop + imagesize.height + config.lineSpace;
                            paintService.drawImage(imgleft, imgtop, inputStream, imagesize, 0);
                        } else {
                            // On pages with several lines the image fills the element's own
                            // laid-out box at its top-left corner.
                            paintService.drawImage(preX, drawY, inputStream, new Size(elementArea.XEnd - elementArea.XStart, elementArea.YEnd - elementArea.YStart), 0);
                        }
                    }
                }
            } else if (elementArea.textElement instanceof TextVideoElement) {
                // 视频元素不绘制

            }
        }
    }

    /**
     * Header layout at y 50: the time at x 15, then the battery 10 pixels after the time width,
     * then the title after the battery. The page number is drawn 15 pixels in from the bottom-left
     * corner. For example, a time width of 80 puts the battery at 105 and its right edge at 165.
     */
    public void drawTitleInfo(Position pageStart, int index) {
        PaintService paintService = getPaintService();
        paintService.setTextStyle(textSize, false, false, false, false);
        int topY = 50;
        //1、画系统时间
        float width = ConfigServiceHandler.Instance().isShowTime() ? drawTime(15, topY) : 0;
        int nextWidth = 15;
        if (!ConfigServiceHandler.Instance().isShowBattery()) {
            //2、不画电池
        } else {
            // Without a battery, nextWidth stays 15 and the title's fallback x becomes 25.
            nextWidth += (width + 10);
            //3、画电池
            nextWidth = drawBattary(nextWidth, topY);
        }
        //4、画标题
        drawCatalog(pageStart, index, nextWidth, topY);
        //5、画页码
        if(ConfigServiceHandler.Instance().isShowPageNumber()){
            drawPageNumber(index, 15, ConfigServiceHandler.Instance().getScreenSize().height - 15);
        }
    }

    // 给上下框中画线
    protected void drawUpDownLine() {
        // The two lines mark the top and bottom edges of the read area: one at upDownSpace and one
        // readHeight below it.
        PaintService paintService = getPaintService();
        ReadAreaConfig config = paintService.getReadAreaConfig();

        paintService.drawLine(0, config.upDownSpace, config.screenWidth, config.upDownSpace);
        paintService.drawLine(0, config.readHeight + config.upDownSpace, config.screenWidth, config.readHeight + config.upDownSpace);
    }

    // 判断点在哪个区域
    public ElementArea findElementFromPoint(Point point) {
        ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
        int topShift = config.lineSpace;
        int buttomShift = config.wordSpace;
        ElementArea pageElementArea = null;
        currentPage = getPage(PageIndexService.getCurrentPageIndex());
        for (TextLine line : currentPage.textLineList) {
            Point p = line.getTextLineStartPoint();
            if (p != null) {
                //在一行范围内
                if (point.y >= (line.getTextLineStartPoint().y - topShift) &&
                        point.y <= (line.getTextLineEndPoint().y + topShift)) {
                    for (ElementArea area : line.textElementAreaList) {
                        if (area.XStart - config.wordSpace < point.x && point.x < area.XEnd + buttomShift) {
                            pageElementArea = area;
                            break;
                        }
                    }
                }
            }
        }
        return pageElementArea;
    }

    // 选区与页面相交时加入标注列表
    public void findSelectionAndToStressList(TextPage page, List<AbstractTextStressBase> textStresses) {
        // The selection is added at most once to a given list, and only while it intersects the
        // page.
        if (!textStresses.contains(mySelection)) {
            if (mySelection.intersects(page)) {
                textStresses.add(mySelection);
            }
        }
    }

    /**
     * Passing Float.MAX_VALUE means no distance limit, so any non-empty selection yields a side.
     */
    public Which findSelectionOrientation(Point point) {
        return selectionOrientation(point, Float.MAX_VALUE);
    }

    // 把与页面相交的标注加入该页的标注列表
    public final List<AbstractTextStressBase> findStress(TextPage textPage) {
        List<AbstractTextStressBase> stressBaseList = new LinkedList<>();
        for (AbstractTextStressBase s : textStressMap.values()) {
            if (s.intersects(textPage)) {
                textPage.stressList.add(s);
            }
        }
        return stressBaseList;
    }

    /**
     * Rotates the three buffers instead of rebuilding them: going back, the old next buffer is
     * reset and becomes the new previous; going forward, the old previous is reset and becomes the
     * new next. The neighbour indices must be read before setCurrentPageIndex changes them. Any
     * other index leaves the buffers as they are and only updates the index.
     */
    public void finishScrolled(int newPageIndex) {
        if (newPageIndex == PageIndexService.getCurrentPageIndex()) {
            return;
        }

        // 向前
        if (newPageIndex == PageIndexService.getPrevious()) {
            TextPage recycledPage = nextPage;
            nextPage = currentPage;
            currentPage = previousPage;
            previousPage = recycledPage;
            previousPage.reset();
        } else if (newPageIndex == PageIndexService.getNext()) {
            // 向后
            TextPage recycledPage = previousPage;
            previousPage = currentPage;
            currentPage = nextPage;
            nextPage = recycledPage;
            nextPage.reset();
        }
        PageIndexService.setCurrentPageIndex(newPageIndex);

    }

    public final int getContextWidth() {
        return readPaintService.getContextWidth();
    }

    // 获取某页

    public TextPage getPage(int pageIndex) {
        TextPage page = null;
        if (pageIndex == PageIndexService.getPrevious()) {
            page = previousPage;
        } else if (pageIndex == PageIndexService.getNext()) {
            page = nextPage;
        } else {
            page = currentPage;
        }
        return page;
    }

    public final PaintService getPaintService() {
        return readPaintService.getPaintService();
    }

    public Which getSelectionCursorInMovement() {
        return mySelection.getCursorInMovement();
    }

    /**
     * Left uses the start area's left edge, and any other non-null side uses the end area's right
     * edge; y is the element's vertical middle, so YStart 100 and YEnd 140 give 120. Returns null
     * when the side is null or the area is missing on the page.
     */
    public Point getSelectionCursorPoint(TextPage page, Which which) {
        ElementArea elementArea;
        int x;
        int y;
        if (which == null)
            return null;
        else if (which == Which.Left) {
            elementArea = mySelection.getStartArea(page);
            if (elementArea != null) {
                x = elementArea.XStart;
                y = (elementArea.YStart + elementArea.YEnd) / 2;
            } else {
                return null;
            }
        } else {
            elementArea = mySelection.getEndArea(page);
            if (elementArea != null) {
                x = elementArea.XEnd;
                y = (elementArea.YStart + elementArea.YEnd) / 2;
            } else {
                return null;
            }
        }
        return new Point(x, y);
    }

    /**
     * A null page is passed, so the area lookup is not limited to a given page.
     */
    public ElementArea getSelectionEnd() {
        return mySelection.getEndArea(null);
    }

    public Position getSelectionEndPosition() {
        return mySelection.getEndPosition();
    }

    public AbstractTextStressBase getSelectionHighlighting() {
        return mySelection;
    }

    public ElementArea getSelectionStart() {
        return mySelection.getStartArea(null);
    }

    public Position getSelectionStartPosition() {
        return mySelection.getStartPosition();
    }

    public TextParagraphService getTextParagraphService(int paraIndex) {
        return lruCache.get(paraIndex);
    }

    /**
     * A null model clears only the paragraph cache and keeps the previous model, page service and
     * page cache. Otherwise all three are rebuilt for the new model, with the page cache sized by
     * TextPage.TextPageCacheSize.
     */
    public void initLruCacheManager(TextModel textModel) {
        if (textModel == null) {
            lruCache = null;
        } else {
            this.textModel = textModel;
            lruCache = new TextParagraphServiceLruCacheManager(textModel);
            textPageService = new TextPageService(this.textModel, lruCache);
            textPageLruCache = new TextPageLruCacheManager(TextPage.TextPageCacheSize, this);
        }
    }

    /**
     * Repaints only when the selection accepts the element and point; returns whether it did.
     */
    public boolean initSelectionParameter(ElementArea elementArea, Point cursorPosition) {
        if (mySelection.initSelectionParameter(elementArea, cursorPosition)) {
            readerService.getContentReadInterface().repaint();
            return true;
        }
        return false;
    }

    public boolean intersects(TextPage textPage) {
        return mySelection.intersects(textPage);
    }

    public boolean isSelectionEmpty() {
        return mySelection.isEmpty();
    }

    /**
     * Stresses whose id is -1 are ignored; otherwise the Stress inside the in-memory object is
     * replaced, so pages holding that object see the change without being rebuilt.
     */
    public final void modifyStress(Stress stress) {
        if (stress.id == -1) {
            return;
        }
        TextStress textStress = loadTextStress(stress.getNumber());
        if (textStress != null) {
            textStress.stress = stress;
        }
    }

    public final TextStress loadTextStress(Long number) {
        return textStressMap.get(number);
    }

    /**
     * Records which cursor moves, extends the selection on the current page using the cursor
     * points from the last draw, then repaints.
     */
    public void moveSelectionCursorTo(Which which, Point point) {
        mySelection.setCursorInMovement(which, point);
        mySelection.expandTo(currentPage, point, cursorAboveStartPoint, cursorBelowStartPoint);
        readerService.getContentReadInterface().repaint();
    }

    /**
     * Fills outPage through TextPageService and returns its result as is, including a negative
     * one.
     */
    public int preparePageByPageIndex(TextPage outPage, int pageIndex) {
        int result = 0;
        result = textPageService.preparePageByPageIndex(outPage, pageIndex);
        if (result < 0) {
        }
        return result;
    }

    /**
     * Clears the buffer for the index before looking in the cache, so on a miss the buffer is left
     * empty and null is returned; on a hit the buffer receives a copy of the cached page.
     */
    public TextPage preparePageByPageIndex(int pageIndex) {
        TextPage textPage = getPage(pageIndex);
        textPage.clear();
        TextPage cachedPage = textPageLruCache.get(pageIndex);  // 因为有查询需求，就可以判断 pageIndex在map中是否存在 
        if(cachedPage != null){
            textPage.copyFrom(cachedPage);
        }else {
            return null;
        }
        return textPage;
    }

    public void releaseSelectionCursor() {
        mySelection.stop();
        readerService.getContentReadInterface().repaint();
    }

    /**
     * Resets all three buffers, for example before the page layout is rebuilt.
     */
    public void resetTextPage() {
        currentPage.reset();
        previousPage.reset();
        nextPage.reset();
    }

    /**
     * Touches the page cache for indices near pageIndex. Because start is incremented before each
     * get, the loop fetches start + 1 through end; for pageIndex 10 that is pages 4 to 17. end is
     * capped at the total page count and start at 0.
     */
    public void runCache(int pageIndex) {
        if (textPageLruCache != null) {
            int start = pageIndex - 7;
            start = (start < 0) ? 0 : start;
            int end = pageIndex + 7;
            end = (end >= PageIndexService.getTotalPageNum()) ? PageIndexService.getTotalPageNum() : end;
            // 预取 start 之后直到 end 的页
            while (start++ < end) {
                textPageLruCache.get(start);
            }
        }
    }

    /**
     * Returns null for an empty selection, when both cursors are farther than radius2 vertically,
     * or when both are farther than radius2 horizontally. Otherwise it picks the cursor with the
     * smaller horizontal gap, and ties go to Right. For example, gaps of 30 to the left cursor and
     * 50 to the right one give Left.
     */
    public Which selectionOrientation(Point pageXY, float radius2) {
        if (mySelection.isEmpty())
            return null;
        Size disLeftPoint = distance(pageXY, Which.Left);
        Size disRightPoint = distance(pageXY, Which.Right);
        if(disLeftPoint.height >radius2 && disRightPoint.height>radius2) {
            return null;
        }
        if(disLeftPoint.width >radius2 && disRightPoint.width>radius2) {
            return null;
        }
        if (disLeftPoint.width >= disRightPoint.width) {
            return Which.Right;
        }
        return Which.Left;
    }

    /**
     * Needs a model set through initLruCacheManager; places the current page's start at paragraph
     * 0 when the model has any paragraphs.
     */
    public void setFirstParagraphToCurrentPage() {
        if (textModel.getParagraphsCount() > 0) {
            TextParagraphService paragraphService = lruCache.get(0);
            currentPage.moveStartCursor(paragraphService);
        }
    }

    public void setMakePageDebug(boolean isDebug, int noDebugPageNum) {
        textPageService.setDebug(isDebug, noDebugPageNum);
    }

    /**
     * The selection is removed from the current page's list before it is cleared, so the page no
     * longer draws it.
     */
    public void stopSelectionThisTextPage() {
        TextPage textPage = getPage(PageIndexService.getCurrentPageIndex());
        textPage.stressList.remove(mySelection);
        mySelection.clear();
    }

    public final int textStressMemorySize() {
        return textStressMap.size();
    }
}
