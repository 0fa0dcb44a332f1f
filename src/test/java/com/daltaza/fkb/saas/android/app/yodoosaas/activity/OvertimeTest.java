/*
 * Robolectric tests that carry an overtime request through its screens and the approval API: the
 * applicant's list, the create form, the status screen, withdrawal, hand-over and rejection.
 * Requests are submitted straight through the API or through the form, and the logged-in user is
 * switched with logInAs so each step runs as the applicant or as an approver. Each test checks the
 * server's state afterwards through the overtime list or the approval nodes. API replies are
 * collected in ApiResult and awaited, and UI waits poll with idleUntil because screens load
 * asynchronously.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ApprovalNode;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkOverTimeDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.UnamortizedFragment4;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Overtime requests, from Ann's list and form to Bob's decision. */
@RunWith(RobolectricTestRunner.class)
public class OvertimeTest extends ApprovalTestCase {
    /**
     * Fixed instant in epoch milliseconds, so form durations are deterministic: START plus 3 *
     * 3600000L is exactly three hours later.
     */
    private static final long START = 2000000000000L;

    /**
     * Submits a fixed four-hour request through the API rather than the form, naming the given
     * user as approver by his id as a decimal string, and blocks until the server returns the new
     * request's id.
     */
    private static String submitOvertime(User approver) throws Exception {
        ApiResult<String> uuid = new ApiResult<>();
        approvalApi().createWorkOvertime("2030-05-11 09:00", "2030-05-11 13:00", "4", "Release", false, true,
                "Overtime pay", String.valueOf(approver.getId()), "", uuid);
        return uuid.await();
    }

    /**
     * First page, ten entries, of the logged-in user's requests filtered by result code; the tests
     * expect pending requests under UNAPPROVE and rejected, withdrawn or decided ones under
     * APPROVE.
     */
    private static List<WorkOverTimeDetail> myOvertime(InvoiceMapper.ApproveResult result) throws Exception {
        ApiResult<List<WorkOverTimeDetail>> list = new ApiResult<>();
        approvalApi().queryWorkOvertimeList(result.getCode(), 1, 10, list);
        return list.await();
    }

    /**
     * Extras for CreateWorkOTActivity: "wotStatus" picks the mode the form opens in (create, query
     * or approve), and "detail_id" carries the request id, null when creating.
     */
    private static Bundle form(InvoiceMapper.OperationType operation, String uuid) {
        Bundle extras = new Bundle();
        extras.putSerializable("wotStatus", operation);
        extras.putString("detail_id", uuid);
        return extras;
    }

    @Test
    public void viewMyOvertimeAndDeleteARejectedOne() throws Exception {
        // The approver rejects under his own login, then the applicant logs back in, so her list
        // holds exactly this rejected request.
        String uuid = submitOvertime(bob);
        logInAs(bob);
        ApiResult<String> refusal = new ApiResult<>();
        approvalApi().approve(335, uuid, InvoiceMapper.ApproveAction.REJECT.getCode(), "Not needed", refusal);
        refusal.await();
        logInAs(ann);

        WorkOverTimeActivity list = start(WorkOverTimeActivity.class, new Bundle());
        ListView done = (ListView) list.findViewById(R.id.lv_unamortized);
        // The list fills asynchronously; waiting for one row makes sure the request is there
        // before the fragment's menu is used.
        idleUntil(() -> rows(done) == 1);
        // The activity's first fragment owns the list; calling its menu handler for item 0 of row
        // 0 and then confirming the dialog is expected to delete the request.
        UnamortizedFragment4 fragment = (UnamortizedFragment4) list.getSupportFragmentManager().getFragments().get(0);
        fragment.onMenuItemClick(0, null, 0);
        clickInDialog(R.id.btn_dialog_positive);
        // Deletion is checked on the server and polled, because it completes after the dialog
        // closes.
        idleUntil(() -> myOvertime(InvoiceMapper.ApproveResult.APPROVE).isEmpty());
    }

    @Test
    public void createAndSubmitAnOvertimeRequest() throws Exception {
        WorkOverTimeActivity list = start(WorkOverTimeActivity.class, new Bundle());
        // Tapping submit starts the form, which follow opens.
        click(list, R.id.rl_submit_workovertime);
        CreateWorkOTActivity form = follow(list, CreateWorkOTActivity.class);
        click(form, R.id.rl_create_workot_start);
        // Each onDateSet call comes right after a tap on the matching row, so the form applies the
        // date to that row's field.
        form.onDateSet(null, new Date(START), null, null, null);
        click(form, R.id.rl_create_workot_end);
        form.onDateSet(null, new Date(START + 3 * 3600000L), null, null, null);
        // The form derives the duration itself: START to START + 10,800,000 ms is three hours,
        // shown as "3.0".
        assertEquals("3.0", ((EditText) form.findViewById(R.id.et_create_workot_longtime)).getText().toString());
        click(form, R.id.rl_doubleholidays);
        chooseInMenu(1);
        click(form, R.id.rl_accounting);
        chooseInMenu(1);
        ((EditText) form.findViewById(R.id.et_create_workot_cause)).setText("Release night");
        GridView approvers = (GridView) form.findViewById(R.id.gridview_create_workot);
        // The approver grid's first cell is built straight from the adapter and its avatar
        // clicked, which opens the colleague picker answered by pickColleagues.
        approvers.getAdapter().getView(0, null, approvers).findViewById(R.id.button_avatar).performClick();
        pickColleagues(form, bob.getEasemobId());
        click(form, R.id.btn_save);
        // The form finishes only after a successful save, so the server query below sees the new
        // request.
        idleUntil(form::isFinishing);

        // Option 1 of the holidays menu is expected to set ifWeekend, and option 1 of the
        // accounting menu to give "Time off in lieu".
        WorkOverTimeDetail overtime = myOvertime(InvoiceMapper.ApproveResult.UNAPPROVE).get(0);
        assertEquals("Time off in lieu", overtime.getOverworkType());
        assertEquals(true, overtime.isIfWeekend());
        assertEquals(bob.getId(), overtime.getExecutorId());

        // The language is switched before the new form starts so it builds its menu in Chinese,
        // and reset to 0 before the assertion so a failed assert leaves the setting as it was.
        PreferenceUtil.getInstance(list).putInt("language_type", 1); // in Chinese, the menu is too
        CreateWorkOTActivity chinese = start(CreateWorkOTActivity.class, form(InvoiceMapper.OperationType.CREATE, null));
        click(chinese, R.id.rl_accounting);
        chooseInMenu(1);
        PreferenceUtil.getInstance(list).putInt("language_type", 0);
        assertEquals("调休", ((TextView) chinese.findViewById(R.id.tv_accounting)).getText().toString());
    }

    @Test
    public void followAndWithdrawAnOvertimeRequest() throws Exception {
        String uuid = submitOvertime(bob);
        // In query mode the withdraw button appears only after the details load, so the test waits
        // for it before tapping.
        CreateWorkOTActivity form = start(CreateWorkOTActivity.class, form(InvoiceMapper.OperationType.QUERY, uuid));
        idleUntil(() -> form.findViewById(R.id.btn_withdraw_bill).getVisibility() == View.VISIBLE);
        click(form, R.id.btn_query_status);
        // The status screen's node list loads asynchronously; two nodes are expected for this
        // request.
        WorkApproveStatusActivity status = follow(form, WorkApproveStatusActivity.class);
        ListView nodes = (ListView) status.findViewById(R.id.lv_work_approve_status);
        idleUntil(() -> rows(nodes) == 2);

        // Back on the form, a confirmed withdrawal closes it, and the server then reports apply
        // status 4.
        click(form, R.id.btn_withdraw_bill);
        clickInDialog(R.id.btn_dialog_positive);
        idleUntil(form::isFinishing);
        assertEquals(4, myOvertime(InvoiceMapper.ApproveResult.APPROVE).get(0).getApplyStatus());
    }

    @Test
    public void aFailedWithdrawalKeepsTheOvertimeFormOpen() throws Exception {
        // The form loads while the request is still pending, so its withdraw button is shown; the
        // approval below happens after that and leaves the form's state stale.
        String uuid = submitOvertime(bob);
        CreateWorkOTActivity form = start(CreateWorkOTActivity.class, form(InvoiceMapper.OperationType.QUERY, uuid));
        idleUntil(() -> form.findViewById(R.id.btn_withdraw_bill).getVisibility() == View.VISIBLE);
        logInAs(bob);
        ApiResult<String> approval = new ApiResult<>();
        approvalApi().approve(335, uuid, InvoiceMapper.ApproveAction.PASS.getCode(), "OK", approval);
        approval.await();
        logInAs(ann);

        click(form, R.id.btn_withdraw_bill);
        clickInDialog(R.id.btn_dialog_positive);
        // The refusal comes from the server reply, so the toast is polled rather than read at
        // once.
        idleUntil(() -> "This has been approved already and can't be withdrawn".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void approverPassesItOnAndTheNextOneApproves() throws Exception {
        String uuid = submitOvertime(bob);
        logInAs(bob);
        // In approve mode the test waits for both the button and the applicant's name, so the
        // details are loaded before the tap.
        CreateWorkOTActivity form = start(CreateWorkOTActivity.class, form(InvoiceMapper.OperationType.APPROVE, uuid));
        idleUntil(() -> form.findViewById(R.id.btn_workot_approve).getVisibility() == View.VISIBLE
                && ((TextView) form.findViewById(R.id.tv_create_workot_name)).getText().length() > 0);
        // Approving opens the status screen; passing it on to cara there finishes that screen.
        click(form, R.id.btn_workot_approve);
        WorkApproveStatusActivity status = follow(form, WorkApproveStatusActivity.class);
        ListView nodes = (ListView) status.findViewById(R.id.lv_work_approve_status);
        idleUntil(() -> rows(nodes) == 2);
        click(status, R.id.btn_pass_to);
        pickColleagues(status, cara.getEasemobId());
        idleUntil(status::isFinishing);

        logInAs(cara);
        ApiResult<String> approval = new ApiResult<>();
        // cara is now the current approver, so her approval is accepted.
        approvalApi().approve(335, uuid, InvoiceMapper.ApproveAction.PASS.getCode(), "OK", approval);
        approval.await();
        ApiResult<List<ApprovalNode>> steps = new ApiResult<>();
        // Approval nodes are read through DaltazaSaasApi rather than the approval API used
        // elsewhere.
        DaltazaSaasApi.getInstance(RuntimeEnvironment.getApplication()).queryApprovalNodes(uuid, steps);
        List<ApprovalNode> list = steps.await();
        // The first node, bob's, must end with conclusion 3 after he passed it on, and the second
        // must belong to cara with conclusion 1 after her approval.
        assertEquals(3, list.get(0).getConclusion());
        assertEquals(cara.getId(), list.get(1).getExecutorId());
        assertEquals(1, list.get(1).getConclusion());
        logInAs(ann);
        // Back as the applicant, the request reports apply status 2.
        assertEquals(2, myOvertime(InvoiceMapper.ApproveResult.APPROVE).get(0).getApplyStatus());
    }

    @Test
    public void anEndBeforeTheStartIsRefused() throws Exception {
        // The end is set an hour before the start.
        CreateWorkOTActivity form = start(CreateWorkOTActivity.class, form(InvoiceMapper.OperationType.CREATE, null));
        click(form, R.id.rl_create_workot_start);
        form.onDateSet(null, new Date(START + 3600000L), null, null, null);
        click(form, R.id.rl_create_workot_end);
        form.onDateSet(null, new Date(START), null, null, null);
        // The toast is asserted straight after the tap with no waiting, so the form must refuse
        // without a server round trip.
        click(form, R.id.btn_save);
        assertEquals("The end is before the start", ShadowToast.getTextOfLatestToast());

        // The same reversed times sent straight to the API must also be refused by the server.
        ApiResult<String> refused = new ApiResult<>();
        approvalApi().createWorkOvertime("2030-05-11 13:00", "2030-05-11 09:00", "4", "Release", false, false,
                "Overtime pay", String.valueOf(bob.getId()), "", refused);
        // A status of 0 is treated as no reply yet, so the test polls until it changes; 1005 is
        // the code expected for this refusal.
        idleUntil(() -> refused.status != 0);
        assertEquals(1005, refused.status);
    }

    @Test
    public void onlyTheCurrentApproverMayDecide() throws Exception {
        // cara is not the request's approver, so her decision must be refused with status 1006.
        String uuid = submitOvertime(bob);
        logInAs(cara);
        ApiResult<String> refused = new ApiResult<>();
        approvalApi().approve(335, uuid, InvoiceMapper.ApproveAction.PASS.getCode(), "Me too", refused);
        idleUntil(() -> refused.status != 0);
        assertEquals(1006, refused.status);
    }
}
