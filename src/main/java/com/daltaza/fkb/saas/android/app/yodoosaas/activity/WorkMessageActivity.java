/*
 * Lists approval work messages in two modes, chosen by the "workMessageType" bundle value. Without
 * a type it is the home list with one entry per message type; with a type it is a paged list of
 * that type with a swipe menu. refresh and loadMore set the page field and ask WorkMessagePrefs
 * for messages with this activity as callback. onSuccess hands the result to showMessages,
 * onFailure rolls the page back, and both update the empty view. Chat command messages with action
 * "WORKS" mark messages read and reload the list while the listener is registered, from onResume
 * to onDestroy. Tapping a row either opens this activity for one type or opens the bill through
 * BillCateController.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.WorkMessageAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.WorkMessagePrefs;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批消息
 */
public class WorkMessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipRefreshListView.OnRefreshListener,
        EMEventListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator, SwipRefreshListView.OnGetMoreListener, HttpRequest.HttpCallback {

    /**
     * Limits the chat listener to new command messages, so onEvent only receives those.
     */
    public static final EMNotifierEvent.Event[] NEW_CMD_EVENTS = new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewCMDMessage};

    @FieldIndex(index = R.id.lv_message)
    private SwipRefreshListView listView;
    private WorkMessageAdapter adapter;
    private View searchButtonView;
    private TextView searchButton;
    /**
     * Null means home mode, launched without a type; otherwise it is the message type shown. It
     * selects the page size, the swipe menu, read marking, placeholder rows and what a tap opens.
     */
    private Integer messageType;//消息类型
    @FieldIndex(index = R.id.view_none_cost)
    private View emptyView;//空白view
    @FieldIndex(index = R.id.refresh_message)
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.btn_record)
    private Button recordButton;
    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptText;

    /**
     * Page last requested. refresh sets it to 1, loadMore increments it before the call, and
     * onFailure steps it back after a failed later page.
     */
    private int page;


    @Override
    public void onSuccess(Object info) {
        showMessages((List<WorkMessage>) info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_message);
    }

    @Override
    public void initComponents(Bundle savedInstanceState) {
        searchButtonView = View.inflate(this, R.layout.view_search_button, null);
        searchButton = (TextView) searchButtonView.findViewById(R.id.btn_search);
        adapter = new WorkMessageAdapter(this);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        showBackButton(R.string.back);
        refreshLayout.setEnabled(false);
        Bundle bundle = getBundle();
        messageType = bundle.getInt("workMessageType", -1);
        // getInt returns the default -1 when the key is absent, and -1 is turned into null to mark
        // home mode.
        messageType = messageType == -1 ? null : messageType;//如果为-1 说明为首页进来的
        //设置适配器状态
        adapter.setMode(messageType);

        WorkMessagePrefs messagePrefs = WorkMessagePrefs.getInstance(this);
        setTitle(messageType == null ? R.string.title_work_message : messagePrefs.getApprovalLabel(messageType));
        // Opening the screen marks every message read in home mode, or only the shown type
        // otherwise. Home mode loads up to 100 entries per page and a typed list loads 10.
        if (messageType == null) {//首页
            messagePrefs.markAllRead();
            listView.setPageSize(100);
        } else {
            messagePrefs.markTypeRead(messageType);
            listView.setPageSize(10);
        }
        listView.setRefreshable(true);//设置刷新状态
        listView.setEnabled(true);
        recordButton.setVisibility(View.GONE);
        promptText.setText(R.string.lable_none_work_message);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // Called with 0, so home mode starts with the three default rows and a typed list shows
        // the empty view until data arrives.
        updateEmptyView(0);
    }

    @Override
    public void setListeners(Bundle savedInstanceState) {
        // Swipe menus are created only for a typed list, so home rows cannot be swiped.
        if (messageType != null) {
            listView.setMenuCreator(this);
        }
        listView.setOnMenuItemClickListener(this);
        //设置头点击监听
        searchButtonView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
    }

    /**
     * 接受消息事件处理
     *
     * @param event
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        EMMessage msg = (EMMessage) event.getData();
        // Registration uses only NEW_CMD_EVENTS, so the body is a command body that carries the
        // action string.
        String action = ((CmdMessageBody) msg.getBody()).action;
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("WORKS")) {//审批通知消息
            WorkMessagePrefs workMessagePrefs = WorkMessagePrefs.getInstance(this);

            ChatHelper.onMessageReceived(context, msg);

            //更新notification
            if (messageType == null) {
                workMessagePrefs.markAllRead();
            } else {
                workMessagePrefs.markTypeRead(messageType);
            }

            // The reload is posted to the UI thread because it leads to adapter and view updates.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EMChatManager.getInstance().registerEventListener(this, NEW_CMD_EVENTS);
        // Reloads page 1 each time the screen returns to the foreground, so changes made in opened
        // bills show up.
        refresh();
    }

    @Override
    protected void onDestroy() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("content_type", SearchActivity.SearchType.Work);
        openActivity(SearchActivity.class, bundle);
    }

    @Override
    public void create(SwipeMenu menu) {
        // Builds a single delete entry for each row; its background drawable is shared with
        // MessageFragment.
        Resources res = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.setBackground(MessageFragment.deleteBackground);
        deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // This deletes the message on the server and reloads page 1 on success.
        String messageId = adapter.getItem(position).getId();
        WorkMessagePrefs workMessagePrefs = WorkMessagePrefs.getInstance(context);
        // Calls fetchMessageDetail for the row's id and reloads page 1 when it succeeds.
        workMessagePrefs.fetchMessageDetail(messageId, new ApiBase.EmptyResponseCallback<String>() {
            @Override
            public void onSuccess(String info) {
                refresh();
            }
        });
        return false;
    }

    public void showMessages(List<WorkMessage> workMessages) {
        // A first page replaces the adapter contents, and later pages are appended.
        if (page == 1) {
            adapter.clear();
        }
        adapter.addAll(workMessages);
        listView.onLoadFinished(workMessages.size());
        // The count is taken before the placeholder rows below are added.
        updateEmptyView(adapter.getCount());

        // In home mode, a non-empty result is topped up with a placeholder WorkMessage for each of
        // types 0, 1 and 2 that did not appear. For example, messages of types 0 and 2 add only a
        // type 1 placeholder. An empty result gets all three through updateEmptyView instead.
        if (messageType == null) {
            List<Integer> types = new ArrayList<>();
            for (WorkMessage workMessage : workMessages) {
                types.add(workMessage.getType());
            }
            if (types.size() > 0) {
                if (!types.contains(0)) {
                    adapter.add(new WorkMessage(0));
                }
                if (!types.contains(1)) {
                    adapter.add(new WorkMessage(1));
                }
                if (!types.contains(2)) {
                    adapter.add(new WorkMessage(2));
                }
            }

        }
    }

    @Override
    public void onFailure(int code, String message) {
        // A failed first page clears the list, and a failed later page undoes loadMore's
        // increment. For example, if page 3 fails, page becomes 2 and the next loadMore asks for
        // page 3 again.
        if (page == 1) {
            adapter.clear();
        } else {
            page--;
        }
        listView.onLoadFinished(0);
        updateEmptyView(adapter.getCount());
    }

    @Override
    public void loadMore() {
        // 加载更多数据
        page++;
        // Uses the page size set in initData: 100 in home mode, 10 otherwise.
        WorkMessagePrefs.getInstance(this).fetchMessages(messageType, page, listView.getPageSize(), this);
    }

    @Override
    public void refresh() {
        // 获取最新数据
        page = 1;
        WorkMessagePrefs.getInstance(this).fetchMessages(messageType, page, listView.getPageSize(), this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorkMessage workMessage = (WorkMessage) parent.getItemAtPosition(position);
        logDebug("item createBy==" + workMessage.getCreatedBy());
        String workMessageId = workMessage.getId();
        // This local type shadows the field; this.messageType below refers to the screen's mode.
        int messageType = workMessage.getType();
        int billType = workMessage.getCategory();
        // Home rows and rows without an id are marked read by type. Rows in a typed list are
        // marked read by their own id.
        if (TextUtils.isEmpty(workMessageId) || this.messageType == null) {
            //点击首页消息列表
            WorkMessagePrefs.getInstance(this).markTypeRead(messageType);
        } else {
            //标记为已读
            WorkMessagePrefs.getInstance(this).markRead(workMessageId);
        }
        // Redraws the rows so the new read state shows at once.
        adapter.notifyDataSetChanged();
        Bundle bundle;
        //根据消息的type来区别动作
        if (this.messageType == null) {//首页进入
            bundle = new Bundle();
            bundle.putInt("workMessageType", messageType);
            bundle.putString("msgId", workMessageId);
            openActivity(WorkMessageActivity.class, bundle);
        } else {
            bundle = new Bundle();
            bundle.putString("msgId", workMessageId);
            bundle.putInt("workMessageType", messageType);
            BaseBillDetailActivity.LookType lookType;
            if (this.messageType == 0) {//待审批进入审批流程
                // The bundle built above is replaced here, so for type 0 only the status entry is
                // passed on.
                bundle = new Bundle();
                // Sub-type 2 opens in inform status instead of waiting-for-approval status.
                if (workMessage.getSubType() == 2) {//抄送
                    bundle.putSerializable("status", ApprovalActivity.ApprovalStatus.STATUS_INFORM);
                } else {
                    bundle.putSerializable("status", ApprovalActivity.ApprovalStatus.STATUS_WAIT_APPROVAL);
                }
                lookType = BaseBillDetailActivity.LookType.APPROVAL;
            } else {//进入审批状态详情
                lookType = BaseBillDetailActivity.LookType.COMMON;
                // Other types also call fetchMessageDetail, which reloads the list when it
                // succeeds.
                markAsRead(workMessage);
            }
            // Passes the bill category, index, update time, creator and approval status, together
            // with the chosen look type and the bundle.
            BillCateController.getInstance(this).openBill(this, billType, workMessage.getIndex(), workMessage.getUpdatedOn(), workMessage.getCreatedBy(), workMessage.getApprovalStatus(), lookType, bundle);
        }

    }

    /**
     * Requests the message detail and reloads page 1 on success; used when a row in a typed list
     * other than type 0 is opened.
     */
    private void markAsRead(WorkMessage workMessage) {
        String messageId = workMessage.getId();
        WorkMessagePrefs workMessagePrefs = WorkMessagePrefs.getInstance(context);
        workMessagePrefs.fetchMessageDetail(messageId, new ApiBase.EmptyResponseCallback<String>() {
            @Override
            public void onSuccess(String info) {
                refresh();
            }
        });
    }

    /**
     * Fills the list with one empty row for each of message types 0, 1 and 2; home mode uses it
     * when nothing was loaded.
     */
    private void addDefaultItems() {
        adapter.clear();
        adapter.add(new WorkMessage(0));
        adapter.add(new WorkMessage(1));
        adapter.add(new WorkMessage(2));
    }

    /**
     * Home mode never shows the empty view and instead fills the list with the default rows when
     * count is 0. A typed list shows the empty view only when count is 0.
     */
    private void updateEmptyView(int count) {
        if (messageType == null) {//首页点击进入
            emptyView.setVisibility(View.GONE);
            if (count == 0) {//添加默认的数据 否则不显示
                addDefaultItems();
            }
        } else {//二级消息列表
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}
