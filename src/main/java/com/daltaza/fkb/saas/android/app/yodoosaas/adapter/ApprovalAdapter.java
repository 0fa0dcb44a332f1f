/*
 * Shows approval bills in one row layout and tracks a multi-selection of them by uuid. getView
 * fills each row according to the bill's numeric type. It also records every uuid it binds, with
 * its type, in allUuids and allTypes in the order rows are first drawn. The checkbox adds or
 * removes the row's uuid and type in selectedUuids and selectedTypes, then redraws the list.
 * selectAll copies the recorded uuids into the selection, so only bills whose rows have already
 * been bound can be selected that way. mode and checkable decide whether a row shows its checkbox
 * or its detail link, and the detail link passes the bill to itemClickListener.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.AdvancesAmountData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CashAdvance;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FormatCostBudget;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApprovalAdapter extends ArrayAdapter<BusinessBillList> {

    private Context context;
    /**
     * Each selected uuid appears once; callers read this live list through getSelectedUuids.
     */
    private List<String> selectedUuids;
    /**
     * allUuids and allTypes are appended in the same step, so index i of both describes the same
     * bill as long as they are cleared together.
     */
    private List<String> allUuids;
    /**
     * selectedTypes holds one type string per selected bill and may repeat: selecting two type 4
     * bills gives ["4", "4"].
     */
    private List<String> selectedTypes;
    private List<String> allTypes;
    /**
     * Only mode 0 has meaning in getView: with checkable the checkbox shows, without it the detail
     * layout shows; any other mode hides both.
     */
    public int mode;
    public boolean checkable;
    public ItemClickListener itemClickListener;

    public ApprovalAdapter(BaseActivity context) {
        // The resource argument is never inflated, because getView inflates adapter_approval_item
        // itself.
        super(context, 1);
        selectedUuids = new ArrayList<>();
        allUuids = new ArrayList<>();
        selectedTypes = new ArrayList<>();
        allTypes = new ArrayList<>();
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApprovalViewHolder holder;
        // Rows are recycled, so every view the holder reaches must be set again below for the
        // current bill.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.adapter_approval_item, null);
            holder = new ApprovalViewHolder();
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type_icon);
            holder.typeCreateName = (TextView) convertView.findViewById(R.id.tv_type_create_name);
            holder.createDate = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_date); //申请时间
            holder.selectCheckBox = (CheckedTextView) convertView.findViewById(R.id.cbox_adapter_approval_item); //选择
            holder.createIcon = (ImageView) convertView.findViewById(R.id.iv_create_icon); //头像

            holder.name1Layout = (LinearLayout) convertView.findViewById(R.id.lay_adapter_approval_item_name1);
            holder.name1 = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_name1);
            holder.value1 = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_value1);
            holder.otaskType = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_otask_type);

            holder.name2Layout = (LinearLayout) convertView.findViewById(R.id.lay_adapter_approval_item_name2);
            holder.name2 = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_name2);
            holder.value2 = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_value2);
            holder.remark = (TextView) convertView.findViewById(R.id.tv_adapter_approval_item_remark);

            holder.item3Layout = (LinearLayout) convertView.findViewById(R.id.lay_item3);
            holder.businessTripExpense = (TextView) convertView.findViewById(R.id.tv_business_trip_expense);
            convertView.setTag(holder);
        } else {
            holder = (ApprovalViewHolder) convertView.getTag();
        }
        // With three rows, row 0 has no top line, and only row 2 shows the bottom line.
        holder.lineTop.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
        holder.lineBottom.setVisibility((position == getCount() - 1) ? View.VISIBLE : View.GONE);

        final BusinessBillList item = getItem(position);
        final int type = item.getType();
        final String uuid = item.getUuid();
        String createName = item.getTypeName();
        // getUpdateOn is read as milliseconds since the epoch, which is what the Date(long)
        // constructor expects.
        final Date date = new Date(item.getUpdateOn());
        String creatTime = CommonConstants.minuteFormat.format(date);
        holder.createDate.setText(creatTime);
        //加载头像
        UserRepository hxDb = UserRepository.getInstance(getContext());
        // The cast holds because the constructor only accepts a BaseActivity. The avatar is looked
        // up by a chat id built from the creator's id.
        AvatarLoader.loadUserAvatarByEasemobId((BaseActivity) getContext(),
                hxDb.makeChatId(item.getCreateBy()), holder.createIcon);
        //备注
        holder.remark.setText(item.getRemark());

        // INVISIBLE keeps the checkbox's space when hidden, so text stays aligned whether or not
        // selection is on; the detail layout uses GONE instead.
        holder.selectCheckBox.setVisibility(mode == 0 && checkable ? View.VISIBLE : View.INVISIBLE);
        holder.item3Layout.setVisibility(mode == 0 && !checkable ? View.VISIBLE : View.GONE);
        //审批单
        holder.typeCreateName.setText(context.getString(R.string.value_type_create_name, createName, item.getProposer()));

        // All three texts are built for every row, though each type shows at most two. Each is
        // null when its source list is null, and setText(null) shows empty text.
        String budget = formatCostBudgets(item.getFormatCostBudget());
        String cashAdvance = formatCashAdvances(item.getCashAdvance());
        String moneyCountMore = formatAmounts(item.getAmountDatas());

        // A type with no case, such as 2, reaches default and changes nothing, so its recycled row
        // keeps the icon, labels and visibility of the bill last bound to it. A new case must set
        // every one of these views.
        switch (type) {
            case 0: //预算
                holder.typeIcon.setImageResource(R.drawable.z0type);
                holder.name2Layout.setVisibility(View.VISIBLE);
                holder.otaskType.setVisibility(View.GONE);
                holder.name1.setText(context.getString(R.string.lable_item_name_budget));
                holder.name2.setText(context.getString(R.string.lable_item_name_yuzhi));
                holder.value1.setText(budget);
                holder.value2.setText(cashAdvance);
                break;

            case 1: //预支
                holder.typeIcon.setImageResource(R.drawable.z1type);
                // Only value1 is shown for this type, so hiding name2Layout is enough and value2
                // is left as it was.
                holder.name2Layout.setVisibility(View.GONE);
                holder.otaskType.setVisibility(View.GONE);
                holder.name1.setText(context.getString(R.string.lable_item_name_yuzhi));
                holder.value1.setText(cashAdvance);
                break;
            case 3: //单据
                holder.typeIcon.setImageResource(R.drawable.z3type);
                holder.name2Layout.setVisibility(View.GONE);
                holder.otaskType.setVisibility(View.GONE);
                holder.name1.setText(context.getString(R.string.lable_item_name_bxamount));
                holder.value1.setText(moneyCountMore);
                break;
            case 4: //报销
                holder.typeIcon.setImageResource(R.drawable.z4type);
                holder.name2Layout.setVisibility(View.GONE);
                holder.otaskType.setVisibility(View.GONE);
                holder.name1.setText(context.getString(R.string.lable_item_name_bxamount));
                holder.value1.setText(moneyCountMore);
                break;
            case 5: //预算审批
                holder.typeIcon.setImageResource(R.drawable.z5type);
                holder.name2Layout.setVisibility(View.VISIBLE);
                holder.otaskType.setVisibility(View.GONE);
                holder.name1.setText(context.getString(R.string.lable_item_name_budget));
                holder.name2.setText(context.getString(R.string.lable_item_name_yuzhi));
                holder.value1.setText(budget);
                holder.value2.setText(cashAdvance);
                break;
            case 6: //长时间
                holder.typeIcon.setImageResource(R.drawable.z6type);
                holder.name2Layout.setVisibility(View.GONE);
                holder.otaskType.setVisibility(View.VISIBLE);
                holder.name1.setText(context.getString(R.string.lable_leave_longtime));
                holder.value1.setText(item.getTimeSpanM());
                holder.otaskType.setText(item.getLeveaType());
                break;
            case 7: //加班
                holder.typeIcon.setImageResource(R.drawable.z7type);
                holder.name2Layout.setVisibility(View.GONE);
                holder.otaskType.setVisibility(View.VISIBLE);
                holder.name1.setText(context.getString(R.string.lable_item_name_ottime));
                holder.value1.setText(item.getTimeSpanM());
                // Setting null when the day is not a legal holiday clears any label left by a
                // recycled row.
                holder.otaskType.setText(item.isIfLegalHoliday() ? context.getString(R.string.lable_holiday) : null);
                break;
            case 14: //加签任务
                holder.typeIcon.setImageResource(R.drawable.work_img_sign);
                holder.name2Layout.setVisibility(View.GONE);
                holder.otaskType.setVisibility(View.GONE);
                holder.name1.setText(context.getString(R.string.label_add_sign_tiem));
                // The sign time is shown in the same minute format as the row's date.
                holder.value1.setText(CommonConstants.minuteFormat.format(new Date(item.getSignTime())));
                break;
            default:
                break;
        }

        // The uuid and type are recorded the first time the row is bound; contains scans the list,
        // so each bind costs time linear in the number of bills seen.
        if (!allUuids.contains(uuid)) {
            allUuids.add(uuid);
            allTypes.add(String.valueOf(type));
        }
        // The checked state is recomputed on every bind, because a recycled checkbox would
        // otherwise keep another bill's state.
        holder.selectCheckBox.setChecked(selectedUuids != null && selectedUuids.contains(uuid));
        // The listener is replaced on each bind, so it always captures this row's uuid and type.
        holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedUuids.contains(uuid)) {
                    selectedUuids.remove(uuid);
                    // This removes the first matching type string, not one tied to this uuid.
                    // After selecting two type 4 bills and unselecting one, one "4" is left, so
                    // the counts per type stay right.
                    selectedTypes.remove(String.valueOf(type));
                } else {
                    selectedUuids.add(uuid);
                    selectedTypes.add(String.valueOf(type));
                }
                // Redrawing updates the checkbox through the setChecked call above.
                notifyDataSetChanged();
            }
        });
        holder.businessTripExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
        return convertView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * 选中的业务单uuid列表
     */
    public List<String> getSelectedUuids() {
        // This returns the field itself, so the caller sees later changes and can change the
        // selection.
        return selectedUuids;
    }

    /**
     * 清除全部选中
     */
    public void clearSelection() {
        // This also forgets the seen uuids but not allTypes, so clearSelectedTypes must be called
        // with it (as selectAll(false) does) to keep allUuids and allTypes index-aligned.
        selectedUuids.clear();
        allUuids.clear();
    }

    public List<String> getSelectedTypes() {
        return selectedTypes;
    }

    public void clearSelectedTypes() {
        selectedTypes.clear();
        allTypes.clear();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class ApprovalViewHolder {
        View lineTop;
        View lineBottom;
        ImageView createIcon; //创建者头像
        TextView createDate; //申请时间
        CheckedTextView selectCheckBox; //选择框
        TextView name1;
        TextView value1;
        TextView name2;
        TextView value2;
        ImageView typeIcon;

        TextView typeCreateName; //审批名称
        LinearLayout name1Layout;
        LinearLayout name2Layout;
        TextView otaskType; //加班abc 或 长时间事假,病假

        TextView remark; //备注
        LinearLayout item3Layout;
        TextView businessTripExpense;//明细
    }

    /**
     * 将预算格式化成 AAAA 1000,BB 20 的格式
     */
    private String formatCostBudgets(List<FormatCostBudget> costBudgets) {
        // A null list gives null, and an empty list gives an empty string.
        if (costBudgets == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < costBudgets.size(); i++) {
            if (i != 0) {
                text.append(",");
            }
            FormatCostBudget budget = costBudgets.get(i);
            text.append(budget.getCode());
            text.append(" ");
            // Unlike the two formatters below, the amount is appended as is, without moneyFormat.
            text.append(budget.getAmount());
        }
        return text.toString();
    }

    /**
     * 将预支格式化成 CNY 1,000.00,BB 20.22 的格式
     */
    private String formatCashAdvances(List<CashAdvance> cashAdvances) {
        if (cashAdvances == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < cashAdvances.size(); i++) {
            if (i != 0) {
                text.append(",");
            }
            CashAdvance advance = cashAdvances.get(i);
            text.append(advance.getCurrency());
            text.append(" ");
            // moneyFormat adds grouping and decimals to the amount; for the output shape see the
            // method's comment above.
            text.append(CommonConstants.moneyFormat.format(advance.getAmount()));
        }
        return text.toString();
    }

    /**
     * 将预报销格式化成 CNY 1,000.00,AB 20.22 的格式
     */
    private String formatAmounts(List<AdvancesAmountData> amounts) {
        if (amounts == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < amounts.size(); i++) {
            if (i != 0) {
                text.append(",");
            }
            AdvancesAmountData advancesAmountData = amounts.get(i);
            text.append(advancesAmountData.getCode());
            text.append(" ");
            text.append(CommonConstants.moneyFormat.format(advancesAmountData.getAmount()));
        }
        return text.toString();
    }

    /**
     * With three seen bills [a, b, c] of types [0, 4, 4] and b already selected, select-all gives
     * selection [b, a, c] with types [4, 0, 4]. Bills never bound by getView are not included.
     */
    public void selectAll(boolean isSelect) {
        if (isSelect) {
            for (int i = 0; i < allUuids.size(); i++) {
                String id = allUuids.get(i);
                if (!selectedUuids.contains(id)) {
                    selectedUuids.add(id);
                    // The bound check skips the type when allTypes has been cleared on its own and
                    // is now shorter than allUuids.
                    if (i < allTypes.size()) {
                        selectedTypes.add(allTypes.get(i));
                    }
                }
            }
        } else {
            // Unselecting all also clears the seen lists; getView fills them again as rows are
            // redrawn by the notify below.
            clearSelectedTypes();
            clearSelection();
        }
        notifyDataSetChanged();
    }

    /**
     * Called by the detail link with the bill of the tapped row.
     */
    public interface ItemClickListener {

        void onItemClick(BusinessBillList list);
    }
}
