/*
 * Binds work messages to recycled rows in one of three modes chosen by setMode: null for approval
 * summaries, 1 for system messages, and any other value for user-authored messages. The mode picks
 * the icon source, the title and body text, and how the unread badge is derived from
 * WorkMessagePrefs, which keeps read state per type or per message id. Each row also carries three
 * separator lines trimmed by position, plus a formatted update time.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.WorkMessagePrefs;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TimeFormatter;

import java.util.Date;

/**
 * 消息的适配器
 */
public class WorkMessageAdapter extends ArrayAdapter<WorkMessage> {
    /**
     * 父类的 activity
     */
    private BaseActivity activity;
    /**
     * null, 1 or any other value, as read in getView; rows already drawn keep the old mode until
     * redrawn.
     */
    private Integer mode;

    public WorkMessageAdapter(BaseActivity activity) {
        super(activity, 1);
        this.activity = activity;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    @Override
    public View getView(int position, View targetView, ViewGroup parent) {
        WorkMessageViewHolder viewHolder;
        if (targetView == null) {
            targetView = View.inflate(getContext(), R.layout.item_work_message, null);
            viewHolder = new WorkMessageViewHolder();
            viewHolder.line = targetView.findViewById(R.id.line);
            viewHolder.lineTop = targetView.findViewById(R.id.line_top);
            viewHolder.lineBottom = targetView.findViewById(R.id.line_bottom);
            viewHolder.avatar = targetView.findViewById(R.id.iv_avatar);
            viewHolder.nicknameView = targetView.findViewById(R.id.tv_nickname);
            viewHolder.timeView = targetView.findViewById(R.id.tv_time);
            viewHolder.contentView = targetView.findViewById(R.id.tv_content);
            viewHolder.unreadBadge = targetView.findViewById(R.id.unread_msg_number);
            targetView.setTag(viewHolder);
        } else {
            viewHolder = (WorkMessageViewHolder) targetView.getTag();
        }

        // The divider is hidden above the first row, while the top edge line appears only there;
        // the bottom edge line appears only on the last row.
        if (position == 0) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            viewHolder.lineTop.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lineTop.setVisibility(View.GONE);
        }
        if (position == getCount() - 1) {
            viewHolder.lineBottom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lineBottom.setVisibility(View.GONE);
        }

        WorkMessage workMessage = getItem(position);
        WorkMessagePrefs prefs = WorkMessagePrefs.getInstance(activity);
        String msgId = workMessage.getId();
        int type = workMessage.getType();
        User author = workMessage.getCreateUser();
        int unreadFlag = 0;
        int subType = workMessage.getSubType();

        // Approval mode takes its icon from the message type and mode 1 from the subtype; other
        // modes load the author's avatar, so the author must be present there.
        if (mode == null) {
            viewHolder.avatar.setImageResource(prefs.getApprovalIcon(workMessage.getType()));
        } else if (mode == 1) {
            viewHolder.avatar.setImageResource(prefs.getMessageIcon(subType));
        } else {
            AvatarLoader.loadUserAvatarByEasemobId(activity, author.getEasemobId(), viewHolder.avatar);
        }

        if (mode == null) {
            viewHolder.nicknameView.setText(prefs.getApprovalLabel(type));

            String content = workMessage.getContent();
            // Empty content shows a placeholder text instead.
            if (TextUtils.isEmpty(content)) {

                viewHolder.contentView.setText(R.string.lable_not_available_message);
            } else {

                viewHolder.contentView.setText(content);
            }
            // In approval mode the badge needs content to be present and the whole type to be not
            // yet marked read.
            if (!TextUtils.isEmpty(content) && !prefs.isTypeRead(type)) {
                unreadFlag = 1;
            }
            viewHolder.unreadBadge.setVisibility(unreadFlag == 0 ? View.INVISIBLE : View.VISIBLE);

        } else {
            viewHolder.nicknameView.setText(workMessage.getTitle());
            viewHolder.contentView.setText(workMessage.getSummary());
            int unreadFlag1 = 0;
            // Other modes track read state per message id, and an empty id never shows the badge.
            if (!TextUtils.isEmpty(msgId) && !prefs.isRead(msgId)) {
                unreadFlag1 = 1;
            }
            viewHolder.unreadBadge.setVisibility(unreadFlag1 == 0 ? View.INVISIBLE : View.VISIBLE);
            //不显示红色圈
            if (mode == 1) {
                viewHolder.unreadBadge.setVisibility(View.INVISIBLE);
            }
        }
        long updatedOn = workMessage.getUpdatedOn();
        // 0 means no timestamp and leaves the time blank instead of formatting the epoch.
        if (updatedOn == 0) {
            viewHolder.timeView.setText(null);
        } else {
            viewHolder.timeView.setText(TimeFormatter.formatTime(new Date(updatedOn)));
        }
        return targetView;
    }

    static class WorkMessageViewHolder {
        View line, lineTop, lineBottom, unreadBadge;
        ImageView avatar;
        TextView nicknameView, timeView, contentView;
    }
}
