/*
 * Opens an ORMLite SQLite database that holds one table for UserMySignData and one for SignRemark,
 * and hands out a single shared helper plus lazily created DAOs for both tables. onCreate builds
 * both tables. onUpgrade drops both tables and then calls onCreate, so raising the version deletes
 * every stored row. Callers get the helper through getInstance first and then ask it for a DAO.
 * close clears only the cached user sign DAO, so the next getUserSignDao call fetches it again.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.sign;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SignRemark;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.UserMySignData;

import java.sql.SQLException;

public class SignDbHelper extends OrmLiteSqliteOpenHelper {

    // 数据库名
    private final static String DATABASE_NAME = "SignDb.db";

    /**
     * Shared helper created on the first getInstance call and kept for the life of the process.
     */
    private static SignDbHelper instance;

    // 数据库版本号
    private static int dbVersion = 1;

    /**
     * DAO caches filled on first use by the getters below; they stay null until then.
     */
    private Dao<UserMySignData, Integer> userSignDao;
    private Dao<SignRemark, Integer> signRemarkDao;

    private SignDbHelper(Context context) {
        // The null argument passes no cursor factory, so the default one is used.
        super(context, DATABASE_NAME, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserMySignData.class);
            TableUtils.createTable(connectionSource, SignRemark.class);
        } catch (SQLException e) {
            // A failed create is only printed, so onCreate returns normally even if a table is
            // missing.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // The true flag makes ORMLite ignore errors for a table that does not exist yet, so
            // the drop-then-create order also works on an incomplete schema.
            TableUtils.dropTable(connectionSource, UserMySignData.class, true);
            TableUtils.dropTable(connectionSource, SignRemark.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 单例获取该Helper
     */
    public static synchronized SignDbHelper getInstance(Context context) {
        // Only the first call's context is used; later calls return the same helper and ignore the
        // context they pass.
        if (null == instance) {
            synchronized (SignDbHelper.class) {
                if (null == instance) {
                    instance = new SignDbHelper(context);
                }
            }
        }
        return instance;
    }

    public Dao<UserMySignData, Integer> getUserSignDao() throws SQLException {
        if (null == userSignDao) {
            // getDao comes from the ORMLite base helper; the result is cached so repeated calls
            // return the same DAO.
            userSignDao = getDao(UserMySignData.class);
        }
        return userSignDao;
    }

    public Dao<SignRemark, Integer> getSignRemarkDao() throws SQLException {
        if (null == signRemarkDao) {
            signRemarkDao = getDao(SignRemark.class);
        }
        return signRemarkDao;
    }

    @Override
    public void close() {
        super.close();
        // Only this DAO reference is reset; the remark DAO field keeps its object after close.
        userSignDao = null;
    }
}
