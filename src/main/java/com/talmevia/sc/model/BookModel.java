/*
 * Describes a book record with its IDs, author, detail, name, shelf ID, cover image and two paths.
 * It implements Serializable, so Java serialization can write it out whole. Most fields are
 * public, and callers may read them directly or through the getters. DataId and filePath are
 * private and can only be reached through their accessors.
 */
package com.talmevia.sc.model;

import java.io.Serializable;

public class BookModel implements Serializable{

    /**
     * This is a separate id from BookID, and no method links the two.
     */
    private int DataId;

    public int getDataId() {
        return DataId;
    }

    public void setDataId(int dataId) {
        DataId = dataId;
    }

    public int BookID;
    public String Author;
    public String BookDetail;
    public String BookName;
    public int BookShelfID;
    public String CoverImg;
    public String BookPath;
    //用户是否是vip用户
    public int isvip = 0;

    /**
     * setisvip and getisvip read and write the same public isvip field, which callers can also
     * change directly.
     */
    public void setisvip(int isvip) {
        this.isvip = isvip;
    }

    /**
     * filePath is separate from BookPath. Each has its own setter, and neither setter changes the
     * other field.
     */
    private String filePath;

    public int getBookID() {
        return BookID;
    }

    public void setBookID(int bookID) {
        BookID = bookID;
    }


    public int getisvip() {
        return isvip;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public String getBookDetail() {
        return BookDetail;
    }

    public void setBookDetail(String bookDetail) {
        BookDetail = bookDetail;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public int getBookShelfID() {
        return BookShelfID;
    }

    public void setBookShelfID(int bookShelfID) {
        BookShelfID = bookShelfID;
    }

    public String getCoverImg() {
        return CoverImg;
    }

    public void setCoverImg(String coverImg) {
        CoverImg = coverImg;
    }

    public String getBookPath() {
        return BookPath;
    }

    public void setBookPath(String bookPath) {
        BookPath = bookPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The output leaves out DataId and isvip, so two records that differ only in those fields
     * print the same.
     */
    @Override
    public String toString() {
        return "BookModel{" +
                "BookID=" + BookID +
                ", Author='" + Author + '\'' +
                ", BookDetail='" + BookDetail + '\'' +
                ", BookName='" + BookName + '\'' +
                ", BookShelfID=" + BookShelfID +
                ", CoverImg='" + CoverImg + '\'' +
                ", BookPath='" + BookPath + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
