package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.res.Resources;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UnreadConversationStore;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Notice;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter2 extends ArrayAdapter<Notice> {

    private MessageFilter filter;
    private List<Notice> notices;
    private UnreadConversationStore database;
    private List<Notice> allNotices;
    private boolean filtering;

    private int fkbUnreadCount, sysUnreadCount;

    /**
     * objects is kept as notices, which is the list the filter rewrites. allNotices is a separate
     * copy that an empty search restores.
     */
    public MessageAdapter2(BaseActivity context, int resource, List<Notice> objects) {
        super(context, resource, objects);

        notices = objects;
        allNotices = new ArrayList<>();
        allNotices.addAll(notices);
        database = UnreadConversationStore.getInstance(context);
    }

    /**
     * This must be greater than every value getItemViewType returns, the largest of which is 5.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Each reserved username gets its own view type, so rows of different kinds are not recycled
     * into each other. Every item must have a non-null username.
     */
    @Override
    public int getItemViewType(int position) {
        String username = getItem(position).getUsername();
        if (username.equals("customer_service"))
            return 3;
        else if (username.equals("welcome_message"))
            return 2;
        else if (username.equals("message_fkb_id"))
            return 4;
        else if (username.equals("message_sys_id"))
            return 5;
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_message, null);
            holder = new MessageViewHolder();
            holder.dividerView = convertView.findViewById(R.id.view_line);
            holder.contentLayout = convertView.findViewById(R.id.ll_content);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.unreadText = (TextView) convertView.findViewById(R.id.unread_msg_number);
            holder.muteIcon = (ImageView) convertView.findViewById(R.id.iv_unnotify);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        BaseActivity activity = (BaseActivity) getContext();
        Resources res = getContext().getResources();
        // The last row's divider runs full width; all other rows are inset by the two margin
        // dimensions.
        int startSpinner = position == getCount() - 1 ? 0 : res.getDimensionPixelSize(R.dimen.margin_line_center);
        int endSpinner = position == getCount() - 1 ? 0 : res.getDimensionPixelSize(R.dimen.margin_line_final);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.dividerView.getLayoutParams();
        lp.setMargins(startSpinner, 0, endSpinner, 0);
        holder.dividerView.setLayoutParams(lp);

        Notice notice = getItem(position);

        convertView.setBackgroundResource(R.drawable.izhuo_tv_click_white);

        int textSize = (int) holder.contentText.getTextSize();
        Spanned spanned = notice.getFaceMessage(getContext(), textSize);

        holder.contentText.setText(spanned);
        holder.timeText.setText(notice.getMsgTime() == 0 ? null : notice.getTimestampString());
        String username = notice.getUsername();
        boolean systemRow = username.equals("message_fkb_id") || username.equals("message_sys_id");
        // The helper and system rows have fixed names and icons; a chat row shows its peer or group.
        if (systemRow) {
            holder.nicknameText.setText(TextUtils.equals(username, "message_fkb_id") ? R.string.lable_fkb_helper : R.string.message_system_txt);
            int iconResId = TextUtils.equals(username, "message_fkb_id") ?
                    R.drawable.default_fkb_team : R.drawable.default_sys_message;
            AvatarLoader.loadCircleImage(activity, null, holder.avatarView, iconResId);
        } else {
            holder.nicknameText.setText(notice.getNickname(activity));
            AvatarLoader.loadAvatar(activity, username, holder.avatarView, notice.isGroup());
        }

        // Counts above 99 show as "99+", and a count of zero hides the badge. A chat marked unread
        // by the user with no unread message shows an empty badge.
        int unreadCount;
        if (username.equals("message_fkb_id")) {
            unreadCount = fkbUnreadCount;
        } else if (username.equals("message_sys_id")) {
            unreadCount = sysUnreadCount;
        } else {
            unreadCount = notice.getUnreadMsgCount();
        }
        holder.unreadText.setText(unreadCount > 99 ? "99+" : unreadCount > 0 ? String.valueOf(unreadCount) : "");
        holder.unreadText.setVisibility(unreadCount > 0 || (!systemRow && database.isUnread(username)) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new MessageFilter(notices);
        return filter;
    }

    /**
     * While a search result is shown, allNotices is not overwritten with the filtered list, so
     * clearing the search can bring back the full set. filtering is set only by publishResults,
     * and only when a search returns results.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // 未处于过滤状态时，同步完整列表
        if (!filtering) {
            allNotices.clear();
            allNotices.addAll(notices);
            filtering = false;
        }
    }

    static class MessageViewHolder {
        View contentLayout;
        ImageView avatarView;
        TextView nicknameText;
        TextView timeText;
        TextView contentText;
        TextView unreadText;
        View dividerView;
        ImageView muteIcon;
    }

    private class MessageFilter extends Filter {

        List<Notice> items = new ArrayList<>();

        /**
         * The search runs over a copy of notices taken when getFilter is first called. Later
         * changes to notices are not seen by it.
         */
        public MessageFilter(List<Notice> objects) {
            items.clear();
            items.addAll(objects);
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults filterResults = new FilterResults();
            if (items == null)
                items = new ArrayList<>();
            if (prefix == null || prefix.length() == 0) {
                filterResults.values = allNotices;
                filterResults.count = allNotices.size();
            } else {
                String prefixString = prefix.toString();
                int count = items.size();
                final ArrayList<Notice> newValues = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    final Notice value = items.get(i);
                    String nickname = value.getNickname(getContext());

                    // When the nickname is the id of a group known to EMGroupManager, the group
                    // name is matched instead.
                    EMGroup group = EMGroupManager.getInstance().getGroup(nickname);
                    if (group != null)
                        nickname = group.getGroupName();

                    // A row matches when the prefix starts the whole name or any space-separated
                    // word. For example, "Lee" matches "Ann Lee", but "nn" does not.
                    if (nickname.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        // word by word comparison
                        final String[] words = nickname.split(" ");
                        final int wordCount = words.length;
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }
                filterResults.values = newValues;
                filterResults.count = newValues.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // notices is the adapter's backing list, so it is rewritten in place. An empty result
            // invalidates the view instead of notifying a change.
            notices.clear();
            notices.addAll((List<Notice>) results.values);
            if (results.count > 0) {
                filtering = true;
                notifyDataSetChanged();
            } else
                notifyDataSetInvalidated();
        }
    }

    public void setFkbUnreadCount(int fkbUnreadCount) {
        this.fkbUnreadCount = fkbUnreadCount;
    }

    public void setSysUnreadCount(int sysUnreadCount) {
        this.sysUnreadCount = sysUnreadCount;
    }

    public int getFkbUnreadCount() {
        return fkbUnreadCount;
    }

    public int getSysUnreadCount() {
        return sysUnreadCount;
    }

    /**
     * Row ids are positions, so the same id can refer to a different notice after filtering.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
