/*
 * Shows users as checkable rows grouped under department headers. The selection is tracked as ids
 * in selectedIds, as per-position flags in checkedStates, and in checkedIds, which getView uses to
 * draw check marks. Row and header clicks edit selectedIds, then setSelectedIds(null) recomputes
 * the other two from it, calls the subclass's onSelectionChanged and redraws. Locked ids are
 * always drawn checked, and disabled ids disable their row. In single-choice mode a row click
 * leaves at most one id selected, and header clicks select nothing.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class UserCheckAdapter extends BaseUserAdapter {
	/**
	 * Refilled on each header click with the ids of the users in the tapped department.
	 */
	private List<String> departmentMemberIds = new ArrayList<String>();
	private List<String> selectedIds;
	private List<String> lockedIds;
	private List<String> disabledIds;
	public boolean[] checkedStates;
	private boolean singleChoice;
	/**
	 * Ids drawn as checked; setSelectedIds keeps it in step with selectedIds for listed users, and
	 * getView adds locked ids.
	 */
	public List<String> checkedIds;
	private boolean showFirstHeader;

	public UserCheckAdapter(BaseActivity activity, int resource, List<String> lockedIds) {
		super(activity, resource);
		this.lockedIds = lockedIds;
		// Starts empty so the first setSelectedIds call grows it to getCount.
		checkedStates = new boolean[0];
		selectedIds = new ArrayList<String>();
		disabledIds = new ArrayList<String>();
		checkedIds = new ArrayList<String>();
	}

	public void setSelectedIds(String[] ids) {
		if (ids != null) {
			selectedIds.clear();
			selectedIds.addAll(Arrays.asList(ids));
			checkedIds.clear();
		}

		int count = getCount();
		// The array only grows when the list outgrows it, so a shorter list reuses the longer
		// array.
		if (count > checkedStates.length) {
			checkedStates = new boolean[count];
		}
		for (int i = 0; i < count; i++) {
			String easemobId = getItem(i).getEasemobId();
			checkedStates[i] = selectedIds.contains(easemobId);
			// A listed id that is selected is added once; one that is not is removed. Ids of users
			// not in the list are left as they are.
			if(selectedIds.contains(easemobId)){
				if(!checkedIds.contains(easemobId))
				checkedIds.add(easemobId);
			}else{
				checkedIds.remove(easemobId);
			}
		}
		onSelectionChanged();
		notifyDataSetChanged();
	}

	@Override
	public void addAll(Collection<? extends User> collection) {
		super.addAll(collection);
		// Sized to the added collection; setSelectedIds grows it if getCount is larger.
		checkedStates = new boolean[collection.size()];
		setSelectedIds((String[]) null);
	}

	public void setSingleChoice(boolean singleChoice) {
		this.singleChoice = singleChoice;
		notifyDataSetChanged();
	}

	public List<String> getSelectedIds() {
		return selectedIds;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		final UserViewHolder holder = new UserViewHolder();
		holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.checkbox);
		holder.lineBig = convertView.findViewById(R.id.line_big);
		holder.lineHeader = convertView.findViewById(R.id.line_header);
		holder.lineBig.setVisibility(View.VISIBLE);
		holder.headerText = (TextView)convertView.findViewById(R.id.tv_header);
		final User user = getItem(position);
		String currentDepName = user.getDepartment();
		// Holds the department of the row above, or null for the first row.
		String nextDepName = position==0?null:getItem(position-1).getDepartment();
		// A header shows only where the department differs from the row above; e.g. departments A,
		// A, B show headers at positions 0 and 2. isHeaderHidden() hides every header.
		if((position != 0 && (currentDepName == null || currentDepName.equals(nextDepName))) || isHeaderHidden()){
			holder.lineBig.setVisibility(View.GONE);
		} else {
			if(TextUtils.isEmpty(currentDepName)){
				holder.lineBig.setVisibility(View.GONE);
			}else if(singleChoice==true && !showFirstHeader){
				if(position == 0){
					holder.lineBig.setVisibility(View.GONE);
				}else{
					holder.lineBig.setVisibility(View.VISIBLE);
				}
			} else {
				holder.lineBig.setVisibility(View.VISIBLE);
			}
		}
		// The header line follows the big line's visibility.
		holder.lineHeader.setVisibility(holder.lineBig.getVisibility());
		// 设置是否可以选择(选中的都不可以，如果传了disabledEasemobIds的也不行)
		final String easemobId = user.getEasemobId();
		if (lockedIds != null && lockedIds.contains(easemobId)) {
			holder.checkBox.setCheckMarkDrawable(R.drawable.dx_checkbox_false);
		} else {
			holder.checkBox.setCheckMarkDrawable(R.drawable.checkbox_bg_selector);
		}
		boolean enabled = lockedIds == null || !lockedIds.contains(easemobId);
		convertView.setEnabled(enabled);
		// Disabled ids disable the row even when they are not locked, but the check mark is still
		// drawn.
		if (disabledIds != null && disabledIds.contains(easemobId)) {
			convertView.setEnabled(false);
		}
		holder.checkBox.setFocusable(false);
		holder.checkBox.setFocusableInTouchMode(false);
		// The check box never takes focus or input, so taps go to the row listener.
		holder.checkBox.setEnabled(false);
		// Locked ids are always shown checked and kept in checkedIds.
		if (lockedIds != null && lockedIds.contains(easemobId)) {
			holder.checkBox.setChecked(true);
			checkedStates[position] = true;
			if (!checkedIds.contains(easemobId)) {
				checkedIds.add(easemobId);
			}
		} else {
			holder.checkBox.setChecked(checkedIds.contains(easemobId));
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
				if(checked){
					checkedIds.add(easemobId);
				}else{
					checkedIds.remove(easemobId);
				}
				// Both lists are emptied, then refilled with only this id if it was checked.
				if (singleChoice) {
					selectedIds.clear();
					checkedIds.clear();
					if (checked) {
						for (int i=0; i<checkedStates.length; i++) {
							if (i != position) {
								checkedStates[i] = false;
							}else{
								selectedIds.add(easemobId);
								checkedIds.add(easemobId);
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
				setSelectedIds(null);
			}
		});
		// Toggles a whole department. If every member is already selected, all are removed;
		// otherwise the missing ones are added. E.g. members x and y with only x selected: y is
		// added.
		holder.headerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if(view instanceof TextView){
						departmentMemberIds.clear();
						// The header's text is matched against each user's department from
						// getAllUsers.
						String departmentName = ((TextView) view).getText().toString();
						List<User> userLists = getAllUsers();
						if (!singleChoice) {
							for (User item : userLists) {
								if (departmentName.equals(item.getDepartment())) {
									departmentMemberIds.add(item.getEasemobId());
								}
							}
							if(containsAll(selectedIds,departmentMemberIds)){
								for (String id : departmentMemberIds) {
									selectedIds.remove(id);
								}
							}else{
								for(String id : departmentMemberIds){
									if(!selectedIds.contains(id)){
										selectedIds.add(id);
									}
								}
							}
							setSelectedIds(null);
						}
					}
				}catch (Exception e){}
			}
		});
		return convertView;
	}

	public void setShowFirstHeader(boolean show) {
		this.showFirstHeader = show;
		notifyDataSetChanged();
	}

	/**
	 * Null leaves the list as it is; with no redraw here, the change shows on the next getView.
	 */
	public void setDisabledIds(String[] ids) {
		if (ids != null) {
			disabledIds.clear();
			disabledIds.addAll(Arrays.asList(ids));
		}
	}

	public abstract void onSelectionChanged();

	static class UserViewHolder {
		CheckedTextView checkBox;
		View lineBig;
		View lineHeader;
		TextView headerText;
	}

	/**
	 * True when every entry of list2 is in list1, so an empty list2 gives true, and a header click
	 * then removes nothing.
	 */
	private boolean containsAll(List<String> list1, List<String> list2) {
		for (String value : list2) {
			//存在，则继续遍历下一个值；不存在，直接返回false;
			if (!list1.contains(value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * getView draws from checkedIds, so rows appear unchecked after the redraw, except locked ids,
	 * which getView adds back.
	 */
	public void clearSelection() {
		checkedIds.clear();
		selectedIds.clear();
		onSelectionChanged();
		notifyDataSetChanged();
	}

}
