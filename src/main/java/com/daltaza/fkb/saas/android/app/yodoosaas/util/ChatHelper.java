package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.easemob.chat.EMMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChatActivity;

/**
 * Opens the chat screen. ChatActivity reads "chatType" (1 single, 2 group), the chat id under
 * "easemobId" (single) or "groupId" (group), and optionally "content" (sent on open) and
 * "forward_msg_id". "userId" carries the chat id for onNewIntent.
 */
public class ChatHelper {

    public static void startChat(Context context, String chatId, EMMessage.ChatType chatType) {
        openChat(context, null, chatId, chatType);
    }

    /**
     * Opens the chat with the given extras added to its bundle.
     */
    public static void openChat(Context context, Bundle extras, String chatId, EMMessage.ChatType chatType) {
        Bundle bundle = extras == null ? new Bundle() : extras;
        boolean group = chatType == EMMessage.ChatType.GroupChat;
        bundle.putInt("chatType", group ? 2 : 1);
        bundle.putString(group ? "groupId" : "easemobId", chatId);
        bundle.putString("userId", chatId);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("intent_bundle", bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the chat, which sends the bundle's "content" (e.g. a colleague's card) on open.
     */
    public static void shareToChat(Context context, Bundle content, String chatId, EMMessage.ChatType chatType) {
        openChat(context, content, chatId, chatType);
    }

    /**
     * Opens the chat, which forwards the message with the given id.
     */
    public static void forwardMessage(Context context, String msgId, String chatId, EMMessage.ChatType chatType) {
        Bundle bundle = new Bundle();
        bundle.putString("forward_msg_id", msgId);
        openChat(context, bundle, chatId, chatType);
    }
}
