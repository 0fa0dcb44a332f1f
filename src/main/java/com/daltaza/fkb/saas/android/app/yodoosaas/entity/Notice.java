/*
 * Builds what a list shows for one chat conversation: a display name, a preview text with
 * emoticons, a formatted time and an unread count. A stored nickname or message takes priority;
 * when it is empty, the value is derived from the wrapped conversation, GroupManager or
 * UserRepository. A saved chat draft outranks both, so getFaceMessage shows the draft before
 * anything else. Several methods read the conversation directly, so one must be supplied through
 * the constructor or setConversation before they are called.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.SmileUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatMessageUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TimeFormatter;

import java.util.Date;

public class Notice {
    // 会话最后一条消息时间
    private long messageTime;
    // username
    private String username;
    // 最近联系人
    private String nickname;
    // 消息文字
    private String message;

    private EMConversation conversation;

    /**
     * Default emoticon size passed to SmileUtils when getFaceMessage is called without a size.
     */
    public static final int SMILE_SIZE = 22;

    /**
     * Pinned state is looked up by username through GroupManager rather than stored on this
     * object.
     */
    public boolean isTop(Context context) {
        return GroupManager.getInstance(context).isTop(getUsername());
    }

    public Notice() {

    }

    public Notice(EMConversation conversation) {
        this.conversation = conversation;
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Formats getMsgTime, which returns messageTime, so a time that was never set passes 0 to the
     * formatter.
     */
    public String getTimestampString() {
        return TimeFormatter.format(new Date(getMsgTime()));
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMessage() {
        return message;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public long getMsgTime() {
        try {
            return messageTime;
        } catch (Exception e) {
        }
        return System.currentTimeMillis();
    }

    /**
     * Like isGroup, this throws NullPointerException when no conversation was supplied.
     */
    public int getUnreadMsgCount() {
        return conversation.getUnreadMsgCount();
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns 2 for a group conversation and 1 otherwise, as decided by isGroup.
     */
    public int getChatType() {
        return isGroup() ? 2 : 1;
    }


    public boolean isGroup() {
        return conversation.isGroup();
    }

    public Spanned getFaceMessage(Context context) {
        return getFaceMessage(context, SMILE_SIZE);
    }

    /**
     * The draft is fetched by username first. A non-empty draft is placed into the chat draft
     * string resource and parsed as HTML; otherwise getMessage(context) supplies the text. Either
     * result then gets emoticons at smileSize.
     */
    public Spanned getFaceMessage(Context context, int smileSize) {

        String draft = UserRepository.getInstance(context).getChatDraft(getUsername());

        return SmileUtils.getSmiledText(
                context,
                TextUtils.isEmpty(draft) ? getMessage(context) : Html.fromHtml(
                        context.getString(R.string.lable_chat_draft, draft)),
                smileSize);
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    /**
     * A null or empty stored message falls back to a summary of the conversation's last message.
     */
    public String getMessage(Context context) {
        return TextUtils.isEmpty(message) ? getLocationMessage(context)
                : message;
    }

    private String getLocationMessage(Context context) {
        // Without a last message, only the customer_service conversation gets a fixed label and
        // every other username yields null; a null username throws here.
        EMMessage lastMessage = conversation.getLastMessage();
        String data = null;
        if (lastMessage != null) {
            data = getMessageDigest(lastMessage, context);
        } else {
            if (getUsername().equals("customer_service")) {
                data = getString(context, R.string.lable_cutomer_service);
            }
        }
        return data;
    }

    private String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * 会话列表的最新消息方法
     */
    private String getMessageDigest(EMMessage message, Context context) {
        return ChatMessageUtils.getMessageSummary(message, context, isGroup());
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * 昵称为空时按会话用户名获取显示名称
     */
    public String getNickname(Context context) {
        // Example: with an empty nickname and the username item_groups on a non-group
        // conversation, this returns the group chat label string.
        return TextUtils.isEmpty(nickname) ? getMsgNickname(context, getUsername()) : nickname;
    }

    /**
     * The parameter holds a username or group id, not a nickname. The group check runs first, so a
     * group always shows its group name even if its id matches one of the fixed ids below. Any
     * other id falls through to the user's remark from UserRepository.
     */
    public String getMsgNickname(Context context, String nickname) {
        if (isGroup()) {
            return GroupManager.getInstance(context).getGroup(nickname).getGroupName();
        }
        if (nickname.equals("item_groups")) {
            return getString(context, R.string.group_chat);
        } else if (nickname.equals("welcome_message")) {
            return context.getString(R.string.lable_feikongbao_team);
        } else if (nickname.equals("customer_service")) {
            return getString(context, R.string.btn_cutomer_service);
        } else if (nickname.equals("item_new_friends")) {
            return getString(context, R.string.Application_and_notify);
        } else if (nickname.equals("message_fkb_id")) {
            return getString(context, R.string.lable_fkb_helper);
        } else if (nickname.equals("message_sys_id")) {
            return getString(context, R.string.message_system_txt);
        }
        return UserRepository.getInstance(context).getUser(nickname).getRemark();
    }
}
