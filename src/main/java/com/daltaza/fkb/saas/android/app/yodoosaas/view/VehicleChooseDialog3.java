/*
 * Bottom dialog that lists the out-travel vehicles from StaticDataRepository and lets the user
 * pick one. The constructor loads the list, falling back to an empty one, indexes it by id, fills
 * the adapter and preselects row 0. Row taps only move the selection. "Sure" reports the selected
 * index and bean to the listener, and cancel just closes. show() refuses to open and shows a toast
 * when there are no vehicles.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData.OutTravelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择交通工具popup
 */

public class VehicleChooseDialog3 extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Maps each bean's id to the bean for getVehicleById; if two beans share an id, the later one
     * wins.
     */
    private SparseArray<OutTravelBean> beansById = new SparseArray<>();

    private ListView listView;
    private VehicleAdapter adapter;
    private List<OutTravelBean> vehicles;
    /**
     * Starts at 0, so a confirm without any row tap reports the first vehicle.
     */
    private int selectedIndex = 0;
    private BaseActivity activity;
    private OnVehicleChosenListener listener;

    public VehicleChooseDialog3(BaseActivity baseActivity) {
        super(baseActivity, R.style.bottom_menu);

        this.activity = baseActivity;

        // view
        setContentView(R.layout.view_vehicle_choose_dialog);

        // buttons
        Button sureButton = (Button) findViewById(R.id.btn_sure);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_vehicle);
        adapter = new VehicleAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // 车辆信息
        StaticData staticData = StaticDataRepository.getInstance(baseActivity).getData();
        if (staticData != null) {
            vehicles = staticData.getOutTravel();
        }

        // The fallback keeps the loop, the adapter fill and the size checks from failing when
        // static data or its list is missing.
        if (vehicles == null) {
            vehicles = new ArrayList<>();
        }

        for (OutTravelBean item : vehicles) {
            beansById.put(item.getId(), item);
        }

        adapter.addAll(vehicles);

        // dialog
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(layoutParams);

        // Marks row 0 in the adapter even when the list is empty.
        selectVehicle(selectedIndex);
    }

    /**
     * Returns null for an id that isn't in the loaded list.
     */
    public OutTravelBean getVehicleById(int id) {
        return beansById.get(id);
    }

    /**
     * The index isn't range-checked here; onClick checks it against the list before reading a
     * bean.
     */
    public void selectVehicle(int index) {
        adapter.selectPosition(index);
        selectedIndex = index;
    }

    public void setOnVehicleChosenListener(OnVehicleChosenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Dismisses for both buttons, before any callback runs.
        dismiss();

        if (view.getId() == R.id.btn_cancel) return;

        if (listener != null) {
            OutTravelBean vehicleBean = null;
            // An out-of-range index reports a null bean instead of throwing.
            if (selectedIndex < vehicles.size()) {
                vehicleBean = vehicles.get(selectedIndex);
            }

            listener.onChosen(selectedIndex, vehicleBean);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        selectVehicle(index);
    }

    /**
     * 显示
     */
    @Override
    public void show() {
        // The empty case only shows a toast, so the dialog never opens without something to
        // choose.
        if (vehicles == null || vehicles.size() == 0) {
            activity.showToast(R.string.toast_not_vehicle);
            return;
        }
        super.show();
    }

    public interface OnVehicleChosenListener {
        /**
         * 选择了某个交通工具
         *
         * @param index 索引
         */
        void onChosen(int index, OutTravelBean data);
    }

    /**
     * Pairs each vehicle kind with a fixed numeric code from 5 to 9.
     */
    public enum VehicleType {
        AIRPLANE(5), TRAIN(6), TGV(7), SHIP(8), COACH(9);

        VehicleType(int code) {
            this.code = code;
        }

        private int code;
    }

}
