package com.misaza.reader.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the reader's SQLite stores. The constructor opens (or creates) the database in the
 * application's database folder and runs migrate() before any subclass code, so subclasses may
 * compile statements right after super().
 */
public abstract class AbstractDBService {
    protected final SQLiteDatabase myDatabase;
    private final Map<String, SQLiteStatement> myStatements = new HashMap<String, SQLiteStatement>();

    protected AbstractDBService(Context context, String dbName) {
        myDatabase = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        migrate();
    }

    /**
     * Creates or upgrades this store's tables.
     */
    public abstract void migrate();

    /**
     * One compiled statement per SQL text, reused on later calls; callers lock on it while they
     * bind and execute.
     */
    protected SQLiteStatement get(String sql) {
        synchronized (myStatements) {
            SQLiteStatement statement = myStatements.get(sql);
            if (statement == null) {
                statement = myDatabase.compileStatement(sql);
                myStatements.put(sql, statement);
            }
            return statement;
        }
    }
}
