/*
 * Shows incoming friend requests and group applications, each with a button whose text and state
 * follow the message status. For requests not yet handled, the button runs acceptInvite.
 * acceptInvite shows a progress dialog and calls the chat SDK on a background thread. Back on the
 * UI thread it either marks the message agreed in memory and in the database, or shows a failure
 * toast. The context must be an Activity, because results are posted back through runOnUiThread.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.InviteMessgeDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.domain.InviteMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;

import java.util.List;

/**
 * 好友请求及群申请消息Adapter
 */
@SuppressLint("ShowToast")
public class InviteMessageAdapter extends ArrayAdapter<InviteMessage> {

    private Context context;
    /**
     * Used to persist the new status after an accept succeeds.
     */
    private InviteMessgeDao inviteMessgeDao;

    public InviteMessageAdapter(BaseActivity context, int textViewResourceId, List<InviteMessage> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        inviteMessgeDao = new InviteMessgeDao(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final InviteMessage msg = getItem(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_invite_msg, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.button = (Button) convertView.findViewById(R.id.user_state);
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.groupName = (TextView) convertView.findViewById(R.id.tv_groupName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These strings are looked up again on every bind.
        String agreedRequest = context.getResources().getString(R.string.Has_agreed_to_your_friend_request);
        String agreedText = context.getResources().getString(R.string.agree);
        String invitePrefix = context.getResources().getString(R.string.Request_to_add_you_as_a_friend);
        String groupInvitePrefix = context.getResources().getString(R.string.Apply_to_the_group_of);
        String agreedInvite = context.getResources().getString(R.string.Has_agreed_to);
        String refusedInvite = context.getResources().getString(R.string.Has_refused_to);

        if (msg != null) {
            // Messages with a group id are group applications and show the group name row.
            if (msg.getGroupId() != null) { // 显示群聊提示
                holder.groupLayout.setVisibility(View.VISIBLE);
                holder.groupName.setText(msg.getGroupName());
            } else {
                holder.groupLayout.setVisibility(View.GONE);
            }

            holder.message.setText(msg.getReason());
            //设置用户昵称
            holder.name.setText(msg.getFrom());

            // A request this user sent that was accepted: the button is made invisible, which
            // keeps its space, and the message text is replaced.
            if (msg.getStatus() == InviteMessage.FriendRequestState.BEAGREED) { //自己发出的申请，对方同意了
                holder.button.setVisibility(View.INVISIBLE);
                holder.message.setText(agreedRequest);
            } else if ((msg.getStatus() == InviteMessage.FriendRequestState.BEINVITEED ||
                    msg.getStatus() == InviteMessage.FriendRequestState.BEAPPLYED)) {
                //别人发出的申请，未处理
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setEnabled(true);
                // Restores the default background, since a recycled row may have had it removed by
                // the agreed or refused branch.
                holder.button.setBackgroundResource(android.R.drawable.btn_default);
                holder.button.setText(agreedText);

                if (msg.getStatus() == InviteMessage.FriendRequestState.BEINVITEED) { //收到的邀请申请
                    // Friend invites fall back to the prompt only when the reason is null. Group
                    // applications also fall back on an empty reason, and they append the group
                    // name.
                    if (msg.getReason() == null) { //如果没写理由
                        holder.message.setText(invitePrefix);
                    }
                } else { //如果是群聊，不一样的提示语
                    if (TextUtils.isEmpty(msg.getReason())) {
                        holder.message.setText(groupInvitePrefix + msg.getGroupName());
                    }
                }
                // 设置点击监听
                holder.button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Captures this bind's button and message, and the accept handler updates
                        // them directly.
                        acceptInvite(holder.button, msg);
                    }
                });
            } else if (msg.getStatus() == InviteMessage.FriendRequestState.AGREED) { //已经同意
                // Handled requests show a disabled, borderless label in place of an active button.
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setText(agreedInvite);
                holder.button.setBackgroundDrawable(null);
                holder.button.setEnabled(false);
            } else if (msg.getStatus() == InviteMessage.FriendRequestState.REFUSED) { //已经拒绝
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setText(refusedInvite);
                holder.button.setBackgroundDrawable(null);
                holder.button.setEnabled(false);
            }
            AvatarLoader.loadUserAvatarByEasemobId((BaseActivity) getContext(), msg.getFrom(), holder.avatar);

        }

        return convertView;
    }

    /**
     * 同意好友请求或者群申请
     */
    private void acceptInvite(final Button button, final InviteMessage msg) {
        // The dialog cannot be closed by touching outside, so it stays up until the background
        // call ends.
        final ProgressDialog pd = new ProgressDialog(context);
        final String Str = context.getResources().getString(R.string.Are_agree_with);
        final String acceptInvitesuccess = context.getResources().getString(R.string.Has_agreed_to);
        final String Acceptfailure = context.getResources().getString(R.string.Agree_with_failure);

        pd.setMessage(Str);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        new Thread(new Runnable() {
            public void run() {
                try {
                    // 调用sdk的同意方法
                    if (msg.getGroupId() == null) {//同意好友
                        EMChatManager.getInstance().acceptInvitation(msg.getFrom());
                    } else {//同意加群
                        EMGroupManager.getInstance().acceptApplication(msg.getFrom(), msg.getGroupId());
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            button.setText(acceptInvitesuccess);
                            // Updating the in-memory status makes later rebinds take the agreed
                            // branch.
                            msg.setStatus(InviteMessage.FriendRequestState.AGREED);
                            // 更新db
                            ContentValues values = new ContentValues();
                            // The status is stored as the enum ordinal, so reordering the
                            // FriendRequestState constants changes what stored rows mean.
                            values.put("status", msg.getStatus().ordinal());
                            inviteMessgeDao.updateInviteMessage(msg.getId(), values);
                            button.setBackgroundDrawable(null);
                            button.setEnabled(false);
                        }
                    });
                } catch (final Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            // Failure leaves the status and button unchanged so the request can be
                            // tried again; the toast appends the exception message to the failure
                            // text.
                            Toast.makeText(context, Acceptfailure + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView message;
        Button button;
        LinearLayout groupLayout;
        TextView groupName;
    }

}
