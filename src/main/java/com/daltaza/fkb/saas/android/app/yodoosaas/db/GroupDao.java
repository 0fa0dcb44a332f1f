/*
 * Initialises the LocalDataStore singleton with the given context and forwards group reads,
 * inserts and deletes to it; groups come back keyed by easemob ID.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;

import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;

import java.util.Map;

/**
 * Description:群组
 */
public class GroupDao {

    public GroupDao(Context context) {
       LocalDataStore.getInstance().init(context);
    }

    public Map<String, Group> getGroups(){
        return LocalDataStore.getInstance().getGroups();
    }

    public void deleteGroup(int id){
        LocalDataStore.getInstance().deleteGroup(id);
    }

    public void saveGroup(Group group){
        LocalDataStore.getInstance().saveGroup(group);
    }
}
