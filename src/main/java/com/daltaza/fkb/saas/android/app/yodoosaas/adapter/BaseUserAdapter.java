/*
 * Keeps every added user in allUsers and shows in the list only what the current filter lets
 * through. addAll records new users, then either shows them directly or re-runs the filter with
 * the last search text. The filter matches names against that text, stores the highlighted name on
 * each match, and publishes the matches back through clear and addAll. The publishing flag marks
 * that round trip, so those two calls then touch only the shown rows. getView reads the search
 * state to choose between the highlighted name and the plain remark, and to hide department
 * headers.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TextShareUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Colleague rows of the given layout: avatar (iv_avatar), name (tv_nickname), post (tv_post) and,
 * on the first row of each department, the department's header (tv_header, rela_department).
 * The filter matches names by text or pinyin and highlights the match; in search mode nothing is
 * shown until something is searched. Each row is its own section, named by its index letter.
 */
public class BaseUserAdapter extends ArrayAdapter<User> implements SectionIndexer {
    private final BaseActivity activity;
    private final int resource;
    /** Every user added, whatever the filter shows. */
    private final List<User> allUsers = new ArrayList<>();
    /**
     * True only while publishResults rebuilds the shown rows. Without it, clear would empty
     * allUsers, and addAll would add the matches to allUsers again and start another filter pass.
     */
    private boolean publishing;
    private boolean searchMode;
    private CharSequence searchText;
    private UserFilter filter;

    public BaseUserAdapter(BaseActivity activity, int resource) {
        super(activity, resource);
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    public void addAll(Collection<? extends User> collection) {
        if (publishing) {
            super.addAll(collection);
            return;
        }
        allUsers.addAll(collection);
        // While searching, new users are not shown directly: the filter runs over all users with
        // the last text, and its results replace the rows when they are published.
        if (searchMode || !TextUtils.isEmpty(searchText)) {
            getFilter().filter(searchText);
        } else {
            super.addAll(collection);
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (!publishing) {
            allUsers.clear();
        }
    }

    public List<User> getAllUsers() {
        return allUsers;
    }

    /** Search mode shows only the users matching a search, and no department headers. */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        getFilter().filter(searchText);
    }

    public boolean isHeaderHidden() {
        return searchMode || !TextUtils.isEmpty(searchText);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, resource, null);
        }
        User user = getItem(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        if (avatar != null) {
            AvatarLoader.loadUserAvatarOptional(activity, user, avatar, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_nickname);
        if (name != null) {
            name.setText(isHeaderHidden() && !TextUtils.isEmpty(user.getShowNickname())
                    ? Html.fromHtml(user.getShowNickname()) : user.getRemark());
        }
        TextView post = (TextView) convertView.findViewById(R.id.tv_post);
        if (post != null) {
            post.setText(user.getPositionName());
        }
        String department = user.getDepartment();
        // A header opens each run of equal departments, so users must be added grouped by
        // department. For departments A, A, B the headers appear on rows 0 and 2; for A, B, A,
        // department A gets a second header on row 2.
        boolean first = position == 0 || !TextUtils.equals(department, getItem(position - 1).getDepartment());
        int headerVisibility = first && !TextUtils.isEmpty(department) && !isHeaderHidden() ? View.VISIBLE : View.GONE;
        TextView header = (TextView) convertView.findViewById(R.id.tv_header);
        if (header != null) {
            header.setText(department);
            header.setVisibility(headerVisibility);
        }
        View departmentLayout = convertView.findViewById(R.id.rela_department);
        if (departmentLayout != null) {
            departmentLayout.setVisibility(headerVisibility);
        }
        return convertView;
    }

    /**
     * Every row is its own section, so the section list has one index letter per row and both
     * mappings below are the identity; with headers A, A, B, section 2 is row 2.
     */
    @Override
    public Object[] getSections() {
        String[] sections = new String[getCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = getItem(i).getHeader();
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        return section;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new UserFilter();
        }
        return filter;
    }

    private class UserFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            List<User> result = new ArrayList<>();
            // An empty text shows everyone in normal mode but nobody in search mode.
            if (TextUtils.isEmpty(prefix)) {
                if (!searchMode) {
                    result.addAll(allUsers);
                }
            } else {
                // Filtering runs on the Filter's worker thread, so it walks a copy of allUsers
                // rather than the list that addAll and clear change.
                for (User user : new ArrayList<>(allUsers)) {
                    String text = TextShareUtil.highlightPinyinMatch(activity, prefix.toString(), user.getRemark());
                    // A non-empty highlighted text means the name matched; it is stored on the
                    // user so getView can show it as HTML.
                    if (!TextUtils.isEmpty(text)) {
                        user.setShowNickname(text);
                        result.add(user);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The search text is set before the rows are rebuilt, so isHeaderHidden already
            // reflects this search when the rows are drawn.
            searchText = constraint;
            publishing = true;
            clear();
            addAll((List<User>) results.values);
            publishing = false;
        }
    }
}
