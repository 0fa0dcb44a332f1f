/*
 * Provides the ORMLite SQLite helper for a per-user database, named from the chat SDK username
 * plus "_expenses.db", at schema version 1. onCreate creates tables for nine entity classes.
 * onUpgrade drops all nine and recreates them, so any version change discards every stored row. A
 * single instance is created lazily from the application context with double-checked locking, and
 * close clears it so the next getInstance opens the database of whichever user is current.
 * DbManager takes its DAOs and connection source from this helper.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillStandard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.City;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CitySortModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesStandard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostFile;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ServerAddress;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Supplier;

public class ExpensesDbHelper extends OrmLiteSqliteOpenHelper {

    private Dao<ExpensesDetail, Integer> expensesDao;

    private static ExpensesDbHelper instance;

    private ExpensesDbHelper(Context context) {
        // Raising this number makes the framework call onUpgrade, which wipes all tables.
        super(context, getDbName(), null, 1);// 传递数据库名字版本
    }

    public static ExpensesDbHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null) {
            synchronized (ExpensesDbHelper.class) {
                if (instance == null) {
                    instance = new ExpensesDbHelper(appContext);
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // The tables are created one at a time. If any createTable throws, the tables after it
            // are not created and the error is only logged.
            TableUtils.createTable(connectionSource, ExpensesDetail.class);
            TableUtils.createTable(connectionSource, ServerAddress.class);
            TableUtils.createTable(connectionSource, Currency.class);
            TableUtils.createTable(connectionSource, Supplier.class);
            TableUtils.createTable(connectionSource, City.class);
            TableUtils.createTable(connectionSource, PostFile.class);
            TableUtils.createTable(connectionSource, ExpensesStandard.class);
            TableUtils.createTable(connectionSource, BillStandard.class);
            TableUtils.createTable(connectionSource, CitySortModel.class);
            Log.e(getClass().getSimpleName(), "创建成功！");
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "创建失败！");
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument tells ORMLite to ignore errors, so dropping a table that does not
            // exist does not stop the sequence.
            TableUtils.dropTable(connectionSource, ExpensesDetail.class, true);
            TableUtils.dropTable(connectionSource, ServerAddress.class, true);
            TableUtils.dropTable(connectionSource, Currency.class, true);
            TableUtils.dropTable(connectionSource, Supplier.class, true);
            TableUtils.dropTable(connectionSource, City.class, true);
            TableUtils.dropTable(connectionSource, PostFile.class, true);
            TableUtils.dropTable(connectionSource, ExpensesStandard.class, true);
            TableUtils.dropTable(connectionSource, BillStandard.class, true);
            TableUtils.dropTable(connectionSource, CitySortModel.class, true);
            // Rebuilds the empty schema with the same code used on first creation, so the two
            // table lists must be kept in step.
            onCreate(db, connectionSource);
            Log.e(getClass().getSimpleName(), "更新成功！");
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "更新失败！");
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // The static instance is cleared after the parent closes its connections, so a later
        // getInstance builds a new helper instead of reusing the closed one.
        super.close();
        expensesDao = null;
        instance = null;
    }

    private static String getDbName() {
        // Read only when the constructor runs, so a change of user takes effect only after close.
        return ChatSdkHelper.getInstance().getUsername() + "_expenses.db";
    }

}
