/*
 * Offers a single delete button for the mark given to setAbstractTextStress, which must be set
 * before the click. The click hides the popup, asks ReaderService to delete the stress and
 * repaints so the mark disappears. followSelectionCoordinate places the panel below the tapped
 * area.
 */
package com.misaza.reader.page.ui.popup;

import android.view.View;
import android.widget.LinearLayout;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;

/**
 * Deletes the underline or highlight that was tapped.
 */
public class SelectionDeletePopup extends PopupPanel {
    private AbstractTextStressBase textStress;

    public SelectionDeletePopup(ReaderService readerService, ReaderActivity activity) {
        super("SelectionDeletePopup", readerService, activity);
    }

    @Override
    protected void fillPanel(LinearLayout panel) {
        addButton(addRow(panel), "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerService.hideActivePopup();
                readerService.deleteStress(textStress.getStress());
                readerService.getContentReadInterface().repaint();
            }
        });
    }

    public void setAbstractTextStress(AbstractTextStressBase textStress) {
        this.textStress = textStress;
    }

    /**
     * Places the panel under the tapped text.
     */
    public void followSelectionCoordinate(ElementArea area) {
        if (area != null) {
            // Example: XStart 40 and YEnd 500 give (-10, 530), and setPosition raises the x to 0.
            setPosition(area.XStart - 50, area.YEnd + 30);
        }
    }
}
