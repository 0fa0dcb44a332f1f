/*
 * Lists the company's suppliers for picking and lets the user add or delete them. Loading, the
 * list wiring and reloadCallback come from SwipeListPickerActivity, which this class feeds with
 * the list view, the adapter and the swipe menu. An add opens the shared edit screen with request
 * code 1. Its reply is sent through addSupplier, and each delete goes through deleteSupplier; both
 * report to reloadCallback.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.SupplierAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Supplier;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * Picks the supplier of an expense record from the company's suppliers; the right button adds
 * one, a swipe deletes one. Answers RESULT_OK with the picked Supplier under "supplier".
 */
public class SupplierActivity extends SwipeListPickerActivity<Supplier> {

    @FieldIndex(index = R.id.lv_supplier)
    private SwipeMenuListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Hands the title, the list view and a SupplierAdapter to the base class, which does the
        // rest of the list setup.
        initList(R.string.title_choose_supplier, listView, new SupplierAdapter(this));
    }

    @Override
    protected void load() {
        // Passes this screen itself to querySupplierList to receive the supplier list.
        DaltazaSaasApi.getInstance(this).querySupplierList(this);
    }

    @Override
    public void onRightBtnClick(View view) {
        // Request code 1 here must match the check in onActivityResult.
        EditActivityLauncher.startEdit(this, R.string.title_add_supplier, R.string.hint_please_input_supplier, null, null, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed reply to that request with data is used; a cancel does nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String name = EditActivityLauncher.getContentExtra(data);
            // A blank name sends nothing to the server.
            if (!TextUtils.isEmpty(name)) {
                // With 5 suppliers listed, the new one is sent with position 6.
                showProgress(this).show();
                // New suppliers go to the end of the list.
                DaltazaSaasApi.getInstance(this).addSupplier(adapter.getCount() + 1, name, reloadCallback);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Returns the row's own Supplier object as read from the list.
        intent.putExtra("supplier", (Supplier) parent.getItemAtPosition(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void create(SwipeMenu menu) {
        // Each row's swipe menu holds one item: delete.
        addMenuItem(menu, MessageFragment.deleteBackground, R.string.btn_delete);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        showProgress(this).show();
        // Deletes by the supplier id of the swiped row; reloadCallback then refreshes the list.
        DaltazaSaasApi.getInstance(this).deleteSupplier(adapter.getItem(position).getId(), reloadCallback);
        return false;
    }
}
