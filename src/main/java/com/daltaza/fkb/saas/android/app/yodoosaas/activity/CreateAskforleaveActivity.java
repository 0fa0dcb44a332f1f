/*
 * Drives a leave-request form in two modes, chosen by the FormOperation argument. In CREATE mode
 * the user picks a leave type, a start and end time, a duration, a reason, attachments, approvers
 * and copy-to users, and the form is submitted through ApprovalApi.saveLeave. In QUERY and APPROVE
 * modes an existing request is loaded with queryLeaveDetail and shown read-only, with a status,
 * approve or withdraw action. The chosen leave type fills the rest and residue values that
 * validation and the save click check the duration against. Uploaded attachments are held as two
 * index-aligned lists of URLs and etags, and the approver and copy-to ids are cached per user at
 * submit time for the next create.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.AvatarGridAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApprovalApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper.ApproveAction;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper.FormOperation;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.LeaveDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.LeaveType;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostFile;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AppHelpers;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ImageCompressor;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AppHelpers.FileHashes;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.BottomMenuInput;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.BottomMenuTwo;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ExpandGridView;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.FileChooseDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.PhotoPickerDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SelectListMenu;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SpeechToTextEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 请假页面
 */

public class CreateAskforleaveActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener, View.OnTouchListener, BottomMenuInput.BottomMenuListener, BottomMenuTwo.BottomMenuListener, DateTimeDialog.OnDateSetListener, SelectListMenu.OnMenuItemSelectedListener, PhotoPickerDialog.SaveListener {

    @FieldIndex(index = R.id.lay_create_askforleave_name)
    private LinearLayout nameLayout;

    @FieldIndex(index = R.id.tv_create_askforleave_name)
    private TextView nameText;

    @FieldIndex(index = R.id.rl_askfor_type)
    private RelativeLayout typeLayout;

    @FieldIndex(index = R.id.tv_create_askfor_type)
    private TextView typeText;

    @FieldIndex(index = R.id.rl_create_askforleave_start)
    private RelativeLayout startLayout;

    @FieldIndex(index = R.id.tv_create_askforleave_start)
    private TextView startText;

    @FieldIndex(index = R.id.rl_create_askforleave_end)
    private RelativeLayout endLayout;

    @FieldIndex(index = R.id.tv_create_askforleave_end)
    private TextView endText;

    /**
     * Holds the leave length as typed. validateInput and the save click parse it with
     * Double.valueOf and compare it against restHours and against getDiffDays of the chosen range.
     */
    @FieldIndex(index = R.id.et_create_askforleave_longtime)
    private EditText durationEdit;

    /**
     * Editable reason field, used in CREATE mode. causeQueryEdit below shows the stored reason in
     * the view modes, and initData makes exactly one of the two visible.
     */
    @FieldIndex(index = R.id.et_create_askforleave_cause)
    private SpeechToTextEditText causeEdit;

    @FieldIndex(index = R.id.et_create_askforleave_cause_query)
    private EditText causeQueryEdit;

    @FieldIndex(index = R.id.btn_create_askforleave_file)
    private Button fileButton;

    @FieldIndex(index = R.id.line_summary_enclosure)
    private View enclosureLine;

    @FieldIndex(index = R.id.ll_summary_enclosure_image)
    private LinearLayout enclosureLayout;

    @FieldIndex(index = R.id.lay_askforleave_approve_copy)
    private LinearLayout approveCopyLayout;

    @FieldIndex(index = R.id.gridview_create_askforleave)
    private ExpandGridView approveGrid;

    @FieldIndex(index = R.id.gridview_create_askforleave_copy)
    private ExpandGridView copyGrid;

    @FieldIndex(index = R.id.btn_save)
    private Button saveButton;

    @FieldIndex(index = R.id.btn_query_status)
    private Button queryStatusButton;

    @FieldIndex(index = R.id.btn_askforleave_approve)
    private Button approveButton;


    @FieldIndex(index = R.id.img_clean)
    private ImageView cleanImage;

    @FieldIndex(index = R.id.lay_create_workask_passto)
    private LinearLayout passToLayout;

    @FieldIndex(index = R.id.gridview_detail_workask_copy)
    private ExpandGridView copyToGrid;

    @FieldIndex(index = R.id.tv_askleave_restdays)
    private TextView restDaysText;

    @FieldIndex(index = R.id.tv_askleave_residuedays)
    private TextView residueDaysText;

    @FieldIndex(index = R.id.btn_withdraw_bill)
    private Button withdrawButton;

    @FieldIndex(index = R.id.view_withdraw_line)
    private View withdrawLine;

    /**
     * View id of the row that last opened dateTimeDialog. onDateSet reads it to decide whether the
     * picked value is the start or the end.
     */
    private int pickedViewId;
    private DateTimeDialog dateTimeDialog;
    private SelectListMenu typeMenu;
    private FileChooseDialog fileChooser;
    /**
     * Shared by two prompts: cancel-edit on back and confirm-exceed on save. confirmExceed tells
     * onClick(DialogInterface) which one the positive button answers.
     */
    private IOSDialog confirmDialog;
    private BottomMenuInput bottomMenuInput;
    private BottomMenuTwo bottomMenuTwo;

    /**
     * Parsed start and end of the leave range. In CREATE mode initData sets them to the default
     * times without filling startText or endText, so validateInput still requires the user to pick
     * both.
     */
    private Date startDate = new Date();
    private Date endDate = new Date();
    /**
     * Filled from the loaded detail in bindDetail and forwarded to WorkApproveStatusActivity by
     * the status and approve buttons. Both stay 0 in CREATE mode.
     */
    private long submitDate;
    private int createBy;

    /**
     * Index-aligned with fileEtags: entry i of each list describes the same upload. submitLeave,
     * onPhotosSelected and the delete dialog all rely on this pairing.
     */
    private List<String> fileUrls = new ArrayList<>();
    private List<String> fileEtags = new ArrayList<>();

    /**
     * Compressed copy made in onSave for large files. The upload callbacks delete it whether the
     * upload succeeds or fails.
     */
    private File tempFile;
    /**
     * Approver ids as picked or as cached. They may carry a "chat" prefix, which submitLeave
     * strips before sending but keeps in the cached copy.
     */
    private List<String> approveIds;
    private AvatarGridAdapter approveAdapter;

    private List<String> copyToIds;
    private AvatarGridAdapter copyAdapter;

    private FormOperation formOperation;
    private String detailId;

    private Progress progressDialog;

    /**
     * Same order as the items given to typeMenu, so a menu index selects the matching LeaveType in
     * onMenuItemSelected.
     */
    private List<LeaveType> leaveTypes = new ArrayList<>();
    /**
     * Comes from the selected LeaveType. When true, a duration above restHours asks for
     * confirmation instead of being rejected outright.
     */
    private boolean exceedSubmit;

    /**
     * Balance figures of the selected type. They are shown in the two day/time texts and passed
     * through unchanged to saveLeave.
     */
    private double restHours;
    private double restDays;
    private double residueHours;
    private double residueDays;

    /**
     * True only while confirmDialog is showing the exceed warning. The save click sets it and
     * onBackPressed clears it.
     */
    private boolean confirmExceed;

    private IOSDialog withdrawDialog;
    /**
     * Uuid of the loaded bill, set in bindDetail. onWithdrawBill sends it to backBillInfo.
     */
    private String billUuid;
    private PreferenceUtil preferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 关闭边缘滑动
        setSwipeBackEnabled(false);

        setContentView(R.layout.activity_create_askforleave);
    }

    @Override
    public void initComponents(Bundle savedInstanceState) {
        dateTimeDialog = new DateTimeDialog(context);
        typeMenu = new SelectListMenu(context);
        fileChooser = new FileChooseDialog(this);
        confirmDialog = new IOSDialog(context);
        bottomMenuTwo = new BottomMenuTwo(context);
        bottomMenuInput = new BottomMenuInput(context);
        preferenceUtil = PreferenceUtil.getInstance(this);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.lable_askfor_title);
        setBackText(R.string.back);
        // A positive answer reaches onClick(DialogInterface), which finishes the page unless
        // confirmExceed is set.
        confirmDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        confirmDialog.setPositiveButton(R.string.btn_sure, this);
        confirmDialog.setNegativeButton(R.string.btn_cancel, null);

        // The args bundle is read without a null check here, so this screen expects to be opened
        // with arguments.
        Bundle bundle = getArgs();
        detailId = bundle.getString("detail_id");
        formOperation = (FormOperation) bundle.getSerializable("aflStatus");

        // 查看或审批页面
        if (formOperation == FormOperation.QUERY || formOperation == FormOperation.APPROVE) {
            approveCopyLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
            causeQueryEdit.setVisibility(View.VISIBLE);
            causeEdit.setVisibility(View.GONE);
            // Every input is locked for viewing. Attachment edits are blocked separately by the
            // early returns in onPhotosSelected and onImageLongClick.
            setEditEnabled(false);

            // This visibility is provisional. bindDetail later picks between the approve and
            // status buttons by comparing the current user with the detail's executor.
            if (formOperation == FormOperation.QUERY) {
                queryStatusButton.setVisibility(View.VISIBLE);
                approveButton.setVisibility(View.GONE);
            } else if (formOperation == FormOperation.APPROVE) {
                queryStatusButton.setVisibility(View.GONE);
                approveButton.setVisibility(View.VISIBLE);
            }

            // The progress dialog stays up until detailCallback dismisses it on either success or
            // failure.
            progressDialog = showProgress(CreateAskforleaveActivity.this, R.string.is_loading);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            ApprovalApi.getInstance(this).queryLeaveDetail(detailId, detailCallback);
        } else if (formOperation == FormOperation.CREATE) {
            nameLayout.setVisibility(View.GONE);
            queryStatusButton.setVisibility(View.GONE);
            approveButton.setVisibility(View.GONE);
            causeQueryEdit.setVisibility(View.GONE);
            approveCopyLayout.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            causeEdit.setVisibility(View.VISIBLE);
            // The copy-to display grid is hidden while creating. bindDetail reveals it only when
            // the loaded request has copy-to ids.
            passToLayout.setVisibility(View.GONE);
            setEditEnabled(true);
        }

        if (formOperation == FormOperation.CREATE) {
            dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);

            // The default day is the "selectedTime" argument, or now when it is absent.
            long time = getSelectedTime();
            dateTimeDialog.setDate(new Date(time));

            // The formatted day D becomes "D 09:00" for the start and "D 18:00" for the end.
            String date = NetworkUtils.formatDate(new Date(time));

            String startDateText = date;
            startDateText = startDateText.concat(" 09").concat(":00");

            String endDateText = date;
            endDateText = endDateText.concat(" " + 18).concat(":00");

            startDate = NetworkUtils.parseDate(startDateText);
            endDate = NetworkUtils.parseDateTime(endDateText);

            causeEdit.setIzBaseActivity(this);

            int currentId = DaltazaApplication.getInstance().getCurrentUser().getId();
            // Restores the approver and copy-to lists saved by the last submitLeave under keys
            // that include the current user id.
            List<String> approvers = preferenceUtil.getStringList("leave_approveids_" + currentId);

            List<String> copyToIdsList = preferenceUtil.getStringList("leave_copytoid_" + currentId);
            // Called even when a cached list is empty, so both grids always get an adapter and
            // approveIds and copyToIds are non-null afterwards.
            refreshGrid(approvers, 4097);
            refreshGrid(copyToIdsList, 4098);
            NetworkUtils.setInputFilter(durationEdit, 1);

            // Leave types load asynchronously. Until leaveTypesCallback runs, the type menu has no
            // items and the rest values are 0.
            ApprovalApi.getInstance(this).queryLeaveTypes(leaveTypesCallback);
        }

        // Restores the chooser's pending state, such as an in-progress capture, after the activity
        // was recreated.
        if (fileChooser != null && savedInstanceState != null) {
            fileChooser.restoreState(savedInstanceState);
        }
    }

    /**
     * Toggles only clickability or enabled state, not visibility, so the rows stay visible but
     * inert when viewing.
     */
    private void setEditEnabled(boolean enabled) {
        typeLayout.setClickable(enabled);
        startLayout.setClickable(enabled);
        endLayout.setClickable(enabled);
        durationEdit.setEnabled(enabled);
        causeEdit.setEnabled(enabled);
        fileButton.setClickable(enabled);
    }

    @Override
    public void setListeners(Bundle savedInstanceState) {
        dateTimeDialog.setOnDateSetListener(this);
        typeMenu.setOnMenuItemSelectedListener(this);
        approveGrid.setOnTouchListener(this);
        bottomMenuTwo.setBottomMenuListener(this);
        bottomMenuInput.setBottomMenuListener(this);

        // Only cleanImage is registered here; the other ids handled in onClick must reach it by
        // other wiring.
        cleanImage.setOnClickListener(this);
        durationEdit.addTextChangedListener(durationWatcher);

        fileChooser.setCallback(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If any permission in the result is denied, a toast is shown and the chooser is not told
        // about the result.
        if (!NetworkUtils.isAllGranted(grantResults)) {
            showToast(R.string.toast_not_permission);
            return;
        }

        if (fileChooser != null) {
            fileChooser.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The chooser state is written before the superclass call so it is part of the bundle that
        // gets saved.
        if (fileChooser != null) {
            fileChooser.saveState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_create_askforleave_start:
                // Remembered so onDateSet knows this pick is the start. The dialog opens on the
                // current start value when one exists.
                pickedViewId = v.getId();

                if (startDate != null) {
                    dateTimeDialog.setDate(startDate);
                }

                dateTimeDialog.show();
                break;
            case R.id.rl_create_askforleave_end:
                pickedViewId = v.getId();
                if (endDate != null) {
                    dateTimeDialog.setDate(endDate);
                }

                dateTimeDialog.show();
                break;
            case R.id.btn_create_askforleave_file:
                // At most six attachments. The click is refused once fileUrls reaches six, before
                // any permission check.
                if (fileUrls.size() >= 6) {
                    showToast(R.string.toast_choose_file_six_count);
                    return;
                }

                // The chooser opens only when storage permission is already granted. Otherwise
                // onRequestPermissionsResult hands the grant result back to the chooser.
                if (fileChooser != null && fileChooser.checkStoragePermission()) {
                    // 选择附件
                    fileChooser.show();
                }

                break;
            case R.id.btn_query_status:
                Bundle bundle = new Bundle();
                if (getArgs() == null) {
                    bundle = new Bundle();
                } else {
                    bundle = getArgs();
                }
                // Passes the creator and submit time captured in bindDetail to the status screen.
                bundle.putInt("create_by", createBy);
                bundle.putLong("create_time", submitDate);
                openActivity(WorkApproveStatusActivity.class, bundle);
                break;
            case R.id.btn_askforleave_approve:
                if (getArgs() == null) {
                    bundle = new Bundle();
                } else {
                    bundle = getArgs();
                }
                bundle.putString("bills_type_title", getString(R.string.lable_askfor_title));
                // 351 is the bill type that onBottomMenuSelect also sends with approve. Request
                // code 4099 makes onActivityResult finish this page when that screen returns
                // RESULT_OK without data.
                bundle.putInt("bills_type", 351);
                bundle.putInt("create_by", createBy);
                bundle.putLong("create_time", submitDate);
                openActivityForResult(WorkApproveStatusActivity.class, bundle, 4099);
                break;
            case R.id.img_clean:
                durationEdit.setText("");
                durationEdit.setHint(getString(R.string.toast_longtime));
                break;
            case R.id.btn_save:
                // validateInput has already rejected an over-limit duration when exceedSubmit is
                // false. So this branch covers only types that allow exceeding, e.g. restHours 8
                // and duration 10 shows the warning instead of submitting.
                if (!validateInput()) {
                    return;
                }

                if ((Double.valueOf(durationEdit.getText().toString()) > restHours) && exceedSubmit) {
                    // Set before the dialog shows so that the positive answer calls
                    // submitLeave(true) rather than finish.
                    confirmExceed = true;
                    confirmDialog.setMessage(R.string.toast_askleave_day_time_exceed);
                    confirmDialog.show();
                    return;
                }

                submitLeave(false);

                break;
            case R.id.rl_askfor_type:
                typeMenu.show();
                break;
            default:
                break;
        }
    }

    /**
     * Builds comma-joined strings from the attachment and recipient lists, caches the recipients,
     * then posts the form. force is true only after the user confirmed an over-limit duration.
     */
    private void submitLeave(boolean force) {
        StringBuilder urlsBuilder = new StringBuilder();
        StringBuilder etagsBuilder = new StringBuilder();
        // Joins URLs and etags in the same order, e.g. urls [a,b] with etags [x,y] give "a,b" and
        // "x,y". fileEtags must be at least as long as fileUrls here.
        for (int i = 0; i < fileUrls.size(); i++) {
            urlsBuilder.append(fileUrls.get(i));
            etagsBuilder.append(fileEtags.get(i));

            if (i < fileUrls.size() - 1) {
                urlsBuilder.append(",");
                etagsBuilder.append(",");
            }
        }


        StringBuilder approvers = new StringBuilder();
        StringBuilder cachedApproverIds = new StringBuilder();
        UserRepository.getInstance(CreateAskforleaveActivity.this);
        // The cached string keeps each id exactly as it sits in approveIds, while the sent string
        // removes every "chat" occurrence, e.g. "chat12" is cached as "chat12" and sent as "12".
        for (int i = 0; i < approveIds.size(); i++) {
            if (i != 0) {
                approvers.append(",");
                cachedApproverIds.append(",");
            }
            String id = approveIds.get(i);
            cachedApproverIds.append(id);
            approvers.append(id.replaceAll("chat", ""));
        }

        int currentId = DaltazaApplication.getInstance().getCurrentUser().getId();
        // The cache is written before the request, so it changes even if the submission later
        // fails.
        preferenceUtil.putString("leave_approveids_" + currentId, cachedApproverIds.toString());


        StringBuilder copyToId = new StringBuilder();
        StringBuilder cachedCopyToIds = new StringBuilder();
        // Copy-to ids are optional. The cache is only overwritten when at least one is chosen, so
        // an empty selection leaves the previous cached list in place.
        if (copyToIds != null && copyToIds.size() > 0) {
            for (int i = 0; i < copyToIds.size(); i++) {
                String id = copyToIds.get(i);

                if (i != 0) {
                    copyToId.append(",");
                    cachedCopyToIds.append(",");
                }
                cachedCopyToIds.append(id);
                copyToId.append(id.replaceAll("chat", ""));
            }

            preferenceUtil.putString("leave_copytoid_" + currentId, cachedCopyToIds.toString());
        }

        progressDialog = showProgress(CreateAskforleaveActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Disabled to block a second submit while the request runs. Only onFailure re-enables it,
        // because success finishes the page.
        saveButton.setEnabled(false);

        // Argument order follows saveLeave's signature: the 0 and null slots are passed as
        // literals and the four balance values are passed through untouched.
        ApprovalApi.getInstance(this).saveLeave(
                textOf(typeText),
                0,
                textOf(startText),
                textOf(endText),
                null,
                durationEdit.getText().toString(),
                causeEdit.getText().toString(),
                urlsBuilder.toString(),
                approvers.toString(),
                copyToId.toString(),
                etagsBuilder.toString(), force,
                residueDays,
                residueHours,
                restDays,
                restHours,
                new ApiBase.EmptyResponseCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        progressDialog.dismiss();
                        showToast(R.string.toast_askforleave_success);
                        // RESULT_OK lets the opening screen know a request was created.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        progressDialog.dismiss();
                        saveButton.setEnabled(true);
                        super.onFailure(errorCode, msg);
                    }
                });
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only confirmDialog is handled here. The withdraw dialog and the image menu use their own
        // listeners.
        if (dialogInterface == confirmDialog) {
            if (confirmExceed) {
                submitLeave(true);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In CREATE mode back always asks first. Resetting confirmExceed and the message ensures a
        // previous exceed prompt is not reused as the exit prompt.
        if (formOperation == FormOperation.CREATE) {
            confirmExceed = false;
            confirmDialog.setMessage(R.string.lable_you_sure_cancel_edit);
            confirmDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Falls back to the current time when the caller passed no "selectedTime".
     */
    private long getSelectedTime() {
        Bundle bundle = getArgs();
        return bundle.getLong("selectedTime", new Date().getTime());
    }

    @Override
    public void onDateSet(DatePicker view, Date date, Date _default, String dateText, String timeText) {
        String temp;
        // Routes the picked value by the row that opened the dialog. Picks made with no remembered
        // row are ignored.
        switch (pickedViewId) {
            case R.id.rl_create_askforleave_start:
                temp = CommonConstants.minuteFormat.format(date);

                dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);

                startText.setText(temp);
                startDate = date;

                // A start pick also fills an empty end with 18:00 of the start's day.
                if (TextUtils.isEmpty(endText.getText())) {
                    String tempEnd = NetworkUtils.formatDate(new Date(date.getTime()));
                    tempEnd = tempEnd.concat(" " + 18).concat(":00");
                    endDate = NetworkUtils.parseDate(tempEnd);
                    endText.setText(tempEnd);
                }

                // If the end is missing or earlier than the new start, it is reset to 18:00 of the
                // start's day. The end's own picks are never checked against the start here.
                if (endDate == null || endDate.getTime() < startDate.getTime()) {
                    String tempEnd = NetworkUtils.formatDate(new Date(startDate.getTime()));
                    tempEnd = tempEnd.concat(" " + 18).concat(":00");
                    endDate = NetworkUtils.parseDate(tempEnd);
                    endText.setText(tempEnd);
                }

                break;
            case R.id.rl_create_askforleave_end:
                temp = CommonConstants.minuteFormat.format(date);

                dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);

                endDate = date;
                endText.setText(temp);
                break;
        }
    }

    @Override
    public void onMenuItemSelected(SelectListMenu menu, int index) {
        // menu.getItem(index) gives the displayed name. The same index looks up the LeaveType, and
        // the size check skips the balance update if the two lists ever differ in length.
        String selected = menu.getItem(index);

        if (menu == typeMenu) {
            typeText.setText(selected);

            if (leaveTypes != null && leaveTypes.size() > index) {
                LeaveType type = leaveTypes.get(index);
                restHours = type.getRestHours();
                restDays = type.getRestDays();
                residueDays = type.getResidueDays();
                residueHours = type.getResidueHours();

                restDaysText.setText(getString(R.string.value_askleave_day_time, String.valueOf(restDays), String.valueOf(restHours)));
                residueDaysText.setText(getString(R.string.value_askleave_day_time,
                        String.valueOf(residueDays), String.valueOf(residueHours)));
                exceedSubmit = type.isExceedSubmit();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch-down on the approver grid while its adapter is in edit mode leaves edit mode and
        // consumes the event. Other touches pass through.
        if (event.getAction() == MotionEvent.ACTION_DOWN && approveAdapter.editMode == true) {
            approveAdapter.editMode = false;
            approveAdapter.notifyDataSetChanged();
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("requestCode===" + requestCode + "==resultCode==" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the file chooser first, so its own camera or picker requests
        // are handled whatever code they use.
        fileChooser.onActivityResult(requestCode, resultCode, data);

        String[] users = null;
        // 4097 and 4098 are the request codes for the approver and copy-to pickers, and the same
        // codes tell refreshGrid which list to extend.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4097:
                    users = ContactPicker.getPickedUsers(data);
                    refreshGrid(Arrays.asList(users), 4097);
                    break;
                case 4098:
                    users = ContactPicker.getPickedUsers(data);
                    refreshGrid(Arrays.asList(users), 4098);
                    break;
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4099:
                    finish();
                    break;
            }
        }
    }

    /**
     * Appends the given users to the list selected by requestCode, creating it on first use, then
     * rebuilds that grid's adapter around the same list. Repeated picks accumulate, and a null or
     * empty list only rebuilds the adapter.
     */
    private void refreshGrid(List<String> users, int requestCode) {
        if (requestCode == 4097) {
            if (approveIds == null) {
                approveIds = new ArrayList<>();
            }

            if (users != null && users.size() > 0) {
                approveIds.addAll(users);
            }

            // 初始化适配器
            approveAdapter = new AvatarGridAdapter(this, R.layout.item_choose_user_grid, approveIds,
                    6, 1000, 4097);
            approveGrid.setAdapter(approveAdapter);
        } else if (requestCode == 4098) {
            if (copyToIds == null) {
                copyToIds = new ArrayList<>();
            }

            if (users != null && users.size() > 0) {
                copyToIds.addAll(users);
            }

            // 初始化适配器
            copyAdapter = new AvatarGridAdapter(this, R.layout.item_choose_user_grid, copyToIds,
                    6, 1000, 4098);
            copyGrid.setAdapter(copyAdapter);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing that failure's toast.
     * Only the approver list is required among the recipients.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(textOf(typeText))) {
            showToast(R.string.toast_askforleave_type);

            return false;
        }

        if (TextUtils.isEmpty(textOf(startText))) {
            showToast(R.string.toast_askforleave_startdate);
            return false;
        }

        if (TextUtils.isEmpty(textOf(endText))) {
            showToast(R.string.toast_askforleave_enddate);
            return false;
        }

        // Rejects a range for which getDiffHours returns less than 10.
        long diff = NetworkUtils.getDiffHours(startDate, endDate);
        if (diff < 10) {
            showToast(R.string.toast_starttime_max_endtime);
            return false;
        }

        String longTime = durationEdit.getText().toString();
        if (TextUtils.isEmpty(longTime)) {
            showToast(R.string.toast_longtime);
            return false;
        }

        // Double.valueOf parses the typed text here and below, so a zero duration such as "0" or
        // "0.0" is refused.
        if (Double.valueOf(longTime) == 0.0) {
            showToast(R.string.toast_asklength);
            return false;
        }

        // The duration may not exceed getDiffDays of the chosen start and end.
        if (Double.valueOf(longTime) > NetworkUtils.getDiffDays(startDate, endDate)) {
            showToast(R.string.toast_time_askforleave);
            return false;
        }

        // For types that do not allow exceeding, a duration above restHours is refused and the
        // toast reports both restDays and restHours.
        if (Double.valueOf(longTime) > restHours && !exceedSubmit) {
            showToast(R.string.toast_askleave_day_time, restDays, restHours);
            return false;
        }

        String text = causeEdit.getText().toString();
        if (NetworkUtils.containsSpecialChars(text)) {
            showToast(R.string.label_input_special);
            return false;
        }

        // At least one approver must be chosen. copyToIds may be null or empty.
        if (approveIds == null || approveIds.size() == 0) {
            showToast(R.string.toast_min_approve);
            return false;
        }

        return true;
    }

    /***********************
     * 选择附件回调 start
     ************************************************************/
    @Override
    public void onSave(String path) {
        // The path is hashed with FileHashes.hashString and compared with the stored URLs. A match
        // is treated as a duplicate and nothing is uploaded.
        log("path==" + path);
        String uploadUrl = FileHashes.hashString(path);
        log("uploadUrl==" + uploadUrl);
        if (!TextUtils.isEmpty(uploadUrl) && fileUrls.contains(uploadUrl)) {
            showToast(R.string.toast_enclosure_exsis);
            return;
        }

        // The progress dialog is dismissed by the upload callback through dismissProgress.
        Progress progress = showProgress(context, R.string.Is_uploading);
        progress.show();

        try {
            File file = new File(path);
            // Files larger than 2097152 bytes are compressed into the temp image folder first. If
            // the compressed file is missing, or any step throws, the original path is uploaded
            // instead with the other argument value.
            if (file.exists() && file.length() > 2097152) {
                String compressPath = ImageCompressor
                        .compress(path, AppHelpers.getTempDirPath() + "/" + "tempImage/", 30);

                tempFile = new File(compressPath);
                if (tempFile.exists()) {
                    DaltazaApi.getInstance(this).uploadFileToOss(compressPath, 2,
                            "leave", fileUploadCallback);
                } else {
                    DaltazaApi.getInstance(this).uploadFileToOss(path, 10,
                            "leave", fileUploadCallback);
                }
            } else {
                DaltazaApi.getInstance(this).uploadFileToOss(path, 10,
                        "leave", fileUploadCallback);
            }
        } catch (Exception e) {
            DaltazaApi.getInstance(this).uploadFileToOss(path, 10,
                    "leave", fileUploadCallback);
        }
    }

    /**
     * Each successful upload adds one URL and one etag together, keeping the two lists aligned.
     * The compressed temp file is deleted in both outcomes, and any deletion error is swallowed.
     */
    private HttpRequest.ResponseCallback<PostFile> fileUploadCallback = new HttpRequest.ResponseCallback<PostFile>() {
        @Override
        public void onSuccess(PostFile postFile) {
            String url = postFile.getUrl();
            fileUrls.add(url);
            fileEtags.add(postFile.getEtag());
            dismissProgress();
            // The enclosure views are rebuilt on the UI thread through refreshFilesTask.
            runOnUiThread(refreshFilesTask);

            try {
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onFailure(int code, String errorMsg) {
            dismissProgress();

            try {
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Exception e) {

            }
        }
    };

    Runnable refreshFilesTask = new Runnable() {
        @Override
        public void run() {
            refreshEnclosures();
        }
    };

    private void refreshEnclosures() {
        // Both the divider and the image strip are hidden when there are no attachments.
        if (fileUrls.size() > 0) {
            enclosureLine.setVisibility(View.VISIBLE);
        } else {
            enclosureLine.setVisibility(View.GONE);
        }

        List<String> imageUrls = new ArrayList<>();
        for (String url : fileUrls) {
            imageUrls.add(url);
        }

        if (imageUrls.size() > 0) {
            enclosureLayout.setVisibility(View.VISIBLE);
            // Images are laid out across the screen width minus the strip's horizontal padding.
            showImages(imageUrls, enclosureLayout, screenWidth - enclosureLayout.getPaddingLeft() - enclosureLayout.getPaddingRight(), false);
        } else {
            enclosureLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPhotosSelected(ArrayList<String> photos) {
        super.onPhotosSelected(photos);

        // In the view modes the stored attachments are not edited, so the selection result is
        // ignored.
        if (formOperation == FormOperation.QUERY || formOperation == FormOperation.APPROVE) {
            return;
        }

        List<String> copyList = new ArrayList<>();
        List<String> copyEtags = new ArrayList<>();
        // Keeps only the URLs still present in photos, with their etags at the same index,
        // preserving order, e.g. urls [a,b,c] with photos [a,c] become [a,c] and the etags become
        // those of a and c.
        for (int i = 0; i < fileUrls.size(); i++) {
            String s = fileUrls.get(i);
            if (photos.contains(s)) {
                copyList.add(s);
                copyEtags.add(fileEtags.get(i));
            }
        }

        fileUrls.clear();
        fileUrls.addAll(copyList);
        fileEtags.clear();
        fileEtags.addAll(copyEtags);
        refreshEnclosures();
    }

    @Override
    public void onImageLongClick(final int position) {
        if (formOperation == FormOperation.QUERY || formOperation == FormOperation.APPROVE) {
            return;
        }

        // The delete menu removes the URL and the etag at the same position, so the two lists stay
        // aligned.
        super.onImageLongClick(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateAskforleaveActivity.this);

        final CharSequence[] items = {getResources().getString(R.string.leble_delete_img)};
        builder.setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fileUrls.remove(position);
                        fileEtags.remove(position);
                        refreshEnclosures();
                    }
                });
        builder.show();
    }
    /***********************
     * 选择附件回调 end
     ************************************************************/

    private HttpRequest.ResponseCallback<PostFile> fileUploadLogCallback = new HttpRequest.ResponseCallback<PostFile>() {
        @Override
        public void onSuccess(PostFile postFile) {
            // Unlike fileUploadCallback, only the URL is appended here and no etag, and the
            // enclosures are refreshed directly rather than through runOnUiThread.
            String url = postFile.getUrl();
            log("PostFile url ==" + url);
            fileUrls.add(url);
            refreshEnclosures();
            dismissProgress();

            try {
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onFailure(int code, String errorMsg) {
            dismissProgress();

            try {
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Takes the first returned type as the default selection and fills the balance texts from it.
     * The menu items are then built in list order so that indexes match leaveTypes.
     */
    HttpRequest.ResponseCallback<List<LeaveType>> leaveTypesCallback = new HttpRequest.ResponseCallback<List<LeaveType>>() {
        @Override
        public void onSuccess(List<LeaveType> leaveTypes) {
            if (leaveTypes != null && !leaveTypes.isEmpty()) {
                LeaveType defaultType = leaveTypes.get(0);
                typeText.setText(defaultType.getTypeName());

                restHours = defaultType.getRestHours();
                restDays = defaultType.getRestDays();
                residueDays = defaultType.getResidueDays();
                residueHours = defaultType.getResidueHours();

                restDaysText.setText(getString(R.string.value_askleave_day_time, String.valueOf(restDays), String.valueOf(restHours)));
                residueDaysText.setText(getString(R.string.value_askleave_day_time,
                        String.valueOf(residueDays), String.valueOf(residueHours)));
                exceedSubmit = defaultType.isExceedSubmit();

                String[] typeName = new String[leaveTypes.size()];
                for (int i = 0; i < leaveTypes.size(); i++) {
                    typeName[i] = leaveTypes.get(i).getTypeName();
                }

                typeMenu.setSingleChoice(true);
                typeMenu.setItems(typeName);
                typeMenu.setSearchEnabled(true);

                // The field is replaced only when the response is non-empty, so an empty or failed
                // load leaves the previous types and the rest values untouched.
                CreateAskforleaveActivity.this.leaveTypes.clear();
                CreateAskforleaveActivity.this.leaveTypes.addAll(leaveTypes);
            }
        }

        @Override
        public void onFailure(int code, String errorMsg) {

        }
    };

    private TextWatcher durationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is shown only while the duration field has text.
            cleanImage.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**********************************************
     * 审批相关
     */
    @Override
    public void onBottomMenuPrepare(View target, int which) {
        // Choice 1 opens the comment input for a pass and choice 2 for a reject. The action code
        // travels as number into onBottomMenuSelect.
        if (which == 1) {
            bottomMenuInput.show(target, ApproveAction.PASS.getCode());
        } else if (which == 2) {
            bottomMenuInput.show(target, ApproveAction.REJECT.getCode());
        }
    }

    @Override
    public void onBottomMenuSelect(View target, int which, int number, String inputText) {
        // Only which == 2 sends a decision. It posts the pass or reject code with the typed
        // comment for bill type 351 and this detail id.
        if (which == 1) {
        } else if (which == 2) {
            if (number == ApproveAction.PASS.getCode()) {
                ApprovalApi.getInstance(this).approve(351, detailId,
                        ApproveAction.PASS.getCode(), inputText, approveCallback);
            } else if (number == ApproveAction.REJECT.getCode()) {
                ApprovalApi.getInstance(this).approve(351, detailId,
                        ApproveAction.REJECT.getCode(), inputText, approveCallback);
            }
        }
    }

    private HttpRequest.ResponseCallback<String> approveCallback = new HttpRequest.ResponseCallback<String>() {
        @Override
        public void onSuccess(String s) {
            // A successful decision closes the page. A failure is left to the callback's empty
            // handler.
            showToast(R.string.toast_approval_success);
            finish();
        }

        @Override
        public void onFailure(int code, String message) {

        }
    };

    private HttpRequest.ResponseCallback<LeaveDetail> detailCallback = new HttpRequest.ResponseCallback<LeaveDetail>() {
        @Override
        public void onSuccess(LeaveDetail detail) {
            bindDetail(detail);
        }

        @Override
        public void onFailure(int code, String message) {
            // On failure only the progress dialog is closed, and the fields stay empty.
            progressDialog.dismiss();
        }

        // Fills every read-only view from the loaded detail, decides which action buttons appear,
        // and rebuilds the attachment strip and the copy-to grid from comma-separated strings.
        private void bindDetail(LeaveDetail detail) {
            billUuid = detail.getUuid();
            Bundle bundle = getArgs();
            BaseBillDetailActivity.LookType lookType = (BaseBillDetailActivity.LookType) bundle.getSerializable("lookType");
            if (lookType == null) {
                lookType = BaseBillDetailActivity.LookType.COMMON;
            }

            // Withdraw and its divider share one canWithdraw check with type 6. When the caller
            // gave no lookType, COMMON is used.
            withdrawButton.setVisibility(BaseBillDetailActivity.canWithdraw(6, detail.getApplyStatus(),
                    detail.getUserId(), lookType) ? View.VISIBLE : View.GONE);
            withdrawLine.setVisibility(BaseBillDetailActivity.canWithdraw(6, detail.getApplyStatus(),
                    detail.getUserId(), lookType) ? View.VISIBLE : View.GONE);
            progressDialog.dismiss();
            nameText.setText(detail.getUserName());
            startText.setText(detail.getLeaveStart());
            endText.setText(detail.getLeaveEnd());
            durationEdit.setText(detail.getLeaveTimeSpanM());
            cleanImage.setVisibility(View.GONE);
            causeQueryEdit.setText(detail.getLeaveDesc());
            typeText.setText(detail.getLeaveType());
            restDaysText.setText(getString(R.string.value_askleave_day_time,
                    String.valueOf(detail.getRestDays()), String.valueOf(detail.getRestHours())));
            residueDaysText.setText(getString(R.string.value_askleave_day_time,
                    String.valueOf(detail.getResidueDays()), String.valueOf(detail.getResidueHours())));
            // Both balance texts turn red when the detail reports the request as exceeding the
            // allowance.
            if (detail.isIfIsExceed()) {
                restDaysText.setTextColor(ContextCompat.getColor(CreateAskforleaveActivity.this, R.color.red));
                residueDaysText.setTextColor(ContextCompat.getColor(CreateAskforleaveActivity.this, R.color.red));
            }
            submitDate = detail.getSubmitDate();
            createBy = detail.getUserId();

            // The approve button appears only when the current user is the detail's executor,
            // whatever mode the page was opened in. Everyone else gets the status button.
            if (DaltazaApplication.getInstance().getCurrentUser().getId() == detail.getExecutorId()) {
                approveButton.setVisibility(View.VISIBLE);
                queryStatusButton.setVisibility(View.GONE);
            } else {
                queryStatusButton.setVisibility(View.VISIBLE);
                approveButton.setVisibility(View.GONE);
            }

            // Stored document paths are split on commas into fileUrls for display. No etags are
            // loaded, and the view modes block editing of the list.
            String urls = detail.getDocPaths();
            if(!TextUtils.isEmpty(urls)) {
                String[] files = urls.split(",");
                fileUrls.addAll(Arrays.asList(files));
                refreshEnclosures();
            }

            String copyTo = detail.getCopyTo();
            if(!TextUtils.isEmpty(copyTo)) {
                passToLayout.setVisibility(View.VISIBLE);

                if (copyToIds == null) {
                    copyToIds = new ArrayList<>();
                }

                copyToIds.clear();
                String[] copytoStrs = copyTo.split(",");
                for (String id : copytoStrs) {
                    // Each id gets the "chat" prefix, the same form that submitLeave strips, e.g.
                    // "12" becomes "chat12". The adapter is disabled so the grid is display-only.
                    copyToIds.add("chat" + id);
                }

                // 初始化适配器
                copyAdapter = new AvatarGridAdapter(CreateAskforleaveActivity.this, R.layout.item_choose_user_grid, copyToIds,
                        6, 1000, 4098);
                copyAdapter.setDisabled(true);
                copyToGrid.setAdapter(copyAdapter);
            }
        }
    };

    /**
     * 6 is the same bill type passed to canWithdraw. The page closes only when the withdraw call
     * succeeds.
     */
    public void onWithdrawBill(View view) {
        // A new dialog is built on every call. The cancel button does nothing beyond closing it.
        withdrawDialog = new IOSDialog(this);
        withdrawDialog.setMessage(R.string.is_withdraw_bill);
        withdrawDialog.setNegativeButton(R.string.sign_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        withdrawDialog.setPositiveButton(R.string.sign_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DaltazaSaasApi api = DaltazaSaasApi.getInstance(CreateAskforleaveActivity.this);
                // On failure the server message is shown and the page stays open.
                api.backBillInfo(6, billUuid, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        showToast(R.string.toast_withdraw_successful);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        showToast(message);
                    }
                });
            }
        });
        withdrawDialog.show();
    }
}
