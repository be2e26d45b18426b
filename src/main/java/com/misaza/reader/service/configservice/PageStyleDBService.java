/*
 * Stores named page styles in a SQLite table, with one row per style name. Rows are written and
 * deleted through statements from AbstractDBService's get, with each bind-and-execute done while
 * holding a lock on the statement. Reads go through raw queries whose column order createPageStyle
 * depends on. migrate creates the table and sets the schema version to 1.
 */
package com.misaza.reader.service.configservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.misaza.reader.common.db.AbstractDBService;
import com.misaza.reader.sdk.PageStyle;

import java.util.ArrayList;
import java.util.List;

public class PageStyleDBService extends AbstractDBService {
    private static final String PAGE_STYLE_DB = "PageStyle";

    public PageStyleDBService(Context context) {
        super(context, PAGE_STYLE_DB);
    }

    /**
     * Reads by position, so the order here must match the SELECT column lists in loadPageStyle and
     * loadPageStyleByName. That order puts timeColor at 6, nightDay at 7 and source at 8, which
     * differs from the order in CREATE TABLE.
     */
    private PageStyle createPageStyle(Cursor cursor) {
        PageStyle pageStyle = new PageStyle();
        pageStyle.styleName = cursor.getString(0);
        pageStyle.backgroundValue = cursor.getString(1);
        pageStyle.backgroundFillMode = PageStyle.BackgroundFillMode
                .valueOf(cursor.getInt(2));
        pageStyle.textColor = cursor.getString(3);
        pageStyle.catalogColor = cursor.getString(4);
        pageStyle.pageNumberColor = cursor.getString(5);
        pageStyle.timeColor = cursor.getString(6);
        pageStyle.nightDayMode = PageStyle.NightDayMode.valueOf(cursor
                .getInt(7));
        pageStyle.source = PageStyle.Source.valueOf(cursor.getInt(8));

        return pageStyle;
    }

    /**
     * Every column is NOT NULL, styleName is UNIQUE so a style saved again replaces its row, and
     * backgroundType holds the fill mode's integer value although it is declared TEXT.
     */
    private void createTables() {
        myDatabase
                .execSQL("CREATE TABLE IF NOT EXISTS PageStyle (styleName TEXT NOT NULL UNIQUE,backgroundValue TEXT NOT NULL,backgroundType TEXT NOT NULL,textColor TEXT NOT NULL,"
                        + "catalogColor TEXT NOT NULL,pageNumberColor TEXT NOT NULL,source INTEGER NOT NULL,"
                        + "nightDay INTEGER NOT NULL,timeColor TEXT NOT NULL)");
    }

    public void deleteByName(String styleName) {
        SQLiteStatement statement = get(" delete from PageStyle where styleName= ? ");
        // Holding the statement's lock keeps binding and execution together if another thread uses
        // the same statement object.
        synchronized (statement) {
            statement.bindString(1, styleName);
            statement.execute();
        }
    }

    /**
     * Builds one placeholder per name. For three names the clause becomes " where styleName
     * in(?,?,?)". An empty list returns before any SQL is built or run.
     */
    public void deleteByNames(List<String> styleNames) {
        int size = styleNames.size();
        String whereCluse = " where styleName in(";
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {

            if (i == size - 1) {
                whereCluse += "?)";

            } else {
                whereCluse += "?,";
            }

        }

        SQLiteStatement statement = get(" delete from PageStyle" + whereCluse);
        synchronized (statement) {
            for (int i = 0; i < size; i++) {
                // Bind positions start at 1, so the i-th name fills placeholder i+1.
                statement.bindString(i + 1, String.valueOf(styleNames.get(i)));
            }
            statement.execute();
        }
    }

    public void deleteBySource(final PageStyle.Source source) {
        SQLiteStatement statement = get(" delete from PageStyle where source= ? ");
        synchronized (statement) {
            // The source is matched by its integer value, the same value savePageStyleConfig
            // writes.
            statement.bindLong(1, source.getValue());
            statement.execute();
        }
    }

    public List<PageStyle> loadPageStyle() {
        final Cursor cursor = myDatabase
                .rawQuery(
                        "SELECT styleName, backgroundValue, backgroundType, textColor, catalogColor, pageNumberColor, timeColor, nightDay, source FROM PageStyle",
                        null);
        List<PageStyle> pageStyleList = new ArrayList<PageStyle>();
        // The finally block closes the cursor even if building a PageStyle from a row throws.
        try {
            while (cursor.moveToNext()) {
                pageStyleList.add(createPageStyle(cursor));
            }

        } finally {
            cursor.close();// 关闭游标
        }

        return pageStyleList;
    }

    public PageStyle loadPageStyleByName(String styleName) {

        final String sql = "SELECT styleName, backgroundValue, backgroundType, textColor, catalogColor, pageNumberColor, timeColor, nightDay, source FROM PageStyle WHERE styleName = ?";
        // String.valueOf turns a null name into the text "null", so a null argument matches only a
        // style stored under that literal name.
        final Cursor cursor = myDatabase.rawQuery(sql, new String[]{String.valueOf(styleName)});
        try {
            // Only the first row is read. The UNIQUE constraint on styleName allows at most one
            // row anyway.
            if (cursor.moveToNext()) {
                return createPageStyle(cursor);
            }
        } finally {
            cursor.close();// 关闭游标
        }

        return null;
    }

    @Override
    public void migrate() {
        final int version = myDatabase.getVersion();

        // Table creation and the version bump share one transaction, so either both are committed
        // or neither is.
        myDatabase.beginTransaction();
        createTables();
        switch (version) {
            case 0:
                createTables();
                break;
            default:
                break;
        }

        myDatabase.setTransactionSuccessful();
        // Once the version is 1, later runs take the default branch of the switch.
        myDatabase.setVersion(1);
        myDatabase.endTransaction();
        // VACUUM runs after endTransaction because SQLite rejects VACUUM inside an open
        // transaction.
        myDatabase.execSQL("VACUUM");
    }

    public void savePageStyleConfig(PageStyle pageStyle) {
        SQLiteStatement statement = get(
                "INSERT OR REPLACE INTO PageStyle (styleName, backgroundValue, backgroundType, textColor, catalogColor, pageNumberColor, timeColor, nightDay, source) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        synchronized (statement) {
            statement.bindString(1, pageStyle.styleName);
            statement.bindString(2, pageStyle.backgroundValue);
            // The fill mode is bound as an integer, and loadPageStyle reads it back with getInt at
            // column 2.
            statement.bindLong(3, pageStyle.backgroundFillMode
                    .getValue());
            statement.bindString(4, pageStyle.textColor);
            statement.bindString(5, pageStyle.catalogColor);
            statement.bindString(6, pageStyle.pageNumberColor);
            statement.bindString(7, pageStyle.timeColor);
            statement.bindLong(8, pageStyle.nightDayMode.getValue());
            statement.bindLong(9, pageStyle.source.getValue());
            statement.execute();
        }

    }
}
