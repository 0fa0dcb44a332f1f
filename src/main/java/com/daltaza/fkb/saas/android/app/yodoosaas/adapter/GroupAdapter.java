/*
 * Lists groups with their name, member count and avatar, and supports pinyin-based search through
 * its Filter. The searchable list lives in the groups field, which is set by replaceGroups, while
 * the rows on screen come from ArrayAdapter's own list. Filtering reads groups, collects the
 * matches from a JSON copy with highlighted names, and publishResults replaces the displayed items
 * with them. Because groups starts empty, searches find nothing until replaceGroups has been
 * called, and an empty query then clears the displayed rows.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TextShareUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 用于显示群组信息
 */
@SuppressLint("InflateParams")
public class GroupAdapter extends ArrayAdapter<Group> {

    private GroupFilter filter;
    private LayoutInflater inflater;
    private BaseActivity activity;
    /**
     * Declared volatile because filtering runs on a background thread while replaceGroups swaps
     * this reference. The list is replaced whole and is never modified in place.
     */
    private volatile List<Group> groups;
    private int layoutResId;

    public GroupAdapter(BaseActivity activity, int layoutResId,
                        List<Group> objects) {
        super(activity, layoutResId, objects);
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.inflater = LayoutInflater.from(activity);
        this.groups = new ArrayList<Group>();
    }

    /**
     * Copies coll into a new list, so later changes to coll have no effect here. This does not
     * refresh the displayed rows; only a filter pass does that.
     */
    public void replaceGroups(Collection<Group> coll) {
        groups = new ArrayList<Group>(coll);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            holder = new GroupViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.lineView = convertView.findViewById(R.id.line);
            holder.topLineView = convertView.findViewById(R.id.line_top);
            holder.bigLineView = convertView.findViewById(R.id.line_big);
            holder.bottomLineView = convertView.findViewById(R.id.line_bottom);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        //隐藏每个item里图片上面的分割线
        if (position == 0) {
            holder.bigLineView.setVisibility(View.GONE);
        } else {
            holder.bigLineView.setVisibility(View.VISIBLE);
        }
        // The top line mirrors the big line, so both are hidden on the first row and shown on
        // every other row.
        holder.topLineView.setVisibility(holder.bigLineView.getVisibility());
        holder.lineView.setVisibility(View.VISIBLE);
        holder.bottomLineView.setVisibility(View.VISIBLE);
        Group group = getItem(position);
        int count = group.getUserCount();
        String groupName = group.getGroupName();
        String showGroupName = group.getShowGroupName();
        // Without a highlighted name, the plain group name is shown as text. A highlighted name,
        // which is set only by the filter, is rendered as HTML so that its markup takes effect.
        if (TextUtils.isEmpty(showGroupName)) {
            holder.nameText.setText(getContext().getString(R.string.lable_member_count, groupName, count));
        } else {
            holder.nameText.setText(Html.fromHtml(getContext().getString(R.string.lable_member_count, showGroupName, count)));
        }
        AvatarLoader.loadGroupAvatar(activity, group, holder.avatarView);
        return convertView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Filter getFilter() {
        // Created lazily, so every call returns the same GroupFilter instance.
        if (filter == null) {
            filter = new GroupFilter();
        }
        return filter;
    }

    private class GroupFilter extends Filter {

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // Takes a single snapshot of the volatile reference, so the whole pass works on one
            // list even if replaceGroups runs meanwhile.
            final List<Group> source = groups;

            // 通过JSON序列化复制一份群组列表，避免修改原数据
            List<Group> copyGroups = JsonUtils.fromJson(
                    JsonUtils.toJson(source),
                    new TypeToken<List<Group>>() {
                    }.getType());
            // An empty or null prefix returns the uncopied source list, whose items carry no
            // highlight set by this filter.
            if (TextUtils.isEmpty(prefix)) {
                results.values = source;
                results.count = source.size();
            } else {
                String prefixString = prefix.toString();
                final int count = copyGroups.size();
                final ArrayList<Group> newValues = new ArrayList<Group>();
                for (int i = 0; i < count; i++) {
                    final Group value = copyGroups.get(i);
                    String groupName = value.getGroupName();

                    // A non-empty result counts as a match. It is stored as showGroupName on the
                    // copy, so the group objects held in groups are never modified.
                    String text = TextShareUtil.highlightPinyinMatch(activity, prefixString, groupName);

                    if (!TextUtils.isEmpty(text)) {
                        value.setShowGroupName(text);
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint,
                                                   FilterResults results) {
            // Clears the rows and adds the new results. With ArrayAdapter's default
            // notify-on-change, each of these calls refreshes the list.
            clear();
            addAll((List<Group>) results.values);
        }
    }

    static class GroupViewHolder {
        TextView nameText;
        View lineView;
        View topLineView;
        View bigLineView;
        View bottomLineView;
        ImageView avatarView;
    }

}
