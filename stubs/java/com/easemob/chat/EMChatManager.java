// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.EMChatManager (no registry serves the
// SDK and its IM server can't be had). Conversations are kept on this device, one store per chat
// user, saved in the app's SharedPreferences "easemob_<user>". The logged-in user is the chat
// account the app saves as "username" in its default SharedPreferences (HxSdkModel.saveUsername);
// the app calls no login on the SDK. sendMessage files the message in the sender's conversation
// and, received and unread, in each recipient's (the peer, or the group's other members); the
// listeners hear, on the main thread, of what reaches the logged-in user. Calls only change state.
package com.easemob.chat;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EMServiceNotReadyException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private enum CallState { IDLE, CONNECTING, ACCEPTED }

    private final EMChatOptions options = new EMChatOptions();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<>();
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();
    private Context app;
    private CallState callState = CallState.IDLE;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** The Application; what belonged to an earlier one (a new process or test) is dropped. */
    synchronized Context context() {
        if (app != ActivityThread.currentApplication()) {
            app = ActivityThread.currentApplication();
            stores.clear();
            listeners.clear();
        }
        return app;
    }

    String currentUser() {
        return PreferenceManager.getDefaultSharedPreferences(context()).getString("username", null);
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    /** Registering again replaces the events the listener hears. */
    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        context();
        listeners.put(listener, Arrays.asList(events));
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /** The conversation of the logged-in user with a peer or group; an empty one if none yet. */
    public synchronized EMConversation getConversationByType(String id, EMConversation.EMConversationType type) {
        return conversation(currentUser(), id, type);
    }

    /** The logged-in user's conversations by peer or group id. */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        Hashtable<String, EMConversation> all = new Hashtable<>();
        for (EMConversation conversation : store(currentUser()).values()) {
            if (conversation.id != null) {
                all.put(conversation.id, conversation);
            }
        }
        return all;
    }

    /** Stores the message in the logged-in user's conversation that it belongs to. */
    public synchronized void saveMessage(EMMessage message) {
        file(currentUser(), message);
    }

    /** A message of the logged-in user's conversations by id; null if none has it. */
    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : store(currentUser()).values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /** Unread messages of the logged-in user over all conversations. */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : store(currentUser()).values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public synchronized boolean clearConversation(String id) {
        String user = currentUser();
        boolean had = store(user).remove(id) != null;
        save(user);
        return had;
    }

    /** Always succeeds; onSuccess comes later, on the main thread. */
    public void sendMessage(EMMessage message, final EMCallBack callback) {
        synchronized (this) {
            if (message.from == null) {
                message.from = currentUser();
            }
            message.direct = EMMessage.Direct.SEND;
            message.unread = false;
            List<String> recipients = new ArrayList<>();
            if (message.to != null) {
                recipients.addAll(message.chatType == EMMessage.ChatType.GroupChat
                        ? EMGroupManager.getInstance().join(message.to, message.from).members
                        : Collections.singletonList(message.to));
            }
            recipients.remove(message.from);
            file(message.from, message);
            String me = currentUser();
            for (String recipient : recipients) {
                EMMessage copy = message.copyReceived();
                file(recipient, copy);
                if (recipient.equals(me)) {
                    deliver(copy);
                }
            }
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /** Friendships live on the IM server, which this stand-in does not keep. */
    public void acceptInvitation(String username) {
    }

    public synchronized void makeVoiceCall(String username) throws EMServiceNotReadyException {
        dial();
    }

    public synchronized void makeVideoCall(String username) throws EMServiceNotReadyException {
        dial();
    }

    public synchronized void answerCall() {
        callState = CallState.ACCEPTED;
    }

    public synchronized void rejectCall() {
        callState = CallState.IDLE;
    }

    public synchronized void endCall() {
        callState = CallState.IDLE;
    }

    private void dial() throws EMServiceNotReadyException {
        if (currentUser() == null) {
            throw new EMServiceNotReadyException("not logged in");
        }
        callState = CallState.CONNECTING;
    }

    private void deliver(final EMMessage message) {
        final EMNotifierEvent.Event event = message.type == EMMessage.Type.CMD
                ? EMNotifierEvent.Event.EventNewCMDMessage : EMNotifierEvent.Event.EventNewMessage;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<EMEventListener> hearers = new ArrayList<>();
                synchronized (EMChatManager.this) {
                    for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : listeners.entrySet()) {
                        if (entry.getValue().contains(event)) {
                            hearers.add(entry.getKey());
                        }
                    }
                }
                for (EMEventListener listener : hearers) {
                    listener.onEvent(new EMNotifierEvent(message));
                }
            }
        });
    }

    /** Files a message in user's conversation with the group it went to, or with the other user. */
    private void file(String user, EMMessage message) {
        boolean group = message.chatType == EMMessage.ChatType.GroupChat;
        String id = group || message.direct == EMMessage.Direct.SEND ? message.to : message.from;
        conversation(user, id, group ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.Chat).addMessage(message);
    }

    EMConversation conversation(String user, String id, EMConversation.EMConversationType type) {
        Map<String, EMConversation> store = store(user);
        EMConversation conversation = store.get(id);
        if (conversation == null) {
            store.put(id, conversation = new EMConversation(user, id, type));
        }
        return conversation;
    }

    private Map<String, EMConversation> store(String user) {
        context();
        Map<String, EMConversation> store = stores.get(user);
        if (store == null) {
            store = new LinkedHashMap<>();
            try {
                JSONObject json = new JSONObject(prefs(user).getString("conversations", "{}"));
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String id = it.next();
                    JSONObject saved = json.getJSONObject(id);
                    EMConversation conversation = new EMConversation(user, id,
                            EMConversation.EMConversationType.valueOf(saved.getString("type")));
                    JSONArray messages = saved.getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        conversation.messages.add(EMMessage.fromJson(messages.getJSONObject(i)));
                    }
                    store.put(id, conversation);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            stores.put(user, store);
        }
        return store;
    }

    synchronized void save(String user) {
        JSONObject json = new JSONObject();
        try {
            for (EMConversation conversation : store(user).values()) {
                if (conversation.id == null) {
                    continue;
                }
                JSONArray messages = new JSONArray();
                for (EMMessage message : conversation.messages) {
                    messages.put(message.toJson());
                }
                json.put(conversation.id, new JSONObject().put("type", conversation.type.name()).put("messages", messages));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs(user).edit().putString("conversations", json.toString()).apply();
    }

    private SharedPreferences prefs(String user) {
        return app.getSharedPreferences("easemob_" + user, Context.MODE_PRIVATE);
    }
}
