/*
 * Lists the current user's ride orders within a date range under two tabs: personal-pay orders,
 * which can be selected and amortized, and enterprise-pay orders. refresh and loadMore query the
 * server with the page counter of whichever tab is checked, and the answer lands in showOrders or
 * onFailure, which split it by payType and update that tab's list. Selected personal orders are
 * submitted after an amortization type is picked, and the server's expense lists open one of two
 * reimburse screens. The checked state of enterpriseTab is the shared switch every callback reads,
 * so a response is applied to the tab checked when it arrives.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.kf5sdk.init.KF5SDKConfig;
import com.sdu.didi.openapi.DIOpenSDK;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.OrderListAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DiDiOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.ui.SelectListCenterMenu;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiDiTravelActivity extends BaseActivity implements
        DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener,
        SwipeMenuCreator, HttpRequest.ResponseCallback, SelectListCenterMenu.OnItemSelectListener, SwipRefreshListView.OnRefreshListener,
        SwipRefreshListView.OnGetMoreListener {
    private View personPayView, companyPayView, noneTravelView;
    private TextView timeFilterView, submitButton;
    private CheckedTextView personalTab, enterpriseTab;
    private SwipRefreshListView unamortizedList, unsubmittedList;
    private SwipeRefreshLayout unamortizedRefresh, unsubmittedRefresh;
    // 月份选择
    private SelectListCenterMenu monthMenu;
    private OrderListAdapter unamortizedAdapter, unsubmittedAdapter;
    /**
     * Both page counters are reset to 1 by refresh, raised by loadMore and lowered again by
     * onFailure. queryType is 1 for the personal tab and 0 for the enterprise tab.
     */
    private int unamortizedPage, unsubmittedPage, queryType;
    private TravelBookApi didiApi;
    private Progress loadingDialog;
    /**
     * Set by onMenuItemClick when a row's delete is tapped, then read by the delete dialog's
     * positive button in onClick(DialogInterface, int).
     */
    private String selectedOrderId;
    private User user;
    //删除确认对话框
    private IOSDialog deleteDialog;
    private String startDate, endDate;
    /**
     * A single list is handed to whichever adapter is active; it is cleared only when the checked
     * tab's page counter is 1 and otherwise grows page by page.
     */
    private List<DiDiOrder> allOrders = new ArrayList<>();
    /**
     * Rebuilt from every response; both stay null until the first response arrives, which is why
     * the tab click handlers return early.
     */
    private List<DiDiOrder> personalOrders, enterpriseOrders;
    private List<DiDiOrder> selectedOrders;
    //选择摊销的方式
    private SelectListCenterMenu amortizeTypeMenu;
    // 是不是按照每日摊销标准
    private boolean dailyReimburse = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didi_car);
        setTitle(R.string.title_didi_travel);
        setBackText(R.string.back);
        //滴滴的appid
        DIOpenSDK.registerApp(this,
                "YOUR_DIDI_APP_ID",
                "YOUR_DIDI_APP_SECRET");
        // Loads page 1 of the checked tab at once; refresh reads enterpriseTab and loadingDialog,
        // so the views must already be bound by this point.
        refresh();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (selectedOrders != null)
            selectedOrders.clear();
        super.onDestroy();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        timeFilterView = (TextView) findViewById(R.id.tvTimes);
        personalTab = (CheckedTextView) findViewById(R.id.ctvPersonal);
        enterpriseTab = (CheckedTextView) findViewById(R.id.ctvEnterprise);
        unamortizedList = (SwipRefreshListView) findViewById(R.id.lv_unamortized);
        unamortizedRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh_unamortized);
        unsubmittedList = (SwipRefreshListView) findViewById(R.id.lv_unsubmited);
        unsubmittedRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh_unsubmited);
        submitButton = (TextView) findViewById(R.id.tvAmortize);
        noneTravelView = findViewById(R.id.view_none_travel);
        personPayView = findViewById(R.id.view_person_pay);
        companyPayView = findViewById(R.id.view_company_pay);

        didiApi = TravelBookApi.getInstance(context);
        // Both adapters start empty and are filled only through setOrders in showOrders.
        unamortizedAdapter = new OrderListAdapter(context, new ArrayList<DiDiOrder>());
        unsubmittedAdapter = new OrderListAdapter(context, new ArrayList<DiDiOrder>());

        monthMenu = new SelectListCenterMenu(context);

        amortizeTypeMenu = new SelectListCenterMenu(context);
        loadingDialog = createProgress(context, R.string.is_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        // The dialog opens before any query and is closed by showOrders or onFailure.
        if (!loadingDialog.isShowing())
            loadingDialog.show();

        getRightImageView().setImageResource(R.drawable.customer_center);
        // The customer-center icon gets its image but starts hidden; its click listener is still
        // attached in initListeners.
        getRightImageView().setVisibility(View.GONE);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        user = UserRepository.getInstance(this).getCurrentUser();
        // The default range runs from one month ago to today, matching position 0 of the month
        // menu; only the start date changes later.
        startDate = TravelUtils.getMonthsAgoDate(1);
        endDate = TravelUtils.getTodayDate();
        monthMenu.setItems(R.array.month_list);
        amortizeTypeMenu.setItems(R.array.amortize_type_list);
        // Both lists page by 10 orders, and refresh and loadMore pass this size to the query.
        unamortizedList.setPageSize(10);
        unamortizedList.setRefreshable(true);
        unamortizedList.setAdapter(unamortizedAdapter);
        unamortizedList.setRefreshViewBackgroundResource(R.color.def_background);
        // The outer SwipeRefreshLayout gesture is turned off; refreshing comes from each list,
        // whose refresh listener is this activity's refresh.
        unamortizedRefresh.setEnabled(false);
        unsubmittedList.setPageSize(10);//设置每页大小
        unsubmittedList.setRefreshable(true);
        unsubmittedList.setAdapter(unsubmittedAdapter);
        unsubmittedList.setRefreshViewBackgroundResource(R.color.def_background);
        unsubmittedRefresh.setEnabled(false);
        deleteDialog = new IOSDialog(this);
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        // The positive button calls back into this activity's onClick(DialogInterface, int), which
        // performs the delete.
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {
        unamortizedList.setOnRefreshListener(this);
        unamortizedList.setOnGetMoreListener(this);
        unamortizedList.setOnItemClickListener(this);
        unamortizedList.setMenuCreator(this);
        unamortizedList.setOnMenuItemClickListener(this);

        monthMenu.setOnItemSelectListener(this);

        unsubmittedList.setOnRefreshListener(this);
        unsubmittedList.setOnGetMoreListener(this);
        // Only the unamortized list gets the swipe menu, so enterprise orders can be opened but
        // not deleted.
        unsubmittedList.setOnItemClickListener(this);


        timeFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthMenu.show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds "false" or "true" as a string written by updateSubmitButton, so
                // that method must have run before the first click or getTag() returns null.
                if ("false".equals(submitButton.getTag().toString())) {
                    showToast(R.string.toast_not_choose_order);
                } else
                    amortizeTypeMenu.show();
            }
        });
        //提交摊销的方式监听
        amortizeTypeMenu.setOnItemSelectListener(new SelectListCenterMenu.OnItemSelectListener() {
            @Override
            public void onItemSelected(SelectListCenterMenu parent, int position) {
                amortizeTypeMenu.dismiss();
                // Position 0 picks daily amortization; every other position picks trip
                // reimbursement. Both then submit the same selection.
                if (position == 0) {
                    dailyReimburse = true;
                    submitSelected();
                } else {
                    dailyReimburse = false;
                    submitSelected();
                }
            }

        });

        unamortizedAdapter.setOnDataChangeListener(new OrderListAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged() {
                // Keeps the submit button's tag in step with the rows the user checks or unchecks.
                updateSubmitButton();
            }
        });

        personalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a first response has built the split lists.
                if (personalOrders == null || unamortizedAdapter == null)
                    return;
                companyPayView.setVisibility(View.GONE);
                personPayView.setVisibility(View.VISIBLE);
                // Only the personal tab shows the submit button, since only unamortized orders can
                // be selected.
                submitButton.setVisibility(View.VISIBLE);
                updateSubmitButton();
                personalTab.setChecked(true);
                personalTab.setTextColor(getResources().getColor(R.color.white));
                enterpriseTab.setChecked(false);
                enterpriseTab.setTextColor(getResources().getColor(R.color.black));
                // Switching tabs reloads from page 1 for the newly checked tab.
                refresh();
            }
        });

        enterpriseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enterpriseOrders == null || unamortizedAdapter == null)
                    return;
                companyPayView.setVisibility(View.VISIBLE);
                personPayView.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                enterpriseTab.setChecked(true);
                enterpriseTab.setTextColor(getResources().getColor(R.color.white));
                personalTab.setChecked(false);
                personalTab.setTextColor(getResources().getColor(R.color.black));
                // The submit button is hidden here, and no updateSubmitButton call is needed
                // because the enterprise list has no selection.
                refresh();
            }
        });

        //联系客服
        getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KF5SDKConfig.INSTANCE.startKF5ChatActivity(DiDiTravelActivity.this);
            }
        });
    }

    @Override
    public void create(SwipeMenu menu) {

        // Builds the one swipe action each row gets; its index 0 is what onMenuItemClick handles
        // as delete.
        Resources res = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.setBackground(MessageFragment.deleteBackground);
        deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    /**
     * 刷新按钮
     */
    private void updateSubmitButton() {
        // Both null and an empty selection count as nothing chosen.
        selectedOrders = unamortizedAdapter.getSelectedOrders();
        submitButton.setTag(selectedOrders == null || selectedOrders.size() == 0 ? "false" : "true");
    }

    /**
     * 提交选中的订单
     */

    private void submitSelected() {
        // The selection is read again at submit time, so the latest checks are sent; with nothing
        // selected it returns quietly because the button click has already warned.
        selectedOrders = unamortizedAdapter.getSelectedOrders();
        if (selectedOrders == null || selectedOrders.size() == 0) {
            return;
        }
        // Only ids go to the server; reimburseCallback receives the expense lists built from them.
        didiApi.submitDidiOrders(extractIds(selectedOrders), reimburseCallback);
    }

    private HttpRequest.ResponseCallback<List<ExpensesList>> reimburseCallback = new HttpRequest.ResponseCallback<List<ExpensesList>>() {
        @Override
        public void onSuccess(List<ExpensesList> expensesLists) {
            openReimburse(expensesLists);
        }

        public void openReimburse(List<ExpensesList> expensesLists) {
            // The held selection is emptied before moving on to the reimburse screen.
            if (selectedOrders != null) {
                selectedOrders.clear();
            }
            Bundle bundle = getBundle();
            // The next screen reads the list under "didiOrder"; the cast requires the callback to
            // deliver an ArrayList.
            bundle.putParcelableArrayList("didiOrder", (ArrayList<ExpensesList>) expensesLists);
            if (dailyReimburse) {
                openActivity(DiDiDailyReimburseActivity.class, bundle, 0);
            } else
                openActivity(DiDiTravelReimburseActivity.class, bundle, 0);
        }

        @Override
        public void onFailure(int code, String message) {
            showToast(message);
        }
    };

    /**
     * Orders with a null id are skipped, so the id list can be shorter than the selection; an
     * empty input gives an empty list.
     */
    private List<String> extractIds(List<DiDiOrder> orders) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            DiDiOrder order = orders.get(i);
            if (order.getId() != null) {
                ids.add(order.getId());
            }
        }
        return ids;
    }

    /**
     * 显示tab体
     *
     * @param size 当前列表的条数
     */
    public void showTabContent(int size) {
        // Shows the empty-state view when the active tab has no rows. On the enterprise tab it
        // toggles the whole company-pay panel, and on the personal tab only the list.
        if (enterpriseTab.isChecked()) {
            if (size == 0) {
                noneTravelView.setVisibility(View.VISIBLE);
                companyPayView.setVisibility(View.GONE);
            } else {
                noneTravelView.setVisibility(View.GONE);
                companyPayView.setVisibility(View.VISIBLE);
            }
        } else {
            if (size == 0) {
                noneTravelView.setVisibility(View.VISIBLE);
                unamortizedList.setVisibility(View.GONE);
            } else {
                noneTravelView.setVisibility(View.GONE);
                unamortizedList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemSelected(SelectListCenterMenu parent, int position) {
        // Positions 0, 1 and 2 map to 1, 3 and 6 months back; any other position does nothing.
        if (position == 0) {
            applyDateRange(1, getString(R.string.lable_near_one_month));
        } else if (position == 1) {
            applyDateRange(3, getString(R.string.lable_near_three_month));
        } else if (position == 2) {
            applyDateRange(6, getString(R.string.lable_near_six_month));
        }
    }

    private void applyDateRange(int months, String rangeText) {
        // Only the start date moves; endDate keeps the value set in initData.
        startDate = TravelUtils.getMonthsAgoDate(months);
        timeFilterView.setText(rangeText);
        refresh();
        if (monthMenu.isShowing())
            monthMenu.dismiss();
    }

    @Override
    public void onClick(View v) {
        openDidiSdk();
    }

    /**
     * Opens the DiDi booking page with the registered app credentials and the signed-in user's
     * mobile number; user is set in initData.
     */
    private void openDidiSdk() {
        HashMap<String, String> userMap = new HashMap<>();
        userMap.put("appid", "YOUR_DIDI_APP_ID");
        userMap.put("secret", "YOUR_DIDI_APP_SECRET");
        userMap.put("phone", user.getMobile());
        DIOpenSDK.showDDPage(this, userMap);
    }

    @Override
    public void refresh() {
        // Resets the checked tab's page to 1 so that showOrders clears allOrders before adding the
        // new rows.
        int pageSize;
        if (enterpriseTab.isChecked()) {
            if (unsubmittedRefresh == null)
                return;
            unsubmittedRefresh.setRefreshing(false);
            unsubmittedPage = 1;
            pageSize = unsubmittedList.getPageSize();
        } else {
            if (unamortizedRefresh == null)
                return;
            unamortizedRefresh.setRefreshing(false);
            unamortizedPage = 1;
            pageSize = unamortizedList.getPageSize();
        }
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        // Queries for the personal tab use type 1 and queries for the enterprise tab use type 0.
        queryType = !enterpriseTab.isChecked() ? 1 : 0;
        didiApi.queryDidiOrders(startDate, endDate, queryType,
                enterpriseTab.isChecked() ? unsubmittedPage : unamortizedPage, pageSize, this);
    }

    @Override
    public void loadMore() {
        int pageSize;
        if (enterpriseTab.isChecked()) {
            // Offline, load-more reports an empty page without advancing the page counter, so the
            // next attempt asks for the same page.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                unsubmittedList.onLoadFinished(0);
                return;
            }
            // The counter is raised before the request; onFailure lowers it again if the page
            // fails.
            unsubmittedPage++;
            pageSize = unsubmittedList.getPageSize();
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                unamortizedList.onLoadFinished(0);
                return;
            }
            unamortizedPage++;
            pageSize = unamortizedList.getPageSize();
        }
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        queryType = !enterpriseTab.isChecked() ? 1 : 0;
        didiApi.queryDidiOrders(startDate, endDate, queryType,
                enterpriseTab.isChecked() ? unsubmittedPage : unamortizedPage, pageSize, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DiDiOrder order = (DiDiOrder) parent.getItemAtPosition(position);
        Intent intent = new Intent(context, DiDiOrderDetailActivity.class);
        intent.putExtra("didiOrder", order);
        startActivity(intent);
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to a list of DiDiOrder without a check, so the query must always
        // return that type.
        showOrders((List<DiDiOrder>) result);
    }

    public void showOrders(List<DiDiOrder> orders) {
        loadingDialog.dismiss();
        // Each response is split again from scratch, and the half for the unchecked tab is
        // dropped.
        personalOrders = new ArrayList<>();
        enterpriseOrders = new ArrayList<>();
        //按支付方式拆分订单(0 为公务支付，其余为个人支付)
        for (int i = 0; i < orders.size(); i++) {
            DiDiOrder order = orders.get(i);
            // TextUtils.equals accepts a null payType, which lands in the personal list.
            if (TextUtils.equals("0", order.getPayType())) {
                enterpriseOrders.add(order);
            } else {
                personalOrders.add(order);
            }
        }

        // Worked case: on the personal tab, a page of 10 orders holding 3 enterprise and 7
        // personal orders appends 7 rows, but onLoadFinished is given 10.
        if (enterpriseTab.isChecked()) {
            if (unsubmittedRefresh == null)
                return;
            unsubmittedRefresh.setRefreshing(false);
            if (unsubmittedPage == 1) {
                allOrders.clear();
            }
            allOrders.addAll(enterpriseOrders);
            unsubmittedAdapter.setOrders(allOrders);
            // The list is told the size of the page received, which tells whether more pages follow.
            unsubmittedList.onLoadFinished(orders.size());
            showTabContent(unsubmittedAdapter.getCount());
        } else {
            if (unamortizedRefresh == null)
                return;
            unamortizedRefresh.setRefreshing(false);
            if (unamortizedPage == 1) {
                allOrders.clear();
            }
            allOrders.addAll(personalOrders);
            unamortizedAdapter.setOrders(allOrders);
            unamortizedList.onLoadFinished(orders.size());
            showTabContent(unamortizedAdapter.getCount());
            // The tag is recomputed because the rows, and so the selection, may have changed.
            updateSubmitButton();
        }
    }

    @Override
    public void onFailure(int code, String message) {
        loadingDialog.dismiss();
        if (enterpriseTab.isChecked()) {
            if (unsubmittedRefresh == null)
                return;
            unsubmittedRefresh.setRefreshing(false);
            // A failed page 1 empties the list, while a failed later page keeps what is shown.
            if (unsubmittedPage == 1) {
                unsubmittedAdapter.clearOrders();
            } else {
                // Undoes loadMore's increment so that the next attempt asks for the same page.
                unsubmittedPage--;
            }
            unsubmittedList.onLoadFinished(0);
            showTabContent(unsubmittedAdapter.getCount());
        } else {
            if (unamortizedRefresh == null)
                return;
            unamortizedRefresh.setRefreshing(false);
            if (unamortizedPage == 1) {
                unamortizedAdapter.clearOrders();
            } else {
                unamortizedPage--;
            }
            unamortizedList.onLoadFinished(0);
            showTabContent(unamortizedAdapter.getCount());
            updateSubmitButton();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive button of deleteDialog. It deletes the order picked in onMenuItemClick, then
        // reloads page 1; on failure the loading dialog closes and the message shows.
        getLoadingDialog(this).show();
        // selectedOrderId was taken from the swiped row; on success refresh reloads page 1 of the
        // checked tab.
        DaltazaSaasApi.getInstance(this).deleteDDOrder(selectedOrderId, new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                onDeleteSuccess((String) o);
            }

            public void onDeleteSuccess(String ss) {
                dismissLoadingDialog();
                refresh();
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoadingDialog();
                showToast(message);
            }
        });
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Only index 0, the single delete item built in create, is handled.
        switch (index) {
            case 0://删除
                // Deleting needs a connection, so offline it warns and stops before the dialog
                // opens.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(R.string.toast_net_not_available);
                    return false;
                }
                DiDiOrder order = unamortizedAdapter.getOrder(position);
                // Orders with fkbStatus 1, shown as amortized, cannot be deleted, and neither can
                // a position with no order.
                if (order == null || order.getFkbStatus() == 1) {
                    showToast(R.string.bill_not_delete);
                    return false;
                }
                selectedOrderId = order.getId();
                deleteDialog.show();
                break;
        }
        return false;
    }
}
