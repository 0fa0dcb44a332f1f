/*
 * Shows a list of users as rows with an avatar and a name, and narrows the rows by a typed key.
 * replaceOwners fills the private owners list, which is separate from the items the adapter
 * actually displays. The filter reads owners, works on a JSON deep copy, keeps copies whose remark
 * yields non-empty highlighted text, and stores that text as the show nickname. publishResults
 * then replaces the displayed items, so the rows change only after a filter pass. getView prefers
 * the highlighted name, parsed as HTML, over the plain remark.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TextShareUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SwitchOwnerAdapter extends ArrayAdapter<User> {
    /**
     * Created on first getFilter call and reused after that, so every filter request shares one
     * instance.
     */
    private OwnerFilter filter;
    /**
     * Master list that every filter pass reads; the base class keeps its own displayed list, which
     * only publishResults fills.
     */
    private List<User> owners;

    static class OwnerViewHolder {
        ImageView avatar;
        TextView nickname;
        CheckedTextView checkbox;
        View lineTop;
        View line;
        View lineBottom;
    }

    public SwitchOwnerAdapter(Context context) {
        // getView inflates its own row layout, so the base class's resource argument is not used
        // for these rows.
        super(context, 1);
        owners = new ArrayList<>();
    }

    /**
     * Copies the elements into the master list but does not touch the displayed items or notify;
     * run the filter afterwards to refresh the rows.
     */
    public void replaceOwners(Collection<? extends User> data) {
        owners.clear();
        owners.addAll(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OwnerViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_group_member, null);
            holder = new OwnerViewHolder();
            holder.avatar = convertView.findViewById(R.id.iv_avatar);
            holder.nickname = convertView.findViewById(R.id.tv_nickname);
            holder.checkbox = convertView.findViewById(R.id.checkbox);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.line = convertView.findViewById(R.id.line);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            convertView.setTag(holder);
        } else {
            holder = (OwnerViewHolder) convertView.getTag();
        }
        // Divider rule: the first row shows only the top line, later rows show the inner line, and
        // the last row also shows the bottom line. With three rows, row 0 gets top, row 1 gets
        // inner, and row 2 gets inner plus bottom; a single row gets top plus bottom.
        holder.lineTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean isLastLine = position == (getCount() - 1);
        holder.lineBottom.setVisibility(isLastLine ? View.VISIBLE : View.GONE);

        User item = getItem(position);
        String showName = item.getShowNickname();
        String targetName = item.getRemark();
        // Only the filter sets the show nickname, on its copies, so rows from an empty-key pass
        // fall back to the remark.
        if (!TextUtils.isEmpty(showName)) {
            holder.nickname.setText(Html.fromHtml(showName));
        } else {
            holder.nickname.setText(targetName);
        }
        // The cast requires the adapter's context to be a BaseActivity, otherwise binding throws
        // ClassCastException.
        AvatarLoader.loadUserAvatar((BaseActivity) getContext(), item, holder.avatar);
        // Set on every bind because recycled rows reuse the same checkbox.
        holder.checkbox.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new OwnerFilter();
        }
        return filter;
    }

    private class OwnerFilter extends Filter {
        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // deep copy through JSON so highlighting does not touch the original owners
            String json = JsonUtils.toJson(owners);
            Type listType = new TypeToken<List<User>>() {
            }.getType();
            List<User> tempList = JsonUtils.fromJson(json, listType);
            // For a null or empty key the master list itself is returned, not the copy, so the
            // highlighted names from earlier passes do not appear.
            if (TextUtils.isEmpty(prefix)) {
                results.values = owners;
                results.count = owners.size();
            } else {
                String key = prefix.toString();
                int listSize = tempList.size();
                List<User> values = new ArrayList<>();
                for (int i = 0; i < listSize; i++) {
                    User user = tempList.get(i);
                    String nickname = user.getRemark();
                    // A user is kept only when the helper returns non-empty text for this key and
                    // remark, and that text becomes the displayed name.
                    nickname = TextShareUtil.highlightPinyinMatch(getContext(), key, nickname);
                    if (!TextUtils.isEmpty(nickname)) {
                        user.setShowNickname(nickname);
                        values.add(user);
                    }
                }
                results.values = values;
                results.count = values.size();
            }
            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence arg0, FilterResults arg1) {
            // Clears and refills the displayed list. When the key was empty, this list is a
            // different object from owners, so clearing it leaves the master list intact.
            clear();
            addAll((List<User>) arg1.values); // has the filtered values
        }
    }
}
