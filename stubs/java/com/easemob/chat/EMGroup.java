// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.EMGroup: a chat group and the user
// names of its members. The app never names a group through the SDK, so its name is its id.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    final String groupId;
    final List<String> members = new ArrayList<>();

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupId;
    }
}
