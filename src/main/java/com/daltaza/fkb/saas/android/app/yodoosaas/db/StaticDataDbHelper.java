/*
 * Creates and rebuilds the tables of one SQLite file, static_data.db, through OrmLite, with one
 * table for each class in TABLES. getInstance always hands out the same helper, built on the
 * application context. onCreate makes each missing table, and onUpgrade drops them all and then
 * calls onCreate, which leaves empty tables.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;

/**
 * OrmLite helper for the server static data kept by StaticDataCache: one table for the
 * StaticData row and one per list type. The data is the same for every user, so there is one
 * database file.
 */
public class StaticDataDbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * A class added here only gets a table on an existing install at version 1 once the version
     * given to the constructor is raised.
     */
    private static final Class<?>[] TABLES = {
            StaticData.class,
            StaticData.AirlineBean.class,
            StaticData.CarbrandBean.class,
            StaticData.CarRentPriceBean.class,
            StaticData.CarTypeBean.class,
            StaticData.ClassBean.class,
            StaticData.CurrencyBean.class,
            StaticData.EmployeeScaleBean.class,
            StaticData.EnterpriseTypeBean.class,
            StaticData.GradeBean.class,
            StaticData.HotelHomeBean.class,
            StaticData.HotelStarBean.class,
            StaticData.LocalTravelBean.class,
            StaticData.OutTravelBean.class,
            StaticData.PaymentTypeBean.class,
            StaticData.PhysicalExaminationBean.class,
            StaticData.StandardBean.class,
            StaticData.TradeBean.class,
            StaticData.UnitBean.class,
            StaticData.VehicleShiftBean.class
    };

    private static StaticDataDbHelper instance;

    private StaticDataDbHelper(Context context) {
        // Raising the version 1 makes onUpgrade rebuild every table on the next open.
        super(context, "static_data.db", null, 1);
    }

    public static synchronized StaticDataDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StaticDataDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // An exception ends the loop and is only printed, so the classes after the failing
                // one get no table.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The data comes back from the server, so the tables are simply rebuilt.
        try {
            for (Class<?> table : TABLES) {
                // true ignores errors, so a table that does not exist yet does not stop the drop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when a drop failed; createTableIfNotExists then leaves any surviving table as
        // it is.
        onCreate(db, connectionSource);
    }
}
