/*
 * Paging parameters for one user's book. next() copies the user, book and count into a new object
 * with pageIndex one higher, and the three-argument form starts at page 0.
 */
package com.misaza.reader.service.bookservice;

public final class BookQueryParameter {
    public volatile String userId;
    public volatile String bookId;
    public final Integer count;
    public final Integer pageIndex;

    public BookQueryParameter(String userId,String bookId,Integer count) {
        this(userId,bookId,count, 0);
    }

    public BookQueryParameter(String userId,String bookId,Integer count, Integer page) {
        this.userId = userId;
        this.bookId = bookId;
        this.count = count;
        this.pageIndex = page;
    }

    public BookQueryParameter next() {
        // Unboxing pageIndex means a null page throws NullPointerException here.
        return new BookQueryParameter(this.userId,this.bookId,this.count, this.pageIndex + 1);
    }
}
