/*
 * Maps a settlement currency code to its display name from the settlement_currencies string array.
 * getInstance builds a new manager on every call and stores it in the static field.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

import android.content.Context;

import com.daltaza.fkb.saas.android.R;

public class SettlementCurrencyManager {
    private static SettlementCurrencyManager instance = null;
    private Context context = null;

    public static SettlementCurrencyManager getInstance(Context context) {
        instance = new SettlementCurrencyManager(context);
        return instance;
    }

    private SettlementCurrencyManager(Context context) {
        this.context = context;
    }

    /**
     * Code 1 (BILL_CURRENCY) takes the first array entry, and any other value, 0 included, takes
     * the second. The array therefore needs at least two entries.
     */
    public String getCurrencyName(int code) {
        String[] names = this.context.getResources().getStringArray(R.array.settlement_currencies);
        String name;
        if (code == CurrencyType.BILL_CURRENCY.getValue()) {
            name = names[0];
        } else {
            name = names[1];
        }
        return name;
    }

    public enum CurrencyType {
        BILL_CURRENCY(1),
        LOCAL_CURRENCY(0);

        private int value;

        private CurrencyType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
