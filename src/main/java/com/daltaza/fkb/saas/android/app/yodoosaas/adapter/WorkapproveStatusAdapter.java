/*
 * Shows the approval chain of a bill as a vertical timeline, one ApprovalNode per row. getView
 * draws connector lines by position, takes the approver from the node or, if absent, from
 * UserRepository by executor id, and maps the node's conclusion to a BillStatus through
 * BillStatusManager. A not-arrived node right after a node that is neither refused nor not arrived
 * is shown as approving. Status text, color, icon and background then follow the possibly adjusted
 * conclusion, and for a pass-to node the next node's executor is looked up to build the hand-over
 * text. The context must be a BaseActivity for avatar loading.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ApprovalNode;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;

public class WorkapproveStatusAdapter extends ArrayAdapter {

    public WorkapproveStatusAdapter(Context context) {
        // The -1 resource is never inflated because getView is overridden.
        super(context, -1);
    }

    /**
     * Out-of-range positions return null instead of throwing; the neighbour lookups in getView
     * rely on this.
     */
    public ApprovalNode getNodeAt(int position) {
        if (position >= 0 && position < getCount()) {
            return (ApprovalNode) super.getItem(position);
        } else {
            return null;
        }
    }

    @Override
    public Object getItem(int position) {
        // Routed through getNodeAt so out-of-range positions give null.
        return getNodeAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApproveStatusViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_workapprove_status, null);
            holder = new ApproveStatusViewHolder();

            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.passToIcon = (ImageView) convertView.findViewById(R.id.iv_pass_to);
            holder.reasonLayout = convertView.findViewById(R.id.ll_reason);
            holder.contentLayout = convertView.findViewById(R.id.ll_content);
            holder.passToLayout = convertView.findViewById(R.id.ll_pass_to_info);

            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.positionText = (TextView) convertView.findViewById(R.id.tv_position);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);

            holder.permissionText = (TextView) convertView.findViewById(R.id.tv_permission);
            holder.reasonText = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.passToTimeText = (TextView) convertView.findViewById(R.id.tv_pass_to_time);
            holder.passToInfoText = (TextView) convertView.findViewById(R.id.tv_pass_to_info);
            holder.passToPositionText = (TextView) convertView.findViewById(R.id.tv_pass_to_position);

            convertView.setTag(holder);
        } else {
            holder = (ApproveStatusViewHolder) convertView.getTag();
        }

        //第一个位置，顶部不需要绘制
        if (position == 0) {
            // INVISIBLE keeps the line's space, unlike GONE.
            holder.lineTop.setVisibility(View.INVISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
        } else if (position == getCount() - 1) {
            //最后一个位置，底部不需要绘制
            holder.lineTop.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.INVISIBLE);
        } else {
            holder.lineTop.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
        }

        //只有一个时，不需要绘制
        if (getCount() == 1) {
            // A single row ends with the top line invisible from the first branch and the bottom
            // line gone.
            holder.lineBottom.setVisibility(View.GONE);
        }

        ApprovalNode node = getNodeAt(position);
        int executorId = node.getExecutorId();
        User approver = node.getExecutor();
        UserRepository userRepository = UserRepository.getInstance(getContext());
        // Falls back to a lookup by chat id using the executor id when the node carries no user.
        if (approver == null) {
            approver = userRepository.getUserByChatId(executorId);
        }
        int conclusion = node.getConclusion();
        BillStatusManager manager = BillStatusManager.create(getContext());

        // The cast requires the adapter's context to be a BaseActivity.
        AvatarLoader.loadUserAvatarOptional((BaseActivity) getContext(), approver, holder.avatarView, false);

        BillStatusManager.BillStatus status = manager.getStatus(conclusion);

        if(status == BillStatusManager.BillStatus.NOT_ARRIVED) {
            //初始状态为未到达，则需要根据其位置调整状态
            if(position != 0) {
                ApprovalNode upNode = getNodeAt(position - 1);
                if(upNode != null) {
                    int upConclusion = upNode.getConclusion();
                    BillStatusManager.BillStatus upStatus = manager.getStatus(upConclusion);
                    if(upStatus == BillStatusManager.BillStatus.REFUSE || upStatus == BillStatusManager.BillStatus.NOT_ARRIVED) {
                        //上面节点已拒绝，无法再继续审批，或上面节点没有到达，所以本节点的状态也未到达
                    } else {
                        //正在审批
                        status = BillStatusManager.BillStatus.APPROVALING;

                        // The code is updated as well, so the text, color, icon and background
                        // below all follow the adjusted status.
                        conclusion = status.getCode();
                    }
                }
            }
        }


        // approver must be non-null here; its remark is the displayed name.
        holder.nameText.setText(approver.getRemark());
        holder.positionText.setText(approver.getPositionName());
        holder.passToPositionText.setText(approver.getPositionName());

        holder.timeText.setText(CommonConstants.minuteFormat.format(node.getUpdatedOn()));
        // A step not decided yet (its own conclusion 0, even when shown as approving) has no time.
        holder.timeText.setVisibility(node.getConclusion() == 0 ? View.GONE : View.VISIBLE);

        // Uses the adjusted conclusion, so a promoted node gets the approving text and color.
        holder.statusText.setText(manager.getStatusText(conclusion));
        holder.statusText.setTextColor(manager.getStatusColor(conclusion));

        // The amount limit is formatted with moneyFormat and placed into the limit label.
        holder.permissionText.setText(getContext().getString(R.string.lable_limit_amount, CommonConstants.moneyFormat.format(node.getAmountLimit())));

        // TextUtils.isEmpty also covers null, so a missing reason hides the reason row.
        String reason = node.getApproval();
        holder.reasonText.setText(getContext().getString(R.string.lable_reason_, reason));
        //审批状态是转交时，这里不显示理由，而是显示转交对象
        holder.reasonLayout.setVisibility(!TextUtils.isEmpty(reason) && status != BillStatusManager.BillStatus.PASS_TO ? View.VISIBLE : View.GONE);

        holder.statusIcon.setImageResource(manager.getStatusIcon(conclusion));
        holder.contentLayout.setBackgroundResource(manager.getStatusBackground(conclusion));

        //审批转交信息
        if (status == BillStatusManager.BillStatus.PASS_TO) {//显示箭头/转交时间等
            holder.passToIcon.setVisibility(View.VISIBLE);
            holder.passToLayout.setVisibility(View.VISIBLE);
            // On the last row getNodeAt returns null, so executor id 0 is looked up.
            ApprovalNode nextNode = getNodeAt(position + 1);
            int nextExecutor = nextNode != null ? nextNode.getExecutorId() : 0;
            User nextApprover = userRepository.getUserByChatId(nextExecutor);

            String remark = approver.getRemark();
            String nextRemark = nextApprover.getRemark();

            // The pass-to time uses the node's creation time, while the row time above uses its
            // update time.
            holder.passToTimeText.setText(CommonConstants.minuteFormat.format(node.getCreatedOn()));
            holder.passToInfoText.setText(getContext().getString(R.string.lable_some_one_pass_to_some_one, remark, nextRemark));
        } else {//不显示箭头，也不显示转交信息
            holder.passToIcon.setVisibility(View.INVISIBLE);
            holder.passToLayout.setVisibility(View.GONE);
            // Texts are cleared so a recycled row keeps no earlier hand-over info.
            holder.passToTimeText.setText(null);
            holder.passToInfoText.setText(null);
        }

        // passToPositionText is hidden in both branches; only the main position text depends on
        // SUBMITED.
        if (status == BillStatusManager.BillStatus.SUBMITED) {
            holder.positionText.setVisibility(View.GONE);
            holder.passToPositionText.setVisibility(View.GONE);
        } else {
            holder.positionText.setVisibility(View.VISIBLE);
            holder.passToPositionText.setVisibility(View.GONE);
        }

        //前面的箭头始终是空的
        holder.passToIcon.setVisibility(View.INVISIBLE);
        return convertView;
    }

    static class ApproveStatusViewHolder {
        View lineTop, lineBottom;
        View reasonLayout, contentLayout, passToLayout;

        ImageView statusIcon, passToIcon;
        ImageView avatarView;

        TextView nameText, positionText, passToTimeText, passToInfoText, passToPositionText;
        TextView timeText, statusText;
        TextView permissionText, reasonText;

    }

}
