package com.talmevia.sc.model;

import java.io.Serializable;

/**
 * An essay channel (a book label). itemType places it in the channel editor: 1 the "我的频道"
 * header, 2 the "频道推荐" header, 3 a selected channel, 4 an unselected one. Two channels are the
 * same channel when title and code match, whatever their itemType.
 */
public class Channel implements Serializable {

    public String title;
    public String titleCode;
    private int itemType;

    public Channel(int itemType, String title, String titleCode) {
        this.itemType = itemType;
        this.title = title;
        this.titleCode = titleCode;
    }

    public Channel(String title, String titleCode) {
        this(0, title, titleCode);
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Channel)) {
            return false;
        }
        Channel other = (Channel) o;
        return String.valueOf(title).equals(String.valueOf(other.title))
                && String.valueOf(titleCode).equals(String.valueOf(other.titleCode));
    }

    @Override
    public int hashCode() {
        return String.valueOf(title).hashCode() * 31 + String.valueOf(titleCode).hashCode();
    }
}
