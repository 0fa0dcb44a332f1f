/*
 * Shows a submitted advance repayment bill read-only. The base class loads the bill, and both
 * onSuccess and showBill lead to showDetail. showDetail fills the shared fields through base
 * setters, then the remark and the list of cash advances being repaid. The repayment section is
 * hidden until that list has entries, and the approval method row is hidden at the end.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.RepaymentAmountAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ApprovalTypeController;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.AdvanceInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BaseSubmitedBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SubmitedAdvanceRepaymentBillDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.List;

public class AdvanceRepaymentDetailActivity extends BaseBillDetailActivity<SubmitedAdvanceRepaymentBillDetail>  { @FieldIndex(index = R.id.ll_repayment_amount) private View repaymentLayout; @FieldIndex(index = R.id.lv_repayment_amount) private ListView repaymentListView; @FieldIndex(index = R.id.tv_subject_remark) private TextView remarkView;
                    private RepaymentAmountAdapter repaymentAdapter;

@Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); setContentView(R.layout.activity_advance_repayment_detail); }


@Override public void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    repaymentAdapter = new RepaymentAmountAdapter(this);
}

@Override
public void initData(Bundle savedInstanceState) {
    super.initData(savedInstanceState);
    setTitle(R.string.title_advance_repayment);
    repaymentListView.setFocusable(false);
    repaymentListView.setAdapter(repaymentAdapter);
    // Stays hidden until showDetail finds at least one cash advance.
    repaymentLayout.setVisibility(View.GONE);
}

@Override
public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        }

@Override public void onSuccess(Object object) {
        SubmitedAdvanceRepaymentBillDetail bill = (SubmitedAdvanceRepaymentBillDetail) object;
        showDetail(bill);
        }

/**
 * Overriding the base hook routes base calls to showDetail as well.
 */
@Override public void showBill(SubmitedAdvanceRepaymentBillDetail bill){ showDetail(bill); }

public void showDetail(SubmitedAdvanceRepaymentBillDetail bill){
        // Calls the base version directly, since calling showBill here would go through the
        // override back into showDetail.
        super.showBill(bill);
        super.setApplicant(bill.getProposer());
        super.setApplicationDepartment(bill.getDepartment());

        // The approval method is filled here but hidden at the end by hideApprovalMethod.
        super.setApprovalMethod(ApprovalTypeController.getInstance(this).getApprovalTypeName(bill.getApprovalType()));
        super.setAccountingDepartment(bill.getTallyDepartName());
        super.setProject(bill.getTallyProjectName());

        remarkView.setText(bill.getRemark());
        List<AdvanceInfo> cashAdvances=bill.getCashAdvances();
        // Cleared first, so reloading replaces the rows instead of appending them; a null list
        // leaves it empty and hides the section.
        repaymentAdapter.clear();
        if(cashAdvances!=null){
            repaymentAdapter.addAll(cashAdvances);
            }
        if(repaymentAdapter.getCount()==0){
            repaymentLayout.setVisibility(View.GONE);
        }else{
            repaymentLayout.setVisibility(View.VISIBLE);
        }
        updateBillTime(bill.getCreatedBy(),bill.getCreatedOn());

        hideApprovalMethod();
        }
}
