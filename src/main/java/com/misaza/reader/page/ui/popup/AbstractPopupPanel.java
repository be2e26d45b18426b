package com.misaza.reader.page.ui.popup;

import android.widget.RelativeLayout;

import com.misaza.reader.page.service.ReaderService;

/**
 * contain the high level logic,
 */
public abstract class AbstractPopupPanel {
    // id, unique
    private final String popupId;
    protected final ReaderService readerService; // 整个框架的service
    protected PopupService popupService;

    //  used to add UI
    protected volatile RelativeLayout rootView;

    protected AbstractPopupPanel(String popupId,
                                 ReaderService readerservice) {
        this.popupId = popupId;
        // popupId must be assigned before this line because getId() reads it. Registration happens
        // before subclass constructors run, so subclass fields are still unset here.
        readerservice.putPopup(this.getId(), this);
        this.readerService = readerservice;
    }

    /**
     * need be overridden by the subclass initialization,
     * <p>Construction of the most basic popupPanel.</p>
     */

    public abstract void init();

    /**
     * show... hide..
     */

    public abstract boolean getShowStatus();

    public abstract void show_();

    public abstract void hide_();

    public abstract void update();

    // getters
    public String getId() {
        return this.popupId;
    }

    // setters
    public void setPanelInfo(RelativeLayout relativelayout) {
        this.rootView = relativelayout;
    }


    /**
     * Stays null until this is called, so subclasses must not use popupService earlier.
     */
    public void setPopupService(PopupService service) {
        this.popupService = service;
    }

}
