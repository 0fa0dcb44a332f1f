/*
 * Stores the chat model's local data for the app. Users, contacts, groups and chat users are read
 * through DAO objects that are created fresh on each call. Username, password, the current user as
 * JSON, and the token are kept in the default SharedPreferences under app_pref_* keys. Each save
 * uses commit(), which writes synchronously and returns whether the write succeeded.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.daltaza.fkb.saas.android.app.yodoosaas.db.AppDatabaseManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.EasemobUserDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.LocalDataStore;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.domain.EasemobUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.model.DefaultHXSDKModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import java.util.Map;

public class DaltazaHXSDKModel extends DefaultHXSDKModel {

    public DaltazaHXSDKModel(Context ctx) {
        super(ctx);
    }

    public Map<String, EasemobUser> getEasemobUsers(){
        // A new DAO is built on each call; EasemobController caches the returned map so this query
        // normally runs once per login.
        EasemobUserDao dao = new EasemobUserDao(context);
        return dao.getEasemobUsers();
    }

    /**
     * Closes both local stores; the controller calls this during logout after dropping its
     * in-memory maps.
     */
    public void clearDatabases() {
        AppDatabaseManager.getInstance().closeDatabases();
        LocalDataStore.getInstance().close();
    }

    public boolean saveUsername2(String username) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_pref_username", username)
                .commit();
    }

    public boolean savePassword2(String password) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_pref_password", password)
                .commit();
    }

    /**
     * Returns null when nothing has been saved under the key.
     */
    public String getSavedUsername() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_username", null);
    }

    public String getSavedPassword() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_password", null);
    }

    /**
     * A null user is stored as "" rather than removing the key; getSavedUser treats "" like a
     * missing value and returns null.
     */
    public boolean saveUser(User user) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_pref_user", user != null ? JsonUtils.toJson(user) : "")
                .commit();
    }

    public User getSavedUser() {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_user", null);
        // TextUtils.isEmpty covers both a never-saved key (null) and a user saved as null (""); in
        // both cases no JSON parsing is attempted.
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json, User.class);
        } else {
            return null;
        }
    }

    /**
     * A null token is written as "". After saveToken(null), getSavedToken therefore returns "",
     * not null; null comes back only when no token was ever saved.
     */
    public boolean saveToken(String token) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_pref_token", token != null ? token : "")
                .commit();
    }

    public String getSavedToken() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_token", null);
    }

    public Map<String, Group> getGroupMap(){
        return new GroupDao(context).getGroups();
    }

    public Map<String, User> getUserMap(){
        return new UserDao(context).getUsers();
    }

    /**
     * The contact map is read from UserDao.getDeletedUsers, not from getUsers.
     */
    public Map<String, User> getContactMap(){return new UserDao(context).getDeletedUsers();
    }

}
