package com.misaza.reader.page.action.tool;

import com.misaza.reader.page.action.Action;
import com.misaza.reader.page.service.ReaderService;

/**
 * An action that works on the open book through its ReaderService.
 */
public abstract class ToolAction extends Action {
    protected ReaderService readerService;

    public ToolAction() {
    }

    public ToolAction(ReaderService readerService) {
        this.readerService = readerService;
    }
}
