/*
 * Extends the RxDownload3 Mission, which holds the download URL, tag and save location, with book
 * metadata so that a download carries its book's name, author, detail, cover and purchase flag.
 * Three constructors build it from a URL, from a URL plus a tag, or by copying an existing
 * Mission. toString joins the book fields with the save path, save name and URL inherited from
 * Mission.
 */
package com.talmevia.sc.model;

import zlc.season.rxdownload3.core.Mission;

public class BookMission extends Mission {
    private String bookId;
    private String bookName;
    private String bookDetail;
    private String imgUrl;
    /**
     * The int flag starts at 0, and each constructor then overwrites it with the caller's value.
     */
    private int hasBuy=0;
    private String author;

    public BookMission(String url, String bookId, String bookName, String author, String bookDetail, String imgUrl, int hasBuy) {
        super(url);
        this.bookName = bookName;
        this.bookId = bookId;

        this.author = author;
        this.bookDetail = bookDetail;
        this.imgUrl = imgUrl;
        this.hasBuy = hasBuy;
    }

    /**
     * This constructor does what the first one does, but it also sets the inherited tag after the
     * super call, so the given tag replaces any tag the Mission constructor set.
     */
    public BookMission(String tag, String url, String bookId, String bookName, String author, String bookDetail, String imgUrl, int hasBuy) {
        super(url);
        this.setTag(tag);
        this.bookName = bookName;
        this.bookId = bookId;
        this.author = author;
        this.bookDetail = bookDetail;
        this.imgUrl = imgUrl;
        this.hasBuy = hasBuy;
    }

    /**
     * Takes its download state from an existing Mission through super(mission). No bookDetail is
     * passed here, so that field stays null until setBookDetail is called.
     */
    public BookMission(Mission mission, String imgUrl, String bookId, String bookName, String author, int hasBuy) {
        super(mission);

        this.imgUrl = imgUrl;

        this.bookId = bookId;
        this.bookName = bookName;
        this.author = author;
        this.hasBuy = hasBuy;

    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookDetail() {
        return bookDetail;
    }

    public void setBookDetail(String bookDetail) {
        this.bookDetail = bookDetail;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getHasBuy() {
        return hasBuy;
    }

    public void setHasBuy(int hasBuy) {
        this.hasBuy = hasBuy;
    }

    /**
     * The save path, save name and URL come from Mission's getters at the moment of the call, so
     * the output shows the current download state.
     */
    @Override
    public String toString() {
        return "BookMission{" +
                "bookId='" + bookId + '\'' +
                ", bookName='" + bookName + '\'' +
                ", bookDetail='" + bookDetail + '\'' +
                ", savePath='" + getSavePath() + '\'' +
                ", saveName='" + getSaveName() + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", Url='" + getUrl() + '\'' +
                ", author='" + author + '\'' +
                ", hasBuy=" + hasBuy +
                '}';
    }
}
