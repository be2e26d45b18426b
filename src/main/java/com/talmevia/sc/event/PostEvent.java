/*
 * An event carrying a type from a fixed set and an optional payload. The constructor sets type and
 * data; tag stays null unless assigned afterwards.
 */
package com.talmevia.sc.event;

public class PostEvent {
    public String tag;
    public Type type;
    public Object data;

    public PostEvent(Type type, Object data) {
        this.type = type;
        this.data = data;
    }

    public enum Type {
        LOGIN_SUCCESS,
        LOGIN_FAILURE,
        UP_USER_INFO,
        RELOAD_BOOK_LIST,
        SHOW_SHIDU_DIALOG,
        RELOAD_CHANNEL,
        CHANGE_GROUP,
        ADD_DOWNLOAD_TASK,
        DOWNLOAD_SUCCESS,
        CHANGE_BOOK_DOWNLOAD,
        FROM_TOP,
        FROM_TOPqing;
    }
}
