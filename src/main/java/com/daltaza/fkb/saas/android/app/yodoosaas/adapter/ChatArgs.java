/*
 * refresh takes a snapshot of the chat's messages from ChatActivity, dropping CMD messages whose
 * action is "AT_USER", and redraws. The constructor calls it, so the list is filled as soon as the
 * adapter exists. getView binds one message: a time header, then either a notice for other CMD
 * messages or a bubble with avatar, name and content chosen by message type. Positions handed to
 * the context menu refer to this snapshot, not to the conversation.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChatActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChatUsersActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ContextMenuActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.GaodeMapActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ShowBigImageActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.UserInfoActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.listener.AudioPlayer;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatMessageUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.SmileUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TimeFormatter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rows of a chat: the messages of its conversation, mine on the right (row_sent_message) and
 * the others' on the left (row_received_message), group notices in the middle. A tap opens what a
 * message carries, a long press the message menu (ContextMenuActivity), and under my group
 * messages the read count opens who has read them (ChatUsersActivity).
 */
public class ChatArgs extends BaseAdapter {
    /** A gap longer than this between two messages shows the time again. */
    private static final long TIME_GAP = 5 * 60 * 1000;

    private final ChatActivity activity;
    private final String chatId;
    private List<EMMessage> messages = new ArrayList<>();

    public ChatArgs(ChatActivity chatActivity, String chatId) {
        activity = chatActivity;
        this.chatId = chatId;
        refresh();
    }

    /** Reads the conversation's messages again; the mention notices are not shown. */
    public void refresh() {
        // A new list replaces the old one, so positions stay valid only until the next refresh.
        messages = new ArrayList<>();
        for (EMMessage message : activity.getConversation().getAllMessages()) {
            // Only CMD messages with the AT_USER action are dropped; other CMD messages remain and
            // are drawn as notices.
            if (!(message.getBody() instanceof CmdMessageBody && "AT_USER".equals(((CmdMessageBody) message.getBody()).action))) {
                messages.add(message);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Sent and received rows use different layouts; two view types make the list recycle a row
        // only into a message of the same direction, which the convertView reuse below relies on.
        return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EMMessage message = getItem(position);
        boolean sent = message.direct == EMMessage.Direct.SEND;
        if (convertView == null) {
            convertView = View.inflate(activity, sent ? R.layout.row_sent_message : R.layout.row_received_message, null);
        }
        TextView time = (TextView) convertView.findViewById(R.id.timestamp);
        // TIME_GAP is 300,000 ms, so a message 6 minutes after the one above it shows its time,
        // and one 4 minutes after does not. The comparison uses the previous message in the
        // filtered list.
        boolean showTime = position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_GAP;
        time.setText(TimeFormatter.format(new Date(message.getMsgTime())));
        time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.pb_sending).setVisibility(View.GONE);
        View bubble = convertView.findViewById(R.id.ll_bubble);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
        TextView notice = (TextView) convertView.findViewById(R.id.tv_notice);
        boolean cmd = message.getType() == EMMessage.Type.CMD;
        notice.setVisibility(cmd ? View.VISIBLE : View.GONE);
        bubble.setVisibility(cmd ? View.GONE : View.VISIBLE);
        avatar.setVisibility(cmd ? View.GONE : View.VISIBLE);
        // Only some row layouts contain tv_ack, so it is null-checked and hidden here, then shown
        // again below only for group chats.
        TextView ack = (TextView) convertView.findViewById(R.id.tv_ack);
        if (ack != null) {
            ack.setVisibility(View.GONE);
        }
        // Notice rows return early without an avatar, name or listeners, because their bubble is
        // hidden.
        if (cmd) {
            notice.setText(ChatMessageUtils.getCmdMessageText(message, activity));
            return convertView;
        }
        UserRepository users = UserRepository.getInstance(activity);
        AvatarLoader.loadUserAvatarByEasemobId(activity, message.getFrom(), avatar);
        TextView name = (TextView) convertView.findViewById(R.id.tv_userid);
        if (name != null) {
            User from = users.getUser(message.getFrom());
            // A known sender is shown by their remark and an unknown one by the raw sender id; the
            // name shows only in group chats.
            name.setText(from == null ? message.getFrom() : from.getRemark());
            name.setVisibility(message.getChatType() == EMMessage.ChatType.GroupChat ? View.VISIBLE : View.GONE);
        }
        TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        ImageView picture = (ImageView) convertView.findViewById(R.id.iv_picture);
        // Picture, visibility and drawable are reset first, because a recycled row may still show
        // another message's image or voice icon.
        picture.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        switch (message.getType()) {
            case IMAGE:
                content.setVisibility(View.GONE);
                picture.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(new File(((ImageMessageBody) message.getBody()).getLocalUrl()))
                        .resize(activity.screenWidth / 3, activity.screenWidth / 3).centerInside().into(picture);
                break;
            case VOICE:
                content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing, 0, 0, 0);
                // The voice length is followed by two apostrophes as a seconds mark.
                content.setText(((VoiceMessageBody) message.getBody()).getLength() + "''");
                break;
            case VIDEO:
                content.setText(activity.getString(R.string.video) + " " + ((VideoMessageBody) message.getBody()).getLength() + "''");
                break;
            case FILE:
                content.setText(activity.getString(R.string.file) + " " + ((FileMessageBody) message.getBody()).getFileName());
                break;
            case LOCATION:
                content.setText(activity.getString(R.string.location_prefix) + " " + ((LocationMessageBody) message.getBody()).getAddress());
                break;
            // Every other type is read as a text body here, so this cast expects TXT.
            default:
                String text = ((TextMessageBody) message.getBody()).getMessage();
                if (ChatMessageUtils.hasIndianaFlag(message)) {
                    // For flagged messages the text is a user id and is shown as that user's
                    // remark when the user is known.
                    User user = users.getUser(text);
                    content.setText(activity.getString(R.string.indiana) + " " + (user == null ? text : user.getRemark()));
                } else if (message.getBooleanAttribute("is_voice_call", false) || message.getBooleanAttribute("is_video_call", false)) {
                    // A call record shows the voice or video call label followed by the message
                    // text; the voice flag wins when both are set.
                    content.setText(activity.getString(message.getBooleanAttribute("is_voice_call", false)
                            ? R.string.voice_call : R.string.video_call) + text);
                } else {
                    content.setText(SmileUtils.getSmiledText(activity, text, (int) content.getTextSize()), TextView.BufferType.SPANNABLE);
                }
                break;
        }
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(message);
            }
        });
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.startActivityForResult(new Intent(activity, ContextMenuActivity.class)
                        .putExtra("position", position), ChatActivity.REQUEST_CONTEXT_MENU);
                return true;
            }
        });
        // The unread count is shown only in group chats and only in layouts that have tv_ack.
        if (ack != null && message.getChatType() == EMMessage.ChatType.GroupChat) {
            final ArrayList<String> members = new ArrayList<>();
            List<String> ims = GroupManager.getInstance(activity).getGroup(chatId).getUserIms();
            if (ims != null) {
                members.addAll(ims);
            }
            final String readers = message.getStringAttribute("reasUser", "");
            // The readers are a comma-separated list. The isEmpty check is needed because
            // splitting "" gives one element. With 5 members and "a,b", the unread count is 5 - 1
            // - 2 = 2, and Math.max keeps it from going below 0.
            int read = readers.isEmpty() ? 0 : readers.split(",").length;
            ack.setText(activity.getString(R.string.lable_msg_unread_count, Math.max(members.size() - 1 - read, 0)));
            ack.setVisibility(View.VISIBLE);
            ack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The raw reader string and the member list are passed on for
                    // ChatUsersActivity to compare.
                    bundle.putString("reasUser", readers);
                    bundle.putStringArrayList("groupUser", members);
                    activity.openActivity(ChatUsersActivity.class, bundle);
                }
            });
        }
        return convertView;
    }

    /** Opens what the message carries: a card, a picture, a clip, a file or a place. */
    private void open(EMMessage message) {
        Bundle bundle = new Bundle();
        switch (message.getType()) {
            case IMAGE:
                bundle.putString("showBigImage", ((ImageMessageBody) message.getBody()).getLocalUrl());
                activity.openActivity(ShowBigImageActivity.class, bundle);
                break;
            case VOICE:
                // A voice message is played from its local file rather than by opening another
                // screen.
                new AudioPlayer(((VoiceMessageBody) message.getBody()).getLocalUrl()).play();
                break;
            case VIDEO:
            // A video goes through the same path as a file and is opened from its local path by
            // MIME type.
            case FILE:
                File file = new File(((FileMessageBody) message.getBody()).getLocalUrl());
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type));
                } catch (Exception e) {
                    activity.showToast(R.string.toast_no_app_to_open);
                }
                break;
            case LOCATION:
                LocationMessageBody location = (LocationMessageBody) message.getBody();
                bundle.putDouble("latitude", location.getLatitude());
                bundle.putDouble("longitude", location.getLongitude());
                bundle.putString("address", location.getAddress());
                activity.openActivity(GaodeMapActivity.class, bundle);
                break;
            case TXT:
                // Only flagged text messages react to a tap; they open the profile of the user id
                // their text holds.
                if (ChatMessageUtils.hasIndianaFlag(message)) {
                    bundle.putString("easemobId", ((TextMessageBody) message.getBody()).getMessage());
                    activity.openActivity(UserInfoActivity.class, bundle);
                }
                break;
            default:
                break;
        }
    }
}
