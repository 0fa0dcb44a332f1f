/*
 * Provides the chat controller's in-memory caches of users, contacts, groups, robot users and chat
 * users. Each map is loaded from DaltazaHXSDKModel the first time it is read while a username is
 * set, and stays until a setter replaces it. logout wraps the SDK logout so that, on success only,
 * all caches, saved schedules, local databases and DataCache are released before the caller is
 * told. It also keeps a list of open activities.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas;

import android.app.Activity;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.DataCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ScheduleReminderManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.domain.EasemobUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.domain.RobotUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.model.HxSdkModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EasemobController extends ChatSdkHelper {

    private static final String TAG = "EasemobController";

    protected EMEventListener eventListener = null;

    /**
     * A null map means "not loaded yet". The lazy getters fill it, the setters replace it, and
     * logout resets it to null.
     */
    private Map<String, User> userMap;
    private Map<String, User> contactMap;
    private Map<String, Group> groupMap;
    private Map<String, RobotUser> robotUsers;
    private Map<String, EasemobUser> easemobUsers;

    /**
     * Most recently added activity first.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    // 添加activity
    public void addActivity(Activity activity) {
        // The contains check keeps each activity in the list at most once, and inserting at index
        // 0 puts the newest at the front.
        if (!activities.contains(activity)) {
            activities.add(0, activity);
        }
    }

    // 移除退出的activity
    public void removeActivity(Activity activity) {
        // Removes the activity if present; an activity that is not in the list is ignored.
        activities.remove(activity);
    }

    public int clearSingletons() {
        return 0;
    }

    @Override
    public HxSdkModel getSdkModel() {
        // Returns the inherited model. The lazy getters and logout cast it to DaltazaHXSDKModel,
        // so any other model type would make them throw ClassCastException.
        return sdkModel;
    }

    public Map<String, EasemobUser> getEasemobUsers(){
        // With no username the getter returns the current cache, which is null unless set. If the
        // DAO returns null, the next call queries again. Any non-null map, even an empty one, is
        // kept until it is replaced.
        if (getUsername() != null && easemobUsers == null) {
            easemobUsers = ((DaltazaHXSDKModel)getSdkModel()).getEasemobUsers();
        }
        return easemobUsers;
    }

    /** Unread chat messages of the logged-in user, over all conversations. */
    public int getUnreadMessageCount() {
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }

    public Map<String, User> getUserMap(){
        if (getUsername() != null && userMap == null) {
            userMap = ((DaltazaHXSDKModel)getSdkModel()).getUserMap();
        }
        return userMap;
    }

    public Map<String, User> getContactMap(){
        if (getUsername() != null && contactMap == null) {
            contactMap = ((DaltazaHXSDKModel)getSdkModel()).getContactMap();
        }
        return contactMap;
    }

    public Map<String, Group> getGroupMap() {
        if (getUsername() != null && groupMap == null) {
            groupMap = ((DaltazaHXSDKModel)getSdkModel()).getGroupMap();
        }
        return groupMap;
    }

    public void setRobotUsers(Map<String, RobotUser> newRobots) {
        this.robotUsers = newRobots;
    }

    public void setEasemobUsers(Map<String, EasemobUser> users){
        this.easemobUsers = users;
    }

    public void setUserMap(Map<String, User> users){
        this.userMap = users;
    }

    public void setContactMap(Map<String, User> users){
        this.contactMap = users;
    }

    public void setGroupMap(Map<String, Group> newGroups) {
        this.groupMap = newGroups;
    }

    @Override
    public void logout(final EMCallBack callback) {
        // The caller's callback is wrapped so that cleanup runs only on success. Maps are nulled
        // first so the next getter reloads from the database, then schedules, databases, DataCache
        // and the model are released. Errors and progress are passed straight through.
        super.logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                setEasemobUsers(null);
                setRobotUsers(null);
                setUserMap(null);
                setContactMap(null);
                setGroupMap(null);
                ScheduleReminderManager.getInstance(context).saveSchedules(null);
                ((DaltazaHXSDKModel)(getSdkModel())).clearDatabases();
                DataCache.releaseInstance();
                getSdkModel().logout();
                // The caller may pass a null callback; success, error and progress are then
                // dropped without effect.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onProgress(int i, String s) {
                if (callback != null) {
                    callback.onProgress(i, s);
                }
            }
        });
    }
}
