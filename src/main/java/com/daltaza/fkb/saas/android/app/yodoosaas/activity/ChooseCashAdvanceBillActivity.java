package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ClaimCashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationCashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Paged picker of my approved cash advance bills, to write off in a claim or to repay. Extras:
 * "selectedExpenses" (ids checked at start), "signleChecked" (one bill at most), "billStatus"
 * ({@link BillStatus}, default ALL). Answers RESULT_OK with the checked bills as a JSON list of
 * {@link ClaimCashAdvanceBill} under "cashAdvanceBill".
 */
public class ChooseCashAdvanceBillActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HttpRequest.HttpCallback<List<RelationCashAdvanceBill>>, RTPullListView.OnGetMoreListener {

    /** Which cash advances the server lists (sent as cashAdvanceStatus). */
    public enum BillStatus {
        /** Every approved cash advance. */
        ALL(0),
        /** Approved cash advances not yet repaid or written off. */
        UNREPAID(1);

        private int code;

        BillStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    @FieldIndex(index = R.id.refresh_travel)
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.lv_travel)
    private RTPullListView listView;
    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptText;
    private BillAdapter adapter;
    private int pageNumber;
    private BillStatus billStatus;
    private boolean singleChecked;
    private final List<String> checkedIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_application_bill);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.title_choose_cash_advance_bill);
        setLeftText(R.string.back);
        Bundle bundle = getIntentBundle();
        List<String> selected = bundle.getStringArrayList("selectedExpenses");
        if (selected != null) {
            checkedIds.addAll(selected);
        }
        singleChecked = bundle.getBoolean("signleChecked");
        billStatus = (BillStatus) bundle.getSerializable("billStatus");
        if (billStatus == null) {
            billStatus = BillStatus.ALL;
        }
        adapter = new BillAdapter();
        listView.setRefreshable(false);
        listView.setPageSize(20);
        listView.setAdapter(adapter);
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        DaltazaSaasApi.getInstance(this).queryRelationCashAdvanceBills(billStatus, pageNumber, listView.getPageSize(), this);
    }

    @Override
    public void loadMore() {
        pageNumber++;
        DaltazaSaasApi.getInstance(this).queryRelationCashAdvanceBills(billStatus, pageNumber, listView.getPageSize(), this);
    }

    @Override
    public void onSuccess(List<RelationCashAdvanceBill> list) {
        refreshLayout.setRefreshing(false);
        if (pageNumber == 1) {
            adapter.clear();
        }
        adapter.addAll(list);
        listView.onLoadFinished(list.size());
    }

    @Override
    public void onFailure(int statusCode, String error) {
        refreshLayout.setRefreshing(false);
        if (pageNumber == 1) {
            adapter.clear();
        }
        listView.onLoadFinished(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_confirm) {
            return;
        }
        BillCate cate = BillCateController.getInstance(this).getBillCate(BillCateController.BillCateType.CASH_ADVANCE.getValue());
        List<ClaimCashAdvanceBill> bills = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            RelationCashAdvanceBill item = adapter.getItem(i);
            if (checkedIds.contains(item.getUuid())) {
                ClaimCashAdvanceBill bill = new ClaimCashAdvanceBill();
                bill.setId(item.getUuid());
                bill.setTypeName(cate.getName());
                bill.setIcon(cate.getIcon());
                bill.setRemark(item.getRemark());
                bill.setCreatedBy(item.getCreateBy());
                bill.setUpdatedOn(item.getUpdateOn());
                bills.add(bill);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("cashAdvanceBill", JsonUtils.toJson(bills));
        setResult(RESULT_OK, intent);
        finish();
    }

    /** Rows with a check mark; a tap toggles the bill (single mode: checks only it). */
    private class BillAdapter extends ArrayAdapter<RelationCashAdvanceBill> {

        BillAdapter() {
            super(ChooseCashAdvanceBillActivity.this, 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_choose_application_bill, null);
            }
            final RelationCashAdvanceBill bill = getItem(position);
            convertView.findViewById(R.id.line_top).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.line_bottom).setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
            ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.img_cash_advance);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(CommonConstants.minuteFormat.format(new Date(bill.getUpdateOn())));
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(R.string.lable_cash_advance_bill);
            ((TextView) convertView.findViewById(R.id.tv_remark)).setText(bill.getRemark());
            ((CheckedTextView) convertView.findViewById(R.id.checkbox)).setChecked(checkedIds.contains(bill.getUuid()));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = bill.getUuid();
                    if (checkedIds.contains(id)) {
                        checkedIds.remove(id);
                    } else {
                        if (singleChecked) {
                            checkedIds.clear();
                        }
                        checkedIds.add(id);
                    }
                    promptText.setText(getString(R.string.lable_selected_someone_bill, getString(R.string.lable_cash_advance_bill)));
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
