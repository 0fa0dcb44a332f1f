/*
 * Shows one travel type's ticket orders in two tabs: a personal-pay list of unamortized tickets
 * and a company-pay list of unsubmitted ones, each paged 10 at a time from TravelBookApi. refresh
 * and loadMore pick the tab by reading companyPayCheck, send getTicketList with that tab's page
 * counter, and get the reply back in this activity's own onSuccess or onFailure. Replies go
 * through fillTickets into the matching adapter and then updateEmptyState. Tickets checked in the
 * personal list collect in selectedTickets. The amortize button joins their order ids and fetches
 * expenses, which then open the bill-create screen. A swipe menu deletes a personal ticket after a
 * confirm dialog, a popup filters by time range, and a booking button requests a CtripToken and
 * opens CtripBrowserActivity.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TravelReservationAdapter4;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TicketBean;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for view clicks, list item clicks, swipe-menu creation and
 * clicks, both lists' refresh and load-more events, the ticket-list HTTP reply and the delete
 * dialog's positive button. Most of these methods therefore first decide which tab is active from
 * companyPayCheck.
 */
public class TravelReservationActivity4 extends BaseActivity implements
        DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator,
        HttpRequest.HttpCallback<List<TicketBean>>, SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {
    /**
     * 类型背景
     */
    private ImageView typeBackground;
    /**
     * 时间选择菜单
     */
    private TextView timesText;
    /**
     * 时间类型
     */
    private int timesType = 1;
    /**
     * 个人支付按钮
     */
    private CheckedTextView personalPayCheck;
    /**
     * 公司支付按钮
     */
    private CheckedTextView companyPayCheck;
    /**
     * 未摊销列表
     */
    private SwipRefreshListView unamortizedList;
    /**
     * 刷新布局
     */
    private SwipeRefreshLayout unamortizedRefresh;
    /**
     * 未提交列表
     */
    private SwipRefreshListView unsubmittedList;
    /**
     * 刷新布局
     */
    private SwipeRefreshLayout unsubmittedRefresh;
    /**
     * Visible only while the personal tab is active; onClick swaps it with companyPayView whenever
     * the tab changes.
     */
    private View personalPayView;
    private View companyPayView;
    /**
     * 摊销按钮
     */
    private TextView amortizeButton;
    /**
     * 当前列表为空时显示
     */
    private View noneTravelView;

    /**
     * 当前页
     */
    //分页状态
    private int unamortizedPage;
    //分页状态
    private int unsubmittedPage;
    //加载动画
    private Progress progressDialog;
    //预定的类型
    private InvoiceMapper.TravelType travelFlag;
    //订单Api
    private TravelBookApi travelTicketApi;
    //未摊销列表的适配器
    private TravelReservationAdapter4 unamortizedAdapter;
    //未提交列表的适配器
    private TravelReservationAdapter4 unsubmittedAdapter;
    /**
     * Text inside noneTravelView; initData sets it once.
     */
    private TextView travelNullDateText;
    //****************************menu弹出框
    private PopupWindow timesPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must carry "title", "travel_flag" (an InvoiceMapper.TravelType), "travel_flag_value" and
        // "res_title_bg". The rest of the screen reads them without null checks.
        setContentView(R.layout.activity_travel_booking_ctrip_four);
        setTitle(getExtras().getString("title"));
        // travelFlag selects the detail screen in onItemClick and the start page in
        // ctripTokenCallback. The ticket query instead sends the separate int extra
        // travel_flag_value, read in refresh and loadMore.
        travelFlag = (InvoiceMapper.TravelType) getExtras().getSerializable("travel_flag");
        setBackButton(R.string.back);
        setRightButtonVisible(false);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        typeBackground = (ImageView) findViewById(R.id.img_type_bg);
        timesText = (TextView) findViewById(R.id.tvTimes);
        personalPayCheck = (CheckedTextView) findViewById(R.id.ctvPersonalPay);
        companyPayCheck = (CheckedTextView) findViewById(R.id.ctvCompanyPay);
        unamortizedList = (SwipRefreshListView) findViewById(R.id.lv_unamortized);
        unamortizedRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh_unamortized);
        unsubmittedList = (SwipRefreshListView) findViewById(R.id.lv_unsubmited);
        unsubmittedRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh_unsubmited);
        personalPayView = findViewById(R.id.view_person_pay);
        companyPayView = findViewById(R.id.view_company_pay);
        amortizeButton = (TextView) findViewById(R.id.tvAmortize);
        noneTravelView = findViewById(R.id.view_none_travel);
        travelNullDateText = (TextView) findViewById(R.id.tv_travel_null_date);
        travelTicketApi = TravelBookApi.getInstance(context);
        // Both tabs use the same adapter class. Only unamortizedAdapter gets a check listener and
        // only unamortizedList gets a swipe menu in initListeners, so selection and deletion exist
        // only on the personal tab.
        unamortizedAdapter = new TravelReservationAdapter4(TravelReservationActivity4.this);
        unsubmittedAdapter = new TravelReservationAdapter4(TravelReservationActivity4.this);

        // Shown by refresh and dismissed in onTicketsLoaded or onFailure; loadMore never shows it.
        progressDialog = createProgress(context, R.string.is_loading);
        progressDialog.setCanceledOnTouchOutside(false);

        // Created here and given its message and buttons in initData; its positive button calls
        // back into onClick(DialogInterface, int).
        deleteDialog = new IOSDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        travelNullDateText.setText(R.string.label_travelreservition_undate);
        //设置背景
        typeBackground.setBackgroundResource(getExtras().getInt("res_title_bg"));
        // 初始化列表
        startDate = TravelUtils.getMonthsAgoMillis(1);
        endDate = TravelUtils.getCurrentTimeMillis();
        // Both tabs page by 10 items, and refresh and loadMore read the size back
        // from the list.
        unamortizedList.setPageSize(10);
        unamortizedList.setRefreshable(true);
        unamortizedList.setAdapter(unamortizedAdapter);
        unamortizedList.setRefreshViewBackgroundResource(R.color.def_background);
        // The SwipeRefreshLayout gesture is disabled; pull-to-refresh runs through the list itself
        // (setRefreshable plus setOnRefreshListener in initListeners). The layout is only told to
        // stop spinning.
        unamortizedRefresh.setEnabled(false);
        unsubmittedList.setPageSize(10);
        unsubmittedList.setRefreshable(true);
        unsubmittedList.setAdapter(unsubmittedAdapter);
        unsubmittedList.setRefreshViewBackgroundResource(R.color.def_background);
        unsubmittedRefresh.setEnabled(false);

        //删除弹出框
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        // Positive button deletes the order held in deleteOrderId; the cancel button has no
        // listener and only closes the dialog.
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
        unamortizedAdapter.setCheckListener(selectionListener);
        unsubmittedList.setOnRefreshListener(this);
        unsubmittedList.setOnGetMoreListener(this);
        // The unsubmitted list gets no menu creator, menu listener or check listener, so its rows
        // can be opened but not deleted or selected.
        unsubmittedList.setOnItemClickListener(this);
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
    public void onResume() {
        super.onResume();
        // Reloads page 1 of the active tab every time the screen comes to the foreground, which
        // covers both the first display and returning from a detail or bill screen.
        refresh();
    }

    @Override
    public void refresh() {
        int pageSize;

        if (companyPayCheck.isChecked()) {
            // If views are not bound yet, this returns before any progress dialog or request.
            if (unsubmittedRefresh == null) return;// 防止崩溃
            unsubmittedRefresh.setRefreshing(false);
            unsubmittedPage = 1;
            pageSize = unsubmittedList.getPageSize();
        } else {
            if (unamortizedRefresh == null) return;
            unamortizedRefresh.setRefreshing(false);
            unamortizedPage = 1;
            pageSize = unamortizedList.getPageSize();
        }
        // True for the personal tab and sent as 1; the company tab sends 0.
        boolean isAmortized = !companyPayCheck.isChecked();

        // This check means a second refresh, such as a quick tab switch followed by a time filter,
        // does not call show on a dialog that is already visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The page argument repeats the tab choice. Example: a personal-tab refresh sends page 1
        // with pageSize 10 and the current timesType.
        travelTicketApi.getTicketList(getExtras().getInt("travel_flag_value"), isAmortized ? 1 : 0, timesType, companyPayCheck.isChecked() ? unsubmittedPage : unamortizedPage, pageSize, this);
    }

    @Override
    public void loadMore() {
        int pageSize;

        if (companyPayCheck.isChecked()) {
            // Offline, the list is told that zero items arrived and the page counter is not
            // touched, so the next attempt asks for the same next page.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                unsubmittedList.onLoadFinished(0);
                return;
            }
            // Incremented before the request, and onFailure steps it back. Example: with pages 1
            // and 2 shown, this sends page 3.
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
        boolean isAmortized = !companyPayCheck.isChecked();
        travelTicketApi.getTicketList(getExtras().getInt("travel_flag_value"), isAmortized ? 1 : 0, timesType, companyPayCheck.isChecked() ? unsubmittedPage : unamortizedPage, pageSize, this);
    }

    /**
     * Callback for refreshing ticket list
     */
    @Override
    public void onSuccess(List<TicketBean> tickets) {
        onTicketsLoaded(tickets);
    }

    /**
     * Dismisses progress, stops the active tab's refresh indicator, then hands the batch to
     * fillTickets for the tab that is checked at this moment.
     */
    public void onTicketsLoaded(List<TicketBean> tickets) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Returns without filling the list if the refresh layout is not bound.
        if (companyPayCheck.isChecked()) {
            if (unsubmittedRefresh == null) return;
            unsubmittedRefresh.setRefreshing(false);
        } else {
            if (unamortizedRefresh == null) return;
            unamortizedRefresh.setRefreshing(false);
        }
        fillTickets(tickets, true);
    }

    /**
     * Page 1 replaces the tab's rows and also clears selectedTickets and the amortize label; any
     * later page appends. Example: a refresh followed by two full loadMore calls shows 30 rows.
     */
    private void fillTickets(List<TicketBean> tickets, boolean status) {
        if (companyPayCheck.isChecked()) { // 公司支付选中
            if (unsubmittedPage == 1) {
                unsubmittedAdapter.clear();
                amortizeButton.setText(getString(R.string.lable_amortize));
                selectedTickets.clear();
            }
            unsubmittedAdapter.setAllChecked(true);
            unsubmittedAdapter.addAll(tickets);
            // The list gets only the size of this batch, not the adapter total.
            unsubmittedList.onLoadFinished(tickets.size());
            // The empty state is judged on the adapter total, so an empty later page does not hide
            // rows already shown.
            updateEmptyState(unsubmittedAdapter.getCount());
        } else { // 个人支付选中
            if (unamortizedPage == 1) {
                unamortizedAdapter.clear();
                amortizeButton.setText(getString(R.string.lable_amortize));
                selectedTickets.clear();
            }
            unamortizedAdapter.setAllChecked(true);
            unamortizedAdapter.addAll(tickets);
            unamortizedList.onLoadFinished(tickets.size());
            updateEmptyState(unamortizedAdapter.getCount());
        }
    }

    /**
     * Callback for refreshing ticket list
     */
    @Override
    public void onFailure(int code, String msg) {
        // Closes progress and tells the active list zero items arrived, for both refresh and
        // loadMore failures.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (companyPayCheck.isChecked()) {
            // Undoes loadMore's increment so the failed page is requested again next time; page 1
            // stays 1. Example: if page 3 fails, the counter goes back to 2.
            if (unsubmittedPage > 1) unsubmittedPage--;
            unsubmittedList.onLoadFinished(0);
        } else {
            if (unamortizedPage > 1) unamortizedPage--;
            unamortizedList.onLoadFinished(0);
        }
        // Code 1106 ends here quietly after the list state is reset; every other code shows the
        // generic load-failure toast.
        if (code == 1106) return;
        showToast(getString(R.string.failed_to_load_data));
    }

    private View clickedView;

    @Override
    public void onClick(View v) {
        clickedView = v;

        switch (v.getId()) {
            case R.id.ctvPersonalPay:
                // Tapping the tab that is already active does nothing, so it does not reload.
                if (personalPayCheck.isChecked()) {
                    return;
                }
                companyPayView.setVisibility(View.GONE);
                personalPayView.setVisibility(View.VISIBLE);
                personalPayCheck.setChecked(true);
                personalPayCheck.setTextColor(getResources().getColor(R.color.white));
                companyPayCheck.setChecked(false);
                companyPayCheck.setTextColor(getResources().getColor(R.color.color_qrcode_bg));
                // 未摊销需要显示摊销按钮
                amortizeButton.setVisibility(View.VISIBLE);
                unamortizedAdapter.setCheckDisabled(false);
                // Entering the personal tab drops any earlier selection and greys out the amortize
                // button until selectionListener sees a checked ticket.
                selectedTickets.clear();
                amortizeButton.setClickable(false);
                amortizeButton.setTextColor(0xFF999999);
                amortizeButton.setText(getString(R.string.lable_amortize));
                refresh();
                break;
            case R.id.ctvCompanyPay:
                if (companyPayCheck.isChecked()) {
                    return;
                }
                companyPayView.setVisibility(View.VISIBLE);
                personalPayView.setVisibility(View.GONE);
                companyPayCheck.setChecked(true);
                companyPayCheck.setTextColor(getResources().getColor(R.color.white));
                personalPayCheck.setChecked(false);
                personalPayCheck.setTextColor(getResources().getColor(R.color.color_qrcode_bg));
                amortizeButton.setVisibility(View.GONE);
                // Company-tab rows get their checks disabled and the amortize button is hidden, so
                // nothing can be amortized from this tab.
                unsubmittedAdapter.setCheckDisabled(true);
                refresh();
                break;
            case R.id.tvAmortize:
                // With nothing selected, a toast asks for a selection and no request is sent.
                if (selectedTickets.size() == 0) {
                    showToast(R.string.label_plase_select_order);
                    return;
                }
                // Joins order ids with commas and no trailing comma. Example: two tickets with ids
                // 11 and 12 give "11,12".
                StringBuilder orderIds = new StringBuilder();
                for (int i = 0; i < selectedTickets.size(); i++) {
                    TicketBean tb = selectedTickets.get(i);
                    if (i != 0) {
                        orderIds.append(",");
                    }
                    orderIds.append(tb.getOrderId());
                }
                // createBillCallback dismisses this loading dialog on either outcome.
                getLoadingDialog(this).show();
                travelTicketApi.getOrderExpenses(orderIds.toString(), createBillCallback);
                break;
            case R.id.btn_goto_xc:
                int type = 0;
                if (travelFlag != null) {
                    type = travelFlag.getCode();
                }
                logDebug("hotelBook===" + type);
                type = type > 2 ? 1 : 0;
                // ctripTokenCallback handles the reply: it opens the browser screen on success, or
                // TravelNotOpenedActivity or a toast on failure.
                travelTicketApi.getCtripToken(0, type, 1, ctripTokenCallback);
                break;
            case R.id.tvTimes:
                showTimesPopup();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TicketBean tb = (TicketBean) adapterView.getItemAtPosition(position);
        Bundle extras = getExtras();
        extras.putInt("ticketBeanID", tb.getId());
        switch (travelFlag) {
            case HOTEL:
                openActivity(HotelDetailActivity.class, extras);
                break;
            case TRAIN:
                openActivity(TrainDetailActivity.class, extras);
                break;
            case FLIGHT:
                openActivity(FlightDetailActivity.class, extras);
                break;
        }
    }

    /**
     * count is the active adapter's total. Zero shows noneTravelView and hides both the list and
     * the amortize button. Otherwise the list is shown and the amortize button is reset to grey
     * and unclickable, even after a later page, until selectionListener enables it again.
     */
    public void updateEmptyState(int count) {
        if (companyPayCheck.isChecked()) { // 公司支付选中
            if (count == 0) {
                noneTravelView.setVisibility(View.VISIBLE);
                unsubmittedList.setVisibility(View.GONE);
                amortizeButton.setVisibility(View.GONE);
            } else {
                noneTravelView.setVisibility(View.GONE);
                unsubmittedList.setVisibility(View.VISIBLE);
                // Visibility follows personalPayCheck. After onClick has switched to the company
                // tab that check is off, so the button stays hidden here.
                amortizeButton.setVisibility(personalPayCheck.isChecked() ? View.VISIBLE : View.GONE);
                amortizeButton.setClickable(false);
                amortizeButton.setTextColor(0xFF999999);
            }
        } else { // 个人支付选中
            if (count == 0) {
                noneTravelView.setVisibility(View.VISIBLE);
                unamortizedList.setVisibility(View.GONE);
                amortizeButton.setVisibility(View.GONE);
            } else {
                noneTravelView.setVisibility(View.GONE);
                unamortizedList.setVisibility(View.VISIBLE);
                amortizeButton.setVisibility(personalPayCheck.isChecked() ? View.VISIBLE : View.GONE);
                amortizeButton.setClickable(false);
                amortizeButton.setTextColor(0xFF999999);
            }
        }
    }

    /**
     * Builds the popup once and reuses it. Each of its three items sets timesType to 1, 2 or 3,
     * copies its own label into timesText, dismisses the popup and reloads page 1 through refresh.
     */
    private void showTimesPopup() {
        if (timesPopup == null) {
            View strView = LayoutInflater.from(this).inflate(R.layout.pop_travel_times, null);
            TextView one = (TextView) strView.findViewById(R.id.tvOne);
            TextView three = (TextView) strView.findViewById(R.id.tvThree);
            TextView six = (TextView) strView.findViewById(R.id.tvSix);

            one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timesType = 1;
                    timesPopup.dismiss();
                    timesText.setText(one.getText());
                    refresh();
                }
            });

            three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timesType = 2;
                    timesPopup.dismiss();
                    refresh();
                    timesText.setText(three.getText());

                }
            });

            six.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timesType = 3;
                    timesPopup.dismiss();
                    refresh();
                    timesText.setText(six.getText());
                }
            });
            // Fixed size of 150 by 145 dp, converted to pixels with SignUtils.dpToPx.
            timesPopup = new PopupWindow(strView,
                    SignUtils.dpToPx(context, 150.0F), SignUtils.dpToPx(context, 145.0F));
            // Focusable and outside-touchable, together with a background drawable, let a touch
            // outside the popup dismiss it.
            timesPopup.setFocusable(true);
            timesPopup.setOutsideTouchable(true);
            timesPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // showAsDropDown(View anchor, int xoff, int yoff)
        timesPopup.showAsDropDown(timesText, 0, -SignUtils.dpToPx(context, 10.0F));
    }

    /**
     * Set by onMenuItemClick just before the dialog opens, and read when its positive button is
     * pressed.
     */
    private String deleteOrderId;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        getLoadingDialog(this).show();
        DaltazaSaasApi.getInstance(this).deleteTravelBook(deleteOrderId, new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                onDeleted(data);
            }

            public void onDeleted(String data) {
                dismissLoadingDialog();
                refresh();
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoadingDialog();
                showToast(msg);
            }
        });
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        //删除费用
        if (index == 0) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(R.string.toast_net_not_available);
                return false;
            }
            TicketBean ticketBean = unamortizedAdapter.getItem(position);
            if (ticketBean != null && ticketBean.getStatus() != 2) {
                deleteOrderId = ticketBean.getOrderId();
                deleteDialog.show();
            } else {
                showToast(R.string.bill_not_delete);
            }
        }
        return false;
    }

    //-----------------
    //对话框
    private IOSDialog deleteDialog;
    /**
     * 开始时间
     */
    private long startDate;
    /**
     * 结束时间
     */
    private long endDate;
    private List<TicketBean> unamortizedTickets = new ArrayList<>();
    private List<TicketBean> unsubmittedTickets = new ArrayList<>();
    //已选择的订单
    private List<TicketBean> selectedTickets = new ArrayList<>();


//-----------------------------------回调
    /**
     * Adapter check listener
     */
    private TravelReservationAdapter4.OnItemCheckListener selectionListener = new TravelReservationAdapter4.OnItemCheckListener() {
        // Keeps selectedTickets in step with checks in the personal list. Unchecking uses
        // List.remove, which matches by equals. The button becomes clickable and shows the count
        // (two checked tickets format lable_amortize_size with 2); an empty selection restores the
        // grey plain label.
        @Override
        public void onItemChecked(int index, boolean checked, TicketBean tb) {
            if (checked) {
                selectedTickets.add(tb);
            } else {
                selectedTickets.remove(tb);
            }
            if (selectedTickets != null && selectedTickets.size() > 0) {
                amortizeButton.setClickable(true);
                amortizeButton.setTextColor(ContextCompat.getColor(TravelReservationActivity4.this, R.color.color_def_text));
                amortizeButton.setText(getString(R.string.lable_amortize_size, selectedTickets.size()));
            } else {
                amortizeButton.setClickable(false);
                amortizeButton.setTextColor(0xFF999999);
                amortizeButton.setText(getString(R.string.lable_amortize));
            }
        }
    };
    //携程回调
    private HttpRequest.HttpCallback<CtripToken> ctripTokenCallback = new HttpRequest.HttpCallback<CtripToken>() {
        // On success, opens CtripBrowserActivity with the token and a start page chosen from
        // travelFlag. Any value other than FLIGHT, HOTEL or TRAIN starts at Home.
        @Override
        public void onSuccess(CtripToken data) {
            onTokenReceived(data);
        }

        public void onTokenReceived(CtripToken data) {
            logDebug("data===" + data.getAppkey());
            Intent intent = new Intent(context, CtripBrowserActivity.class);
            // The token travels as an intent extra under CtripToken, which the browser screen
            // reads.
            intent.putExtra("CtripToken", data);
            switch (travelFlag) {
                case FLIGHT:
                    intent.putExtra("InitPage", "FlightSearch");
                    break;
                case HOTEL:
                    intent.putExtra("InitPage", "HotelSearch");
                    break;
                case TRAIN:
                    intent.putExtra("InitPage", "TrainSearch");
                    break;
                default:
                    intent.putExtra("InitPage", "Home");
            }
            startActivity(intent);
        }

        @Override
        public void onFailure(int code, String msg) {
            // Only 1102 and 1103 open TravelNotOpenedActivity; other failure codes show their message.
            if (code == 1102 || code == 1103) {
                //未开通
                Intent intent = new Intent(context, TravelNotOpenedActivity.class);
                startActivity(intent);
            } else {
                showToast(msg);
            }
        }
    };
    /**
     * 摊销回调
     */
    HttpRequest.HttpCallback<List<ExpensesList>> createBillCallback = new HttpRequest.HttpCallback<List<ExpensesList>>() {
        // Receives the expenses for the comma-joined order ids from the amortize button. It then
        // opens the bill-create screen in CREATE mode, with the list serialized to JSON text under
        // expenses_list.
        @Override
        public void onSuccess(List<ExpensesList> data) {
            onExpensesReceived(data);
        }

        public void onExpensesReceived(List<ExpensesList> expenseList) {
            dismissLoadingDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
            bundle.putString("expenses_list", JsonUtils.toJson(expenseList));
            openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
        }

        @Override
        public void onFailure(int code, String msg) {
            // Failure also closes the loading dialog shown at the amortize click, then shows the
            // server's message.
            dismissLoadingDialog();
            showToast(msg);
        }
    };
    /**
     * 报销回调
     */
    private HttpRequest.HttpCallback<List<ExpensesList>> expensesCallback = new HttpRequest.HttpCallback<List<ExpensesList>>() {
        // On success, adds the expenses to the getExtras bundle as a parcelable list under
        // travelOrder and opens TravelOrderReimburseActivity for a result with request code 0. The
        // raw cast needs the list to be an ArrayList at runtime.
        @Override
        public void onSuccess(List<ExpensesList> data) {
            onExpensesLoaded(data);
        }

        public void onExpensesLoaded(List<ExpensesList> expensesLists) {
            Bundle bundle = getExtras();
            bundle.putParcelableArrayList("travelOrder", (ArrayList) expensesLists);
            openActivityForResult(TravelOrderReimburseActivity.class, bundle, 0);
        }

        @Override
        public void onFailure(int code, String msg) {
            showToast(msg);
        }
    };
}
