/*
 * Lays out one reader page as a list of positioned text lines. preparePageByPageIndex looks up the
 * page's start and end positions, stores them on the TextPage and calls buildTextLineToPage. That
 * method walks paragraphs from the start and asks processTextLineInternal for one line at a time
 * until isPageOver reports the end. Each line places word, image and control elements left to
 * right in read-area coordinates. On overflow, the head, tail and English-tail handlers choose
 * where the next line starts. Full lines are then justified by space/handWordSpace, and
 * arrangeTextPage spreads leftover height and shifts every area into screen coordinates, so these
 * steps run once per page and in this order.
 */
package com.misaza.reader.service.text;

import android.util.Log;

import com.app.base.common.util.Size;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.image.ImageSizeService;
import com.misaza.reader.service.text.struct.element.TextControlElement;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextStyleElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.ElementPosition;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextLine;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;
import com.misaza.reader.service.text.struct.entity.TextParagraphServiceLruCacheManager;
import com.misaza.reader.service.text.style.StyleService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextPageService {

    private final String TAG = "tps";
    /**
     * Gates most diagnostic logging together with TestPageIndex; it is changed only through
     * setDebug.
     */
    private boolean debug = false;
    /**
     * Static, so one setDebug call picks the traced page for every instance; the default -1 leaves
     * page-specific logging off for ordinary page indexes.
     */
    public static int TestPageIndex = -1;
    /**
     * Counts lines produced for the page being built; it is reset to 0 at the start of each build
     * and compared with debugRowIndex to gate per-line logging.
     */
    private int rowIndex = 0;
    /**
     * Reset to -1 on every build, so rowIndex > debugRowIndex holds for every line and the logging
     * gate reduces to the page-index check.
     */
    private int debugRowIndex;

    /**
     * Used only to count paragraphs when the last page has no recorded end position.
     */
    private TextModel textModel;
    /**
     * Supplies TextParagraphService objects by paragraph index; both page boundaries are resolved
     * through it.
     */
    private TextParagraphServiceLruCacheManager lruCache;

    public TextPageService(TextModel textModel, TextParagraphServiceLruCacheManager lruCache) {
        this.textModel = textModel;
        this.lruCache = lruCache;
    }

    /**
     * 针对总的独立的一种情况做特殊处理  没法处理每一行的大小不一样时候的bottomY有影响的这种情况
     */
    private void arrangeTextPage(TextPage textPage) {
        ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
        int space = 0;
        ArrayList<TextLine> textLines = textPage.textLineList;
        int lineCount = textLines.size();
        if (lineCount > 0) {
            TextLine lastLine = textLines.get(lineCount - 1);
            if (lastLine.bottomY < readAreaConfig.readHeight + readAreaConfig.upDownSpace) {
                space = readAreaConfig.readHeight + readAreaConfig.upDownSpace - lastLine.bottomY;
                if (space <= 200) {
                    float eachLineSpace = (float) space / (float) lineCount;
                    if (eachLineSpace > 0.5 && eachLineSpace < 1) {
                        space = 1;
                    } else {
                        space = (int) eachLineSpace;
                    }
                } else {
                    space = 0;
                }
            }
        }

        int xSpace = readAreaConfig.leftRigthSpace;
        // Every area is also lifted by half the configured lineSpace; processTextLineInternal
        // added a full lineSpace above each line before placing it.
        int ySpace = readAreaConfig.lineSpace / 2;

        int lineSpace = space;

        for (int i = 0; i < lineCount; ++i) {
            TextLine textLine = textLines.get(i);
            List<ElementArea> elementAreaList = textLine.textElementAreaList;
            int areaRangeSize = elementAreaList.size();
            if (areaRangeSize == 0) {
                continue;
            }
            // A line that holds only an image is centred on the full screen width instead of
            // receiving the left margin.
            if (areaRangeSize == 1) {
                ElementArea elementArea = elementAreaList.get(0);
                if (elementArea.textElement instanceof TextImageElement) {
                    int width = elementArea.XEnd - elementArea.XStart;
                    elementArea.XStart = (readAreaConfig.screenWidth - width) / 2;
                    elementArea.XEnd = elementArea.XStart + width;
                    elementArea.YStart = elementArea.YStart + lineSpace * i - ySpace;
                    elementArea.YEnd = elementArea.YEnd + lineSpace * i - ySpace;
                    continue;
                }
            }
            // Right-aligned lines (flagged by processTextLineInternal) are shifted so the last
            // area ends xSpace before the screen edge. The offset comes once from the last area
            // and is applied to all areas. Example: screenWidth 1080, xSpace 40 and last XEnd 700
            // give an offset of 340.
            if (textLine.textAlignment == TextStyle.TextAlignment.ALIGN_RIGHT) {
                ElementArea lastElementArea = elementAreaList.get(areaRangeSize - 1);
                int excursion = readAreaConfig.screenWidth - lastElementArea.XEnd - xSpace;
                for (ElementArea elementArea : elementAreaList) {
                    elementArea.XStart = elementArea.XStart + excursion;
                    elementArea.XEnd = elementArea.XEnd + excursion;
                    elementArea.YStart = elementArea.YStart + lineSpace * i - ySpace;
                    elementArea.YEnd = elementArea.YEnd + lineSpace * i - ySpace;
                }
            } else {
                // Other lines were laid out from x = 0 of the read area, so adding leftRigthSpace
                // gives screen coordinates; running this method twice on one page would shift
                // everything again.
                for (ElementArea elementArea : elementAreaList) {
                    elementArea.XStart = elementArea.XStart + xSpace;
                    elementArea.XEnd = elementArea.XEnd + xSpace;
                    elementArea.YStart = elementArea.YStart + lineSpace * i - ySpace;
                    elementArea.YEnd = elementArea.YEnd + lineSpace * i - ySpace;

                }
            }

        }
    }

    private void buildTextLineToPage(TextPage textPage, ElementPosition startPosition, ElementPosition cursor, Integer pageIndex) {

        // The cursor is the page's own end position. Its target is copied first, then the cursor
        // is rewound to the start and advanced line by line, so after the build it points where
        // layout stopped. pageNumber comes from that copy and is what isPageOver compares against.
        ElementPosition endPosition = new ElementPosition(cursor);
        cursor.setPosition(startPosition);
        Long pageNumber = endPosition.currentNumber;
        // A start that sits exactly at a paragraph end is accepted only if nextParagraph() can
        // move the cursor into the following paragraph; otherwise the page gets no lines.
        if ((!cursor.isEndOfParagraph()) || (cursor.isEndOfParagraph() && cursor.nextParagraph())) {

            ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
            int leftY = readAreaConfig.upDownSpace;
            int heightOver = readAreaConfig.readHeight;
            if (TestPageIndex == pageIndex) {
                Log.d(TAG, "tps");
            }
            debugRowIndex = -1;
            rowIndex = 0;
            // lineIndex and heightOver feed only the debug log; lineIndex starts at 5 and counts
            // logged lines.
            int lineIndex = 5;
            while (true) {
                Integer elementIndex = cursor.getElementIndex();
                if (isPageOver(pageNumber, cursor)) {
                    return;
                }
                TextParagraphService paragraphService = cursor.getTextParagraphService();
                int paragraphElementCount = paragraphService.getParagraphElementCount();
                // The paragraph's style is resolved once per paragraph, filling a missing font
                // size, and every line of that paragraph is laid out with it.
                TextStyleElement currentParagraphTextStyleElement = parserDataForStyle(paragraphService);
                while (elementIndex < paragraphElementCount) {
                    // Each call lays out one line from elementIndex and reports where the next
                    // line starts; endPosition is passed so a line stops at the page boundary.
                    TextLine textLine = processTextLineInternal(leftY, textPage, paragraphService, endPosition, elementIndex, currentParagraphTextStyleElement, readAreaConfig, pageIndex);
                    elementIndex = textLine.nextTexLineStartElementIndex;
                    if (TestPageIndex == pageIndex && debug) {
                        if (rowIndex > debugRowIndex) {
                            heightOver = heightOver - (textLine.bottomY - leftY);
                            String text = textLine.getText();
                            String message = "pageIndex = " + pageIndex + " lineIndex :" + lineIndex
                                    + " heightOver = " + heightOver + " leftY = " + leftY + "  "
                                    + text
                                    + "   paragraphIndex = " + paragraphService.paragraphIndex
                                    + " elementIndex = " + elementIndex;
                            Log.d(TAG, message);
                            lineIndex = lineIndex + 1;
                        }
                    }
                    rowIndex = rowIndex + 1;
                    // Lines stack: the next line's top is this line's bottomY, which already
                    // includes margins and the half line-height padding.
                    leftY = textLine.bottomY;
                    // With debug on, a line whose bottom passes y 2100 ends the build early with
                    // logs, and that line is not added to the page.
                    if (leftY > 2100 && debug) {
                        Log.d(TAG," leftY > 2000 info: pageIndex = " + pageIndex);
                        Log.d(TAG," startParagraphIndex : " + startPosition.paragraphIndex + " startElementIndex : " + startPosition.elementIndex);
                        Log.d(TAG," endParagraphIndex : " + endPosition.paragraphIndex + " endElementIndex : " + endPosition.elementIndex);
                        return;
                    }
                    // The cursor moves before the check so isPageOver sees the new position; the
                    // line is added even when it is the one that reaches the page end.
                    cursor.moveTo(elementIndex);
                    textPage.textLineList.add(textLine);
                    if (isPageOver(pageNumber, cursor)) {
                        return;
                    }
                }
                if (isPageOver(pageNumber, cursor)) {
                    return;
                }

                // When the paragraph is exhausted, layout continues in the next paragraph from the
                // cursor's element index; it stops when there is no next paragraph.
                if (cursor.isEndOfParagraph() && cursor.nextParagraph()) {
                    continue;
                }
                break;
            }
        }
    }

    /**
     * Resolves a style size to pixels through StyleService, relative to the text height; a null
     * size or a non-positive amount yields 0, which callers treat as absent.
     */
    private int getAttributeValue(TextStyle.Size size, int textHeight) {
        int value = 0;
        if (size != null && size.size > 0) {
            value = StyleService.getValueBySizeUnit(size, textHeight);
        }
        return value;
    }

    /**
     * Falls back to 40 when the paragraph has no style.
     */
    private int getFontSize(TextStyle textStyle) {
        int textHeight = 40;
        if (textStyle != null) {
            textHeight = textStyle.fontSize;
        }
        return textHeight;
    }

    /**
     * Justifies a full line by spreading the width left up to readWidth over its gaps. Gaps are
     * the spaces in the line text plus one fewer than its Chinese word count; String.split drops
     * trailing empty pieces, so trailing spaces add no gap. A space area takes its gap before its
     * own shift, while a Chinese area shifts first and then opens a gap for the next area. The
     * first |remainder| gaps get one extra pixel, signed like the remainder.
     */
    private void handWordSpace(int pageIndex, int chineseWordCount, TextLine textLine, ReadAreaConfig readAreaConfig) {
        int textElementAreaListSize = textLine.textElementAreaList.size();
        // Lines with a single area are left alone.
        if (textElementAreaListSize > 1) {
            int leftSpace = 0;
            ElementArea currentElementArea = textLine.textElementAreaList.get(textElementAreaListSize - 1);

            leftSpace = readAreaConfig.readWidth - currentElementArea.XEnd;

            int gapCount = 0;    // 除数
            int gapIncrease = 0;   // 商
            // TODO 这个地方还是有些问题  (1) 中文之间不靠谱
            int chineseSum = textLine.chineseWordCount == 0 ? 0 : textLine.chineseWordCount - 1;
            int spaceSum = chineseSum; // 包含英文之间所有的 空格  以及 中文之间的空隙也得考虑el
            String[] split = textLine.getText().split(" ");
            if (split.length != 0) {
                spaceSum = spaceSum + split.length - 1;
            }

            gapCount = spaceSum;
            // No gaps means nothing to stretch, and returning here also avoids dividing by zero.
            if (gapCount == 0) {
                return;
            }
            // Example: leftSpace 11 with 2 gaps gives 5 per gap and remainder 1. For areas a,
            // space, b, space, c the shifts are 0, 6, 6, 11, 11, so c ends exactly at readWidth. A
            // negative leftSpace of -3 gives -1 and remainder -1, shrinking the gaps to a total of
            // -3.
            gapIncrease = leftSpace / gapCount; // 商
            int remainder = leftSpace % gapCount;    // 余数
            int gapsPassed = 0;
            int currentTextSpace = 0;
            for (ElementArea item : textLine.textElementAreaList) {
                if (item.textElement instanceof TextWordElement) {
                    String strElement = ((TextWordElement) item.textElement).strElement;
                    if (" ".equals(strElement) && (!item.isChinese)) { // 空格
                        gapsPassed++;
                        currentTextSpace++;
                        if (currentTextSpace > Math.abs(remainder)) {
                            currentTextSpace = Math.abs(remainder);
                        }
                    }
                }
                int signedTextSpace = remainder >= 0 ? currentTextSpace : -currentTextSpace;
                item.XStart = item.XStart + gapsPassed * gapIncrease + signedTextSpace;
                item.XEnd = item.XEnd + signedTextSpace + gapsPassed * gapIncrease;

                if (item.isChinese) {
                    gapsPassed++;
                    currentTextSpace++;
                    if (currentTextSpace > Math.abs(remainder)) {
                        currentTextSpace = Math.abs(remainder);
                    }
                }
            }
        }
    }

    /**
     * True when strElement equals an entry of ReaderService's head-character list; each call scans
     * the list linearly.
     */
    private boolean isHead(String strElement) {
        boolean headBoo = false;
        List<String> headCharList = ReaderService.Instance().getHeadCharList();
        int size = headCharList.size();
        for (int i = 0; i < size; ++i) {
            if (headCharList.get(i).equals(strElement)) {
                headBoo = true;
                break;
            }
        }
        return headBoo;
    }

    /**
     * The page is over when the cursor reports the same number as the end position. It is also
     * over when the cursor sits at element 0 and its number is two below the end's.
     * buildTextLineToPage checks this before and after every line.
     */
    private boolean isPageOver(Long pageNumber, ElementPosition cursor) {
        if (pageNumber.longValue() == cursor.currentNumber().longValue()) {
            return true;
        } else if (cursor.getElementIndex() == 0 && pageNumber.longValue() == cursor.currentNumber().longValue() + 2L) {
            return true;
        }
        return false;
    }

    /**
     * True when strElement equals an entry of ReaderService's tail-character list; each call scans
     * the list linearly.
     */
    private boolean isTail(String strElement) {
        boolean tailBoo = false;
        List<String> tailCharList = ReaderService.Instance().getTailCharList();
        int size = tailCharList.size();
        for (int i = 0; i < size; ++i) {
            if (tailCharList.get(i).equals(strElement)) {
                tailBoo = true;
                break;
            }
        }
        return tailBoo;
    }

    /**
     * Appends one extra word area to a line; the handlers use it to squeeze characters in after
     * the overflow point. Width comes from the character-width table for the word's font size,
     * falling back to that size. A three-byte word counts as Chinese, takes the font size as width
     * without wordSpace and raises the line's chineseWordCount. The area spans realTopY to
     * realTopY + textMaxHeight, after textMaxHeight has been raised to this font size.
     */
    private ElementArea makeElementAreaToTextLine(int startX, int currentElementIndex, TextWordElement textWordElement, TextLine result, TextParagraphService singleParagraphService) {
        List<ElementArea> textElementAreaList = result.textElementAreaList;
        int textLineNextTopY = result.realTopY;
        if (textWordElement == null) {
            Log.d(TAG, "tps");
        }
        if (textWordElement.textStyleElement == null) {
            Log.d(TAG, "tps");
        }
        if (textWordElement.textStyleElement.textStyle == null) {
            Log.d(TAG, "tps");
        }
        int textSize = textWordElement.textStyleElement.textStyle.fontSize;
        Map<Integer, Integer> charWidthMap = ReaderService.Instance().getCharWidthMap().get(textSize);

        ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
        // 添加当前文字的 坐标信息
        ElementArea elementArea = ElementArea.obtain();
        elementArea.clear();
        boolean isChineseChar = (textWordElement.wordBytes.length == 3);
        elementArea.isChinese = isChineseChar;
        Integer xSpace = 0;
        if (!isChineseChar) {
            Integer value = charWidthMap.get((int) textWordElement.charElement);
            if (value != null) {
                xSpace = value;
            } else {
                xSpace = textSize;
            }
        } else {
            xSpace = textSize;
            result.chineseWordCount = result.chineseWordCount + 1;
        }

        result.textMaxHeight = Math.max(result.textMaxHeight, textSize);
        elementArea.setElementAreaValue(
                textWordElement.textStyleElement.textStyle,
                singleParagraphService.paragraphIndex,
                currentElementIndex,
                textWordElement,
                startX,
                startX + xSpace,
                textLineNextTopY,
                textLineNextTopY + result.textMaxHeight,
                0
        );
        textElementAreaList.add(elementArea);
        return elementArea;
    }

    /**
     * When the overflowing element i is in the head list, it stays on this line anyway, placed
     * right after the last area even past readWidth. A second consecutive head character is kept
     * too, and the next line starts at i + 1 or i + 2. Example: line full at 50 with elements 50
     * and 51 both head characters appends both and starts the next line at 52. Element i must be a
     * word and the line must already hold an area.
     */
    private boolean nextRowHeadHandler(Integer i, TextLine result, TextParagraphService singleParagraphService, TextPage textPage) {
        TextElement textElement = singleParagraphService.getElement(i);
        TextWordElement wordStyleElement = (TextWordElement) textElement;
        boolean head = isHead(wordStyleElement.strElement);
        if (head) {
            // 下一个也是符号的话，宽度+2
            TextWordElement nextWord = null;
            TextWordElement nextHeadWord = null;
            if (i + 1 < singleParagraphService.getParagraphElementCount()) {
                TextElement nextElement = singleParagraphService.getElement(i + 1);
                if (nextElement instanceof TextWordElement) {
                    nextWord = (TextWordElement) nextElement;
                    if (isHead(nextWord.strElement)) {
                        nextHeadWord = nextWord;
                    }
                }
            }

            List<ElementArea> textElementAreaList = result.textElementAreaList;
            int startX = textElementAreaList.get(textElementAreaList.size() - 1).XEnd;
            Integer newIndex = i + 1;
            ElementArea elementArea = makeElementAreaToTextLine(startX, i, wordStyleElement, result, singleParagraphService);
            if (nextHeadWord != null) {
                if (nextHeadWord.textStyleElement == null) {
                    Log.d(TAG, "tps");
                }
                if (nextHeadWord.textStyleElement.textStyle == null) {
                    Log.d(TAG, "tps");
                }
                startX = elementArea.XEnd;
                newIndex = i + 2;
                makeElementAreaToTextLine(startX, i + 1, nextHeadWord, result, singleParagraphService);
            }
            result.nextTexLineStartElementIndex = newIndex;
        }
        return head;
    }

    /**
     * Fills a zero font size in place, from the configured text size or, when the paragraph starts
     * with a control element, from StyleService for that control type. Because the style object is
     * changed, later lines and pages see the filled value. The style element must be non-null.
     */
    private TextStyleElement parserDataForStyle(TextStyleElement textStyleElement, TextControlElement textControlElement) {
        if (textStyleElement.textStyle.fontSize == 0) {
            if (textControlElement == null) {
                ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
                textStyleElement.textStyle.fontSize = readAreaConfig.textSize;
            } else {
                ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
                textStyleElement.textStyle.fontSize = StyleService.getTextSize(textControlElement.type, readAreaConfig.textSize);
            }
        }
        return textStyleElement;
    }

    // 处理 paragraph 中的样式 loading 其中的 类型款式的数据
    private TextStyleElement parserDataForStyle(TextParagraphService currentParagraphSingle) {
        // Reads the paragraph's leading elements: an optional control element at index 0, then the
        // style element at index 0 or 1. A null paragraph yields null.
        TextStyleElement currentParagraphTextStyleElement = null;
        if (currentParagraphSingle != null) {
            TextElement textElementStyle = null;
            TextControlElement textControlElement = null;
            TextStyleElement styleElement = null;
            int index = 0;
            textElementStyle = currentParagraphSingle.getElement(index);
            if (textElementStyle instanceof TextControlElement) {
                textControlElement = (TextControlElement) textElementStyle;
                index = index + 1;
            }

            textElementStyle = currentParagraphSingle.getElement(index);
            if (StyleService.isStyleElement(textElementStyle)) {
                styleElement = (TextStyleElement) textElementStyle;
            }
            currentParagraphTextStyleElement = parserDataForStyle(styleElement, textControlElement);
        }
        return currentParagraphTextStyleElement;
    }

    /**
     * Synchronized on this service, so two builds cannot interleave their updates to rowIndex and
     * debugRowIndex; the page's end position doubles as the layout cursor.
     */
    private synchronized void prepareWillPaintPage(TextPage textPage, Integer pageIndex) {
        // 构建出 textPage 中的所有的需要绘制的 textLine 进入到 textPage 信息
        buildTextLineToPage(textPage, textPage.wordPositionStart, textPage.textWordPositionEnd, pageIndex);
    }

    /**
     * TODO<p> 注意 上下左右 间距
     */
    private TextLine processTextLineInternal(
            int leftY,
            TextPage textPage,
            TextParagraphService currentSingleParagraphService,
            ElementPosition textWordPositionEnd,
            int textElementIndex,
            TextStyleElement currentParagraphTextStyleElement,
            ReadAreaConfig readAreaConfig,
            int pageIndex
    ) {
        // Lays out one line of a paragraph from textElementIndex and returns it with
        // nextTexLineStartElementIndex set. The line starts lineSpace below leftY. First lines add
        // indent and top margin, and every line adds half the extra line height above and below.
        // The line that ends the paragraph adds the bottom margin. Coordinates are relative to the
        // read area until arrangeTextPage adds the screen margins.
        leftY = leftY + readAreaConfig.lineSpace;
        TextLine result = TextLine.obtain();
        result.clear();

        result.setTextParagraphService(currentSingleParagraphService);

        Integer currentElementIndex = textElementIndex;
        int xSpace = 0;
        int width = readAreaConfig.readWidth;
        int size = currentSingleParagraphService.getParagraphElementCount();
        // currentParagraphTextStyleElement must be non-null here; a null textStyle gives font size
        // 40 and no line-height padding.
        TextStyle textStyle = currentParagraphTextStyleElement.textStyle;
        int textSize = getFontSize(textStyle);
        int lineSpaceHalf = 0;
        if (textStyle != null) {
            result.backgroundColor = textStyle.backgroundColor;
            if (textStyle.lineHeight != null) {
                int lineHeight = getAttributeValue(textStyle.lineHeight, textSize);
                // Example: font 40 with lineHeight resolving to 60 gives lineSpaceHalf 10, added
                // above the text here and below it after the loop.
                if (lineHeight > textSize) {
                    lineSpaceHalf = (lineHeight - textSize) / 2;
                }
            }
        }
        result.topY = leftY;
        int marginTop = 0;
        // Start indexes 0 to 2 are treated as the paragraph's first line, since the optional
        // control element and the style element occupy the lowest indexes.
        if ((textElementIndex == 0 || textElementIndex == 1 || textElementIndex == 2) &&
                (currentParagraphTextStyleElement != null && textStyle != null)) {
            int textIndent = getAttributeValue(textStyle.textIndent, textSize);
            // 段落第一行第一个字使用段首空格
            if (textIndent != 0) {
                // Any non-zero indent gives a fixed two-character indent whatever its own value:
                // font 40 with wordSpace 4 gives 88 pixels.
                xSpace = xSpace + textSize * 2 + readAreaConfig.wordSpace * 2;
            }
            marginTop = getAttributeValue(textStyle.marginTop, textSize);
            int previous_marginBottom = 0;
            // 上一段的下边距
            TextParagraphService previousTextParagraphService = currentSingleParagraphService.previous();
            // 记录上一段的 底部
            if (previousTextParagraphService != null) {
                // The previous paragraph's bottom margin is read from its element 1, where the
                // style element sits when a control element leads that paragraph.
                TextElement element = previousTextParagraphService.getElement(1);
                if (element != null && element instanceof TextStyleElement) {
                    TextStyleElement drawElement = ((TextStyleElement) element);
                    if (drawElement.textStyle != null) {
                        previous_marginBottom = getAttributeValue(drawElement.textStyle.marginBottom, textSize);
                    }
                }
            }
            TextElement textElement = currentSingleParagraphService.getElement(0);
            boolean isImageControl = false;
            if (textElement instanceof TextControlElement) {
                int type = ((TextControlElement) textElement).type;
                if (type == 8) { // TODO 暂时用这个方法来区分 需要用一种更加合理的方法处理这件事情
                    isImageControl = true;
                }
            }

            // A paragraph led by a control element of type 8 does not receive its top margin; it
            // is pulled up by the previous paragraph's bottom margin instead.
            if (!isImageControl) {
                leftY = leftY + marginTop;
            } else {
                leftY = leftY - previous_marginBottom;
            }
        }

        int marginLeft = getAttributeValue(textStyle.marginLeft, textSize);
        leftY = leftY + lineSpaceHalf;
        int xStart = 0;
        // realTopY is the text top after margins and padding; makeElementAreaToTextLine places
        // squeezed-in words from it.
        result.realTopY = leftY;
        xStart = xSpace + marginLeft;
        Map<Integer, Map<Integer, Integer>> charsStyle = ReaderService.Instance().getCharWidthMap();
        Integer fontHeight = textSize;
        if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
            Log.d(TAG, " line start height : " + (readAreaConfig.readHeight - leftY - readAreaConfig.upDownSpace));
        }


        List<ElementArea> textElementAreaList = result.textElementAreaList;
        int chineseWordCount = 0;
        Map<Integer, Integer> charWidthMap = null;
        int widthInterval = 0;
        // Places one element per pass until the page end, an overflow, an early image return or
        // the paragraph's last element ends the line.
        while (true) {
            // 一个段落 为一个分界线
            if (textWordPositionEnd.getParagraphIndex() == currentSingleParagraphService.paragraphIndex &&
                    textWordPositionEnd.getElementIndex() == currentElementIndex
            ) {
                // textWordPositionEnd 为一个分界线了  如果当前绘制数据已经 达到了这个 分界线 就执行停止 ，没有达到的话 继续执行
                int preWordStrWidth = textSize * 3;
                // Reaching the page's end position ends the line. If less than three font sizes of
                // width remain, the line is marked full so space() justifies it, and a hyphen may
                // be appended.
                if (xStart + preWordStrWidth > readAreaConfig.readWidth) {
                    result.chineseWordCount = chineseWordCount;
                    result.isFull = true;
                    // Only the first word element at or after the boundary is examined, and every
                    // path through it breaks. A hyphen is added when that word and the line's last
                    // area are both non-Chinese and neither is a space, comma or period. Example:
                    // "inter" ending the page before "national" becomes "inter-".
                    for (int i = currentElementIndex; i < size; ++i) {
                        TextWordElement lastTextWord = null;
                        TextElement textElement = currentSingleParagraphService.getElement(i);
                        if (!(textElement instanceof TextWordElement)) {
                            continue;
                        } else {
                            lastTextWord = (TextWordElement) textElement;
                        }
                        int textElementAreaListSz = textElementAreaList.size();
                        if (textElementAreaListSz == 0) {
                            break;
                        }
                        ElementArea textLineLastElementArea = textElementAreaList.get(textElementAreaListSz - 1);
                        boolean isChineseChar = (lastTextWord.wordBytes.length >= 3);
                        if (textLineLastElementArea.textElement instanceof TextWordElement) {
                            TextWordElement wordStyleElement = (TextWordElement) textLineLastElementArea.textElement;
                            if (!isChineseChar && !textLineLastElementArea.isChinese) {
                                if (!" ".equals(wordStyleElement.strElement) && !" ".equals(lastTextWord.strElement)
                                        && !",".equals(wordStyleElement.strElement) && !",".equals(lastTextWord.strElement)
                                        && !".".equals(wordStyleElement.strElement) && !".".equals(lastTextWord.strElement)
                                ) { // 增加连字符 "-"
                                    ElementArea finalElementArea = ElementArea.obtain();
                                    TextWordElement finalTextWord = TextWordElement.obtain();
                                    finalTextWord.init("-", null, wordStyleElement.textStyleElement);
                                    int bfTextSize = wordStyleElement.textStyleElement.textStyle.fontSize;
                                    // 同单词一样 同等对待
                                    int hyphenXStart = textLineLastElementArea.XEnd;
                                    charWidthMap = charsStyle.get(bfTextSize);
                                    Integer byteWidth = charWidthMap.get((int) '-');
                                    // The hyphen's width comes from the width table for the
                                    // previous word's font size, or equals that size when '-' has
                                    // no entry; it may extend past readWidth.
                                    Integer hyphenXEnd = hyphenXStart + (byteWidth == null ? bfTextSize : byteWidth);
                                    finalElementArea.setElementAreaValue(wordStyleElement.textStyleElement.textStyle,
                                            currentSingleParagraphService.paragraphIndex, currentElementIndex,
                                            finalTextWord, hyphenXStart, hyphenXEnd, leftY, leftY + fontHeight,
                                            0);
                                    finalElementArea.isChinese = false;
                                    textElementAreaList.add(finalElementArea);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }

            TextElement element = currentSingleParagraphService.getElement(currentElementIndex);
            if (element instanceof TextImageElement) {
                TextImageElement imageElement = (TextImageElement) element;
                Size imageSize = ImageSizeService.getImageSize(imageElement.fileName);
                // An image with unknown size is skipped: the line ends after it with one font size
                // of height, and the early return bypasses the padding and margin steps after the
                // loop.
                if (imageSize == null) {
                    result.nextTexLineStartElementIndex = currentElementIndex + 1;
                    result.bottomY = leftY + fontHeight;
                    return result;
                }
                int elementCount = currentSingleParagraphService.getParagraphElementCount();
                boolean alignCenter = true;
                // An image in a paragraph without any word elements gets a line of its own,
                // centred in the read width.
                for (int i = 0; i < elementCount; ++i) {
                    if (currentSingleParagraphService.getElement(i) instanceof TextWordElement) {
                        alignCenter = false;
                        break;
                    }
                }

                int wordWidth = imageSize.width;
                int wordHeight = imageSize.height;

                ElementArea elementArea = ElementArea.obtain();
                elementArea.clear();
                if (alignCenter) {
                    // As the first line of a page, the centred image drops the top margin added
                    // above.
                    if (textPage.textLineList.size() == 0) {
                        leftY = leftY - marginTop;
                    }
                    int startX = (readAreaConfig.readWidth - imageSize.width) / 2;
                    elementArea.setElementAreaValue(null, currentSingleParagraphService.paragraphIndex,
                            currentElementIndex, imageElement, startX, startX + wordWidth,
                            leftY, leftY + wordHeight, 0); // 应该在 (textHeight - imageHeight) / 2 的基础上 + readAreaConfig.upDownSpace
                    result.nextTexLineStartElementIndex = currentElementIndex + 1;
                    textElementAreaList.add(elementArea);
                    result.bottomY = leftY + imageSize.height;
                    return result;
                } else {
                    TextStyleElement imageStyleElement = imageElement.textStyleElement;
                    if (imageStyleElement != null) {
                        TextStyle imageStyle = imageStyleElement.textStyle;
                        if (imageStyle != null) {
                            // Inline images take their size from the style when set. A given
                            // dimension is at least the font size, a missing one copies the other,
                            // and the height never drops below the font size. Example: width
                            // resolving to 20 with font 40 and no height gives a 40 by 40 image.
                            TextStyle.Size width_size = imageStyle.width;
                            TextStyle.Size height_size = imageStyle.heigt;
                            if (width_size != null) {
                                wordWidth = getAttributeValue(width_size, textSize);
                                if (wordWidth < textSize) {
                                    wordWidth = textSize;
                                }
                                if (height_size == null) {
                                    wordHeight = wordWidth;
                                }
                            }
                            if (height_size != null) {
                                wordHeight = getAttributeValue(height_size, textSize);
                                if (wordHeight < textSize) {
                                    wordHeight = textSize;
                                }
                                if (width_size == null) {
                                    wordWidth = wordHeight;
                                }
                            }
                            if (wordHeight < textSize) {
                                wordHeight = textSize;
                            }
                        }
                    }
                }
                // An inline image that does not fit ends the line, and the next line starts at the
                // image.
                if (xStart + wordWidth >= readAreaConfig.readWidth) {
                    result.isFull = true;
                    result.chineseWordCount = chineseWordCount;
                    break;
                }
                elementArea.setElementAreaValue(null, currentSingleParagraphService.paragraphIndex,
                        currentElementIndex, imageElement, xStart, xStart + wordWidth,
                        leftY, leftY + wordHeight, 0);
                textElementAreaList.add(elementArea);
                xStart = xStart + wordWidth;
                // A taller image raises the line height for every element placed after it.
                fontHeight = Math.max(fontHeight, wordHeight);
                result.bottomY = leftY + fontHeight;
            } else if (element instanceof TextControlElement) {
                // 为非 上下结构     除非强制  要求不同段落之间 换行 必须 两行
            } else if (element instanceof TextWordElement) {
                TextWordElement  drawElement = (TextWordElement) element;
                TextStyle.VerticalAlign align = drawElement.textStyleElement.textStyle.verticalAlign;
                // A zero font size on the word's style is filled with the paragraph size in place.
                int bfTextSize = drawElement.textStyleElement.textStyle.fontSize;
                if (bfTextSize == 0) {
                    drawElement.textStyleElement.textStyle.fontSize = textSize;
                    bfTextSize = textSize;
                }
                int finalLeftY = leftY;
                // Superscript and subscript are both raised by half the paragraph font size.
                if (align == TextStyle.VerticalAlign.Super || align == TextStyle.VerticalAlign.Sub) {
                    finalLeftY = finalLeftY - textSize / 2;
                }
                charWidthMap = charsStyle.get(bfTextSize);
                boolean isChineseChar = false;
                if (drawElement.wordBytes.length >= 3) {
                    // A three-byte word whose second and third bytes have the high bit set counts
                    // as Chinese and takes font size plus wordSpace.
                    if ((drawElement.wordBytes[1] & 0x80) == 0x80 && (drawElement.wordBytes[2] & 0x80) == 0x80) {
                        isChineseChar = true;
                        widthInterval = bfTextSize + readAreaConfig.wordSpace;
                        chineseWordCount = chineseWordCount + 1;
                    } else {
                        Log.d(TAG, "************found 4 bytes word ************");
                    }
                } else {
                    // Other characters use the width table for their font size, keyed by character
                    // code, or the font size when no entry exists.
                    Integer value = null;
                    if (charWidthMap != null) {
                        value = charWidthMap.get((int)drawElement.charElement);
                    }
                    if (value != null) {
                        widthInterval = value.intValue();
                    } else {
                        widthInterval = bfTextSize;
                    }
                }

                fontHeight = Math.max(fontHeight, bfTextSize);
                result.textMaxHeight = fontHeight;
                result.bottomY = leftY + fontHeight;
                if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                    Log.d(TAG, drawElement.strElement + " currentElementIndex = " + currentElementIndex + "  textSize = " + bfTextSize
                            + " wordWidth = " + widthInterval + " startX : " + (readAreaConfig.readWidth - xStart));
                }
                // 一行最后放剩余的宽度字符
                if (xStart + widthInterval > width) {
                    // On overflow the handlers are tried in order, head, tail and English tail,
                    // and the first that returns true decides the next start index. If none
                    // applies, the overflowing element starts the next line. The index is copied
                    // into currentElementIndex because the assignment after the loop overwrites
                    // nextTexLineStartElementIndex.
                    result.isFull = true;
                    result.chineseWordCount = chineseWordCount;
                    boolean nextRowHeadResult = nextRowHeadHandler(currentElementIndex, result, currentSingleParagraphService, textPage);
                    boolean rowTailResult = false;

                    if (nextRowHeadResult) {
                        if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                            Log.d(TAG, " nextRowHeadHandler ");
                        }
                        currentElementIndex = result.nextTexLineStartElementIndex;
                    }

                    if (!nextRowHeadResult) {
                        if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                            Log.d(TAG, " result ");
                        }
                        rowTailResult = rowTailHandler(currentElementIndex, result, textPage);
                        if (rowTailResult) {
                            currentElementIndex = result.nextTexLineStartElementIndex;
                        }
                    }

                    if (!nextRowHeadResult && !rowTailResult) {
                        if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                            Log.d(TAG, " result == false && rowTailResult == false ");
                        }
                        /**
                         * 解决英文 最后一个是单词的时候 强制换行的问题 非上文 强制换行的问题 调整 当前这行最后一个元素的位置
                         */
                        boolean englishTailResult = englishTailHandler(drawElement.strElement, xStart, currentElementIndex, result, currentSingleParagraphService, textPage, pageIndex);
                        if (englishTailResult) {
                            currentElementIndex = result.nextTexLineStartElementIndex;
                        }
                    }
                    break;
                }
                ElementArea elementArea = ElementArea.obtain();
                elementArea.clear();
                elementArea.isChinese = isChineseChar;
                elementArea.setElementAreaValue(drawElement.textStyleElement.textStyle,
                        currentSingleParagraphService.paragraphIndex, currentElementIndex, element,
                        xStart, xStart + widthInterval, finalLeftY, finalLeftY + fontHeight,
                        0);
                textElementAreaList.add(elementArea);
                xStart = xStart + widthInterval;
            } else {
                if (textWordPositionEnd.getParagraphIndex() == currentSingleParagraphService.paragraphIndex &&
                        textWordPositionEnd.getElementIndex() == currentElementIndex
                ) {
                    if (xStart + widthInterval + readAreaConfig.wordSpace >= readAreaConfig.readWidth) {
                        result.isFull = true;
                        result.chineseWordCount = chineseWordCount;
                    }
                    break;
                }
            }
            currentElementIndex = currentElementIndex + 1;
            if (currentElementIndex < size) {
                continue;
            }
            break;
        }
        // A line with nothing that set a bottom, such as one holding only control elements, still
        // gets one font size of height.
        if (result.bottomY == 0) {
            result.bottomY = leftY + textSize;
        }
        // realBottomY keeps the text bottom, while bottomY adds the lower half of the line-height
        // padding.
        result.realBottomY = result.bottomY;
        result.bottomY = result.bottomY + lineSpaceHalf; // 应该是 行距的话是上下均匀分布 因此还要 半的行高

        // Only the line that finishes the paragraph adds the bottom margin.
        if (currentElementIndex >= size) {
            if (textStyle != null) {
                int marginBottom = getAttributeValue(textStyle.marginBottom, textSize);
                result.bottomY = result.bottomY + marginBottom;
            }
        }

        int textLineWidthLocal = readAreaConfig.readWidth;
        // 居中对齐  居右对齐 同一行的绘制数据也需要处理 FIXME
        if (currentParagraphTextStyleElement != null && currentParagraphTextStyleElement.textStyle != null) {
            // Centring repacks the areas edge to edge from (readWidth - total width) / 2; for
            // example, readWidth 1000 and widths totalling 600 start at 200. Right alignment only
            // sets a flag here, which arrangeTextPage applies.
            if (currentParagraphTextStyleElement.textStyle.myAlignmentType == TextStyle.TextAlignment.ALIGN_CENTER) {
                int startX = 0;
                int widthSum = 0;
                for (int i = 0; i < textElementAreaList.size(); ++i) {
                    ElementArea elementArea = textElementAreaList.get(i);
                    widthSum = widthSum + (elementArea.XEnd - elementArea.XStart);
                }

                startX = (textLineWidthLocal - widthSum) / 2;
                for (int i = 0; i < textElementAreaList.size(); ++i) {
                    ElementArea elementArea = textElementAreaList.get(i);
                    int itemWidth = elementArea.XEnd - elementArea.XStart;
                    elementArea.XStart = startX;
                    elementArea.XEnd = startX + itemWidth;
                    startX = elementArea.XEnd;
                }
            }
            if (currentParagraphTextStyleElement.textStyle.myAlignmentType == TextStyle.TextAlignment.ALIGN_RIGHT) {
                result.textAlignment = TextStyle.TextAlignment.ALIGN_RIGHT;
            }
        }
        // This overwrites any value a handler set, which is why the handlers' results were first
        // copied into currentElementIndex.
        result.nextTexLineStartElementIndex = currentElementIndex;

        return result;
    }

    /**
     * 英文 最后一个元素处理
     */
    boolean englishTailHandler(String currentString, int xStart,
                               Integer textElementIndex,
                               TextLine result,
                               TextParagraphService singleParagraphService,
                               TextPage textPage,
                               int pageIndex
    ) {
        // Decides the break when the overflowing element was not taken by the head or tail
        // handlers. Returning true means nextTexLineStartElementIndex was set, possibly after
        // removing or appending areas; false leaves the overflowing element to start the next
        // line. An overflowing space is dropped, and the next line starts after it.
        if (" ".equals(currentString) || " ".equals(currentString)) {
            result.nextTexLineStartElementIndex = textElementIndex + 1;
            if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                Log.d(TAG, " AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA ");
            }
            return true;
        }

        // A string of exactly three bytes, by the platform's default charset, skips the checks
        // below and starts the next line at the overflow index.
        if (currentString.getBytes().length != 3) {
            List<ElementArea> textElementAreaList = result.textElementAreaList;
            int textLineElementAreaListSize = textElementAreaList.size();
            ElementArea textLineLastElementArea = textElementAreaList.get(textLineElementAreaListSize - 1);
            // 解决一个横跨两页的问题
            if (!textLineLastElementArea.isChinese || currentString.getBytes().length >= 3) {
                List<ElementArea> copyElementArea = new ArrayList<>();
                int t = 1;
                // Walks back over the last areas looking for a Chinese area followed by a
                // non-Chinese one, then moves that non-Chinese run to the next line. It reads back
                // to index size-5, or to the first area of a shorter line. Example: areas
                // "中 a b" with c overflowing. The second step finds 中→a, removes a and b, and the
                // next line starts at c's index minus 2, which is a.
                for (int i = textLineElementAreaListSize - 1; i > Math.max(textLineElementAreaListSize - 5, 0); i--) {
                    ElementArea previousArea = textElementAreaList.get(i - 1);
                    ElementArea currentArea = textElementAreaList.get(i);
                    copyElementArea.add(currentArea);
                    if (previousArea.isChinese && !currentArea.isChinese) {
                        result.nextTexLineStartElementIndex = textElementIndex - t;
                        textElementAreaList.removeAll(copyElementArea);
                        copyElementArea.clear();
                        if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                            Log.d(TAG, " BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB ");
                        }
                        return true;
                    }
                    copyElementArea.add(previousArea);
                    t = t + 1;
                }
                // What follows reads the last four areas; a shorter line breaks at the overflow.
                if (textLineElementAreaListSize < 4) {
                    return false;
                }
                ElementArea temElementArea = textLineLastElementArea;
                ElementArea lastElementArea1 = textElementAreaList.get(textLineElementAreaListSize - 2);
                ElementArea lastElementArea2 = textElementAreaList.get(textLineElementAreaListSize - 3);
                ElementArea lastElementArea3 = textElementAreaList.get(textLineElementAreaListSize - 4);

                TextWordElement trmTextWord1 = (TextWordElement) temElementArea.textElement;
                TextWordElement trmTextWord2 = (TextWordElement) lastElementArea1.textElement;
                TextWordElement trmTextWord3 = (TextWordElement) lastElementArea2.textElement;
                TextWordElement trmTextWord4 = (TextWordElement) lastElementArea3.textElement;

                // Searches the last four areas, nearest first, for a break point. A space there is
                // removed and the break goes after it, while a head character stays on the line.
                // Areas after the break move down, and the next line starts that many elements
                // before the overflow index. Example: a space third from the end removes it and
                // the two areas after it, and the next line starts at index - 2. All four areas
                // must hold words.
                boolean isHeadChar = isHead(trmTextWord1.strElement);
                if (isHeadChar ||
                        " ".equals(trmTextWord1.strElement)
                        || " ".equals(trmTextWord1.strElement)) { // " " 不可能随机换行  属于排版错误
                    if (!isHeadChar) {
                        textElementAreaList.remove(temElementArea);
                    }
                    if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                        Log.d(TAG, " CCCCCCCCCCCCCCCCCCCCCC ");
                    }
                    result.nextTexLineStartElementIndex = textElementIndex;
                    return true;
                }
                isHeadChar = isHead(trmTextWord2.strElement);
                if (isHeadChar ||
                        " ".equals(trmTextWord2.strElement)
                        || " ".equals(trmTextWord2.strElement) // 中文半角空格
                ) {
                    if (!isHeadChar) {
                        textElementAreaList.remove(lastElementArea1);
                    }
                    textElementAreaList.remove(temElementArea);

                    result.nextTexLineStartElementIndex = textElementIndex - 1;
                    if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                        Log.d(TAG, " DDDDDDDDDDDDDDDDDDDDDDDDDDDDDD ");
                    }
                    return true;
                }
                isHeadChar = isHead(trmTextWord3.strElement);
                if (isHeadChar
                        || " ".equals(trmTextWord3.strElement)
                        || " ".equals(trmTextWord3.strElement)) {
                    if (!isHeadChar) {
                        textElementAreaList.remove(lastElementArea2);
                    }
                    textElementAreaList.remove(lastElementArea1);
                    textElementAreaList.remove(temElementArea);
                    result.nextTexLineStartElementIndex = textElementIndex - 2;
                    if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                        Log.d(TAG, " EEEEEEEEEEEEEEEEEEEEEEEEEEE ");
                    }
                    return true;
                }
                isHeadChar = isHead(trmTextWord4.strElement);
                if (isHeadChar ||
                        " ".equals(trmTextWord4.strElement)
                        || " ".equals(trmTextWord4.strElement)) {
                    if (!isHeadChar) {
                        textElementAreaList.remove(lastElementArea3);
                    }
                    textElementAreaList.remove(lastElementArea2);
                    textElementAreaList.remove(lastElementArea1);
                    textElementAreaList.remove(temElementArea);
                    result.nextTexLineStartElementIndex = textElementIndex - 3;
                    if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                        Log.d(TAG, " FFFFFFFFFFFFFFFFFFFFFFFFFFFF ");
                    }
                    return true;
                }
                // Without a break point, only a one-byte overflowing character continues; anything
                // else returns false.
                if (currentString.getBytes().length != 1) {
                    return false;
                }
                int size = singleParagraphService.getParagraphElementCount();
                TextWordElement lastTextWord = (TextWordElement) temElementArea.textElement;
                TextStyleElement trmStyle = lastTextWord.textStyleElement;
                TextWordElement finalTextWord = TextWordElement.obtain();
                finalTextWord.clear();
                finalTextWord.init(currentString, lastTextWord.hyperlink, trmStyle);
                // widthSum is the gap between the last two areas, reused before each squeezed
                // character; the first squeezed character starts at xStart, where the overflowing
                // element would have gone.
                int widthSum = temElementArea.XStart - lastElementArea1.XEnd;
                int textLineNextStartX = xStart + widthSum;
                // textElementIndex 是侯选位置  如果当前适配不了 此位置 不会空出一个位置 所有需要前移一个 位置信息
                if (textElementIndex + 1 < size) {
                    TextWordElement middleWord = (TextWordElement) singleParagraphService.getElement(textElementIndex + 1);
                    if (textElementIndex + 2 < size) {
                        TextWordElement nextElement = (TextWordElement) singleParagraphService.getElement(textElementIndex + 2);
                        if (textElementIndex + 3 < size) { // 为中文转存符号  或者空格符号
                            TextWordElement lastElement = (TextWordElement) singleParagraphService.getElement(textElementIndex + 3);
                            // If the next element is a space, the overflow character is squeezed
                            // in and the space is skipped, so the next line starts at index + 2.
                            if (" ".equals(middleWord.strElement) ||
                                    " ".equals(middleWord.strElement) // 半角空格 中文半角空格
                            ) {
                                int finalEle = textElementIndex + 1;
                                makeElementAreaToTextLine(
                                        textLineNextStartX, textElementIndex, finalTextWord, result, singleParagraphService
                                );
                                result.nextTexLineStartElementIndex = finalEle + 1;
                                if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                                    Log.d(TAG, " JJJJJJJJJJJJJJJJJJJJJJJJJJJJJ ");
                                }
                                return true;
                            } else if (middleWord.strElement.getBytes().length == 3) {
                                makeElementAreaToTextLine(
                                        textLineNextStartX, textElementIndex, finalTextWord, result, singleParagraphService
                                );
                                result.nextTexLineStartElementIndex = textElementIndex + 1;
                                if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                                    Log.d(TAG, " KKKKKKKKKKKKKKKKKKKKKKKKKKK ");
                                }
                                return true;
                            } else {
                                // Otherwise the line's last character moves down. A separator word
                                // from makeWordSep takes its place at its XStart, and the next
                                // line starts at that character's index, index - 1.
                                int finalEle = textElementIndex - 1;
                                result.nextTexLineStartElementIndex = finalEle;
                                TextWordElement sepElement = TextWordElement.makeWordSep(trmStyle);
                                makeElementAreaToTextLine(
                                        textElementAreaList.get(textLineElementAreaListSize - 1).XStart, finalEle, sepElement, result, singleParagraphService
                                );
                                textElementAreaList.remove(temElementArea);
                                if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                                    Log.d(TAG, " PPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP ");
                                }
                                return true;
                            }
                        } else {
                            // With exactly two elements after the overflow, the overflow, middle
                            // and next elements are all placed, and the paragraph ends at index +
                            // 3.
                            int lastSqueezedIndex = textElementIndex + 2; // 替换加塞进来的元素坐标信息
                            ElementArea overflowArea = makeElementAreaToTextLine(
                                    textLineNextStartX, textElementIndex, finalTextWord, result, singleParagraphService
                            );
                            textLineNextStartX = overflowArea.XEnd + widthSum;
                            ElementArea middleArea = makeElementAreaToTextLine(
                                    textLineNextStartX, lastSqueezedIndex - 1, middleWord, result, singleParagraphService
                            );
                            textLineNextStartX = middleArea.XEnd + widthSum;
                            makeElementAreaToTextLine(
                                    textLineNextStartX, lastSqueezedIndex, nextElement, result, singleParagraphService
                            );
                            result.nextTexLineStartElementIndex = lastSqueezedIndex + 1;
                            if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                                Log.d(TAG, " IIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII ");
                            }
                            return true;
                        }
                    } else {
                        // With exactly one element after the overflow, both are placed, and the
                        // paragraph ends at index + 2.
                        int lastSqueezedIndex = textElementIndex + 1; // 替换加塞进来的元素坐标信息
                        ElementArea overflowArea = makeElementAreaToTextLine(
                                textLineNextStartX, textElementIndex, finalTextWord, result, singleParagraphService
                        );
                        textLineNextStartX = overflowArea.XEnd + widthSum;
                        makeElementAreaToTextLine(
                                textLineNextStartX, lastSqueezedIndex, middleWord, result, singleParagraphService
                        );
                        result.nextTexLineStartElementIndex = lastSqueezedIndex + 1;
                        if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                            Log.d(TAG, " HHHHHHHHHHHHHHHHHHHHHHHHH ");
                        }
                        return true;
                    }

                } else {
                    // When the overflowing element is the paragraph's last, it is squeezed in and
                    // the paragraph ends.
                    makeElementAreaToTextLine(
                            textLineNextStartX, textElementIndex, finalTextWord, result, singleParagraphService
                    );
                    result.nextTexLineStartElementIndex = textElementIndex + 1;
                    if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                        Log.d(TAG, " GGGGGGGGGGGGGGGGGGGGGGGGGGGGGG ");
                    }
                    return true;
                }
            }
            if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
                Log.d(TAG, " AAAAAAAAAAAAAAAAAAYYYYYYYYYYYYYYYYYYYYY  ");
            }
            // A Chinese last area with a non-three-byte overflow breaks right at the overflow.
            result.nextTexLineStartElementIndex = textElementIndex;
            return true;
        }
        if (TestPageIndex == pageIndex && rowIndex > debugRowIndex) {
            Log.d(TAG, " AAAAAAAAAAAAAAAAAAXXXXXXXXXXXXXXXXXXXXX ");
        }
        result.nextTexLineStartElementIndex = textElementIndex;
        return true;
    }

    public int preparePageByPageIndex(TextPage textPage, int pageIndex) {

        // Builds one page. It returns -1 when the page has no recorded start and 0 otherwise,
        // including when a boundary paragraph is missing from the cache and the page is left
        // without lines. The next page's recorded start serves as this page's end.
        PageService pageService = PageService.Instance();
        Position pageStartPosition = pageService.getPage(pageIndex);
        Position pageEndPosition = pageService.getPage(pageIndex + 1);
        if (null == pageStartPosition) {
            if (debug) {
                Log.d(TAG, pageIndex + " startPosition is null");
            }
            return -1;
        }

        // 调整 endPosition数据
        if (pageIndex + 1 == PageIndexService.getTotalPageNum() && pageEndPosition == null) {
            // 最后一页的话  会出现没有下一页的情况 此时需要进行一下特殊处理  拿到 lastParagraphIndex  lastElementIndex这个值
            int lastParagraphIndex = textModel.getParagraphsCount();
            if (lastParagraphIndex > 0) {
                TextParagraphService textParagraphService = lruCache.get(lastParagraphIndex - 1);
                pageEndPosition = new ElementPosition(textParagraphService,
                        textParagraphService.getParagraphElementCount());
            }
        }
        ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
        TextParagraphService textParagraphService = lruCache.get(pageStartPosition.getParagraphIndex());
        if (textParagraphService != null) {
            ElementPosition startPosition = new ElementPosition(textParagraphService, pageStartPosition.getElementIndex());
            textPage.wordPositionStart.setPosition(startPosition);
            textParagraphService = lruCache.get(pageEndPosition.getParagraphIndex());
            if (textParagraphService != null) {
                ElementPosition endPosition = new ElementPosition(textParagraphService, pageEndPosition.getElementIndex());
                textPage.textWordPositionEnd.setPosition(endPosition);
                // The order matters: lines are built, then justified in read-area coordinates
                // against readWidth, then arranged into screen coordinates.
                prepareWillPaintPage(textPage, pageIndex);
                // 两端对齐执行
                ArrayList<TextLine> textLines = textPage.textLineList;
                space(textLines, textPage, pageIndex);

                arrangeTextPage(textPage);
            } else {
                if (debug) {
                    Log.d(TAG, " pageIndex : " + pageIndex + " endPosition.getParagraphIndex(): "
                            + pageEndPosition.getParagraphIndex() + " TextParagraphService is null");
                }
                return 0;
            }
        } else {
            if (debug) {
                Log.d(TAG, " pageIndex : " + pageIndex + " startPosition.getParagraphIndex(): "
                        + pageStartPosition.getParagraphIndex() + " TextParagraphService is null");
            }
            return 0;
        }
        return 0;
    }

    /**
     * 处理当前行末尾 有上文词汇的问题
     */
    boolean rowTailHandler(Integer currentElementIndex, TextLine result, TextPage textPage) {
        // When the line's last area is in the tail list, it moves to the next line, which starts
        // at currentElementIndex - 1; a second tail character just before it moves too, giving -
        // 2. The last areas must be the elements just before the overflow. Example: overflow at 40
        // with tail characters at 38 and 39 ends the line at 37 and starts the next at 38.
        List<ElementArea> textElementAreaList = result.textElementAreaList;
        int textElementAreaListSize = textElementAreaList.size();
        ElementArea lastElementArea = textElementAreaList.get(textElementAreaListSize - 1);
        ElementArea preElementArea = textElementAreaListSize > 1 ? textElementAreaList.get(textElementAreaListSize - 2) : null;
        if (lastElementArea.textElement instanceof TextWordElement) {
            TextWordElement wordStyleElement = (TextWordElement) lastElementArea.textElement;
            boolean tail = isTail(wordStyleElement.strElement);
            if (tail) { // 在最后一位
                textElementAreaList.remove(lastElementArea);
                Integer nextLineStartIndex = currentElementIndex - 1;
                if (preElementArea != null && preElementArea.textElement instanceof TextWordElement) {
                    TextWordElement previousWord = (TextWordElement) preElementArea.textElement;
                    if (isTail(previousWord.strElement)) {
                        textElementAreaList.remove(preElementArea);
                        nextLineStartIndex = nextLineStartIndex - 1;
                    }
                }
                result.nextTexLineStartElementIndex = nextLineStartIndex;
            }
            return tail;
        }
        return false;
    }

    public void setDebug(boolean debug, int pageIndex) {
        // debug belongs to this instance, but TestPageIndex is static and shared by all instances.
        this.debug = debug;
        TestPageIndex = pageIndex;
    }

    /**
     * 两端对齐 处理  可以修改数据链中的末位数据 但是不能修改 描述的bottomY的值
     */
    void space(ArrayList<TextLine> textLines, TextPage textPage, int pageIndex) {
        // Only lines marked full are justified; a paragraph's last line and a line cut by the page
        // end with room left stay ragged.
        ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
        int size = textLines.size();
        for (int i = 0; i < size; ++i) {
            TextLine textLine = textLines.get(i);
            if (textLine.isFull) {
                handWordSpace(pageIndex, textLine.chineseWordCount, textLine, readAreaConfig);
            }
        }
    }

}
