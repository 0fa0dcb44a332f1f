/*
 * Opens the SQLite database of system messages, with one file per logged-in user, and creates its
 * fkb_sys_msg table the first time that file is opened. A static cached helper is returned by
 * getInstance and cleared by closeDatabase, after which the next getInstance builds a new one.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;

public class SysMessageDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade when it opens an existing file with a
     * lower version.
     */
    private static final int DATABASE_VERSION = 10;

    private static SysMessageDbHelper instance;

    private SysMessageDbHelper(Context context) {
        super(context, getDbName(), null, DATABASE_VERSION);
    }

    public static SysMessageDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the cached static helper from holding on to a
            // shorter-lived context.
            instance = new SysMessageDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private static String getDbName() {
        // Evaluated once per helper construction, so user "u1" gets "u1_yodoomsg.db" until
        // closeDatabase lets a new helper pick up a new name.
        return ChatSdkHelper.getInstance().getUsername() + "_yodoomsg.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE fkb_sys_msg (msgid INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, type INTEGER, title TEXT, pushtime TEXT, url TEXT, picurl TEXT, content TEXT, status INTEGER); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void closeDatabase() {
        if (instance != null) {
            try {
                // getWritableDatabase opens the file if it is not already open before closing it;
                // any exception is only logged, and the cache is cleared either way.
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            instance = null;
        }
    }
}
