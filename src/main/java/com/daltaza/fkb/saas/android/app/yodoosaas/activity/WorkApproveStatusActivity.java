/*
 * Shows the approval trail of one bill and lets the current approver pass, reject or forward it.
 * initData reads the bill id, type and title from the launch bundle and calls onRefresh, which
 * asks DaltazaSaasApi for the approval nodes with this activity as callback. onSuccess or
 * onFailure then feeds showApprovalNodes, which puts a built submitter node first and rebuilds the
 * adapter and the easemobIds list. Pass and reject open BottomMenuInput for a comment, and its
 * result reaches onBottomMenuSelect. Forward opens the contact picker, and its result reaches
 * onActivityResult. Both paths send the decision through ApprovalApi and finish through
 * passToCallback.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.WorkapproveStatusAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApprovalApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ApprovalNode;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.BottomMenuInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 工作-审批状态详情
 */
public class WorkApproveStatusActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, HttpRequest.HttpCallback, BottomMenuInput.BottomMenuListener {
    /**
     * Id of the bill whose nodes are loaded and acted on. onRefresh, passTo and approve all send
     * it, so it must be read from the bundle before onRefresh runs.
     */
    private String detailId;
    /**
     * Bill type from the bundle's "bills_type", sent unchanged with every approve and passTo call.
     */
    private int billsType;
    private WorkapproveStatusAdapter adapter;


    //控件
    @FieldIndex(index = R.id.lv_work_approve_status)
    private ListView listView;
    @FieldIndex(index = R.id.refresh_status)
    private SwipeRefreshLayout refreshLayout;
    /**
     * Action area that is shown only when the launch bundle carries a non-empty
     * "bills_type_title".
     */
    @FieldIndex(index = R.id.ll_approval_statud)
    private LinearLayout approvalStatusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workapprove_status);
    }

    /**
     * 初始化组件
     *
     * @param savedInstanceState
     */
    @Override
    public void initComponents(Bundle savedInstanceState) {
        adapter = new WorkapproveStatusAdapter(this);
        // Created here because setListeners registers this activity on it, so it must exist by
        // then.
        bottomMenuInput = new BottomMenuInput(context);
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        super.showBackButton(R.string.back);
        listView.setAdapter(adapter);
        Bundle bundle = getBundle();
        detailId = bundle.getString("detail_id");
        String title = bundle.getString("bills_type_title");
        // A missing or empty title falls back to the generic approval status title, and the next
        // line also hides the action layout in that case.
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.leble_approve_status) : title);
        approvalStatusLayout.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        billsType = bundle.getInt("bills_type");
        // Starts the first load at once; the swipe layout only triggers later reloads.
        onRefresh();

    }

    /**
     * 设置监听
     *
     * @param savedInstanceState
     */
    @Override
    public void setListeners(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        bottomMenuInput.setBottomMenuListener(this);
    }

    /**
     * 加载列表数据
     */
    @Override
    public void onRefresh() {
        // The result comes back to onSuccess or onFailure below, and both paths stop the refresh
        // spinner.
        DaltazaSaasApi.getInstance(this).queryApprovalNodes(detailId, this);
    }

    /**
     * 刷新列表视图
     *
     * @param approvalNodes
     */
    public void showApprovalNodes(List<ApprovalNode> approvalNodes) {
        refreshLayout.setRefreshing(false);
        adapter.clear();
        Bundle bundle = getBundle();
        //添加提交人信息
        int createdBy = bundle.getInt("create_by");
        // The server list has no entry for the submitter, so one is built from the bundle's
        // "create_by" and "create_time" and given the SUBMITED status code.
        ApprovalNode submitedNode = new ApprovalNode();
        submitedNode.setConclusion(BillStatusManager.BillStatus.SUBMITED.getCode());
        submitedNode.setUpdatedOn(bundle.getLong("create_time"));
        submitedNode.setExecutorId(createdBy);
        UserRepository repository = UserRepository.getInstance(this);
        User userInfo = repository.getUserByChatId(createdBy);
        boolean isMe = repository.getCurrentUser().getId() == createdBy;//是否我提交
        //我提交的只显示头像和我
        User newUserInfo = new User();
        newUserInfo.setAvatarSmall(userInfo.getAvatarSmall());
        newUserInfo.setAvatarMid(userInfo.getAvatarMid());
        newUserInfo.setAvatarOriginal(userInfo.getAvatarOriginal());
        newUserInfo.setPositionName(userInfo.getPositionName());
        newUserInfo.setEasemobId(userInfo.getEasemobId());
        newUserInfo.setId(userInfo.getId());
        newUserInfo.setRemark(isMe ? getString(R.string.lable_me) : userInfo.getRemark());
        submitedNode.setExecutor(newUserInfo);
        // Inserted at index 0 so the submitter is listed first; this changes the list that was
        // passed in.
        approvalNodes.add(0, submitedNode);
        adapter.addAll(approvalNodes);
        //获取发起人和 历史节点审批人的环信id
        easemobIds.clear();
        easemobIds.add(userInfo.getEasemobId());
        for (ApprovalNode an : approvalNodes) {
            easemobIds.add(an.getExecutor().getEasemobId());
        }

    }

    @Override
    public void onSuccess(Object info) {
        showApprovalNodes((List<ApprovalNode>) info);
    }

    @Override
    public void onFailure(int code, String message) {
        // Code 1004 is handled as an empty result, so the submitter row still shows. Any other
        // code only shows the message and stops the spinner.
        if (code == 1004) {
            showApprovalNodes(new ArrayList<ApprovalNode>());
        } else {
            showToast(message);//失败错误
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * 返回
     *
     * @param v
     */
    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstView = view.getChildAt(0);
        // Pull-to-refresh is allowed only when the list is at the very top: the first visible item
        // is 0 and its top is not above the list's top padding. For example, firstVisibleItem 0
        // with a child top of -20 and padding 0 disables it, and an empty list with no child
        // enables it.
        refreshLayout.setEnabled((firstView == null || firstView.getTop() >= view.getPaddingTop()) && (firstVisibleItem == 0));
    }

    //底部可编辑文本视图
    private BottomMenuInput bottomMenuInput;

    /**
     * Set to true just before a forward request and back to false when any request through
     * passToCallback fails. The callback uses it to choose between the forward and the approval
     * success message.
     */
    private boolean passing;

    /**
     * 按钮点击方法
     *
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree://通过
                // The action code is carried through BottomMenuInput and returns as the code
                // argument of onBottomMenuSelect.
                bottomMenuInput.show(v, InvoiceMapper.ApproveAction.PASS.getCode());
                break;
            case R.id.btn_refuse://拒绝
                bottomMenuInput.show(v, InvoiceMapper.ApproveAction.REJECT.getCode());
                break;
            case R.id.btn_pass_to://转审
                // Request code 4097 is checked again in onActivityResult to recognise this pick.
                ContactPicker.pick(context, true, easemobIds.toArray(new String[easemobIds.size()]),
                        4097);
                break;
        }
    }

    //用户的环信id
    private List<String> easemobIds = new ArrayList<String>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("requestCode===" + requestCode + "==resultCode==" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            String[] users = ContactPicker.parseResult(data);
            // Nothing is sent when the picker returns no users.
            if (users == null || users.length == 0) {
                return;
            }
            UserRepository repository = UserRepository.getInstance(this);
            if (requestCode == 4097) {
                // Only the first picked user receives the bill.
                final String user = users[0];
                logDebug("user pass to===" + user);
                User passToInfo = repository.getUserByEasemobId(user);
                // The comment is the current time in minuteFormat, followed by a localized
                // sentence naming the current user and the target user.
                String comment = CommonConstants.minuteFormat.format(new Date()) + " " +
                        getString(R.string.lable_some_one_pass_to_some_one, repository.getCurrentUser().getNickname(), passToInfo.getNickname());
                passing = true;
                ApprovalApi.getInstance(this).passTo(billsType, detailId, InvoiceMapper.ApproveAction.PASSTO.getCode(), comment, passToInfo.getId(), passToCallback);
                // Once the forward request is sent, the list is replaced with the picked chat ids.
                easemobIds.clear();
                easemobIds.addAll(Arrays.asList(users));
            }
        }

    }

    /**
     * Shared by the forward, approve and reject requests. On success it returns RESULT_OK to the
     * caller and closes this screen; on failure it shows the message and the screen stays open.
     */
    private HttpRequest.HttpCallback<String> passToCallback = new HttpRequest.HttpCallback<String>() {
        @Override
        public void onSuccess(String info) {
            showToast(passing ? R.string.label_pass_to_success : R.string.toast_approval_success);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(int code, String message) {
            passing = false;
            showToast(message);
        }
    };

    /**
     * 底部输入框输入完成 提交数据
     *
     * @param v
     * @param type
     * @param code
     * @param content
     */
    @Override
    public void onBottomMenuSelect(View v, int type, int code, String content) {
        // Only type 2 is handled. Within it, only the PASS and REJECT codes send a request, each
        // using the typed text as the comment.
        switch (type) {
            case 2:
                if (code == InvoiceMapper.ApproveAction.PASS.getCode()) {
                    ApprovalApi.getInstance(this).approve(billsType, detailId, InvoiceMapper.ApproveAction.PASS.getCode(), content, passToCallback);
                } else if (code == InvoiceMapper.ApproveAction.REJECT.getCode()) {
                    ApprovalApi.getInstance(this).approve(billsType, detailId, InvoiceMapper.ApproveAction.REJECT.getCode(), content, passToCallback);

                }
                break;
        }
    }
}
