package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ApprovalActivity.ApprovalStatus;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillDetailActivity.LookType;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.BillStatusAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest.HttpCallback;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager.BillStatus;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.GroupRequestType;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ApprovalNode;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ApprovalReasonDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ChatTypePopup;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.PassToPopup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单据审批节点状态流程列表
 */
public class BillStatusActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, HttpCallback {

    @FieldIndex(index = R.id.lv_bill_status)
    private ListView lvBillSatus;

    @FieldIndex(index = R.id.ll_approval)
    private View ll_approval;

    private PassToPopup passToPopup;
    private String billUuid;

    @FieldIndex(index = R.id.refresh_status)
    private SwipeRefreshLayout refreshStatus;

    private BillStatusAdapter adapter;

    private BillStatus approvalAction;//审核类型
    private boolean isApprovalMode;
    private ApprovalActivity.ApprovalStatus approvalStatus;
    private ChatTypePopup chatTypePopup;
    private boolean currentUserInList;
    private static final Map<String, User> usersByEasemobId = new HashMap<>();

    @FieldIndex(index = R.id.fl_checked)
    private View fl_checked;

    private ApprovalReasonDialog approvalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_status);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adapter = new BillStatusAdapter(this);
        passToPopup = new PassToPopup(this);
        approvalDialog = new ApprovalReasonDialog(this);
        chatTypePopup = new ChatTypePopup(this);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.setBackText(R.string.back);
        lvBillSatus.setAdapter(adapter);
        Bundle bundle = getIntentBundle();

        //是否处于审批模式
        LookType lookType = (LookType) bundle.getSerializable("lookType");
        if (lookType == null) {
            lookType = LookType.COMMON;
        }
        approvalStatus = (ApprovalStatus) bundle.getSerializable("status");
        isApprovalMode = lookType != LookType.COMMON
                && approvalStatus != ApprovalStatus.STATUS_APPROVED
                && approvalStatus != ApprovalStatus.STATUS_INFORM;

        int billType = bundle.getInt("type", -1);
        if (!isApprovalMode) {
            String[] billTypes = getResources().getStringArray(R.array.bill_type_name);
            setTitle(billType == -1 ? getString(R.string.title_bill_status) : billTypes[billType]);
        } else {
            setTitle(R.string.leble_approve_status);
        }

        ll_approval.setVisibility(isApprovalMode ? View.VISIBLE : View.GONE);
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.btn_group_chat);

        billUuid = bundle.getString("uuid");
        passToPopup.setBillId(billUuid);
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        approvalDialog.setOnConfirmListener(this);
        refreshStatus.setOnRefreshListener(this);
        lvBillSatus.setOnScrollListener(this);
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        if (adapter.isSelectable()) {
            return;
        }
        // Offers a work chat with everyone on the bill (btn_all) or with people picked (btn_single).
        chatTypePopup.showAsDropDown(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String[] ids = ContactPicker.getPickedIds(data);
        if (ids == null || ids.length == 0) {
            return;
        }

        UserRepository userRepository = UserRepository.getInstance(this);
        switch (requestCode) {
            case 36:
                // 转交给单个联系人
                String minute = CommonConstants.minuteFormat.format(new Date());
                User toUser = userRepository.getUser(ids[0]);
                User currentUser = userRepository.getCurrentUser();
                String remark = minute + " " + getString(R.string.lable_some_one_pass_to_some_one,
                        currentUser.getNickname(), toUser.getNickname());

                approve(billUuid, approvalAction, remark, toUser.getId());
                break;
            case 37:
                // 知会多个联系人
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < ids.length; i++) {
                    if (i != 0) {
                        builder.append(",");
                    }
                    User user = userRepository.getUser(ids[i]);
                    builder.append(user.getId());
                }
                inform(billUuid, builder.toString());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pass_to:
                approvalAction = BillStatus.PASS_TO;
                passToPopup.showAsDropDown(ll_approval);
                break;
            case R.id.btn_all:
                sendBatchRequest(null);
                break;
            case R.id.btn_single:
                chatTypePopup.dismiss();
                fl_checked.setVisibility(View.VISIBLE);
                ll_approval.setVisibility(View.GONE);
                adapter.setSelectionMode(true, true);
                break;
            case R.id.btn_agree:
                approvalAction = BillStatus.AGREE;
                approvalDialog.setTitle(R.string.lable_approval_argee);
                approvalDialog.setHintResId(R.string.lable_approval_argee_def_content);
                approvalDialog.show();
                break;
            case R.id.btn_refuse:
                approvalAction = BillStatus.REFUSE;
                approvalDialog.setTitle(R.string.lable_approval_required);
                approvalDialog.setHintResId(R.string.lable_approval_required_def_content);
                approvalDialog.show();
                break;
            case R.id.btn_save: {
                if (adapter.isMultiSelect()) {
                    List<Integer> employeeIds = adapter.getSelectedIds();
                    if (employeeIds == null || employeeIds.size() < 1) {
                        showToast(R.string.toast_please_choose_user);
                        return;
                    } else {
                        sendBatchRequest(employeeIds);
                    }
                } else {
                    User user = adapter.getSelectedUser();
                    if (user != null) {
                        resetActionState(user.getEasemobId());
                    } else {
                        showToast(R.string.toast_please_choose_user);
                        return;
                    }
                }
            }
            break;

        }
    }

    @Override
    public void onRefresh() {
        DaltazaSaasApi.getInstance(this).queryApprovalNodes(billUuid, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object data) {
        showApprovalNodes((List<ApprovalNode>) data);
    }

    public void showApprovalNodes(List<ApprovalNode> nodes) {
        refreshStatus.setRefreshing(false);
        adapter.clear();

        Bundle bundle = getIntentBundle();
        int createBy = bundle.getInt("createBy");

        ApprovalNode node = new ApprovalNode();
        node.setConclusion(BillStatusManager.BillStatus.SUBMITED.getCode());
        if (nodes != null && nodes.size() > 0) {
            node.setUpdatedOn(nodes.get(0).getCreatedOn());
        } else {
            node.setUpdatedOn(bundle.getLong("time"));
        }
        node.setExecutorId(createBy);

        UserRepository repository = UserRepository.getInstance(this);
        User createUser = repository.getUserByChatId(createBy);
        boolean isMeCreate = repository.getCurrentUser().getId() == createBy;
        User temp = new User();
        temp.setAvatarSmall(createUser.getAvatarSmall());
        temp.setAvatarMid(createUser.getAvatarMid());
        temp.setAvatarOriginal(createUser.getAvatarOriginal());
        temp.setPositionName(createUser.getPositionName());
        temp.setEasemobId(createUser.getEasemobId());
        temp.setId(createUser.getId());
        temp.setRemark(isMeCreate ? getString(R.string.lable_me) : createUser.getRemark());
        node.setExecutor(temp);

        nodes.add(0, node);
        adapter.addAll(nodes);
        setCurrentExecutor(nodes);
    }

    @Override
    public void onFailure(int statusCode, String message) {
        if (statusCode == 1004) {
            showApprovalNodes(new ArrayList<ApprovalNode>());
        } else {
            showToast(message);
            refreshStatus.setRefreshing(false);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int actionId) {
        switch (actionId) {
            case DialogInterface.BUTTON_POSITIVE:
                //审批
                String remark = approvalDialog.getReason();
                if (TextUtils.isEmpty(remark)) {
                    showToast(R.string.toast_please_input_reason);
                    return;
                }
                approve(billUuid, approvalAction, remark, 0);
                break;
        }
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (adapter.isSelectable()) {
            fl_checked.setVisibility(View.GONE);
            ll_approval.setVisibility(isApprovalMode ? View.VISIBLE : View.GONE);
            adapter.setSelectionMode(false, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        View firstChild = absListView.getChildAt(0);
        boolean enable = (firstChild == null || firstChild.getTop() >= absListView.getPaddingTop())
                && firstVisibleItem == 0;
        refreshStatus.setEnabled(enable);
    }

    private void approve(final String uuid, final BillStatus status, String remark, int assignTo) {
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onSuccess(Object data) {
                onApproveSuccess((String) data);
            }

            @Override
            public void onFailure(int statusCode, String message) {

            }

            public void onApproveSuccess(String data) {
                showToast(R.string.toast_approval_success);
                if (BaseBillDetailActivity.current != null) {
                    BaseBillDetailActivity.current.finish();
                }
                BillStatusActivity.this.setResult(RESULT_OK);
                finish();
            }
        };
        DaltazaSaasApi.getInstance(this)
                .submitApproval(uuid, null, status, remark, assignTo, callback);
    }

    private void inform(String uuid, String userIds) {
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onSuccess(Object data) {
                onInformSuccess((String) data);
            }

            @Override
            public void onFailure(int statusCode, String message) {

            }

            public void onInformSuccess(String data) {
                showToast(R.string.toast_inform_success);
            }
        };
        DaltazaSaasApi.getInstance(this)
                .submitInform(uuid, userIds, callback);
    }

    private void resetActionState(String easemobId) {
        chatTypePopup.dismiss();
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", getIntentBundle().getSerializable("object"));
        fl_checked.setVisibility(View.GONE);
        ll_approval.setVisibility(isApprovalMode ? View.VISIBLE : View.GONE);
        adapter.setSelectionMode(false, true);
        ChatHelper.openChat(context, bundle, easemobId, EMMessage.ChatType.Chat);
    }

    private void sendBatchRequest(List<Integer> employeeIds) {
        chatTypePopup.dismiss();
        showProgress(this.context, R.string.Is_sending_a_request).show();
        DaltazaApi.getInstance(this)
                .createOrUpdateWorkChatGroup(GroupRequestType.Schedule2.Bill, billUuid, 0L, employeeIds, new ApiBase.EmptyResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onGroupCreated((Group) data);
                    }

                    public void onGroupCreated(Group group) {
                        dismissProgress();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("object", group);
                        ChatHelper.openChat(context, bundle, group.getEasemobId(), EMMessage.ChatType.GroupChat);
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        dismissProgress();
                    }
                });
    }

    private void setCurrentExecutor(List<ApprovalNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        int executorId = UserRepository.getInstance(this).getCurrentUser().getId();
        Pair<Integer, User> pair = collectApprovers(nodes);
        int nodePosition = pair.first;
        User actionUser = pair.second;

        if (actionUser == null || nodePosition == -1) {
            nodePosition = nodes.size() - 1;
            actionUser = nodes.get(nodePosition).getExecutor();
        }

        // 提交人。
        User copyToUser = nodes.get(0).getExecutor();

        // 如果是自己提交的单据。默认选中抄送给另一个审批人。
        if (executorId == copyToUser.getId()) {
            if (actionUser != null && actionUser.getId() != executorId) {
                adapter.setSelectedUser(actionUser, nodePosition);
            }
        } else {
            adapter.setSelectedUser(copyToUser, 0);
        }
    }

    private Pair<Integer, User> collectApprovers(List<ApprovalNode> nodes) {
        usersByEasemobId.clear();
        currentUserInList = false;

        if (nodes == null || nodes.isEmpty()) {
            return new Pair<>(-1, (User) null);
        }

        UserRepository repository = UserRepository.getInstance(this);
        int size = nodes.size();
        int myInfoId = repository.getCurrentUser().getId();
        User user = null;
        int approvalingNodePosition = -1;
        for (int i = 0; i < size; i++) {
            ApprovalNode node = nodes.get(i);
            int id = node.getExecutorId();
            User temp = node.getExecutor();
            if (temp == null) {
                temp = repository.getUserByChatId(id);
            }

            BillStatus nodeStatus = getNodeStatus(nodes, i);

            if (nodeStatus == BillStatus.APPROVALING) {
                approvalingNodePosition = i;
                user = temp;
            }

            if (id != myInfoId) {
                usersByEasemobId.put(temp.getEasemobId(), temp);
            }

            if (!currentUserInList) {
                currentUserInList = id == myInfoId;
            }
        }
        return new Pair<>(approvalingNodePosition, user);
    }

    private BillStatusManager.BillStatus getNodeStatus(List<ApprovalNode> nodes, int index) {
        BillStatusManager manager = BillStatusManager.create(this);
        ApprovalNode node = nodes.get(index);
        BillStatus status = manager.getStatus(node.getConclusion());
        // 未到达的节点若前一节点既未拒绝也未到达，则视为审批中
        if (status == BillStatus.NOT_ARRIVED && index != 0) {
            ApprovalNode preNode = nodes.get(index - 1);
            if (preNode != null) {
                BillStatus preStatus = manager.getStatus(preNode.getConclusion());
                if (preStatus != BillStatus.REFUSE && preStatus != BillStatus.NOT_ARRIVED) {
                    status = BillStatus.APPROVALING;
                }
            }
        }
        return status;
    }

}
