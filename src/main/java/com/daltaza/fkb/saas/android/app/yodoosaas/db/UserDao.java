/*
 * Initialises the LocalDataStore singleton with the given context and forwards each call to it.
 * Current and deleted users are two lists in one table, told apart by a flag. saveUsers and
 * saveDeletedUsers each replace only their own list, and getDeletedUsers returns users with status
 * -1, keyed by easemob ID.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;

import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import java.util.List;
import java.util.Map;

/**
 * Description:保存用户类
 */
public class UserDao {

    public UserDao(Context context) {
        LocalDataStore.getInstance().init(context);
    }

    public void saveUsers(List<User> users) {
        LocalDataStore.getInstance().saveUsers(users);
    }

    public Map<String, User> getUsers() {
        return LocalDataStore.getInstance().getUsers();
    }

    public void deleteUser(int id) {
        LocalDataStore.getInstance().deleteUser(id);
    }

    public void saveUser(User user) {
        LocalDataStore.getInstance().saveUser(user);
    }

    public void saveDeletedUsers(List<User> users) {
        LocalDataStore.getInstance().saveDeletedUsers(users);
    }

    public Map<String, User> getDeletedUsers() {
        return LocalDataStore.getInstance().getDeletedUsers();
    }
}
