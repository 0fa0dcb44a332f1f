/*
 * Lists the user's saved addresses from the server and swaps in a placeholder view while the list
 * is empty. setupViews attaches the adapter, shows the placeholder and asks DaltazaSaasApi for the
 * list, with this activity as the callback. onSuccess replaces the rows and also records each
 * address in the shared CostFormFragment.serverAddresses map by id. Tapping ll_add opens the add
 * screen with request code 65527 when a network is available, and a RESULT_OK return from it
 * queries the list again.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.CommonAddressAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ServerAddress;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.CostFormFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.util.List;

/**
 * 常用地址
 * <p>
 */
public class CommonAddressActivity extends BaseActivity implements View.OnClickListener, HttpRequest.HttpCallback {
    @FieldIndex(index = R.id.lv_common_address)
    private ListView listView;
    @FieldIndex(index = R.id.none_common_address)
    private View emptyView;

    private CommonAddressAdapter adapter;

    @Override
    public void onSuccess(Object data) {
        showAddresses((List<ServerAddress>) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_address);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Created in initViews so that it already exists when setupViews attaches it and checks
        // its count.
        adapter = new CommonAddressAdapter(this);

    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setTitle(R.string.title_common_address);
        setLeftTitle(R.string.back);
        listView.setAdapter(adapter);
        // The adapter is still empty here, so the placeholder shows until the first response
        // arrives.
        updateEmptyView();
        DaltazaSaasApi.getInstance(this).queryAddressList(this);

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {

    }

    public void showAddresses(List<ServerAddress> addresses) {
        adapter.clear();
        adapter.addAll(addresses);
        // The shared map is only added to here: ids from earlier loads stay in it, and a repeated
        // id is overwritten by the newer object.
        for (ServerAddress a : addresses) {
            CostFormFragment.serverAddresses.put(a.getId(),a);
        }
        updateEmptyView();
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // Failure keeps the current rows and only re-checks which of the list or the placeholder
        // to show.
        updateEmptyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_add) {
            // Without a network the add screen is not opened and a toast is shown instead.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(R.string.toast_net_not_available);
                return;
            }
            openActivityForResult(AddCommonAddressActivity.class, 65527);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns do not trigger a reload.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 65527) {
            DaltazaSaasApi.getInstance(this).queryAddressList(this);
        }
    }

    private void updateEmptyView() {
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

}
