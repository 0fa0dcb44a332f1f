/*
 * Callback for a component that reports its current list of views and a changed position index.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.listener;

import android.view.View;

import java.util.ArrayList;

public interface ViewListCallback {
    void onViewsChanged(ArrayList<View> viewList);
    void onPositionChanged(int position);
}
