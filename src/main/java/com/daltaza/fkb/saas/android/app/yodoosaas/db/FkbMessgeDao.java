/*
 * Forwards system-message reads and writes for a conversation to the AppDatabaseManager singleton,
 * which the constructor initialises. The read methods return null, not an empty list, when the
 * conversation ID or key is null or empty, and deleteMessages then does nothing. The save and
 * update methods pass their arguments on without checks.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FkbSysMessage;

import java.util.List;

public class FkbMessgeDao {
    public FkbMessgeDao(Context context){
        AppDatabaseManager.getInstance().init(context);
    }

    public List<FkbSysMessage> getMessages(String conversationID){
        if(TextUtils.isEmpty(conversationID)){
            return null;
        }
        return AppDatabaseManager.getInstance().getSysMessages(conversationID);
    }

    public List<FkbSysMessage> getMessagesByKeys(String key, String conversationID){
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(conversationID)){
            return null;
        }
        return AppDatabaseManager.getInstance().getSysMessagesByType(key, conversationID);
    }

    /**
     * Unlike the read methods, this applies no emptiness check to the conversation ID.
     */
    public void saveMessages(List<FkbSysMessage> contacts, String conversationID){
        AppDatabaseManager.getInstance().saveSysMessages(contacts, conversationID);
    }

    public void deleteMessages(String conversationID){
        if(TextUtils.isEmpty(conversationID)){
            return;
        }
        AppDatabaseManager.getInstance().deleteSysMessage(conversationID);
    }

    public void updateMessageStatus(String conversationID, String msgId){
        AppDatabaseManager.getInstance().deleteSysMessagesByType(conversationID, msgId);
    }
    public void updateMessage(int id, ContentValues values){
        AppDatabaseManager.getInstance().updateSysMessage(id, values);
    }
}
