/*
 * Offers the local travel options from the cached static data in a list dialog pinned to the
 * bottom of the screen. The constructor loads the options once, indexes them by id for
 * getBeanById, fills the adapter and highlights index 0. A row tap moves the highlight and the
 * stored index. Sure closes the dialog and reports the index and its option; cancel only closes
 * it. show refuses to open, with a toast, when there are no options.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.VehicleAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.StaticDataRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;

import java.util.ArrayList;
import java.util.List;

public class VehicleChooseDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private List<StaticData.LocalTravelBean> beans;
    /**
     * Keyed by each option's id; if two options share an id, the later one in the list wins.
     */
    private SparseArray<StaticData.LocalTravelBean> beanById = new SparseArray<>();
    private BaseActivity activity;
    private ListView listView;

    private VehicleSelectListener listener;
    private VehicleAdapter adapter;
    /**
     * Starts at 0, so pressing sure without tapping a row reports the first option.
     */
    private int selectedIndex = 0;

    public StaticData.LocalTravelBean getBeanById(int id) {
        return beanById.get(id);
    }

    /**
     * Each constant stores an int code from 1 to 4 in declaration order.
     */
    public enum TravelType2 {
        CITY_BUS(1), SUBWAY(2), TAXI(3), LIGHT_RAIL(4);

        TravelType2(int code) {
            this.code = code;
        }

        private int code;
    }

    /**
     * Uses the adapter, so it can run only after the constructor has created it; the constructor's
     * last line calls it for index 0.
     */
    public void setSelectedIndex(int selectedIndex) {
        adapter.selectPosition(selectedIndex);
        this.selectedIndex = selectedIndex;
    }

    public void setListener(VehicleSelectListener listener) {
        this.listener = listener;
    }

    public VehicleChooseDialog(BaseActivity activity) {
        super(activity, R.style.bottom_menu);
        this.activity = activity;
        setContentView(R.layout.view_vehicle_choose_dialog);
        Button sure = (Button) findViewById(R.id.btn_sure);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_vehicle);
        adapter = new VehicleAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        StaticData staticData = StaticDataRepository.getInstance(activity).getData();
        // Missing static data gives an empty list, so the loops here and the check in show still
        // work and the dialog simply refuses to open.
        if (staticData != null) {
            beans = staticData.getLocalTravel();
        } else {
            beans = new ArrayList<>();
        }
        for (StaticData.LocalTravelBean bean : beans) {
            beanById.put(bean.getId(), bean);
        }
        adapter.addAll(beans);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        setSelectedIndex(selectedIndex);
    }

    public interface VehicleSelectListener {
        void onVehicleSelected(int selectedPos, StaticData.LocalTravelBean bean);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the type of button is checked, so both buttons close it.
        dismiss();
        if (v.getId() == R.id.btn_cancel) {
            return;
        }

        if (listener != null) {
            // An index past the end yields a null option: with 3 options and index 3, the listener
            // gets 3 and null.
            StaticData.LocalTravelBean bean = selectedIndex < beans.size() ? beans.get(selectedIndex) : null;
            listener.onVehicleSelected(selectedIndex, bean);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setSelectedIndex(position);
    }

    @Override
    public void show() {
        // The dialog is not shown when the list is empty; the user sees a toast instead.
        if (beans == null || beans.size() == 0) {
            activity.showToast(R.string.toast_not_vehicle);
            return;
        }
        super.show();
    }
}
