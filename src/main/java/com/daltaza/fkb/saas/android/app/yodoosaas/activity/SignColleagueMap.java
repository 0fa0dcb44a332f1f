/*
 * The inherited fields (viewPager, mapView, aMap, pageViews, signList, markerOptions, dateFormat,
 * pagerAdapter) come from ViewPageActivity, and this class fills and drives them. loadSigns
 * formats the day, updates the date label and requests the colleagues' records. The callback
 * flattens them into the records that carry coordinates, then MapViewUtil adds markers and builds
 * pager pages, which come back through onViewsChanged and onMarkersLoaded. Tapping a marker turns
 * the pager to that record, and the date picker reloads whenever SignUtils.isDateBeforeToday
 * accepts the chosen day.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bigkoo.pickerview.TimePickerView;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.AttendanceApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.UserMySignData;
import com.daltaza.fkb.saas.android.app.yodoosaas.listener.MarkersListener;
import com.daltaza.fkb.saas.android.app.yodoosaas.listener.ViewListCallback;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.adapter.ViewPagerAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.MapViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The sign records of the chosen colleagues ("colleages", their ids joined by commas) on one day
 * ("date", yyyy-MM-dd, today when absent) as map markers, with a pager of the records below.
 */
public class SignColleagueMap extends ViewPageActivity implements AMap.OnMarkerClickListener, MarkersListener, ViewListCallback {

    private String colleagueIds;
    /**
     * The yyyy-MM-dd day that is shown and requested; loadSigns overwrites it.
     */
    private String selectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_my_map_mode);
        setTitle(R.string.sign_title_colleagues_sign);
        setBackText(R.string.back);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.viewPager);
        dateText = findViewById(R.id.selectDate);
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // The saved state must reach the MapView before its map is fetched.
        aMap = mapView.getMap();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        colleagueIds = getIntent().getStringExtra("colleages");
        selectedDate = getIntent().getStringExtra("date");
        // The adapter shows pageViews, which is refilled in place so the same adapter stays valid.
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        Date date = new Date();
        // An unparsable date is only logged, and date keeps today's value.
        try {
            if (!TextUtils.isEmpty(selectedDate)) {
                date = dateFormat.parse(selectedDate);
            }
        } catch (Exception e) {
            log("date: " + selectedDate);
        }
        loadSigns(date);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        viewPager.setOnPageChangeListener(this);
        setPageListener(this);
        setTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Days after today have no records yet.
                if (SignUtils.isDateBeforeToday(dateFormat.format(date))) {
                    loadSigns(date);
                }
            }
        });
    }

    private void loadSigns(Date date) {
        selectedDate = dateFormat.format(date);
        dateText.setText(getWeekDay(date) + "  " + selectedDate);
        // The comma-joined ids go to the server unchanged.
        AttendanceApi.getInstance(this).fetchSignRecordsForUsers("signin/findColleague", selectedDate, colleagueIds, signCallback);
    }

    private HttpRequest.HttpCallback<List<UserMySignData>> signCallback = new HttpRequest.HttpCallback<List<UserMySignData>>() {
        @Override
        public void onSuccess(List<UserMySignData> colleagues) {
            // Each colleague's day holds his records in signList; the map shows those with a place.
            List<UserMySignData> records = new ArrayList<>();
            // Records without latitude or longitude text are left out, so the markers and pages
            // hold only records that can be mapped.
            for (UserMySignData colleague : colleagues) {
                if (colleague.getSignList() == null) {
                    continue;
                }
                for (UserMySignData record : colleague.getSignList()) {
                    if (!TextUtils.isEmpty(record.getLatitude()) && !TextUtils.isEmpty(record.getLongitude())) {
                        records.add(record);
                    }
                }
            }
            // The old records, markers and map overlays are cleared before the new day's are
            // added.
            signList.clear();
            markerOptions.clear();
            aMap.clear();
            signList.addAll(records);
            viewPager.setVisibility(records.isEmpty() ? View.GONE : View.VISIBLE);
            if (records.isEmpty()) {
                // With no records, the device location is requested through the inherited
                // locationListener, and the pager is emptied and hidden.
                SignUtils.requestLocation(getApplicationContext(), locationListener);
                pageViews.clear();
                pagerAdapter.notifyDataSetChanged();
                return;
            }
            MapViewUtil mapViewUtil = new MapViewUtil(SignColleagueMap.this);
            mapViewUtil.setViewsReadyListener(SignColleagueMap.this);
            mapViewUtil.setMarkersLoadedListener(SignColleagueMap.this);
            mapViewUtil.addMarkers(records, aMap);
            mapViewUtil.loadItemViews(records, SignColleagueMap.this, viewPager, screenHeight, null);
        }

        @Override
        public void onFailure(int code, String message) {
            showError(code, message);
        }
    };

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker title's first comma-separated field is read as the page index; a title
        // "2,..." turns to page 2.
        viewPager.setCurrentItem(Integer.parseInt(marker.getTitle().split(",")[0]));
        // Returning false keeps the map's default marker handling.
        return false;
    }

    @Override
    public void onViewsChanged(ArrayList<View> views) {
        pageViews.clear();
        pageViews.addAll(views);
        pagerAdapter.notifyDataSetChanged();
        // The pager height is refitted once the new pages are in place.
        adjustViewPagerHeight();
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onMarkersLoaded(List<MarkerOptions> options) {
        // Markers are kept in the inherited markerOptions list, which the callback clears on each
        // reload.
        markerOptions.addAll(options);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
