/*
 * Lets the user create or edit a daily, weekly or monthly work report made of a summary text, a
 * plan text, a date range, one reader, optional copy recipients and attachments for each text
 * section. initViews reads the int extra "reportType" and an optional "report" JSON extra to fill
 * the form. The date dialog, contact picker, attachment picker and camera each call back into the
 * activity, which updates shared fields. The clickedView field decides whether a new upload
 * belongs to the summary section or the plan section. onSubmitAction joins everything into one
 * create request, and the result either finishes the screen with RESULT_OK or re-enables the
 * buttons.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.OSSFiles;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostFile;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Report;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkReport;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AppHelpers;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EnclosureViewHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FileTypeUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.AttachmentPickDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ReportSumitMenu;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SpeechToTextEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for its own dialogs, pickers and requests, so every callback reads and
 * writes the same form fields declared below.
 */
public class CreateWorkReportActivity
        extends BaseActivity
        implements DialogInterface.OnClickListener,
        TextWatcher, View.OnClickListener,
        HttpRequest.HttpCallback,
        DateTimeDialog.OnDateSetListener,
        ReportSumitMenu.SubmitMenuListener,
        AttachmentPickDialog.AttachmentPickListener {

    /**
     * Shows the chosen period: one date for daily, a start and end range for weekly, and a month
     * for monthly or unknown types.
     */
    @FieldIndex(index = R.id.btn_start_date)
    private TextView startDateText;
    @FieldIndex(index = R.id.et_summary)
    private SpeechToTextEditText summaryEdit;
    @FieldIndex(index = R.id.et_plan)
    private SpeechToTextEditText planEdit;
    @FieldIndex(index = R.id.tv_plan)
    private TextView planText;
    @FieldIndex(index = R.id.btn_cc)
    private TextView ccText;
    @FieldIndex(index = R.id.tv_summary)
    private TextView summaryText;
    /**
     * Disabled while a create request is running, and re-enabled only by onFailure.
     */
    @FieldIndex(index = R.id.btn_submit)
    private LinearLayout submitButton;
    @FieldIndex(index = R.id.btn_save_draft)
    private LinearLayout saveDraftButton;

    /**
     * Its picker granularity (date, week or month) is set in initViews from the report type, and
     * the chosen dates come back through onDateSet.
     */
    private DateTimeDialog dateDialog;
    private ReportSumitMenu submitMenu;
    /**
     * Asks for confirmation before leaving; its positive button reaches onClick(DialogInterface,
     * int), which finishes the activity.
     */
    private IOSDialog exitDialog;

    /**
     * The single reader of the report; canSubmit requires it, and onSubmitAction sends id 0 when
     * it is null.
     */
    private User recipient;
    /**
     * Contact-picker ids of the chosen readers; only the first entry becomes the recipient.
     */
    private String[] readerIds;
    /**
     * Contact-picker ids of the copy recipients, kept in the same order as the ids in copyTo.
     */
    private String[] ccIds;
    /**
     * Comma-separated numeric user ids taken from User.getId, for example "12,40"; it is sent
     * as-is in the create request and is empty or null when there are no copies.
     */
    private String copyTo;
    /**
     * For daily reports only startDate is required; the other types also need endDate before they
     * can be submitted.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Non-null only when an existing report was passed in; its id goes into the request, and for a
     * new report the id is null.
     */
    private Report report;

    /**
     * Attachment URLs in the order the user added them; onSubmitAction joins them with commas in
     * this same order.
     */
    private List<String> summaryFileUrls = new ArrayList<>();
    private List<String> planFileUrls = new ArrayList<>();
    /**
     * Maps each attachment URL to its upload etag; onSubmitAction looks etags up by URL, so a URL
     * with no entry is sent with a null etag.
     */
    private Map<String, String> summaryEtags = new HashMap<>();
    private Map<String, String> planEtags = new HashMap<>();
    private AttachmentPickDialog photoPicker;
    /**
     * Set to the section button just before the picker opens; the duplicate check and the upload
     * callback read its id to pick the summary or plan list.
     */
    private View clickedView;

    /**
     * Set by openCamera and read back when the camera result with code 4095 arrives.
     */
    private File cameraFile;
    /**
     * Read once when the activity is built; an empty value stops openCamera with a no-storage
     * toast.
     */
    private String cameraDir = PhoneValidator.getStoragePath();
    @FieldIndex(index = R.id.ll_summary_enclosures)
    private LinearLayout summaryEnclosures;
    @FieldIndex(index = R.id.ll_plan_enclosures)
    private LinearLayout planEnclosures;
    @FieldIndex(index = R.id.line_summary_enclosure)
    private View summaryEnclosureLine;
    @FieldIndex(index = R.id.line_plan_enclosure)
    private View planEnclosureLine;
    @FieldIndex(index = R.id.ll_summary_enclosure_image)
    private LinearLayout summaryEnclosureImages;

    @FieldIndex(index = R.id.ll_plan_enclosure_image)
    private LinearLayout planEnclosureImages;

    /**
     * Visible only while the summary section has at least one attachment.
     */
    @FieldIndex(index = R.id.line_summary)
    private View summaryLine;
    @FieldIndex(index = R.id.line_plan)
    private View planLine;
    @FieldIndex(index = R.id.ll_reader_container)
    private LinearLayout readerContainer;
    @FieldIndex(index = R.id.ll_cc_container)
    private LinearLayout ccContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_create_work_report);
    }

    @Override
    public void initComponents(Bundle savedInstanceState) {
        // Builds the dialogs that initViews configures and initListeners wires up.
        dateDialog = new DateTimeDialog(context);
        submitMenu = new ReportSumitMenu(context);
        exitDialog = new IOSDialog(context);
        photoPicker = new AttachmentPickDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setBackText(R.string.back);

        // The negative button has no listener, so pressing it only closes the dialog.
        exitDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        exitDialog.setPositiveButton(R.string.btn_sure, this);
        exitDialog.setNegativeButton(R.string.btn_cancel, null);

        // 1 = daily, 2 = weekly, 3 = monthly
        int type = getExtras().getInt("reportType");
        // Picks labels and picker granularity from the extra. An unknown type gets daily labels,
        // but the date dialog type is left unset.
        switch (type) {
            case 1:
                dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
                setTitle(R.string.title_create_daily);
                summaryText.setText(R.string.lable_summary_today);
                planText.setText(R.string.lable_tomorrow_plan);
                break;
            case 2:
                dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.WEEK);
                setTitle(R.string.title_create_weekly);
                summaryText.setText(R.string.lable_summary_week);
                planText.setText(R.string.lable_next_week_plan);
                break;
            case 3:
                dateDialog.setDateTimeType(DateTimeDialog.DateTimeType.MONTH);
                setTitle(R.string.title_create_monthly);
                summaryText.setText(R.string.lable_summary_month);
                planText.setText(R.string.lable_next_month_plan);
                break;
            default:
                setTitle(R.string.title_create_daily);
                summaryText.setText(R.string.lable_summary_today);
                planText.setText(R.string.lable_tomorrow_plan);
                break;
        }
        summaryEdit.setIzBaseActivity(this);
        planEdit.setIzBaseActivity(this);

        // Caps each text at 2000 characters, and the hints below state that same limit next to the
        // section label.
        summaryEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
        planEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
        String summaryHint = getString(R.string.lable_input_max_number, getViewText(summaryText), 2000);
        String planHint = getString(R.string.lable_input_max_number, getViewText(planText), 2000);
        summaryEdit.setHint(summaryHint);
        planEdit.setHint(planHint);

        // When parsing gives no WorkReport, nothing is filled in and the form starts empty.
        String json = getExtras().getString("report");

        WorkReport workReport = JsonUtils.fromJson(json, WorkReport.class);
        if (workReport != null) {
            report = workReport.getReport();
            // A stored date of 0 means unset, so the field stays null and canSubmit still asks for
            // a date.
            long start = report.getStartDate();
            long end = report.getEndDate();
            if (start != 0) {
                startDate = new Date(start);
            }
            if (end != 0) {
                endDate = new Date(end);
            }
            summaryEdit.setText(report.getTodaySummary());
            planEdit.setText(report.getNextPlan());
            // A recipient id of 0 means no reader was saved. Otherwise the user is loaded, and
            // readerIds is seeded so the picker opens with that user selected.
            if (report.getRecientId() != 0) {
                recipient = UserRepository.getInstance(context).getUserById(report.getRecientId());
                readerIds = new String[]{recipient.getEasemobId()};
                List<String> readers = new ArrayList<>();
                readers.add(recipient.getEasemobId());
                readerContainer.setVisibility(View.VISIBLE);
                showUsers(readers, readerContainer);
            }
            copyTo = report.getCopyTo();
            if (!TextUtils.isEmpty(copyTo)) {
                List<String> ids = new ArrayList<>();
                // Converts each numeric id to a picker id, so "12,40" gives a ccIds array of two
                // entries. A part that is not a number makes Integer.valueOf throw.
                String[] split = copyTo.split(",");
                ids.addAll(Arrays.asList(split));
                int length = split.length;
                ccIds = new String[length];
                for (int i = 0; i < length; i++) {
                    ccIds[i] = UserRepository.getInstance(context).getEasemobIdById(Integer.valueOf(split[i]));
                }

                // The label shows the count of parsed ids, for example 2 for "12,40".
                ccText.setText(getString(R.string.lable_total_user, ids.size()));
                ccContainer.setVisibility(View.VISIBLE);
                showUsers(Arrays.asList(ccIds), ccContainer);
            }
            int reportType = report.getType();
            // The date text follows the type from the extra, matching the labels set above, while
            // the title below follows the report's own type.
            switch (type) {
                case 1:
                    if (startDate != null) {
                        startDateText.setText(CommonConstants.dateFormat.format(startDate));
                    }
                    break;
                case 2:
                    if (startDate != null && endDate != null) {
                        startDateText.setText(getString(R.string.lable_meeting_time,
                                CommonConstants.dateFormat.format(startDate), CommonConstants.dateFormat.format(endDate)));
                    }
                    break;
                case 3:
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
            // Replaces the create title with one that names the report owner by their remark.
            String username = UserRepository.getInstance(context).getUserById(report.getUserId()).getRemark();
            switch (reportType) {
                case 1:
                    setTitle(getString(R.string.title_so_daily, username));
                    break;
                case 2:
                    setTitle(getString(R.string.title_so_weekly, username));
                    break;
                case 3:
                    setTitle(getString(R.string.title_so_monthly, username));
                    break;
                default:
                    setTitle(getString(R.string.title_so_daily, username));
                    break;
            }


            // Stored names become full URLs through NetworkUtils.getFileUrl. Empty parts are
            // skipped, so "a.png,,b.pdf" gives two URLs.
            String todayFiles = report.getTodayFiles();
            if (!TextUtils.isEmpty(todayFiles)) {
                String[] split = todayFiles.split(",");
                for (String todayFile : split) {
                    if (!TextUtils.isEmpty(todayFile)) {
                        todayFile = NetworkUtils.getFileUrl(todayFile);
                        summaryFileUrls.add(todayFile);
                    }
                }
            }
            String nextFiles = report.getNextFiles();
            if (!TextUtils.isEmpty(nextFiles)) {
                String[] split = nextFiles.split(",");
                for (String nextFile : split) {
                    if (!TextUtils.isEmpty(nextFile)) {
                        nextFile = NetworkUtils.getFileUrl(nextFile);
                        planFileUrls.add(nextFile);
                    }
                }
            }
            // Etags are paired with URLs by position. If an etag list has more entries than the
            // URL list, get throws, and the catch stops the pairing with the remaining URLs left
            // without etags.
            try {
                List<OSSFiles> todayEtags = workReport.getTodayEtags();
                List<OSSFiles> nextEtags = workReport.getNextEtags();
                if (todayEtags != null) {
                    for (int i = 0; i < todayEtags.size(); i++) {
                        OSSFiles ossFiles = todayEtags.get(i);
                        summaryEtags.put(summaryFileUrls.get(i), ossFiles.getEtag());
                    }
                }
                if (nextEtags != null) {
                    for (int i = 0; i < nextEtags.size(); i++) {
                        OSSFiles ossFiles = nextEtags.get(i);
                        planEtags.put(planFileUrls.get(i), ossFiles.getEtag());
                    }
                }
            } catch (Exception e) {

            }

        }

        // Runs for new reports too, so the empty sections hide their divider lines and image rows.
        refreshSummaryEnclosures();
        refreshPlanEnclosures();

    }

    @Override
    public void initListeners(Bundle savedInstanceState) {
        // Connects each dialog and picker back to this activity; the text watcher methods below do
        // nothing.
        dateDialog.setOnDateSetListener(this);
        submitMenu.setSubmitMenuListener(this);
        summaryEdit.addTextChangedListener(this);
        planEdit.addTextChangedListener(this);
        photoPicker.setListener(this);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard and clears focus from both editors before any action, so speech or
        // typing input is not left active behind a dialog.
        hideSoftInput();
        if (summaryEdit.hasFocus()) {
            summaryEdit.clearFocus();
        }
        if (planEdit.hasFocus()) {
            planEdit.clearFocus();
        }
        switch (v.getId()) {
            case R.id.ll_people_read:
                // Opens the reader picker with the current cc and reader ids; the selection comes
                // back in onActivityResult with request code 111.
                ContactPicker.open(context, R.string.title_choose_read_user, true, ccIds, readerIds, 111);
                break;
            case R.id.btn_save_draft:
                // A draft needs only one filled field (see canSaveDraft); otherwise a toast asks
                // for at least one.
                if (canSaveDraft()) {
                    onSubmitAction(v, ReportSumitMenu.SubmitAction.SAVE);
                } else {
                    showToast(R.string.toast_please_choose_min_one);
                }
                break;
            case R.id.btn_submit:
                // When submit is not allowed, the checks run in order dates, summary, recipient,
                // and only the first missing item gets a toast.
                if (canSubmit()) {
                    onSubmitAction(v, ReportSumitMenu.SubmitAction.SUBMIT);
                } else {
                    int reportType = getExtras().getInt("reportType");
                    boolean datesChosen;
                    if (reportType == 1) {
                        datesChosen = startDate != null;
                    } else {
                        datesChosen = startDate != null && endDate != null;
                    }
                    if (!datesChosen) {
                        showToast(R.string.toast_please_choose_date);
                        return;
                    }

                    if (TextUtils.isEmpty(getViewText(summaryEdit))) {
                        showToast(getString(R.string.lable_input_, getViewText(summaryText)));
                        return;
                    }
                    if (recipient == null) {
                        showToast(R.string.toast_please_choose_recient);
                    }
                }
                break;
            case R.id.ll_start_date:
                dateDialog.show();
                break;
            case R.id.ll_cc:
                // Opens the copy picker with the two id arrays in the opposite order from the
                // reader picker; results return with code 127.
                ContactPicker.open(context, R.string.title_choose_cc, false, readerIds, ccIds, 127);
                break;

            case R.id.btn_summary_container:
                // The limit of 10 counts both sections together, so 6 summary files plus 4 plan
                // files already blocks a new attachment in either section.
                if (summaryFileUrls.size() + planFileUrls.size() >= 10) {
                    showToast(R.string.toast_choose_file_max_count);
                } else {
                    // Remembered so the upload that follows is added to the summary list.
                    clickedView = v;
                    photoPicker.show();
                }
                break;
            case R.id.btn_plan_container:
                if (planFileUrls.size() + summaryFileUrls.size() >= 10) {
                    showToast(R.string.toast_choose_file_max_count);
                } else {
                    clickedView = v;
                    photoPicker.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Contact results need a non-null Intent. Camera results always go to the camera branch
        // below, whether or not they return an Intent.
        if (data != null && resultCode == RESULT_OK && requestCode != 4095) {
            // A missing id array is treated as empty, so clearing the selection hides the previous
            // users.
            String[] ids = ContactPicker.getSelectedIds(data);
            ids = ids == null ? new String[0] : ids;
            if (requestCode == 111) {
                readerIds = ids;
                List<String> readers = new ArrayList<>();
                if (ids.length > 0) {
                    // Only the first selected id becomes the recipient and is shown, even when
                    // several ids come back.
                    recipient = UserRepository.getInstance(context).getUserByEasemobId(ids[0]);
                    readers.add(recipient.getEasemobId());
                    readerContainer.setVisibility(View.VISIBLE);
                }
                showUsers(readers, readerContainer);
            } else if (requestCode == 127) {
                ccIds = ids;
                // Rebuilds copyTo from database user ids, for example picker ids [a, b] for users
                // 12 and 40 give "12,40".
                StringBuilder copyToBuilder = new StringBuilder();
                for (int i = 0; i < ids.length; i++) {
                    String id = ids[i];
                    User user = UserRepository.getInstance(context).getUserByEasemobId(id);
                    copyToBuilder.append(user.getId());
                    if (i < ids.length - 1) {
                        copyToBuilder.append(",");
                    }
                }
                copyTo = copyToBuilder.toString();
                List<String> itemIds = new ArrayList<>();
                if (!TextUtils.isEmpty(copyTo)) {
                    String[] split = copyTo.split(",");
                    itemIds.addAll(Arrays.asList(split));
                }
                // An empty selection clears the count text and hides the copy row.
                if (itemIds.size() > 0) {
                    ccText.setText(getString(R.string.lable_total_user, itemIds.size()));
                    ccContainer.setVisibility(View.VISIBLE);
                } else {
                    ccText.setText(null);
                    ccContainer.setVisibility(View.GONE);
                }
                showUsers(Arrays.asList(ids), ccContainer);
            }
        } else if (resultCode == RESULT_OK && requestCode == 4095) {
            if (cameraFile != null && cameraFile.exists()) {
                String filePath = cameraFile.getAbsolutePath();
                log("create WorkReport camer path==" + filePath);
                onFileSelected(filePath);
            } else {
                showToast(R.string.toast_no_sdcard);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Receives the result of createWorkReport, because this activity is passed as the callback in
     * onSubmitAction.
     */
    @Override
    public void onSuccess(Object data) {
        onSaveSuccess((WorkReport) data);
    }

    @Override
    public void onDateSet(DatePicker view, Date startDate, Date endDate, String startDateString, String endDateString) {
        // Formatting a null date throws; the catch logs it and leaves the previous text on screen.
        try {
            this.startDate = startDate;
            this.endDate = endDate;
            int type = getExtras().getInt("reportType");
            switch (type) {
                case 1:
                    startDateText.setText(CommonConstants.dateFormat.format(startDate));
                    break;
                case 2:
                    startDateText.setText(getString(R.string.lable_meeting_time,
                            CommonConstants.dateFormat.format(startDate), CommonConstants.dateFormat.format(endDate)));
                    break;
                case 3:
                    startDateText.setText(CommonConstants.monthFormat.format(startDate));
                    break;
                default:
                    startDateText.setText(CommonConstants.monthFormat.format(startDate));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubmitAction(View submitButton, ReportSumitMenu.SubmitAction action) {
        // 0 = draft, 1 = submitted
        int status;
        switch (action) {
            case SAVE:
                status = 0;
                break;
            default:
                status = 1;
                break;
        }


        // The progress dialog stays up until onSaveSuccess or onFailure dismisses it.
        int reportType = getExtras().getInt("reportType");
        createProgressDialog(context, R.string.Is_sending_a_request).show();
        // Null for a new report; an edited report sends its existing id.
        Integer reportId = report != null ? report.getId() : null;
        StringBuilder todaySummaryFiles = new StringBuilder();
        List<OSSFiles> todaySummaryList = new ArrayList<>();
        // Joins summary URLs with commas and builds a matching etag list in the same order, so
        // entry i of the list belongs to URL i of the string.
        for (int i = 0; i < summaryFileUrls.size(); i++) {
            if (i != 0) {
                todaySummaryFiles.append(",");
            }
            String filePath = summaryFileUrls.get(i);
            todaySummaryFiles.append(filePath);
            OSSFiles ossFiles = new OSSFiles();
            ossFiles.setEtag(summaryEtags.get(filePath));
            todaySummaryList.add(ossFiles);
        }
        StringBuilder nextPlanFiles = new StringBuilder();
        List<OSSFiles> nextPlanList = new ArrayList<>();
        for (int i = 0; i < planFileUrls.size(); i++) {
            if (i != 0) {
                nextPlanFiles.append(",");
            }
            String filePath = planFileUrls.get(i);
            nextPlanFiles.append(filePath);
            OSSFiles ossFiles = new OSSFiles();
            ossFiles.setEtag(planEtags.get(filePath));
            nextPlanList.add(ossFiles);
        }
        // Both buttons stay disabled until the request ends, so only one create request is in
        // flight from this screen.
        saveDraftButton.setEnabled(false);
        this.submitButton.setEnabled(false);
        // Unset dates and a missing recipient are sent as 0, the same value initViews treats as
        // unset when loading a report.
        DaltazaApi.getInstance(context).createWorkReport(
                reportId,
                reportType,
                status,
                startDate == null ? 0 : startDate.getTime(),
                endDate == null ? 0 : endDate.getTime(),
                getViewText(summaryEdit),
                getViewText(planEdit), todaySummaryFiles.toString(), nextPlanFiles.toString(),
                recipient == null ? 0 : recipient.getId(),
                copyTo,
                todaySummaryList,
                nextPlanList,
                this);
    }

    /**
     * Dismisses progress, reports success and returns RESULT_OK to the caller before closing.
     */
    public void onSaveSuccess(WorkReport workReport) {
        dismissProgressDialog();
        showToast(R.string.save_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailure(int errorCode, String message) {
        dismissProgressDialog();
        saveDraftButton.setEnabled(true);
        submitButton.setEnabled(true);
    }

    @Override
    public void onFileSelected(String value) {
        super.onFileSelected(value);
        // Hashes the local path and compares the hash with the URLs already listed in the target
        // section. A match shows a toast and stops before any upload.
        String uploadUrl = AppHelpers.FileHashes.hashString(value);
        log("uploadUrl====" + uploadUrl);
        // A null clickedView makes the else branch run, so the plan section is checked.
        if (clickedView != null && clickedView.getId() == R.id.btn_summary_container) {
            if (!TextUtils.isEmpty(uploadUrl) && summaryFileUrls.contains(uploadUrl)) {
                showToast(R.string.toast_enclosure_exsis);
                return;
            }
        } else {
            if (!TextUtils.isEmpty(uploadUrl) && planFileUrls.contains(uploadUrl)) {
                showToast(R.string.toast_enclosure_exsis);
                return;
            }
        }
        createProgressDialog(context, R.string.Is_uploading).show();
        // The upload reports to uploadCallback, which reads clickedView again to choose the
        // section.
        DaltazaApi.getInstance(CreateWorkReportActivity.this).uploadFileToOss(value, 10,
                "report", uploadCallback);

    }

    /**
     * Adds the uploaded URL and its etag to the section that was clicked. The list refresh is
     * posted to the UI thread, while dismissProgressDialog is called directly.
     */
    private HttpRequest.HttpCallback<PostFile> uploadCallback = new HttpRequest.HttpCallback() {
        @Override
        public void onSuccess(Object data) {
            onUploadSuccess((PostFile) data);
        }

        public void onUploadSuccess(PostFile postFile) {
            String downloadUrl = postFile.getUrl();
            if (clickedView.getId() == R.id.btn_summary_container) {
                summaryFileUrls.add(downloadUrl);
                summaryEtags.put(downloadUrl, postFile.getEtag());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSummaryEnclosures();
                    }
                });
            } else {
                planFileUrls.add(downloadUrl);
                planEtags.put(downloadUrl, postFile.getEtag());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshPlanEnclosures();
                    }
                });
            }

            dismissProgressDialog();
        }

        @Override
        public void onFailure(int errorCode, String message) {
            dismissProgressDialog();
        }
    };


    private HttpRequest.HttpCallback<PostFile> planUploadCallback = new HttpRequest.HttpCallback() {
        @Override
        public void onSuccess(Object data) {
            onUploadSuccess((PostFile) data);
        }

        public void onUploadSuccess(PostFile postFile) {
            String downloadUrl = postFile.getUrl();
            if (clickedView.getId() == R.id.btn_summary_container) {
                summaryFileUrls.add(downloadUrl);
                refreshSummaryEnclosures();
            } else {
                planFileUrls.add(downloadUrl);
                refreshPlanEnclosures();
            }
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int errorCode, String message) {
            dismissProgressDialog();
        }
    };

    // Keeps non-image files and only the images still listed in the layout.
    @Override
    public void onEnclosureImagesChanged(ArrayList<String> urls, LinearLayout layout) {
        // urls holds the images still shown in the layout. For example, [a.png, b.pdf, c.png] with
        // urls [c.png] becomes [b.pdf, c.png].
        super.onEnclosureImagesChanged(urls, layout);
        // The layout id decides the section; a null layout or another id changes nothing.
        if (layout != null && layout.getId() == R.id.ll_summary_enclosure_image) {
            List<String> temp = new ArrayList<>();
            for (String summaryFileUrl : summaryFileUrls) {
                if (FileTypeUtil.isImage(summaryFileUrl)) {
                    if (urls.contains(summaryFileUrl)) {
                        temp.add(summaryFileUrl);
                    }
                } else {
                    temp.add(summaryFileUrl);
                }
            }
            summaryFileUrls.clear();
            summaryFileUrls.addAll(temp);
            refreshSummaryEnclosures();
        } else if (layout != null && layout.getId() == R.id.ll_plan_enclosure_image) {
            List<String> temp = new ArrayList<>();
            for (String planFileUrl : planFileUrls) {
                if (FileTypeUtil.isImage(planFileUrl)) {
                    if (urls.contains(planFileUrl)) {
                        temp.add(planFileUrl);
                    }
                } else {
                    temp.add(planFileUrl);
                }
            }
            planFileUrls.clear();
            planFileUrls.addAll(temp);
            refreshPlanEnclosures();
        }
    }

    @Override
    public void onSelectedImagesChanged(ArrayList<String> urls) {
        super.onSelectedImagesChanged(urls);
        if (clickedView.getId() == R.id.btn_summary_container) {
            List<String> temp = new ArrayList<>();
            for (String summaryFileUrl : summaryFileUrls) {
                if (FileTypeUtil.isImage(summaryFileUrl)) {
                    if (urls.contains(summaryFileUrl)) {
                        temp.add(summaryFileUrl);
                    }
                } else {
                    temp.add(summaryFileUrl);
                }
            }
            summaryFileUrls.clear();
            summaryFileUrls.addAll(temp);
            refreshSummaryEnclosures();
        } else {
            List<String> temp = new ArrayList<>();
            for (String planFileUrl : planFileUrls) {
                if (FileTypeUtil.isImage(planFileUrl)) {
                    if (urls.contains(planFileUrl)) {
                        temp.add(planFileUrl);
                    }
                } else {
                    temp.add(planFileUrl);
                }
            }
            planFileUrls.clear();
            planFileUrls.addAll(temp);
            refreshPlanEnclosures();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == exitDialog) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        exitDialog.show();
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Daily reports need a recipient, summary text and start date; other types also need an end
     * date. The plan text and copy recipients are optional.
     */
    private boolean canSubmit() {
        int type = getExtras().getInt("reportType");
        boolean ret;
        if (type == 1) {
            ret = (recipient != null && !TextUtils.isEmpty(getViewText(summaryEdit)) && startDate != null);
        } else {
            ret = (recipient != null && !TextUtils.isEmpty(getViewText(summaryEdit)) && startDate != null && endDate != null);
        }
        return ret;
    }

    /**
     * Any single filled item allows a draft. Because && binds tighter than ||, a non-daily start
     * date counts only when an end date is also set.
     */
    private boolean canSaveDraft() {
        int type = getExtras().getInt("reportType");
        boolean ret;

        if (type == 1) {
            ret = (recipient != null ||
                    !TextUtils.isEmpty(getViewText(summaryEdit)) ||
                    !TextUtils.isEmpty(getViewText(planEdit)) || startDate != null
                    || !TextUtils.isEmpty(copyTo));
        } else {
            ret = (recipient != null
                    || !TextUtils.isEmpty(getViewText(summaryEdit))
                    || !TextUtils.isEmpty(getViewText(planEdit)) || startDate != null && endDate != null
                    || !TextUtils.isEmpty(copyTo));
        }
        return ret;
    }


    /**
     * Splits the summary URLs into images and other files. Other files are listed with a remove
     * action, and images are shown in a row sized to the screen width minus the row's padding.
     */
    private void refreshSummaryEnclosures() {
        if (summaryFileUrls.size() > 0) {
            summaryLine.setVisibility(View.VISIBLE);
        } else {
            summaryLine.setVisibility(View.GONE);
        }
        List<String> otherFiles = new ArrayList<>();
        List<String> imageFiles = new ArrayList<>();
        for (String enclosure : summaryFileUrls) {
            if (FileTypeUtil.isImage(enclosure)) {
                imageFiles.add(enclosure);
            } else {
                otherFiles.add(enclosure);
            }
        }

        // Each click removes the URL at that position of this refresh's otherFiles, then redraws,
        // which builds a new list for the next click.
        super.showEnclosures(otherFiles, summaryEnclosures, false, new EnclosureViewHelper.OnEnclosureClickListener() {

            @Override
            public void onClick(View view, int position) {
                summaryFileUrls.remove(otherFiles.get(position));
                refreshSummaryEnclosures();
            }
        });

        if (imageFiles.size() > 0) {
            summaryEnclosureImages.setVisibility(View.VISIBLE);
            int width = screenWidth;
            width -= summaryEnclosureImages.getPaddingLeft();
            width -= summaryEnclosureImages.getPaddingRight();
            super.showEnclosureImages(imageFiles, summaryEnclosureImages, width, true);
        } else {
            summaryEnclosureImages.setVisibility(View.GONE);
        }

        // The divider between files and images appears only when both kinds are present.
        if (otherFiles.size() > 0 && imageFiles.size() > 0) {
            summaryEnclosureLine.setVisibility(View.VISIBLE);
        } else {
            summaryEnclosureLine.setVisibility(View.GONE);
        }
    }

    /**
     * Same as refreshSummaryEnclosures, applied to the plan list and the plan views.
     */
    private void refreshPlanEnclosures() {
        if (planFileUrls.size() > 0) {
            planLine.setVisibility(View.VISIBLE);
        } else {
            planLine.setVisibility(View.GONE);
        }
        List<String> files = new ArrayList<>();
        List<String> imageFiles = new ArrayList<>();
        for (String enclosure : planFileUrls) {

            if (FileTypeUtil.isImage(enclosure)) {
                imageFiles.add(enclosure);
            } else {
                files.add(enclosure);
            }
        }

        // Removal is by URL value, so any etag stored for that URL stays in planEtags.
        super.showEnclosures(files, planEnclosures, false, new EnclosureViewHelper.OnEnclosureClickListener() {

            @Override
            public void onClick(View view, int position) {
                planFileUrls.remove(files.get(position));
                refreshPlanEnclosures();
            }
        });

        if (imageFiles.size() > 0) {
            planEnclosureImages.setVisibility(View.VISIBLE);
            int width = screenWidth;
            width -= planEnclosureImages.getPaddingLeft();
            width -= planEnclosureImages.getPaddingRight();
            super.showEnclosureImages(imageFiles, planEnclosureImages, width, true);
        } else {
            planEnclosureImages.setVisibility(View.GONE);
        }
        if (files.size() > 0 && imageFiles.size() > 0) {
            planEnclosureLine.setVisibility(View.VISIBLE);
        } else {
            planEnclosureLine.setVisibility(View.GONE);
        }
    }

    /**
     * With camera permission, names the photo from the current millisecond time inside cameraDir
     * and starts capture with request code 4095.
     */
    private void openCamera() {
        boolean hasCameraPermission = (getPackageManager().checkPermission(
                Manifest.permission.CAMERA,
                getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (hasCameraPermission) {
            if (TextUtils.isEmpty(cameraDir)) {
                showToast(R.string.toast_no_sdcard);
                return;
            }
            File fileSaveDir = new File(cameraDir + "/fileTemp/");
            if (!fileSaveDir.exists()) {
                fileSaveDir.mkdir();
            }
            cameraFile = new File(cameraDir,
                    System.currentTimeMillis() + ".png");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri;
            // From Android N on, inserts a MediaStore entry for the file path and uses its content
            // URI; older versions pass a file URI directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, cameraFile.getAbsolutePath());
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                uri = Uri.fromFile(cameraFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 4095);
        } else {
            // Without permission, asks for it under code 4095 and shows a toast when
            // checkPermissions returns false.
            boolean isAlertPermission = NetworkUtils.checkPermissions(this,
                    4095, new String[]{Manifest.permission.CAMERA});
            if (!isAlertPermission) {
                showToast(getString(R.string.sign_toast_please_start_pic));
                return;
            }
        }

    }

    // 4098 = take a photo, 4099 = pick from gallery
    @Override
    public void onOptionSelected(int id) {
        // Storage permission is checked first for both options, because the photo is saved to
        // storage and gallery picks are read from it.
        if (!checkStoragePermission()) return;
        if (id == 4098) {
            // Asks for camera permission with code 51 and stops when that returns false;
            // openCamera then checks the grant again itself.
            boolean isAlertPermission = NetworkUtils.checkPermissions(this,
                    51, new String[]{Manifest.permission.CAMERA});
            if (!isAlertPermission) return;
            openCamera();
        } else if (id == 4099) {
            NetworkUtils.openGallery(context);
        }
    }

    /**
     * Returns true when storage permission is already granted or when checkPermissions under code
     * 62 returns true; otherwise it shows a toast and returns false.
     */
    public boolean checkStoragePermission() {
        boolean hasStoragePermission = (getPackageManager().checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (!hasStoragePermission) {
            boolean isAlertPermission = NetworkUtils.checkPermissions(this,
                    62, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            if (!isAlertPermission) {
                showToast(getString(R.string.sign_toast_please_read_file));
                return false;
            }
        }
        return true;
    }
}
