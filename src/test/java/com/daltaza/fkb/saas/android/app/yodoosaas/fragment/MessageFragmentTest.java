/*
 * Checks the message tab on the main screen. It stores one system notice in the local message
 * table, puts one received chat message into the chat library's store, and broadcasts one pushed
 * work notice. It then reads the list rows through the adapter. Next it delivers a newer chat
 * message on a separate thread, as the chat library does, to check that the tab's event handler
 * updates the list and the badge without throwing. Last, it taps rows to check which activity each
 * one starts.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChatTestCase;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MainActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.FkbMessgeDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FkbSysMessage;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest extends ChatTestCase {

    /** The message tab lists the work rows, the system and helper rows and the chats. */
    @Test
    public void messageTabShowsChatsAndSystemRows() throws Exception {
        // Bob is a colleague on the server, so each reload of the colleagues keeps him
        logInWithColleague();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Friends load asynchronously, and Bob's nickname can only show on his chat row once they
        // have loaded.
        idleUntil(() -> ChatSdkHelper.getInstance().isFriendsLoaded());
        FkbSysMessage notice = new FkbSysMessage();
        notice.setMsgId(7);
        notice.setType(0);
        notice.setTitle("Maintenance tonight");
        notice.setPushTime("2024-05-01 20:00");
        // The notice is saved for the mobile account, and it stays unread, which gives the "1" on
        // its row.
        new FkbMessgeDao(main).saveMessages(Arrays.asList(notice), mobile);
        // A received text message from Bob to the current chat user is written straight into the
        // chat store, so his conversation exists without any network.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(bob.getEasemobId());
        message.setTo(DaltazaApplication.getInstance().getUsername());
        message.setMsgTime(System.currentTimeMillis());
        message.addBody(new TextMessageBody("Lunch at noon?"));
        EMChatManager.getInstance().saveMessage(message);
        // This broadcast is how a pushed message reaches the app. Its type 2 comes back later as
        // infos_type 2 when the approvals row is tapped.
        main.sendBroadcast(new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION")
                .putExtra("content", "{\"uuid\":\"a1\",\"type\":2,\"category\":0,\"content\":\"Approve trip\",\"enContent\":\"Approve trip\"}"));

        main.findViewById(R.id.btn_message).performClick();
        idle();
        ListView list = (ListView) main.findViewById(R.id.lv_message);
        // There are three rows: the system row at 0, the helper row at 1, and Bob's chat at 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Maintenance tonight", text(list, 0, R.id.tv_content));
        assertEquals("1", text(list, 0, R.id.unread_msg_number));
        assertEquals("Bob", text(list, 2, R.id.tv_nickname));
        assertEquals("Lunch at noon?", text(list, 2, R.id.tv_content));
        // the chat library hands a new message to the shown tab on its own thread
        EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        reply.setFrom(bob.getEasemobId());
        reply.setTo(DaltazaApplication.getInstance().getUsername());
        // The reply's time is one millisecond later, so it becomes the newest message of the
        // conversation and its row shows it.
        reply.setMsgTime(System.currentTimeMillis() + 1);
        reply.addBody(new TextMessageBody("Or at one?"));
        EMChatManager.getInstance().saveMessage(reply);
        MessageFragment tab = (MessageFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageFragment).findFirst().get();
        // An exception on another thread wouldn't fail the test on its own, so the handler stores
        // it here and the test asserts it is null after join.
        Throwable[] failure = new Throwable[1];
        Thread library = new Thread(() -> tab.onEvent(new EMNotifierEvent(reply)));
        library.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        library.start();
        library.join();
        // idle runs any work the handler posted to the main looper before the rows are read again.
        idle();
        assertNull(failure[0]);
        assertEquals("Or at one?", text(list, 2, R.id.tv_content));
        // the badge counts the approval and the unread system message
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_unread_count)).getText().toString());

        // Child 0 of the work rows holds the pushed approval notice.
        View approvals = ((LinearLayout) main.findViewById(R.id.ll_work_rows)).getChildAt(0);
        assertEquals("Approve trip", ((TextView) approvals.findViewById(R.id.tv_content)).getText().toString());
        approvals.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertTrue(opened.getComponent().getClassName().endsWith(".WorkMessageNoticeActivity"));
        assertEquals(2, opened.getBundleExtra("intent_bundle").getInt("infos_type"));
        list.performItemClick(null, 0, 0);
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith(".MessageSysActivity"));
        // Tapping the chat row needs an idle before the ChatActivity start is recorded.
        list.performItemClick(null, 2, 2);
        idle();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertTrue(chat.getComponent().getClassName().endsWith(".ChatActivity"));
    }

    private static String text(ListView list, int position, int id) {
        // Each row is built fresh from the adapter with a null convertView, so the text is what
        // the adapter renders for that position, whatever the ListView has laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
