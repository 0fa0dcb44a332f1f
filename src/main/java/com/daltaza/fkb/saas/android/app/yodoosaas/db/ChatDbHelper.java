/*
 * Opens a per-user SQLite database whose name is the chat SDK's current username plus
 * "_easemob.db", holding contact, friend-request, preference and robot tables. One instance is
 * kept in a static field: getInstance builds it lazily from the application context, and
 * releaseInstance closes the database and clears the field, so the next getInstance opens the
 * database of whichever user is current then. onCreate builds all four tables directly at version
 * 4, while onUpgrade adds only what an older schema lacks.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;

public class ChatDbHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 4;

	private static ChatDbHelper instance;

	private ChatDbHelper(Context context) {
		super(context, getDbName(), null, DATABASE_VERSION);// 传递数据库名字、当前数据库版本
	}

	public static ChatDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ChatDbHelper(context.getApplicationContext());
		}

		return instance;
	}

	private static String getDbName() {
		// The username is read once, when the constructor runs, so an instance stays bound to that
		// user's file until it is released.
		return ChatSdkHelper.getInstance().getUsername() + "_easemob.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// users表，保存自己的联系人
		db.execSQL("CREATE TABLE users (" + "nick TEXT, "
				+ "avatar TEXT, " + "username TEXT PRIMARY KEY);");
		// new firend表，保存好友请求信息，如好友申请
		db.execSQL("CREATE TABLE new_friends_msgs ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "username TEXT, " + "groupid TEXT, " + "groupname TEXT, "
				+ "reason TEXT, " + "status INTEGER, "
				+ "isInviteFromMe INTEGER, " + "time TEXT); ");
		// 创建pref表
		db.execSQL("CREATE TABLE pref (" + "disabled_groups TEXT, "
				+ "disabled_ids TEXT);"
		);
		// 创建robots表
		db.execSQL("CREATE TABLE robots (" + "username TEXT PRIMARY KEY, "
				+ "nick TEXT, " + "avatar TEXT);"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The checks run in sequence, with no else between them, so each step applies to every
		// version below its threshold. Upgrading from 1 runs all three steps in order; upgrading
		// from 3 only creates robots.
		if (oldVersion < 2) {
			// 添加存储联系人头像的字段
			db.execSQL("ALTER TABLE users ADD COLUMN avatar TEXT ;");
		}

		if (oldVersion < 3) {
			// 创建pref表
			db.execSQL("CREATE TABLE pref (" + "disabled_groups TEXT, "
					+ "disabled_ids TEXT);"
			);
		}
		if (oldVersion < 4) {
			// 创建robots表
			db.execSQL("CREATE TABLE robots (" + "username TEXT PRIMARY KEY, "
					+ "nick TEXT, " + "avatar TEXT);"
			);
		}
	}

	public void releaseInstance() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The field is cleared even when closing threw, so a later getInstance always builds a
			// fresh helper.
			instance = null;
		}
	}

}
