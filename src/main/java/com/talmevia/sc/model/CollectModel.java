/*
 * A favourite book's ID, name, author, detail text and cover path. With no constructor arguments
 * or setters, its fields can only be filled by reflection-based parsing.
 */
package com.talmevia.sc.model;

/**
 * A favourite book as the server lists it (GetCollectList).
 */
public class CollectModel {
    private int BookID;
    private String BookName;
    private String Author;
    private String BookDetail;
    private String CoverImg;

    public int getBookID() {
        return BookID;
    }

    public String getBookName() {
        return BookName;
    }

    public String getAuthor() {
        return Author;
    }

    public String getBookDetail() {
        return BookDetail;
    }

    public String getCoverImg() {
        return CoverImg;
    }
}
