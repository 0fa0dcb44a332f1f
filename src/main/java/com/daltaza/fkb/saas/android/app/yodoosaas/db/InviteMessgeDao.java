/*
 * Initialises the AppDatabaseManager singleton on construction and forwards updating a message row
 * by ID, and listing the messages, to its new-friends methods.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.ContentValues;
import android.content.Context;

import com.daltaza.fkb.saas.android.app.yodoosaas.domain.InviteMessage;

import java.util.List;

public class InviteMessgeDao{

	public InviteMessgeDao(Context context){
        AppDatabaseManager.getInstance().init(context);
	}
	
	public void updateInviteMessage(int id, ContentValues values){
        AppDatabaseManager.getInstance().updateNewFriendsMessage(id, values);
	}
	
	public List<InviteMessage> getInviteMessages(){
	    return AppDatabaseManager.getInstance().getNewFriendsMessages();
	}
}
