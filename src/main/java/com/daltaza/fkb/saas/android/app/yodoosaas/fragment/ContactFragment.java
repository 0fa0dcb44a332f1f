/*
 * Shows the colleague list, fetched through UserRepository and placed under a fixed group-chats
 * row, with pull-to-refresh and a search header that opens SearchActivity. A refresh starts in
 * onRefresh. That happens on a swipe, in onVisible, or when the RefreshContact broadcast arrives.
 * The fetch answers through onSuccess into showContacts, or through onFailure. The refreshing flag
 * is shared by these paths so that only one fetch runs at a time, and each callback clears it.
 * onScroll enables pull-to-refresh only while the list sits at its very top.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.GroupsActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SearchActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.UserInfoActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.BaseUserAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ScheduleNavigator;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Sidebar;

import java.util.List;

/**
 * 同事
 */
public class ContactFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        TextWatcher, View.OnClickListener, View.OnTouchListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        HttpRequest.ResponseCallback {
    private SwipeRefreshLayout refreshLayout;//刷新布局

    @FieldIndex(index = R.id.status_bar_bg)
    private View statusBar;

    private ListView contactList;//同事列表
    private View headerView;//头部布局
    private View progressBar;//进度条
    private Sidebar sidebar;//字母排序
    /**
     * 同事集合适配器
     */
    private BaseUserAdapter adapter;
    /**
     * True from the start of a fetch until showContacts or onFailure runs; onRefresh ignores calls
     * while it is set.
     */
    private boolean refreshing;
    /**
     * Counts started fetches; it is used only in the debug log line.
     */
    private int refreshCount;


    /**
     * Reloads the list when the RefreshContact broadcast arrives, but only once the views and
     * adapter exist. A broadcast that comes before initListener, or after a conflict restore, does
     * nothing.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (refreshLayout == null || progressBar == null || adapter == null || getBaseActivity() == null) {
                return;
            }

            onVisible();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_contact);

        contactList = (ListView) findView(R.id.lv_contact);
        headerView = View.inflate(getActivity(), R.layout.view_search_button, null);
        progressBar = findView(R.id.progress_bar);
        sidebar = (Sidebar) findView(R.id.sidebar);

        // Registered on the host activity here and unregistered in onDestroy; the two calls must
        // stay paired so the receiver does not outlive the fragment.
        IntentFilter filter = new IntentFilter("com.daltaza.fkb.saas.android.app.yodoosaas.fragment.ContactFragment.RefreshContact");
        getActivity().registerReceiver(refreshReceiver, filter);

    }


    @Override
    @SuppressLint("InlinedApi")
    public void initListener(Bundle savedInstanceState) {
        // Sizes the status bar spacer to the real status bar height when padding is needed,
        // otherwise removes it from the layout.
        if (NetworkUtils.needsStatusBarPadding()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
            params.height = NetworkUtils.getStatusBarHeight(getActivity());
            statusBar.setLayoutParams(params);
        } else {
            statusBar.setVisibility(View.GONE);
        }
        // After a conflict restore the header and adapter are never set up. The adapter stays
        // null, so onVisible and the broadcast receiver both return without fetching.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
        // The header is not selectable, so it shifts every data row down by one position.
        contactList.addHeaderView(headerView, null, false);
        adapter = new BaseUserAdapter(getBaseActivity(), R.layout.item_contact);
        contactList.setAdapter(adapter);
        sidebar.setVisibility(View.GONE);
    }


    /**
     * Expects initData and initListener to have run, since it attaches listeners to the views
     * found there.
     */
    @Override
    public void initStatus(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        contactList.setOnItemClickListener(this);
        contactList.setOnTouchListener(this);
        headerView.setOnClickListener(this);
        contactList.setOnScrollListener(this);
    }


    @Override
    public void onRefresh() {
        // Guards against overlapping fetches: a second swipe or broadcast during a fetch is
        // dropped, not queued.
        if (refreshing)
            return;
        refreshing = true;
        refreshCount++;
        logDebug("---------------------同事列表刷新" + refreshCount + "次---------------------");
        // The fragment itself is the callback, so the result arrives in onSuccess or onFailure.
        UserRepository.getInstance(getActivity()).fetchUsers(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition already accounts for the header row, so position is used unchanged.
        // The chat id item_groups opens the groups screen instead of a user profile.
        String easemobId = ((User) parent.getItemAtPosition(position)).getEasemobId();
        if (TextUtils.equals("item_groups", easemobId)) {
            openActivity(GroupsActivity.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("easemobId", easemobId);
            openActivity(UserInfoActivity.class, bundle);
        }


    }


    /**
     * Hides the soft keyboard on any touch of the list and returns false, so the list still
     * scrolls and handles item clicks.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        adapter.getFilter().filter(s);
    }


    /**
     * Opens SearchActivity for contacts with a shared-element transition from the tapped header,
     * named by the transition_name_search string.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("content_type", SearchActivity.SearchType.Contact);
        String transitionName = getString(R.string.transition_name_search);
        ScheduleNavigator.startWithTransition(getBaseActivity(), SearchActivity.class, bundle, v, transitionName);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Enables pull-to-refresh only when the first visible row is the header and it sits at Y 0.
     * Once the list has scrolled even one pixel, a downward swipe scrolls the list instead of
     * refreshing.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0 && headerView.getY() == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }


    @Override
    public void onSuccess(Object object) {
        // The result is cast unchecked to a list of users.
        showContacts((List<User>) object);
    }

    public void showContacts(List<User> contacts) {
        // Cleared before the activity check, so a fetch that finishes after the screen closes does
        // not leave later refreshes blocked.
        refreshing = false;
        if (getActivity() == null || getActivity().isFinishing())
            return;
        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // If initListener skipped creating the adapter, the spinners still stop but the list is
        // left as it is.
        if (adapter == null)
            return;
        // The list is replaced, not merged, with the sorted result, under the group chats' row.
        adapter.clear();
        User groups = new User();
        groups.setEasemobId("item_groups");
        groups.setRemark(getString(R.string.group_chat));
        // The sorted list gets the group chats row at index 0. With two colleagues the adapter
        // holds three rows: groups first, then the two in sorted order.
        List<User> rows = UserRepository.sortUsers(getContext(), contacts);
        rows.add(0, groups);
        adapter.addAll(rows);

    }

    @Override
    public void onFailure(int code, String msg) {
        // A failed fetch stops the spinners but keeps whatever rows were already shown.
        refreshing = false;
        if (getActivity() == null || getActivity().isFinishing())
            return;
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (refreshLayout == null || progressBar == null || adapter == null || getBaseActivity() == null) {
            return;
        }
        onRefresh();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in initData before the fragment is destroyed.
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
}
