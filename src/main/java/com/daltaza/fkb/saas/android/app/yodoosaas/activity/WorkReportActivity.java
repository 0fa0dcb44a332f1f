/*
 * Shows a paged list of work reports with a swipe-to-delete item, and reloads it when the title
 * category, the author filter or the report-type filter changes. Each load passes through
 * switchFilter or onMenuItemSelected into requestReports, which builds its request from
 * filterType, pageIndex and the texts of the two filter buttons. The reply reaches onSuccess or
 * onFailure, which stop the spinner, replace or extend the rows and toggle the empty view. Setting
 * pageIndex to 1 before a request makes the reply replace the list instead of extending it.
 * Deleting stores the swiped report's id, asks for confirmation in a dialog and refreshes once the
 * server answers.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ReportAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Report;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkReport;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.DrawableUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ReportCatePopup;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SelectListMenu;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.WorkReportCatePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作报告汇总
 */
public class WorkReportActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator, HttpRequest.HttpCallback,
        SelectListMenu.OnMenuItemSelectedListener, SwipRefreshListView.OnRefreshListener,
        SwipRefreshListView.OnGetMoreListener, WorkReportCatePopup.OnCateSelectedListener {

    /**
     * Drop-down shown under the right title-bar plus icon by onRightIbClick.
     */
    private ReportCatePopup rightMenu;
    /**
     * Category chooser shown under the title; its selected text and filterType are what refresh
     * passes to onCateSelected on every reload.
     */
    private WorkReportCatePopup titleMenu;
    /**
     * Single-choice lists whose chosen entry is written onto authorButton or reportTypeButton;
     * requestReports later reads the filters back from those button texts.
     */
    private SelectListMenu authorMenu;
    private SelectListMenu reportTypeMenu;
    /**
     * Filter bar holding the author and type buttons; switchFilter hides it for filter values 255
     * and 303, whose requests send neither filter.
     */
    @FieldIndex(index = R.id.ll_operation)
    private View operationLayout;
    @FieldIndex(index = R.id.lv_report)
    private SwipRefreshListView reportListView;
    @FieldIndex(index = R.id.btn_all_author)
    private Button authorButton;
    @FieldIndex(index = R.id.btn_all_report)
    private Button reportTypeButton;
    @FieldIndex(index = R.id.refresh_report)
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.none_report)
    private View noneReportView;

    private ReportAdapter reportAdapter;
    private IOSDialog deleteDialog;
    /**
     * 1-based page number; 1 makes the next reply replace the rows, larger values append. It stays
     * 0 until the first refresh sets it to 1.
     */
    private int pageIndex;
    /**
     * Maps a user's remark, the text shown in the author menu, to that user so the button text can
     * be turned back into an author id; a later user with the same remark replaces an earlier one.
     */
    private Map<String, User> authorMap = new HashMap<>();
    /**
     * Maps each work_report_cates name to its position in that array, and that position is sent as
     * the category index.
     */
    private Map<String, Integer> categoryIndexMap = new HashMap<>();
    /**
     * Id of the report whose swipe delete item was tapped, kept until the confirm dialog's
     * positive button sends it.
     */
    private int selectedReportId;
    @FieldIndex(index = R.id.ll_refresh)
    private LinearLayout refreshContainer;

    @FieldIndex(index = R.id.image_refresh)
    private ImageView refreshImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_report);
    }

    @Override
    public void onSuccess(Object object) {
        showReports((List<WorkReport>) object);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        rightMenu = new ReportCatePopup(this);
        titleMenu = new WorkReportCatePopup(this);
        authorMenu = new SelectListMenu(context);
        reportTypeMenu = new SelectListMenu(context);
        reportAdapter = new ReportAdapter(context);
        deleteDialog = new IOSDialog(context);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        getRightImageView().setVisibility(View.VISIBLE);
        getRightImageView().setImageResource(R.drawable.btn_plus);
        setLeftText(R.string.back);
        // This page size of 10 is also what requestReports sends as the count per page.
        reportListView.setPageSize(10);
        reportListView.setAdapter(reportAdapter);
        reportListView.setRefreshViewBackgroundResource(R.color.def_background);
        // Pull-to-refresh on the outer layout is off; reloads come from the list's own refresh
        // callback, loadMore and the filter menus.
        refreshLayout.setEnabled(false);

        // 作者
        List<String> authors = new ArrayList<String>();
        // The first entry is the 'all authors' label; it has no key in authorMap, so choosing it
        // makes requestReports send author id 0.
        authors.add(getString(R.string.btn_all_author));
        Map<String, User> userMap = DaltazaApplication.getInstance().getUserMap();
        final String myEasemobId = UserRepository.getInstance(context).getCurrentUser().getEasemobId();
        for (User user : userMap.values()) {
            String easemobId = user.getEasemobId();
            // Skips the user whose easemob id is "item_groups" and the current user, so neither
            // can be picked as an author.
            if (easemobId.equals("item_groups") || easemobId.equals(myEasemobId)) {
                continue;
            }
            authors.add(user.getRemark());
            authorMap.put(user.getRemark(), user);
        }

        authorMenu.setShowAllOption(false);
        authorMenu.setItems(authors);
        authorMenu.setSingleChoice(true);

        // 工作报告类型
        String[] types = getResources().getStringArray(R.array.work_report_cates);
        // Example: the third name in the array maps to 2.
        for (int i = 0; i < types.length; i++) {
            categoryIndexMap.put(types[i], i);
        }
        reportTypeMenu.setShowAllOption(false);
        reportTypeMenu.setItems(types);
        reportTypeMenu.setSingleChoice(true);

        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);

        // First load: page 1 for the current filterType, which starts at 239.
        refresh();
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        reportListView.setOnRefreshListener(this);
        reportListView.setMenuCreator(this);
        reportListView.setOnMenuItemClickListener(this);
        titleMenu.setListener(this);
        reportListView.setOnItemClickListener(this);
        reportListView.setOnGetMoreListener(this);
        authorMenu.setOnMenuItemSelectedListener(this);
        reportTypeMenu.setOnMenuItemSelectedListener(this);
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        rightMenu.showAsDropDown(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_all_author:
                authorMenu.show();
                break;
            case R.id.btn_all_report:
                reportTypeMenu.show();
                break;
        }
    }

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        titleMenu.showAsDropDown(v);
    }

    @Override
    public void onCateSelected(View anchor, String cateName, int index) {
        // Every category change starts again from page 1, so showReports clears the old rows
        // before adding new ones.
        pageIndex = 1;
        switchFilter(cateName, index);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        WorkReport report = (WorkReport) parent.getItemAtPosition(position);
        Report reportDetail = report.getReport();
        // For filters 255 and 303 the tapped report opens at once; otherwise readWorkReport runs
        // first and reportClickListener opens the report only if that call succeeds.
        if (filterType == 255
                || filterType == 303) {
            reportClickListener.onSuccess(report);
        } else {
            DaltazaApi.getInstance(context).readWorkReport(reportDetail.getId(),
                    reportClickListener);
        }
    }

    @Override
    public void onMenuItemSelected(SelectListMenu list, int index) {
        String option = list.getItem(index);
        if (list == authorMenu) {
            authorButton.setText(option);
        } else {
            reportTypeButton.setText(option);
        }
        // The button text has to be set first, because requestReports reads the chosen filter back
        // from the button texts.
        pageIndex = 1;
        requestReports(filterType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, from ReportDetailActivity under request code 159 or from elsewhere,
        // reloads page 1.
        if (resultCode == RESULT_OK) {
            refresh();
        }
    }

    public void showReports(List<WorkReport> workReportList) {
        dismissProgress();
        refreshLayout.setRefreshing(false);
        if (context != null) {
            hideLoading();
        }
        // Page 1 replaces the rows and later pages append. The reply size then goes to
        // onLoadFinished, and the empty view is shown when the adapter holds no rows.
        if (pageIndex == 1) {
            reportAdapter.clear();
        }
        reportAdapter.addAll(workReportList);
        reportListView.onLoadFinished(workReportList.size());
        reportAdapter.setStatusFilter(filterType);
        updateEmptyView(reportAdapter.getCount());
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        dismissProgress();
        refreshLayout.setRefreshing(false);
        if (context != null) {
            hideLoading();
        }
        // A failed first page empties the list. A failed later page steps pageIndex back so the
        // next loadMore asks for the same page again. Example: loadMore raises it from 2 to 3, the
        // request fails, and it returns to 2.
        if (pageIndex == 1) {
            reportAdapter.clear();
        } else if (pageIndex > 1) {
            pageIndex--;
        }
        reportListView.onLoadFinished(0);
        updateEmptyView(reportAdapter.getCount());
    }

    @Override
    public void refresh() {
        // Returns early while the view field refreshLayout is still unset, so no views are touched
        // before they are bound.
        if (refreshLayout == null) {
            return;
        }
        showLoading();
        refreshLayout.setRefreshing(false);
        // Re-runs the current category with its own filterType; onCateSelected resets pageIndex to
        // 1.
        onCateSelected(null, titleMenu.getSelectedText(), filterType);
    }

    @Override
    public void loadMore() {
        // Asks for the next page with the filter unchanged; onFailure undoes this increment if the
        // request fails.
        pageIndex++;
        switchFilter(titleMenu.getSelectedText(), filterType);
    }

    private void switchFilter(String text, int filter) {
        showLoading();
        // filterType must be stored before the request, since showReports, onItemClick and the
        // delete dialog all read it after the reply.
        filterType = filter;
        setTitle(text);
        if (filterType == 255
                || filterType == 303) {
            operationLayout.setVisibility(View.GONE);
        } else {
            operationLayout.setVisibility(View.VISIBLE);
        }
        Drawable arrows = DrawableUtil.getDrawable(context, R.drawable.draw_arrows_down);
        getTitleView().setCompoundDrawables(null, null, arrows, null);
        requestReports(filterType);
    }

    private void updateEmptyView(int count) {
        if (count == 0) {
            noneReportView.setVisibility(View.VISIBLE);
        } else {
            noneReportView.setVisibility(View.GONE);
        }
    }

    private void requestReports(int filter) {
        if (filter == 255
                || filter == 303) {
            // Example: 303 sends flag 0 and 255 sends flag 1; both send -1 for author and category
            // and 1 for status.
            int flag = filter == 303 ? 0 : 1;
            DaltazaApi.getInstance(context).getWorkReports(pageIndex, reportListView.getPageSize(), -1, -1, 1, flag, this);
        } else {
            // An author text missing from authorMap, such as the 'all authors' label, gives author
            // id 0; a type text missing from categoryIndexMap gives category -1.
            User author = authorMap.get(getText2(authorButton));
            String reportType = getText2(reportTypeButton);
            Integer categoryIndex = categoryIndexMap.get(reportType);
            if (categoryIndex == null) {
                categoryIndex = -1;
            }
            // Example: filterType 239 sends status 2, and any other value that reaches this branch
            // sends 3.
            int status = filter == 239 ? 2 : 3;
            DaltazaApi.getInstance(context).getWorkReports(pageIndex, reportListView.getPageSize(), author == null ? 0 : author.getId(), categoryIndex, status, 0, this);
        }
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
    public void onClick(DialogInterface dialog, int which) {
        // Filter 303 deletes the report, while any other filter sends updateWorkReportFlag with
        // filterType and the id. In both cases the progress dialog closes on reply, and the list
        // reloads only on success.
        showProgress(context).show();
        if (filterType == 303) {
            DaltazaApi.getInstance(context).deleteWorkReport(
                    selectedReportId, new HttpRequest.HttpCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            onDeleteSuccess((String) object);
                        }

                        public void onDeleteSuccess(String response) {
                            dismissProgress();
                            refresh();
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            dismissProgress();
                        }
                    });
        } else {
            DaltazaSaasApi.getInstance(context).updateWorkReportFlag(
                    filterType, selectedReportId, new HttpRequest.HttpCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            onDeleteSuccess((String) object);
                        }

                        public void onDeleteSuccess(String response) {
                            dismissProgress();
                            refresh();
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            dismissProgress();
                        }
                    });
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu,
                                      int index) {
        // Without a network the dialog never opens and selectedReportId keeps its old value.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.toast_net_not_available);
            return false;
        }
        selectedReportId = reportAdapter.getItem(position).getReport().getId();
        deleteDialog.show();
        return false;
    }

    /**
     * Starts at 239; switchFilter overwrites it with the index that onCateSelected receives.
     */
    private int filterType = 239;

    /**
     * Opens ReportDetailActivity with the current filter, the report type and the whole report as
     * JSON, under request code 159, and onActivityResult reloads after it returns OK.
     */
    private ApiBase.EmptyResponseCallback<WorkReport> reportClickListener = new ApiBase.EmptyResponseCallback<WorkReport>() {

        @Override
        public void onSuccess(WorkReport report) {
            openReport(report);
        }

        public void openReport(WorkReport report) {
            Report reportDetail = report.getReport();
            String reportStr = JsonUtils.toJson(report);
            Bundle bundle = new Bundle();
            bundle.putInt("filterType", filterType);
            bundle.putInt("reportType", reportDetail.getType());
            bundle.putString("report", reportStr);
            openActivityForResult(ReportDetailActivity.class, bundle, 159);
        }
    };

    public void showLoading() {
        // Hides the empty view while a request is running and spins refreshImage with rotate_anim.
        noneReportView.setVisibility(View.GONE);
        refreshContainer.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        if (refreshImage.getAnimation() != null) {
            refreshImage.startAnimation(animation);
        } else {
            refreshImage.setAnimation(animation);
            refreshImage.startAnimation(animation);
        }
    }

    public void hideLoading() {
        // Leaves the empty view visible; showReports and onFailure call updateEmptyView right
        // after, which hides it again when rows exist.
        refreshImage.clearAnimation();
        refreshContainer.setVisibility(View.GONE);
        noneReportView.setVisibility(View.VISIBLE);
    }
}
