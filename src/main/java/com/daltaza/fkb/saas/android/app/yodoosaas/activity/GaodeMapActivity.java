/*
 * Picks or shows a map location, depending on whether the opening extras carry "latitude". In the
 * picking case, locate asks for the location permission through NetworkUtils and registers this
 * activity with every enabled provider. The first fix stops all updates, marks the map and enables
 * Send, while a background thread swaps the coordinate text for a geocoded street line when it
 * finds one. onRightBtnClick returns whatever fix and address are current. The activity's
 * lifecycle callbacks are passed on to the MapView, as that view needs.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.util.List;
import java.util.Locale;

/**
 * A place on the map. Opened with "latitude", "longitude" and "address" it shows that place (a
 * location received in a chat); opened without, it waits for this device's location fix and
 * sends it back: RESULT_OK with "latitude", "longitude" and "address".
 */
public class GaodeMapActivity extends BaseActivity implements LocationListener {
    /**
     * Passed to NetworkUtils.requestPermission; onRequestPermissionsResult does not compare the
     * code, so any permission answer reruns locate.
     */
    private static final int REQUEST_PERMISSION = 57;

    private MapView mapView;
    private AMap map;
    private TextView addressText;
    private LocationManager locationManager;
    /**
     * First location received; it stays null until then, and Send does nothing while it is null.
     */
    private Location fix;
    /**
     * Text shown and returned: the "address" extra, or "lat,lng" of the fix, or the geocoded
     * street line once it arrives.
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_map);
        // mapView is assigned only in initViews, which must have run by now; the MapView needs
        // onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        Bundle args = getIntentBundle();
        // The presence of "latitude" alone picks the mode; a missing "longitude" reads as Bundle's
        // default 0.0.
        if (args != null && args.containsKey("latitude")) {
            address = args.getString("address");
            show(args.getDouble("latitude"), args.getDouble("longitude"));
        } else {
            getRightButton().setText(R.string.btn_send);
            getRightButton().setVisibility(View.VISIBLE);
            // Send stays disabled until onLocationChanged has a fix.
            getRightButton().setEnabled(false);
            addressText.setText(R.string.lable_locating);
            locate();
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_location);
        setBackText(R.string.back);
        mapView = (MapView) findViewById(R.id.map_view);
        addressText = (TextView) findViewById(R.id.tv_address);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    private void locate() {
        // When permission is not yet granted this returns, and the grant answer calls locate
        // again.
        if (!NetworkUtils.requestPermission(this, REQUEST_PERMISSION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            return;
        }
        // getProviders(true) lists only enabled providers; each one reports to the same listener
        // every 1000 ms with no minimum distance.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 1000, 0, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (NetworkUtils.isAllGranted(grantResults)) {
            locate();
        } else {
            showToast(R.string.toast_not_permission);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        fix = location;
        // Unregisters this listener from every provider at once, so only this first fix is used.
        locationManager.removeUpdates(this);
        // For example, latitude 31.2 and longitude 121.5 give "31.2,121.5".
        address = location.getLatitude() + "," + location.getLongitude();
        show(location.getLatitude(), location.getLongitude());
        getRightButton().setEnabled(true);
        // The street address, when the device's geocoder knows it, replaces the coordinates.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getFromLocation does blocking I/O, hence the worker thread; it asks for at
                    // most one result.
                    List<Address> found = new Geocoder(GaodeMapActivity.this, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                        final String line = found.get(0).getAddressLine(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Set on the UI thread, so a Send after this moment returns the
                                // street line and one before it returns the coordinates.
                                address = line;
                                addressText.setText(line);
                            }
                        });
                    }
                } catch (Exception e) {
                    // With no geocoder result or an exception, the coordinate text stays.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void show(double latitude, double longitude) {
        LatLng position = new LatLng(latitude, longitude);
        addressText.setText(address);
        // The text is set even when getMap gave no map; only the marker and camera need it.
        if (map != null) {
            map.clear();
            map.addMarker(new MarkerOptions().position(position).title(address));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
        }
    }

    @Override
    public void onRightBtnClick(View view) {
        if (fix == null) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("latitude", fix.getLatitude())
                .putExtra("longitude", fix.getLongitude()).putExtra("address", address));
        finish();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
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
        // Stops location delivery before the map view is destroyed.
        locationManager.removeUpdates(this);
        mapView.onDestroy();
        super.onDestroy();
    }
}
