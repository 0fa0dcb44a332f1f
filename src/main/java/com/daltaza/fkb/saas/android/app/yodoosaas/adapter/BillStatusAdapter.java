/*
 * Renders an approval chain as a vertical timeline of ApprovalNode rows and can let the user pick
 * one or more approvers from it. getView binds each row from its node. When the node carries no
 * User, it looks up the executor in UserRepository. It gets the status text, colour, icon and
 * background from BillStatusManager, and looks at the previous node to decide whether this row is
 * the current step. Selection state lives in the adapter fields: setSelectionMode switches between
 * no selection, single selection (a user plus its row position) and multi-selection (a list of
 * executor ids). The row checkbox listeners update that state and call notifyDataSetChanged so
 * every visible row redraws its check mark.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ApprovalNode;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的单据状态适配器，可切换为可选状态
 */

public class BillStatusAdapter extends ArrayAdapter {

    private User selectedUser;          // 已选中的人
    /**
     * Kept alongside selectedUser because the same person can appear in several rows. A
     * single-select row is checked only when both the id and this position match; -1 means no row.
     */
    private int selectedPosition = -1;  // 选中的位置
    /**
     * Created by setSelectionMode the first time multi-select is turned on and emptied on each
     * such call; until then it is null.
     */
    private List<Integer> selectedIds;  // 多选模式时选中的人ID数组
    private boolean selectable;         // 是否是可选模式
    private boolean multiSelect;        // 是否是多选模式

    /**
     * 自定义构造函数
     *
     * @param context 上下文（Activity对象）
     */
    public BillStatusAdapter(Context context) {
        // The resource id -1 is never inflated, because getView is overridden and inflates
        // item_bill_status itself. Items must be ApprovalNode instances, since getNode casts them.
        super(context, -1);
    }

    /**
     * 获取ApprovalNode对象
     *
     * @param index 位置
     * @return ApprovalNode对象
     */
    public ApprovalNode getNode(int index) {
        // Bounds-checked, so position - 1 on the first row or position + 1 on the last row gives
        // null instead of throwing. getView relies on this for its neighbour lookups.
        if (index >= 0 && index < getCount()) return (ApprovalNode) super.getItem(index);
        return null;
    }

    @Override
    public Object getItem(int position) {
        // Overridden so getItem callers also get null for out-of-range positions rather than an
        // exception.
        return getNode(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillStatusViewHolder holder;
        // Rows are recycled, so every view below is written on every call, including the reset
        // branches. This keeps a reused row from showing another node's state.
        if (null == convertView) {
            // new the item view
            convertView = View.inflate(getContext(), R.layout.item_bill_status, null);
            holder = new BillStatusViewHolder();

            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.ivPassTo = (ImageView) convertView.findViewById(R.id.iv_pass_to);
            holder.llReason = convertView.findViewById(R.id.ll_reason);
            holder.llContent = convertView.findViewById(R.id.ll_content);
            holder.llPassToInfo = convertView.findViewById(R.id.ll_pass_to_info);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvPosition = (TextView) convertView.findViewById(R.id.tv_position);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tvPermission = (TextView) convertView.findViewById(R.id.tv_permission);
            holder.tvReason = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.tvPassToTime = (TextView) convertView.findViewById(R.id.tv_pass_to_time);
            holder.tvPassToInfo = (TextView) convertView.findViewById(R.id.tv_pass_to_info);
            holder.tvPassToPosition = (TextView) convertView.findViewById(R.id.tv_pass_to_position);
            holder.checkbox = (CheckedTextView) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            // get item view by convertView
            holder = (BillStatusViewHolder) convertView.getTag();
        }

        // Connector lines join the status icons into a timeline. INVISIBLE keeps the line's space
        // so icons stay aligned. With a single row, the position 0 branch runs first and the check
        // below then removes the bottom line entirely.
        if (position == 0) {
            // item at list top, hide top line
            holder.lineTop.setVisibility(View.INVISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
        } else if (position == getCount() - 1) {
            // item at list bottom, hide bottom line
            holder.lineTop.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.INVISIBLE);
        } else {
            // show top and bottom lines
            holder.lineTop.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
        }
        // 如果只有一个节点，则不显示底部的线
        if (getCount() == 1) {
            holder.lineBottom.setVisibility(View.GONE);
        }

        // The executor comes from the node itself or, failing that, from a lookup by the node's
        // executor id; the name, position and avatar all read from this resolved User.
        final ApprovalNode node = getNode(position);
        final int executorId = node.getExecutorId();
        User executor = node.getExecutor();

        UserRepository user = UserRepository.getInstance(getContext());
        if (executor == null) {
            executor = user.getUserByChatId(executorId);
        }
        int conclusion = node.getConclusion();

        BillStatusManager manager = BillStatusManager.create(getContext());

        // Basic Info
        AvatarLoader.loadUserAvatarOptional((BaseActivity) getContext(), executor, holder.ivAvatar, false);
        BillStatusManager.BillStatus status = manager.getStatus(conclusion);
        // Derived status: a NOT_ARRIVED node whose previous node is neither REFUSE nor NOT_ARRIVED
        // is shown as APPROVALING. Conclusion is overwritten so the text, colour, icon and
        // background below all follow it (a step not decided yet shows no time). The previous
        // node's stored conclusion is used, not its derived one, so in PASS, NOT_ARRIVED,
        // NOT_ARRIVED only the second row becomes APPROVALING.
        if (status == BillStatusManager.BillStatus.NOT_ARRIVED && position != 0) {
            ApprovalNode before = getNode(position - 1);
            if (before != null) {
                BillStatusManager.BillStatus beforeStatus = manager.getStatus(before.getConclusion());
                // 如果自己未到达，而前一个既未驳回也不是未到达，则标记为审批中
                if (beforeStatus != BillStatusManager.BillStatus.REFUSE && beforeStatus != BillStatusManager.BillStatus.NOT_ARRIVED) {
                    status = BillStatusManager.BillStatus.APPROVALING;
                    conclusion = status.getCode();
                }
            }
        }
        holder.tvName.setText(executor.getRemark());
        holder.tvPosition.setText(executor.getPositionName());
        holder.tvPassToPosition.setText(executor.getPositionName());
        // Visibility reads node.getConclusion() directly, not the derived conclusion. A stored
        // conclusion of 0 therefore hides the time whatever status the row shows.
        holder.tvTime.setText(CommonConstants.minuteFormat.format(node.getUpdatedOn()));
        holder.tvTime.setVisibility(node.getConclusion() == 0 ? View.GONE : View.VISIBLE);
        holder.tvStatus.setText(manager.getStatusText(conclusion));
        holder.tvStatus.setTextColor(manager.getStatusColor(conclusion));
        // The limit text is always filled with the node's amount limit formatted by moneyFormat;
        // whether it shows is decided further down.
        holder.tvPermission.setText(getContext().getString(R.string.lable_limit_amount, CommonConstants.moneyFormat.format(node.getAmountLimit())));
        String approval = node.getApproval();
        holder.tvReason.setText(getContext().getString(R.string.lable_reason_, approval));
        // PASS_TO rows hide the reason block because they show the handover block instead.
        holder.llReason.setVisibility(
                (!TextUtils.isEmpty(approval) && status != BillStatusManager.BillStatus.PASS_TO)
                        ? View.VISIBLE
                        : View.GONE
        );
        holder.ivStatus.setImageResource(manager.getStatusIcon(conclusion));
        holder.llContent.setBackgroundResource(manager.getStatusBackground(conclusion));

        // For a handover, the receiving person is the executor of the next node. On the last row
        // there is no next node, so id 0 is looked up. The handover time uses the node's creation
        // time, while tvTime uses its update time.
        if (status == BillStatusManager.BillStatus.PASS_TO) {
            holder.ivPassTo.setVisibility(View.VISIBLE);
            holder.llPassToInfo.setVisibility(View.VISIBLE);
            ApprovalNode nextNode = getNode(position + 1);
            User nextApprover = user.getUserByChatId(nextNode != null ? nextNode.getExecutorId() : 0);
            String curName = executor.getRemark();
            String passName = nextApprover.getRemark();
            holder.tvPassToTime.setText(CommonConstants.minuteFormat.format(node.getCreatedOn()));
            holder.tvPassToInfo.setText(getContext().getString(R.string.lable_some_one_pass_to_some_one, curName, passName));
        } else {
            holder.ivPassTo.setVisibility(View.INVISIBLE);
            holder.llPassToInfo.setVisibility(View.GONE);
            // Cleared so a recycled row that once showed a handover does not keep its old text.
            holder.tvPassToTime.setText(null);
            holder.tvPassToInfo.setText(null);
        }

        // 非“待提交”状态且结论不在5~13之间时，才可能显示权限信息
        if (status != BillStatusManager.BillStatus.SUBMITED && (conclusion <= 4 || conclusion >= 14)) {
            // The approval mode from getApprovalMode decides here: a value of 1 hides the permission
            // text even when the status allows it.
            int approvalLevelCount = DaltazaApplication.getInstance().getApprovalMode();
            if (approvalLevelCount == 1) {
                holder.tvPermission.setVisibility(View.INVISIBLE);
            } else {
                holder.tvPermission.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tvPermission.setVisibility(View.INVISIBLE);
        }

        // 单据是“待提交”状态，则不显示职位名称
        if (status == BillStatusManager.BillStatus.SUBMITED) {
            holder.tvPosition.setVisibility(View.GONE);
            holder.tvPassToPosition.setVisibility(View.GONE);
        } else {
            holder.tvPosition.setVisibility(View.VISIBLE);
            holder.tvPassToPosition.setVisibility(View.GONE);
        }
        holder.ivPassTo.setVisibility(status == BillStatusManager.BillStatus.PASS_TO ? View.VISIBLE : View.INVISIBLE);
        // The current user's own row can never be selected. Its checkbox gets a separate drawable
        // and is disabled, and the click listener also returns early for it.
        final int currentUserId = user.getCurrentUser().getId();
        if (currentUserId == executorId) {
            holder.checkbox.setCheckMarkDrawable(R.drawable.dx_checkbox_false);
        } else {
            holder.checkbox.setCheckMarkDrawable(R.drawable.checkbox_bg_selector);
        }
        holder.checkbox.setEnabled(currentUserId != executorId);
        // The checked state below is computed even when the checkbox is hidden, so it is already
        // right when selection is turned on.
        holder.checkbox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // Multi-select matches on executor id alone, so every row of the same person is checked
        // together. Single select also requires the row position, so only the clicked row is
        // checked.
        if (multiSelect) {
            holder.checkbox.setChecked(selectedIds != null && selectedIds.contains(executorId));
        } else {
            holder.checkbox.setChecked(selectedUser != null
                    && selectedUser.getId() == executorId
                    && position == selectedPosition);
        }

        // Copied into a final local so the anonymous listener can use the resolved executor.
        final User executorUser = executor;
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentUserId == executorId) return;
                if (multiSelect) {
                    // selectedIds is non-null here because only setSelectionMode turns multiSelect
                    // on, and it creates the list. Integer.valueOf makes List.remove(Object) run
                    // instead of remove(int index). Example: with [7, 12], clicking the row of 12
                    // removes the value 12 and leaves [7].
                    if (selectedIds.contains(executorId)) {
                        selectedIds.remove(Integer.valueOf(executorId));
                    } else {
                        selectedIds.add(executorId);
                    }
                } else {
                    // Replaces any earlier single choice; the redraw then unchecks the previously
                    // chosen row.
                    selectedUser = executorUser;
                    selectedPosition = position;
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * 设置是否是可选模式
     *
     * @param checkable true 可选模式, false 不可选
     * @param multiple  true, 多选, false 单选
     */
    public void setSelectionMode(boolean checkable, boolean multiple) {
        // Turning selection off drops the single choice. Turning multi-select on always starts
        // from an empty id list, while turning it off keeps the old list. All rows are then
        // redrawn to show or hide their checkboxes.
        selectable = checkable;
        multiSelect = multiple;
        if (!selectable) {
            selectedUser = null;
            selectedPosition = -1;
        }
        if (multiSelect) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 是否是可选模式
     *
     * @return true可选, false不可选
     */
    public boolean isSelectable() {
        return selectable;
    }

    /**
     * 获取选中的人
     *
     * @return User对象
     */
    public User getSelectedUser() {
        return selectedUser;
    }

    /**
     * 设置选中的人
     * 仅单选有效
     *
     * @param user     User对象
     * @param position 列表中对应的位置，用于区分同一个人在列表中不同位置的节点
     */
    public void setSelectedUser(User user, int position) {
        // No redraw is triggered here; the check mark changes on the next getView pass.
        selectedUser = user;
        selectedPosition = position;
    }

    /**
     * 获取选中的所有人
     * 仅多选模式有效
     *
     * @return 人员ID的列表
     */
    public List<Integer> getSelectedIds() {
        // Returns the adapter's own list, not a copy, so changes by the caller change which rows
        // are checked. It is null before multi-select was first enabled.
        return selectedIds;
    }

    /**
     * 是否是多选模式
     *
     * @return true多选, false单选
     */
    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Item View 优化缓存类
     */
    static class BillStatusViewHolder {
        View lineTop;           // 上方的连接线
        View lineBottom;        // 下方的连接线
        ImageView ivStatus;     // 状态图标
        View llContent;         // 整体内容布局，用于设置背景
        View llReason;          // 原因布局
        TextView tvReason;      // 原因内容
        View llPassToInfo;      // 审批人工作交接信息
        ImageView ivPassTo;     // 审批人工作交接状态图标
        ImageView ivAvatar;     // 头像
        TextView tvPosition;    // 职位
        TextView tvName;        // 姓名
        TextView tvTime;        // 时间
        TextView tvStatus;      // 状态文本
        TextView tvPermission;  // 权限
        TextView tvPassToTime;  // 审批人交接时间
        TextView tvPassToInfo;  // 审批人工作交接信息
        TextView tvPassToPosition;  // 审批人工作交接的职位
        CheckedTextView checkbox; // 选择框
    }
}
