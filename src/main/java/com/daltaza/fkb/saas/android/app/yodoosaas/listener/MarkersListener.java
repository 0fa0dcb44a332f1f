/*
 * Callback that receives a batch of AMap marker options once they are loaded.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.listener;

import com.amap.api.maps2d.model.MarkerOptions;

import java.util.List;

public interface MarkersListener {
    void onMarkersLoaded(List<MarkerOptions> markerOptionses);
}
