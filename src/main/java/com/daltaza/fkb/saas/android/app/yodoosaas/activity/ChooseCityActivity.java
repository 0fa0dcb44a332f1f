/*
 * Lists every city from the cached city lists, plus a row of buttons for the user's recent cities.
 * Both the list and the buttons lead to choose. If the cache is empty, initView shows a progress
 * dialog and starts a server load. onSuccess then reads the cache again and does not use the list
 * it receives, so the cities shown always come from DataCache. The side bar's letter touches
 * scroll the list to the first city under that letter.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.CitySortAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.DataCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CityList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CitySortModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SideBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks a city from the cached city list (loaded from the server when the cache is empty),
 * sorted by spell head with a letter index, and the user's recent cities above it. Answers
 * RESULT_OK with extras "name", "code" and "city" (the CitySortModel, whose category id picks
 * the expense standard); the picked city becomes a recent city.
 */
public class ChooseCityActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SideBarView.SideBarTouchListener, HttpRequest.HttpCallback<List<CityList>> {

    /**
     * Each view field carries its layout id in FieldIndex rather than being looked up with
     * findViewById in this class.
     */
    @FieldIndex(index = R.id.lvCountry)
    private ListView listView;
    @FieldIndex(index = R.id.dialog)
    private TextView letterText;
    @FieldIndex(index = R.id.sideBarView)
    private SideBarView sideBar;
    @FieldIndex(index = R.id.ll_common_city)
    private LinearLayout commonCityLayout;

    private CitySortAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.title_choose_city);
        // Starts with no cities; showCities fills it once the city lists are available.
        adapter = new CitySortAdapter(this, null);
        listView.setAdapter(adapter);
        sideBar.setTextView(letterText);
        listView.setOnItemClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(this);
        showCommonCities();
        List<CityList> cityLists = DataCache.getInstance(this).loadCityLists();
        // loadCityLists must return a list, never null. An empty list is the signal to fetch from
        // the server.
        if (cityLists.isEmpty()) {
            showProgress(this).show();
            TravelBookApi.getInstance(this).loadTravelBooks(this);
        } else {
            showCities(cityLists);
        }
    }

    @Override
    public void onSuccess(List<CityList> cityLists) {
        dismissProgress();
        // Reads the cache rather than the callback's argument, so the list shown matches what a
        // later visit would load from DataCache.
        showCities(DataCache.getInstance(this).loadCityLists());
    }

    @Override
    public void onFailure(int code, String message) {
        dismissProgress();
        // On failure the dialog closes and only the message is shown. The list stays empty until
        // the screen is opened again.
        showToast(message);
    }

    private void showCities(List<CityList> cityLists) {
        List<CitySortModel> cities = new ArrayList<>();
        for (CityList cityList : cityLists) {
            cities.addAll(cityList.getList());
        }
        // Sorts by spell head, ignoring case, so "bj" comes before "Sh". Every city needs a spell
        // head for this comparison.
        Collections.sort(cities, new Comparator<CitySortModel>() {
            @Override
            public int compare(CitySortModel a, CitySortModel b) {
                return a.getSpellHead().compareToIgnoreCase(b.getSpellHead());
            }
        });
        adapter.setCities(true, cities);
    }

    /** The recent cities, one button each above the list. */
    private void showCommonCities() {
        List<CitySortModel> commonCities = TravelUtils.getCommonCities(this);
        commonCityLayout.removeAllViews();
        // The row is hidden both for null and for an empty list. Only null needs the early return,
        // because an empty list simply adds no buttons.
        commonCityLayout.setVisibility(commonCities == null || commonCities.isEmpty() ? View.GONE : View.VISIBLE);
        if (commonCities == null) {
            return;
        }
        // Read once, so every button uses the same choice between the temporary name and the
        // regular name.
        boolean tempName = NetworkUtils.isTempNamePreferred(this);
        for (final CitySortModel city : commonCities) {
            TextView cityText = (TextView) View.inflate(this, R.layout.item_common_city, null);
            cityText.setText(tempName ? city.getTempName() : city.getName());
            cityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(city);
                }
            });
            commonCityLayout.addView(cityText);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        choose((CitySortModel) adapter.getItem(position));
    }

    private void choose(CitySortModel city) {
        // Saved before the screen finishes, so the picked city shows among the recent cities next
        // time.
        TravelUtils.saveCommonCity(this, city);
        Intent intent = new Intent();
        // Uses the same name preference as the recent-city buttons, so the returned name matches
        // what the user tapped.
        intent.putExtra("name", NetworkUtils.isTempNamePreferred(this) ? city.getTempName() : city.getName());
        intent.putExtra("code", city.getCode());
        intent.putExtra("city", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character of the touched letter is used. A result of -1 means no city
        // sits under that letter, and the list stays where it is.
        int position = adapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            listView.setSelection(position);
        }
    }
}
