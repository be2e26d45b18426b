/*
 * Reads the current size from ConfigServiceHandler and stores the new TextSize in
 * ReaderConfigService. It then drops the cached text pages and recounts the pages before reopening
 * the page found for the old first position.
 */
package com.misaza.reader.page.action.tool;

import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.TextSize;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReaderConfigService;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.struct.entity.Position;

/**
 * Makes the text larger (positive step) or smaller (negative step): the size moves to the next
 * TextSize at least step away, e.g. +2 from 55 gives 60. The page showing the same text opens.
 */
public class ChangeFontSizeAction extends ToolAction {
    private final int step;

    public ChangeFontSizeAction(ReaderService readerService, int step) {
        super(readerService);
        this.step = step;
    }

    /**
     * Among the TextSize values at or beyond current + step in the step's direction, picks the
     * nearest one; for example, step -2 from 55 takes the largest value of at most 53. The result
     * is null when no value lies that far away, so run does nothing at either end of the range.
     */
    private TextSize nextSize(int current) {
        TextSize next = null;
        for (TextSize size : TextSize.values()) {
            int value = size.getValue();
            if (step > 0 ? value >= current + step && (next == null || value < next.getValue())
                    : value <= current + step && (next == null || value > next.getValue())) {
                next = size;
            }
        }
        return next;
    }

    @Override
    public void run(Object... obj) {
        TextSize size = nextSize(ConfigServiceHandler.Instance().getTextSizeValue());
        if (size == null) {
            return;
        }
        // The old page's start is read before the size changes, because after the cache is cleared
        // the same page index covers different text.
        Position start = PageService.Instance().getPage(PageIndexService.getCurrentPageIndex());
        ReaderConfigService.Instance().setTextSize(size);
        readerService.getReaderServiceFinal().clearTextPageCache();
        PageIndexService.setTotalPageNum(PageService.Instance().getTotalPageCount());
        PageService.Instance().gotoPage(start == null ? 0 : PageService.Instance().getPageIndexByPosition(start.currentNumber));
    }
}
