/*
 * Thin wrapper that initialises the AppDatabaseManager singleton with the given context on
 * construction and forwards contact loading and the disabled-group list to it unchanged.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;

import com.daltaza.fkb.saas.android.app.yodoosaas.domain.EasemobUser;

import java.util.List;
import java.util.Map;

/**
 * Description: 环信用户信息
 */
public class EasemobUserDao {

    public EasemobUserDao(Context context) {
        AppDatabaseManager.getInstance().init(context);
    }

    public Map<String, EasemobUser> getEasemobUsers() {
        return AppDatabaseManager.getInstance().loadContacts();
    }

    public void setDisabledGroups(List<String> groupIds) {
        AppDatabaseManager.getInstance().setDisabledGroups(groupIds);
    }

    public List<String> getDisabledGroups() {
        return AppDatabaseManager.getInstance().getDisabledGroups();
    }
}
