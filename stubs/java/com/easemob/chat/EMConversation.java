// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.EMConversation: the messages one
// user has with one peer or group, in the order they came. A message already in it (same id) is
// not added again. Reading a group conversation adds the reader to the "reasUser" attribute of the
// sender's copy of each message read, as the chat service does.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat }

    final String owner;
    final String id;
    final EMConversationType type;
    final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String owner, String id, EMConversationType type) {
        this.owner = owner;
        this.id = id;
        this.type = type;
    }

    public void addMessage(EMMessage message) {
        EMChatManager manager = EMChatManager.getInstance();
        synchronized (manager) {
            for (EMMessage m : messages) {
                if (m == message || (m.msgId != null && m.msgId.equals(message.msgId))) {
                    return;
                }
            }
            messages.add(message);
            manager.save(owner);
        }
    }

    /** The peer's or group's id. */
    public String getUserName() {
        return id;
    }

    public EMMessage getLastMessage() {
        synchronized (EMChatManager.getInstance()) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** A copy of the messages, oldest first. */
    public List<EMMessage> getAllMessages() {
        synchronized (EMChatManager.getInstance()) {
            return new ArrayList<>(messages);
        }
    }

    /** The message with this id; null if it is not here. */
    public EMMessage getMessage(String msgId) {
        synchronized (EMChatManager.getInstance()) {
            for (EMMessage m : messages) {
                if (m.msgId != null && m.msgId.equals(msgId)) {
                    return m;
                }
            }
            return null;
        }
    }

    public void removeMessage(String msgId) {
        EMChatManager manager = EMChatManager.getInstance();
        synchronized (manager) {
            if (messages.remove(getMessage(msgId))) {
                manager.save(owner);
            }
        }
    }

    public void markAllMessagesAsRead() {
        EMChatManager manager = EMChatManager.getInstance();
        synchronized (manager) {
            for (EMMessage m : messages) {
                if (m.unread && isGroup() && m.from != null) {
                    // As the chat service does: the sender's copy records this reader in "reasUser".
                    EMMessage sent = manager.conversation(m.from, id, type).getMessage(m.msgId);
                    if (sent != null) {
                        String readers = sent.getStringAttribute("reasUser", "");
                        sent.setAttribute("reasUser", (readers.isEmpty() ? "{" : readers.substring(0, readers.length() - 1) + ", ") + owner + "=1}");
                        manager.save(m.from);
                    }
                }
                m.unread = false;
            }
            manager.save(owner);
        }
    }

    public int getUnreadMsgCount() {
        int count = 0;
        synchronized (EMChatManager.getInstance()) {
            for (EMMessage m : messages) {
                if (m.unread) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }
}
