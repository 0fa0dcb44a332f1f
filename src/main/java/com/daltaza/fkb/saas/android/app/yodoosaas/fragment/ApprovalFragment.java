/*
 * Lists approval bills for one ApprovalStatus read from the fragment's arguments. Pages are
 * fetched 20 at a time through DaltazaSaasApi using the host ApprovalActivity's filter, and
 * onRefresh or loadMore feed onSuccess or onFailure, which use the shared pageNo to decide whether
 * to replace or append rows. A user holding role code "c_0019" can approve or refuse the checked
 * bills in one batch. That batch runs in a fixed order: a button sets operationType,
 * showApprovalDialog stores the joined ids and types, the reason dialog stores reason, and the
 * yes/no dialog submits all four fields.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ApprovalActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ApprovalActivity.ApprovalStatus;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillDetailActivity.LookType;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BillStatusActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SignApplyDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ApprovalAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager.BillStatus;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SystemRole;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ApprovalReasonDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.util.List;

public class ApprovalFragment extends BaseFragment implements DialogInterface.OnClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, HttpRequest.HttpCallback, RTPullListView.OnGetMoreListener {

    @FieldIndex(index = R.id.lv_approval)
    private RTPullListView listView;
    @FieldIndex(index = R.id.refresh_approval)
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.lay_wait_approval)
    private LinearLayout waitApprovalLayout;
    @FieldIndex(index = R.id.rl_check_approval)
    private RelativeLayout checkApprovalLayout;
    @FieldIndex(index = R.id.cbox_check_approval)
    private CheckBox checkBox;
    @FieldIndex(index = R.id.tv_approval_argee)
    private TextView agreeText;
    @FieldIndex(index = R.id.tv_approval_required)
    private TextView requiredText;

    /**
     * Holds the rows and the selection; the selection is cleared when a page-1 load succeeds and
     * after a successful approval.
     */
    private ApprovalAdapter adapter;
    private IOSDialog iosDialog;
    private ApprovalReasonDialog approvalDialog;
    /**
     * The 1-based page last requested: onRefresh resets it to 1, loadMore increments it and
     * onFailure undoes a failed increment.
     */
    private int pageNo;
    /**
     * operationType, selectedIds, selectedNames and reason are written by successive steps of the
     * batch flow and read together by confirmListener when the user answers yes.
     */
    private BillStatus operationType;
    private String selectedIds;
    private String selectedNames;
    private String reason;
    /**
     * Filter values are copied from the host's filter bundle by loadArguments, and they keep their
     * previous values when that bundle is null.
     */
    private long startTime, endTime;
    private String keyword, billTypes;
    /**
     * Reused across requests; loadArguments empties it and refills it as a comma-joined list
     * whenever a filter bundle exists.
     */
    private StringBuilder memberIds = new StringBuilder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approval, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new ApprovalAdapter(getBaseActivity());
        approvalDialog = new ApprovalReasonDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // onRefresh and loadMore read this size back as the request's page size.
        listView.setPageSize(20);
        listView.setRefreshable(false);
        listView.setAdapter(adapter);
        // Rows are checkable only for users with the approval role code.
        adapter.setCheckable(hasApprovalRole());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        checkBox.setOnClickListener(this);
        agreeText.setOnClickListener(this);
        requiredText.setOnClickListener(this);
        adapter.setItemClickListener(billClickListener);
        approvalDialog.setOnConfirmListener(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        ApprovalActivity activity = (ApprovalActivity) getActivity();
        // Passes the current row count to the host before the reload; onBillsLoaded or onFailure
        // pass it again when the request ends.
        if (activity != null && !isHidden()) activity.setNoCostVisibility(adapter.getCount());
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes onBillsLoaded treat the reply as the first page and clear the old
        // rows and selection.
        pageNo = 1;
        ApprovalStatus status = (ApprovalStatus) getArguments().getSerializable("status");
        int pageSize = listView.getPageSize();
        // Reads the filter before the request so that billTypes, memberIds, keyword and the times
        // match the host's current filter.
        loadArguments();
        DaltazaSaasApi api = DaltazaSaasApi.getInstance(getBaseActivity());
        ((ApprovalActivity) getActivity()).showRefreshAnimation();
        api.queryApprovalBusinessBills(status, pageNo, pageSize, billTypes, memberIds.toString(), keyword, startTime, endTime,this);
    }

    /** ApprovalActivity calls this when its filter changed: reloads page 1 with it. */
    @Override
    public void refresh() {
        onRefresh();
    }

    @Override
    public void loadMore() {
        // Incremented before sending; if page 3 fails, onFailure sets pageNo back to 2, so the
        // next loadMore asks for page 3 again.
        pageNo++;
        ApprovalStatus status = (ApprovalStatus) getArguments().getSerializable("status");
        int pageSize = listView.getPageSize();
        loadArguments();
        DaltazaSaasApi api = DaltazaSaasApi.getInstance(getBaseActivity());
        api.queryApprovalBusinessBills(status, pageNo, pageSize, billTypes, memberIds.toString(), keyword, startTime, endTime,this);
    }

    @Override
    public void onSuccess(Object param) {
        // The reply is cast unchecked to a list of BusinessBillList.
        onBillsLoaded((List<BusinessBillList>) param);
    }

    public void onBillsLoaded(List<BusinessBillList> bills) {
        // Returns without touching the list when refreshLayout was never set, because every later
        // step uses views.
        if (refreshLayout == null) return;
        if (getActivity() != null) ((ApprovalActivity) getActivity()).hideRefreshAnimation();
        refreshLayout.setRefreshing(false);
        // Only a first page replaces the rows and resets the selection; later pages are appended
        // to the rows already shown.
        if (pageNo == 1) {
            adapter.clear();
            adapter.clearSelection();
            adapter.clearSelectedTypes();
        }
        ApprovalStatus status = (ApprovalStatus) getArguments().getSerializable("status");
        adapter.addAll(bills);
        // The mode is set from this fragment's status code after each load.
        adapter.setMode(status.getCode());
        listView.onLoadFinished(bills.size());
        ApprovalActivity activity = (ApprovalActivity) getActivity();
        if (activity != null && !isHidden()) activity.setNoCostVisibility(adapter.getCount());
        // The bottom bar is re-evaluated after each load because the row count may now be zero.
        updateBottomBar(adapter.getCount());
    }

    @Override
    public void onFailure(int errCode, String msg) {
        if (refreshLayout == null) return;
        if (getActivity() != null) ((ApprovalActivity) getActivity()).hideRefreshAnimation();
        refreshLayout.setRefreshing(false);
        // A failed first page empties the list; a failed later page keeps the rows and rolls the
        // page number back.
        if (pageNo == 1) adapter.clear(); else pageNo--;
        listView.onLoadFinished(0);
        ApprovalActivity activity = (ApprovalActivity) getActivity();
        if (activity != null && !isHidden()) activity.setNoCostVisibility(adapter.getCount());
        updateBottomBar(adapter.getCount());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BusinessBillList bill = (BusinessBillList) parent.getItemAtPosition(position);
        //如果是转签申请单详情
        if(bill.getType()== 14) {
            Bundle bundle = getIntentBundle();
            bundle.putString("id", bill.getUuid());
            openActivity(SignApplyDetailActivity.class, bundle);
        }else{
            //如果不是转签申请单跳转其他报销单
        BillCateController.getInstance(getBaseActivity()).openBillDetail(getBaseActivity(), bill, LookType.APPROVAL, getArguments());
        }
    }

    /**
     * 更新控制待审批批量操作状态及按钮显示和隐藏
     *
     * @param count 当前列表项个数
     */
    private void updateBottomBar(int count) {
        ApprovalStatus status = (ApprovalStatus) getArguments().getSerializable("status");
        // The batch bar appears only when all three hold: the approval role, the waiting status
        // and at least one row; a waiting list with 0 rows hides it.
        if (hasApprovalRole() && status == ApprovalStatus.STATUS_WAIT_APPROVAL && count > 0) {
            waitApprovalLayout.setVisibility(View.VISIBLE);
            checkApprovalLayout.setVisibility(View.VISIBLE);
            // Both branches uncheck the select-all box, so each load leaves it unchecked.
            checkBox.setChecked(false);
        } else {
            waitApprovalLayout.setVisibility(View.GONE);
            checkApprovalLayout.setVisibility(View.GONE);
            checkBox.setChecked(false);
        }
    }

    /**
     * 控件点击事件
     *
     * @param v 控件View
     */
    @Override
    public void onClick(View v) {
        // The role is checked again on every click; without code "c_0019" the user only gets a
        // toast, and no case of the switch runs.
        boolean isRole = false;
        List<SystemRole> systemRoles = DaltazaApplication.getInstance().getSystemRoles();
        for (SystemRole role : systemRoles) {
            if (role.getCode() != null && role.getCode().equals("c_0019")) {
                isRole = true;
            }
        }
        if(!isRole) {
            showToast(R.string.lable_un_onekey_approval);
            return;
        }

        switch (v.getId()) {
            case R.id.cbox_check_approval:
                // Copies the checkbox's new state onto every row through the adapter.
                adapter.selectAll(checkBox.isChecked());
                break;
            case R.id.tv_approval_argee:
                operationType = BillStatus.AGREE;
                showApprovalDialog(R.string.lable_approval_argee, R.string.lable_approval_argee_def_content);
                break;
            case R.id.tv_approval_required:
                operationType = BillStatus.REFUSE;
                showApprovalDialog(R.string.lable_approval_required, R.string.lable_bill_status_refuse);
                break;
            default:
                break;
        }
    }

    private void showApprovalDialog(int title, int content) {
        List<String> selectedUuids = adapter.getSelectedUuids();
        List<String> selectedTypes = adapter.getSelectedTypes();
        // At least one selected uuid is required; otherwise a toast is shown and no dialog opens.
        if (selectedUuids == null || selectedUuids.size() < 1) {
            showToast(R.string.toast_approval_null);
            return;
        }
        // The uuids are joined with commas, so "a", "b", "c" become "a,b,c"; the types are joined
        // the same way into selectedNames.
        StringBuilder uuids = new StringBuilder();
        for (int i = 0; i < selectedUuids.size(); i++) {
            if (i != 0) uuids.append(",");
            uuids.append(selectedUuids.get(i));
        }
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < selectedTypes.size(); i++) {
            if (i != 0) types.append(",");
            types.append(selectedTypes.get(i));
        }
        selectedNames = types.toString();
        selectedIds = uuids.toString();
        approvalDialog.setTitle(title);
        approvalDialog.setHintResId(content);
        approvalDialog.show();
    }

    /**
     * 对话框按钮点击回调
     *
     * @param dialog 对话框
     * @param which  点击了那个按钮
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts, and an empty reason stops the flow here with a toast
        // while reason keeps its old value.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String content = approvalDialog.getReason();
            if (TextUtils.isEmpty(content)) {
                showToast(R.string.toast_please_input_reason);
                return;
            }
            reason = content;
            // The operation chosen by the earlier button click decides which confirmation text is
            // shown.
            if (operationType == BillStatus.AGREE) {
                showConfirmDialog(R.string.lable_argee_title, R.string.lable_argee_msg);
            } else if (operationType == BillStatus.REFUSE) {
                showConfirmDialog(R.string.lable_required_title, R.string.lable_required_msg);
            }
        }
    }

    /**
     * 弹出审批操作确认对话框
     *
     * @param title   标题文本ID
     * @param content 内容文本ID
     */
    private void showConfirmDialog(int title, int content) {
        // A new dialog is built each time and kept in iosDialog so that confirmListener can
        // dismiss it.
        iosDialog = new IOSDialog(getActivity());
        iosDialog.setTitle(getString(title));
        iosDialog.setMessage(getString(content));
        iosDialog.setPositiveButton(R.string.btn_yes, confirmListener);
        iosDialog.setNegativeButton(R.string.btn_no, confirmListener);
        iosDialog.show();
    }

    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed for either button, but only yes submits.
            iosDialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                showProgress(getActivity()).show();
                // Submits the values stored by the earlier steps, with approval type 0, which is
                // the only value this fragment passes.
                submitApproval(selectedIds, selectedNames, operationType, reason, 0);
            }
        }
    };

    /**
     * 提交同意或不同意,支持多个报销单同时审批
     *
     * @param selectedIds   选中报销单的所有uuid,使用','分割
     * @param selectedNames 选中报销单的所有类型,使用','分割
     * @param operationType 操作状态
     * @param reason        理由
     * @param type          审批类型
     */
    private void submitApproval(String selectedIds, String selectedNames, BillStatus operationType, String reason, int type) {
        // On success the selection is cleared and onVisible reloads page 1. On error the
        // progress is dismissed and the message is shown, so the selection stays.
        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {

            @Override
            public void onSuccess(Object param) {
                // The success reply is cast to String.
                onApproved((String) param);
            }

            public void onApproved(String reason) {
                dismissProgress();
                showToast(R.string.toast_approval_success);
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.clearSelectedTypes();
                }
                onVisible();
            }

            @Override
            public void onFailure(int errCode, String msg) {
                dismissProgress();
                showToast(msg);
            }
        };
        DaltazaSaasApi.getInstance(getActivity()).submitApproval(selectedIds, selectedNames, operationType, reason, type, callback);
    }

    /**
     * 列表项单据点击回调,打开单据状态页面
     */
    ApprovalAdapter.ItemClickListener billClickListener = new ApprovalAdapter.ItemClickListener() {

        @Override
        public void onItemClick(BusinessBillList item) {
            // When arguments exist, the keys are written into the fragment's own arguments bundle,
            // so they remain there for later getArguments reads; a new Bundle is used only when
            // there are none.
            Bundle bundle = getArguments();
            if (bundle == null) bundle = new Bundle();
            bundle.putSerializable("lookType", LookType.APPROVAL);
            bundle.putInt("type", item.getType());
            bundle.putString("uuid", item.getUuid());
            bundle.putLong("time", item.getCreateOn());
            bundle.putInt("createBy", item.getCreateBy());
            bundle.putSerializable("object", item);
            // BillStatusActivity receives the type, the uuid, the creation time, the creator and
            // the whole item under "object".
            openActivity(BillStatusActivity.class, bundle);
        }
    };

    /**
     * 判断当前用户是否有审批权限
     *
     * @return 有审批权限
     */
    private boolean hasApprovalRole() {
        // Any exception while reading roles, such as a null role list, yields false.
        try {
            boolean isRole = false;
            List<SystemRole> systemRoles = DaltazaApplication.getInstance().getSystemRoles();
            for (SystemRole role : systemRoles) {
                // The code must equal "c_0019" exactly, and roles with a null code are skipped;
                // one match is enough to return true.
                if (role.getCode() != null && role.getCode().equals("c_0019")) {
                    isRole = true;
                }
            }
            return isRole;
        } catch (Exception e) {
            return false;
        }
    }

    private void loadArguments() {
        // Keys are used as they stand: "antistop" holds the keyword and "endtime" the end time,
        // and getLong gives 0 for an absent time.
        Bundle bundle = ((ApprovalActivity) getActivity()).getFilterBundle();
        if (bundle != null) {
            billTypes = bundle.getString("billTypes");
            keyword = bundle.getString("antistop");
            startTime = bundle.getLong("startTime");
            endTime = bundle.getLong("endtime");
            // Member ids are joined with commas after stripping, so "chat12" and "chat34" become
            // "12,34".
            String[] newMembers = bundle.getStringArray("newmembers");
            memberIds.setLength(0);
            if (newMembers != null) {
                for (int i = 0; i < newMembers.length; i++) {
                    if (i != 0) memberIds.append(",");
                    memberIds.append(stripChat(newMembers[i]));
                }
            }
        }
    }


    /**
     * Removes every occurrence of "chat"; null or empty input returns null.
     */
    private String stripChat(String str) {
        if (!TextUtils.isEmpty(str)) {
            return str.replaceAll("chat", "");
        } else {
            return null;
        }
    }
}
