/*
 * Keeps a local SQLite store of books and book groups in two tables, both created on first open.
 * Each method opens the helper's database itself, runs one insert, query, delete or update on a
 * fixed table, and prints any exception instead of throwing it. Queries return an open Cursor that
 * the caller must close, or null when opening or querying failed. Rows belong to a user through a
 * userid column, and books point at groups through groupid, which the group query counts.
 */
package com.talmevia.sc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talmevia.sc.common.MethodUtils;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * onCreate runs only when the file is first made, so changing the CREATE strings below has no
     * effect on a database that already exists.
     */
    private static final int VERSION = 1;
    private final static String DB_NAME = "sc_bookmarks.db";
    private static final String TABLE_BOOKS = "sc_books";
    private static final String TABLE_GROUPS = "sc_groups";

    // 创建分组表
    private static final String CREATE_GROUPS = "create table sc_groups("
            + "id integer primary key autoincrement,"
            + "groupname varchar(200)," +
            "userid integer default 0)";

    //创建图书信息表
    private static final String CREATE_BOOKS = "create table sc_books("
            + "id integer primary key autoincrement,"
            + "bookid INTEGER NOT NULL,"
            + "bookname varchar(200),"
            + "author varchar(200),"
            + "bookdetail CLOB,"
            + "bookpath varchar(2000),"
            + "groupid integer  default 0, "
            + "bookimage varchar(200),"
            + "userid integer default 0,"
            + "has_download integer default 0,"
            + "has_buy integer default 0,"
            + "filepath varchar(200))";

    /**
     * Set only in onCreate; it stays null when the database file already existed at first open,
     * and then close() has nothing to close.
     */
    private SQLiteDatabase db;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        // 必须通过super调用父类的构造函数
        super(context, name, factory, version);
    }

    public DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DBHelper(Context context) {
        this(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        db.execSQL(CREATE_BOOKS);
        db.execSQL(CREATE_GROUPS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 数据库升级方法
        System.out.println("update Database");
    }

    /**
     * The row must carry bookid because that column is NOT NULL; SQLiteDatabase.insert reports a
     * rejected row by returning -1, not by throwing, and this method returns nothing either way.
     */
    public void insertBook(ContentValues values) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.insert(TABLE_BOOKS, null, values);
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A group inserted without userid gets 0 from the column default, so it is listed only by
     * queryGroup calls for user 0.
     */
    public void insertGroup(ContentValues values) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.insert(TABLE_GROUPS, null, values);
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The final null is the LIMIT, so every matching row comes back.
     */
    public Cursor queryBook(String[] columns, String selection,
                            String[] selectionArgs, String groupBy, String having,
                            String orderBy) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.query(TABLE_BOOKS, columns, selection, selectionArgs, groupBy, having, orderBy, null);
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Cursor queryBook(String[] columns, String selection,
                            String[] selectionArgs) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.query(TABLE_BOOKS, columns, selection, selectionArgs, null, null, null, null);
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * userid must hold exactly one value for the single ? placeholder. Each group's booktotal is a
     * subquery count of books whose groupid equals that group's id: group 5 with three books
     * carrying groupid 5 gives booktotal 3. Books left at groupid 0 fall in no group, since
     * autoincrement ids start at 1, and the count ignores the book's userid.
     */
    public Cursor queryGroup(String[] userid) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("select id,groupname,(select count(id) from " + TABLE_BOOKS + " tab1 where tab1.groupid=tab2.id) as booktotal from " + TABLE_GROUPS + " tab2 where userid=?",
                    userid);

            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns one row with one column, total: the user's books whose has_buy and has_download are
     * both 1.
     */
    public Cursor queryAll(String[] userid) {
        SQLiteDatabase sqLiteDatabase=null;
        try {
            sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery(" SELECT COUNT(id) as total FROM " + TABLE_BOOKS + " WHERE userid=? and has_buy=1 and has_download=1", userid);
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns every column of every group for all users, with no book count.
     */
    public Cursor queryGroup() {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.query(TABLE_GROUPS, null, null, null, null, null, null, null);
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除一条数据
     */
    public void deleteBooks(int id) {
        // Matches the autoincrement row id, not bookid; the log line runs even when no row had
        // that id.
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.delete(TABLE_BOOKS, "id=" + id, null);
            MethodUtils.Log("图书删除ok 图书ID" + id);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除一条数据
     */
    public void deleteBooks(String id, String userid) {
        // Matches bookid together with the owner, so only that user's row is removed.
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.delete(TABLE_BOOKS, "bookid=? and userid=?", new String[]{id, userid});

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除一条数据
     */
    public void deleteBooks(String bookpath) {
        // Removes every row with this exact path, whatever user or group it has.
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.delete(TABLE_BOOKS, "bookpath=?", new String[]{bookpath});

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 删除一条数据
     */
    public void deleteGroup(int id) {
        // Books keep their groupid, so they simply stop being counted by queryGroup.
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.delete(TABLE_GROUPS, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null whereClause makes SQLiteDatabase.update change every book row.
     */
    public void updateBooks(ContentValues values, String whereClause,
                            String[] whereArgs) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.update(TABLE_BOOKS, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers must handle Exception for the signature, though the body catches and prints
     * everything itself.
     */
    public void updateGroups(ContentValues values, String whereClause,
                             String[] whereArgs) throws Exception {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.update(TABLE_GROUPS, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {

        // Closes only the handle kept from onCreate; SQLiteOpenHelper.close is not called here.
        if (db != null) {
            db.close();
        }
    }

}
