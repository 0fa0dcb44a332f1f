/*
 * Backs a multi-choice list of expense records. checkedStates holds one flag per row position.
 * addAll rebuilds it and fills it from the ids given to setSelectedIds, while selectAll and row
 * taps change the same array. Callers read the selection through getCheckedStates by pairing each
 * flag with the item at the same position. getView also copies a travel id onto matching items
 * from the list given to setTravelList. It fills each row with the category icon, name, currency,
 * amount and standard text, and shows a source badge when one is mapped.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 选择费用Adapter
 * 
 */
public class ChooseExpensesAdapter extends ArrayAdapter<ExpensesList> {

	/**
	 * Ids to pre-check. They are copied into this adapter's own list, so later changes to the
	 * caller's list have no effect here.
	 */
	private List<Integer> selectedIds = new ArrayList<Integer>();
	/**
	 * One flag per item position. It stays null until the first addAll; after that its length
	 * equals the item count at that moment.
	 */
	private boolean[] checkedStates;
	private Context context;
	/**
	 * Items in this list pass their travel id to displayed items that have the same id.
	 */
	private List<ExpensesList> travelList = new ArrayList<ExpensesList>();

	public ChooseExpensesAdapter(Context context) {
		super(context, 1);
		this.context = context;
	}

	/**
	 * Flags are refreshed only when the array already matches the item count. Otherwise the ids
	 * wait for the next addAll, which applies them.
	 */
	public void setSelectedIds(List<Integer> selectedIds) {
		this.selectedIds.clear();
		if (selectedIds != null) {
			this.selectedIds.addAll(selectedIds);
		}
		int count = getCount();
		if (checkedStates != null && checkedStates.length == count) {
			syncChecked();
		}
	}

	@Override
	public void addAll(Collection<? extends ExpensesList> collection) {
		// Deferring notification lets syncChecked make the single redraw once the flags are ready.
		setNotifyOnChange(false);
		super.addAll(collection);
		// A fresh array discards earlier taps and selectAll, so every row is checked again only
		// from selectedIds.
		checkedStates = new boolean[getCount()];
		syncChecked();
	}

	public void selectAll() {
		if (checkedStates == null) {
			return;
		}
		for (int i = 0; i < checkedStates.length; i++) {
			checkedStates[i] = true;
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the live array, so callers see later taps and can change flags directly.
	 */
	public boolean[] getCheckedStates() {
		return checkedStates;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ExpensesViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_choose_expenses, null);
			holder = new ExpensesViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.cnyView = (TextView) convertView.findViewById(R.id.tv_cny);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.checkbox);
			holder.exceedView = (TextView) convertView.findViewById(R.id.tv_exceed_standard);
			holder.resourceIcon = (ImageView) convertView.findViewById(R.id.iv_choose_expenses_resource);
			convertView.setTag(holder);
		} else {
			holder = (ExpensesViewHolder) convertView.getTag();
		}
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		boolean isLast = position == getCount() - 1;
		holder.lineBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);

		ExpensesList expenses = getItem(position);
		// Writes tempTravelid into the item itself. If several travel entries share the id, the
		// last one wins.
		if(travelList.size() > 0) {
			for (ExpensesList list: travelList) {
				if(expenses.getId() == list.getId()) {
					expenses.setTempTravelid(list.getTempTravelid());
				}
			}
		}
		int saveStatus = expenses.getSaveStatus();
		CostCate costCate = CostCateManager.create(getContext()).getCostCateById(
				expenses.getTempType());
		String expensesName = expenses.getTempName();
		// An empty per-item name falls back to the category name.
		if (TextUtils.isEmpty(expensesName)) {
			expensesName = costCate.getName();
		}
		holder.icon.setImageResource(costCate.getDrawableTop());
		holder.timeView.setText(CommonConstants.minuteFormat.format(new Date(expenses.getCreatedOn())));
		holder.cnyView.setText(expenses.getCurrencyCode());
		holder.nameView.setText(expensesName);
		holder.nameView.setSelected(saveStatus == 1);
		holder.amountView.setText(CommonConstants.moneyFormat.format(expenses.getAmount()));
		holder.exceedView.setText(expenses.getStandard());
		holder.amountView.setTextColor(context.getResources().getColor(R.color.def_blue));
		// A position outside the array, or a missing array, draws the row unchecked.
		holder.checkBox.setChecked(checkedStates != null && checkedStates.length > position ? checkedStates[position] : false);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips this row's flag and redraws to show the new state.
				checkedStates[position] = !checkedStates[position];
				notifyDataSetChanged();
			}
		});
		int iconRes = InvoiceMapper.getDataSourceIconResId(expenses.getDitchType());
		// A positive resource id shows the data-source badge. Any other value hides it, so a
		// recycled row does not keep an old badge.
		if (iconRes > 0) {
			holder.resourceIcon.setVisibility(View.VISIBLE);
			holder.resourceIcon.setImageResource(iconRes);
		} else {
			holder.resourceIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Example: with selectedIds [7, 9] and items whose ids are 9, 3, 7, the flags become true,
	 * false, true.
	 */
	private void syncChecked() {
		for (int i = 0, count = getCount(); i < count; i++) {
			int id = getItem(i).getId();
			checkedStates[i] = selectedIds.contains(id);
		}
		notifyDataSetChanged();
	}

	static class ExpensesViewHolder {
		ImageView icon;
		View lineTop, lineBottom;
		TextView timeView, cnyView, nameView, amountView, exceedView;
		CheckedTextView checkBox;
		ImageView resourceIcon;
	}

    public void setTravelList(List<ExpensesList> travelList) {
        this.travelList = travelList;
    }
}
