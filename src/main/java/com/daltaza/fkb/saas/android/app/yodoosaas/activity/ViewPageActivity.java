/*
 * Base activity for sign-in screens that keep a pager of sign records in step with markers on a 2D
 * AMap map. The fields it reads, such as viewPager, aMap, pageViews and markerOptions, are public
 * and are not filled here, so they must be set before the pager or the map calls back. Selecting a
 * page moves the map to the matching marker and redraws every marker, giving the selected one a
 * time-marker bitmap and the highest z-index. When the map asks for a marker's info window,
 * getInfoWindow finds that marker's page from the index in its title. Page changes and picked
 * dates are passed out through the listeners set by setPageListener and setTimeSelectListener.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bigkoo.pickerview.TimePickerView;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.UserMySignData;
import com.daltaza.fkb.saas.android.app.yodoosaas.listener.ViewListCallback;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.adapter.ViewPagerAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.MapViewUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.CustomViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 签到ViewPager、Map的基类
 *
 */
@SuppressLint("SimpleDateFormat")
public class ViewPageActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, AMap.InfoWindowAdapter {
    /**
     * Base for sign-in pages that pair a ViewPager of sign records with a map. Page i corresponds
     * to markerOptions i. A marker title holds comma-separated fields: page index, type, time
     * text, state.
     */
    public ViewPagerAdapter pagerAdapter;
    public MapView mapView;
    public CustomViewPager viewPager;
    public TextView dateText;
    public AMap aMap;
    /**
     * Created on the first getInfoWindow call and reused after that; it is an empty TextView on a
     * transparent background, so no info window content is visible.
     */
    public TextView infoWindowView;
    /**
     * Display height in pixels, read in onCreate; adjustViewPagerHeight uses a quarter of it.
     */
    public int screenHeight;
    public List<UserMySignData> signList = new ArrayList<UserMySignData>();  //每天的签到列表
    public ArrayList<View> pageViews = new ArrayList<View>();//ViewPager的 子view
    public List<MarkerOptions> markerOptions = new ArrayList<>();
    public ViewListCallback pageListener;
    public com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener timeSelectListener;
    
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Moves the map to each successful location fix at zoom 17; a null location or a non-zero
     * error code is ignored.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation == null || amapLocation.getErrorCode() != 0) {
                return;
            }
            double geoLat = amapLocation.getLatitude();
            double geoLng = amapLocation.getLongitude();
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoLat, geoLng), 17.0F));
        }
    };


    /** Lazy loading off keeps every page of the pager created, not only those next to the shown one. */
    public void setLazyLoad(boolean lazyLoad) {
        viewPager.setOffscreenPageLimit(lazyLoad ? 1 : Integer.MAX_VALUE / 2);
    }

    /**
     * Notified with the new position each time a page is selected.
     */
    public void setPageListener(ViewListCallback listener) {
        this.pageListener = listener;
    }

    /**
     * Receives the date chosen in the picker opened by timeSelect; without a listener the choice
     * is dropped.
     */
    public void setTimeSelectListener(com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取屏幕高度
        screenHeight = ((WindowManager) getApplicationContext().getSystemService("window")).getDefaultDisplay().getHeight();

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions past the end of the marker list are ignored; for example, with 3 markers a
        // position of 3 is greater than 2 and returns here.
        if (position > markerOptions.size() - 1) {
            //报错情况
            return;
        }
        MarkerOptions options = markerOptions.get(position);
        String titile = options.getTitle();
        String[] infos = titile.split(",");
        //设置地图中心点为当前点
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(options.getPosition(), aMap.getCameraPosition().zoom));
        // The listener is told the position after the map has started moving, and before the
        // markers are redrawn.
        if (pageListener != null) {
            pageListener.onPositionChanged(position);
        }
        //刷新地图
        aMap.clear();

        // After clear(), every marker is added back from its stored options, which are changed in
        // place, so the zIndex and icon set here stay on them until a later selection overwrites
        // them.
        for (int i = 0; i < markerOptions.size(); i++) {
            options = markerOptions.get(i);
            infos = options.getTitle().split(",");
            // Title field 1 is the type, field 3 the state and field 2 the time text; a title with
            // fewer than four fields, or a non-numeric type or state, throws here.
            int type = Integer.parseInt(infos[1]);
            int state = Integer.parseInt(infos[3]);
            if (i == position) {
                //当前选中地图上标志点
                int resId = MapViewUtil.getMarkerIconRes(type, state);
                // A z-index of 999, against 0 for every other marker, draws the selected marker
                // above the rest.
                options.zIndex(999);

                //将bitmap 与 时间绘制到一起
                Bitmap bitmap = MapViewUtil.createTimeMarkerBitmap(resId, infos[2]);
                // If no bitmap comes back, these options keep whatever icon they already had.
                if (bitmap != null)
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            } else {
                // Markers that are not selected use the plain sign-in icon for their type and
                // state.
                int resId = MapViewUtil.getSignInIconRes(type, state);
                options.zIndex(0);
                options.icon(BitmapDescriptorFactory.fromResource(resId));
            }

            aMap.addMarker(options);

        }
    }

    //设置
    public void adjustViewPagerHeight() {
        // Sets the pager to a quarter of the screen height, for example 480 px on a 1920 px
        // display; screenHeight is 0 if this runs before onCreate.
        ViewGroup.LayoutParams para;
        para = viewPager.getLayoutParams();
        para.height = screenHeight / 4;
        viewPager.setLayoutParams(para);
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    /**
     * Gives the marker the highlighted time icon and moves the map to it; the time text comes from
     * that page's signins_map_time view, not from the title as it does in onPageSelected.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        String info = marker.getTitle();
        String[] infos = info.split(",");
        // Title field 0 is the page index, and it must be a valid index into pageViews.
        int index = Integer.parseInt(infos[0]);
        //获取当前的view
        View view = pageViews.get(index);
        TextView tv = (TextView) view.findViewById(R.id.signins_map_time);
        int type = Integer.parseInt(infos[1]);
        int state = Integer.parseInt(infos[3]);
        //将bitmap 与 时间绘制到一起
        int iconRes = MapViewUtil.getMarkerIconRes(type, state);
        Bitmap bitmap = MapViewUtil.createTimeMarkerBitmap(iconRes, tv.getText().toString());
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        //设置地图中心点为当前点
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), aMap.getCameraPosition().zoom));

        if (infoWindowView == null) {
            infoWindowView = new TextView(getApplicationContext());
            infoWindowView.setBackgroundColor(getApplication().getResources().getColor(android.R.color.transparent));
        }

        return infoWindowView;
    }

    /**
     * 根据日期获取当前周
     *
     * @param date :日期
     */
    public String getWeekDay(Date date) {
        String[] weekDays = getResources().getStringArray(R.array.week_days_value);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so w runs from 0 to 6; for example, a
        // Monday gives 2 - 1 = 1, and week_days_value needs seven entries starting with Sunday.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * 日期选择监听
     */
    public void timeSelect(View view) {
        showTimePicker();
    }

    /**
     * 显示日期选择器
     */
    private void showTimePicker() {
        // Builds a new year-month-day picker on every call, starting at today, not cyclic and
        // cancellable, and forwards the chosen date to timeSelectListener.
        TimePickerView pvTime = new TimePickerView(this,
                TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);

        pvTime.setCancelable(true);
        pvTime.setTitle(getResources().getString(R.string.sign_lable_please_choose_time));
        pvTime.show();
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                if (timeSelectListener != null)
                    timeSelectListener.onTimeSelect(date);
            }
        });
    }

    @Override
    public void initListeners(Bundle arg0) {

    }

    @Override
    public void initViews(Bundle arg0) {

    }

    @Override
    public void initData(Bundle arg0) {

    }

}
