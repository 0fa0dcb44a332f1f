/*
 * Shows groups as checkable rows and tracks the selection twice: as group ids in selectedIds and
 * as one flag per position in checkedStates. A row click edits selectedIds, then
 * setSelectedIds(null) rebuilds checkedStates from it, calls the subclass's onSelectionChanged and
 * redraws. Ids in lockedIds are drawn checked and can't be unchecked. In single-choice mode,
 * checking a row clears every other selection.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class GroupCheckAdapter extends GroupAdapter {
	private List<String> selectedIds;
	/**
	 * One flag per adapter position, derived from selectedIds; getView reads it to draw each check
	 * mark.
	 */
	public boolean[] checkedStates;
	private List<String> lockedIds;
	private boolean singleChoice;
	
	public GroupCheckAdapter(BaseActivity activity, int resource, List<Group> objects, List<String> lockedIds) {
		super(activity, resource, objects);
		this.lockedIds = lockedIds;
		checkedStates = new boolean[getCount()];
		selectedIds = new ArrayList<String>();
	}
	
	/**
	 * With null, selectedIds is kept and only the flags are recomputed; e.g. selectedIds {"a"}
	 * over items a, b gives checkedStates {true, false}.
	 */
	public void setSelectedIds(String[] ids) {
		if (ids != null) {
			selectedIds.clear();
			selectedIds.addAll(Arrays.asList(ids));
		}
		
		int count = getCount();
		checkedStates = new boolean[count];
		for (int i=0; i<count; i++) {
			String easemobId = getItem(i).getEasemobId();
			checkedStates[i] = selectedIds.contains(easemobId);
		}
		onSelectionChanged();
		notifyDataSetChanged();
	}

	public abstract void onSelectionChanged();
	
	@Override
	public void addAll(Collection<? extends Group> collection) {
		super.addAll(collection);
		checkedStates = new boolean[collection.size()];
		// Passing null keeps the earlier selectedIds, so ids still present in the new list show as
		// checked again.
		setSelectedIds((String[])null);
	}
	
	public void setSingleChoice(boolean singleChoice) {
		this.singleChoice = singleChoice;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		final GroupViewHolder holder = new GroupViewHolder();
		holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.checkbox);
		
		final String easemobId = getItem(position).getEasemobId();
		if (lockedIds != null && lockedIds.contains(easemobId)) {
			holder.checkBox.setCheckMarkDrawable(R.drawable.dx_checkbox_false);
		} else {
			holder.checkBox.setCheckMarkDrawable(R.drawable.checkbox_bg_selector);
		}
		
		boolean enabled = lockedIds == null || !lockedIds.contains(easemobId);
		convertView.setEnabled(enabled);
		// The check box itself takes no input, so taps reach the row listener, which toggles it.
		holder.checkBox.setEnabled(false);
		if (lockedIds != null && lockedIds.contains(easemobId)) {
			holder.checkBox.setChecked(true);
			// A locked row is forced to true here even when its id is absent from selectedIds.
			checkedStates[position] = true;
		} else {
			holder.checkBox.setChecked(checkedStates[position]);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.checkBox.toggle();
				boolean checked = holder.checkBox.isChecked();
				// A toggle on a locked row is undone, so it stays checked.
				if (lockedIds != null && lockedIds.contains(easemobId)) {
					holder.checkBox.setChecked(true);
					checked = true;
				}
				checkedStates[position] = checked;
				// In single-choice mode selectedIds is emptied first, then refilled with just this
				// row's id if it ended up checked; unchecking leaves nothing selected.
				if (singleChoice) {
					selectedIds.clear();
					if (checked) {
						for (int i=0; i<checkedStates.length; i++) {
							if (i != position) {
								checkedStates[i] = false;
							}else{
								selectedIds.add(easemobId);
							}
						}
						notifyDataSetChanged();
					}
				} else {
					if (!checked) {
						selectedIds.remove(easemobId);
					} else {
						selectedIds.add(easemobId);
					}
				}
				// Recomputes the flags from the edited selectedIds and tells the subclass the
				// selection changed.
				setSelectedIds(null);
			}
		});
		return convertView;
	}

	static class GroupViewHolder {
		CheckedTextView checkBox;
	}
}
