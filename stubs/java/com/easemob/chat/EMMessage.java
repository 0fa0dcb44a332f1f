// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.EMMessage (no registry serves the
// SDK). A new message gets a random id and the current time; a sent one is from the logged-in
// user, a received one to that user and unread. Attributes are kept as a JSON object.
package com.easemob.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum ChatType { Chat, GroupChat }

    public enum Direct { SEND, RECEIVE }

    public Direct direct;
    final Type type;
    ChatType chatType = ChatType.Chat;
    String msgId = UUID.randomUUID().toString();
    String from;
    String to;
    long msgTime = System.currentTimeMillis();
    boolean unread;
    private MessageBody body;
    private JSONObject attributes = new JSONObject();

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().currentUser();
        return message;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.to = EMChatManager.getInstance().currentUser();
        message.unread = true;
        return message;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The receiver: a user name or a group id. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        return attributes.optBoolean(name, defaultValue);
    }

    public int getIntAttribute(String name, int defaultValue) {
        return attributes.optInt(name, defaultValue);
    }

    public String getStringAttribute(String name, String defaultValue) {
        return attributes.optString(name, defaultValue);
    }

    public JSONArray getJSONArrayAttribute(String name) throws JSONException {
        return attributes.getJSONArray(name);
    }

    public void setAttribute(String name, String value) {
        put(name, value);
    }

    public void setAttribute(String name, boolean value) {
        put(name, value);
    }

    public void setAttribute(String name, JSONArray value) {
        put(name, value);
    }

    private void put(String name, Object value) {
        try {
            attributes.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", msgId).put("type", type.name()).put("chatType", chatType.name())
                .put("direct", direct.name()).put("from", from).put("to", to).put("time", msgTime)
                .put("unread", unread).put("attributes", attributes)
                .put("body", body == null ? null : body.content());
    }

    static EMMessage fromJson(JSONObject json) throws JSONException {
        EMMessage message = new EMMessage(Type.valueOf(json.getString("type")), Direct.valueOf(json.getString("direct")));
        message.msgId = json.optString("id", null);
        message.chatType = ChatType.valueOf(json.getString("chatType"));
        message.from = json.optString("from", null);
        message.to = json.optString("to", null);
        message.msgTime = json.getLong("time");
        message.unread = json.getBoolean("unread");
        message.attributes = json.getJSONObject("attributes");
        message.body = MessageBody.create(message.type, json.optString("body", null));
        return message;
    }

    /** The copy a recipient gets: same id, received and unread. */
    EMMessage copyReceived() {
        try {
            EMMessage copy = fromJson(new JSONObject(toJson().toString()));
            copy.direct = Direct.RECEIVE;
            copy.unread = true;
            return copy;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
