/*
 * Shows each record with its category's icon and name. When no category is found, it falls back to
 * the record's own name and to an icon chosen by type. The checked records live in a separate list
 * and are matched to rows by id rather than by object, so a check survives when the rows are
 * replaced by freshly loaded objects. Every change of that list is reported to the listener as
 * whether anything is checked.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of expense records: category icon and name, date, amount with its currency and the
 * standard note. In select mode each row has a check box; the checked records ("all data", kept
 * across reloads of the list) are what a claim is made of.
 */
public class CostRecordAdapter extends ArrayAdapter<ExpensesList> {

    public interface OnSelectChangeListener {
        void onSelectChanged(boolean hasSelected);
    }

    private boolean selectMode;
    private OnSelectChangeListener selectListener;
    /**
     * setAllData replaces this list rather than emptying it. getAllData hands out this list
     * itself, so changes made by callers change the selection.
     */
    private List<ExpensesList> selected = new ArrayList<>();

    public CostRecordAdapter(Context context) {
        super(context, 0);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setSelectListener(OnSelectChangeListener selectListener) {
        this.selectListener = selectListener;
    }

    /** The checked records. */
    public List<ExpensesList> getAllData() {
        return selected;
    }

    public void setAllData(List<ExpensesList> data) {
        selected = new ArrayList<>(data);
        notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onSelectChanged(!selected.isEmpty());
        }
    }

    /**
     * Compares ids, so a record reloaded as a new object still counts as checked; returns -1 when
     * the record is not in the list.
     */
    private int indexOfSelected(ExpensesList expenses) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getId() == expenses.getId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_cost_record, null);
        }
        final ExpensesList expenses = getItem(position);
        CostCate cate = CostCateManager.create(getContext()).getCostCateById(expenses.getTempType());
        String name = expenses.getTempName();
        // The record's own name wins; the category name is used only when that is empty and the
        // category exists, otherwise the name stays as it is.
        if (TextUtils.isEmpty(name) && cate != null) {
            name = cate.getName();
        }
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(
                cate != null ? cate.getDrawableTop() : CostCateManager.getDrawableByType(expenses.getTempType()));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
        // Records with a start date show that date, others the time they were created; a start
        // date of zero or less counts as none.
        long time = expenses.getStartDate() > 0 ? expenses.getStartDate() : expenses.getCreatedOn();
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(CommonConstants.dateFormat.format(new Date(time)));
        ((TextView) convertView.findViewById(R.id.tv_amount)).setText(CommonConstants.moneyFormat.format(expenses.getAmount()));
        ((TextView) convertView.findViewById(R.id.tv_cny)).setText(expenses.getCurrencyCode());
        ((TextView) convertView.findViewById(R.id.tv_exceed_standard)).setText(expenses.getStandard());
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(indexOfSelected(expenses) >= 0);
        // The box redraws its own check, so the click only updates the list and tells the
        // listener; a second click on the same record removes it again.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexOfSelected(expenses);
                if (index >= 0) {
                    selected.remove(index);
                } else {
                    selected.add(expenses);
                }
                if (selectListener != null) {
                    selectListener.onSelectChanged(!selected.isEmpty());
                }
            }
        });
        return convertView;
    }
}
