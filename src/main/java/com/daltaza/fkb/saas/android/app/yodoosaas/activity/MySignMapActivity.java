/*
 * Shows one user's sign records for a chosen day as markers on an AMap map, with a pager of
 * matching item views below it. The day comes first from the "selectDate" intent extra and later
 * from a year-month-day picker. Each change of day calls showTimePicker, which fetches the records
 * into signCallback. The callback clears the old markers and pages, sets the pager's visibility,
 * and hands the list to a MapViewUtil, which reports back through onMarkersLoaded and
 * onViewsChanged. Tapping a marker moves the pager to the page whose index leads the marker's
 * title.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bigkoo.pickerview.TimePickerView;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.AttendanceApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.UserMySignData;
import com.daltaza.fkb.saas.android.app.yodoosaas.listener.MarkersListener;
import com.daltaza.fkb.saas.android.app.yodoosaas.listener.ViewListCallback;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.adapter.ViewPagerAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.MapViewUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MySignMapActivity extends ViewPageActivity implements AMap.OnMarkerClickListener, MarkersListener, ViewListCallback{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_my_map_mode);

        setLazyLoad(false);
    }

    /**
     * Set from the current user in initSelectedDate; stays 0 if that method throws before reaching
     * it.
     */
    private int userId;
    private User currentUser;
    /**
     * Date string in dateFormat, used for the fetch and the header; null until initSelectedDate
     * succeeds.
     */
    private String selectDate;

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(getString(R.string.sign_title_my_sign));
        setLeftText(getString(R.string.back));

        viewPager = findViewById(R.id.viewPager);
        dateText = findViewById(R.id.selectDate);
        mapView = findViewById(R.id.map);
        // The AMap MapView must receive onCreate with the saved state before getMap is called, so
        // this order is needed.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Read before the fetch because onSignListLoaded passes its small avatar to every page
        // view.
        currentUser = UserRepository.getInstance(getApplicationContext()).getCurrentUser();
        // The date must be set before showTimePicker, which sends selectDate as the fetch date.
        initSelectedDate();
        showTimePicker();
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Any failure, such as a missing or unparsable extra, is caught and printed; the header then
     * keeps its layout text and selectDate stays null, so showTimePicker passes null.
     */
    private void initSelectedDate() {
        try {
            String d = getIntent().getStringExtra("selectDate");
            // Parsing comes first so a bad string leaves selectDate unchanged; the header reads
            // the weekday, two spaces, then the date.
            String week = getWeekDay(dateFormat.parse(d));
            selectDate = d;
            dateText.setText(week + "  " + selectDate);
            userId = UserRepository.getInstance(this).getCurrentUser().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker arg0) {
        String[] titles = arg0.getTitle().split(",");
        int index = Integer.parseInt(titles[0]);
        viewPager.setCurrentItem(index);
        return false;
    }

    @Override
    public void onViewsChanged(ArrayList<View> views) {
        pageViews.clear();
        pageViews.addAll(views);
        pagerAdapter.notifyDataSetChanged();

        adjustViewPagerHeight();
    }

    @Override
    public void timeSelect(View view) {
        showDatePicker();
    }

    /**
     * The picker opens on today's date; a pick is applied only when SignUtils.isDateBeforeToday
     * accepts it, otherwise the current date and records stay as they are.
     */
    private void showDatePicker() {
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);

        pvTime.setTitle(getString(R.string.sign_lable_please_choose_time));
        pvTime.show();
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(            Date date) {
                if (!SignUtils.isDateBeforeToday(dateFormat.format(date))) {
                    return;
                }
                String week = getWeekDay(date);
                // The header and selectDate are updated before the refetch so the request uses the
                // new day.
                selectDate = dateFormat.format(date);
                dateText.setText(week + "  " + selectDate);
                showTimePicker();
            }
        });
    }

    /**
     * Despite its name, fetches the sign records for selectDate; results arrive in signCallback.
     */
    public void showTimePicker() {
        AttendanceApi.getInstance(context).fetchSignRecords("signin/findOneelf",selectDate,signCallback);

    }

    private HttpRequest.ResponseCallback<List<UserMySignData>> signCallback =new HttpRequest.ResponseCallback<List<UserMySignData>>() {
        @Override
        public void onSuccess(List<UserMySignData> data) {

            onSignListLoaded(data);
        }

        // On error the previous markers and pages are cleared, so none are shown for the new date.
        @Override
        public void onFailure(int statusCode, String errorMessage) {
            showError(statusCode, errorMessage);
            updateFooterVisibility(0);
            clearData();
            pageViews.clear();
            pagerAdapter.notifyDataSetChanged();
        }

        // Order matters: the old markers and list are cleared before the new ones are stored, and
        // the MapViewUtil listeners are set before addMarkers and loadItemViews so their results
        // reach onMarkersLoaded and onViewsChanged.
        public void onSignListLoaded(List<UserMySignData> data) {
            updateFooterVisibility(data.size());
            clearData();
            // signList now refers to the data list itself, so the next clearData empties that same
            // list.
            signList = data;
            if (data.size() == 0) {
                if (viewPager.getVisibility() == View.VISIBLE) {
                    viewPager.setVisibility(View.GONE);
                    Animation anim = AnimationUtils.loadAnimation(MySignMapActivity.this, R.anim.footer_disappear);
                    viewPager.startAnimation(anim);
                }
                // With no records for the day, a location request is started with
                // locationListener.
                SignUtils.requestLocation(getApplicationContext(), locationListener);
            } else {
                if (viewPager.getVisibility() == View.GONE) {
                    viewPager.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(MySignMapActivity.this, R.anim.footer_appear);
                    viewPager.startAnimation(anim);
                }
            }

            MapViewUtil mapViewUtil = new MapViewUtil(MySignMapActivity.this);
            mapViewUtil.setViewsReadyListener(MySignMapActivity.this);
            mapViewUtil.setMarkersLoadedListener(MySignMapActivity.this);
            mapViewUtil.addMarkers(data, aMap);
            mapViewUtil.loadItemViews(data, MySignMapActivity.this, viewPager, screenHeight, currentUser.getAvatarSmall());
        }
    };

    /**
     * Empties the record list and the collected marker options and removes every overlay from the
     * map; runs before each new result and on failure.
     */
    private void clearData(){

        signList.clear();
        markerOptions.clear();
        aMap.clear();

    }

    /**
     * Hides the pager with the disappear animation when count is 0 and shows it with the appear
     * animation otherwise; returns early if it is already in that state, so the animation does not
     * replay on every load.
     */
    private void updateFooterVisibility(int count) {
        if (count == 0) {
            if (viewPager.getVisibility() == View.GONE) {
                return;
            }

            viewPager.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.footer_disappear);
            viewPager.startAnimation(anim);
        } else {
            if (viewPager.getVisibility() == View.VISIBLE) {
                return;
            }

            viewPager.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.footer_appear);
            viewPager.startAnimation(anim);
        }
    }


    @Override
    public void onPositionChanged(int position) {

    }


    @Override
    public void onMarkersLoaded(List<MarkerOptions> options) {
            markerOptions.addAll(options);

    }
}
