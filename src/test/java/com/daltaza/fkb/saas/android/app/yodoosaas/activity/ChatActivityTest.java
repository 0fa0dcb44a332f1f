package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ChatTestCase {

    private ChatActivity openChatWithBob() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("easemobId", bob.getEasemobId());
        UserInfoActivity card = Robolectric.buildActivity(UserInfoActivity.class,
                new android.content.Intent().putExtras(extras)).setup().get();
        idle();
        card.findViewById(R.id.btn_chat).performClick();
        return follow(card, ChatActivity.class);
    }

    /** CH1: a colleague's card opens the one-to-one chat with him. */
    @Test
    public void ch1_openChatWithColleague() throws Exception {
        logInWithColleague();
        ChatActivity chat = openChatWithBob();
        assertEquals("Bob", chat.getTitle().toString());
        assertEquals(0, ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getCount() - 1);
    }

    /** CH2: a typed text with an emoji is filed, shown, and reaches the colleague unread. */
    @Test
    public void ch2_sendTextReachesColleague() throws Exception {
        logInWithColleague();
        ChatActivity chat = openChatWithBob();
        ((EditText) chat.findViewById(R.id.et_content)).setText("Hello [smile]");
        chat.findViewById(R.id.btn_send_content).performClick();
        idle();
        assertEquals("", ((EditText) chat.findViewById(R.id.et_content)).getText().toString());
        assertEquals(2, ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getCount());

        chatAs(bob.getEasemobId());
        EMConversation atBob = EMChatManager.getInstance().getConversationByType(me.getEasemobId(), EMConversation.EMConversationType.Chat);
        EMMessage received = atBob.getLastMessage();
        assertEquals("Hello [smile]", ((TextMessageBody) received.getBody()).getMessage());
        assertTrue(received.isUnread());
        assertEquals(EMMessage.Direct.RECEIVE, received.direct);
    }
}
