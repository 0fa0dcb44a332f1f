/*
 * Adapter over a user list grouped by department that lets the user tick users and fold or unfold
 * departments. getView takes the row built by the base adapter, reads the fold state from
 * collapsedDepartments and the tick from selectedIds, and wires two click handlers. A row click
 * flips the tick, updates selectedIds and calls refreshWithIds, which runs the subclass hook
 * onSelectionChanged and then redraws. A click on the department area flips that department in
 * collapsedDepartments and redraws. selectedIds is public and handed out by getSelectedIds, so
 * callers share the live list.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class DepartmentUserAdapter extends BaseUserAdapter {

    private Context activity;
    /**
     * Ids from getEasemobId of the ticked users; a row shows as checked when its user's id is in
     * this list.
     */
    public List<String> selectedIds = new ArrayList<>();

    public DepartmentUserAdapter(BaseActivity activity, int groupControlType) {
        super(activity, groupControlType);
        this.activity = activity;
    }

    /**
     * enforce to refresh checkBox's status
     */
    public void refreshWithIds(String[] selectIds) {
        // The argument is not read, and each call in this class passes null; the subclass hook
        // always runs before the list is redrawn.
        onSelectionChanged();
        notifyDataSetChanged();

    }



    @Override
    public void addAll(Collection<? extends User> collection) {
        // The hook and a redraw follow so ticks and fold state match the new rows.
        super.addAll(collection);
        refreshWithIds(null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);

        // A new holder is filled on every call instead of being kept as a view tag, so each bind
        // looks the views up again.
        final DepartmentViewHolder holder = new DepartmentViewHolder();
        holder.checkBox = (CheckedTextView) itemView.findViewById(R.id.checkbox);
        holder.lineBig = itemView.findViewById(R.id.line_big);
        holder.lineHeader = itemView.findViewById(R.id.line_header);
        holder.lineTop = itemView.findViewById(R.id.line_top);
        holder.line = itemView.findViewById(R.id.line);


        holder.headerText = (TextView) itemView.findViewById(R.id.tv_header);

        holder.departmentLayout = (RelativeLayout) itemView.findViewById(R.id.rela_department);
        holder.departmentRightText = (TextView) itemView.findViewById(R.id.tv_department_right);
        holder.departmentAllLayout = (LinearLayout) itemView.findViewById(R.id.lay_department_all);

        final User user = getItem(position);
        final String department = user.getDepartment();
        String preDepartment = "";
        if (position != 0) {
            preDepartment = getItem(position - 1).getDepartment();
        }

        // A department is unfolded unless it is in collapsedDepartments; that list starts empty,
        // so every department starts unfolded.
        boolean isUnfold = !collapsedDepartments.contains(department);
        holder.lineBig.setVisibility(View.GONE);
        holder.lineTop.setVisibility(View.GONE);
        // The first row never shows the header line; other rows copy whatever visibility the
        // department area already has.
        holder.lineHeader.setVisibility(position == 0 ? View.GONE : holder.departmentLayout.getVisibility());
        holder.line.setVisibility(isUnfold ? View.GONE : holder.line.getVisibility());
        holder.departmentAllLayout.setVisibility(isUnfold ? View.GONE : View.VISIBLE);
        holder.departmentRightText.setText(isUnfold ? activity.getString(R.string.lable_all_user) : activity.getString(R.string.lable_pack_up));

        final String easemobId = user.getEasemobId();
        holder.checkBox.setCheckMarkDrawable(R.drawable.checkbox_bg_selector);
        holder.checkBox.setFocusable(false);
        holder.checkBox.setFocusableInTouchMode(false);
        // The box is disabled and unfocusable so it does not take the tap itself; the row listener
        // toggles it instead.
        holder.checkBox.setEnabled(false);
        holder.checkBox.setChecked(selectedIds.contains(easemobId));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle first, then read: e.g. an id not in the list shows unchecked, the toggle
                // checks it and the id is added; a checked row unchecks and its id is removed.
                holder.checkBox.toggle();
                if (holder.checkBox.isChecked()) {
                    selectedIds.add(easemobId);
                } else {
                    if (selectedIds.contains(easemobId)) {
                        selectedIds.remove(easemobId);
                    }
                }
                refreshWithIds(null);
            }
        });

        holder.departmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The listener is only set on departmentLayout, a RelativeLayout, so its
                    // clicks pass this check; any exception inside is swallowed.
                    if (view instanceof RelativeLayout) {
                        // Flips membership: a department not listed is added, so its rows draw
                        // folded on the next redraw, and a second click removes it again.
                        if (collapsedDepartments.contains(department)) {
                            collapsedDepartments.remove(department);
                        } else {
                            collapsedDepartments.add(department);
                        }
                        DepartmentUserAdapter.this.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        });

        return itemView;
    }

    static class DepartmentViewHolder {
        View lineHeader;
        CheckedTextView checkBox;
        View lineBig, lineTop, line;
        TextView headerText;

        RelativeLayout departmentLayout;
        TextView departmentRightText;

        LinearLayout departmentAllLayout;
    }

    /**
     * Appends without a duplicate check and without redrawing; null is ignored. Call
     * refreshWithIds afterwards to show the ticks.
     */
    public void addSelectedIds(String[] recipientIds) {
        if(recipientIds != null) {
            selectedIds.addAll(Arrays.asList(recipientIds));
        }
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void clearSelected() {
        selectedIds.clear();
        refreshWithIds(null);
    }

    /**
     * Called from refreshWithIds before every redraw, so after each tick change, addAll and
     * clearSelected.
     */
    public abstract void onSelectionChanged();

    private List<String> pendingNames = new ArrayList<>();

    //已展开的部门，默认全部折叠
    private List<String> collapsedDepartments = new ArrayList<>();


}
