// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.EMChat.
package com.easemob.chat;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    /** The app is ready for messages. Here messages reach listeners as they arrive, so there is nothing to release. */
    public void setAppInited() {
    }
}
