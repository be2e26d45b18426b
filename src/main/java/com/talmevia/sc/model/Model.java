package com.talmevia.sc.model;

/**
 * One tile or book of the book shop: an image resource or a cover URL, a title, an author and a
 * line of text, plus the ranking (rid) and book ID a book tap opens.
 */
public class Model {
    private int imgRes;
    private String title;
    private String author;
    private String message;
    private String url;
    private int rid;
    private int bookId;

    public Model(int imgRes, String title, String author, String message) {
        this(imgRes, title, author, message, null);
    }

    public Model(int imgRes, String title, String author, String message, String url) {
        this.imgRes = imgRes;
        this.title = title;
        this.author = author;
        this.message = message;
        this.url = url;
    }

    public Model(String title, String author, String message, String url) {
        this(0, title, author, message, url);
    }

    public int getImgRes() {
        return imgRes;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }
}
