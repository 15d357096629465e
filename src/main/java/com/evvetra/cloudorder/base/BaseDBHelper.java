/*
 * Hands out one shared writable SQLite database holding the local message table, opening it
 * through the helper on first use.
 */
package com.evvetra.cloudorder.base;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库
 */
public class BaseDBHelper extends SQLiteOpenHelper {

    private static SQLiteDatabase database;
    private static Object owner;

    private BaseDBHelper() {
        super(BaseApplication.getApplication(), "cloudorder.db", null, 1);
    }

    /**
     * Synchronized so concurrent callers share one instance; a new helper is opened when there is
     * none, when it has been closed, or when the application object differs from the one it was
     * opened for.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen() || owner != BaseApplication.getApplication()) {
            owner = BaseApplication.getApplication();
            database = new BaseDBHelper().getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; mid is the auto-increment key and
        // every other column is stored as TEXT.
        db.execSQL("create table if not exists message (mid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT,"
                + " addtime TEXT, deletestatus TEXT, message TEXT, starttime TEXT, endtime TEXT, userid TEXT,"
                + " isread TEXT, lastupdatetime TEXT, messagetype TEXT, distributeid TEXT, ntitle TEXT, nsenddept TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
