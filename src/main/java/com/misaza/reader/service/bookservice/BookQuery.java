/*
 * Immutable paging query for a user's books. next() yields the following page with the same user
 * and limit, and the two-argument constructor starts at page 0.
 */
package com.misaza.reader.service.bookservice;

public final class BookQuery {
    public final String userId;
    public final int limit;
    public final int page;

    public BookQuery(String userId,int limit)
    {
        this(userId, limit, 0);
    }

    public BookQuery(String userId, int limit, int page)
    {
        this.userId = userId;
        this.limit = limit;
        this.page = page;
    }

    public BookQuery next()
    {
        return new BookQuery(this.userId, this.limit, this.page + 1);
    }
}
