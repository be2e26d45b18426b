/*
 * Lists the actions for selected text as buttons, each running an ActionService action by its id.
 * followSelectionCoordinate places the panel below the end of the selection. update repeats it, so
 * when PopupService updates the active popup the panel follows a changed selection.
 */
package com.misaza.reader.page.ui.popup;

import android.widget.LinearLayout;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.text.struct.entity.ElementArea;

/**
 * What can be done with selected text: copy, underline, highlight, note, correction, share.
 */
public class SelectionPopup extends PopupPanel {

    public SelectionPopup(ReaderService readerService, ReaderActivity activity) {
        super("SelectionPopup", readerService, activity);
    }

    @Override
    protected void fillPanel(LinearLayout panel) {
        LinearLayout row = addRow(panel);
        addActionButton(row, "复制", "selectionCopyToClipboard");
        addActionButton(row, "划线", "selectionLine");
        addActionButton(row, "高亮", "selectionStress");
        addActionButton(row, "笔记", "selectionNote");
        addActionButton(row, "纠错", "selectionCorrect");
        addActionButton(row, "分享", "selection_panel_shared");
    }

    /**
     * Places the panel under the end of the selection.
     */
    public void followSelectionCoordinate() {
        ElementArea end = readerService.getReaderServiceFinal().getSelectionEnd();
        if (end != null) {
            // Example: XStart 150 and YEnd 300 give (-50, 330), and setPosition raises the x to 0.
            setPosition(end.XStart - 200, end.YEnd + 30);
        }
    }

    @Override
    public void update() {
        followSelectionCoordinate();
    }
}
