package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MainActivity;

/**
 * Static helpers around the chat SDK. The public methods are synchronized on the class, so they
 * also serialize with each other.
 */
public class ChatHelper{

    /**
     * Cached on first use and not reset by this class. The file chosen for the user who is current
     * at that moment stays in use after the user changes.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    /**
     * Putting a null value removes the key. The key joins the other user and the current user: "a"
     * and "b" give "aAT_USERb".
     */
    public static synchronized void clearConversation(Context context,String user){

        String key = buildUserKey(user);
        getEditor(context).putString(key,null);
        getEditor(context).apply();
    }

    /**
     * Marks the message read before storing it, so it does not add to the unread count refreshed
     * afterwards. Any exception is printed and swallowed, so callers see no failure.
     */
    public static synchronized void saveGroupMessage(Context context,EMMessage message){
        try{
            message.setUnread(false);
            EMConversation conversation = getConversation(message.getTo(), EMConversation.EMConversationType.GroupChat);
            conversation.addMessage(message);

            getChatManager().saveMessage(message);

            MainActivity.instance.updateUnreadCount();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static synchronized void saveConversationMessage(Context context,EMMessage message){
        try{
            message.setUnread(false);
            EMConversation conversation = getConversation(message.getTo(), EMConversation.EMConversationType.GroupChat);
            conversation.addMessage(message);

            getChatManager().saveMessage(message);

            MainActivity.instance.updateUnreadCount();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * msgType is 0 when the attribute is absent. Both unread flags are set before the app model
     * handles the message.
     */
    public static synchronized void onMessageReceived(Context context,EMMessage message){
        int msgType = message.getIntAttribute("msgType",0);
        WorkMessagePrefs prefs = WorkMessagePrefs.getInstance(context);
        prefs.markAllUnread();
        prefs.markTypeUnread(msgType);

        ChatSdkHelper.getInstance().getAppModel().handleMessage(message);
    }

    private static SharedPreferences getPreferences(Context context) {

        if(preferences == null){
            preferences = context.getSharedPreferences(getPreferencesName(), Context.MODE_APPEND);
        }

        return preferences;
    }

    /**
     * The editor is kept for reuse and applied by the caller, not committed here.
     */
    @SuppressLint("CommitPrefEdits")
    private static SharedPreferences.Editor getEditor(Context context){
        if(editor == null){
            editor = getPreferences(context).edit();
        }
        return editor;
    }

    private static String getPreferencesName(){

        return "data_" + getCurrentUserId();
    }

    private static String getCurrentUserId(){
        return ChatSdkHelper.getInstance().getUsername();
    }

    private static EMConversation getConversation(String to, EMConversation.EMConversationType type){

        return getChatManager().getConversationByType(to,type);
    }

    private static EMChatManager getChatManager(){
        return EMChatManager.getInstance();
    }

    private static String buildUserKey(String user){
        return user + "AT_USER" + getCurrentUserId();
    }

}
