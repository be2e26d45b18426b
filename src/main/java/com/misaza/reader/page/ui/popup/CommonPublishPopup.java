/*
 * Edits the comment of the Stress the caller stores in stress. show_ fills the text field from it.
 * The publish click writes the text back, hides the popup, clears the selection, saves the stress
 * and repaints, so the new mark shows and the selection does not.
 */
package com.misaza.reader.page.ui.popup;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.bookservice.Stress;

/**
 * Writes the comment of a new note or correction and saves it.
 */
public class CommonPublishPopup extends PopupPanel {
    /**
     * Must be set before publish is clicked, since the comment is written into it; show_ accepts
     * null.
     */
    public Stress stress;
    private EditText commentView;

    public CommonPublishPopup(String id, ReaderService readerService, ReaderActivity activity) {
        super(id, readerService, activity);
    }

    @Override
    protected void fillPanel(LinearLayout panel) {
        commentView = new EditText(panel.getContext());
        commentView.setMinLines(3);
        panel.addView(commentView);
        addButton(addRow(panel), "发表", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stress.commentContent = commentView.getText().toString();
                readerService.hideActivePopup();
                readerService.getReaderServiceFinal().clearSelection();
                readerService.saveStress(stress);
                readerService.getContentReadInterface().repaint();
            }
        });
    }

    @Override
    public void show_() {
        super.show_();
        // An existing comment is shown for editing; a new stress or one with no comment starts
        // blank.
        commentView.setText(stress == null || stress.commentContent == null ? "" : stress.commentContent);
    }
}
