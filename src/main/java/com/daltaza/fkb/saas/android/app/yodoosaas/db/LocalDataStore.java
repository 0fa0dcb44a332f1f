/*
 * Reads and writes users, groups and schedules through the shared DatabaseHelper. init must run
 * before any call other than close, because helper stays null until then; the DAO constructors in
 * this package do it. Every public method is synchronized on the single instance, returns an empty
 * result or does nothing when the database is closed, and prints and swallows any exception. Users
 * live in one table that the isDelete column splits into a current list and a deleted list. Groups
 * keep their member list as a JSON column, and saving schedules replaces the whole table.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatMessageUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Description: 本地文件缓存
 */
public class LocalDataStore {
    /**
     * Re-assigned by each init; after close it still points to the closed helper until init runs
     * again.
     */
    private DatabaseHelper helper;
    private static LocalDataStore instance = new LocalDataStore();

    /**
     * Package-private, so only classes in this package can bind the store.
     */
    void init(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    public synchronized static LocalDataStore getInstance() {
        return instance;
    }

     public synchronized void saveUsers(List<User> users) {
         replaceUsers(users, false);
     }

     public synchronized Map<String, User> getUsers() {
         return queryUsers(false);
     }

    /**
     * Removes the row only if it belongs to the current list; a deleted-list row with the same id
     * stays.
     */
    public synchronized void deleteUser(int id) {
        deleteUserById(id, false);
    }

    public synchronized void saveUser(User user) {
        saveUserWithFlag(user, false);
    }

    public synchronized void saveDeletedUsers(List<User> users) {
        replaceUsers(users, true);
    }

    public synchronized Map<String, User> getDeletedUsers() {
        return queryUsers(true);
    }

    /*** 查询User列表*/
    private synchronized Map<String, User> queryUsers(boolean deleted) {
        // deleted selects rows by the isDelete column, and deleted users also get status -1. Keyed
        // by easemob ID, so a duplicate ID keeps the last row. Returns an empty map if the
        // database is closed or the query fails.
        Map<String, User> users = new HashMap<>();
        if (!helper.isOpen()) return users;
        try {
            List<User> userList;
            Dao<User, Integer> dao = helper.getDao(User.class);
            userList = dao.queryForEq("isDelete", deleted);
            for (User user : userList) {
                if (deleted) {
                    user.setStatus(-1);
                }
                String imId = user.getEasemobId();
                // The department is read before updateUserHeader runs, so the emptiness check
                // below sees the stored value.
                String pinyinDepartment = user.getDepartment();
                ChatMessageUtils.updateUserHeader(imId, user);
                // The "item_groups" entry always gets an empty department; for any other user a
                // null or empty department becomes "".
                if (TextUtils.equals(imId, "item_groups")) {
                    user.setDepartment("");
                } else if (TextUtils.isEmpty(pinyinDepartment)) {
                    user.setDepartment("");
                }
                users.put(imId, user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    /*** 删除单个User*/
    private synchronized void deleteUserById(int userId, boolean deleted) {
        if (!helper.isOpen()) return;
        try {
            Dao<User, Integer> dao = helper.getDao(User.class);
            DeleteBuilder<User, Integer> builder = dao.deleteBuilder();
            // Both conditions must match, so deleting from one list never removes a row from the
            // other.
            builder.where().eq("id", userId).and().eq("isDelete", deleted);
            builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** 保存单个User*/
    private synchronized void saveUserWithFlag(User user, boolean deleted) {
        if (!helper.isOpen()) return;
        try {
            Dao<User, Integer> dao = helper.getDao(User.class);
            // The flag is also set on the caller's object; create only inserts and does not update
            // an existing row, and any insert error is only printed.
            user.setDelete(deleted);
            dao.create(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** 替换当前User列表*/

    private synchronized void replaceUsers(final List<User> users, final boolean deleted) {
        if (!helper.isOpen()) return;
        try {
            final Dao<User, Integer> dao = helper.getDao(User.class);
            final DeleteBuilder<User, Integer> builder = dao.deleteBuilder();
            // The delete and the inserts run in one transaction; an exception partway rolls
            // everything back.
            builder.where().eq("isDelete", deleted);
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Only rows carrying the same flag are cleared, so replacing the current list
                    // leaves the deleted list intact, and the reverse.
                    builder.delete();
                    for (User user : users) {
                        // Every user gets the list's flag before insert, overriding whatever flag
                        // the object carried.
                        user.setDelete(deleted);
                        dao.create(user);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     public synchronized Map<String, Group> getGroups() {
         Map<String, Group> groups = new HashMap<>();
         if (!helper.isOpen()) return groups;
         try {
            Dao<Group, Integer> dao = helper.getDao(Group.class);
            List<Group> groupList = dao.queryForAll();
            for (Group group : groupList) {
                // Member IDs are stored as JSON text; a blank column leaves userIms as loaded.
                // Groups are keyed by easemob ID, so a duplicate ID keeps the last row.
                String json = group.getUserImsJson();
                if (!TextUtils.isEmpty(json)) {
                    List<String> userIms = JsonUtils.fromJson(json, new TypeToken<List<String>>() {
                    }.getType());
                    group.setUserIms(userIms);
                }
                groups.put(group.getEasemobId(), group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    public synchronized void deleteGroup(int groupId) {
        if (!helper.isOpen()) return;
        try {
            Dao<Group, Integer> dao = helper.getDao(Group.class);
            DeleteBuilder<Group, Integer> builder = dao.deleteBuilder();
            builder.where().eq("id", groupId);
            builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveGroup(Group group) {
        if (!helper.isOpen()) return;
        try {
            Dao<Group, Integer> dao = helper.getDao(Group.class);
            // Serialises the member list into the JSON column before insert, the reverse of the
            // parsing in getGroups.
            group.setUserImsJson(JsonUtils.toJson(group.getUserIms()));
            dao.create(group);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Schedule
     public synchronized void saveSchedules(final List<Schedule> schedules) {
         if (!helper.isOpen()) return;
        try {
            final Dao<Schedule, Integer> dao = helper.getDao(Schedule.class);
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Every stored schedule is removed before the new list is inserted, both
                    // inside the transaction call, so on success the table holds exactly the given
                    // list.
                    TableUtils.clearTable(helper.getConnectionSource(), Schedule.class);
                    for (Schedule schedule : schedules) {
                        dao.create(schedule);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     public synchronized List<Schedule> getSchedules() {
        // Returns a new list, which is empty when the database is closed or the query fails.
        List<Schedule> ret = new ArrayList<>();
         if (!helper.isOpen()) return ret;
        try {
            Dao<Schedule, Integer> dao = helper.getDao(Schedule.class);
             ret.addAll(dao.queryForAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Releases the shared DatabaseHelper, which closes it for every other holder too; later calls
     * here do nothing until init binds a new helper.
     */
    public synchronized void close(){
        if(helper != null){
            helper.release();
        }
    }
}
