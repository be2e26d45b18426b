/*
 * Holds one message as four strings: its content, ID, title and push time, read and written
 * through plain getters and setters.
 */
package com.talmevia.sc.model;

public class MessageModel {

    private String MContent;
    private String MID;
    private String MTitle;
    /**
     * The push time is kept as text, so callers must parse it before they can order messages by
     * time.
     */
    private String PushTime;

    public String getMContent() {
        return MContent;
    }

    public void setMContent(String MContent) {
        this.MContent = MContent;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getMTitle() {
        return MTitle;
    }

    public void setMTitle(String MTitle) {
        this.MTitle = MTitle;
    }

    public String getPushTime() {
        return PushTime;
    }

    public void setPushTime(String PushTime) {
        this.PushTime = PushTime;
    }
}
