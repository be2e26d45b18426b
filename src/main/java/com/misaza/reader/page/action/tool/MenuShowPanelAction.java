/*
 * Opens the reader's menu panel on the activity given at construction; run ignores its arguments,
 * and the ReaderService is only passed on to ToolAction.
 */
package com.misaza.reader.page.action.tool;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;

/**
 * Opens the reader's menu.
 */
public class MenuShowPanelAction extends ToolAction {
    private final ReaderActivity activity;

    public MenuShowPanelAction(ReaderActivity activity, ReaderService readerService) {
        super(readerService);
        this.activity = activity;
    }

    @Override
    public void run(Object... obj) {
        activity.showMenuPanel();
    }
}
