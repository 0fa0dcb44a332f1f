/*
 * Tests company notices, work messages, system messages and push clicks with the users from
 * ApprovalTestCase, switching between them with logInAs. console posts JSON to the server's admin
 * paths with a user's stored token, and publish uses it to publish notices as ann.
 * submitCashAdvance and the inherited submitLeave create bills that wait for an approver and turn
 * up as to-do and reminder rows. The tests open screens, follow what they start with started or
 * follow, and check rows and texts. Several then query DaltazaApi or FkbMessgeDao to see what the
 * server or the phone kept.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.FkbMessgeDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.AdvanceInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FkbSysMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RealMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SystemNotice;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.ReadedNoticeFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company notices, work messages, system messages and pushes. Ann is the manager. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends ApprovalTestCase {
    /**
     * The test application, used for api instances, the local message store and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Posts to an admin path of the stand-in (the company's web console) as the user; answers the whole answer. */
    private static JsonObject console(User as, String path, String json) throws Exception {
        // The path goes under /api/, and the token header comes from the user's record in the
        // server store, so the user must hold a token there.
        HttpURLConnection http = (HttpURLConnection) new URL(SERVER_URL + "/api/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.setRequestProperty("token", server.store.find("users", "id", as.getId()).get("token").getAsString());
        http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // Returns the whole answer object, statusCode and data alike, so refusals can be checked
        // too.
        return JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Ann publishes a notice on the console; answers its id. */
    private int publish(String title, String fields) throws Exception {
        // Fields are appended raw after the title, so they must be empty or start with a comma,
        // and the title must hold no quote. For example, publish("X", ",\"userIds\":\"7\"") posts
        // {"title":"X","userIds":"7"}. The new id is read from the answer's data object.
        return console(ann, "admin/notices/publish", "{\"title\":\"" + title + "\"" + fields + "}").getAsJsonObject("data").get("id").getAsInt();
    }

    private static MainActivity main() throws Exception {
        // Builds the main screen for whoever is logged in now and lets its pending loading run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Opens a notice as the notice list does: fetched by id, then shown. */
    private NoticeDetailActivity openNotice(int id) throws Exception {
        ApiResult<SystemNotice> notice = new ApiResult<>();
        DaltazaApi.getInstance(app).getNotice(id, notice);
        Bundle extras = new Bundle();
        // The notice goes into the bundle under "notice", the same key that the reminder and push
        // paths below carry in intent_bundle.
        extras.putSerializable("notice", notice.await());
        return start(NoticeDetailActivity.class, extras);
    }

    /** The next screen the activity started of this class (others, e.g. loaded on the way, skipped). */
    private static Intent started(Activity from, Class<?> type) throws Exception {
        // Each check pops at most one intent of another class and reports false, so a later check
        // reaches the next intent. The wait ends when the head of the queue is the wanted class,
        // which is left there for the read below. For example, a queue of MainActivity then
        // NoticeDetailActivity pops MainActivity on the first check and matches on the second.
        idleUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().equals(type.getName())) {
                shadowOf(from).getNextStartedActivity();
            }
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // The decor view covers the whole window, so an id from any part of the screen is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String submitCashAdvance(User approver) throws Exception {
        AdvanceInfo advance = new AdvanceInfo();
        // Builds a single advance of 300 CNY; the bill is sent by whoever is logged in, with the
        // approver's id as a decimal string. The uuid the server gives the bill is returned.
        advance.setAmount(300);
        advance.setCurrency("CNY");
        CashAdvanceBill bill = new CashAdvanceBill();
        bill.setCashAdvances(Collections.singletonList(advance));
        bill.setTallyDepartName("Sales");
        bill.setRemark("Taxi money");
        bill.setApplyUserIds(String.valueOf(approver.getId()));
        bill.setBillApprovalStatus(1);
        ApiResult<String> uuid = new ApiResult<>();
        DaltazaSaasApi.getInstance(RuntimeEnvironment.getApplication()).saveCashAdvance(bill, uuid);
        return uuid.await();
    }

    /** Opens a row of the message tab's work rows (0 warnings, 1 to-do, 2 reminders, 3 work messages). */
    private static <T extends Activity> T workRow(MainActivity main, int row, Class<T> type) throws Exception {
        // The work rows belong to the message tab, which is shown first.
        main.findViewById(R.id.btn_message).performClick();
        idle();
        ((LinearLayout) main.findViewById(R.id.ll_work_rows)).getChildAt(row).performClick();
        return follow(main, type);
    }

    @Test
    public void browseCompanyNotices() throws Exception {
        // Published oldest first; the list then shows the later notice at row 0.
        publish("Office closed Friday", "");
        publish("New expense rules", "");
        logInAs(bob);
        MainActivity main = main();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycle_view_work);
        NoticeActivity notices = null;
        // Walks the grid's positions, binding each holder itself, until the Notices entry is found
        // and its screen followed.
        for (int i = 0; notices == null; i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(i));
            grid.getAdapter().bindViewHolder(holder, i);
            TextView label = (TextView) holder.itemView.findViewById(R.id.tv_work);
            if (label != null && "Notices".contentEquals(label.getText())) {
                holder.itemView.findViewById(R.id.rela_root).performClick();
                notices = follow(main, NoticeActivity.class);
            }
        }
        ListView list = (ListView) notices.findViewById(R.id.lv_notice);
        // Both notices load in the background.
        idleUntil(() -> rows(list) == 2);
        assertEquals("New expense rules", text(row(list, 0), R.id.tv_title));
        assertTrue(text(row(list, 0), R.id.tv_owner_time).startsWith("Ann "));
        // The status mark shows on a notice the user has not opened yet; opening it below turns it
        // GONE.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_status).getVisibility());

        // Item positions run one ahead of row(): position 1 is the notice at row 0, as the detail
        // title confirms.
        list.performItemClick(null, 1, 0);
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, started(notices, NoticeDetailActivity.class)).setup().get();
        assertEquals("New expense rules", text(detail, R.id.tv_title));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_status).getVisibility());
    }

    @Test
    public void readNoticeItsAttachmentAndWhoReadIt() throws Exception {
        // The content is HTML and carries one attachment; the escaped quotes keep it valid inside
        // the JSON.
        int id = publish("Trip policy", ",\"content\":\"<p>Book <b>economy</b> class.</p>\","
                + "\"fileList\":[{\"filename\":\"policy.pdf\",\"url\":\"http://files.example/policy.pdf\"}]");
        logInAs(bob);
        NoticeDetailActivity detail = openNotice(id);
        // The HTML tags are stripped for display.
        assertEquals("Book economy class.", text(detail, R.id.tv_content).trim());
        assertEquals("2 unread", text(detail, R.id.tv_status));
        // A notice without userIds goes to the whole company and shows the company name as its
        // range.
        assertEquals("To: Acme", text(detail, R.id.tv_range));
        LinearLayout files = (LinearLayout) detail.findViewById(R.id.ll_enclosure);
        assertEquals("policy.pdf", text(files.getChildAt(0), R.id.tv_name));
        files.getChildAt(0).performClick();
        // The attachment is started with its URL under "enclosure".
        Intent preview = started(detail, EnclosurePreviewActivity.class);
        assertEquals("http://files.example/policy.pdf", preview.getBundleExtra("intent_bundle").getString("enclosure"));
        EnclosurePreviewActivity file = Robolectric.buildActivity(EnclosurePreviewActivity.class, preview).setup().get();
        assertEquals("policy.pdf", text(file, R.id.tv_name));

        click(detail, R.id.tv_status);
        NoticeReadActivity readers = follow(detail, NoticeReadActivity.class);
        // Read and unread counts add up to three recipients; after cara opens the notice they move
        // from 1 and 2 to 2 and 1.
        idleUntil(() -> text(readers, R.id.btn_readed).equals("Read (1)"));
        assertEquals("Unread (2)", text(readers, R.id.btn_unread));

        logInAs(cara);
        openNotice(id);
        // The detail opened earlier as bob is reused; only the readers screen is fetched again.
        logInAs(bob);
        click(detail, R.id.tv_status);
        NoticeReadActivity again = follow(detail, NoticeReadActivity.class);
        idleUntil(() -> text(again, R.id.btn_readed).equals("Read (2)"));
        assertEquals("Unread (1)", text(again, R.id.btn_unread));
        click(again, R.id.btn_readed);
        idle();
        // Only the read tab's fragment is checked: it holds two readers, with the first one to
        // read listed first.
        for (android.support.v4.app.Fragment tab : again.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ReadedNoticeFragment) {
                GridView readersGrid = (GridView) tab.getView().findViewById(R.id.lv_notice_users);
                assertEquals(2, readersGrid.getAdapter().getCount());
                assertEquals("Bob", text(readersGrid.getAdapter().getView(0, null, readersGrid), R.id.tv_name));
            }
        }
    }

    /** A picture in a notice opens the preview at itself, the same picture shown twice too. */
    @Test
    public void noticePictureOpensThePreviewAtItself() throws Exception {
        // The src quotes are escaped for the JSON string, and the same picture appears twice.
        String picture = "<img src=\\\"" + SERVER_URL + "/files/plan.jpg\\\">";
        int id = publish("Floor plan", ",\"content\":\"<p>" + picture + " and again " + picture + "</p>\"");
        logInAs(bob);
        NoticeDetailActivity detail = openNotice(id);
        TextView content = (TextView) detail.findViewById(R.id.tv_content);
        URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
        // Each img becomes its own URLSpan, giving two links.
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(content);
            Intent open = shadowOf(detail).getNextStartedActivity();
            // resolveActivity finds the screen the link's intent leads to, whether or not the
            // intent names a component.
            assertEquals(ImagePreviewActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
            ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, open).setup().get();
            // The position counts occurrences, so the same picture shows as (1/2) and then (2/2).
            assertEquals("(" + (i + 1) + "/2)", text(preview, R.id.tv_position));
        }
    }

    @Test
    public void discussNoticeInAWorkChatGroup() throws Exception {
        int id = publish("Team outing", "");
        logInAs(bob);
        NoticeDetailActivity detail = openNotice(id);
        // The recipients load in the background; until then the button only says so.
        idleUntil(() -> {
            // Until the recipients load, a click starts nothing, so the button is pressed again on
            // each check until a screen is started.
            if (shadowOf(detail).peekNextStartedActivity() == null) {
                detail.getRightImageButton().performClick();
            }
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        Intent chat = started(detail, ChatActivity.class);
        String groupId = chat.getStringExtra("groupId");
        // The group holds all three company members and takes the notice's title as its name.
        assertEquals(3, DaltazaApplication.getInstance().getGroupMap().get(groupId).getUserCount());
        assertEquals("Team outing", DaltazaApplication.getInstance().getGroupMap().get(groupId).getGroupName());
    }

    @Test
    public void toDoApprovalsRemindersOpenDeleteAndClear() throws Exception {
        logInAs(bob);
        // Three leave requests from bob, each with ann as approver.
        String[] leaves = {submitLeave(ann, "8"), submitLeave(ann, "8"), submitLeave(ann, "8")};
        logInAs(ann);
        MainActivity annsMain = main();
        // All three requests show up as to-do notices before the to-do row is opened.
        idleUntil(() -> annsMain.getNoticeMessages().size() == 3);
        WorkMessageNoticeActivity toDo = workRow(annsMain, 1, WorkMessageNoticeActivity.class);
        ListView list = (ListView) toDo.findViewById(R.id.lv_message);
        assertEquals(3, rows(list));
        assertEquals("Bob's Leave waits for your approval", text(row(list, 0), R.id.tv_content));
        list.performItemClick(null, 1, 0);
        Intent leave = started(toDo, CreateAskforleaveActivity.class);
        assertEquals(leaves[0], leave.getBundleExtra("intent_bundle").getString("detail_id"));
        // The first request opens in approve mode with its id as detail_id.
        assertEquals(InvoiceMapper.FormOperation.APPROVE, leave.getBundleExtra("intent_bundle").getSerializable("aflStatus"));
        for (int i = 0; i < 3; i++) {
            ApiResult<String> decided = new ApiResult<>();
            // The first two get decision 1 and the third gets 2, which the reminder list below
            // shows as refused.
            approvalApi().approve(351, leaves[i], i == 2 ? 2 : 1, "", decided);
            decided.await();
        }

        // Publishing adds a fourth reminder for bob, after the three decisions.
        publish("Fire drill", "");
        logInAs(bob);
        MainActivity bobsMain = main();
        idleUntil(() -> bobsMain.getAlertMessages().size() == 4);
        WorkMessageNoticeActivity reminders = workRow(bobsMain, 2, WorkMessageNoticeActivity.class);
        ListView reminderList = (ListView) reminders.findViewById(R.id.lv_message);
        // The refusal sits at row 2 and the notice at row 3.
        assertEquals("Your Leave was refused", text(row(reminderList, 2), R.id.tv_content));
        assertEquals("Notice: Fire drill", text(row(reminderList, 3), R.id.tv_content));
        // opening a reminder deletes it
        reminderList.performItemClick(null, 4, 0);
        Intent notice = started(reminders, NoticeDetailActivity.class);
        assertEquals("Fire drill", ((SystemNotice) notice.getBundleExtra("intent_bundle").getSerializable("notice")).getTitle());
        // Opening the reminder drops the list from 4 rows to 3.
        idleUntil(() -> rows(reminderList) == 3);
        // Menu action 0 on position 0 deletes a single reminder.
        reminders.onMenuItemClick(0, null, 0);
        idleUntil(() -> rows(reminderList) == 2);
        // The right button asks to clear everything; confirming empties the list and the server's
        // warning messages.
        reminders.onRightBtnClick(null);
        clickInDialog(R.id.btn_dialog_positive);
        idleUntil(() -> rows(reminderList) == 0);
        ApiResult<List<RealMessage>> left = new ApiResult<>();
        DaltazaApi.getInstance(app).getWarnMessages(left);
        assertTrue(left.await().isEmpty());
    }

    @Test
    public void workMessagesByTypeMarkedRead() throws Exception {
        logInAs(bob);
        String uuid = submitCashAdvance(ann);
        logInAs(ann);
        // Row 3 opens the work-message home, which groups messages by type.
        WorkMessageActivity home = workRow(main(), 3, WorkMessageActivity.class);
        ListView list = (ListView) home.findViewById(R.id.lv_message);
        // Three type rows, with the to-do row first and the new cash advance as its latest
        // content.
        idleUntil(() -> rows(list) == 3 && text(row(list, 0), R.id.tv_content).equals("Bob's Cash advance waits for your approval"));
        assertEquals("To-do", text(row(list, 0), R.id.tv_nickname));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.unread_msg_number).getVisibility());

        list.performItemClick(null, 1, 0);
        // Position 1 opens the to-do group as a second WorkMessageActivity that lists single
        // messages.
        WorkMessageActivity toDo = follow(home, WorkMessageActivity.class);
        ListView toDoList = (ListView) toDo.findViewById(R.id.lv_message);
        idleUntil(() -> rows(toDoList) == 1);
        assertEquals(View.VISIBLE, row(toDoList, 0).findViewById(R.id.unread_msg_number).getVisibility());
        toDoList.performItemClick(null, 1, 0);
        Bundle bill = started(toDo, CashAdvanceBillDetailActivity.class).getBundleExtra("intent_bundle");
        assertEquals(uuid, bill.getString("uuid"));
        // Opened from the to-do list, the bill comes in approval mode, and the message's unread
        // mark turns INVISIBLE.
        assertEquals(BaseBillDetailActivity.LookType.APPROVAL, bill.getSerializable("lookType"));
        assertEquals(View.INVISIBLE, row(toDoList, 0).findViewById(R.id.unread_msg_number).getVisibility());
    }

    @Test
    public void systemAndHelperMessagesKeptOnThePhone() throws Exception {
        // The first message has HTML content under msgContent; the second carries a url instead.
        console(ann, "admin/push/message", "{\"type\":0,\"title\":\"Maintenance tonight\",\"msgContent\":\"<p>Down from 22:00</p>\"}");
        console(ann, "admin/push/message", "{\"type\":1,\"title\":\"Tips for claims\",\"url\":\"http://help.example/claims\"}");
        logInAs(bob);
        MainActivity main = main();
        main.findViewById(R.id.btn_message).performClick();
        idle();
        ListView chats = (ListView) main.findViewById(R.id.lv_message);
        // The chat list shows the latest system message at row 0 with one unread.
        idleUntil(() -> text(chats.getAdapter().getView(0, null, chats), R.id.tv_content).equals("Maintenance tonight"));
        assertEquals("1", text(chats.getAdapter().getView(0, null, chats), R.id.unread_msg_number));

        chats.performItemClick(null, 0, 0);
        MessageSysActivity system = follow(main, MessageSysActivity.class);
        ListView list = (ListView) system.findViewById(R.id.lv_message_sys);
        TextView title = (TextView) row(list, 0).findViewById(R.id.tv_item_msg_fkb_title);
        // The title of the unopened message is bold.
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        list.performItemClick(null, 1, 0);
        Intent page = started(system, WebViewActivity.class);
        // The HTML reaches the web page under the key "conetnt", and opening the message sets the
        // stored message's status to 1.
        assertEquals("<p>Down from 22:00</p>", page.getBundleExtra("intent_bundle").getString("conetnt"));
        assertEquals(1, new FkbMessgeDao(app).getMessagesByKeys(bob.getMobile(), "0").get(0).getStatus());
        system.onMenuItemClick(0, null, 0);
        // Deleting removes the message from the list and from the phone's message store.
        clickInDialog(R.id.btn_dialog_positive);
        assertEquals(0, rows(list));
        assertTrue(new FkbMessgeDao(app).getMessagesByKeys(bob.getMobile(), "0").isEmpty());

        chats.performItemClick(null, 1, 1);
        MessageFkbActivity helper = follow(main, MessageFkbActivity.class);
        RecyclerView cards = (RecyclerView) helper.findViewById(R.id.recycler_view_msg_fkb);
        // A RecyclerView creates its children only when measured and laid out, so a 480x800 layout
        // is forced here.
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 800);
        cards.getChildAt(0).findViewById(R.id.view_root).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started(helper, WebViewActivity.class)).setup().get();
        assertEquals(View.VISIBLE, web.getRightButton().getVisibility());
        // each message is handed out once; the phone keeps it
        ApiResult<List<FkbSysMessage>> again = new ApiResult<>();
        DaltazaApi.getInstance(app).getSystemMessages(again);
        assertTrue(again.await().isEmpty());
    }

    @Test
    public void pushOpensTheItemItNames() throws Exception {
        int id = publish("Fire drill", "");
        logInAs(bob);
        String uuid = submitCashAdvance(ann);
        // A notification click event whose extraMap names a notice by category 8 and its id, the
        // same category readingANoticeEndsItsMessage finds on a notice's message.
        app.sendBroadcast(new Intent(MessageReceiver.ACTION).putExtra(MessageReceiver.EXTRA_EVENT, "clickedWithNoAction")
                .putExtra("extraMap", "{\"category\":8,\"type\":2,\"index\":\"" + id + "\",\"senderId\":" + ann.getId() + "}"));
        idle();
        // The click first starts MainActivity from the application, and MainActivity then opens
        // the named item.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(app, MainActivity.class)).setup().get();
        Intent notice = started(main, NoticeDetailActivity.class);
        assertEquals("Fire drill", ((SystemNotice) notice.getBundleExtra("intent_bundle").getSerializable("notice")).getTitle());

        logInAs(ann);
        // AliPopupActivity gets the same kind of map, here with every value as a string, naming
        // the cash advance by uuid; only create is run.
        Intent popup = new Intent(app, AliPopupActivity.class).putExtra("extraMap", "{\"category\":\"1\",\"type\":\"0\",\"index\":\""
                + uuid + "\",\"sendDate\":\"0\",\"senderId\":\"" + bob.getId() + "\"}");
        AliPopupActivity vendor = Robolectric.buildActivity(AliPopupActivity.class, popup).create().get();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, started(vendor, MainActivity.class)).setup().get();
        Bundle bill = started(again, CashAdvanceBillDetailActivity.class).getBundleExtra("intent_bundle");
        assertEquals(uuid, bill.getString("uuid"));
        // The bill opens with type 1 in its bundle.
        assertEquals(1, bill.getInt("type"));
    }

    private static Intent started(Application app, Class<?> type) {
        // Unlike the Activity overload, this neither waits nor skips: the application's next
        // started screen must be the given class.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A notice for chosen colleagues reaches only them; only a manager publishes. */
    @Test
    public void aNoticeReachesOnlyTheChosenColleagues() throws Exception {
        // userIds limits the notice to bob.
        int id = publish("Budget review", ",\"userIds\":\"" + bob.getId() + "\"");
        logInAs(bob);
        // A publish by someone other than the manager is refused with statusCode 1006.
        assertEquals(1006, console(bob, "admin/notices/publish", "{\"title\":\"Mine\"}").get("statusCode").getAsInt());
        logInAs(cara);
        ApiResult<List<SystemNotice>> none = new ApiResult<>();
        DaltazaApi.getInstance(app).getNoticeList(none, 1, 20);
        // Others find nothing in their notice list, and fetching the notice by id ends with status
        // 1004; that status is polled rather than awaited.
        assertTrue(none.await().isEmpty());
        ApiResult<SystemNotice> refused = new ApiResult<>();
        DaltazaApi.getInstance(app).getNotice(id, refused);
        idleUntil(() -> refused.status != 0);
        assertEquals(1004, refused.status);
        logInAs(bob);
        NoticeDetailActivity detail = openNotice(id);
        // A notice for chosen colleagues names them in its range.
        assertEquals("To: Bob", text(detail, R.id.tv_range));
    }

    /** An unread notice is a reminder of its recipient until he reads it. */
    @Test
    public void readingANoticeEndsItsMessage() throws Exception {
        int id = publish("Holiday plan", "");
        logInAs(bob);
        ApiResult<List<RealMessage>> before = new ApiResult<>();
        DaltazaApi.getInstance(app).getWarnMessages(before);
        RealMessage message = before.await().get(0);
        // Publishing created a warning message for the recipient with type 1, category 8, and the
        // notice id as a string in its index.
        assertEquals(1, message.getType());
        assertEquals(8, message.getCategory());
        assertEquals(String.valueOf(id), message.getIndex());
        openNotice(id);
        ApiResult<List<RealMessage>> after = new ApiResult<>();
        DaltazaApi.getInstance(app).getWarnMessages(after);
        // Opening the notice removes that message on the server.
        assertTrue(after.await().isEmpty());
    }
}
