/*
 * Collects feedback text and contact details in two fields and, on send, builds a FeedBack. The
 * FeedBack carries the user id from the SDK parameters and the current book's id. The popup is
 * hidden before the FeedBack is handed to ReaderDeveloperService.
 */
package com.misaza.reader.page.ui.popup;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.FeedBack;

/**
 * Feedback about the book, handed to the host app to send.
 */
public class FeedBackPopup extends PopupPanel {
    private EditText contentView;
    private EditText contactView;

    public FeedBackPopup(ReaderService readerService, ReaderActivity activity) {
        super("FeedBackPopup", readerService, activity);
    }

    @Override
    protected void fillPanel(LinearLayout panel) {
        contentView = new EditText(panel.getContext());
        contentView.setHint("反馈内容");
        panel.addView(contentView);
        contactView = new EditText(panel.getContext());
        contactView.setHint("联系方式");
        panel.addView(contactView);
        addButton(addRow(panel), "发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBack feedBack = new FeedBack();
                feedBack.userId = readerService.readerSDKParameterInfo.userId;
                // The book id is null when no book model is loaded.
                feedBack.bookId = readerService.bookModel == null ? null : readerService.bookModel.bookEntity.bookId;
                feedBack.content = contentView.getText().toString();
                // Neither field is cleared here, so their texts stay in the views after sending.
                feedBack.contact = contactView.getText().toString();
                readerService.hideActivePopup();
                ReaderDeveloperService.getInstance().feedback(feedBack);
            }
        });
    }
}
