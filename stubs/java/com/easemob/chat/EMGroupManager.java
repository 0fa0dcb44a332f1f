// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.EMGroupManager (its IM server can't
// be had): the chat groups known on this device and their members, saved in the app's
// SharedPreferences "easemob_groups". A user becomes a member when the app accepts their
// application (acceptApplication) or when they send a message to the group; the SaaS server's
// stand-in registers the groups it creates or changes with their members (registerGroup), as the
// real back end does with the chat service.
package com.easemob.chat;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private final Map<String, EMGroup> groups = new HashMap<>();
    private Context app;

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups().get(groupId);
    }

    public void acceptApplication(String username, String groupId) {
        join(groupId, username);
    }

    synchronized EMGroup join(String groupId, String username) {
        EMGroup group = groups().get(groupId);
        if (group == null) {
            groups.put(groupId, group = new EMGroup(groupId));
        }
        if (!group.members.contains(username)) {
            group.members.add(username);
            save();
        }
        return group;
    }

    /** The group's members become these (none for a dissolved group). */
    public synchronized void registerGroup(String groupId, List<String> members) {
        EMGroup group = new EMGroup(groupId);
        group.members.addAll(members);
        groups().put(groupId, group);
        save();
    }

    private void save() {
        JSONObject json = new JSONObject();
        try {
            for (EMGroup g : groups.values()) {
                json.put(g.groupId, new JSONArray(g.members));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString("groups", json.toString()).apply();
    }

    /** The groups, read again when the Application object is a new one (a new process or test). */
    private Map<String, EMGroup> groups() {
        if (app != ActivityThread.currentApplication()) {
            app = ActivityThread.currentApplication();
            groups.clear();
            try {
                JSONObject json = new JSONObject(prefs().getString("groups", "{}"));
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    EMGroup group = new EMGroup(it.next());
                    JSONArray members = json.getJSONArray(group.groupId);
                    for (int i = 0; i < members.length(); i++) {
                        group.members.add(members.getString(i));
                    }
                    groups.put(group.groupId, group);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return groups;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("easemob_groups", Context.MODE_PRIVATE);
    }
}
