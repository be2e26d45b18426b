package com.misaza.reader.page.ui.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.action.ActionService;
import com.misaza.reader.page.service.ReaderService;

/**
 * A popup drawn as a panel over the page, inside the reader's root layout. Subclasses build the
 * panel's content.
 */
public abstract class PopupPanel extends AbstractPopupPanel {
    protected final ReaderActivity activity;
    protected LinearLayout panel;

    protected PopupPanel(String id, ReaderService readerService, ReaderActivity activity) {
        super(id, readerService);
        this.activity = activity;
    }

    /**
     * Fills the new panel with the popup's views.
     */
    protected abstract void fillPanel(LinearLayout panel);

    /**
     * Builds the panel once and adds it, hidden, to root.
     */
    public void createControlPanel(Activity activity, RelativeLayout root) {
        if (panel != null || root == null) {
            return;
        }
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
        panel.setVisibility(View.GONE);
        fillPanel(panel);
        root.addView(panel, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A row of buttons for the panel.
     */
    protected LinearLayout addRow(LinearLayout panel) {
        LinearLayout row = new LinearLayout(panel.getContext());
        panel.addView(row);
        return row;
    }

    protected Button addButton(ViewGroup row, String text, View.OnClickListener listener) {
        Button button = new Button(row.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        row.addView(button);
        return button;
    }

    /**
     * A button that runs a registered action.
     */
    protected Button addActionButton(ViewGroup row, String text, final String actionId) {
        return addButton(row, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionService.runAction(actionId);
            }
        });
    }

    @Override
    public void init() {
        createControlPanel(activity, rootView);
    }

    @Override
    public boolean getShowStatus() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void show_() {
        createControlPanel(activity, rootView);
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
            panel.bringToFront();
        }
    }

    @Override
    public void hide_() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    @Override
    public void update() {
    }

    /**
     * Places the panel's top left corner at (x, y) of the root layout.
     */
    public void setPosition(int x, int y) {
        if (panel != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
            params.leftMargin = Math.max(0, x);
            params.topMargin = Math.max(0, y);
            panel.setLayoutParams(params);
        }
    }

    /**
     * Takes every popup's panel off the screen; init builds them again.
     */
    public static void removeAllWindows(ReaderService readerService, Activity activity) {
        readerService.hideActivePopup();
        for (AbstractPopupPanel popup : readerService.popupPanels()) {
            if (popup instanceof PopupPanel) {
                PopupPanel popupPanel = (PopupPanel) popup;
                if (popupPanel.panel != null) {
                    ((ViewGroup) popupPanel.panel.getParent()).removeView(popupPanel.panel);
                    popupPanel.panel = null;
                }
            }
        }
    }
}
