/*
 * Caches Currency objects by code and by numeric id, first from DataCache's stored list and then
 * from the server when a lookup misses. Lookups report through callbacks: a hit calls onSuccess
 * before the method returns, and a miss calls queryCurrencyList and answers once that list
 * arrives. ChatSdkHelper drops the singleton at logout, so the next getInstance reloads the maps
 * from DataCache.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

import android.content.Context;
import android.util.SparseArray;

import com.daltaza.fkb.saas.android.app.base.ErrorCodes;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrencyManager {
    private static CurrencyManager instance = null;
    private Context context = null;
    /**
     * Both maps start from the same stored list but are topped up separately: a miss on a code
     * adds only to this map, and a miss on an id adds only to currencyById.
     */
    private Map<String, Currency> currencyByCode = new HashMap<>();
    private SparseArray<Currency> currencyById = new SparseArray();

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Not synchronized. The context from the first call is kept until clearInstance runs.
     */
    public static CurrencyManager getInstance(Context context){
        if (instance == null) {
            instance = new CurrencyManager(context);
        }
        return instance;
    }

    private CurrencyManager(Context context) {
        this.context = context;
        List<Currency> currencies = DataCache.getInstance(this.context).loadCurrencies();
        for (Currency currency : currencies) {
            this.currencyByCode.put(currency.getCode(), currency);
            this.currencyById.put(currency.getId(), currency);
        }
    }

    /**
     * For a code already in the map, the callback succeeds before this returns. For a missing
     * code, the whole list is fetched, merged into the map by code and looked up again. If the
     * code is still absent, the callback fails with 1004 and the message ErrorCodes gives for it.
     */
    public void getByCode(final String code, final HttpRequest.HttpCallback<Currency> callback) {
        Currency currency = this.currencyByCode.get(code);
        if (currency != null) {
            if (callback != null) {
                callback.onSuccess(currency);
            }
        } else {
            DaltazaSaasApi daltazaSaasApi = DaltazaSaasApi.getInstance(this.context);
            HttpRequest.ResponseCallback<List<Currency>> responseCallback = new HttpRequest.ResponseCallback<List<Currency>>() {
                @Override
                public void onSuccess(List<Currency> result) {
                    onCurrenciesLoaded(result);
                }

                // A later currency with the same code overwrites an earlier one.
                public void onCurrenciesLoaded(List<Currency> currencies) {
                    for (Currency cy : currencies) {
                        currencyByCode.put(cy.getCode(), cy);
                    }

                    Currency cy = currencyByCode.get(code);
                    if (callback != null) {
                        if (cy != null) {
                            callback.onSuccess(cy);
                        } else {
                            callback.onFailure(1004, ErrorCodes.BaseConfig.ErrorMessages.getMessage(1004));
                        }
                    }
                }

                // Server errors are passed on unchanged, and nothing is cached on failure.
                @Override
                public void onFailure(int code, String reason) {
                    if (callback != null) {
                        callback.onFailure(code, reason);
                    }
                }
            };
            daltazaSaasApi.queryCurrencyList(responseCallback);
        }
    }

    /**
     * Same flow as getByCode but keyed on getId, and it reports through a ResponseCallback.
     */
    public void getById(final int id, final HttpRequest.ResponseCallback<Currency> callback) {
        Currency currency = this.currencyById.get(id);
        if (currency != null) {
            if (callback != null) {
                callback.onSuccess(currency);
            }
        } else {
            DaltazaSaasApi daltazaSaasApi = DaltazaSaasApi.getInstance(this.context);
            HttpRequest.ResponseCallback<List<Currency>> responseCallback = new HttpRequest.ResponseCallback<List<Currency>>() {
                @Override
                public void onSuccess(List<Currency> result) {
                    onCurrenciesLoaded(result);
                }

                public void onCurrenciesLoaded(List<Currency> currencies) {
                    for (Currency cy : currencies) {
                        currencyById.put(cy.getId(), cy);
                    }

                    Currency cy = currencyById.get(id);
                    if (callback != null) {
                        if (cy != null) {
                            callback.onSuccess(cy);
                        } else {
                            callback.onFailure(1004, ErrorCodes.BaseConfig.ErrorMessages.getMessage(1004));
                        }
                    }
                }

                @Override
                public void onFailure(int code, String reason) {
                    if (callback != null) {
                        callback.onFailure(code, reason);
                    }
                }
            };
            daltazaSaasApi.queryCurrencyList(responseCallback);
        }
    }
}
