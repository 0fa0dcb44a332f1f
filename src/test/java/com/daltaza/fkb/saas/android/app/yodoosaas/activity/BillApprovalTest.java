/*
 * Tests the bill approval workflow across users. Helpers create bills through DaltazaSaasApi as
 * the logged-in user; logInAs then switches to the approver, who acts through ApprovalActivity,
 * BillStatusActivity and the screens they open. Outcomes are read back through the API: the
 * approval list for a given status, and the approval nodes of one bill. Activities are opened
 * either from extras built here, as the approval list would send them, or by following the
 * launches a click produced.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ApprovalActivity.ApprovalStatus;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillDetailActivity.LookType;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.AdvanceInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ApprovalNode;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillBook;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DailyExpenseClaimBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Approving bills, leave and overtime requests of colleagues. */
@RunWith(RobolectricTestRunner.class)
public class BillApprovalTest extends ApprovalTestCase {

    /**
     * Each call fetches the instance bound to the current Robolectric application.
     */
    private static DaltazaSaasApi saasApi() {
        return DaltazaSaasApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The logged-in user submits a cash advance that the approver decides on; answers its uuid. */
    private static String submitCashAdvance(User approver, String remark) throws Exception {
        // Builds a single 300 CNY advance for the Sales department. applyUserIds names the
        // approver by numeric id written as a string. The save runs as the logged-in user, and its
        // answer, the bill's uuid, is returned.
        AdvanceInfo advance = new AdvanceInfo();
        advance.setAmount(300);
        advance.setCurrency("CNY");
        CashAdvanceBill bill = new CashAdvanceBill();
        bill.setCashAdvances(Collections.singletonList(advance));
        bill.setTallyDepartName("Sales");
        bill.setRemark(remark);
        bill.setApplyUserIds(String.valueOf(approver.getId()));
        bill.setBillApprovalStatus(1);
        ApiResult<String> uuid = new ApiResult<>();
        saasApi().saveCashAdvance(bill, uuid);
        return uuid.await();
    }

    private static List<BusinessBillList> approvals(ApprovalStatus status) throws Exception {
        ApiResult<List<BusinessBillList>> bills = new ApiResult<>();
        // A start time of its own keeps the api's page-1 cache (kept per filter) out of the answer.
        saasApi().queryApprovalBusinessBills(status, 1, 20, "", "", "", System.nanoTime() % 100000 + 1, 0, bills);
        return bills.await();
    }

    /**
     * Tests read index 0 as the approver's decision: conclusion 1 after agreeing and 2 after
     * refusing.
     */
    private static List<ApprovalNode> steps(String uuid) throws Exception {
        ApiResult<List<ApprovalNode>> nodes = new ApiResult<>();
        saasApi().queryApprovalNodes(uuid, nodes);
        return nodes.await();
    }

    /** The status screen of a bill, opened as the approval list opens it. */
    private static BillStatusActivity status(String uuid, User creator, LookType look) {
        // lookType chooses between the approver's view (APPROVAL) and a plain progress view
        // (COMMON). createBy passes the creator's numeric id.
        Bundle extras = new Bundle();
        extras.putSerializable("lookType", look);
        extras.putSerializable("status", ApprovalStatus.STATUS_WAIT_APPROVAL);
        extras.putInt("type", 1);
        extras.putString("uuid", uuid);
        extras.putInt("createBy", creator.getId());
        return start(BillStatusActivity.class, extras);
    }

    /**
     * Waits until the list shows exactly the given number of rows; 0 is used to wait for the list
     * to empty.
     */
    private static ListView approvalList(android.app.Activity activity, int rows) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.lv_approval);
        idleUntil(() -> rows(list) == rows);
        return list;
    }

    @Test
    public void browseApprovalsWithAFilter() throws Exception {
        // bob files three bills for ann: a cash advance, a leave request of "8", and an expense
        // claim.
        logInAs(bob);
        submitCashAdvance(ann, "Taxi money");
        submitLeave(ann, "8");
        ApiResult<ExpensesList> record = new ApiResult<>();
        // An office-supplies expense of 80 CNY; its id becomes the claim's one BillBook.
        saasApi().saveOfficeSuppliesBasebill(new JSONObject().put("amount", 80).put("currency", 1).put("currencyCode", "CNY"),
                System.currentTimeMillis(), "Ink", "1", null, record);
        BillBook book = new BillBook();
        book.setId(record.await().getId());
        DailyExpenseClaimBill claim = new DailyExpenseClaimBill();
        claim.setBillBooks(Collections.singletonList(book));
        claim.setCashAdvanceBills(new ArrayList<>());
        claim.setApprovalType(1);
        claim.setPayType("1");
        claim.setTallyDepartName("Sales");
        claim.setApplyUserIds(String.valueOf(ann.getId()));
        claim.setBillApprovalStatus(1);
        ApiResult<String> claimed = new ApiResult<>();
        saasApi().saveDailyExpenseClaim(claim, claimed);
        claimed.await();
        logInAs(ann);
        ApprovalActivity approval = start(ApprovalActivity.class, new Bundle());
        // The list holds all three bills.
        ListView all = approvalList(approval, 3);
        // the claim, newest, shows its amount
        assertEquals(4, ((BusinessBillList) all.getItemAtPosition(all.getHeaderViewsCount())).getType());
        // getItemAtPosition counts header views, hence the offset used above. The first row shows
        // the amount 80 as "CNY 80.00".
        assertEquals("CNY 80.00", ((TextView) row(all, 0).findViewById(R.id.tv_adapter_approval_item_value1)).getText().toString());

        approval.getRightImageButton().performClick();
        // The filter screen is started for a result. Its intent is used both to build the screen
        // and, later, to match the result.
        Intent filterIntent = shadowOf(approval).getNextStartedActivityForResult().intent;
        BillFilterActivity filter = org.robolectric.Robolectric.buildActivity(BillFilterActivity.class, filterIntent).setup().get();
        click(filter, R.id.ctv_bill_filter_ask);
        click(filter, R.id.btn_bill_filter_confirm);
        assertTrue(filter.isFinishing());
        // Delivers the filter's choices back to the approval list.
        shadowOf(approval).receiveResult(filterIntent, RESULT_OK, shadowOf(filter).getResultIntent());
        ListView list = approvalList(approval, 1);
        // After filtering, one row of type 6 remains.
        assertEquals(6, ((BusinessBillList) list.getItemAtPosition(list.getHeaderViewsCount())).getType());
    }

    @Test
    public void approverRejectsABill() throws Exception {
        // The bill is submitted to bob before the test switches to his login.
        String uuid = submitCashAdvance(bob, "Hotel deposit");
        logInAs(bob);
        ApprovalActivity approval = start(ApprovalActivity.class, new Bundle());
        ListView list = approvalList(approval, 1);
        row(list, 0).findViewById(R.id.tv_business_trip_expense).performClick();
        BillStatusActivity status = follow(approval, BillStatusActivity.class);
        click(status, R.id.btn_refuse);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("No receipts");
        clickInDialog(R.id.btn_sure);
        idleUntil(status::isFinishing);

        // The refused bill now appears in bob's STATUS_APPROVED list.
        assertEquals(1, approvals(ApprovalStatus.STATUS_APPROVED).size());
        // The first node records conclusion 2, with the reason typed in the dialog.
        assertEquals(2, steps(uuid).get(0).getConclusion());
        assertEquals("No receipts", steps(uuid).get(0).getApproval());
    }

    @Test
    public void batchApproveSeveralBills() throws Exception {
        batchApprove(false);
    }

    /** Ticking one bill and then "all" approves each bill once. */
    @Test
    public void batchApproveAfterTickingOne() throws Exception {
        batchApprove(true);
    }

    /**
     * Both bills come from bob to ann. Each row view is built, and the first is ticked only when
     * tickFirstBefore is set.
     */
    private void batchApprove(boolean tickFirstBefore) throws Exception {
        logInAs(bob);
        String first = submitCashAdvance(ann, "Trip to Xi'an");
        String second = submitCashAdvance(ann, "Trip to Wuhan");
        logInAs(ann);
        ApprovalActivity approval = start(ApprovalActivity.class, new Bundle());
        ListView list = approvalList(approval, 2);
        for (int i = 0; i < 2; i++) {
            android.view.View row = row(list, i);
            if (i == 0 && tickFirstBefore) {
                row.findViewById(R.id.cbox_adapter_approval_item).performClick();
            }
        }
        // Ticks "all", then agrees for every ticked bill.
        click(approval, R.id.cbox_check_approval);
        click(approval, R.id.tv_approval_argee);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("Fine");
        // The reason dialog comes first, then a confirmation dialog.
        clickInDialog(R.id.btn_sure);
        clickInDialog(R.id.btn_dialog_positive);
        approvalList(approval, 0);
        // Both bills end with conclusion 1, one agreement each.
        assertEquals(1, steps(first).get(0).getConclusion());
        assertEquals(1, steps(second).get(0).getConclusion());
    }

    @Test
    public void passABillOnToAnotherApprover() throws Exception {
        String uuid = submitCashAdvance(bob, "Printer");
        logInAs(bob);
        BillStatusActivity status = status(uuid, ann, LookType.APPROVAL);
        click(status, R.id.btn_pass_to);
        // The pass-on popup offers both passing and informing; this picks passing.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pass_to).performClick();
        PassToUserActivity passTo = follow(status, PassToUserActivity.class);
        // The picker is expected to list one contact.
        idleUntil(() -> passTo.getContactAdapter().getCount() == 1);
        Intent picked = new Intent().putExtra("newmembers", new String[]{cara.getEasemobId()});
        // A new intent for PassToUserActivity matches the request, because intent matching ignores
        // extras. The result carries cara's id.
        shadowOf(status).receiveResult(new Intent(status, PassToUserActivity.class), RESULT_OK, picked);
        idleUntil(status::isFinishing);

        logInAs(cara);
        // As cara, the passed bill is first in the waiting list.
        assertEquals(uuid, approvals(ApprovalStatus.STATUS_WAIT_APPROVAL).get(0).getUuid());
    }

    @Test
    public void informColleaguesOfABill() throws Exception {
        String uuid = submitCashAdvance(bob, "Monitor");
        logInAs(bob);
        BillStatusActivity status = status(uuid, ann, LookType.APPROVAL);
        click(status, R.id.btn_pass_to);
        // Picks informing from the same popup, then chooses cara.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_inform_other).performClick();
        pickColleagues(status, cara.getEasemobId());
        idleUntil(() -> "Colleagues informed".equals(ShadowToast.getTextOfLatestToast()));

        logInAs(cara);
        // cara finds the bill under STATUS_INFORM.
        assertEquals(uuid, approvals(ApprovalStatus.STATUS_INFORM).get(0).getUuid());
    }

    @Test
    public void followABillsApprovalProgress() throws Exception {
        String uuid = submitCashAdvance(bob, "Desk");
        // a step still waiting shows no time
        ListView waiting = (ListView) status(uuid, ann, LookType.COMMON).findViewById(R.id.lv_bill_status);
        // Before bob decides, the status list has two rows, and the second row shows no time.
        idleUntil(() -> rows(waiting) == 2);
        assertEquals(android.view.View.GONE, row(waiting, 1).findViewById(R.id.tv_time).getVisibility());
        logInAs(bob);
        ApiResult<String> agreed = new ApiResult<>();
        // bob agrees through the API with the remark "OK".
        saasApi().submitApproval(uuid, null, com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager.BillStatus.AGREE, "OK", 0, agreed);
        agreed.await();
        logInAs(ann);
        BillStatusActivity status = status(uuid, ann, LookType.COMMON);
        ListView nodes = (ListView) status.findViewById(R.id.lv_bill_status);
        idleUntil(() -> rows(nodes) == 2);
        android.view.View row = row(nodes, 1);
        // The second row now names bob, reads "Approved" and shows its time.
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Approved", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.tv_time).getVisibility());
    }

    @Test
    public void workChatWithEveryoneOnABill() throws Exception {
        String uuid = submitCashAdvance(bob, "Chairs");
        BillStatusActivity status = status(uuid, ann, LookType.COMMON);
        status.getRightImageButton().performClick();
        // The "all" entry of the popup opens a group chat for the bill.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_all).performClick();
        idleUntil(() -> shadowOf(status).peekNextStartedActivity() != null);
        Intent chat = shadowOf(status).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String groupId = chat.getStringExtra("groupId");
        // The chat group created for the bill has two users: the submitter and bob.
        assertEquals(2, com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication.getInstance().getGroupMap().get(groupId).getUserCount());
    }

    @Test
    public void browseLeaveAndOvertimeApprovalsAndOpenOne() throws Exception {
        submitLeave(bob, "8");
        logInAs(bob);
        GeneralApprovalActivity approvals = start(GeneralApprovalActivity.class, new Bundle());
        ListView list = approvalList(approvals, 1);
        // Clicks the first data row, past any header views.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent form = shadowOf(approvals).getNextStartedActivity();
        assertEquals(CreateAskforleaveActivity.class.getName(), form.getComponent().getClassName());
        // The leave form opens in APPROVE mode, passed inside the "intent_bundle" extra.
        assertEquals(InvoiceMapper.FormOperation.APPROVE, form.getBundleExtra("intent_bundle").getSerializable("aflStatus"));
    }

    @Test
    public void aWithdrawnBillLeavesTheApproversList() throws Exception {
        String uuid = submitCashAdvance(bob, "Lamp");
        ApiResult<String> withdrawn = new ApiResult<>();
        // Withdraws the bill through backBillInfo with type 1.
        saasApi().backBillInfo(1, uuid, withdrawn);
        withdrawn.await();
        logInAs(bob);
        // The withdrawn bill no longer waits in bob's list.
        assertEquals(0, approvals(ApprovalStatus.STATUS_WAIT_APPROVAL).size());
    }

    /**
     * Short name for Activity.RESULT_OK (-1), used when answering started screens.
     */
    private static final int RESULT_OK = android.app.Activity.RESULT_OK;
}
