/*
 * Fills the inherited paged bill picker with cash advances. createAdapter reads the start extras
 * into checkedIds, singleChecked and billStatus, and query then sends billStatus with every page
 * request. checkedIds is the one selection state: the row click listener edits it, each row draws
 * its check mark from it, and getResult reads it. getResult walks only the bills the adapter has
 * loaded, so a start id whose bill has not been paged in is not part of the answer.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ClaimCashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationCashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Paged picker of my approved cash advance bills, to write off in a claim or to repay. Extras:
 * "selectedExpenses" (ids checked at start), "signleChecked" (one bill at most), "billStatus"
 * ({@link BillStatus}, default ALL). Answers RESULT_OK with the checked bills as a JSON list of
 * {@link ClaimCashAdvanceBill} under "cashAdvanceBill".
 */
public class ChooseCashAdvanceBillActivity extends ChooseRelationBillActivity<RelationCashAdvanceBill> {

    /** Which cash advances the server lists (sent as cashAdvanceStatus). */
    public enum BillStatus {
        /** Every approved cash advance. */
        ALL(0),
        /** Approved cash advances not yet repaid or written off. */
        UNREPAID(1);

        /**
         * The number the server receives for this status: 0 for ALL, 1 for UNREPAID.
         */
        private int code;

        BillStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Set in createAdapter; query sends it with each page, so a null here would reach the API
     * call.
     */
    private BillStatus billStatus;
    private boolean singleChecked;
    /**
     * Uuids of the checked bills, seeded from the "selectedExpenses" extra and then changed only
     * by row taps.
     */
    private final List<String> checkedIds = new ArrayList<>();

    public ChooseCashAdvanceBillActivity() {
        super(R.string.title_choose_cash_advance_bill, "cashAdvanceBill");
    }

    @Override
    protected ArrayAdapter<RelationCashAdvanceBill> createAdapter(String selectedUuid) {
        Bundle bundle = getIntentBundle();
        // A missing extra leaves checkedIds empty, so no row starts checked.
        List<String> selected = bundle.getStringArrayList("selectedExpenses");
        if (selected != null) {
            checkedIds.addAll(selected);
        }
        singleChecked = bundle.getBoolean("signleChecked");
        // The extra is read as a Serializable and cast; when it is absent the null is replaced by
        // ALL below.
        billStatus = (BillStatus) bundle.getSerializable("billStatus");
        if (billStatus == null) {
            billStatus = BillStatus.ALL;
        }
        return new BillAdapter();
    }

    @Override
    protected void query(int pageNumber, int pageSize) {
        DaltazaSaasApi.getInstance(this).queryRelationCashAdvanceBills(billStatus, pageNumber, pageSize, this);
    }

    /** The checked bills as a JSON list of ClaimCashAdvanceBill. */
    @Override
    protected String getResult() {
        // The cash advance category is looked up once, and its name and icon are copied onto every
        // returned bill.
        BillCate cate = BillCateController.getInstance(this).getBillCate(BillCateController.BillCateType.CASH_ADVANCE.getValue());
        List<ClaimCashAdvanceBill> bills = new ArrayList<>();
        // The result follows adapter order, not the order the bills were checked in. With rows A,
        // B, C and checkedIds [C, A], the JSON lists A then C.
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
        return JsonUtils.toJson(bills);
    }

    /** Rows with a check mark; a tap toggles the bill (single mode: checks only it). */
    private class BillAdapter extends ArrayAdapter<RelationCashAdvanceBill> {

        BillAdapter() {
            // getView below builds every row itself and does not use the resource id given here.
            super(ChooseCashAdvanceBillActivity.this, 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_choose_application_bill, null);
            }
            final RelationCashAdvanceBill bill = getItem(position);
            // The divider lines depend on row position. With 3 rows, row 0 hides its top line and
            // only row 2 shows its bottom line.
            convertView.findViewById(R.id.line_top).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.line_bottom).setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
            ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.img_cash_advance);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(CommonConstants.minuteFormat.format(new Date(bill.getUpdateOn())));
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(R.string.lable_cash_advance_bill);
            ((TextView) convertView.findViewById(R.id.tv_remark)).setText(bill.getRemark());
            ((CheckedTextView) convertView.findViewById(R.id.checkbox)).setChecked(checkedIds.contains(bill.getUuid()));
            // The listener is set again on each bind because a recycled row view must act on the
            // bill now shown in it, not on the bill it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = bill.getUuid();
                    if (checkedIds.contains(id)) {
                        checkedIds.remove(id);
                    } else {
                        // In single mode, tapping B while A is checked clears A first and leaves
                        // only B. Tapping the checked bill itself takes the branch above and
                        // leaves nothing checked.
                        if (singleChecked) {
                            checkedIds.clear();
                        }
                        checkedIds.add(id);
                    }
                    onBillSelected(getString(R.string.lable_cash_advance_bill));
                    // Redraws every row so that check marks cleared in single mode disappear as
                    // well.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
