/*
 * Lists the fellow travellers of a travel bill. The bundle's "passengers" string is parsed as JSON
 * into a bill detail, and its passenger list goes to a PassengerAdapter on the list view. A
 * missing or empty string leaves the list empty.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.PassengerAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PassengerBean;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SubmitedTravelApplicationBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import java.util.List;

public class UserPeerswhoActivity extends BaseActivity {
    @FieldIndex(index = R.id.lv_peerswho)
    private ListView peersListView;
    private PassengerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_peerswho);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackText(R.string.back);
        setTitle(R.string.lable_peers_who);
        adapter = new PassengerAdapter(this);
        peersListView.setAdapter(adapter);
        String str = getBundle().getString("passengers");
        // Parsing is skipped for a null or empty string, so the adapter starts with no rows.
        if (!TextUtils.isEmpty(str)){
            SubmitedTravelApplicationBillDetail detail = JsonUtils.fromJson(str, SubmitedTravelApplicationBillDetail.class);
            List<PassengerBean> passngerBeans = detail.getPassengerBean();
            adapter.addAll(passngerBeans);
        }
    }


    @Override
    public void initListener(Bundle savedInstanceState) {

    }
}
