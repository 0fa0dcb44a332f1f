/*
 * Puts DbManager behind a process-wide singleton, with typed save and load calls for expense
 * standards, server addresses, currencies, suppliers, cities and city groupings. The instance
 * keeps the application context, and the DbManager is fetched on first use and shared in a static
 * field. releaseInstance releases that DbManager and forgets both, so the next getInstance starts
 * fresh. City groups are flattened to CitySortModel rows when saved and rebuilt by spell head when
 * loaded.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

import android.content.Context;

import com.daltaza.fkb.saas.android.app.yodoosaas.db.DbManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillStandard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.City;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CityList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CitySortModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesStandard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ServerAddress;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Supplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCache {
    private static DataCache instance;
    private Context context;
    private static DbManager dbHelper;
    private long lastUsedTime;

    /**
     * Creates the instance with double-checked locking on the class. It stores the application
     * context, so a passed Activity is not held.
     */
    public static DataCache getInstance(Context ctx) {
        Context context = ctx.getApplicationContext();
        if (DataCache.instance == null) {
            synchronized (DataCache.class) {
                if (DataCache.instance == null) {
                    DataCache.instance = new DataCache(context);
                }
            }
        }
        DataCache.instance.lastUsedTime = 0L;
        return DataCache.instance;
    }

    private DataCache(Context context) {
        this.context = context;
    }

    public void saveExpensesStandards(List<ExpensesStandard> standards) {
        getDatabase(this.context).saveStandards(standards);
    }

    /**
     * Gives each standard its bill standards from a second query keyed by its _id. A null list
     * from the database is returned as null.
     */
    public List<ExpensesStandard> loadExpensesStandards() {
        List<ExpensesStandard> standards = getDatabase(this.context).getStandards();
        if (standards != null) {
            for (ExpensesStandard standard : standards) {
                standard.setBillStandards(loadBillStandards(standard.get_id()));
            }
        }
        return standards;
    }

    public synchronized List<BillStandard> loadBillStandards(int standardId) {
        return getDatabase(this.context).getBillStandards(standardId);
    }

    public void saveServerAddresses(List<ServerAddress> addresses) {
        getDatabase(this.context).saveServerAddresses(addresses);
    }

    public List<ServerAddress> loadServerAddresses() {
        List<ServerAddress> addresses = getDatabase(this.context).getServerAddresses();
        return addresses;
    }

    public void saveCurrencies(List<Currency> currencies) {
        getDatabase(this.context).saveCurrencies(currencies);
    }

    public List<Currency> loadCurrencies() {
        List<Currency> currencies = getDatabase(this.context).getCurrencies();
        return currencies;
    }

    public void saveSuppliers(List<Supplier> suppliers) {
        getDatabase(this.context).saveSuppliers(suppliers);
    }

    public List<Supplier> loadSuppliers() {
        List<Supplier> suppliers = getDatabase(this.context).getSuppliers();
        return suppliers;
    }

    public void saveCities(String version, List<City> cities) {
        getDatabase(this.context).saveCities(version, cities);
    }

    public List<City> loadCities(String version) {
        List<City> cities = getDatabase(this.context).getCities(version);
        return cities;
    }

    /**
     * Saves only the nested models, not each CityList's own spell head, because loadCityLists
     * rebuilds the groups from each model's getSpellHead. A CityList with a null list adds
     * nothing.
     */
    public synchronized void saveCityLists(List<CityList> cityLists) {
        List<CitySortModel> sortModels = new ArrayList<>();
        for (CityList cityList : cityLists) {
            List<CitySortModel> list = cityList.getList();
            if (list != null) {
                sortModels.addAll(list);
            }
        }
        saveCitySortModels(sortModels);
    }

    public CitySortModel loadCitySortModel(String cityId) {
        return getDatabase(this.context).getCitySortModel(cityId);
    }

    public synchronized void saveCitySortModels(List<CitySortModel> citySortModels) {
        getDatabase(this.context).saveCitySortModels(citySortModels);
    }

    /**
     * Example: models m1 with head A, m2 with head B and m3 with head A give two lists, A [m1, m3]
     * and B [m2]. A model equal to one already in its group is skipped. The groups come from a
     * HashMap, so their order is not sorted.
     */
    public synchronized List<CityList> loadCityLists() {
        List<CitySortModel> sortModels = getDatabase(this.context).getCitySortModels();
        Map<String, CityList> dataMap = new HashMap<>();
        for (CitySortModel model : sortModels) {
            String cityPellHead = model.getSpellHead();
            List<CitySortModel> list = new ArrayList<>();
            CityList cityList = new CityList();
            if (dataMap.containsKey(cityPellHead)) {
                cityList = dataMap.get(cityPellHead);
                list = cityList.getList();
            }
            if (list != null && !list.contains(model)) {
                list.add(model);
            }
            cityList.setPellHead(cityPellHead);
            cityList.setList(list);
            dataMap.put(cityPellHead, cityList);
        }

        List<CityList> cityLists = new ArrayList<>(dataMap.values());
        return cityLists;
    }

    /**
     * Uses the cost project of the ExpensesStandardCache entry when one exists for the id.
     * Otherwise it falls back to the name of CostCateManager's cost category.
     */
    public String getExpenseProjectName(int costCategoryId) {
        ExpensesStandard standard = ExpensesStandardCache.getInstance(context).getExpensesStandard(costCategoryId);
        String expensesName;
        if (standard == null) {
            expensesName = CostCateManager.create(context).getCostCateById(costCategoryId).getName();

        } else {
            expensesName = standard.getCostProject();
        }
        return expensesName;
    }

    /**
     * Releases the shared DbManager before nulling it, so the next getDatabase call asks
     * DbManager.getInstance again.
     */
    public static void releaseInstance() {
        if (DataCache.dbHelper != null) {
            DataCache.dbHelper.release();
        }

        DataCache.dbHelper = null;
        DataCache.instance = null;
    }

    private static DbManager getDatabase(Context context) {
        if (DataCache.dbHelper == null) {
            DataCache.dbHelper = DbManager.getInstance(context);
        }
        return DataCache.dbHelper;
    }
}
