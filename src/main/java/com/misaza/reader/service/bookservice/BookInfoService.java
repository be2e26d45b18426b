/*
 * Fills a Book from native code, loading the library once when the class initialises and setting
 * up the plugin service before each lookup.
 */
package com.misaza.reader.service.bookservice;

import com.misaza.reader.data.PathService;
import com.misaza.reader.data.format.PluginService;
import com.misaza.reader.page.ReaderApplication;
import com.misaza.reader.sdk.Book;

public class BookInfoService {

    static{
        System.loadLibrary("BaseData");
    }

    private native int getBook(Book book,String userId,String bookId);

    public int getBookInfo(Book book,String bookId){
        PluginService.Instance(PathService.getDataPathInfo(ReaderApplication.getContext()));
        // The book's path is passed where the native signature names userId.
        return getBook(book, book.path,bookId);
    }
}
