/*
 * Builds a text-settings popup with one row of three buttons: two fire named reader actions and
 * the third calls the developer service's typeface switch. Each time the popup is shown, the third
 * button is shown or hidden by the config flag for typeface switching, so a change to that flag
 * takes effect at the next show.
 */
package com.misaza.reader.page.ui.popup;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;

/**
 * Text settings: smaller, larger, and the host's typeface switch when it is enabled.
 */
public class WordPopup extends PopupPanel {
    private Button switchButton;

    public WordPopup(ReaderService readerService, ReaderActivity activity) {
        super("WordPopup", readerService, activity);
    }

    @Override
    protected void fillPanel(LinearLayout panel) {
        LinearLayout row = addRow(panel);
        addActionButton(row, "A-", "decreaseFont");
        addActionButton(row, "A+", "increaseFont");
        switchButton = addButton(row, "切换字体", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderDeveloperService.getInstance().typefaceSwitch();
            }
        });
    }

    @Override
    public void show_() {
        super.show_();
        // switchButton is assigned in fillPanel, so fillPanel must have run before show_ reaches
        // this line.
        switchButton.setVisibility(ConfigServiceHandler.Instance().isEnableTypefaceSwitch() ? View.VISIBLE : View.GONE);
    }
}
