/*
 * Reads and writes stress rows in the Stress table of the same book database file that holds the
 * book tables. Both queries select by user, book and type through WHERE_QUERY: loadStresses
 * returns one page of matches in id order, and loadStressCount counts all matches, so a caller can
 * page until the count is reached. saveStress inserts or replaces a whole row and writes the
 * resulting id back, while updateStressComment and deleteStress act on the row with the stress's
 * id.
 */
package com.misaza.reader.service.bookservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.misaza.reader.common.db.AbstractDBService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores stresses (lines, highlights, notes, bookmarks ...) in the Stress table of the book
 * database.
 */
class StressService extends AbstractDBService {
    /**
     * This column order fixes cursor indexes 0 to 13 as read in loadStresses.
     */
    private static final String COLUMNS = "id, userId, bookId, type, content, commentContent, deleted, "
            + "startParagraph, startElement, endParagraph, endElement, styleId, createTime, modifyTime";
    /**
     * Starts with a space so it can follow the table name directly; it binds user, book and type
     * in that order.
     */
    private static final String WHERE_QUERY = " WHERE userId = ? AND bookId = ? AND type = ?";

    StressService(Context context) {
        super(context, BookDBService.BOOK_DB);
    }

    @Override
    public void migrate() {
        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Stress (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, bookId TEXT, "
                + "type INTEGER, content TEXT, commentContent TEXT, deleted INTEGER, startParagraph INTEGER, startElement INTEGER, "
                + "endParagraph INTEGER, endElement INTEGER, styleId INTEGER, createTime INTEGER, modifyTime INTEGER)");
    }

    private static String[] queryArgs(StressQueryParameter query) {
        return new String[]{query.userId, query.bookId, String.valueOf(query.type.getValue())};
    }

    /**
     * The query's page of stresses in stored order: page 0 holds the first count, page 1 the next.
     */
    public List<Stress> loadStresses(StressQueryParameter query) {
        List<Stress> stresses = new ArrayList<Stress>();
        // OFFSET is count times page, e.g. count 20 and page 2 skip 40 rows and return rows 41 to
        // 60 of the id-ordered matches.
        Cursor cursor = myDatabase.rawQuery("SELECT " + COLUMNS + " FROM Stress" + WHERE_QUERY + " ORDER BY id LIMIT ? OFFSET ?",
                new String[]{query.userId, query.bookId, String.valueOf(query.type.getValue()),
                        String.valueOf(query.count), String.valueOf(query.count * query.page)});
        try {
            while (cursor.moveToNext()) {
                Stress stress = new Stress();
                stress.id = cursor.getLong(0);
                stress.userId = cursor.getString(1);
                stress.bookId = cursor.getString(2);
                stress.stressType = Stress.StressType.valueOf(cursor.getInt(3));
                stress.content = cursor.getString(4);
                stress.commentContent = cursor.getString(5);
                stress.deleted = cursor.getInt(6);
                // Each position is stored as two columns, paragraph and element, and rebuilt here
                // through the setters.
                stress.setTextStart(cursor.getInt(7), cursor.getInt(8));
                stress.setTextEnd(cursor.getInt(9), cursor.getInt(10));
                // styleId and createTime keep an SQL NULL as null.
                stress.styleId = cursor.isNull(11) ? null : cursor.getLong(11);
                stress.createTime = cursor.isNull(12) ? null : cursor.getLong(12);
                stress.modifyTime = cursor.getLong(13);
                stresses.add(stress);
            }
        } finally {
            cursor.close();
        }
        return stresses;
    }

    public int loadStressCount(StressQueryParameter query) {
        Cursor cursor = myDatabase.rawQuery("SELECT COUNT(*) FROM Stress" + WHERE_QUERY, queryArgs(query));
        try {
            cursor.moveToNext();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * A stress with id -1 (or none) is added and given its new id; one with an id replaces the
     * stored row of that id.
     */
    public Stress saveStress(Stress stress) {
        ContentValues values = new ContentValues();
        // An id that is null or -1 marks a new stress; leaving the id out lets AUTOINCREMENT
        // assign one, and any other id makes replace overwrite that row.
        if (stress.id != null && stress.id != -1) {
            values.put("id", stress.id);
        }
        values.put("userId", stress.userId);
        values.put("bookId", stress.bookId);
        values.put("type", stress.stressType.getValue());
        values.put("content", stress.content);
        values.put("commentContent", stress.commentContent);
        values.put("deleted", stress.deleted);
        values.put("startParagraph", stress.textStart.paragraphIndex);
        values.put("startElement", stress.textStart.elementIndex);
        values.put("endParagraph", stress.textEnd.paragraphIndex);
        values.put("endElement", stress.textEnd.elementIndex);
        values.put("styleId", stress.styleId);
        values.put("createTime", stress.createTime);
        values.put("modifyTime", stress.modifyTime);
        // replace returns the id of the written row, or -1 on error, and that value is stored back
        // into the stress.
        stress.id = myDatabase.replace("Stress", null, values);
        return stress;
    }

    /**
     * Saves each stress in list order through saveStress, so each one gets its id written back.
     */
    public void saveStresss(List<Stress> stresses) {
        for (Stress stress : stresses) {
            saveStress(stress);
        }
    }

    /**
     * Only the comment and modifyTime change; the other columns keep their stored values.
     */
    public void updateStressComment(Stress stress) {
        ContentValues values = new ContentValues();
        values.put("commentContent", stress.commentContent);
        values.put("modifyTime", stress.modifyTime);
        myDatabase.update("Stress", values, "id = ?", new String[]{String.valueOf(stress.id)});
    }

    public void deleteStress(Stress stress) {
        // The row is removed by id, and the deleted column is not used here.
        myDatabase.delete("Stress", "id = ?", new String[]{String.valueOf(stress.id)});
    }
}
