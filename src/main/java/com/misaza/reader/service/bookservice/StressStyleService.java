package com.misaza.reader.service.bookservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.misaza.reader.common.db.AbstractDBService;
import com.misaza.reader.sdk.ColorService;

/**
 * Stores stress styles in the StressStyle table of the book database. The latest instance is the
 * one getStressStyleService returns.
 */
public class StressStyleService extends AbstractDBService {
    private static final String COLUMNS = "id, dataType, foreground, background, isDefault";
    private static StressStyleService ourInstance;

    public StressStyleService(Context context) {
        super(context, BookDBService.BOOK_DB);
        ourInstance = this;
    }

    /**
     * Null until a StressStyleService has been made.
     */
    public static StressStyleService getStressStyleService() {
        return ourInstance;
    }

    @Override
    public void migrate() {
        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS StressStyle (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "dataType INTEGER NOT NULL, foreground INTEGER, background INTEGER, isDefault INTEGER NOT NULL)");
    }

    private StressStyle load(String where, String... args) {
        Cursor cursor = myDatabase.rawQuery("SELECT " + COLUMNS + " FROM StressStyle WHERE " + where, args);
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            StressStyle style = new StressStyle();
            style.id = cursor.getLong(0);
            style.dataType = cursor.getLong(1);
            style.foregroundColor = cursor.isNull(2) ? null : new ColorService(cursor.getInt(2));
            style.backgroundColor = cursor.isNull(3) ? null : new ColorService(cursor.getInt(3));
            style.isDefault = cursor.getInt(4);
            return style;
        } finally {
            cursor.close();
        }
    }

    /**
     * Styles are shared by all users, so the user id is not part of the lookup. Null for a null or
     * unknown id.
     */
    public StressStyle getStressStyle(String userId, Long styleId) {
        if (styleId == null) {
            return null;
        }
        return load("id = ?", String.valueOf(styleId));
    }

    /**
     * The style marked default (isDefault 0) for this kind of stress, or null.
     */
    public StressStyle getDefaultStressStyleByDataType(long dataType) {
        return load("dataType = ? AND isDefault = 0 ORDER BY id LIMIT 1", String.valueOf(dataType));
    }

    /**
     * Inserts a style without an id and gives it one; a style with an id replaces the stored row.
     */
    public void saveStressStyle(StressStyle style) {
        ContentValues values = new ContentValues();
        if (style.id != null) {
            values.put("id", style.id);
        }
        values.put("dataType", style.dataType);
        values.put("foreground", style.foregroundColor == null ? null : style.foregroundColor.intValue());
        values.put("background", style.backgroundColor == null ? null : style.backgroundColor.intValue());
        values.put("isDefault", style.isDefault);
        style.id = myDatabase.replace("StressStyle", null, values);
    }
}
