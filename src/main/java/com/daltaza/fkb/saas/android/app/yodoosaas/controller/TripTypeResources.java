/*
 * Maps a numeric trip type to a small icon and a label resource: 1 gives the train resources, 2
 * flight and 3 hotel, and any other value falls back to the train resources. The eagerly built
 * static instance is the only one and is reached through getInstance.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

import com.daltaza.fkb.saas.android.R;

/**
 * Description: 行程类型资源匹配
 */
public class TripTypeResources {
    private static TripTypeResources instance = new TripTypeResources();

    private TripTypeResources() {
    }

    public static TripTypeResources getInstance() {
        return instance;
    }

    /**
     * Both methods use the same three codes, so a new trip type has to be added to both.
     */
    public int getSmallIconRes(int tripType) {
        if (tripType == 1) {
            return R.drawable.img_train_small;
        } else if (tripType == 2) {
            return R.drawable.img_flight_small;
        } else if (tripType == 3) {
            return R.drawable.img_hotel_small;
        } else {
            return R.drawable.img_train_small;
        }
    }

    public int getSmallLabelRes(int tripType) {
        if (tripType == 1) {
            return R.string.lable_train_small;
        } else if (tripType == 2) {
            return R.string.lable_flight_small;
        } else if (tripType == 3) {
            return R.string.lable_hotel_small;
        } else {
            return R.string.lable_train_small;
        }
    }
}
