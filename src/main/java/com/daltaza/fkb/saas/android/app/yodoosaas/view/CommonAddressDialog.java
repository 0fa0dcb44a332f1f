package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.City;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a city from the server's city list: first a province, then one of its cities. The
 * listener gets "province city" as text; {@link #getSelectedCity()} gives the city.
 */
public class CommonAddressDialog extends SelectListMenu implements SelectListMenu.OnMenuItemSelectedListener,
        HttpRequest.HttpCallback<List<City>> {

    public interface AddressSelectListener {
        void onAddressSelected(Dialog dialog, String address);
    }

    /** Parent code of the provinces in the city list. */
    private static final int ROOT_CODE = 0;

    private List<City> shownCities = new ArrayList<>();
    private City province, selectedCity;
    /** Whether the list on show holds the cities of {@link #province}. */
    private boolean citiesShown;
    private AddressSelectListener listener;

    public CommonAddressDialog(Context context) {
        super(context);
        setDismissOnSelect(false);
        setOnMenuItemSelectedListener(this);
    }

    public void setAddressSelectListener(AddressSelectListener listener) {
        this.listener = listener;
    }

    public City getSelectedCity() {
        return selectedCity;
    }

    /** The first city of the list on show. */
    public City getDefaultCity() {
        return shownCities.isEmpty() ? null : shownCities.get(0);
    }

    @Override
    public void show() {
        province = null;
        citiesShown = false;
        DaltazaSaasApi.getInstance(getContext()).queryCityList(ROOT_CODE, this);
        super.show();
    }

    @Override
    public void onSuccess(List<City> cities) {
        shownCities = cities == null ? new ArrayList<City>() : cities;
        citiesShown = province != null;
        List<String> names = new ArrayList<>();
        for (City city : shownCities) {
            names.add(city.getCityName());
        }
        setItems(names);
    }

    @Override
    public void onFailure(int statusCode, String errorMessage) {
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        if (!citiesShown) {
            province = null;
        }
    }

    @Override
    public void onMenuItemSelected(SelectListMenu menu, int position) {
        City city = shownCities.get(position);
        if (province == null) {
            province = city;
            DaltazaSaasApi.getInstance(getContext()).queryCityList(city.getCode(), this);
            return;
        }
        if (!citiesShown) {
            return;
        }
        selectedCity = city;
        dismiss();
        if (listener != null) {
            listener.onAddressSelected(this, province.getCityName() + " " + city.getCityName());
        }
    }
}
