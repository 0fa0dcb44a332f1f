/*
 * Shows cost budgets as a two-level list. Each group is a budget with its code and total amount,
 * and each child is one of its budget types with a name and amount. setBudgets replaces the
 * content with the given collection and redraws. Every group and child view is inflated fresh,
 * without reusing convertView.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BudgetType;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FormatCostBudget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 费用预算
 */
public class BudgetExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * The activity is used only to inflate rows.
     */
    private BaseActivity activity;
    private List<FormatCostBudget> budgets;

    public BudgetExpandableAdapter(BaseActivity activity) {
        this.activity = activity;
        budgets = new ArrayList<>();
    }

    /**
     * The elements are copied into the adapter's own list, and null just leaves it empty.
     */
    public void setBudgets(Collection<FormatCostBudget> budgetTypes) {
        this.budgets.clear();
        if (budgetTypes != null) {
            this.budgets.addAll(budgetTypes);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return budgets.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null budget type list counts as no children, so the group cannot expand into anything.
        List<BudgetType> budgetTypes = getBudget(groupPosition).getBudgetTypes();
        return budgetTypes == null ? 0 : budgetTypes.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getBudget(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getBudgetType(groupPosition, childPosition);
    }

    public FormatCostBudget getBudget(int groupPosition) {
        return budgets.get(groupPosition);
    }

    public BudgetType getBudgetType(int groupPosition, int childPosition) {
        List<BudgetType> budgetTypes = getBudget(groupPosition).getBudgetTypes();
        // A child position outside the list throws IndexOutOfBoundsException.
        return budgetTypes == null ? null : budgetTypes.get(childPosition);
    }

    /**
     * String.valueOf turns a null code into "null", so the hash never throws, though two budgets
     * with the same code share one id.
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the budget's currency code, so an expanded group follows its budget.
        return String.valueOf(getBudget(groupPosition).getCode()).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is only its position, unique within its group alone.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids let the list keep a group expanded across setBudgets by matching group ids.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = View.inflate(activity, R.layout.item_travel_expense_group, null);
        ImageView arrow = (ImageView) view.findViewById(R.id.iv_arrow);
        // The arrow's selected state follows the expansion, so a selector drawable can point it
        // either way.
        arrow.setSelected(isExpanded);
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        TextView valueView = (TextView) view.findViewById(R.id.tv_cny_amount);
        FormatCostBudget costBudget = getBudget(groupPosition);
        nameView.setText(costBudget.getCode());
        valueView.setText(CommonConstants.moneyFormat.format(costBudget.getAmount()));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = View.inflate(activity, R.layout.item_budget, null);
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        TextView valueView = (TextView) view.findViewById(R.id.tv_amount);
        BudgetType budgetType = getBudgetType(groupPosition, childPosition);
        nameView.setText(budgetType.getCostBudgetName());
        valueView.setText(CommonConstants.moneyFormat.format(budgetType.getAmount()));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
