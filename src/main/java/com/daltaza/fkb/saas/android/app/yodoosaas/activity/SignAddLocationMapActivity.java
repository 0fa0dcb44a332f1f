/*
 * initData selects the point passed in, if there is one. It starts a high-accuracy location client
 * when nothing was passed or a scope is in force. The first good fix sets origin and stops the
 * client. Map taps and list taps also go through select, which redraws the map. For every pick
 * except list rows, select also starts a nearby search, and the results refill the list through
 * onPoiSearched. The callbacks share the fields selected, selectedTitle and origin. The MapView is
 * kept in step by the activity lifecycle methods at the end.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.adapter.PoiSearchAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.ArrayList;

/**
 * Picks a location on the map: the one passed in ("latitude", "longitude", "address") or else the
 * device's current location, a tap on the map, or a place of the nearby / searched list. The name
 * can be edited. "Sure" returns result code 1 with "location", "locationTitle", "latitude" and
 * "longitude". With a scope (metres) set, only points that near the current location can be chosen.
 */
public class SignAddLocationMapActivity extends BaseActivity implements AMapLocationListener,
        AMap.OnMapClickListener, PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener {

    /** Nearby places are searched within this radius (metres) when no scope is set. */
    private static final int NEARBY_RADIUS = 1000;

    /**
     * These view fields are filled by view id through FieldIndex; this class never calls
     * findViewById for them.
     */
    @FieldIndex(index = R.id.map)
    private MapView mapView;
    @FieldIndex(index = R.id.et_sign_location_search)
    private EditText searchEdit;
    @FieldIndex(index = R.id.et_sign_location_address)
    private EditText addressEdit;
    @FieldIndex(index = R.id.lv_sign_poi)
    private ListView poiList;

    private Button sureButton;
    private AMap aMap;
    private AMapLocationClient locationClient;
    /** Largest distance (metres) from the current location that may be chosen; 0: any. */
    protected int scope;
    /** The current location, centre of the scope. */
    private LatLng origin;
    /**
     * The point that Sure returns. It is null until something is chosen, and Sure refuses a null
     * point.
     */
    private LatLng selected;
    /**
     * Returned as locationTitle. A map tap sets it to an empty string, so Sure then falls back to
     * the address text.
     */
    private String selectedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_add_location_map);
        // The title reflects scope as it stands when onCreate runs. A later change to scope does
        // not update it.
        setTitle(scope > 0 ? R.string.sign_title_fine_tuning : R.string.sign_title_choose_location);
        setBackText(R.string.sign_btn_back);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        sureButton = getRightButton();
        sureButton.setText(R.string.sign_sure);
        sureButton.setVisibility(View.VISIBLE);
        // The MapView needs the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        // (0, 0) counts as "no point passed", because both extras default to 0.
        if (latitude != 0 || longitude != 0) {
            String address = getIntent().getStringExtra("address");
            // The passed address serves as both the editable text and the title.
            select(new LatLng(latitude, longitude), address, address, true);
        }
        // With a scope in force, the current location is still needed even when a point was
        // passed, because it is the centre of the allowed circle.
        if (selected == null || scope > 0) {
            locationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(true);
            // The client polls every 2000 ms until onLocationChanged gets a fix with error code 0
            // and stops it.
            option.setInterval(2000);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(this);
            locationClient.startLocation();
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        aMap.setOnMapClickListener(this);
        poiList.setOnItemClickListener(this);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = addressEdit.getText().toString().trim();
                // The user may have cleared the name field, so both a point and a non-empty name
                // are required.
                if (selected == null || TextUtils.isEmpty(address)) {
                    showToast(R.string.hint_chosen_work_map_location);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("location", address);
                intent.putExtra("locationTitle", TextUtils.isEmpty(selectedTitle) ? address : selectedTitle);
                intent.putExtra("latitude", selected.latitude);
                intent.putExtra("longitude", selected.longitude);
                // Result code 1 is used rather than RESULT_OK (-1), so the caller must check for
                // 1.
                setResult(1, intent);
                finish();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    // A keyword search is bounded around the selected point. With nothing selected
                    // and no scope, it runs with no bound.
                    searchPlaces(keyword, selected);
                }
                // Returning true consumes every editor action, even one with an empty keyword.
                return true;
            }
        });
    }

    /** The first good fix is the current location: it is chosen, and the places near it listed. */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Failed fixes are ignored, and the client keeps polling.
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        // The client stops on the first good fix, so origin stays fixed for the rest of the
        // screen's life.
        stopLocation();
        String address = location.getAddress();
        if (TextUtils.isEmpty(address)) {
            // When no full address comes back, it is built by joining province, city, district,
            // street and number with no separators.
            address = location.getProvince() + location.getCity() + location.getDistrict() + location.getStreet() + location.getStreetNum();
        }
        origin = new LatLng(location.getLatitude(), location.getLongitude());
        // A passed-in point keeps priority. It is selected again with the current text and title,
        // which redraws the map with the scope circle now that origin is known.
        if (selected != null && (getIntent().getDoubleExtra("latitude", 0) != 0 || getIntent().getDoubleExtra("longitude", 0) != 0)) {
            select(selected, addressEdit.getText().toString(), selectedTitle, true);
            return;
        }
        select(origin, address, location.getPoiName(), true);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Example: with scope 300, a tap 350 m from origin is refused with a toast. Before the
        // first fix origin is null, so any tap is accepted.
        if (scope > 0 && origin != null && AMapUtils.calculateLineDistance(origin, latLng) > scope) {
            showToast(getString(R.string.sign_toast_out_of_scope, scope));
            return;
        }
        // A tap carries no address or title, so the user must type a name before Sure accepts it.
        select(latLng, "", "", true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiItem poi = ((PoiSearchAdapter) parent.getAdapter()).getPoiItem(position);
        LatLng latLng = new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
        if (scope > 0 && origin != null && AMapUtils.calculateLineDistance(origin, latLng) > scope) {
            showToast(getString(R.string.sign_toast_out_of_scope, scope));
            return;
        }
        // The snippet becomes the editable address and the title becomes the place name. No new
        // nearby search runs, so the list keeps its current places.
        select(latLng, poi.getSnippet(), poi.getTitle(), false);
    }

    /** Marks the point on the map, puts its name in the editable field, and lists the places near it. */
    private void select(LatLng latLng, String address, String title, boolean searchNearby) {
        selected = latLng;
        selectedTitle = title;
        addressEdit.setText(address);
        // Clearing removes the previous marker and circle before anything is drawn again.
        aMap.clear();
        if (scope > 0 && origin != null) {
            aMap.addCircle(new CircleOptions().center(origin).radius(scope)
                    .strokeColor(Color.argb(120, 0, 148, 255)).fillColor(Color.argb(40, 0, 148, 255)).strokeWidth(2));
        }
        aMap.addMarker(new MarkerOptions().position(latLng).title(title));
        // Zoom level 16 centres closely on the chosen point.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        if (searchNearby) {
            searchPlaces("", latLng);
        }
    }

    /** Searches places by keyword, or the places around the point when the keyword is empty. */
    private void searchPlaces(String keyword, LatLng around) {
        try {
            // Only the keyword is given; category and city are left empty.
            PoiSearch search = new PoiSearch(this, new PoiSearch.Query(keyword, "", ""));
            if (around != null) {
                // With a scope, the search is centred on origin with radius scope, so the listed
                // places stay inside the allowed circle. Without one, it is centred on the given
                // point with NEARBY_RADIUS.
                LatLng centre = scope > 0 && origin != null ? origin : around;
                search.setBound(new PoiSearch.SearchBound(new LatLonPoint(centre.latitude, centre.longitude),
                        scope > 0 ? scope : NEARBY_RADIUS));
            }
            search.setOnPoiSearchListener(this);
            search.searchPOIAsyn();
        } catch (AMapException e) {
            // A failed setup is only logged, and the list keeps its last content.
            log("poi search: " + e.getErrorMessage());
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        ArrayList<PoiItem> pois = result == null ? null : result.getPois();
        // A new adapter replaces the old one on every result, including a null list.
        poiList.setAdapter(new PoiSearchAdapter(this, pois));
        if (pois == null || pois.isEmpty()) {
            log("poi search: " + code);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int code) {
    }

    /**
     * Setting the client to null lets both onLocationChanged and onDestroy call this without
     * stopping the client twice.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a client that is still polling if the screen closes before any fix.
        stopLocation();
        mapView.onDestroy();
    }
}
