/*
 * A single entry point over three stores, for stress styles, stresses and books, each built from
 * the same context in the constructor. Most methods pass one call straight through. The
 * default-style switch combines a read and two writes. The history writes drop null records before
 * they reach BookService.
 */
package com.misaza.reader.service.bookservice;

import android.content.Context;
import android.graphics.Bitmap;

import com.misaza.reader.data.bookmodel.BookEntity;

import java.util.List;

public class BookStoreDBService {
    private StressStyleService stressStyleService;
    private StressService stressService;
    private BookService bookService;

    public BookStoreDBService(Context context) {
        stressStyleService = new StressStyleService(context);
        stressService = new StressService(context);
        bookService = new BookService(context);
    }

    public String getDescription(String bookPath) {
        return null;
    }

    public Bitmap getCover(String bookPath, int maxWidth, int maxHeight, boolean[] dummy) {
        return null;
    }

    public String getCoverUrl(String bookPath) {
        return null;
    }

    /**
     * The userId argument is not forwarded; the default is looked up by data type alone.
     */
    public StressStyle getDefaultStressStyleByUserId(String userId, long dataType) {
        return stressStyleService.getDefaultStressStyleByDataType(dataType);
    }

    public StressStyle getStressStyleByStyleId(String userId, long styleId) {
        return stressStyleService.getStressStyle(userId,styleId);
    }

    public List<Stress> loadStresses(StressQueryParameter query) {
        return stressService.loadStresses(query);
    }

    public Stress saveStress(Stress stress) {
        return stressService.saveStress(stress);
    }

    public void saveStressList(List<Stress> stressList) {
        stressService.saveStresss(stressList);
    }

    public void saveStressStyle(StressStyle stressStyle) {
        stressStyleService.saveStressStyle(stressStyle);
    }

    public void updateStressComment(Stress stress) {
        stressService.updateStressComment(stress);
    }

    public void deleteStress(Stress stress) {
        stressService.deleteStress(stress);
    }

    public int loadStressCount(StressQueryParameter query) {
        return stressService.loadStressCount(query);
    }

    /**
     * Swaps the default for a data type. The current default, if one exists, is saved with
     * isDefault set to 1. Then the style with styleId is loaded for the user and saved with
     * isDefault set to 0. The two steps are separate saves and share no lock here.
     */
    public void setDefaultStressStyleByStyleId(String userId, long styleId, long dataType) {
        StressStyle oldDefault = stressStyleService.getDefaultStressStyleByDataType(dataType);
        if (oldDefault != null) {
            oldDefault.isDefault = 1;
            stressStyleService.saveStressStyle(oldDefault);
        }

        StressStyle newDefault = stressStyleService.getStressStyle(userId, styleId);
        newDefault.isDefault = 0;
        stressStyleService.saveStressStyle(newDefault);

    }

    public List<StressStyle> stressStyles() {
        return null;
    }

    public int countBook() {
        return bookService.countBook();
    }

    /**
     * Takes userId before bookId but passes them to BookService in the reverse order, which is the
     * order that method declares.
     */
    public BookEntity.BookReadHistory getBookReadHistory(String userId, String bookId) {
        return bookService.getBookReadHistory(bookId,userId);
    }

    public BookEntity getBookByBookId(String bookId) {
        return bookService.getBookByBookId(bookId);
    }

    public BookEntity getBookByPath(String path) {
        return bookService.getBookByPath(path);
    }

    public void saveBook(BookEntity book){
        bookService.saveBook(book);
    }

    public void storeBookReadHistory(BookEntity.BookReadHistory bookHistory) {
        // A null history is ignored rather than forwarded; updateBookReadHistory below applies the
        // same guard.
        if(bookHistory!=null){
            bookService.storeBookReadHistory(bookHistory);
        }
    }

    public void updateBookReadHistory(BookEntity.BookReadHistory bookHistory) {
        if(bookHistory!=null){
            bookService.updateBookReadHistory(bookHistory);
        }
    }
}
