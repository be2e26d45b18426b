/*
 * Keeps book records and per-user reading positions in two tables of the book database, which
 * migrate creates. A book can be found by bookId or by path through one shared single-row loader,
 * and saveBook overwrites by bookId. For reading positions, storeBookReadHistory inserts a row and
 * writes the new id into the object, updateBookReadHistory rewrites the row with that id, and
 * getBookReadHistory returns the newest row for a user and book. Both write paths stamp the
 * position with the current time before they save it.
 */
package com.misaza.reader.service.bookservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.misaza.reader.common.db.AbstractDBService;
import com.misaza.reader.data.bookmodel.BookEntity;

/**
 * Stores the books opened in the reader and each user's reading position per book, in the book
 * database.
 */
class BookDBService extends AbstractDBService {
    static final String BOOK_DB = "book.db";
    private static final String BOOK_COLUMNS = "bookId, type, path, bookName, times";

    BookDBService(Context context) {
        super(context, BOOK_DB);
    }

    @Override
    public void migrate() {
        // IF NOT EXISTS lets migrate run against a database that already has these tables without
        // failing or dropping their rows.
        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Book (bookId TEXT PRIMARY KEY, type TEXT, path TEXT, bookName TEXT, times INTEGER)");
        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS BookReadHistory (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, bookId TEXT, "
                + "paragraphIndex INTEGER, elementIndex INTEGER, times INTEGER)");
    }

    public int countBook() {
        Cursor cursor = myDatabase.rawQuery("SELECT COUNT(*) FROM Book", null);
        try {
            // COUNT(*) returns exactly one row, so the result of moveToNext is not checked.
            cursor.moveToNext();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    private BookEntity loadBook(String column, String value) {
        // The column name is joined into the SQL, and both callers pass the fixed names bookId or
        // path; the value is bound as an argument. When several rows match, only the first row is
        // used.
        Cursor cursor = myDatabase.rawQuery("SELECT " + BOOK_COLUMNS + " FROM Book WHERE " + column + " = ?", new String[]{value});
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            BookEntity book = new BookEntity();
            book.bookId = cursor.getString(0);
            book.type = cursor.getString(1);
            book.path = cursor.getString(2);
            book.bookName = cursor.getString(3);
            // An SQL NULL in times stays null and does not become 0.
            book.times = cursor.isNull(4) ? null : cursor.getLong(4);
            return book;
        } finally {
            cursor.close();
        }
    }

    public BookEntity loadBookByBookID(String bookId) {
        return loadBook("bookId", bookId);
    }

    public BookEntity loadBookByPath(String path) {
        return loadBook("path", path);
    }

    /**
     * A book with the same id replaces the stored one.
     */
    public void saveBook(BookEntity book) {
        ContentValues values = new ContentValues();
        values.put("bookId", book.bookId);
        values.put("type", book.type);
        values.put("path", book.path);
        values.put("bookName", book.bookName);
        values.put("times", book.times);
        // replace removes any row with the same bookId primary key and then inserts this one, so
        // the same call both adds new books and overwrites known ones.
        myDatabase.replace("Book", null, values);
    }

    /**
     * The user's position in the book, or null.
     */
    public BookEntity.BookReadHistory getBookReadHistory(String bookId, String userId) {
        // One user and book can have several rows; ordering by the autoincrement id, newest first,
        // with LIMIT 1 picks the most recently inserted one.
        Cursor cursor = myDatabase.rawQuery("SELECT id, userId, bookId, paragraphIndex, elementIndex, times FROM BookReadHistory "
                + "WHERE userId = ? AND bookId = ? ORDER BY id DESC LIMIT 1", new String[]{userId, bookId});
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            BookEntity.BookReadHistory history = new BookEntity.BookReadHistory();
            history.id = cursor.getInt(0);
            history.userId = cursor.getString(1);
            history.bookId = cursor.getString(2);
            history.paragraphIndex = cursor.getInt(3);
            history.elementIndex = cursor.getInt(4);
            history.times = cursor.getLong(5);
            return history;
        } finally {
            cursor.close();
        }
    }

    private ContentValues historyValues(BookEntity.BookReadHistory history) {
        // This also changes the caller's object: afterwards its times holds the same timestamp
        // that is written to the row.
        history.times = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("userId", history.userId);
        values.put("bookId", history.bookId);
        values.put("paragraphIndex", history.paragraphIndex);
        values.put("elementIndex", history.elementIndex);
        values.put("times", history.times);
        return values;
    }

    /**
     * Adds the position and gives it its new id.
     */
    public void storeBookReadHistory(BookEntity.BookReadHistory history) {
        // insert returns the new row id as a long, or -1 if the insert fails, and the value is
        // cast to int here.
        history.id = (int) myDatabase.insert("BookReadHistory", null, historyValues(history));
    }

    public void updateBookReadHistory(BookEntity.BookReadHistory history) {
        // The row is matched by id, so the history must have been stored or loaded first; if no
        // row has that id, nothing is written.
        myDatabase.update("BookReadHistory", historyValues(history), "id = ?", new String[]{String.valueOf(history.id)});
    }
}
