/*
 * Builds the reader's menu as two rows of buttons. The first row hides the menu and opens the
 * catalog, bookmark or note page through the activity. The second row opens the word panel or the
 * feedback popup without hiding the menu here, and runs the registered "search" action through
 * ActionService.
 */
package com.misaza.reader.page.ui.popup;

import android.view.View;
import android.widget.LinearLayout;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;

/**
 * The reader's menu: contents, bookmarks, notes, text settings, feedback and search.
 */
public class MenuPopup extends PopupPanel {

    public MenuPopup(ReaderService readerService, ReaderActivity activity) {
        super("MenuPopup", readerService, activity);
    }

    @Override
    protected void fillPanel(LinearLayout panel) {
        LinearLayout row = addRow(panel);
        addButton(row, "目录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding first keeps the menu from staying over the page that opens next.
                readerService.hideActivePopup();
                activity.showCatalogPage();
            }
        });
        addButton(row, "书签", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerService.hideActivePopup();
                activity.showBookmarkPage();
            }
        });
        addButton(row, "笔记", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerService.hideActivePopup();
                activity.showNotePage();
            }
        });
        row = addRow(panel);
        addButton(row, "字体", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the first row, this button and the feedback button do not call
                // hideActivePopup here.
                activity.showWordPanel();
            }
        });
        addButton(row, "反馈", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFeedBackPopup();
            }
        });
        addActionButton(row, "搜索", "search");
    }
}
