/*
 * Serializable description of a book to open; ReaderSDK.startReader requires non-blank id and
 * non-null path, then ships the whole object to the reader screen inside a Bundle.
 */
package com.misaza.reader.sdk;

import java.io.Serializable;

public class Book implements Serializable {

    /**
     * id:图书唯一标识
     * path:图书绝对路径
     * bookCover:图书封面，可以是图片绝对路径，也可以是url路径
     * bookName:图书名称
     * authors:图书作者
     * publisher:图书出版社
     * language:书籍语言
     */
    public String id, path, bookCover, bookName, authors, publisher, language;

    /**
     * 书籍类型，目前支持EPUB,PDF
     */
    public BookType bookType = BookType.EPUB;

    public enum BookType{
        EPUB,//epub电子书
        PDF;//pdf电子书
    }

    /**
     * A fixed serialVersionUID keeps stored or passed instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
}
