/*
 * Shows one of three work message lists, chosen by the "infos_type" extra (0, 1 or 2), and lets
 * the user sort, delete and open its messages. initData first fills the adapter from the intent's
 * "infos" list, then for types 0–2 replaces it with the matching list from MainActivity.instance.
 * WorkReceiver reloads that same list on every "WORK_MEASSAGE_CHANGE" broadcast until onDestroy
 * unregisters it. Deletions go through DaltazaApi and change the adapter only in the success
 * callback. Opening a message routes by its category either to a detail activity or to an API call
 * whose callback opens the detail.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.MessageAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RealMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Report;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SystemNotice;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkReport;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own dialog, view-click, item-click, swipe-menu and menu-creator listener, so this
 * one instance is passed wherever a listener is needed.
 */
public class WorkMessageNoticeActivity extends BaseActivity implements DialogInterface.OnClickListener,
        View.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener,SwipeMenuCreator {

    /**
     * Header view whose click reaches onClick(View), which opens the Work search.
     */
    private View searchHeader;
    private TextView searchButton;

    @FieldIndex(index = R.id.lv_message)
    private SwipRefreshListView listView;
    @FieldIndex(index = R.id.view_none_cost)
    private View emptyView;
    @FieldIndex(index = R.id.refresh_message)
    private SwipeRefreshLayout refreshLayout;

    @FieldIndex(index = R.id.btn_record)
    private Button recordButton;
    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptText;

    private MessageAdapter adapter;
    private IOSDialog deleteDialog;
    /**
     * Chooses the list, the title, the detail mode and which toolbar buttons show. It is -1 when
     * the extra is missing, which matches none of the switch cases and keeps the default title.
     */
    private int infosType;

    private WorkReceiver workReceiver;
    /**
     * Copied into reportCallback's extras. onItemClick sets it to 239 for type 0 and 287 for type
     * 1; type 2 leaves whatever value is already there.
     */
    private int filterType = 239;

    /**
     * When true, the next tap on the right image button sorts descending and shows the desc icon;
     * each tap flips it.
     */
    private boolean sortAscending = true;
    /**
     * Holds the intent list after initData, then a sorted snapshot of the adapter after each sort
     * tap.
     */
    private List<RealMessage> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_message);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The header, adapter and dialog are created here because initData and initListener use
        // them.
        searchHeader = View.inflate(this, R.layout.view_search_button, null);
        searchButton = (TextView) searchHeader.findViewById(R.id.btn_search);
        adapter = new MessageAdapter(this);

        // initData configures this dialog. The same instance is compared in
        // onClick(DialogInterface, int) to recognise its confirm button.
        deleteDialog = new IOSDialog(context);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackText(R.string.back);
        // Both refresh mechanisms are disabled. The list changes only through loadMessages,
        // sorting, deletion and the receiver.
        listView.setRefreshable(false);
        refreshLayout.setRefreshing(false);

        refreshLayout.setEnabled(false);

        getRightButton().setText(R.string.label_push_msg);
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.asc);

        deleteDialog.setTitle(R.string.lable_del_wilddog_title);
        deleteDialog.setMessage(R.string.lable_del_wilddog);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);

        Bundle bundle = getIntentBundle();
        // A missing extra gives -1, which getTitleRes maps to the default title.
        infosType = bundle.getInt("infos_type", -1);
        setTitle(getTitleRes(infosType));

        // Starts in the empty state; loadMessages recomputes it from the real count.
        updateEmptyState(0);


        // This replaces the field with the intent list, which may be null. Sorting in
        // onRightIbClick works on the messages currently shown, not on this list. The page size
        // falls back to 10 when the list is null.
        messages = bundle.getParcelableArrayList("infos");
        listView.setPageSize(messages != null?messages.size():10);

        recordButton.setVisibility(View.GONE);
        promptText.setText(R.string.lable_null_msg);

        listView.setAdapter(adapter);
        // For types 0–2 the switch below clears and reloads the adapter from MainActivity, so the
        // intent list stays shown only for other types.
        if (messages != null && messages.size() > 0) {
            loadMessages(messages);
        }

        switch (infosType) {
            case 0:
                loadMessages(MainActivity.instance.getNoticeMessages());
                break;

            case 1:
                loadMessages(MainActivity.instance.getAlertMessages());
                break;

            case 2:
                loadMessages(MainActivity.instance.getApprovalMessages());
                break;

            default: break;
        }

        // Registered after the first load and unregistered in onDestroy, so reloads follow
        // broadcasts for the whole life of the activity.
        registerWorkReceiver();
    }

    /**
     * Keeps the receiver in workReceiver so onDestroy can pass the same instance to
     * unregisterReceiver.
     */
    private void registerWorkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("WORK_MEASSAGE_CHANGE");
        workReceiver = new WorkReceiver();
        registerReceiver(workReceiver,filter);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        searchHeader.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnMenuItemClickListener(this);
        // The swipe delete menu and the clear-all right button exist only for type 1 lists.
        // updateEmptyState later sets the button's visibility again from the count.
        if(infosType == 1){
            listView.setMenuCreator(this);
            getRightButton().setVisibility(View.VISIBLE);
        }else {
            getRightButton().setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(workReceiver);
    }

    /**
     * Only searchHeader registers this listener, so any click here opens SearchActivity with the
     * Work search type.
     */
    @Override
    public void onClick(View v) {
        Bundle extra = new Bundle();
        extra.putSerializable("content_type", SearchActivity.SearchType.Work);
        openActivity(SearchActivity.class, extra);
    }

    @Override
    public void create(SwipeMenu menu) {
        Resources resources = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.setBackground(MessageFragment.deleteBackground);
        deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);

    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);

        if (deleteDialog != null) {
            deleteDialog.show();
        }
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        // Sorts the messages currently shown.
        messages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            messages.add(adapter.getItem(i));
        }

        if (sortAscending) {
            NetworkUtils.sortDescending(messages);
            getRightImageButton().setImageResource(R.drawable.desc);
        } else {
            NetworkUtils.sortAscending(messages);
            getRightImageButton().setImageResource(R.drawable.asc);
        }

        sortAscending = !sortAscending;
        adapter.clear();
        adapter.addAll(messages);
        adapter.notifyDataSetChanged();
    }


    /**
     * Only the delete dialog's positive button has this listener. On success every shown message
     * is cleared, the empty state is reset and the "MESSAGE_RECEIVED_ACTION.CLEAN_ALERT" broadcast
     * is sent. On failure only the progress is dismissed and the list stays as it was.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (dialog == deleteDialog) {
            showProgress(this).show();
            DaltazaApi.getInstance(this).clearWarnMessages(new HttpRequest.HttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    dismissProgress();
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    updateEmptyState(0);

                    WorkMessageNoticeActivity.this.sendBroadcast(new Intent("MESSAGE_RECEIVED_ACTION.CLEAN_ALERT"));

                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    dismissProgress();
                }
            });
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        final RealMessage message = adapter.getItem(position);
        String uuid = message != null ? message.getUuid() : null;
        showProgress(this).show();
        DaltazaApi.getInstance(this).deleteMessageByUuid(uuid, new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissProgress();
                adapter.remove(message);
                adapter.notifyDataSetChanged();
                updateEmptyState(adapter.getCount());

                EventBus.getDefault().post(message);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                dismissProgress();
            }
        });

        return false;
    }

    /**
     * Replaces the adapter contents with the given list, then recomputes the empty view, the
     * buttons and the title from the new count.
     */
    private void loadMessages(List<RealMessage> messages) {
        adapter.clear();
        adapter.addAll(messages);
        updateEmptyState(adapter.getCount());
    }

    /**
     * An inner class, so it reads the activity's current infosType. It reloads the same
     * MainActivity list initData chose, without reading the intent it receives.
     */
    public class WorkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (infosType) {
                case 0:
                    loadMessages(MainActivity.instance.getNoticeMessages());
                    break;

                case 1:
                    loadMessages(MainActivity.instance.getAlertMessages());
                    break;

                case 2:
                    loadMessages(MainActivity.instance.getApprovalMessages());
                    break;

                default: break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RealMessage message = (RealMessage) parent.getItemAtPosition(position);
        String index = message.getIndex();
        int category = message.getCategory();
        Bundle extra = new Bundle();
        extra.putString("msgId", index);
        extra.putInt("workMessageType",infosType);

        BaseBillDetailActivity.LookType type = null;
        switch (infosType) {
            case 0:
                extra.putSerializable("status", ApprovalActivity.ApprovalStatus.STATUS_WAIT_APPROVAL);
                type = BaseBillDetailActivity.LookType.APPROVAL;
                filterType = 239;
                break;

            case 1:
                type = BaseBillDetailActivity.LookType.COMMON;
                filterType = 287;
                int billFlag = message.getBillFlag();
                // Opening an alert deletes it from the list
                onMenuItemClick(position-1,null,0);
                // billFlag was read before the delete request was sent. A value of -1 stops
                // navigation with a toast, but the asynchronous deletion still goes ahead.
                if(billFlag == -1){
                    showToast(R.string.toast_del_bill);
                    return;
                }
                break;

            // Falls through to default with type COMMON and leaves filterType unchanged.
            case 2:
                type = BaseBillDetailActivity.LookType.COMMON;
            default: break;
        }

        // For infosType outside 0–2, type is still null when it is passed to openBill.
        if (category < 6) {
            BillCateController.getInstance(this).openBill(this, category, index, message.getSendDate(), message.getSenderId(), -1, type, extra);
        }else if (category == 6) {
                extra.putString("detail_id", index);
                if (infosType == 0 ) {
                    extra.putSerializable("aflStatus", InvoiceMapper.FormOperation.APPROVE);
                } else {
                    extra.putSerializable("aflStatus", InvoiceMapper.FormOperation.QUERY);
                }
                openActivity(CreateAskforleaveActivity.class, extra);
            }else if (category == 7) {
                extra.putString("detail_id", index);
                if (infosType == 0) {
                    extra.putSerializable("wotStatus", InvoiceMapper.OperationType.APPROVE);
                } else {
                    extra.putSerializable("wotStatus", InvoiceMapper.OperationType.QUERY);
                }
                openActivity(CreateWorkOTActivity.class, extra);
            }else if (category == 8) {
                // Here and for categories 9–12, index must parse as an integer, or Integer.valueOf
                // throws NumberFormatException. The notice opens later, from noticeCallback.
                DaltazaApi.getInstance(context).getNotice(Integer.valueOf(index), noticeCallback);
            }else if (category == 9){
                Schedule schedule = new Schedule();
                schedule.setId(Integer.valueOf(index));
                schedule.setUserId(message.getSenderId());

                extra.putString("schedule", JsonUtils.toJson(schedule));
                extra.putBoolean("userSchedule", false);
                extra.putBoolean("fromConflict", false);
                openActivity(ScheduleDetailActivity.class, extra);
            }else if (category == 10||category == 11 ||category==12){
                DaltazaApi.getInstance(context).readWorkReport(Integer.valueOf(index),reportCallback);
            }else if(category == 14) {
                extra.putString("id", index);
                openActivity(SignApplyDetailActivity.class, extra);
            }
    }

    /**
     * With count 0 it shows the empty view and hides both right buttons. Otherwise it shows the
     * text button only for type 1 and the image button only for type 0. Example: count 3 with type
     * 0 sets the title from lable_wait_title_size filled with "3".
     */
    private void updateEmptyState(int count) {

        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            getRightButton().setVisibility(View.GONE);
            getRightImageButton().setVisibility(View.GONE);
            if (infosType == 0) {
                setTitle(getString(R.string.lable_wait_title));
            }

        } else {
            emptyView.setVisibility(View.GONE);
            getRightButton().setVisibility(infosType == 1 ? View.VISIBLE : View.GONE);
            if (infosType == 0) {
                getRightImageButton().setVisibility(View.VISIBLE);
                setTitle(getString(R.string.lable_wait_title_size, String.valueOf(count)));
            } else {
                getRightImageButton().setVisibility(View.GONE);
            }


        }
    }

    /**
     * Type 0 and any unknown type both give lable_wait_title; 1 and 2 map to their own strings.
     */
    public int getTitleRes(int type) {
        int resId = R.string.lable_wait_title;
        switch (type) {
            case 2:
                resId = R.string.lable_warning_title;
                break;

            case 1:
                resId = R.string.lable_notify;
                break;

            case 0:
                resId = R.string.lable_wait_title;
                break;

            default:
                break;
        }

        return resId;
    }
    /**
     * On success it opens ReportDetailActivity for result with request code 159. It passes the
     * whole WorkReport as JSON, the inner report's type, and the filterType set by the last item
     * click.
     */
    private ApiBase.EmptyResponseCallback<WorkReport> reportCallback = new ApiBase.EmptyResponseCallback<WorkReport>() {


        @Override
        public void onSuccess(WorkReport workReport) {
            openReport(workReport);
        }

        public void openReport(WorkReport workReport) {
            String data = JsonUtils.toJson(workReport);
            Report report = workReport.getReport();
            Bundle extra = new Bundle();
            extra.putInt("filterType", filterType);
            extra.putInt("reportType",report.getType());
            extra.putString("report", data);
            openActivityForResult(ReportDetailActivity.class, extra, 159);
        }
    };
    /**
     * On success it passes the SystemNotice as a Serializable extra to NoticeDetailActivity.
     * Failures are ignored.
     */
    private HttpRequest.HttpCallback<SystemNotice> noticeCallback = new HttpRequest.HttpCallback<SystemNotice>() {
        @Override
        public void onFailure(int statusCode, String msg) {

        }

        @Override
        public void onSuccess(SystemNotice result) {
            openNotice(result);
        }

        public void openNotice(SystemNotice notice) {
            Bundle extra = new Bundle();
            extra.putSerializable("notice", notice);
            openActivity(NoticeDetailActivity.class, extra);

        }
    };

}
