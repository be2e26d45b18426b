/*
 * Book and reading-history access backed by a BookDBService, with each method making a single call
 * to it. The constructor builds the database service from the context. It also obtains the plugin
 * service for the context's data path and exposes it as a public field.
 */
package com.misaza.reader.service.bookservice;

import android.content.Context;

import com.misaza.reader.data.PathService;
import com.misaza.reader.data.bookmodel.BookEntity;
import com.misaza.reader.data.format.PluginService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BookService {
    private final Map<Long, BookEntity> myBooksById = Collections.synchronizedMap(new HashMap<>());
    private BookDBService bookDBService;
    public final PluginService pluginService;

    public BookService(Context context) {
        bookDBService = new BookDBService(context);

        pluginService = PluginService.Instance(PathService.getDataPathInfo(context));
    }

    public int countBook() {
        return bookDBService.countBook();
    }

    public BookEntity getBookByBookId(String bookId) {
        return bookDBService.loadBookByBookID(bookId);
    }

    public BookEntity getBookByPath(String path) {
        return bookDBService.loadBookByPath(path);
    }

    public BookEntity.BookReadHistory getBookReadHistory(String bookId, String userId) {
        return bookDBService.getBookReadHistory(bookId, userId);
    }

    /**
     * Synchronised on this service, so concurrent saves through the same instance run one at a
     * time; reads and history writes take no lock here.
     */
    public synchronized void saveBook(BookEntity book) {
        bookDBService.saveBook(book);
    }

    public void storeBookReadHistory(BookEntity.BookReadHistory bookHistory) {
        bookDBService.storeBookReadHistory(bookHistory);
    }

    public void updateBookReadHistory(BookEntity.BookReadHistory bookHistory) {
        bookDBService.updateBookReadHistory(bookHistory);
    }
}
