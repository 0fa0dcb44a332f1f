// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.EMChatOptions. This stand-in posts
// no notifications, so the options are only kept.
package com.easemob.chat;

import java.util.List;

public class EMChatOptions {
    private List<String> groupsOfNotificationDisabled;
    private boolean notifyBySoundAndVibrate = true;

    public List<String> getGroupsOfNotificationDisabled() {
        return groupsOfNotificationDisabled;
    }

    public void setGroupsOfNotificationDisabled(List<String> groups) {
        groupsOfNotificationDisabled = groups;
    }

    public void setNotifyBySoundAndVibrate(boolean on) {
        notifyBySoundAndVibrate = on;
    }
}
