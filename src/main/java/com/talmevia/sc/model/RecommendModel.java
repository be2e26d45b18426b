/*
 * A hot-search book's ID, name and reading count, each set only through the constructor.
 */
package com.talmevia.sc.model;

/**
 * A hot-search book from LoadBookListBySearch.
 */
public class RecommendModel {
    private int bookid;
    private String bookName;
    private int readingQuantity;

    public RecommendModel(int bookid, String bookName, int readingQuantity) {
        this.bookid = bookid;
        this.bookName = bookName;
        this.readingQuantity = readingQuantity;
    }
}
