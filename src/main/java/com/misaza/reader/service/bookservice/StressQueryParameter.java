/*
 * Immutable paging key for stress queries: user, book and type select the rows, count is the page
 * size and page the zero-based page number.
 */
package com.misaza.reader.service.bookservice;

/**
 * One page of a user's stresses of one type in one book.
 */
public final class StressQueryParameter {
    public final String userId;
    public final String bookId;
    public final Stress.StressType type;
    public final int count;
    public final int page;

    public StressQueryParameter(String userId, String bookId, Stress.StressType type, int count, int page) {
        this.userId = userId;
        this.bookId = bookId;
        this.type = type;
        this.count = count;
        this.page = page;
    }

    /**
     * Copy for the following page, e.g. count 20 page 0 gives page 1, which starts at row offset
     * 20.
     */
    public StressQueryParameter next() {
        return new StressQueryParameter(this.userId, this.bookId, this.type, this.count, this.page + 1);
    }
}
