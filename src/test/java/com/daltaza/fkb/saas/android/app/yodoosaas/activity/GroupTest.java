/*
 * Exercises group chat features against the test server, whose stored rows the tests read through
 * server.store, while the screens are driven with Robolectric. group() logs in with a colleague
 * and creates a group holding the two of them through GroupManager; most tests start from it.
 * answer() hands a child activity's result back to the activity that asked for it, so multi-screen
 * flows are stitched together by hand. Each test asserts both on what the screen shows and on the
 * server row, and several wait with idleUntil because the screens update only after server replies
 * arrive.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.EasemobController;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.ChatDbHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.InviteMessgeDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.domain.InviteMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatMessageUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupTest extends ChatTestCase {

    /** A group of Ann and Bob, made on the server through the app's GroupManager. */
    private Group group() throws Exception {
        logInWithColleague();
        ApiResult<Group> created = new ApiResult<>();
        // Only Bob's id is passed; the creator joins as well, as the later checks of two entries
        // in userIms show.
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).createGroup(new String[]{bob.getEasemobId()}, created);
        return created.await();
    }

    private JsonObject serverGroup(Group group) {
        // Looks up the "chatgroups" row by the server id, not the Easemob id; manageGroup expects
        // null here once the group is dissolved.
        return server.store.find("chatgroups", "id", group.getId());
    }

    private static void answer(Activity activity, Intent data) {
        // Taking the request off the queue means a later peekNextStartedActivityForResult sees the
        // activity started after it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    /** My groups are listed; a row opens the group's chat, whose message reaches the other member. */
    @Test
    public void openGroupChat() throws Exception {
        Group group = group();
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.lv_group);
        // The scan begins after the header rows and has no upper bound, so the created group must
        // be in the list.
        int row = list.getHeaderViewsCount();
        while (!((Group) list.getItemAtPosition(row)).getEasemobId().equals(group.getEasemobId())) {
            row++;
        }
        // The view argument is null; only the row position is used to open the chat.
        list.performItemClick(null, row, 0);
        ChatActivity chat = follow(groups, ChatActivity.class);
        assertEquals(group.getGroupName(), chat.getTitle().toString());
        chat.sendText("Hello all");
        // After switching to Bob, the last message of the group conversation, looked up by the
        // group's Easemob id, must be the text sent from Ann's session.
        chatAs(bob.getEasemobId());
        EMMessage received = EMChatManager.getInstance().getConversationByType(group.getEasemobId(),
                EMConversation.EMConversationType.GroupChat).getLastMessage();
        assertEquals("Hello all", ((TextMessageBody) received.getBody()).getMessage());
        assertTrue(ChatMessageUtils.getMessageSummary(received, chat, true).endsWith(": Hello all")); // its row in the chat list
    }

    /** Colleagues picked and a name given make a new group on the server, whose chat opens. */
    @Test
    public void createGroup() throws Exception {
        logInWithColleague();
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        groups.getRightImageButton().performClick();
        ChooseColleaguesActivity picker = Robolectric.buildActivity(ChooseColleaguesActivity.class,
                shadowOf(groups).peekNextStartedActivityForResult().intent).setup().get();
        ListView colleagues = (ListView) picker.findViewById(R.id.lv_contact);
        // The colleague list fills asynchronously; its single entry is the colleague logged in
        // beside us.
        idleUntil(() -> colleagues.getAdapter().getCount() == 1);
        colleagues.getAdapter().getView(0, null, colleagues).performClick();
        picker.findViewById(R.id.btn_save).performClick();
        // Feeding the picker's result to the groups screen is what makes it start
        // CreateGroupActivity, read by the next peek.
        answer(groups, shadowOf(picker).getResultIntent());
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                shadowOf(groups).peekNextStartedActivityForResult().intent).setup().get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Project X");
        create.getRightButton().performClick();
        idleUntil(create::isFinishing);
        answer(groups, shadowOf(create).getResultIntent());
        JsonObject row = server.store.find("chatgroups", "groupName", "Project X");
        // Two members: the one picked colleague plus the creator.
        assertEquals(2, row.getAsJsonArray("userIms").size());
        ChatActivity chat = follow(groups, ChatActivity.class);
        assertEquals("Project X", chat.getTitle().toString());
    }

    /** The owner renames the group, removes a member, then dissolves the group. */
    @Test
    public void manageGroup() throws Exception {
        Group group = group();
        GroupSetActivity settings = Robolectric.buildActivity(GroupSetActivity.class,
                new Intent().putExtra("groupId", group.getEasemobId())).setup().get();
        settings.findViewById(R.id.rl_group_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_input)).setText("Renamed");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        // The label changes only after the rename is stored, so the server row can be checked
        // right after.
        idleUntil(() -> "Renamed".equals(((TextView) settings.findViewById(R.id.tv_group_name)).getText().toString()));
        assertEquals("Renamed", serverGroup(group).get("groupName").getAsString());

        // The title is captured before the result so the wait below ends when the screen has
        // reacted to the server's reply.
        String title = settings.getTitle().toString();
        // Bob's id under "newmembers" with request code 255 leaves the server group with one
        // member, so this result path removes the listed member.
        settings.onActivityResult(255, Activity.RESULT_OK, new Intent().putExtra("newmembers", new String[]{bob.getEasemobId()}));
        idleUntil(() -> !title.equals(settings.getTitle().toString())); // the screen has the answer
        assertEquals(1, serverGroup(group).getAsJsonArray("userIms").size());

        // Exit plus confirmation dissolves the group: the server row disappears.
        settings.findViewById(R.id.btn_exit_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        idleUntil(settings::isFinishing);
        assertNull(serverGroup(group));
    }

    /**
     * A colleague's application to join my group, filed by the chat SDK's listener, is
     * listed with the invitations and accepted.
     */
    @Test
    public void acceptGroupApplication() throws Exception {
        Group group = group();
        // Clearing the ChatDbHelper "instance" field by reflection forces getInstance below to
        // open the database anew.
        Field helper = ChatDbHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        ((EasemobController) ChatSdkHelper.getInstance()).setEasemobUsers(null);
        SQLiteDatabase db = ChatDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues entry = new ContentValues();
        // A "users" row named "item_new_friends" is inserted next to the application itself.
        entry.put("username", "item_new_friends");
        db.insert("users", null, entry);
        ContentValues application = new ContentValues();
        application.put("username", bob.getEasemobId());
        application.put("groupid", group.getEasemobId());
        application.put("groupname", group.getGroupName());
        // The status column holds the enum's ordinal, so reordering FriendRequestState would
        // change what this row means.
        application.put("status", InviteMessage.FriendRequestState.BEAPPLYED.ordinal());
        db.insert("new_friends_msgs", null, application);

        NewFriendsMsgActivity invitations = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
        ListView list = (ListView) invitations.findViewById(R.id.list);
        // The first row's user_state button accepts; it turns disabled and shows Has_agreed_to
        // once the server agrees.
        Button accept = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.user_state);
        accept.performClick();
        idleUntil(() -> !accept.isEnabled());
        assertEquals(invitations.getString(R.string.Has_agreed_to), accept.getText().toString());
        // The stored entry is read back through the DAO, so the acceptance is checked in the
        // database as well as on screen.
        assertEquals(InviteMessage.FriendRequestState.AGREED, new InviteMessgeDao(invitations).getInviteMessages().get(0).getStatus());
    }

    /** Only the group's owner may remove members; the server refuses the others. */
    @Test
    public void memberCannotRemoveOthers() throws Exception {
        Group group = group();
        User ann = me;
        ApiResult<User> asBob = new ApiResult<>();
        JsonObject bobRow = server.store.find("users", "id", bob.getId());
        // Logging in with Bob's stored mobile and "secret2" makes the following API call run as
        // Bob, who is not the owner.
        DaltazaApi.getInstance(RuntimeEnvironment.getApplication()).login(bobRow.get("mobile").getAsString(), "secret2", asBob);
        asBob.await();
        ApiResult<String> removal = new ApiResult<>();
        DaltazaApi.getInstance(RuntimeEnvironment.getApplication()).deleteChatGroupUser(group.getId(), ann.getId(), removal);
        // Status 0 means no answer yet; the refusal comes back as 1030 with a message, and both
        // members remain.
        idleUntil(() -> removal.status != 0);
        assertEquals(1030, removal.status);
        assertEquals(2, serverGroup(group).getAsJsonArray("userIms").size());
        assertFalse(removal.message.isEmpty());
    }
}
