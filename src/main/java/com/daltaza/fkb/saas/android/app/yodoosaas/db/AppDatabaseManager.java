/*
 * Gives the app one access point to its local SQLite storage, which is split over two helpers. One
 * database holds contacts, the comma-joined pref lists and friend-request rows. The other holds
 * per-user system messages. The single instance is created eagerly, but both helper fields stay
 * null until init runs with a Context, so init must come before any query. Reads map each cursor
 * row into a domain object and return a new list or map; writes build ContentValues and call
 * update, replace or delete, synchronizing on the one instance either directly or through the
 * private helpers they call.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.daltaza.fkb.saas.android.app.yodoosaas.domain.EasemobUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.domain.InviteMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FkbSysMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppDatabaseManager {

    /**
     * Created at class load, so getInstance never returns null, though the helpers inside it are
     * set only by init.
     */
    private static AppDatabaseManager instance = new AppDatabaseManager();

    /**
     * Backs the users, pref and new_friends_msgs tables; stays null until init has run.
     */
    private ChatDbHelper chatDbHelper;

    /**
     * Backs the fkb_sys_msg table, whose database file is named after the username current when
     * the helper was built.
     */
    private SysMessageDbHelper sysMessageDbHelper;

    /**
     * SysMessageDbHelper.getInstance reuses its cached helper, so after closeDatabases this must
     * run again to get a helper for the current user.
     */
    void init(Context context) {
        chatDbHelper = ChatDbHelper.getInstance(context);
        sysMessageDbHelper = SysMessageDbHelper.getInstance(context);
    }

    public static synchronized AppDatabaseManager getInstance() {
        return instance;
    }

    /**
     * 获取好友列表
     */
    public synchronized Map<String, EasemobUser> loadContacts() {
        SQLiteDatabase sqLiteDatabase = chatDbHelper.getReadableDatabase();
        Map<String, EasemobUser> emUsers = new HashMap<>();
        // If the database is not open, an empty map is returned rather than null.
        if (sqLiteDatabase.isOpen()) {
            Cursor cursor = sqLiteDatabase.rawQuery("select * from users", null);
            while (cursor.moveToNext()) {
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String nick = cursor.getString(cursor.getColumnIndex("nick"));
                String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                EasemobUser emUser = new EasemobUser();
                emUser.setUsername(username);
                emUser.setNick(nick);
                emUser.setAvatar(avatar);
                // The initial letter comes from the nick when it is non-empty, else from the
                // username; for example, an empty nick and username "9abc" lead to "#".
                String headerName = null;
                if (!TextUtils.isEmpty(emUser.getNick())) {
                    headerName = emUser.getNick();
                } else {
                    headerName = emUser.getUsername();
                }
                // These fixed entry rows get an empty initial so they are not grouped under any
                // letter.
                if (username.equals("item_new_friends") || username.equals("item_groups")
                        || username.equals("item_chatroom") || username.equals("item_robots")) {
                    emUser.setInitialLetter("");
                } else if (Character.isDigit(headerName.charAt(0))) {
                    emUser.setInitialLetter("#");
                } else {
                    // The first character goes through HanziToPinyin, and the first letter of the
                    // first token's target is uppercased, so a header starting with "z" gives "Z".
                    emUser.setInitialLetter(
                            HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase(Locale.getDefault()));
                    char header = emUser.getInitialLetter().toLowerCase(Locale.getDefault()).charAt(0);
                    // Anything outside a to z after lowercasing, such as punctuation, falls back
                    // to "#".
                    if (header < 'a' || header > 'z') {
                        emUser.setInitialLetter("#");
                    }
                }
                // Keyed by username, so a later row with the same username replaces the earlier
                // entry.
                emUsers.put(username, emUser);
            }
            cursor.close();
        }
        return emUsers;
    }

    /**
     * 设置屏蔽群组id列表
     */
    public void setDisabledGroups(List<String> groupIds) {
        saveStringList("disabled_groups", groupIds);
    }

    /**
     * 获取屏蔽群组id列表
     */
    public List<String> getDisabledGroups() {
        // Returns null, not an empty list, when nothing was saved or the saved string is empty.
        return loadPref("disabled_groups");
    }

    /**
     * 保存字符串列表
     */
    private synchronized void saveStringList(String pref, List<String> strList) {
        // Joins the ids with commas, so [g1, g2, g3] becomes "g1,g2,g3" and an empty list becomes
        // "". An id that itself contains a comma comes back from loadPref as two ids.
        StringBuilder indexBuilder = new StringBuilder();
        for (int i = 0; i < strList.size(); i++) {
            if (i != 0) {
                indexBuilder.append(",");
            }
            indexBuilder.append(strList.get(i));
        }

        SQLiteDatabase sqLiteDatabase = chatDbHelper.getWritableDatabase();
        if (sqLiteDatabase.isOpen()) {
            ContentValues cv = new ContentValues();
            // The pref name doubles as the column name in the pref table.
            cv.put(pref, indexBuilder.toString());
            // When a row exists, update with no where clause writes the column on every row of
            // pref. Otherwise replace inserts a new row holding only this column.
            if (hasPref(pref)) {
                sqLiteDatabase.update("pref", cv, null, null);
            } else {
                sqLiteDatabase.replace("pref", null, cv);
            }
        }
    }

    /**
     * pref表中是否已有记录
     */
    private synchronized boolean hasPref(String pref) {
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = chatDbHelper.getReadableDatabase();
        // The name is concatenated in as a column name, so it must be a real column of pref. The
        // result is true when the table has any row at all, even if that column is null.
        Cursor cursor = sqLiteDatabase.rawQuery("select " + pref + " from pref", null);
        int count = cursor.getCount();
        if (count > 0) {
            result = true;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取某个列的内容
     */
    private synchronized List<String> loadPref(String pref) {
        SQLiteDatabase sqLiteDatabase = chatDbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select " + pref + " from pref", null);
        // An empty pref table yields null.
        boolean blackListExist = cursor.moveToFirst();
        if (!blackListExist) {
            cursor.close();
            return null;
        }

        String blackStr = cursor.getString(cursor.getColumnIndex(pref));

        // A null or empty stored value also yields null.
        if (TextUtils.isEmpty(blackStr)) {
            return null;
        } else {
            cursor.close();
            // "g1,g2" splits to [g1, g2] in a new ArrayList. "," splits to an empty array because
            // trailing empty strings are dropped, so it returns null.
            String[] blackList = blackStr.split(",");
            if (blackList.length > 0) {
                List<String> blackListArr = new ArrayList<String>();
                Collections.addAll(blackListArr, blackList);
                return blackListArr;
            } else {
                return null;
            }
        }
    }

    /**
     * 更新一条加好友的数据
     */
    public synchronized void updateNewFriendsMessage(int msg_id, ContentValues values) {
        SQLiteDatabase sqLiteDatabase = chatDbHelper.getWritableDatabase();
        if (sqLiteDatabase.isOpen()) {
            // Only the columns present in values change, on the row whose id equals msg_id; an
            // unknown id changes nothing.
            sqLiteDatabase.update("new_friends_msgs", values, "id = ?", new String[]{String.valueOf(msg_id)});
        }
    }

    /**
     * 获取加好友的数据
     */
    public synchronized List<InviteMessage> getNewFriendsMessages() {
        SQLiteDatabase sqLiteDatabase = chatDbHelper.getReadableDatabase();
        List<InviteMessage> msgs = new ArrayList<>();
        if (sqLiteDatabase.isOpen()) {
            Cursor cursor = sqLiteDatabase.rawQuery("select * from new_friends_msgs desc", null);
            while (cursor.moveToNext()) {
                InviteMessage msg = new InviteMessage();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String from = cursor.getString(cursor.getColumnIndex("username"));
                String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
                String groupname = cursor.getString(cursor.getColumnIndex("groupname"));
                String reason = cursor.getString(cursor.getColumnIndex("reason"));
                long time = cursor.getLong(cursor.getColumnIndex("time"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                msg.setId(id);
                msg.setFrom(from);
                msg.setGroupId(groupid);
                msg.setGroupName(groupname);
                msg.setReason(reason);
                msg.setTime(time);
                // The status column stores a FriendRequestState ordinal and is matched against
                // each listed state in turn; a value matching none of them leaves setStatus
                // uncalled.
                if (status == InviteMessage.FriendRequestState.BEINVITEED.ordinal()) {
                    msg.setStatus(InviteMessage.FriendRequestState.BEINVITEED);
                } else if (status == InviteMessage.FriendRequestState.BEAGREED.ordinal()) {
                    msg.setStatus(InviteMessage.FriendRequestState.BEAGREED);
                } else if (status == InviteMessage.FriendRequestState.BEREFUSED.ordinal()) {
                    msg.setStatus(InviteMessage.FriendRequestState.BEREFUSED);
                } else if (status == InviteMessage.FriendRequestState.AGREED.ordinal()) {
                    msg.setStatus(InviteMessage.FriendRequestState.AGREED);
                } else if (status == InviteMessage.FriendRequestState.REFUSED.ordinal()) {
                    msg.setStatus(InviteMessage.FriendRequestState.REFUSED);
                } else if (status == InviteMessage.FriendRequestState.BEAPPLYED.ordinal()) {
                    msg.setStatus(InviteMessage.FriendRequestState.BEAPPLYED);
                }
                msgs.add(msg);
            }
            cursor.close();
        }
        return msgs;
    }

    /**
     * 关闭数据库
     */
    public synchronized void closeDatabases() {
        // The null checks let this run before init. closeDatabase also clears SysMessageDbHelper's
        // cached instance, so a later init builds a fresh helper.
        if (chatDbHelper != null) {
            chatDbHelper.releaseInstance();
        }

        if (sysMessageDbHelper != null) {
            sysMessageDbHelper.closeDatabase();
        }
    }

    public synchronized List<FkbSysMessage> getSysMessages(String username) {
        SQLiteDatabase sqliteDatabase = sysMessageDbHelper.getReadableDatabase();
        List<FkbSysMessage> fkbMessages = new ArrayList<>();
        if (sqliteDatabase.isOpen()) {
            // Filters by username and sorts by pushtime descending. Because pushtime is TEXT, the
            // order is string order, which follows time only when every value has the same
            // fixed-width format.
            Cursor cursor = sqliteDatabase.rawQuery("select * from fkb_sys_msg where username = ? order by pushtime desc", new String[]{username});
            while (cursor.moveToNext()) {
                FkbSysMessage fkbMessage = new FkbSysMessage();
                int msg_id = cursor.getInt(cursor.getColumnIndex("msgid"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String push_time = cursor.getString(cursor.getColumnIndex("pushtime"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String pic_url = cursor.getString(cursor.getColumnIndex("picurl"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                fkbMessage.setMsgId(msg_id);
                fkbMessage.setType(type);
                fkbMessage.setTitle(title);
                fkbMessage.setPushTime(push_time);
                fkbMessage.setUrl(url);
                fkbMessage.setPicUrl(pic_url);
                fkbMessage.setMsgContent(content);
                fkbMessage.setStatus(status);
                fkbMessages.add(fkbMessage);
            }
            cursor.close();
        }
        return fkbMessages;
    }


    public synchronized List<FkbSysMessage> getSysMessagesByType(String username, String type) {
        SQLiteDatabase sqliteDatabase = sysMessageDbHelper.getReadableDatabase();
        List<FkbSysMessage> fkbMessages = new ArrayList<>();
        if (sqliteDatabase.isOpen()) {
            // type is bound as a string against the INTEGER column. SQLite applies the column's
            // numeric affinity to the bound value, so "3" matches a stored 3.
            Cursor cursor = sqliteDatabase.rawQuery("select * from fkb_sys_msg where username = ? and type = ? order by pushtime desc", new String[]{username, type});
            while (cursor.moveToNext()) {
                FkbSysMessage fkbMessage = new FkbSysMessage();
                int msg_id = cursor.getInt(cursor.getColumnIndex("msgid"));
                int fkbType = cursor.getInt(cursor.getColumnIndex("type"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String push_time = cursor.getString(cursor.getColumnIndex("pushtime"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String pic_url = cursor.getString(cursor.getColumnIndex("picurl"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                fkbMessage.setMsgId(msg_id);
                fkbMessage.setType(fkbType);
                fkbMessage.setTitle(title);
                fkbMessage.setPushTime(push_time);
                fkbMessage.setUrl(url);
                fkbMessage.setPicUrl(pic_url);
                fkbMessage.setMsgContent(content);
                fkbMessage.setStatus(status);
                fkbMessages.add(fkbMessage);
            }
            cursor.close();
        }
        return fkbMessages;
    }

    public synchronized void saveSysMessages(List<FkbSysMessage> messages, String username) {
        SQLiteDatabase sqliteDatabase = sysMessageDbHelper.getWritableDatabase();
        if (sqliteDatabase.isOpen()) {
            // Each message is written by its own replace call, with no enclosing transaction.
            for (FkbSysMessage fkbMessage : messages) {
                ContentValues values = new ContentValues();
                values.put("msgid", fkbMessage.getMsgId());
                values.put("username", username);
                values.put("type", fkbMessage.getType());
                values.put("title", fkbMessage.getTitle());
                values.put("url", fkbMessage.getUrl());
                values.put("picurl", fkbMessage.getPicUrl());
                values.put("content", fkbMessage.getMsgContent());
                values.put("pushtime", fkbMessage.getPushTime());
                // Every saved message starts at status 0, overwriting any status already stored
                // for that msgid.
                values.put("status", 0);
                // replace keys on the msgid primary key, so saving an existing msgid again swaps
                // in the whole new row instead of adding a duplicate.
                sqliteDatabase.replace("fkb_sys_msg", null, values);
            }
        }
    }

    public synchronized void deleteSysMessage(String msgId) {
        SQLiteDatabase sqliteDatabase = sysMessageDbHelper.getWritableDatabase();
        if (sqliteDatabase.isOpen()) {
            // Matches on msgid alone, whatever the username.
            sqliteDatabase.delete("fkb_sys_msg", "msgid = ?", new String[]{msgId});
        }
    }

    public synchronized void deleteSysMessagesByType(String username, String type) {
        SQLiteDatabase sqliteDatabase = sysMessageDbHelper.getWritableDatabase();
        if (sqliteDatabase.isOpen()) {
            // Removes every message of the given type for that user; type is bound as a string in
            // the same way as in getSysMessagesByType.
            sqliteDatabase.delete("fkb_sys_msg", "username = ? and type =?", new String[]{username, type});
        }
    }

    public synchronized void updateSysMessage(int msgId, ContentValues values) {
        SQLiteDatabase sqLiteDatabase = sysMessageDbHelper.getWritableDatabase();
        if (sqLiteDatabase.isOpen()) {
            // Only the columns in values change, on the row with this msgid.
            sqLiteDatabase.update("fkb_sys_msg", values, "msgid = ?", new String[]{String.valueOf(msgId)});
        }
    }
}
