/*
 * Drives the contact and invitation screens under Robolectric on top of the two-user setup,
 * checking each effect in server.store as well as on screen. Most tests call logInWithColleague,
 * build an activity and click through it. They then poll with idleUntil until the asynchronous
 * result appears, and read rows back through invite or server.store. PhoneContacts answers
 * address-book queries with three fixed rows for the tests that read the phone's contacts.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.design.widget.TabLayout;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactTest extends ChatTestCase {

    /**
     * Waits until the phone field has text, so the card's server data has arrived before tests
     * read it or click on it.
     */
    private UserInfoActivity bobsCard() throws Exception {
        logInWithColleague();
        UserInfoActivity card = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("easemobId", bob.getEasemobId())).setup().get();
        idleUntil(() -> ((TextView) card.findViewById(R.id.tv_phone)).length() > 0);
        return card;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject invite(String mobile) {
        // Returns the stored invite row for that mobile. inviteByPhone asserts null for a number
        // that was refused.
        return server.store.find("invites", "mobile", mobile);
    }

    /** The Contacts tab lists the colleagues under the group chats' row, which opens my groups. */
    @Test
    public void browseColleagues() throws Exception {
        logInWithColleague();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_contact).performClick();
        // Waits for at least four rows. Position 1 is read as the group chats' row, and Bob is
        // searched for from position 2 on.
        idleUntil(() -> main.findViewById(R.id.lv_contact) != null && ((ListView) main.findViewById(R.id.lv_contact)).getCount() >= 4);
        ListView list = (ListView) main.findViewById(R.id.lv_contact);
        assertEquals("item_groups", ((User) list.getItemAtPosition(1)).getEasemobId());
        boolean listed = false;
        // Starts after the group chats' row. The OR keeps listed true once any later row has the
        // remark "Bob".
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            listed |= "Bob".equals(((User) list.getItemAtPosition(i)).getRemark());
        }
        assertTrue(listed);
        // Position 1 is the groups row, so the click must start GroupsActivity.
        list.performItemClick(null, 1, 0);
        assertEquals(GroupsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A colleague's card shows his data from the server; his number can be copied. */
    @Test
    public void viewColleagueCard() throws Exception {
        UserInfoActivity card = bobsCard();
        assertEquals("Bob", text(card, R.id.tv_name));
        JsonObject row = server.store.find("users", "id", bob.getId());
        assertEquals(row.get("mobile").getAsString(), text(card, R.id.tv_phone));
        card.findViewById(R.id.ll_phone).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_sheet_options)).getChildAt(0).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) card.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals(row.get("mobile").getAsString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A remark given on the card is kept by the server and shown. */
    @Test
    public void setRemark() throws Exception {
        UserInfoActivity card = bobsCard();
        card.getRightButton().performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_sheet_options)).getChildAt(1).performClick();
        Intent request = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(card).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(EditActivity.EditExtraKey.CONTENT.name(), "Bobby"));
        idleUntil(() -> text(card, R.id.tv_remark).contains("Bobby"));
        assertEquals("Bobby", server.store.find("remarks", "friendId", bob.getId()).get("remark").getAsString());
    }

    /** A colleague is saved into the phone's address book. */
    @Test
    public void saveToPhoneContacts() throws Exception {
        UserInfoActivity card = bobsCard();
        // Permissions are granted before the click so that the save reaches the provider
        // operations checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        card.findViewById(R.id.btn_into_contact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        idleUntil(() -> card.getString(R.string.toast_into_contact_success).equals(ShadowToast.getTextOfLatestToast()));
        // The save is checked by the content-provider operations recorded for the contacts
        // authority, at least three of them.
        assertTrue(shadowOf(card.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size() >= 3);
    }

    /** The invite screen opens on its other ways; a colleague is invited by mobile number, a malformed number is refused; the face-to-face code counts down from 24 h, and Replace gets a new one. */
    @Test
    public void inviteByPhone() throws Exception {
        logInWithColleague();
        InviteUserActivity screen = Robolectric.buildActivity(InviteUserActivity.class).setup().get();
        screen.findViewById(R.id.rl_phone).performClick();
        PhoneInviteActivity invite = follow(screen, PhoneInviteActivity.class);
        ((EditText) invite.findViewById(R.id.et_add_name)).setText("Carol");
        ((EditText) invite.findViewById(R.id.et_add_phone)).setText("12345");
        // Submits the malformed number first. The test idles, waits 300 ms of real time and idles
        // again before changing the field, and later asserts that no invite exists for "12345".
        invite.findViewById(R.id.btn_add).performClick();
        idle();
        Thread.sleep(300);
        idle();
        ((EditText) invite.findViewById(R.id.et_add_phone)).setText("13912345678");
        invite.findViewById(R.id.btn_add).performClick();
        // Uses the same name with a valid number. The invite row is stored asynchronously, hence
        // the wait.
        idleUntil(() -> invite("13912345678") != null);
        assertEquals("Carol", invite("13912345678").get("username").getAsString());
        assertEquals(null, invite("12345"));

        screen.findViewById(R.id.rl_face_to_face).performClick();
        FaceToFaceActivity face = follow(screen, FaceToFaceActivity.class);
        TextView expiry = (TextView) face.findViewById(R.id.tv_prompt);
        idleUntil(() -> expiry.getText().length() > 0);
        // Either reading is accepted because a minute may turn between issuing the code and
        // showing it: 24 h 0 min or 23 h 59 min.
        assertTrue(expiry.getText().toString(), expiry.getText().toString().matches("The code expires in (24 h 0|23 h 59) min"));
        // Advancing the main looper two minutes turns 24 h 0 into 23 h 58 and 23 h 59 into 23 h
        // 57, both accepted by the next pattern.
        shadowOf(face.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
        assertTrue(expiry.getText().toString(), expiry.getText().toString().matches("The code expires in 23 h 5[78] min"));

        TextView code = (TextView) face.findViewById(R.id.tv_face_to_face_code);
        idleUntil(() -> code.getText().length() > 0);
        String first = code.getText().toString();
        face.findViewById(R.id.btn_replace).performClick(); // Replace: a new code, held by the server
        // Robolectric draws no frame, so the QR image's invalidate brings no pre-draw pass as it
        // would on a device; a layout request does.
        idleUntil(() -> {
            // Requested on every poll, because the new code only reaches the text view after a
            // layout pass.
            face.getWindow().getDecorView().requestLayout();
            return !code.getText().toString().equals(first);
        });
        // The newest type-0 invitation is taken as the replacement, and the screen's formatted
        // text must carry its code. The expiry is back at a full day.
        List<JsonObject> codes = server.store.findAll("invitations", "type", 0);
        assertEquals(face.getString(R.string.lable_face_to_face_code, codes.get(codes.size() - 1).get("invitationcode").getAsString()), code.getText().toString());
        assertTrue(expiry.getText().toString(), expiry.getText().toString().matches("The code expires in (24 h 0|23 h 59) min"));
    }

    /** The phone's contacts are shown in the invite list and invited. */
    @Test
    public void inviteFromPhoneContacts() throws Exception {
        logInWithColleague();
        // Registering PhoneContacts under the contacts authority makes the app's address-book
        // queries read its three rows.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        InviteUserActivity activity = Robolectric.buildActivity(InviteUserActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(0).select();
        // the contact without a name is listed first, under "#"
        idleUntil(() -> activity.findViewById(R.id.lv_contact) != null && ((ListView) activity.findViewById(R.id.lv_contact)).getCount() > 3);
        ListView list = (ListView) activity.findViewById(R.id.lv_contact);
        idleUntil(() -> list.getChildCount() > 1); // the first contact is on the page
        // Positions 2 and 3 are expected to be Dave and Erin, as the assertions on their numbers
        // check. getView builds each row afresh, so its button can be clicked even if it is not on
        // the page.
        list.getAdapter().getView(2, null, list).findViewById(R.id.btn_invite).performClick();
        list.getAdapter().getView(3, null, list).findViewById(R.id.btn_invite).performClick();
        idleUntil(() -> invite("13700001111") != null && invite("13700002222") != null);
        assertEquals("Dave", invite("13700001111").get("username").getAsString());
        assertEquals("Erin", invite("13700002222").get("username").getAsString());
    }

    /** A contact found by search is invited under his plain name and stays invited when the search changes. */
    @Test
    public void inviteFoundPhoneContact() throws Exception {
        logInWithColleague();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        EditText searchEdit = (EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.et_search);
        ListView list = (ListView) search.findViewById(R.id.lv_search_data);
        idleUntil(() -> list.getAdapter().getCount() == 4); // the nameless one, Dave, Erin and the footer
        searchEdit.setText("Dave");
        idleUntil(() -> list.getAdapter().getCount() == 2); // Dave and the footer
        // With the search at "Dave", position 0 is his row and the footer follows.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_invite).performClick();
        idleUntil(() -> invite("13700001111") != null);
        assertEquals("Dave", invite("13700001111").get("username").getAsString());
        searchEdit.setText("");
        idleUntil(() -> list.getAdapter().getCount() == 4);
        // Once the search is cleared, position 1 is Dave again. His button stays disabled because
        // he was already invited.
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.btn_invite).isEnabled());
    }

    /** The web batch page shows the company's invitation link from the server. */
    @Test
    public void webBatchInviteLink() throws Exception {
        logInWithColleague();
        WebBatchActivity page = Robolectric.buildActivity(WebBatchActivity.class).setup().get();
        idleUntil(() -> text(page, R.id.tv_invite_link).length() > 0);
        // Exactly one stored invitation must have the path shown on the page.
        List<JsonObject> invitations = server.store.findAll("invitations", "invitationPath", text(page, R.id.tv_invite_link));
        assertEquals(1, invitations.size());
    }

    /** The phone's address book, as the contacts provider answers it. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, selection, arguments and order, and returns the same three rows on
         * every call, the last one with an empty name. Each row has four values, so the projection
         * must name four columns: MatrixCursor rejects a row of any other length, and a null
         * projection cannot build the cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Dave", "13700001111", 0L, 1L});
            cursor.addRow(new Object[]{"Erin", "13700002222", 0L, 2L});
            cursor.addRow(new Object[]{"", "13700003333", 0L, 3L});
            return cursor;
        }

        /**
         * Type lookups and writes do nothing: getType and insert return null, and delete and
         * update report zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
