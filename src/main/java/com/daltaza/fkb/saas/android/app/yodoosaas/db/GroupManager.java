/*
 * Keeps the app's chat groups in step across the app server, an in-memory group map held by the
 * application object, a local GroupDao table and the chat SDK. Server operations such as create,
 * rename, leave, dissolve and member changes go through DaltazaApi callbacks. On success they
 * update the shared map or the cached Group object, then pass the result to the caller's callback.
 * getGroup turns a chat id into a Group, and its numeric id is what most server requests carry.
 * Pinned state lives in per-user SharedPreferences, muting lives in the SDK chat options and SDK
 * models, and CMD messages tell group chats about changes.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.daltaza.fkb.saas.android.app.base.ErrorCodes;
import com.daltaza.fkb.saas.android.app.yodoosaas.EasemobController;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaHXSDKModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.GroupRequestType;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.model.DefaultHXSDKModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GroupManager {

    /**
     * Single shared instance, created lazily by getInstance and never replaced.
     */
    private static GroupManager instance;

    /**
     * The context from the first getInstance call, kept for the singleton's lifetime; it is used
     * for repositories, the DAO and preferences.
     */
    private Context context;
    private DaltazaApplication app;
    private SharedPreferences prefs;

    /**
     * prefs is resolved once here. If no user name is known at construction it stays null for
     * good, and toggleTop and isTop then do nothing or return false.
     */
    private GroupManager(Context context) {
        this.context = context;
        this.app = DaltazaApplication.getInstance();
        this.prefs = loadPreferences();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager(context);
        }
        return instance;
    }

    /**
     * Builds the comma-separated default group name: the current user's remark followed by the
     * remarks of the first members in userIMs. For example, with five members A to E it gives
     * "Me,A,B". A null or empty array gives only the current user's remark.
     */
    public String buildRemarkList(String currentUserIM, String[] userIMs) {
        String currentUserRemark = UserRepository.getInstance(context).getUser(currentUserIM).getRemark();
        StringBuilder remarkList = new StringBuilder();
        remarkList.append(currentUserRemark);
        if (userIMs != null) {
            UserRepository repo = UserRepository.getInstance(context);
            User userInfo;
            // at most two other members go into the default name
            for (int i = 0, count = userIMs.length > 2 ? 2 : userIMs.length; i < count; i++) {
                userInfo = repo.getUser(userIMs[i]);
                remarkList.append(",").append(userInfo.getRemark());
            }
        }
        return remarkList.toString();
    }

    /**
     * Uses the current user for both arguments it derives: their id goes in as the first argument
     * and their chat id feeds buildRemarkList. The description is empty.
     */
    public void createGroup(String[] userIMs, HttpRequest.HttpCallback<Group> callback) {
        User user = app.getCurrentUser();
        createGroupOnServer(user.getId(), buildRemarkList(user.getEasemobId(), userIMs), "", userIMs, callback);
    }

    /**
     * Chat usernames are mapped to numeric user ids through UserRepository before the request. On
     * success the new group is added to the app map under its chat id, saved through GroupDao, and
     * only then handed to the callback.
     */
    public void createGroupOnServer(int type, String groupName, String description, String[] usernames, final HttpRequest.HttpCallback<Group> callback) {
        int[] ids = null;
        // A null array gives -1 and an empty one gives 0. Both skip the loop, so ids is sent as
        // null.
        int userCount = usernames == null ? -1 : usernames.length;
        if (userCount > 0) {
            ids = new int[userCount];
            for (int i = 0; i < userCount; i++) {
                ids[i] = UserRepository.getInstance(context).getUser(usernames[i]).getId();
            }
        }
        DaltazaApi.getInstance(context).createChatGroup(type, groupName, description, ids, new HttpRequest.HttpCallback<Group>() {
            @Override
            public void onSuccess(Group response) {
                // The map is read, changed and passed back through setGroupMap so the application
                // object holds the updated map.
                Map<String, Group> groups = app.getGroupMap();
                groups.put(response.getEasemobId(), response);
                app.setGroupMap(groups);
                GroupDao groupDao = new GroupDao(context);
                groupDao.saveGroup(response);
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Never returns null. A map hit is returned as is. A group known only to the chat SDK gets id
     * 0 and the SDK's name. Anything else becomes a placeholder with id -1 whose name is the chat
     * id, and callers then send that id to the server.
     */
    public Group getGroup(String easemobId) {
        Group group = null;
        if (!TextUtils.isEmpty(easemobId)) {
            Map<String, Group> groups = app.getGroupMap();
            group = groups.get(easemobId);
        }
        // fall back to the chat SDK's group, then to a placeholder
        if (!TextUtils.isEmpty(easemobId) && group == null) {
            EMGroup emGroup = EMGroupManager.getInstance().getGroup(easemobId);
            if (emGroup != null) {
                group = new Group();
                group.setId(0);
                group.setEasemobId(easemobId);
                group.setGroupName(emGroup.getGroupName());
            }
        }
        if (group == null) {
            group = new Group();
            group.setId(-1);
            group.setEasemobId(easemobId);
            group.setGroupName(easemobId);
        }
        return group;
    }

    /**
     * Returns a new list of the map's values in the map's iteration order, or an empty list when
     * the map is null or empty.
     */
    public List<Group> getAllGroups() {
        List<Group> groups = new ArrayList<>();
        Map<String, Group> temp = app.getGroupMap();
        if (temp != null && temp.size() > 0) {
            groups.addAll(temp.values());
        }
        return groups;
    }

    public void refreshGroups(final HttpRequest.HttpCallback<List<Group>> callback) {
        refreshGroups(true, callback);
    }

    /**
     * Makes no server request: both paths deliver getAllGroups, so a non-null callback gets
     * onSuccess exactly once, synchronously, and never onFailure. forceRefresh only decides
     * whether a non-empty list returns early.
     */
    public void refreshGroups(boolean forceRefresh, final HttpRequest.HttpCallback<List<Group>> callback) {

        // deliver the cached groups first
        if (forceRefresh && callback != null) {
            List<Group> result = getAllGroups();
            if (result != null && result.size() > 0) {
                callback.onSuccess(result);
                return;
            }
        }

        // The server lists no groups: the ones it answered (created, work groups) are in the map.
        if (callback != null) {
            callback.onSuccess(getAllGroups());
        }
    }

    /**
     * Sends memberId and the resolved group's numeric id to changeChatGroupOwner. On success it
     * re-delivers the cached group list through refreshGroups, and failures are passed straight
     * through.
     */
    public void leaveGroup(int memberId, final String easemobId, final HttpRequest.HttpCallback<List<Group>> callback) {
        final Group group = getGroup(easemobId);
        DaltazaApi.getInstance(context).changeChatGroupOwner(memberId, group.getId(), new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                refreshGroups(callback);
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        });
    }

    /**
     * Asks the server to create or update the Schedule work group for staffId and schId. The
     * returned Group is not added to the map here. If the map already holds its chat id, the map's
     * Group is returned; otherwise fetchGroup repeats the lookup and reports code 500 if the group
     * is still absent.
     */
    public void fetchScheduleGroup(int staffId, long schId, final HttpRequest.HttpCallback<Group> callback) {
        DaltazaApi.getInstance(context).createOrUpdateWorkChatGroup(GroupRequestType.Schedule2.Schedule, staffId, schId, null, new HttpRequest.HttpCallback<Group>() {
            @Override
            public void onSuccess(Group response) {
                // Captured as final so the nested callback can use the chat id after this callback
                // returns.
                final String easemobId = response.getEasemobId();
                refreshGroups(false, new HttpRequest.HttpCallback<List<Group>>() {
                    @Override
                    public void onSuccess(List<Group> groups) {
                        Map<String, Group> temp = app.getGroupMap();
                        if (callback != null) {
                            if (temp.containsKey(easemobId)) {
                                callback.onSuccess(getGroup(easemobId));
                            } else {
                                fetchGroup(easemobId, callback);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Resolves a chat id against the app map after refreshGroups. A miss is reported as code 500
     * with the message ErrorCodes gives for 500, not as a null group.
     */
    public void fetchGroup(final String easemobId, final HttpRequest.HttpCallback<Group> callback) {
        refreshGroups(false, new HttpRequest.HttpCallback<List<Group>>() {
            @Override
            public void onSuccess(List<Group> groups) {
                Map<String, Group> temp = app.getGroupMap();
                if (callback != null) {
                    if (temp.containsKey(easemobId)) {
                        callback.onSuccess(getGroup(easemobId));
                    } else {
                        callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Clears the SDK's local conversation for this id. dissolveGroup also calls this after a
     * successful dissolve.
     */
    public void clearChatHistory(String conversationId) {
        EMChatManager.getInstance().clearConversation(conversationId);
    }

    /**
     * First loads the stored disabled list from EasemobController's model into the SDK chat
     * options, then flips this chat id. For example, an id not in the list is added and one
     * already in it is removed. The result is written back to the options and saved through
     * ChatSdkHelper's model.
     */
    public void toggleNotification(String easemobId) {
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        DefaultHXSDKModel model = (DefaultHXSDKModel) EasemobController.getInstance().getSdkModel();
        options.setGroupsOfNotificationDisabled(model.getDisabledGroups());

        List<String> disabledGroupIds = options.getGroupsOfNotificationDisabled();
        // The options may return null. A new list lets the first add succeed.
        if (disabledGroupIds == null) {
            disabledGroupIds = new ArrayList<>();
        }
        // isNotificationDisabled decides the direction, so an id is only added when it is not
        // already present and the list gets no duplicate.
        if (!isNotificationDisabled(easemobId)) {
            disabledGroupIds.add(easemobId);
        } else {
            disabledGroupIds.remove(easemobId);
        }

        options.setGroupsOfNotificationDisabled(disabledGroupIds);
        DaltazaHXSDKModel daltazaModel = (DaltazaHXSDKModel) ChatSdkHelper.getInstance().getSdkModel();
        daltazaModel.setDisabledGroups(disabledGroupIds);
    }

    /**
     * As a side effect, overwrites the chat options' disabled list with the model's stored list
     * before checking whether it contains the chat id.
     */
    public boolean isNotificationDisabled(String easemobId) {
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        DefaultHXSDKModel model = (DefaultHXSDKModel) EasemobController.getInstance().getSdkModel();
        options.setGroupsOfNotificationDisabled(model.getDisabledGroups());

        List<String> disabledGroupIds = options.getGroupsOfNotificationDisabled();
        return disabledGroupIds != null && disabledGroupIds.contains(easemobId);
    }

    /**
     * Pinned state is a long under key "top" plus the chat id, for example "topg1" for id g1.
     * Pinning stores the current time in milliseconds and unpinning stores 0. apply() updates
     * memory at once and writes to disk in the background.
     */
    public void toggleTop(String easemobId) {
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (!isTop(easemobId)) {
            long start = System.currentTimeMillis();
            editor.putLong("top" + easemobId, start);
        } else {
            editor.putLong("top" + easemobId, 0);
        }
        editor.apply();
    }

    public boolean isTop(String easemobId) {
        if (prefs == null) return false;
        // A missing key reads as 0, so only a stored positive timestamp counts as pinned.
        return prefs.getLong("top" + easemobId, 0) > 0;
    }

    /**
     * Opens a private preferences file named "data_" plus the current user name, so each account
     * has its own pins. Returns null when no user name is available.
     */
    public SharedPreferences loadPreferences() {
        UserRepository userRepository = UserRepository.getInstance(context);
        String username = userRepository.getCurrentUserName();
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        return context.getSharedPreferences("data_" + username, Context.MODE_PRIVATE);
    }

    /**
     * Builds a CMD message for a group chat addressed to easemobId, with the action as its body.
     * ownerId and groupName are attached only when non-empty. On success the message is stored
     * through ChatHelper.saveGroupMessage.
     */
    public void sendGroupCmd(final String action, final String easemobId, final String groupName, final String ownerId) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        if (!TextUtils.isEmpty(ownerId)) {
            message.setAttribute("ownerId", ownerId);
        }
        if (!TextUtils.isEmpty(groupName)) {
            message.setAttribute("groupName", groupName);
        }
        CmdMessageBody body = new CmdMessageBody(action);
        message.addBody(body);
        message.setReceipt(easemobId);
        // Exceptions from stamping or sending are printed and not rethrown, so the caller gets no
        // signal that the send failed.
        try {
            message.setMsgTime((new Date()).getTime());
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

                @Override
                public void onSuccess() {
                    // This is the outer EMMessage, not the error string of the same name in
                    // onError below.
                    ChatHelper.saveGroupMessage(context, message);
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                // resend on failure
                @Override
                public void onError(int code, String message) {
                    // Starts the whole send again with the original arguments, which builds a
                    // fresh message each time.
                    sendGroupCmd(action, easemobId, groupName, ownerId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as sendGroupCmd, but the members attribute holds the usernames as a JSONArray, and
     * success is stored through saveConversationMessage. A non-null empty array still sends an
     * empty members list.
     */
    public void sendMembersCmd(final String action, final String ownerId, final String easemobId, final String[] usernames) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        CmdMessageBody body = new CmdMessageBody(action);
        message.addBody(body);
        message.setReceipt(easemobId);
        if (!TextUtils.isEmpty(ownerId)) {
            message.setAttribute("ownerId", ownerId);
        }
        if (usernames != null) {
            JSONArray members = new JSONArray();
            for (String username : usernames) {
                members.put(username);
            }
            message.setAttribute("members", members);
        }
        try {
            message.setMsgTime((new Date()).getTime());
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

                @Override
                public void onSuccess() {
                    ChatHelper.saveConversationMessage(context, message);
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                // resend on failure
                @Override
                public void onError(int code, String message) {
                    sendMembersCmd(action, ownerId, easemobId, usernames);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a null ownerId, so the message carries no ownerId attribute.
     */
    public void sendMembersCmd(String action, String easemobId, String[] usernames) {
        sendMembersCmd(action, null, easemobId, usernames);
    }

    /**
     * On success, the Group from getGroup is changed in place, flagged as renamed and put back in
     * the app map under the same chat id. When it came from the map, it is the same object.
     */
    public void updateGroup(final String easemobId, final String groupName, final String description, final HttpRequest.HttpCallback<Group> callback) {
        // For an unknown chat id this is the id -1 placeholder from getGroup, which is sent to the
        // server and, on success, stored in the map.
        final Group group = getGroup(easemobId);
        DaltazaApi.getInstance(context).updateChatGroup(group.getId(), groupName, description, new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The renamed flag is set whether or not groupName differs from the old name. Only
                // the in-memory map is updated; GroupDao is not written.
                group.setRenamed(true);
                group.setGroupName(groupName);
                group.setDescription(description);

                Map<String, Group> groups = app.getGroupMap();
                groups.put(easemobId, group);
                app.setGroupMap(groups);
                if (callback != null) {
                    callback.onSuccess(group);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Sends the group's numeric id to quitChatGroup. On success the caller's callback runs before
     * the local cleanup, so during that callback the group is still in the map and the DAO.
     */
    public void dissolveGroup(final String easemobId, final HttpRequest.HttpCallback<Group> callback) {
        final Group group = getGroup(easemobId);
        DaltazaApi.getInstance(context).quitChatGroup(group.getId(), new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    callback.onSuccess(group);
                }
                clearChatHistory(easemobId);
                GroupDao groupDao = new GroupDao(context);
                // The DAO row is deleted by the numeric id, so a group resolved to 0 or -1 removes
                // the row with that id, if any.
                groupDao.deleteGroup(group.getId());
                Map<String, Group> groups = app.getGroupMap();
                // Removes the group from the map object returned by getGroupMap; setGroupMap is
                // not called afterwards.
                groups.remove(easemobId);
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Looks up the user's numeric id before the request. On success only the Group object from
     * getGroup is changed; when it came from the map, the map entry shows the change because it is
     * the same object.
     */
    public void removeMember(String easemobId, final String username, final HttpRequest.HttpCallback<Group> callback) {
        User user = UserRepository.getInstance(context).getUser(username);
        final Group group = getGroup(easemobId);
        DaltazaApi.getInstance(context).deleteChatGroupUser(group.getId(), user.getId(), new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                List<String> users = group.getUserIms();
                if (users == null) {
                    users = new ArrayList<>();
                }
                // List.remove(Object) drops only the first match, and the count is recomputed from
                // the list size afterwards.
                users.remove(username);
                group.setUserIms(users);
                group.setUserCount(users.size());
                if (callback != null) {
                    callback.onSuccess(group);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * A null or empty array fails at once with code 500 and sends no request. Otherwise all ids go
     * in one server call.
     */
    public void removeMembers(String easemobId, final String[] usernames, final HttpRequest.HttpCallback<Group> callback) {
        int count = usernames == null ? -1 : usernames.length;
        if (count <= 0) {
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
            return;
        }

        // Names and ids are collected in the same order, so the server and the local list remove
        // the same members.
        final List<String> removedNames = new ArrayList<>();
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            final String username = usernames[i];
            removedNames.add(username);
            ids[i] = UserRepository.getInstance(context).getUser(username).getId();
        }
        final Group group = getGroup(easemobId);
        DaltazaApi.getInstance(context).deleteChatGroupUsers(group.getId(), ids, new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                List<String> users = group.getUserIms();
                if (users == null) {
                    users = new ArrayList<>();
                }
                // Each name drops one matching entry. For example, members [a,b,c] minus [a,b]
                // leaves [c] with a count of 1.
                for (String username : removedNames) {
                    users.remove(username);
                }

                group.setUserIms(users);
                group.setUserCount(users.size());
                if (callback != null) {
                    callback.onSuccess(group);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Rejects a null or empty array with code 500 before any request, like removeMembers.
     */
    public void addMembers(String easemobId, final String[] usernames, final HttpRequest.HttpCallback<Group> callback) {
        int count = usernames == null ? -1 : usernames.length;
        if (count <= 0) {
            if (callback != null) {
                callback.onFailure(500, ErrorCodes.BaseConfig.ErrorMessages.getMessage(500));
            }
            return;
        }
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = UserRepository.getInstance(context).getUser(usernames[i]).getId();
        }
        final Group group = getGroup(easemobId);
        DaltazaApi.getInstance(context).addChatGroupUsers(group.getId(), ids, new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                List<String> users = group.getUserIms();
                if (users == null) {
                    users = new ArrayList<>();
                }
                // Appends without checking for duplicates. For example, [a,b] plus [b,c] becomes
                // [a,b,b,c] with a count of 4.
                users.addAll(Arrays.asList(usernames));

                group.setUserIms(users);
                group.setUserCount(users.size());
                if (callback != null) {
                    callback.onSuccess(group);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }
}
