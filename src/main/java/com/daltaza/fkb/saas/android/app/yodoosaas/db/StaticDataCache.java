/*
 * Stores the app's reference data in an ORMLite database reached through StaticDataDbHelper: one
 * StaticData row plus one table per bean list. updateStaticData replaces the stored set only when
 * the incoming version differs from the remembered one, clearing each table before inserting.
 * getStaticData rebuilds the full object from the row and those tables. Data methods lock on the
 * instance, and errors are printed and turned into empty results.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;

import java.util.ArrayList;
import java.util.List;

public class StaticDataCache {
    private static StaticDataCache instance;
    /**
     * Static and shared by all callers. Every getInstance call reloads it from the stored row, and
     * updateStaticData changes it without touching the database first.
     */
    private static int currentVersion;

    private Context context;
    private StaticDataDbHelper dbHelper;

    private StaticDataCache(Context context) {
        this.context = context;
    }

    /**
     * Switches to the application context before creating the singleton, so the singleton does not
     * keep an Activity. Creation uses a double-checked lock on the class.
     */
    public static StaticDataCache getInstance(Context context) {
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (StaticDataCache.class) {
                if (instance == null) {
                    instance = new StaticDataCache(context);
                }
            }
        }
        // Takes the same monitor as the synchronized methods, so this read of the stored version
        // does not interleave with a save. Each call does a database read.
        synchronized (instance) {
            currentVersion = instance.loadStaticData().getVersion();
        }
        return instance;
    }

    /**
     * Lazily fetches the helper. It is called only from methods that already hold the instance
     * lock.
     */
    public StaticDataDbHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = StaticDataDbHelper.getInstance(context);
        }
        return dbHelper;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    /**
     * Returns silently when the helper is closed. The table is emptied before any insert, so at
     * most one StaticData row exists after a successful save.
     */
    public synchronized void saveStaticData(StaticData staticData) {
        try {
            StaticDataDbHelper helper = getDbHelper();
            if (!helper.isOpen()) return;
            Dao<StaticData, Integer> dao = helper.getDao(StaticData.class);
            ConnectionSource connectionSource = helper.getConnectionSource();
            if (dao.isTableExists()) {
                TableUtils.clearTable(connectionSource, StaticData.class);
            }

            if (staticData == null) {
                //更新数据是，存储的值传null，表示删除数据
                return;
            }
            dao.create(staticData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null. It returns the first row, or a new StaticData when the helper is closed,
     * the table is empty, or a query throws.
     */
    public synchronized StaticData loadStaticData() {
        StaticData result = null;
        try {
            StaticDataDbHelper helper = getDbHelper();
            if (helper.isOpen()) {
                Dao<StaticData, Integer> dao = helper.getDao(StaticData.class);
                List<StaticData> list = dao.queryForAll();
                if (list != null && list.size() > 0) {
                    result = list.get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new StaticData();
        }
        return result;
    }

    /**
     * Replaces the whole table for tClass: it clears the table, then creates each item. The clear
     * and the inserts are separate statements, so an exception partway leaves the rows created
     * before it.
     */
    public synchronized <T> void saveAll(List<T> list, Class<T> tClass) {
        try {
            StaticDataDbHelper helper = getDbHelper();
            if (!helper.isOpen()) return;
            Dao<T, Integer> dao = helper.getDao(tClass);
            ConnectionSource connectionSource = helper.getConnectionSource();
            if (dao.isTableExists()) {
                TableUtils.clearTable(connectionSource, tClass);
            }
            if (list == null || list.size() == 0) {
                //更新数据是，存储的值传null，表示删除数据
                return;
            }
            for (T item : list) {
                dao.create(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all rows, or an empty list when the helper is closed or the query throws; never
     * null.
     */
    public synchronized <T> List<T> loadAll(Class<T> tClass) {
        List<T> result = null;
        try {
            StaticDataDbHelper helper = getDbHelper();
            if (helper.isOpen()) {
                Dao<T, Integer> dao = helper.getDao(tClass);
                result = dao.queryForAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Uses a != check, so any version change saves, including a lower one. For example, with
     * currentVersion 3, an input of 3 does nothing and 4 saves. currentVersion is set before
     * saving, and save errors are swallowed, so a failed save still marks 4 as current for this
     * process.
     */
    public synchronized void updateStaticData(StaticData staticData) {
        if (staticData == null) return;
        int version = staticData.getVersion();
        if (version == currentVersion) return;
        currentVersion = version;

        //保存新数据
        saveStaticData(staticData);
        List<StaticData.AirlineBean> airline = staticData.getAirline();
        List<StaticData.CarbrandBean> carbrand = staticData.getCarbrand();
        List<StaticData.CarRentPriceBean> carRentPrice = staticData.getCarRentPrice();
        List<StaticData.CarTypeBean> carType = staticData.getCarType();
        List<StaticData.ClassBean> classX = staticData.getClassX();
        List<StaticData.CurrencyBean> currency = staticData.getCurrency();
        List<StaticData.EmployeeScaleBean> employeeScale = staticData.getEmployeeScale();
        List<StaticData.EnterpriseTypeBean> enterpriseType = staticData.getEnterpriseType();
        List<StaticData.GradeBean> grade = staticData.getGrade();
        List<StaticData.HotelHomeBean> hotelHome = staticData.getHotelHome();
        List<StaticData.HotelStarBean> hotelStar = staticData.getHotelStar();
        List<StaticData.LocalTravelBean> localTravel = staticData.getLocalTravel();
        List<StaticData.OutTravelBean> outTravel = staticData.getOutTravel();
        List<StaticData.PaymentTypeBean> paymentType = staticData.getPaymentType();
        List<StaticData.PhysicalExaminationBean> physicalExamination = staticData.getPhysicalExamination();
        List<StaticData.StandardBean> standard = staticData.getStandard();
        List<StaticData.TradeBean> trade = staticData.getTrade();
        List<StaticData.UnitBean> unit = staticData.getUnit();
        List<StaticData.VehicleShiftBean> vehicleShift = staticData.getVehicleShift();

        // Each call replaces one bean table; a null or empty list leaves that table empty.
        saveAll(airline, StaticData.AirlineBean.class);
        saveAll(carbrand, StaticData.CarbrandBean.class);
        saveAll(carRentPrice, StaticData.CarRentPriceBean.class);
        saveAll(carType, StaticData.CarTypeBean.class);
        saveAll(classX, StaticData.ClassBean.class);
        saveAll(currency, StaticData.CurrencyBean.class);
        saveAll(employeeScale, StaticData.EmployeeScaleBean.class);
        saveAll(enterpriseType, StaticData.EnterpriseTypeBean.class);
        saveAll(grade, StaticData.GradeBean.class);
        saveAll(hotelHome, StaticData.HotelHomeBean.class);
        saveAll(hotelStar, StaticData.HotelStarBean.class);
        saveAll(localTravel, StaticData.LocalTravelBean.class);
        saveAll(outTravel, StaticData.OutTravelBean.class);
        saveAll(paymentType, StaticData.PaymentTypeBean.class);
        saveAll(physicalExamination, StaticData.PhysicalExaminationBean.class);
        saveAll(standard, StaticData.StandardBean.class);
        saveAll(trade, StaticData.TradeBean.class);
        saveAll(unit, StaticData.UnitBean.class);
        saveAll(vehicleShift, StaticData.VehicleShiftBean.class);
    }

    /**
     * Loads the header row, then replaces each of its lists with the matching table's rows. Lists
     * come back empty rather than null when a table has no rows.
     */
    public synchronized StaticData getStaticData() {
        StaticData staticData = loadStaticData();
        staticData.setAirline(loadAll(StaticData.AirlineBean.class));
        staticData.setCarbrand(loadAll(StaticData.CarbrandBean.class));
        staticData.setCarRentPrice(loadAll(StaticData.CarRentPriceBean.class));
        staticData.setCarType(loadAll(StaticData.CarTypeBean.class));
        staticData.setClassX(loadAll(StaticData.ClassBean.class));
        staticData.setCurrency(loadAll(StaticData.CurrencyBean.class));
        staticData.setEmployeeScale(loadAll(StaticData.EmployeeScaleBean.class));
        staticData.setEnterpriseType(loadAll(StaticData.EnterpriseTypeBean.class));
        staticData.setGrade(loadAll(StaticData.GradeBean.class));
        staticData.setHotelHome(loadAll(StaticData.HotelHomeBean.class));
        staticData.setHotelStar(loadAll(StaticData.HotelStarBean.class));
        staticData.setLocalTravel(loadAll(StaticData.LocalTravelBean.class));
        staticData.setOutTravel(loadAll(StaticData.OutTravelBean.class));
        staticData.setPaymentType(loadAll(StaticData.PaymentTypeBean.class));
        staticData.setPhysicalExamination(loadAll(StaticData.PhysicalExaminationBean.class));
        staticData.setStandard(loadAll(StaticData.StandardBean.class));
        staticData.setTrade(loadAll(StaticData.TradeBean.class));
        staticData.setUnit(loadAll(StaticData.UnitBean.class));
        staticData.setVehicleShift(loadAll(StaticData.VehicleShiftBean.class));
        return staticData;
    }
}
