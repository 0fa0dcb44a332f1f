/*
 * Robolectric tests drive the chat screens as a user would. They log in, usually open the
 * one-to-one chat with the colleague bob through his profile card, act on views, then check the
 * chat SDK's stored conversation and the rows in the message list. Screens started for a result
 * are answered by taking the recorded request from the activity's shadow, delivering a result, and
 * idling the main looper so the resulting callbacks run. Several tests switch the signed-in
 * account with chatAs to check what the other side received.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatMessageUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.VoiceRecorder;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ChatTestCase {

    /**
     * Builds bob's profile card from his chat id and idles the looper so queued work on the card
     * runs before the chat button is clicked. The card and the expected class then go to follow,
     * which yields the chat screen the click started.
     */
    private ChatActivity openChatWithBob() throws Exception {
        logInWithColleague();
        UserInfoActivity card = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("easemobId", bob.getEasemobId())).setup().get();
        idle();
        card.findViewById(R.id.btn_chat).performClick();
        return follow(card, ChatActivity.class);
    }

    /**
     * Reads the stored conversation afresh on each call, so messages added after the screen opened
     * are seen. The tests rely on index 0 being the earliest message: after "first" is deleted,
     * get(0) is "second".
     */
    private List<EMMessage> withBob() {
        return EMChatManager.getInstance().getConversationByType(bob.getEasemobId(), EMConversation.EMConversationType.Chat).getAllMessages();
    }

    /**
     * A ListView with footers wraps its adapter, and the wrapper's count includes the footers. One
     * message plus one footer gives 2 - 1 = 1 row.
     */
    private static int rows(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Opens the "more" panel and taps one of its options. */
    private static void more(ChatActivity chat, int option) {
        // Storage read is granted before the panel opens, so an option that asks for it finds it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.ib_more).performClick();
        // getLatestDialog returns the dialog shown most recently, which is the panel that the
        // ib_more click just opened.
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(option).performClick();
    }

    /**
     * getNextStartedActivityForResult removes the request from the shadow's queue, so a later call
     * sees the next one. Tests that must build the target screen first use peek, which leaves the
     * request here to be consumed. receiveResult matches the intent to its request code and calls
     * onActivityResult with RESULT_OK.
     */
    private static void answer(Activity activity, Intent data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A colleague's card opens the one-to-one chat with him. */
    @Test
    public void openChatWithColleague() throws Exception {
        ChatActivity chat = openChatWithBob();
        // A freshly opened chat shows the colleague's name as its title and holds no rows.
        assertEquals("Bob", chat.getTitle().toString());
        assertEquals(0, rows(chat));
    }

    /** A typed text with an emoji picked from the panel is filed, shown, and reaches the colleague unread. */
    @Test
    public void sendTextReachesColleague() throws Exception {
        ChatActivity chat = openChatWithBob();
        ((EditText) chat.findViewById(R.id.et_content)).setText("Hello ");
        // Opening the emoji panel and idling puts the grid on screen. Its first cell is inserted
        // as "[smile]", which makes "Hello " become "Hello [smile]" below.
        chat.findViewById(R.id.ib_smile).performClick();
        idle();
        ((GridView) chat.findViewById(R.id.gridview)).getChildAt(0).performClick();
        chat.findViewById(R.id.btn_send_content).performClick();
        idle();
        // A successful send clears the input box, and the one message becomes one row.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_content)).getText().toString());
        assertEquals(1, rows(chat));

        // After switching to bob's account, the same chat is filed under the sender's id, not
        // bob's.
        chatAs(bob.getEasemobId());
        EMMessage received = EMChatManager.getInstance().getConversationByType(me.getEasemobId(),
                EMConversation.EMConversationType.Chat).getLastMessage();
        assertEquals("Hello [smile]", ((TextMessageBody) received.getBody()).getMessage());
        assertTrue(received.isUnread());
        assertEquals(EMMessage.Direct.RECEIVE, received.direct);
    }

    /** In a group chat, "@" picks a member to mention; the mention notice and the text go to the group. */
    @Test
    public void mentionInGroup() throws Exception {
        logInWithColleague();
        // created receives the outcome of createGroup, and await returns the new group to the
        // test.
        ApiResult<Group> created = new ApiResult<>();
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).createGroup(new String[]{bob.getEasemobId()}, created);
        Group group = created.await();
        // Adds bob to the group on the SDK side, so he can later see group messages as a member.
        EMGroupManager.getInstance().acceptApplication(bob.getEasemobId(), group.getEasemobId());
        // chatType 2 opens a group chat keyed by the groupId extra instead of a colleague.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("chatType", 2).putExtra("groupId", group.getEasemobId())).setup().get();
        EditText input = (EditText) chat.findViewById(R.id.et_content);
        // Typing "@" starts the member picker for a result. peek leaves the request in place for
        // answer to consume.
        input.getText().insert(0, "@");
        GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class,
                shadowOf(chat).peekNextStartedActivityForResult().intent).setup().get();
        ((ListView) members.findViewById(R.id.lv_contact)).performItemClick(null, 0, 0);
        // The picker's own result intent is handed back to the chat, which inserts the chosen
        // member's name.
        answer(chat, shadowOf(members).getResultIntent());

        assertTrue(input.getText().toString().startsWith("@Bob"));
        input.append("lunch?");
        chat.findViewById(R.id.btn_send_content).performClick();

        chatAs(bob.getEasemobId());
        List<EMMessage> atBob = EMChatManager.getInstance().getConversationByType(group.getEasemobId(),
                EMConversation.EMConversationType.GroupChat).getAllMessages();
        // bob receives two messages in order: a command with action AT_USER naming him in its
        // atUser attribute, then the text itself.
        assertEquals("AT_USER", ((CmdMessageBody) atBob.get(0).getBody()).action);
        assertEquals(bob.getEasemobId(), atBob.get(0).getStringAttribute("atUser", null));
        assertEquals("@Bob lunch?", ((TextMessageBody) atBob.get(1).getBody()).getMessage());
    }

    /** A clip held for over a second is sent as a voice message with its length. */
    @Test
    public void sendVoiceMessage() throws Exception {
        ChatActivity chat = openChatWithBob();
        // Recording needs the audio permission and mounted external storage before the speech
        // button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat.findViewById(R.id.ib_speech).performClick();
        View hold = chat.findViewById(R.id.btn_hold_speech);
        assertEquals(View.VISIBLE, hold.getVisibility());
        // Both touch events share one down time. The up event is stamped 1100 ms later, matching
        // the real sleep below.
        long down = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The recorder is a private field, read by reflection to learn the path where the clip is
        // expected.
        Field recorder = ChatActivity.class.getDeclaredField("voiceRecorder");
        recorder.setAccessible(true);
        // The device's recorder writes the clip; Robolectric's writes nothing.
        try (FileOutputStream out = new FileOutputStream(((VoiceRecorder) recorder.get(chat)).getFileName())) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        }
        // Real time passes as well, since the clip length may be taken from the clock and not from
        // event times. About 1.1 s is reported as a length of 1.
        Thread.sleep(1100);
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        // The voice clip is the first and only message, and it shows as one row.
        EMMessage voice = withBob().get(0);
        assertEquals(EMMessage.Type.VOICE, voice.getType());
        assertEquals(1, ((VoiceMessageBody) voice.getBody()).getLength());
        assertEquals(1, rows(chat));
    }

    /** A picture from the gallery and this device's location are sent. */
    @Test
    public void sendPictureAndLocation() throws Exception {
        ChatActivity chat = openChatWithBob();
        more(chat, R.id.btn_picture);
        // A 40 x 30 JPEG written to the app's files directory stands as the picked picture. Its
        // file Uri is returned as the gallery result.
        File picture = new File(chat.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(chat, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(EMMessage.Type.IMAGE, withBob().get(0).getType());

        // Permission, location services and the GPS provider are all enabled before the location
        // option, so the map screen can get a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) chat.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        more(chat, R.id.btn_location);
        // The map is built from the peeked request, so answer can later consume that same request.
        Intent request = shadowOf(chat).peekNextStartedActivityForResult().intent;
        GaodeMapActivity map = Robolectric.buildActivity(GaodeMapActivity.class, request).setup().get();
        // The confirm button stays disabled until a location arrives.
        assertFalse(map.getRightButton().isEnabled());
        // The fix carries current wall and elapsed times and an accuracy of 10, fields a fresh GPS
        // fix has.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setAccuracy(10);
        // Delivers the fix through the map's own location service.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertTrue(map.getRightButton().isEnabled());
        map.getRightButton().performClick();
        answer(chat, shadowOf(map).getResultIntent());
        // Index 1 follows the image sent earlier, giving two rows in all.
        LocationMessageBody place = (LocationMessageBody) withBob().get(1).getBody();
        assertEquals(31.23, place.getLatitude(), 1e-6);
        assertEquals(2, rows(chat));
    }

    /** A voice call is placed through the chat SDK; hanging up files its record in the chat; an outgoing call offers only hang-up, an incoming one answer until answered. */
    @Test
    public void voiceCall() throws Exception {
        ChatActivity chat = openChatWithBob();
        // The option opens the outgoing call screen, which shows bob's chat id and a connecting
        // state.
        more(chat, R.id.btn_voice_call);
        VoiceCallActivity call = follow(chat, VoiceCallActivity.class);
        assertEquals(bob.getEasemobId(), ((TextView) call.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("Connecting…", ((TextView) call.findViewById(R.id.tv_call_state)).getText().toString());
        // An outgoing call offers hang-up but not answer.
        assertFalse(call.findViewById(R.id.btn_answer_call).isShown());
        assertTrue(call.findViewById(R.id.btn_hangup_call).isShown());
        // Hanging up before connecting files a record message flagged is_voice_call. Its summary
        // joins the voice-call label with the cancelled text.
        call.findViewById(R.id.btn_hangup_call).performClick();
        assertTrue(call.isFinishing());
        EMMessage record = withBob().get(0);
        assertTrue(record.getBooleanAttribute("is_voice_call", false));
        assertEquals(chat.getString(R.string.voice_call) + chat.getString(R.string.Has_been_cancelled),
                ChatMessageUtils.getMessageSummary(record, chat, false));

        more(chat, R.id.btn_video_call);
        // A video call placed from the same panel likewise offers hang-up but not refuse.
        VideoCallActivity video = follow(chat, VideoCallActivity.class);
        assertFalse(video.findViewById(R.id.btn_refuse_call).isShown());
        assertTrue(video.findViewById(R.id.btn_hangup_call).isShown());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo()); // a ringtone to ring
        // The incoming call is built directly with isComingCall set, not started from the chat.
        VoiceCallActivity incoming = Robolectric.buildActivity(VoiceCallActivity.class, new Intent()
                .putExtra("username", bob.getEasemobId()).putExtra("isComingCall", true)).setup().get();
        assertTrue(incoming.findViewById(R.id.btn_answer_call).isShown());
        assertFalse(incoming.findViewById(R.id.btn_hangup_call).isShown());
        // Once answered, the refuse button is hidden and the mute control appears.
        incoming.findViewById(R.id.btn_answer_call).performClick();
        assertFalse(incoming.findViewById(R.id.btn_refuse_call).isShown());
        ImageView mute = (ImageView) incoming.findViewById(R.id.iv_mute);
        assertTrue(mute.isShown());
        assertEquals(R.drawable.icon_mute_normal, shadowOf(mute.getDrawable()).getCreatedFromResId()); // seen before any tap
        mute.performClick();
        assertEquals(R.drawable.icon_mute_on, shadowOf(mute.getDrawable()).getCreatedFromResId());
        // The mute tap swaps the icon and also mutes the device microphone.
        assertTrue(((AudioManager) incoming.getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
    }

    /** A colleague's card is sent from his profile into a chat. */
    @Test
    public void shareColleagueCard() throws Exception {
        logInWithColleague();
        UserInfoActivity card = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("easemobId", bob.getEasemobId())).setup().get();
        idle();
        // The profile's right button opens an option sheet, and its first entry sends the card.
        card.getRightButton().performClick();
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_sheet_options)).getChildAt(0).performClick();
        // The picker result names bob in newmembers as the chat to receive the card.
        answer(card, new Intent().putExtra("newmembers", new String[]{bob.getEasemobId()}));
        ChatActivity chat = follow(card, ChatActivity.class);
        EMMessage sent = withBob().get(0);
        // The card goes out as a text whose body is bob's chat id, marked by hasIndianaFlag.
        assertTrue(ChatMessageUtils.hasIndianaFlag(sent));
        assertEquals(bob.getEasemobId(), ((TextMessageBody) sent.getBody()).getMessage());
        assertEquals(1, rows(chat));
    }

    /** The chat's settings pin it to the top and clear its records. */
    @Test
    public void pinChat() throws Exception {
        ChatActivity chat = openChatWithBob();
        // One message is sent first so there is a record to clear.
        chat.sendText("Hi");
        chat.getRightImageButton().performClick();
        ChatDetailActivity detail = follow(chat, ChatDetailActivity.class);
        assertFalse(GroupManager.getInstance(detail).isTop(bob.getEasemobId()));
        // Tapping the top row pins the chat, as GroupManager's isTop reports.
        detail.findViewById(R.id.rl_top).performClick();
        assertTrue(GroupManager.getInstance(detail).isTop(bob.getEasemobId()));

        // Clearing asks for confirmation in a sheet, and its first option confirms.
        detail.findViewById(R.id.btn_clean_recode).performClick();
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_sheet_options)).getChildAt(0).performClick();
        assertTrue(withBob().isEmpty());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat); // back in the chat
        assertEquals(0, rows(chat));
        // A chat rebuilt from the same intent is also empty, so the clearing holds on reload and
        // not only in the open list.
        assertEquals(0, rows(Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get()));
    }

    /** A long press on a message opens its menu; delete removes it from the chat; a group message's unread count lists who has not read it, and who has once read. */
    @Test
    public void deleteOneMessage() throws Exception {
        ChatActivity chat = openChatWithBob();
        chat.sendText("first");
        chat.sendText("second");
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        // Row 0 is "first", the earlier of the two messages.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ll_bubble).performLongClick();
        // The long press starts the menu for a result. peek leaves the request for the get below.
        Intent request = shadowOf(chat).peekNextStartedActivityForResult().intent;
        ContextMenuActivity menu = Robolectric.buildActivity(ContextMenuActivity.class, request).setup().get();
        menu.findViewById(R.id.btn_delete).performClick();
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The menu's own result code and intent are passed, unlike answer, which always sends
        // RESULT_OK.
        shadowOf(chat).receiveResult(started, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        assertEquals(1, withBob().size());
        assertEquals("second", ((TextMessageBody) withBob().get(0).getBody()).getMessage());
        assertEquals(1, rows(chat));

        ApiResult<Group> created = new ApiResult<>();
        GroupManager.getInstance(chat).createGroup(new String[]{bob.getEasemobId()}, created);
        // A new group with bob gets one message, and its read count opens the readers list.
        ChatActivity group = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("chatType", 2).putExtra("groupId", created.await().getEasemobId())).setup().get();
        group.sendText("seen?");
        ListView groupList = (ListView) group.findViewById(R.id.lv_chat);
        groupList.getAdapter().getView(0, null, groupList).findViewById(R.id.tv_ack).performClick();
        ChatUsersActivity readers = follow(group, ChatUsersActivity.class);
        // Right after sending, bob is counted unread (1) and nobody read (0). The list shows bob.
        assertEquals(readers.getString(R.string.btn_notice_unread, 1), ((TextView) readers.findViewById(R.id.ctv_unread_person)).getText().toString());
        assertEquals(readers.getString(R.string.btn_notice_readed, 0), ((TextView) readers.findViewById(R.id.ctv_read_person)).getText().toString());
        assertEquals(bob.getEasemobId(), ((User) ((ListView) readers.findViewById(R.id.lv_chat_users)).getItemAtPosition(0)).getEasemobId());

        chatAs(bob.getEasemobId()); // Bob reads it: the sender then sees him under Read
        // Opening the group as bob is what reads the message. This screen itself is discarded.
        Robolectric.buildActivity(ChatActivity.class, group.getIntent()).setup();
        chatAs(me.getEasemobId());
        // Rebuilt as the sender so the row reflects bob's read receipt, and the unread count
        // becomes 0.
        group = Robolectric.buildActivity(ChatActivity.class, group.getIntent()).setup().get();
        groupList = (ListView) group.findViewById(R.id.lv_chat);
        TextView ack = (TextView) groupList.getAdapter().getView(0, null, groupList).findViewById(R.id.tv_ack);
        assertEquals(group.getString(R.string.lable_msg_unread_count, 0), ack.getText().toString());
        ack.performClick();
        readers = follow(group, ChatUsersActivity.class);
        // The Read tab now counts one reader.
        CheckedTextView read = (CheckedTextView) readers.findViewById(R.id.ctv_read_person);
        assertEquals(readers.getString(R.string.btn_notice_readed, 1), read.getText().toString());
        read.performClick(); // the checked tab is blue behind white, the other plain
        assertEquals(readers.getColor(R.color.def_blue), ((ColorDrawable) read.getBackground().getCurrent()).getColor());
        assertEquals(readers.getColor(R.color.def_background), ((ColorDrawable) readers.findViewById(R.id.ctv_unread_person).getBackground().getCurrent()).getColor());
    }

    /** An empty text sends nothing. */
    @Test
    public void emptyTextIsNotSent() throws Exception {
        // An empty text stores nothing.
        ChatActivity chat = openChatWithBob();
        chat.sendText("");
        assertTrue(withBob().isEmpty());
        // The conversation object still exists even though nothing was stored.
        assertNotNull(chat.getConversation());
    }

    /** A chat opened without a colleague closes itself. */
    @Test
    public void chatWithoutColleagueCloses() throws Exception {
        logInWithColleague();
        // An intent with no colleague or group extras makes the chat finish at once.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()).setup().get();
        assertTrue(chat.isFinishing());
    }
}
