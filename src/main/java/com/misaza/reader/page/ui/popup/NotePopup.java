/*
 * Displays the comment of the TextStress given to setTextStress, which must be called before show_
 * or followSelectionCoordinate for them to use it. followSelectionCoordinate asks the stress for
 * its start area on the current page and places the panel just below it.
 */
package com.misaza.reader.page.ui.popup;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.struct.entity.ElementArea;

/**
 * Shows the comment of a note or correction.
 */
public class NotePopup extends PopupPanel {
    /**
     * With null, show_ shows empty text and followSelectionCoordinate leaves the panel where it
     * is.
     */
    private TextStress textStress;
    private TextView noteView;

    public NotePopup(ReaderService readerService, ReaderActivity activity) {
        super("NoteShowPopup", readerService, activity);
    }

    @Override
    protected void fillPanel(LinearLayout panel) {
        noteView = new TextView(panel.getContext());
        noteView.setTextColor(Color.WHITE);
        noteView.setPadding(20, 20, 20, 20);
        panel.addView(noteView);
    }

    public void setTextStress(TextStress textStress) {
        this.textStress = textStress;
    }

    @Override
    public void show_() {
        super.show_();
        noteView.setText(textStress == null ? "" : textStress.stress.commentContent);
    }

    /**
     * Places the panel under the start of the note's text.
     */
    public void followSelectionCoordinate() {
        if (textStress == null) {
            return;
        }
        ElementArea start = textStress.getStartArea(readerService.getReaderServiceFinal().getPage(PageIndexService.getCurrentPageIndex()));
        // When the start area cannot be found on the page, the panel keeps its place.
        if (start != null) {
            // Example: a start at XStart 100 and YEnd 400 puts the panel at (100, 430), 30 px
            // below the line; setPosition raises negative values to 0.
            setPosition(start.XStart, start.YEnd + 30);
        }
    }
}
