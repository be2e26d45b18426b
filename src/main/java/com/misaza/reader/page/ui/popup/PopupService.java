package com.misaza.reader.page.ui.popup;

import android.widget.RelativeLayout;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reader's popups by id; at most one of them is shown (the active one).
 */
public class PopupService {
    private final Map<String, AbstractPopupPanel> popups = new LinkedHashMap<String, AbstractPopupPanel>();
    private AbstractPopupPanel activePopup;

    /**
     * Gives every popup the layout it shows in and lets it build itself.
     */
    public void init(RelativeLayout rootView) {
        for (AbstractPopupPanel popup : popups.values()) {
            popup.setPanelInfo(rootView);
            popup.setPopupService(this);
            popup.init();
        }
    }

    public void putPopup(String id, AbstractPopupPanel popup) {
        popups.put(id, popup);
    }

    public AbstractPopupPanel getPopupById(String id) {
        return popups.get(id);
    }

    /**
     * Hides the active popup and shows this one; an unknown id only hides.
     */
    public void showPopup(String id) {
        hideActivePopup();
        AbstractPopupPanel popup = popups.get(id);
        if (popup != null) {
            popup.show_();
            activePopup = popup;
        }
    }

    public void hideActivePopup() {
        if (activePopup != null) {
            activePopup.hide_();
            activePopup = null;
        }
    }

    public boolean isActivePopup() {
        return activePopup != null;
    }

    public AbstractPopupPanel getActivePopup() {
        return activePopup;
    }

    public Collection<AbstractPopupPanel> popupPanels() {
        return popups.values();
    }

    /**
     * Lets the shown popup follow a repainted page.
     */
    public void updatePopup() {
        if (activePopup != null) {
            activePopup.update();
        }
    }
}
