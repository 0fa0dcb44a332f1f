package com.daltaza.fkb.saas.android.app.yodoosaas.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AdvanceRepaymentBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AdvanceRepaymentDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillDetailActivity.LookType;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CashAdvanceBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CashAdvanceBillDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DailyExpensesApplicationBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DailyExpensesApplicationDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DailyExpensesClaimBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DailyExpensesClaimDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelApplicationBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelApplicationDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelExpensesClaimBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelExpensesClaimDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;

import java.util.Arrays;
import java.util.List;

/**
 * Bill categories (name, icon and type code) and the screens that create, edit and show each
 * kind of bill.
 */
public class BillCateController {

    /**
     * Bill categories. The code is the bill type the server uses, the same as in
     * InvoiceMapper.ExpenseType; the names are R.array.bill_type_name at that index.
     */
    public enum BillCateType {
        TRAVEL_APPLICATION(0, R.drawable.img_business_application_form,
                TravelApplicationBillCreateActivity.class, TravelApplicationDetailActivity.class),
        CASH_ADVANCE(1, R.drawable.img_cash_advance,
                CashAdvanceBillCreateActivity.class, CashAdvanceBillDetailActivity.class),
        ADVANCE_REPAYMENT(2, R.drawable.img_advance_repayment,
                AdvanceRepaymentBillCreateActivity.class, AdvanceRepaymentDetailActivity.class),
        TRAVEL_EXPENSES_CLAIM(3, R.drawable.img_travel_expense_reimbursement,
                TravelExpensesClaimBillCreateActivity.class, TravelExpensesClaimDetailActivity.class),
        DAILY_EXPENSES_CLAIM(4, R.drawable.img_daily_expense_report,
                DailyExpensesClaimBillCreateActivity.class, DailyExpensesClaimDetailActivity.class),
        DAILY_EXPENSES_APPLICATION(5, R.drawable.img_daily_expense_application_form,
                DailyExpensesApplicationBillCreateActivity.class, DailyExpensesApplicationDetailActivity.class);

        private int value;
        private int icon;
        private Class<?> createActivity;
        private Class<?> detailActivity;

        BillCateType(int value, int icon, Class<?> createActivity, Class<?> detailActivity) {
            this.value = value;
            this.icon = icon;
            this.createActivity = createActivity;
            this.detailActivity = detailActivity;
        }

        public int getValue() {
            return value;
        }

        public int getCode() {
            return value;
        }
    }

    private static BillCateController instance;
    private SparseArray<BillCate> cates = new SparseArray<>();

    private BillCateController(Context context) {
        String[] names = context.getResources().getStringArray(R.array.bill_type_name);
        for (BillCateType type : BillCateType.values()) {
            BillCate cate = new BillCate();
            cate.setCate(type.value);
            cate.setName(names[type.value]);
            cate.setIcon(type.icon);
            cates.put(type.value, cate);
        }
    }

    public static synchronized BillCateController getInstance(Context context) {
        if (instance == null) {
            instance = new BillCateController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null for a type that is no bill category.
     */
    public BillCateType getCateType(int type) {
        for (BillCateType cateType : BillCateType.values()) {
            if (cateType.value == type) {
                return cateType;
            }
        }
        return null;
    }

    public BillCateType getBillCateType(int type) {
        return getCateType(type);
    }

    /**
     * Returns null for a type that is no bill category.
     */
    public BillCate getBillCate(int type) {
        return cates.get(type);
    }

    public BillCate getCate(int type) {
        return getBillCate(type);
    }

    public BillCate getById(int type) {
        return getBillCate(type);
    }

    /**
     * The claims an expense can be filed into: travel claim first, daily claim second (the
     * order BillTypeDialog's positions rely on).
     */
    public List<BillCate> getBillCates() {
        return Arrays.asList(getBillCate(BillCateType.TRAVEL_EXPENSES_CLAIM.value),
                getBillCate(BillCateType.DAILY_EXPENSES_CLAIM.value));
    }

    /**
     * Opens a saved, unsubmitted bill in its create screen, which loads it by type and uuid.
     */
    public void openBill(BaseActivity activity, BusinessBillList bill) {
        BillCateType type = getCateType(bill.getType());
        if (type == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt("type", bill.getType());
        bundle.putString("uuid", bill.getUuid());
        bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.UPDATE);
        activity.openActivity(type.createActivity, bundle);
    }

    public void openBillDetail(BaseActivity activity, BusinessBillList bill, LookType lookType) {
        openBillDetail(activity, bill, lookType, null);
    }

    /**
     * Opens the detail screen of a listed bill; args (copied) may add e.g. "status". The bill goes
     * along as "object" for the status screen.
     */
    public void openBillDetail(BaseActivity activity, BusinessBillList bill, LookType lookType, Bundle args) {
        Bundle bundle = args == null ? new Bundle() : new Bundle(args);
        bundle.putSerializable("object", bill);
        openBill(activity, bill.getType(), bill.getUuid(), bill.getCreateOn(), bill.getCreateBy(),
                bill.getBillApprovalStatus(), lookType, bundle);
    }

    /**
     * Opens the detail screen of a bill of the given type; other types open nothing. The detail
     * screen loads the bill, its approval status included, by type and uuid, so approvalStatus is
     * not passed on.
     */
    public void openBill(BaseActivity activity, int type, String uuid, long time, int createBy,
                         int approvalStatus, LookType lookType, Bundle args) {
        BillCateType cateType = getCateType(type);
        if (cateType == null) return;
        Bundle bundle = args == null ? new Bundle() : args;
        bundle.putInt("type", type);
        bundle.putString("uuid", uuid);
        bundle.putLong("time", time);
        bundle.putInt("createBy", createBy);
        bundle.putSerializable("lookType", lookType);
        activity.openActivity(cateType.detailActivity, bundle);
    }
}
