/*
 * Covers leave requests through AskforleaveActivity, a tabbed list, and CreateAskforleaveActivity.
 * The form's mode comes from the "aflStatus" extra (CREATE, QUERY or APPROVE) and the request it
 * shows from "detail_id". Tests switch between Ann and Bob with logInAs and create server state
 * with submitLeave and approvalApi. They check outcomes by reading Ann's leaves back through
 * getLeaveList, filtered by approval result. Read back that way, an approved leave has status 2
 * and a withdrawn one 4. Rejected and withdrawn leaves appear under the APPROVE filter, undecided
 * ones under UNAPPROVE.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.LeaveDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.UnamortizedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leave requests, from Ann's list and form to Bob's decision. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest extends ApprovalTestCase {

    /** Picks Bob as approver and fills a 9-hour leave of 8 hours. */
    private void fillLeave(CreateAskforleaveActivity form) throws Exception {
        GridView approvers = (GridView) form.findViewById(R.id.gridview_create_askforleave);
        // The first cell of the approver grid opens the colleague picker, which pickColleagues
        // answers with Bob.
        approvers.getAdapter().getView(0, null, approvers).findViewById(R.id.button_avatar).performClick();
        assertEquals(ChooseColleaguesActivity.class.getName(), shadowOf(form).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        pickColleagues(form, bob.getEasemobId());

        click(form, R.id.rl_create_askforleave_start);
        // onDateSet is called directly after each row's click, so the click decides whether the
        // date becomes the start or the end.
        form.onDateSet(null, new java.util.Date(2000000000000L), null, null, null);
        click(form, R.id.rl_create_askforleave_end);
        form.onDateSet(null, new java.util.Date(2000000000000L + 9 * 3600000L), null, null, null);
        ((EditText) form.findViewById(R.id.et_create_askforleave_longtime)).setText("8");
    }

    private static List<LeaveDetail> myLeaves(InvoiceMapper.ApproveResult result) throws Exception {
        ApiResult<List<LeaveDetail>> leaves = new ApiResult<>();
        // Page 1 with 10 per page, filtered by the result code.
        approvalApi().getLeaveList(result.getCode(), 1, 10, leaves);
        return leaves.await();
    }

    private static Bundle form(InvoiceMapper.FormOperation operation, String uuid) {
        Bundle extras = new Bundle();
        // The operation is passed as a Serializable; CREATE passes a null uuid because no request
        // exists yet.
        extras.putSerializable("aflStatus", operation);
        extras.putString("detail_id", uuid);
        return extras;
    }

    @Test
    public void viewMyLeavesAndDeleteARejectedOne() throws Exception {
        // Two leaves go to Bob; he rejects the first through the API, so the list shows one
        // decided and one pending leave.
        String rejected = submitLeave(bob, "8");
        submitLeave(bob, "4");
        logInAs(bob);
        ApiResult<String> refusal = new ApiResult<>();
        approvalApi().approve(351, rejected, InvoiceMapper.ApproveAction.REJECT.getCode(), "Busy week", refusal);
        refusal.await();
        logInAs(ann);

        AskforleaveActivity list = start(AskforleaveActivity.class, new Bundle());
        ListView done = (ListView) list.findViewById(R.id.lv_unamortized);
        idleUntil(() -> rows(done) > 0);
        View row = row(done, 0);
        assertEquals("Rejected", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        ((TabLayout) list.findViewById(R.id.tablayout)).getTabAt(1).select();
        // The second tab's list exists only after the tab is selected, hence the null check; it
        // holds the one undecided leave.
        idleUntil(() -> list.findViewById(R.id.lv_unsubmited) != null && rows((ListView) list.findViewById(R.id.lv_unsubmited)) == 1);

        ((TabLayout) list.findViewById(R.id.tablayout)).getTabAt(0).select();
        UnamortizedFragment fragment = (UnamortizedFragment) list.getSupportFragmentManager().getFragments().get(0);
        // The fragment's menu handler is called directly, then the confirmation deletes the
        // rejected leave; the APPROVE filter empties while the pending one remains.
        fragment.onMenuItemClick(0, null, 0);
        clickInDialog(R.id.btn_dialog_positive);
        idleUntil(() -> myLeaves(InvoiceMapper.ApproveResult.APPROVE).isEmpty());
        assertEquals(1, myLeaves(InvoiceMapper.ApproveResult.UNAPPROVE).size());
    }

    @Test
    public void createAndSubmitALeaveRequest() throws Exception {
        AskforleaveActivity list = start(AskforleaveActivity.class, new Bundle());
        click(list, R.id.rl_submit_workovertime);
        CreateAskforleaveActivity form = follow(list, CreateAskforleaveActivity.class);
        TextView type = (TextView) form.findViewById(R.id.tv_create_askfor_type);
        // The leave type is filled asynchronously and defaults to "Annual leave".
        idleUntil(() -> type.getText().length() > 0);
        assertEquals("Annual leave", type.getText().toString());

        fillLeave(form);
        ((EditText) form.findViewById(R.id.et_create_askforleave_cause)).setText("Moving house");
        click(form, R.id.btn_save);
        idleUntil(form::isFinishing);

        LeaveDetail leave = myLeaves(InvoiceMapper.ApproveResult.UNAPPROVE).get(0);
        // The typed "8" is saved as the span rather than anything computed from the start and end
        // dates.
        assertEquals("8", leave.getLeaveTimeSpanM());
        assertEquals("Moving house", leave.getLeaveDesc());
        assertEquals(bob.getId(), leave.getExecutorId());
    }

    @Test
    public void aRemovedAttachmentTakesItsEtagAlong() throws Exception {
        CreateAskforleaveActivity form = start(CreateAskforleaveActivity.class, form(InvoiceMapper.FormOperation.CREATE, null));
        idleUntil(() -> ((TextView) form.findViewById(R.id.tv_create_askfor_type)).getText().length() > 0);
        fillLeave(form);

        // A mounted external storage and the write permission are needed before the photo picker
        // is offered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // This is the form's own list, so the waits below see each upload land.
        List<String> urls = ReflectionHelpers.getField(form, "fileUrls");
        for (String name : new String[]{"ticket.png", "note.png"}) {
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            // Each file's content is just its name.
            java.nio.file.Files.write(file.toPath(), name.getBytes("UTF-8"));
            click(form, R.id.btn_create_askforleave_file);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
            Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
            shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // The list grows by one per upload: 1 after ticket.png, 2 after note.png.
            idleUntil(() -> urls.size() == (name.equals("note.png") ? 2 : 1));
        }
        String kept = urls.get(1);
        // Keeping only the second url removes ticket.png; the saved leave must then carry
        // note.png's path and etag alone.
        form.onPhotosSelected(new java.util.ArrayList<>(urls.subList(1, 2)));
        click(form, R.id.btn_save);
        idleUntil(form::isFinishing);

        LeaveDetail leave = myLeaves(InvoiceMapper.ApproveResult.UNAPPROVE).get(0);
        assertEquals(kept, leave.getDocPaths());
        assertEquals(server.store.find("uploads", "fileName", "note.png").get("etag").getAsString(),
                server.store.find("leaves", "uuid", leave.getUuid()).get("etags").getAsString());
    }

    @Test
    public void followAndWithdrawALeaveRequest() throws Exception {
        String uuid = submitLeave(bob, "8");
        CreateAskforleaveActivity form = start(CreateAskforleaveActivity.class, form(InvoiceMapper.FormOperation.QUERY, uuid));
        // The withdraw button becomes visible once the request has loaded.
        idleUntil(() -> form.findViewById(R.id.btn_withdraw_bill).getVisibility() == View.VISIBLE);

        click(form, R.id.btn_query_status);
        WorkApproveStatusActivity status = follow(form, WorkApproveStatusActivity.class);
        ListView nodes = (ListView) status.findViewById(R.id.lv_work_approve_status);
        // Two nodes: the applicant and Bob, whose undecided node shows "In approval" and hides its
        // time.
        idleUntil(() -> rows(nodes) == 2);
        View bobRow = row(nodes, 1);
        assertEquals("Bob", ((TextView) bobRow.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("In approval", ((TextView) bobRow.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.GONE, bobRow.findViewById(R.id.tv_time).getVisibility());

        click(form, R.id.btn_withdraw_bill);
        clickInDialog(R.id.btn_dialog_positive);
        idleUntil(form::isFinishing);
        // Withdrawal is stored as status 4 and listed under the APPROVE filter.
        assertEquals(4, myLeaves(InvoiceMapper.ApproveResult.APPROVE).get(0).getApplyStatus());
    }

    @Test
    public void aFailedWithdrawalKeepsTheLeaveFormOpen() throws Exception {
        String uuid = submitLeave(bob, "8");
        CreateAskforleaveActivity form = start(CreateAskforleaveActivity.class, form(InvoiceMapper.FormOperation.QUERY, uuid));
        idleUntil(() -> form.findViewById(R.id.btn_withdraw_bill).getVisibility() == View.VISIBLE);
        // Bob approves while Ann's form is still open, so the form's withdraw button no longer
        // matches the server.
        logInAs(bob);
        ApiResult<String> approval = new ApiResult<>();
        approvalApi().approve(351, uuid, InvoiceMapper.ApproveAction.PASS.getCode(), "Enjoy", approval);
        approval.await();
        logInAs(ann);

        click(form, R.id.btn_withdraw_bill);
        clickInDialog(R.id.btn_dialog_positive);
        idleUntil(() -> "This has been approved already and can't be withdrawn".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal shows a toast and the form stays open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void approverApprovesALeaveRequest() throws Exception {
        String uuid = submitLeave(bob, "8");
        logInAs(bob);
        CreateAskforleaveActivity form = start(CreateAskforleaveActivity.class, form(InvoiceMapper.FormOperation.APPROVE, uuid));
        // The name field fills once the request has loaded for Bob.
        idleUntil(() -> ((TextView) form.findViewById(R.id.tv_create_askforleave_name)).getText().length() > 0);
        click(form, R.id.btn_askforleave_approve);
        WorkApproveStatusActivity status = follow(form, WorkApproveStatusActivity.class);
        click(status, R.id.btn_agree);
        // decide enters "Enjoy" as the comment for the agree action.
        decide("Enjoy");
        idleUntil(status::isFinishing);

        logInAs(ann);
        LeaveDetail leave = myLeaves(InvoiceMapper.ApproveResult.APPROVE).get(0);
        assertEquals(2, leave.getApplyStatus());
    }

    @Test
    public void formAndServerRefuseALeaveWithoutApprover() throws Exception {
        CreateAskforleaveActivity form = start(CreateAskforleaveActivity.class, form(InvoiceMapper.FormOperation.CREATE, null));
        idleUntil(() -> ((TextView) form.findViewById(R.id.tv_create_askfor_type)).getText().length() > 0);
        click(form, R.id.rl_create_askforleave_start);
        form.onDateSet(null, new java.util.Date(2000000000000L), null, null, null);
        click(form, R.id.rl_create_askforleave_end);
        form.onDateSet(null, new java.util.Date(2000000000000L + 9 * 3600000L), null, null, null);
        ((EditText) form.findViewById(R.id.et_create_askforleave_longtime)).setText("8");
        // The form rejects the save itself with a toast when no approver is chosen.
        click(form, R.id.btn_save);
        assertEquals("Choose at least one approver", ShadowToast.getTextOfLatestToast());

        ApiResult<String> refused = new ApiResult<>();
        // The server also refuses, with 1005, when the ninth argument, which the next test fills
        // with Bob's id, is empty.
        approvalApi().saveLeave("Annual leave", 0, "2030-05-06 09:00", "2030-05-06 18:00", null, "8", "",
                "", "", "", "", false, 0, 0, 0, 0, refused);
        idleUntil(() -> refused.status != 0);
        assertEquals(1005, refused.status);
    }

    @Test
    public void leaveBeyondTheAnnualBalanceIsRefused() throws Exception {
        // 36 hours already requested, so 8 more are refused; the message is also used as the
        // assertion text.
        submitLeave(bob, "36");
        ApiResult<String> refused = new ApiResult<>();
        approvalApi().saveLeave("Annual leave", 0, "2030-05-07 09:00", "2030-05-07 18:00", null, "8", "",
                "", String.valueOf(bob.getId()), "", "", true, 0, 0, 0, 0, refused);
        idleUntil(() -> refused.status != 0);
        assertTrue(refused.message, refused.message.contains("exceeds the balance"));
    }
}
