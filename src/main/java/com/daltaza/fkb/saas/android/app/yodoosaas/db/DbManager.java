/*
 * Stores and reads cached reference data through ORMLite DAOs taken from the per-user
 * ExpensesDbHelper: expense standards with their bill standards, server addresses, currencies,
 * suppliers, cities grouped by parent code, and a pinyin-sorted city list. Saving replaces data
 * rather than merging it. Whole-table saves clear the table and then insert each item, while
 * cities replace only the rows under one parent code. The save and get methods synchronize on the
 * one shared instance and print and swallow any exception, so reads return an empty list, or null
 * for the single-city lookup, instead of throwing. release closes the helper and drops both
 * singletons, so the next getInstance starts fresh.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillStandard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.City;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CitySortModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesStandard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ServerAddress;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Supplier;

import java.util.ArrayList;
import java.util.List;

public class DbManager {

    private static DbManager instance;

    /**
     * Created on the first getDbHelper call and set back to null by release.
     */
    private ExpensesDbHelper dbHelper;
    private Context context;

    private DbManager(Context context) {
        this.context = context;
    }

    public static DbManager getInstance(Context context) {
        // The singleton keeps the application context, not the caller's context, because it
        // outlives any single screen.
        Context appContext = context.getApplicationContext();
        // Only the first call constructs the manager. Contexts passed on later calls are ignored.
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager(appContext);
                }
            }
        }

        return instance;
    }

    /**
     * 保存费用标准
     *
     * @param standards
     */
    public synchronized void saveStandards(List<ExpensesStandard> standards) {
        try {
            ConnectionSource cs = getDbHelper().getConnectionSource();
            // Both tables are cleared together, so no bill standards from an earlier save remain
            // beside the new expense standards. The clearing is skipped when the helper does not
            // report itself open.
            if (getDbHelper().isOpen()) {
                TableUtils.clearTable(cs, BillStandard.class);//清空原账单标准数据库
                TableUtils.clearTable(cs, ExpensesStandard.class);//清空原费用标准数据库
            }
            Dao<ExpensesStandard, Integer> standardDao = getDbHelper().getDao(ExpensesStandard.class);
            for (ExpensesStandard standard : standards) {
                // Each standard is inserted before its bill standards, so they have a stored row
                // to reference. A failure partway through leaves the tables holding only the rows
                // inserted up to that point.
                standardDao.create(standard);
                //保存费用标准下的账单标准
                List<BillStandard> billStandards = standard.getBillStandards();
                // This is a reentrant call: the monitor is already held. A null bill list throws
                // inside saveBillStandards and is caught there, so the loop goes on to the next
                // standard.
                saveBillStandards(standard, billStandards);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取费用标准
     *
     */
    public synchronized List<ExpensesStandard> getStandards() {
        return getAll(ExpensesStandard.class);
    }

    /**
     * 保存账单标准
     *
     * @param standard
     * @param billStandards
     */
    public synchronized void saveBillStandards(ExpensesStandard standard, List<BillStandard> billStandards) {
        try {
            Dao<BillStandard, Integer> dao = getDbHelper().getDao(BillStandard.class);
            for (BillStandard billStandard : billStandards) {
                billStandard.setStandard(standard);//设置账单标准的费用标准，保持数据库账单标准与费用标准的对应关系
                dao.create(billStandard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取费用标准下的账单标准
     *
     * @param standardId 费用标准Id
     */
    public synchronized List<BillStandard> getBillStandards(int standardId) {
        List<BillStandard> standards = null;
        try {
            // The string must match the column name that BillStandard's link to its standard maps
            // to. A mismatch lands in the catch and yields an empty list.
            standards = getDbHelper().getDao(BillStandard.class).queryBuilder().where().eq("standardId", standardId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers always get a list back, never null, even when the query failed.
        return standards == null ? new ArrayList<BillStandard>() : standards;
    }

    /**
     * 保存服务器地址
     *
     * @param serverAddresses 列表
     */
    public synchronized void saveServerAddresses(List<ServerAddress> serverAddresses) {
        // This replaces the whole table, so any address absent from the list is gone after the
        // call.
        saveAll(serverAddresses, ServerAddress.class);
    }

    /**
     * 获取服务器地址
     *
     * @return 列表
     */
    public synchronized List<ServerAddress> getServerAddresses() {
        return getAll(ServerAddress.class);
    }

    /**
     * 保存货币
     *
     * @param currencies 列表
     */
    public synchronized void saveCurrencies(List<Currency> currencies) {
        saveAll(currencies, Currency.class);
    }

    /**
     * 获取货币
     *
     * @return 列表
     */
    public synchronized List<Currency> getCurrencies() {
        return getAll(Currency.class);
    }

    /**
     * 保存供应商
     *
     * @param suppliers 列表
     */
    public synchronized void saveSuppliers(List<Supplier> suppliers) {
        saveAll(suppliers, Supplier.class);
    }

    /**
     * 获取供应商
     *
     * @return 列表
     */
    public synchronized List<Supplier> getSuppliers() {
        return getAll(Supplier.class);
    }

    /**
     * 保存城市
     *
     * @param parentCode 上级代码
     * @param cities     列表
     */
    public synchronized void saveCities(String parentCode, List<City> cities) {
        try {
            Dao<City, Integer> cityDao = getDbHelper().getDao(City.class);
            // Only rows under this parent code are deleted. Saving cities for "A" leaves those
            // stored under "B" untouched.
            DeleteBuilder<City, Integer> deleteBuilder = cityDao.deleteBuilder();
            deleteBuilder.where().eq("parentCode", parentCode);
            deleteBuilder.delete();
            for (City city : cities) {
                // The parent code is overwritten on each city, so the stored rows match the filter
                // that getCities later uses.
                city.setParentCode(parentCode);
                cityDao.create(city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取城市
     *
     * @param parentCode 上级代码
     * @return 列表
     */
    public synchronized List<City> getCities(String parentCode) {
        List<City> cities = null;
        try {
            cities = getDbHelper().getDao(City.class).queryBuilder().where().eq("parentCode", parentCode).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cities == null ? new ArrayList<City>() : cities;
    }

    /**
     * 保存拼音城市列表
     *
     * @param citySortModels 列表
     */
    public synchronized void saveCitySortModels(List<CitySortModel> citySortModels) {
        saveAll(citySortModels, CitySortModel.class);
    }

    /**
     * 获取拼音城市列表
     *
     * @return 列表
     */
    public synchronized List<CitySortModel> getCitySortModels() {
        return getAll(CitySortModel.class);
    }

    /**
     * 获取拼音城市实体
     *
     * @param code 代码
     * @return 城市实体
     */
    public synchronized CitySortModel getCitySortModel(String code) {
        CitySortModel citySortModel = null;
        try {
            // The result is null when no row has this code. When several rows match, the first one
            // returned is used.
            citySortModel = getDbHelper().getDao(CitySortModel.class).queryBuilder().where().eq("code", code).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return citySortModel;
    }

    /**
     * 保存单一表数据
     *
     * @param dataList 数据列表
     * @param cls      对象类
     * @param <T>      对象
     */
    public synchronized <T> void saveAll(List<T> dataList, Class<T> cls) {
        try {
            ConnectionSource cs = getDbHelper().getConnectionSource();
            // The table is cleared before any insert. An empty list therefore leaves it empty, and
            // a null list fails after the clear, with the exception swallowed and the table left
            // empty.
            TableUtils.clearTable(cs, cls);
            Dao<T, Integer> dao = getDbHelper().getDao(cls);
            for (T t : dataList) {
                dao.create(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单一表所有数据
     *
     * @param cls 对象类
     * @param <T> 对象
     * @return 数据列表
     */
    public synchronized <T> List<T> getAll(Class<T> cls) {
        List<T> results = null;
        try {
            // On failure, results stays null and is replaced by an empty list below.
            results = getDbHelper().getDao(cls).queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results == null ? new ArrayList<T>() : results;
    }

    /**
     * 释放单例
     */
    public synchronized void release() {
        // If no helper exists yet, getDbHelper creates one just so it can be closed.
        // ExpensesDbHelper.close also clears that helper's own singleton.
        getDbHelper().close();
        dbHelper = null;
        // After this call, the next getInstance builds a new manager, which in turn opens a helper
        // for the current user.
        instance = null;
    }

    /**
     * This method is not synchronized. It creates the helper lazily and returns the same one until
     * release runs.
     */
    public ExpensesDbHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = ExpensesDbHelper.getInstance(context);
        }
        return dbHelper;
    }

}
