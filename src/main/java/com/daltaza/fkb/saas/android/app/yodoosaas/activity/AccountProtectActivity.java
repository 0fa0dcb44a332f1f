/*
 * Shows the current user's protection flag, taken from the locally stored user, and the server's
 * list of trusted devices. Toggling the checkbox sends the new state at once: on success the user
 * info is refreshed so the local record follows, and on failure the box flips back. Tapping a
 * device opens the edit page with its title, and a returned non-empty title is sent to the server
 * before the list reloads. devices and the adapter's titles are filled in the same order, so one
 * list position indexes both.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Device;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号保护: switches the account protection on or off, and lists the trusted devices (a tap
 * renames one).
 */
public class AccountProtectActivity extends BaseActivity {
    /**
     * Request code of the edit page that renames a device.
     */
    private static final int REQUEST_TITLE = 1;

    @FieldIndex(index = R.id.cb_protect)
    private CheckBox protectBox;
    @FieldIndex(index = R.id.lv_devices)
    private ListView deviceList;

    /**
     * The devices behind the list rows, in the same order as the adapter's titles, so row i is
     * devices.get(i).
     */
    private final List<Device> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The device being renamed. It is set on a tap and read when the edit page's result arrives.
     */
    private Device editedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_protect);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_account_protect);
        setBackText(R.string.back);
        // The starting state comes from the stored user, not from a fresh server call.
        protectBox.setChecked(UserRepository.getInstance(context).getCurrentUser().isProtectOn());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row indexes devices directly, which relies on both lists being filled
                // together in loadDevices.
                editedDevice = devices.get(position);
                EditActivityLauncher.startEdit(AccountProtectActivity.this, R.string.title_device_name, R.string.title_device_name,
                        editedDevice.getDeviceTitle(), null, 30, REQUEST_TITLE);
            }
        });
        loadDevices();
    }

    private void loadDevices() {
        DaltazaApi.getInstance(context).getDevices(new HttpRequest.HttpCallback<List<Device>>() {
            @Override
            public void onSuccess(List<Device> result) {
                // Both lists are cleared and refilled together so their indexes stay in step. A
                // null result leaves the list empty.
                devices.clear();
                adapter.clear();
                if (result != null) {
                    devices.addAll(result);
                    for (Device device : result) {
                        adapter.add(device.getDeviceTitle());
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                showError(message);
            }
        });
    }

    public void onClick(View v) {
        if (v.getId() != R.id.cb_protect) {
            return;
        }
        // A CheckBox toggles itself before its click is handled, so isChecked is already the state
        // being requested.
        final boolean on = protectBox.isChecked();
        DaltazaApi.getInstance(context).updateProtectOn(on, new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // No callback is passed, so the refresh is not awaited.
                DaltazaApi.getInstance(context).refreshUserInfo(null);
            }

            @Override
            public void onFailure(int code, String message) {
                // Restores the state from before the tap.
                protectBox.setChecked(!on);
                showError(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing happens unless the rename page answered OK with data and a device had been
        // tapped.
        if (requestCode != REQUEST_TITLE || resultCode != RESULT_OK || data == null || editedDevice == null) {
            return;
        }
        String title = getInputText(data);
        // An empty title is dropped without a request.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        DaltazaApi.getInstance(context).updateDeviceTitle(editedDevice.getId(), title, new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Reloads from the server instead of editing the row in place, so the list shows
                // the title as the server stores it.
                loadDevices();
            }

            @Override
            public void onFailure(int code, String message) {
                showError(message);
            }
        });
    }
}
