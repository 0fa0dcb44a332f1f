/*
 * Shows contact groups in an expandable list, where each group's children are the IM ids of its
 * members, and tracks which members are checked. Selection lives in selectedIms. setSelectedIms
 * copies it into the childChecked array, which is laid out like the visible groups, so an IM is
 * checked in every group that lists it. setAllGroups stores the full set for the name filter,
 * whose results reach the list through setGroups; that call resizes the arrays and reapplies the
 * selection, so choices survive filtering. Members in disabledIms always show as checked.
 * Subclasses react to selection updates through onSelectionChanged.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TextShareUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人的ExpandableListView适配器
 */
public abstract class GroupedContactAdapter extends BaseExpandableListAdapter {
    private BaseActivity activity;

    /**
     * The groups currently shown; every group and child position passed in by the list indexes
     * into this list.
     */
    private List<Group> visibleGroups;

    /**
     * The IM ids the user has checked; childChecked is rebuilt from this list.
     */
    private List<String> selectedIms;
    /*禁用的成员IM*/
    private List<String> disabledIms;

    /**
     * childChecked数组中，true表示选中
     */
    public boolean[][] childChecked;
    /**
     * One flag per visible group. setGroups resets it to all false, and getGroupView shows it in
     * the group checkbox.
     */
    public boolean[] groupChecked;

    public GroupedContactAdapter(BaseActivity activity, List<String> disabledIms) {
        this.visibleGroups = new ArrayList<Group>();
        this.activity = activity;
        this.disabledIms = disabledIms;


        // Empty arrays let the adapter be queried before the first setGroups call.
        childChecked = new boolean[0][0];
        selectedIms = new ArrayList<String>();

        groupChecked = new boolean[0];

        // Created here because setAllGroups and the filter use it; the field itself is declared
        // further down.
        allGroups = new ArrayList<Group>();
    }

    public void setAllGroups(List<Group> groups) {

        // Replaces the cached list with a copy. This changes nothing on screen until the filter
        // runs or setGroups is called, and the argument must not be null.
        allGroups.clear();
        allGroups.addAll(groups);
    }

    public void setGroups(List<Group> groups) {
        // A null list is ignored, so the current groups and selection stay as they are.
        if (groups == null)
            return;

        this.visibleGroups.clear();
        this.visibleGroups.addAll(groups);

        int groupCount = groups.size();
        // Rows are sized by getChildrenCount, which reads visibleGroups, so the groups must be
        // copied in first. For example, groups with 3 and 0 members give rows of length 3 and 0.
        childChecked = new boolean[groupCount][];
        for (int i = 0; i < groupCount; i++) {
            int userCount = this.getChildrenCount(i);
            childChecked[i] = new boolean[userCount];
        }
        groupChecked = new boolean[groupCount];
        // Passing null keeps selectedIms and reapplies it to the new layout, so a member checked
        // before filtering stays checked.
        this.setSelectedIms((String[]) null);

    }

    public void setSelectedIms(String[] selectedIms) {
        // Null means keep the current list; any array replaces it.
        if (selectedIms != null) {
            this.selectedIms.clear();
            this.selectedIms.addAll(java.util.Arrays.asList(selectedIms));
        }

        for (int i = 0, j; i < visibleGroups.size(); i++) {
            Group g = visibleGroups.get(i);
            List<String> ims = g.getUserIms();

            if (ims == null) {
                ims = new ArrayList<String>();
            }

            for (j = 0; j < ims.size(); j++) {
                String im = ims.get(j);

                // Each entry is recomputed, so an IM listed in two groups is checked or cleared in
                // both at once.
                this.childChecked[i][j] = this.selectedIms.contains(im);
            }

        }
        // The subclass is told of the change before the list redraws.
        this.onSelectionChanged();

        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return this.visibleGroups.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildIm(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(this.activity,
                    R.layout.row_contact_with_checkbox, null);

            holder = new ChildViewHolder();

            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.iv_avatar);
            holder.nickname = (TextView) convertView
                    .findViewById(R.id.tv_nickname);
            holder.line = convertView.findViewById(R.id.line);
            holder.header = (TextView) convertView.findViewById(R.id.tv_header);

            holder.unreadCount = (TextView) convertView
                    .findViewById(R.id.unread_msg_number);
            holder.checkBox = (CheckedTextView) convertView
                    .findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        final ChildViewHolder viewHolder = holder;

        // The checkbox only displays state; toggling goes through the row's click listener below.
        holder.checkBox.setEnabled(false);

        final String im = this.getChildIm(groupPosition, childPosition);

        //获取头像user
        User user = UserRepository.getInstance(activity).getUser(im);
        // The header view is hidden on every child row, which also resets a recycled view.
        holder.header.setVisibility(View.GONE);
        holder.nickname.setText(user.getRemark());

        AvatarLoader.loadUserAvatarByEasemobId(activity, im, holder.avatar);


        // A child with no IM is returned after its name and avatar are set, with no checkbox state
        // or click listener applied here.
        if (im == null) {
            return convertView;
        }

        // Disabled members get the gray checkbox drawable.
        if (disabledIms == null || !disabledIms.contains(im)) {
            holder.checkBox.setCheckMarkDrawable(R.drawable.checkbox_bg_selector);
        } else {
            holder.checkBox.setCheckMarkDrawable(R.drawable.checkbox_bg_gray_selector);
        }


        if (!(disabledIms == null || !disabledIms.contains(im))) {
            convertView.setEnabled(false);
        } else {
            convertView.setEnabled(true);
        }

        // This block settles the checked state and whether the row is enabled. A disabled member
        // is forced checked, and its childChecked entry is set true on each bind, because
        // setSelectedIms recomputes that entry from selectedIms, which need not hold disabled IMs.
        if (disabledIms != null && disabledIms.contains(im)) {
            holder.checkBox.setChecked(true);
            this.childChecked[groupPosition][childPosition] = true;
            convertView.setEnabled(false);
        } else {
            boolean checked = this.childChecked[groupPosition][childPosition];
            holder.checkBox.setChecked(checked);
            convertView.setEnabled(true);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 更新状态
                viewHolder.checkBox.toggle();
                // 如果此成员在不可修改列表中。始终不可修改
                boolean checked = viewHolder.checkBox.isChecked();

                // Keeps a disabled member checked even if a click still reaches its row.
                if (disabledIms != null && disabledIms.contains(im)) {
                    viewHolder.checkBox.setChecked(true);
                    checked = true;
                }

                // A toggle updates both the array and selectedIms; unchecking removes one
                // occurrence of the IM from the list.
                childChecked[groupPosition][childPosition] = checked;
                if (!checked) {
                    selectedIms.remove(im);
                } else {
                    selectedIms.add(im);
                }

                // Recomputes every childChecked entry from selectedIms, notifies the subclass and
                // redraws. Together with the next line, onSelectionChanged runs twice per click.
                setSelectedIms((String[]) null);
                onSelectionChanged();
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose member list is null counts as empty.
        List<String> ims = getGroupAt(groupPosition).getUserIms();
        return ims == null ? 0 : ims.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupAt(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(this.activity, R.layout.row_group, null);
            holder = new GroupViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.lineBig = convertView.findViewById(R.id.line_big);
            holder.line = convertView.findViewById(R.id.line);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.checkBox = (CheckedTextView) convertView
                    .findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setEnabled(false);
        // Read from groupChecked, which setGroups resets to false.
        holder.checkBox.setChecked(this.groupChecked[groupPosition]);

        if (groupPosition == 0) {
            holder.lineBig.setVisibility(View.GONE);
        } else {
            holder.lineBig.setVisibility(View.VISIBLE);
        }

        holder.line.setVisibility(View.VISIBLE);
        holder.lineBottom.setVisibility(View.VISIBLE);

        //设置群组信息
        Group group = getGroupAt(groupPosition);
        // A negative member count is shown as 0. The formatted string is parsed as HTML, so markup
        // in it is rendered rather than shown as text.
        int count = group.getUserCount();
        String groupName = group.getGroupName();
        holder.name.setText(Html.fromHtml(this.activity.getString(R.string.lable_member_count,
                groupName, count < 0 ? 0 : count)));

        //获取头像
        AvatarLoader.loadGroupAvatar(activity, group, holder.avatar);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and those change when the filter replaces the groups.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public Group getGroupAt(int groupPosition) {
        return this.visibleGroups.get(groupPosition);
    }

    public String getChildIm(int groupPosition, int childPosition) {
        List<String> ims = this.getGroupAt(groupPosition).getUserIms();
        // Returns null when childPosition is past the last member, which covers every position in
        // a group whose member list is null.
        String im = (this.getChildrenCount(groupPosition) > childPosition) ? ims
                .get(childPosition) : null;
        return im;
    }

    /**
     * Called after every selection update, from setSelectedIms and from the row click handler.
     */
    public abstract void onSelectionChanged();

    static class GroupViewHolder {
        TextView name;
        View lineBig;
        View line;
        View lineBottom;
        ImageView avatar;
        CheckedTextView checkBox;
    }

    static class ChildViewHolder {
        ImageView avatar;
        TextView nickname;
        View line;
        TextView header;
        TextView unreadCount;
        CheckedTextView checkBox;
    }

    /**
     * The full, unfiltered group list; every filter run starts from it.
     */
    private List<Group> allGroups;// 缓存所有的联系人

    private NameFilter filter;

    public Filter getFilter() {
        // Created on first use and then reused, so successive queries go through one filter
        // instance.
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }

    /**
     * Matches group names against the query and highlights the match. As with any Filter,
     * performFiltering runs off the main thread and publishResults runs on it.
     */
    private class NameFilter extends Filter {
        @Override
        @SuppressWarnings("unchecked")
        protected synchronized FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Group> filtered = null;
            //json方式深拷贝
            String json = JsonUtils.toJson(allGroups);
            // Works on a copy made by a JSON round trip, so replacing group names with highlighted
            // text below leaves the cached groups untouched.
            Type type = new TypeToken<List<Group>>() {
            }.getType();
            List<Group> contactList = JsonUtils.fromJson(json, type);
            if (TextUtils.isEmpty(constraint)) {
                // An empty query publishes the cached list itself. setGroups copies it into
                // visibleGroups, so later changes to the shown list do not reach the cache.
                filtered = allGroups;
                results.values = filtered;
                results.count = filtered.size();

            } else {
                String search = constraint.toString();

                int length = contactList.size();
                int count = length;

                filtered = new ArrayList<Group>();
                Group g;
                String highlight;
                for (int i = 0; i < count; i++) {
                    g = contactList.get(i);
                    highlight = g.getGroupName();
                    highlight = TextShareUtil.highlightPinyinMatch(activity, search, highlight);
                    // A group is kept only when highlightPinyinMatch returns non-empty text, and
                    // that text becomes its shown name.
                    if (!TextUtils.isEmpty(highlight)) {
                        g.setGroupName(highlight);
                        filtered.add(g);
                    }

                }

                results.count = filtered.size();
                results.values = filtered;

            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected synchronized void publishResults(CharSequence constraint,
                                                   FilterResults results) {
            // Rebuilding through setGroups resizes the checked arrays and reapplies the current
            // selection to the filtered groups.
            setGroups((List<Group>) results.values);
        }

    }

}
