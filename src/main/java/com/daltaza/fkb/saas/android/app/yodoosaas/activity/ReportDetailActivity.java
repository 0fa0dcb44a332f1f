/*
 * Shows one work report, passed in as JSON under the "report" extra, as a read-only detail screen.
 * It fills in the title, summary and plan text, the date range, the recipient and copy-to users, a
 * read marker, and the attachment lists. initData uses the dialog built in initView, so initView
 * must run first. When the screen is opened with filterType 303, the right button opens a
 * DraftBoxMenu that can edit, delete or submit the draft; each of these paths ends by setting
 * RESULT_OK and finishing once it succeeds. Attachment URLs gathered in initData are later split
 * into images and other files by setupSummaryEnclosures and setupPlanEnclosures.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Report;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkReport;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EnclosureViewHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FileTypeUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DraftBoxMenu;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ReportDetailActivity extends BaseActivity implements DialogInterface.OnClickListener, HttpRequest.HttpCallback,
        DraftBoxMenu.OnMenuItemClickListener {
    /**
     * Read once from extras in initData; only the value 303 turns on the draft menu button.
     */
    private int filterType; // 列表筛选类型，303 为草稿箱

    @FieldIndex(index = R.id.tv_summary)
    private TextView summaryText;

    @FieldIndex(index = R.id.tv_plan)
    private TextView planText;
    @FieldIndex(index = R.id.btn_start_date)
    private TextView startDateText;
    @FieldIndex(index = R.id.btn_cc)
    private TextView ccText;
    @FieldIndex(index = R.id.et_summary)
    private TextView summaryEdit;
    @FieldIndex(index = R.id.et_plan)
    private TextView planEdit;
    @FieldIndex(index = R.id.ll_summary_enclosures)
    private LinearLayout summaryEnclosures;
    @FieldIndex(index = R.id.ll_plan_enclosures)
    private LinearLayout planEnclosures;
    @FieldIndex(index = R.id.line_summary_enclosure)
    private View summaryEnclosureLine;
    @FieldIndex(index = R.id.line_plan_enclosure)
    private View planEnclosureLine;
    @FieldIndex(index = R.id.ll_summary_enclosure_image)
    private LinearLayout summaryImageContainer;
    @FieldIndex(index = R.id.ll_plan_enclosure_image)
    private LinearLayout planImageContainer;
    @FieldIndex(index = R.id.ll_reader_container)
    private LinearLayout readerContainer;
    @FieldIndex(index = R.id.ll_cc_container)
    private LinearLayout ccContainer;
    @FieldIndex(index = R.id.iv_readed)
    private ImageView readedIcon;

    /**
     * Deserialized in initData; its report supplies every displayed value, and its etags are
     * passed back to the server on submit.
     */
    private WorkReport workReport;// 工作汇报
    private Report report;
    /**
     * Set only when the report carries a non-zero recipient id; canSubmit treats null as an
     * incomplete draft.
     */
    private User recipient;// 收件人
    private String copyTo;
    /**
     * Each stays null when the matching report timestamp is 0; submit sends 0 for a missing
     * endDate.
     */
    private Date startDate, endDate;

    private IOSDialog deleteDialog;
    private DraftBoxMenu draftBoxMenu;

    /**
     * Full attachment URLs, filled in initData before setupSummaryEnclosures and
     * setupPlanEnclosures read them.
     */
    private List<String> todayFiles = new ArrayList<String>();
    private List<String> nextFiles = new ArrayList<String>();

    private User author;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        draftBoxMenu = new DraftBoxMenu(context);

        deleteDialog = new IOSDialog(context);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackButtonText(R.string.back);
        // Only the positive button gets this activity as listener, so onClick fires only on a
        // confirmed delete.
        deleteDialog.setMessage(R.string.lable_you_sure_delete_report);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);

        filterType = getExtras().getInt("filterType");
        String reportJson = getExtras().getString("report");
        workReport = JsonUtils.fromJson(reportJson, WorkReport.class);
        report = workReport.getReport();
        int status = report.getStatus();
        // Only drafts (filter 303) get the "more" button; onRightBtnClick checks the same value
        // again before showing the menu.
        if (filterType == 303) {
            getRightButton().setVisibility(View.VISIBLE);
            getRightButton().setText(R.string.btn_more);
        }

        // The author's remark goes into the title; the author is looked up by the report's user id
        // in the local user store.
        int type = report.getType();
        // 获取汇报人
        author = UserRepository.getInstance(context).getUserById(report.getUserId());

        String userName = author.getRemark();

        // Type 1 is daily, 2 weekly and 3 monthly; any other value is shown with the daily labels.
        switch (type) {
            case 1:// 日报
                setTitle(getString(R.string.title_so_daily, userName));
                summaryText.setText(R.string.lable_summary_today);
                planText.setText(R.string.lable_tomorrow_plan);
                break;
            case 2:// 周报
                setTitle(getString(R.string.title_so_weekly, userName));
                summaryText.setText(R.string.lable_summary_week);
                planText.setText(R.string.lable_next_week_plan);
                break;
            case 3:// 月报
                setTitle(getString(R.string.title_so_monthly, userName));
                summaryText.setText(R.string.lable_summary_month);
                planText.setText(R.string.lable_next_month_plan);
                break;

            default:
                setTitle(getString(R.string.title_so_daily, userName));
                summaryText.setText(R.string.lable_summary_today);
                planText.setText(R.string.lable_tomorrow_plan);
                break;
        }

        if (report != null) {
            long minTime = report.getStartDate();
            long maxTime = report.getEndDate();
            // A timestamp of 0 means the date is unset, which leaves the Date field null.
            if (minTime != 0) {
                startDate = new Date(minTime);
            }
            if (maxTime != 0) {
                endDate = new Date(maxTime);
            }

            summaryEdit.setText(report.getTodaySummary());
            planEdit.setText(report.getNextPlan());

            int reader = report.getRecientId();
            // The recipient's chat id is put in a one-element list so it can reuse the same
            // showUsers call as the copy-to list.
            if (reader != 0) {
                // 设置已经选择的收件人
                recipient = UserRepository.getInstance(context).getUserById(reader);
                List<String> readers = new ArrayList<String>();
                readers.add(recipient.getEasemobId());
                readerContainer.setVisibility(View.VISIBLE);
                showUsers(readers, readerContainer);
            }

            // 设置抄送人
            copyTo = report.getCopyTo();
            // copyTo is a comma-separated list of numeric user ids. For example, "5,9" becomes two
            // chat ids and a label showing a total of 2. A non-numeric entry makes Integer.valueOf
            // throw.
            if (!TextUtils.isEmpty(copyTo)) {
                List<String> ccUsers = new ArrayList<String>();
                String[] ccUserIds = copyTo.split(",");
                for (String ccUserId : ccUserIds) {
                    ccUsers.add(UserRepository.getInstance(context).makeChatId(Integer.valueOf(ccUserId)));
                }
                ccText.setText(getString(R.string.lable_total_user, ccUsers.size()));
                ccContainer.setVisibility(View.VISIBLE);
                showUsers(ccUsers, ccContainer);
            }
            // Daily reports show one start date, weekly reports show start and end through
            // lable_meeting_time, and monthly and unknown types show the start in month format;
            // each is skipped while its dates are null.
            switch (type) {
                case 1: // 日报
                    if (startDate != null) {
                        startDateText.setText(CommonConstants.dateFormat.format(startDate));
                    }
                    break;
                case 2:// 周报
                    if (startDate != null && endDate != null) {
                        startDateText.setText(getString(R.string.lable_meeting_time, CommonConstants.dateFormat.format(startDate), CommonConstants.dateFormat.format(endDate)));
                    }
                    break;
                case 3:// 月报
                    if (startDate != null) {
                        startDateText.setText(CommonConstants.monthFormat.format(startDate));
                    }
                    break;

                default:
                    if (startDate != null) {
                        startDateText.setText(CommonConstants.monthFormat.format(startDate));
                    }
                    break;
            }

            // 设置标题
            switch (type) {
                // Sets the title again from the type, using the same mapping as the earlier
                // switch.
                case 1: // 日报
                    setTitle(getString(R.string.title_so_daily, userName));
                    break;
                case 2:// 周报
                    setTitle(getString(R.string.title_so_weekly, userName));
                    break;
                case 3:// 月报
                    setTitle(getString(R.string.title_so_monthly, userName));
                    break;

                default:
                    setTitle(getString(R.string.title_so_daily, userName));
                    break;
            }

            // 显示已读标记
            if (status == 0 || status == 1) {
                // Status 0 or 1 hides the read marker; any other status shows it.
                readedIcon.setVisibility(View.GONE);
            } else {
                readedIcon.setVisibility(View.VISIBLE);
            }

            String todayFileList = report.getTodayFiles();
            // File lists are comma-separated relative paths, and empty segments are skipped. For
            // example, "a.png,,b.doc" yields two entries, each expanded with
            // NetworkUtils.toFullUrl. The local array shadows the field, which is why the add goes
            // through this.
            if (!TextUtils.isEmpty(todayFileList)) {
                String[] todayFiles = todayFileList.split(",");
                for (String todayFile : todayFiles) {
                    if (!TextUtils.isEmpty(todayFile)) {
                        todayFile = NetworkUtils.toFullUrl(todayFile);
                        this.todayFiles.add(todayFile);
                    }
                }
            }

            String nextFileList = report.getNextFiles();
            if (!TextUtils.isEmpty(nextFileList)) {
                String[] nextFiles = nextFileList.split(",");
                for (String nextFile : nextFiles) {
                    if (!TextUtils.isEmpty(nextFile)) {

                        nextFile = NetworkUtils.toFullUrl(nextFile);
                        this.nextFiles.add(nextFile);
                    }
                }
            }

        }

        // These must run after the file lists are filled, and each splits its list into images and
        // other files.
        setupSummaryEnclosures();
        setupPlanEnclosures();

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        draftBoxMenu.setOnMenuItemClickListener(this);
    }

    @Override
    public void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        // Reads filterType from the extras instead of the field; the result is the same value.
        if (getExtras().getInt("filterType") == 303) {
            draftBoxMenu.showAsDropDown(view);
        }
    }

    @Override
    public void onRightIbClick(View view) {
        super.onRightIbClick(view);
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK on back, so the caller gets the same result whether or not
        // anything changed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * 菜单点击事件
     */
    @Override
    public void onMenuItemClick(View view, DraftBoxMenu.MenuAction action) {
        // EDIT hands the same extras to the editor under request 143. DELETE only shows the
        // confirm dialog; the request is sent from onClick. SUBMIT validates the draft first with
        // canSubmit.
        switch (action) {
            case EDIT:// 编辑
                openActivityForResult(CreateWorkReportActivity.class, getExtras(), 143);
                break;
            case DELETE:// 删除
                deleteDialog.show();
                break;
            case SUBMIT:// 提交

                // canSubmit guarantees that startDate and recipient are non-null, which the
                // getTime and getId calls below depend on.
                if ((canSubmit())) {
                    DaltazaApi.getInstance(context).createWorkReport(report.getId(), report.getType(), 1, startDate.getTime(),
                            endDate == null ? 0 : endDate.getTime(), getInputText(summaryEdit), getInputText(planEdit), report.getTodayFiles(), report.getNextFiles(), recipient.getId(), copyTo,
                            workReport.getTodayEtags(), workReport.getNextEtags(), new ApiBase.EmptyResponseCallback<WorkReport>() {

                        @Override
                        public void onSuccess(WorkReport response) {
                            onReportSaved(response);
                        }

                        /**
                         * 保存成功
                         */
                        public void onReportSaved(WorkReport response) {
                            // Dismisses the progress dialog, then returns RESULT_OK so the caller
                            // can refresh.
                            ReportDetailActivity.this.dismissProgressDialog();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    showToast(R.string.toast_info_uncomplete_first_edit);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK return, including one from the editor opened with request 143, closes this
        // screen and passes OK up.
        if (resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * IOSDialog的按钮点击事件
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes this activity as the callback, so the outcome arrives in onSuccess or onFailure
        // below.
        DaltazaApi.getInstance(context).deleteWorkReport(report.getId(), this);
    }

    @Override
    public void onSuccess(Object result) {
        // The delete response is cast to String, but finishWithResult ignores it and just finishes
        // with RESULT_OK.
        finishWithResult((String) result);
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        showToast(msg);
    }

    public void finishWithResult(String result) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * 是否可以提交
     */
    private boolean canSubmit() {
        // 日报
        if (report.getType() == 1) {
            // 收件人、总结、开始日期必填
            if (recipient == null || TextUtils.isEmpty(getInputText(summaryEdit)) || startDate == null) {
                // Daily reports need a recipient, a summary and a start date; the plan text is
                // never required.
                return false;
            }
            // 周报、月报
        } else {
            // 收件人必填
            // 开始日期、结束日期必填
            if (recipient == null || TextUtils.isEmpty(getInputText(summaryEdit)) || startDate == null || endDate == null) {
                // Weekly, monthly and other types also need an end date.
                return false;
            }
        }
        return true;
    }

    private void setupSummaryEnclosures() {
        // The lists are final because the click listener below looks files up by index in
        // otherFiles.
        final List<String> otherFiles = new ArrayList<String>();
        final List<String> imageFiles = new ArrayList<String>();
        for (String todayFile : todayFiles) {
            if (FileTypeUtil.isImage(todayFile)) {
                imageFiles.add(todayFile);
            } else {
                otherFiles.add(todayFile);
            }
        }
        // Non-image files go into a list whose click opens EnclosurePreviewActivity with the file
        // URL under "enclosure".
        showEnclosures(otherFiles, summaryEnclosures, true, new EnclosureViewHelper.OnEnclosureClickListener() {
            @Override
            public void onClick(View v, int index) {
                Bundle arguments = new Bundle();
                String file = otherFiles.get(index);
                arguments.putString("enclosure", file);
                openActivityWithExtras(EnclosurePreviewActivity.class, arguments);
            }
        });
        if (imageFiles.size() > 0) {
            // Images get the screen width minus the container's horizontal padding. For example,
            // 1080 - 30 - 30 gives 1020 pixels.
            int viewWidth = screenWidth - summaryImageContainer.getPaddingLeft() - summaryImageContainer.getPaddingRight();
            showImages(imageFiles, summaryImageContainer, viewWidth, false);
        }
        // The divider between file list and images shows only when both kinds are present.
        if (otherFiles.size() > 0 && imageFiles.size() > 0) {
            summaryEnclosureLine.setVisibility(View.VISIBLE);
        } else {
            summaryEnclosureLine.setVisibility(View.GONE);
        }
    }

    /**
     * Works the same way as setupSummaryEnclosures, but for the plan's attachments and views.
     */
    private void setupPlanEnclosures() {
        final List<String> otherFiles = new ArrayList<String>();
        final List<String> imageFiles = new ArrayList<String>();
        for (String nextFile : nextFiles) {
            if (FileTypeUtil.isImage(nextFile)) {
                imageFiles.add(nextFile);
            } else {
                otherFiles.add(nextFile);
            }
        }
        showEnclosures(otherFiles, planEnclosures, true, new EnclosureViewHelper.OnEnclosureClickListener() {
            @Override
            public void onClick(View v, int index) {
                Bundle arguments = new Bundle();
                String file = otherFiles.get(index);
                arguments.putString("enclosure", file);
                openActivityWithExtras(EnclosurePreviewActivity.class, arguments);
            }
        });
        if (imageFiles.size() > 0) {
            int viewWidth = screenWidth - planImageContainer.getPaddingLeft() - planImageContainer.getPaddingRight();
            showImages(imageFiles, planImageContainer, viewWidth, false);
        }
        if (otherFiles.size() > 0 && imageFiles.size() > 0) {
            planEnclosureLine.setVisibility(View.VISIBLE);
        } else {
            planEnclosureLine.setVisibility(View.GONE);
        }
    }
}
