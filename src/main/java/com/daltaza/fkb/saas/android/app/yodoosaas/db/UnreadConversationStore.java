package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Conversations marked unread by the user. Opening a conversation removes its mark; logging out
 * clears all marks.
 */
public class UnreadConversationStore {

    private static final String KEY_IDS = "unread_ids";
    private static UnreadConversationStore instance;
    private SharedPreferences prefs;

    private UnreadConversationStore(Context context) {
        prefs = context.getSharedPreferences("unread_conversations", Context.MODE_PRIVATE);
    }

    public static synchronized UnreadConversationStore getInstance(Context context) {
        if (instance == null) {
            instance = new UnreadConversationStore(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void addUnread(String chatId) {
        Set<String> ids = getIds();
        ids.add(chatId);
        prefs.edit().putStringSet(KEY_IDS, ids).apply();
    }

    public synchronized void removeUnread(String chatId) {
        Set<String> ids = getIds();
        if (ids.remove(chatId)) {
            prefs.edit().putStringSet(KEY_IDS, ids).apply();
        }
    }

    public boolean isUnread(String chatId) {
        return getIds().contains(chatId);
    }

    public synchronized void reset() {
        prefs.edit().clear().apply();
    }

    /**
     * A copy, as the set that SharedPreferences returns must not be changed.
     */
    private Set<String> getIds() {
        return new HashSet<>(prefs.getStringSet(KEY_IDS, new HashSet<String>()));
    }
}
