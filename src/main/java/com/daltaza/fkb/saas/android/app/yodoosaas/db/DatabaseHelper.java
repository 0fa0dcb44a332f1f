/*
 * Opens the per-user SQLite database through OrmLite at schema version 16 and creates the User,
 * Group and Schedule tables on first use. One helper is kept in a static field, and its file name
 * comes from the chat user name at the moment it is built. release closes it and clears the field,
 * so the next getInstance opens the file of whoever is logged in then.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

/**
 * Description: 数据库操作帮助类
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // Schema version 16; raising it makes onUpgrade run on existing files.
        super(context, buildDatabaseName(), null, 16);
    }

    /**
     * Passes the application context so the static helper does not hold on to an activity. Not
     * synchronized.
     */
    public static DatabaseHelper getInstance(Context context) {
         if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    // 数据库名与当前登录用户关联,不同用户使用不同的数据库
    private static String buildDatabaseName() {
        // Each logged-in user gets a separate file, e.g. user "u1" gives "u1_daltaza.db".
        return ChatSdkHelper.getInstance().getUsername() + "_daltaza.db";
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failure is only logged; later DAO calls against a missing table then fail inside their
        // own try blocks.
        try {
            // 创建User表
            TableUtils.createTable(connectionSource, User.class);
            // 创建Group表
            TableUtils.createTable(connectionSource, Group.class);
            // 创建Schedule表
            TableUtils.createTable(connectionSource, Schedule.class);
            Log.e(getClass().getSimpleName(), "创建成功！");
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "创建失败！");
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Any file older than version 16 loses all Group rows, because that table is dropped
            // and recreated; the User and Schedule tables stay as they are.
            if (oldVersion < 16) {
                TableUtils.dropTable(connectionSource, Group.class, true);
                TableUtils.createTable(connectionSource, Group.class);
            }
            Log.e(getClass().getSimpleName(), "更新成功！");
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "更新失败！");
            e.printStackTrace();
        }
    }

    /**
     * Closes the shared instance rather than this object; code still holding the old helper then
     * sees a closed database.
     */
    public void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
