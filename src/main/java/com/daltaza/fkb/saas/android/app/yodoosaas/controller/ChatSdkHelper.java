/*
 * Holds the signed-in chat session state: credentials, the current user and a set of load and
 * option flags, mostly read lazily from the HxSdkModel and saved back through it. init must run
 * once before the listener and loading methods, because it builds the listener lists and the
 * AppModel and reads the saved flags from the model. loadContacts and loadGroups pass DaltazaApi a
 * wrapping callback that updates the loaded flags before it forwards the result to the caller.
 * logout and resetState close the databases, clear the model and the in-memory state, and drop the
 * other controller singletons, so the next session starts empty.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.daltaza.fkb.saas.android.app.base.ErrorCodes;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaHXSDKModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.AppDatabaseManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.LocalDataStore;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.StaticDataRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.model.AppModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.model.DefaultHXSDKModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.model.HxSdkModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract base; a subclass constructor registers the singleton, so getInstance returns null until
 * one exists. sdkModel is cast to both DaltazaHXSDKModel and DefaultHXSDKModel, so the model must be
 * both or those casts throw ClassCastException.
 */
public abstract class ChatSdkHelper {
    /**
     * Set by the constructor, so getInstance returns the most recently constructed subclass
     * instance.
     */
    private static ChatSdkHelper instance = null;

    protected Context context = null;
    protected HxSdkModel sdkModel = null;
    protected EMConnectionListener connectionListener = null;
    protected String username = null;
    protected String password = null;
    protected String sdkKey = null;
    protected String sdkSecret = null;
    protected User currentUser = null;
    /**
     * Makes init run once, so repeat calls return true without rebuilding the lists or registering
     * a second event listener. resetState does not clear it, so a later init call does not reload
     * the saved flags.
     */
    private boolean initialized = false;
    protected AppModel appModel = null;

    private List<Object> contacts;
    private List<Object> groups;
    private List<Object> blackList;
    private List<SessionListener> sessionListeners;
    private List<ConnectionStateListener> stateListeners;

    public boolean contactsSynced;
    public boolean groupsSynced;
    // Set by the call screens while a voice or video call is on.
    public boolean isVoiceCalling;
    public boolean isVideoCalling;

    private boolean contactsPending = false;
    private boolean groupsPending = false;
    private boolean chatPending = false;
    /**
     * Re-entry guards for the two loads. While one is true, another call to the same load returns
     * at once and that call's callback is never invoked.
     */
    private boolean loadingFriends = false;
    private boolean loadingGroups = false;
    /**
     * In-memory copies of the model's loaded flags. init reads them from the model, the load
     * callbacks set them, and resetState clears them.
     */
    private boolean friendsLoaded = false;
    private boolean groupsLoaded = false;
    private boolean usersPending = false;

    private boolean extraOptionOne = false;
    private boolean extraOptionTwo = false;
    private boolean extraOptionThree = false;
    private boolean extraOptionSix = false;
    /**
     * Lets initChatSdk call EMChat setAppInited at most once per session. resetState clears it.
     */
    private boolean chatInited = false;

    protected ChatSdkHelper() {
        instance = this;
    }

    /**
     * Returns true on every path. A default DaltazaHXSDKModel is built only when a subclass has
     * not already set sdkModel before this call.
     */
    public synchronized boolean init(Context context) {
        if (this.initialized) {
            return true;
        }
        this.context = context;

        if (this.sdkModel == null) {
            this.sdkModel = new DaltazaHXSDKModel(this.context);
        }
        this.appModel = new AppModel(this.context);
        // Chat messages are notified by the app model, which skips them while a screen is shown.
        EMChatManager.getInstance().registerEventListener(new EMEventListener() {
            @Override
            public void onEvent(EMNotifierEvent event) {
                appModel.handleMessage((EMMessage) event.getData());
            }
        }, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});

        // The lists are copy-on-write, so an iteration works on a snapshot that later adds or
        // removes do not change.
        this.contacts = new CopyOnWriteArrayList<>();
        this.groups = new CopyOnWriteArrayList<>();
        this.stateListeners = new CopyOnWriteArrayList<>();
        this.blackList = new CopyOnWriteArrayList<>();
        this.sessionListeners = new CopyOnWriteArrayList<>();
        // Copies the option and loaded flags from the saved model, which restores the state an
        // earlier run persisted.
        this.extraOptionOne = this.sdkModel.isExtraOptionOne();
        this.extraOptionTwo = ((DaltazaHXSDKModel) this.sdkModel).isExtraOptionTwo();
        this.extraOptionThree = this.sdkModel.isExtraOptionThree();
        this.extraOptionSix = this.sdkModel.isExtraOptionSix();
        this.friendsLoaded = ((DefaultHXSDKModel) this.sdkModel).isFriendsLoaded();
        this.groupsLoaded = ((DefaultHXSDKModel) this.sdkModel).isGroupsLoaded();

        this.initialized = true;

        return true;
    }

    public static ChatSdkHelper getInstance() {
        return instance;
    }

    public Context getContext() {
        return this.context;
    }

    public HxSdkModel getSdkModel() {
        return this.sdkModel;
    }

    /**
     * Reads the value from the model once and caches it. A null from the model is not cached, so
     * the model is asked again on the next call.
     */
    public String getUsername() {
        if (this.username == null) {
            this.username = this.sdkModel.getUsername();
        }
        return this.username;
    }

    /**
     * Caches the model's second saved credential pair (getSavedUsername and getSavedPassword) in
     * the same lazy way as getUsername.
     */
    public String getSdkKey() {
        if (this.sdkKey == null) {
            this.sdkKey = ((DaltazaHXSDKModel) this.sdkModel).getSavedUsername();
        }
        return this.sdkKey;
    }

    public String getSdkSecret() {
        if (this.sdkSecret == null) {
            this.sdkSecret = ((DaltazaHXSDKModel) this.sdkModel).getSavedPassword();
        }
        return this.sdkSecret;
    }

    /**
     * The cache changes only when the model reports a successful save. A null argument is ignored,
     * so this method cannot clear the username.
     */
    public void setUsername(String username) {
        if (username != null && this.sdkModel.saveUsername(username)) {
            this.username = username;
        }
    }

    /**
     * Unlike setUsername, a null value is passed on to the model; logout calls this with null.
     */
    public void setPassword(String password) {
        if (this.sdkModel.savePassword(password)) {
            this.password = password;
        }
    }

    /**
     * Rejects null or empty values before they reach the model.
     */
    public void setSdkKey(String username) {
        if (!TextUtils.isEmpty(username) && ((DaltazaHXSDKModel) this.sdkModel).saveUsername2(username)) {
            this.sdkKey = username;
        }
    }

    public void setSdkSecret(String password) {
        if (((DaltazaHXSDKModel) this.sdkModel).savePassword2(password)) {
            this.sdkSecret = password;
        }
    }

    /**
     * Updates the cache only on a successful save, so getCurrentUser and the model stay in step.
     */
    public void setCurrentUser(User user) {
        if (((DaltazaHXSDKModel) this.sdkModel).saveUser(user)) {
            this.currentUser = user;
        }
    }

    /**
     * After resetState sets the cache to null, this reads the user from the model again.
     * hasCurrentUser then reflects whatever the model still holds after its logout.
     */
    public User getCurrentUser() {
        if (this.currentUser == null) {
            this.currentUser = ((DaltazaHXSDKModel) this.sdkModel).getSavedUser();
        }

        return this.currentUser;
    }

    public void setSdkToken(String token) {
        ((DaltazaHXSDKModel) this.sdkModel).saveToken(token);
    }

    /**
     * Not cached, so every call reads the token from the model.
     */
    public String getSdkToken() {
        return ((DaltazaHXSDKModel) this.sdkModel).getSavedToken();
    }

    public AppModel getAppModel() {
        return this.appModel;
    }

    /**
     * Runs the server logout, then clears the password, then resets local state. The callback's
     * onSuccess is called synchronously at the end, and no path calls its error method.
     */
    public void logout(EMCallBack mc) {
        DaltazaApi.getInstance(this.context).logout();
        setPassword(null);
        resetState();
        if (mc != null) {
            mc.onSuccess();
        }
    }

    /**
     * Login is judged only by whether a cached or saved User exists; no credential is checked.
     */
    public boolean isLoggedIn() {
        return hasCurrentUser();
    }

    public boolean hasCurrentUser() {
        return getCurrentUser() != null;
    }

    /**
     * Ignores null and duplicates. The list is created by init, so init must run before this
     * method.
     */
    public synchronized void addSessionListener(SessionListener listener) {
        if (listener == null) {
            return;
        }

        if (!this.sessionListeners.contains(listener)) {
            this.sessionListeners.add(listener);
        }
    }

    public synchronized void removeConnectionListener(ConnectionStateListener listener) {
        if (listener == null) {
            return;
        }

        if (this.stateListeners.contains(listener)) {
            this.stateListeners.remove(listener);
        }
    }

    public synchronized void addConnectionListener(ConnectionStateListener listener) {
        if (listener == null) {
            return;
        }

        if (!this.stateListeners.contains(listener)) {
            this.stateListeners.add(listener);
        }
    }

    /**
     * Fetches the organisation users and reports them to the callback. Without a current user, it
     * fails at once with code 500 and the message ErrorCodes maps to that code.
     */
    public synchronized void loadContacts(final HttpRequest.ResponseCallback<List<User>> callback) {
        if (this.loadingFriends) {
            return;
        }
        this.loadingFriends = true;

        if (!this.hasCurrentUser()) {
            this.loadingFriends = false;
            if (callback != null) {
                String message = ErrorCodes.BaseConfig.ErrorMessages.getMessage(500);
                callback.onFailure(500, message);
            }
            return;
        }

        HttpRequest.ResponseCallback<List<User>> responseCallback = new HttpRequest.ResponseCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> result) {
                onContactsLoaded(result);
            }

            // Checks the user again, since a logout may happen while the request is running. In
            // that case the result is dropped and the caller gets code 500.
            public void onContactsLoaded(List<User> contacts) {
                if (!hasCurrentUser()) {
                    loadingFriends = false;
                    if (callback != null) {
                        String message = ErrorCodes.BaseConfig.ErrorMessages.getMessage(500);
                        callback.onFailure(500, message);
                    }
                    return;
                }

                ((DefaultHXSDKModel) sdkModel).setFriendsLoaded(true);
                friendsLoaded = true;
                loadingFriends = false;
                if (callback != null) {
                    callback.onSuccess(contacts);
                }
            }

            @Override
            public void onFailure(int code, String reason) {
                // Code 1004 counts as a successful empty load: the flag is persisted as true and
                // the caller gets an empty list. Any other code persists false. Both branches
                // clear the guard, so a later call can run again.
                if (code == 1004) {
                    ((DefaultHXSDKModel) ChatSdkHelper.this.sdkModel).setFriendsLoaded(true);
                    friendsLoaded = true;
                    loadingFriends = false;
                    if (callback != null) {
                        callback.onSuccess(new ArrayList());
                    }
                } else {
                    ((DefaultHXSDKModel) ChatSdkHelper.this.sdkModel).setFriendsLoaded(false);
                    friendsLoaded = false;
                    loadingFriends = false;
                    if (callback != null) {
                        callback.onFailure(code, reason);
                    }
                }
            }
        };

        DaltazaApi.getInstance(this.context).getOrganisationUsers(responseCallback);
    }

    /**
     * Same flow as loadContacts, but drives loadingGroups and groupsLoaded and reports through an
     * HttpCallback.
     */
    public synchronized void loadGroups(final HttpRequest.HttpCallback<List<User>> callback) {
        if (this.loadingGroups) {
            return;
        }
        this.loadingGroups = true;

        if (!this.hasCurrentUser()) {
            this.loadingGroups = false;
            if (callback != null) {
                String message = ErrorCodes.BaseConfig.ErrorMessages.getMessage(500);
                callback.onFailure(500, message);
            }
            return;
        }


        HttpRequest.ResponseCallback<List<User>> responseCallback = new HttpRequest.ResponseCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> result) {
                onGroupsLoaded(result);
            }

            public void onGroupsLoaded(List<User> groups) {
                if (!hasCurrentUser()) {
                    loadingGroups = false;
                    if (callback != null) {
                        String message = ErrorCodes.BaseConfig.ErrorMessages.getMessage(500);
                        callback.onFailure(500, message);
                    }
                    return;
                }
                ((DefaultHXSDKModel) sdkModel).setGroupsLoaded(true);
                groupsLoaded = true;
                loadingGroups = false;
                if (callback != null) {
                    callback.onSuccess(groups);
                }
            }

            @Override
            public void onFailure(int code, String reason) {
                // Handles failure codes exactly as loadContacts does, 1004 included.
                if (code == 1004) {
                    ((DefaultHXSDKModel) sdkModel).setGroupsLoaded(true);
                    groupsLoaded = true;
                    loadingGroups = false;
                    if (callback != null) {
                        callback.onSuccess(new ArrayList());
                    }
                } else {
                    ((DefaultHXSDKModel) sdkModel).setGroupsLoaded(false);
                    groupsLoaded = false;
                    loadingGroups = false;
                    if (callback != null) {
                        callback.onFailure(code, reason);
                    }
                }
            }
        };

        DaltazaApi.getInstance(this.context).deleteUsers(responseCallback);
    }

    /**
     * Calls each listener synchronously on the caller's thread while holding this object's lock.
     */
    public synchronized void notifyConnectionChanged(boolean connected) {
        for (ConnectionStateListener listener : this.stateListeners) {
            listener.onConnectionChanged(connected);
        }
    }

    public boolean isFriendsLoaded() {
        return friendsLoaded;
    }

    /**
     * Until resetState clears chatInited, repeat calls do nothing.
     */
    public synchronized void initChatSdk() {
        if (this.chatInited) {
            return;
        }
        EMChat.getInstance().setAppInited();
        this.chatInited = true;
    }

    /**
     * Starts refreshes of the currency list, the expense standards and the travel books with null
     * callbacks, so no result comes back to the caller. It then runs a static data sync.
     */
    public synchronized void clearCaches() {
        Log.e("HXSDKHelper", "loadCachas=====");
        final DaltazaSaasApi daltazaApi = DaltazaSaasApi.getInstance(this.context);

        daltazaApi.queryCurrencyList(null);

        daltazaApi.queryExpensesStandardList(null);

        TravelBookApi.getInstance(context).loadTravelBooks(null);

        StaticDataRepository staticDataRepository = StaticDataRepository.getInstance(context);
        staticDataRepository.syncData();
    }

    /**
     * Closes the databases first. It then clears every pending and loading guard, the option and
     * loaded flags in both the model and the fields, the chat-init flag and the cached user, and
     * only then calls the model's logout. The username, password, sdkKey and sdkSecret caches are
     * left as they are.
     */
    public synchronized void resetState() {
        AppDatabaseManager.getInstance().closeDatabases();
        LocalDataStore.getInstance().close();

        this.contactsPending = false;
        this.groupsPending = false;
        this.chatPending = false;
        this.usersPending = false;
        this.loadingFriends = false;
        this.loadingGroups = false;

        this.sdkModel.setExtraOptionOne(false);
        ((DefaultHXSDKModel) this.sdkModel).setExtraOptionTwo(false);
        this.sdkModel.setExtraOptionThree(false);
        this.sdkModel.setExtraOptionSix(false);
        ((DefaultHXSDKModel) this.sdkModel).setFriendsLoaded(false);
        ((DefaultHXSDKModel) this.sdkModel).setGroupsLoaded(false);

        this.extraOptionOne = false;
        this.extraOptionTwo = false;
        this.extraOptionThree = false;
        this.extraOptionSix = false;
        this.friendsLoaded = false;
        this.groupsLoaded = false;
        this.chatInited = false;
        this.currentUser = null;

        this.sdkModel.logout();
        clearSingletons();
    }

    /**
     * Drops the controller singletons so their next getInstance builds them for the new user. All
     * four calls share one try, so an exception skips the calls after it and is only printed.
     */
    private void clearSingletons(){
        try {
            CurrencyManager.clearInstance();
            ScheduleReminderManager.clearInstance();
            ExpensesStandardCache.reset();
            UserRepository.clearInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no methods. addSessionListener stores listeners, but nothing in this class calls back
     * into them.
     */
    public interface SessionListener {
    }

    /**
     * Receives the flag passed to notifyConnectionChanged.
     */
    public interface ConnectionStateListener {
        void onConnectionChanged(boolean connected);
    }
}
