/*
 * Clears the selection in ReaderServiceFinal, hides the active popup and then repaints the content
 * view so the highlight disappears; run ignores its arguments.
 */
package com.misaza.reader.page.action.tool;

import com.misaza.reader.page.service.ReaderService;

/**
 * Drops the selection and its panel.
 */
public class SelectionClearAction extends ToolAction {

    public SelectionClearAction(ReaderService readerService) {
        super(readerService);
    }

    @Override
    public void run(Object... obj) {
        readerService.getReaderServiceFinal().clearSelection();
        readerService.hideActivePopup();
        readerService.getContentReadInterface().repaint();
    }
}
