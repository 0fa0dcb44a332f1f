package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChatActivity;

public class ChatArgs {
    
    /**
     * Neither argument is kept, and instances carry no state.
     */
    public ChatArgs(ChatActivity chatActivity, String chatNotice) {
        
    }
}
