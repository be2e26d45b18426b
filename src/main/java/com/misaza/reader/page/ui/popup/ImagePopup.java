/*
 * Shows the image behind a tapped page element in its own panel. The caller sets elementArea
 * before the popup is shown. show_ then reads the entry fileName from the archive file at path and
 * decodes it into the ImageView. hide_ clears the ReaderService's current image path and repaints,
 * so the page draws that image again.
 */
package com.misaza.reader.page.ui.popup;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.file.PhysicalFileService;
import com.misaza.reader.service.file.ZipEntryFileService;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a tapped image of the book on its own; the page leaves it out while it is shown.
 */
public class ImagePopup extends PopupPanel {
    /**
     * Only an area whose element is a TextImageElement shows an image; any other area, or null,
     * leaves the view empty.
     */
    public ElementArea elementArea;
    private ImageView imageView;

    public ImagePopup(ReaderService readerService, ReaderActivity activity) {
        super("ImagePopup", readerService, activity);
    }

    @Override
    protected void fillPanel(LinearLayout panel) {
        imageView = new ImageView(panel.getContext());
        panel.addView(imageView);
        addButton(addRow(panel), "关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerService.hideActivePopup();
            }
        });
    }

    @Override
    public void show_() {
        super.show_();
        // Cleared first so that a failed load does not leave the previously shown image in place.
        imageView.setImageBitmap(null);
        if (elementArea != null && elementArea.textElement instanceof TextImageElement) {
            TextImageElement image = (TextImageElement) elementArea.textElement;
            try {
                InputStream stream = new ZipEntryFileService(new PhysicalFileService(image.path), image.fileName).getInputStream();
                // BitmapFactory returns null for data it cannot decode, which leaves the view
                // empty.
                imageView.setImageBitmap(BitmapFactory.decodeStream(stream));
                stream.close();
            } catch (IOException e) {
                // A read failure is only printed and leaves the view empty.
                e.printStackTrace();
            }
        }
    }

    /**
     * The page draws the image again once the popup is gone.
     */
    @Override
    public void hide_() {
        super.hide_();
        // Repaints only when an image path was set.
        if (readerService.getCurrentShowImagePath() != null) {
            readerService.setCurrentShowImagePath(null);
            readerService.getContentReadInterface().repaint();
        }
    }
}
