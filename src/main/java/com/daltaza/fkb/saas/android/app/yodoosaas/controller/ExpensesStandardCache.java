/*
 * Keeps an in-memory copy of expense standards keyed by template code, plus each template's bill
 * standards keyed by currency and city level. The single instance is seeded from DataCache when it
 * is first created. loadExpensesStandards and loadExpensesStandard then query the server, merge
 * the returned list through cacheExpensesStandards and report to the caller's callback.
 * getExpensesStandard, getUnitName and isInvoiceRequired only read the maps and return null or
 * false for a template that is not cached. reset drops the instance, so the next getInstance
 * builds a new one from DataCache.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

import android.annotation.SuppressLint;
import android.content.Context;

import com.daltaza.fkb.saas.android.app.base.ErrorCodes;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillStandard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesStandard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 费用标准
 */
public class ExpensesStandardCache {
    private Context context;
    /**
     * Maps template code to expense standard; a later standard with the same code replaces the
     * earlier one.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, ExpensesStandard> expensesStandards = new HashMap<>();
    /**
     * Maps template code to a map from buildKey(currency, cityLevel) to bill standard;
     * cacheExpensesStandards fills it alongside expensesStandards.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Map<String, BillStandard>> billStandards = new HashMap<>();

    private static ExpensesStandardCache instance = null;

    /**
     * Joins currency and city level with the literal "level", e.g. "CNY" and 2 give "CNYlevel2";
     * lookups into getBillStandards must build keys the same way.
     */
    public static String buildKey(String currency, int cityLevel) {
        return currency + "level" + cityLevel;
    }

    /**
     * Seeds both maps from the locally stored list, so reads work before any network load.
     */
    private ExpensesStandardCache(Context context) {
        this.context = context;
        cacheExpensesStandards(DataCache.getInstance(context).loadExpensesStandards());
    }


    public static void reset() {
        instance = null;
    }
    /**
     * Not synchronized, so the instance is meant to be created from one thread; the context given
     * on the first call is kept for later API calls.
     */
    public static ExpensesStandardCache getInstance(Context context) {
        if (instance == null) {
            instance = new ExpensesStandardCache(context);
        }
        return instance;
    }

    /**
     * Returns the live map rather than a copy, so callers see later loads and clears.
     */
    public Map<Integer, Map<String, BillStandard>> getBillStandards() {
        return billStandards;
    }

    public ExpensesStandard getExpensesStandard(int templateCode) {
        return expensesStandards.get(templateCode);
    }

    public void loadExpensesStandards( final HttpRequest.HttpCallback<List<ExpensesStandard>> callback) {
        // Both maps are cleared before the request is sent, so until it answers, and after a
        // failure, every lookup returns null.
        expensesStandards.clear();
        billStandards.clear();

        DaltazaSaasApi.getInstance(context).queryExpensesStandardList(new HttpRequest.HttpCallback<List<ExpensesStandard>>() {
            @Override
            public void onSuccess(List<ExpensesStandard> standards) {
                handleStandards(standards);
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }

            // Caches the list, then reports success only for a non-empty list; an empty list
            // reaches the callback as failure code 1004 with the message ErrorCodes supplies for
            // it.
            public void handleStandards(List<ExpensesStandard> standards) {
                cacheExpensesStandards(standards);
                if (callback != null) {
                    if (standards.size() > 0) {
                        callback.onSuccess(standards);
                    } else {
                        callback.onFailure(1004
                                , ErrorCodes.BaseConfig.ErrorMessages.getMessage(1004));
                    }
                }
            }
        });
    }

    /**
     * A cached standard is passed to the callback at once, but the server is still queried, so the
     * callback can receive onSuccess twice, or onSuccess followed by onFailure.
     */
    public void loadExpensesStandard(final int templateCode, final HttpRequest.HttpCallback<ExpensesStandard> callback) {
        final ExpensesStandard standard = getExpensesStandard(templateCode);
        if (standard != null) {
            if (callback != null) {
                callback.onSuccess(standard);
            }
        }
        DaltazaSaasApi.getInstance(context).queryExpensesStandardList(new HttpRequest.HttpCallback<List<ExpensesStandard>>() {
            @Override
            public void onSuccess(List<ExpensesStandard> standards) {
                handleStandards(standards);
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }

            public void handleStandards(List<ExpensesStandard> standards) {
                // Unlike loadExpensesStandards, nothing is cleared first: the fresh list is merged
                // over the current maps and the template is looked up again.
                cacheExpensesStandards(standards);
                ExpensesStandard theStandard = getExpensesStandard(templateCode);
                if (callback != null) {
                    if (theStandard != null) {
                        callback.onSuccess(theStandard);
                    } else {
                        callback.onFailure(1004
                                , ErrorCodes.BaseConfig.ErrorMessages.getMessage(1004));
                    }
                }
            }
        });
    }

    /**
     * A null list changes nothing; entries are added or replaced, never removed.
     */
    private void cacheExpensesStandards(List<ExpensesStandard> standards) {
        if (standards != null) {
            for (ExpensesStandard expensesStandard : standards) {
                expensesStandards.put(expensesStandard.getTempCode(), expensesStandard);

                int templateCode = expensesStandard.getTempCode();
                // An existing inner map is reused, so bill standards from an earlier load stay
                // unless a new one has the same key.
                Map<String, BillStandard> cityLevelMap = billStandards.get(templateCode);
                if (cityLevelMap == null) {
                    cityLevelMap = new HashMap<>();
                }
                List<BillStandard> items = expensesStandard.getBillStandards();
                if (items != null) {
                    for (BillStandard billStandard : items) {
                        cityLevelMap.put(buildKey(billStandard.getCurrency(), billStandard.getCityLevel()), billStandard);
                    }
                }
                billStandards.put(templateCode, cityLevelMap);
            }
        }
    }

    public String getUnitName(int templateCode) {
        ExpensesStandard standard = expensesStandards.get(templateCode);
        return standard != null ? standard.getUnitName() : null;
    }

    public boolean isInvoiceRequired(int templateCode) {
        ExpensesStandard standard = expensesStandards.get(templateCode);
        // Only an ifInvoice value of exactly 1 counts; a missing template also gives false.
        return standard != null && standard.getIfInvoice() == 1;
    }
}
