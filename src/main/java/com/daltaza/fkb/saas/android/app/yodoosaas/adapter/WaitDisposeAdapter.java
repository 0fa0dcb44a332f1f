/*
 * Lists BillWaitList bills awaiting follow-up as timeline rows and opens the matching create
 * screen when a row's action label is tapped. setMode chooses which expense type the list shows
 * and must be called before rows are bound, because getView and the click handler both switch on
 * it. For daily and travel applications the bill is passed on as JSON under "billapplication"; for
 * cash repayment it is first wrapped as a one-element ClaimCashAdvanceBill list and passed under
 * "cash_advance". Category icon and name come from BillCateController by bill type.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AdvanceRepaymentBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DailyExpensesClaimBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelExpensesClaimBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillWaitList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ClaimCashAdvanceBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 待处理单据适配器
 */
public class WaitDisposeAdapter extends ArrayAdapter<BillWaitList> {
    /**
     * Used for strings and category lookups, and cast to BaseActivity to start screens, so it must
     * be a BaseActivity.
     */
    private Context context;
    /**
     * Unset until setMode is called; switching on a null enum throws NullPointerException, so
     * binding before setMode fails.
     */
    private InvoiceMapper.ExpenseType mode;

    public WaitDisposeAdapter(Context context) {
        // getView inflates its own layout, so the resource value passed to ArrayAdapter is not
        // used for inflation.
        super(context, 1);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WaitBillViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_wait_dispose, null);
            holder = new WaitBillViewHolder();

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tvWaitDispose = (TextView) convertView.findViewById(R.id.tv_wait_dispose);

            convertView.setTag(holder);
        } else {
            holder = (WaitBillViewHolder) convertView.getTag();
        }

        // Row 0 has no top line and only the last row shows a bottom line; both are set on every
        // bind because rows are recycled.
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean isLast = position == getCount() - 1;
        holder.lineBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);
        BillWaitList bill = getItem(position);

        int type = bill.getType();
        bill.getBillApprovalStatus();
        BillStatusManager.create(getContext());
        BillCate cate = BillCateController.getInstance(getContext()).getCate(type);
        // The update time is read as epoch milliseconds and formatted to minute precision.
        Date date = new Date(bill.getUpdateOn());
        String day = CommonConstants.minuteFormat.format(date);

        holder.ivIcon.setImageResource(cate.getIcon());
        holder.tvDate.setText(day);

        holder.tvType.setText(bill.getRemark());

        // Application modes show the category name with the expense action label; cash repayment
        // shows the bill's cash advance text with the next-step label; other modes set neither
        // text, leaving whatever a recycled row held.
        switch (mode) {
            case DAILY_EXPENSES_APPLICATION:
            case TRAVEL_APPLICATION:
                holder.tvName.setText(cate.getName());
                holder.tvWaitDispose.setText(context.getString(R.string.label_goto_expense));
                break;
            case CASH_REPAYMENT:
                holder.tvWaitDispose.setText(context.getString(R.string.lable_goto_next));
                holder.tvName.setText(bill.getCashAdvances());
                break;
            default:
                break;
        }

        // The bill is looked up again by position when tapped, so it reflects the adapter contents
        // at click time rather than at bind time.
        holder.tvWaitDispose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillWaitList waitBill = getItem(position);
                Bundle bundle = new Bundle();
                BaseActivity activity = (BaseActivity) context;

                // Each case serializes the data with JsonUtils and opens the create screen for
                // that mode; other modes do nothing on tap.
                switch (mode) {
                    case DAILY_EXPENSES_APPLICATION:
                        bundle.putString("billapplication", JsonUtils.toJson(waitBill));
                        activity.openActivity(DailyExpensesClaimBillCreateActivity.class, bundle);
                        break;
                    case TRAVEL_APPLICATION:
                        bundle.putString("billapplication", JsonUtils.toJson(waitBill));
                        activity.openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
                        break;
                    case CASH_REPAYMENT:
                        // The repayment screen receives a list even though it holds exactly one
                        // entry built from this bill.
                        bundle.putString("cash_advance", JsonUtils.toJson(buildCashAdvances(waitBill)));
                        activity.openActivity(AdvanceRepaymentBillCreateActivity.class, bundle);
                        break;
                    default:
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * 设置单据类型
     *
     * @param mode ExpenseType
     */
    public void setMode(InvoiceMapper.ExpenseType mode) {
        this.mode = mode;
    }

    /**
     * Copies the bill's uuid, update time and remark and the category's name and icon into a new
     * ClaimCashAdvanceBill and returns it as a one-element list.
     */
    private List<ClaimCashAdvanceBill> buildCashAdvances(BillWaitList waitBill) {
        List<ClaimCashAdvanceBill> advances = new ArrayList<>();
        int type = waitBill.getType();
        BillCate cate = BillCateController.getInstance(context).getCate(type);
        ClaimCashAdvanceBill advance = new ClaimCashAdvanceBill();
        advance.setId(waitBill.getUuid());
        advance.setUpdatedOn(waitBill.getUpdatedOn());
        advance.setRemark(waitBill.getRemark());
        advance.setTypeName(cate.getName());
        advance.setIcon(cate.getIcon());
        advances.add(advance);
        return advances;
    }

    /**
     * Holds the row's view references so findViewById runs once per inflated row.
     */
    static class WaitBillViewHolder {
        /**
         * 票据类型icon
         */
        ImageView ivIcon;
        /**
         * 顶线
         */
        View lineTop;
        /**
         * 底线
         */
        View lineBottom;
        /**
         * 票据日期
         */
        TextView tvDate;
        /**
         * 类别名称
         */
        TextView tvName;
        /**
         * 备注信息
         */
        TextView tvType;
        /**
         * 待处理操作按钮
         */
        TextView tvWaitDispose;
    }
}
