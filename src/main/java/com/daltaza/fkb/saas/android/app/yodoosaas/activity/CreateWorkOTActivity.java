/*
 * Drives one screen that either creates an overtime request or shows an existing one for querying
 * or approval, chosen by the OperationType in the launch bundle under "wotStatus". In create mode
 * the user fills the form with two date dialogs, three select menus and two avatar grids, and the
 * people grids are fed by contact-picker results. The save button validates the form, checks the
 * typed duration against the picked span, remembers the chosen people per user in PreferenceUtil
 * and posts the request. In query and approve modes the inputs are locked and the detail is
 * fetched by "detail_id"; its callback fills the form, picks the approve or status button and
 * shows the withdraw button when allowed. Approval goes through bottom menus that end in an
 * approve call, and the create, approve and withdraw paths each close the screen on success.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkOverTimeDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.BottomMenuInput;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.BottomMenuTwo;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ExpandGridView;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SelectListMenu;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SpeechToTextEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * @Description 加班申请创建页
 */
public class CreateWorkOTActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener,
        View.OnTouchListener,
        BottomMenuInput.BottomMenuListener,BottomMenuTwo.BottomMenuListener, DateTimeDialog.OnDateSetListener,
        SelectListMenu.OnMenuItemSelectedListener{

    @FieldIndex(index = R.id.btn_save)
    private Button saveButton;
    @FieldIndex(index = R.id.btn_query_status)
    private Button queryStatusButton;
    @FieldIndex(index = R.id.btn_workot_approve)
    private Button approveButton;
    @FieldIndex(index = R.id.gridview_create_workot)
    private ExpandGridView approveGrid;
    @FieldIndex(index = R.id.gridview_create_workot_copy)
    private ExpandGridView copyToGrid;
    @FieldIndex(index = R.id.img_clean)
    private ImageView cleanImage;
    @FieldIndex(index = R.id.lay_create_workot_passto)
    private LinearLayout copyToLayout;
    @FieldIndex(index = R.id.gridview_detail_workot_copy)
    private ExpandGridView detailCopyGrid;

    /** 加班审核人*/
    private List<String> approveUserIds;
    /** 加班抄送人*/
    private List<String> copyToUserIds;

    /**
     * Rebuilt by setupApproverGrid whenever the approver list changes; onTouch reads its editMode
     * flag.
     */
    private AvatarGridAdapter approveAdapter;
    /**
     * Holds the copy-to avatars. In create mode setupApproverGrid builds it; in detail mode
     * showDetail builds it with editing disabled.
     */
    private AvatarGridAdapter copyToAdapter;

    /**
     * Back-press confirmation used only in create mode. Its positive button routes to
     * onClick(DialogInterface, int), which finishes the activity.
     */
    private IOSDialog cancelEditDialog;

    private BottomMenuTwo approveMenu;
    /**
     * Opened by onBottomMenuPrepare with a pass or reject code. The user's choice and remark
     * arrive in onBottomMenuSelect.
     */
    private BottomMenuInput approveInputMenu;

    /** 创建、审核、查看加班申请*/
    private InvoiceMapper.OperationType workOtStatus;

    /** 详情 */
    private String detailId;
    /**
     * Uuid of the loaded detail, sent by the withdraw request; it is set only after detailCallback
     * succeeds.
     */
    private String billUuid;
    /**
     * Copied from the detail and forwarded as create_by to WorkApproveStatusActivity.
     */
    private int createUserId;
    /**
     * Copied from the detail and forwarded as create_time to WorkApproveStatusActivity.
     */
    private long submitTime;

    @FieldIndex(index = R.id.lay_create_workot_name)
    private LinearLayout nameLayout;
    @FieldIndex(index = R.id.tv_create_workot_name)
    private TextView nameText;
    @FieldIndex(index = R.id.rl_create_workot_start)
    private RelativeLayout startLayout;
    @FieldIndex(index = R.id.tv_create_workot_start)
    private TextView startText;
    /** 开始时间*/
    private Date startDate = new Date();
    @FieldIndex(index = R.id.rl_create_workot_end)
    private RelativeLayout endLayout;
    @FieldIndex(index = R.id.et_create_workot_longtime)
    private EditText longTimeEdit;
    @FieldIndex(index = R.id.tv_create_workot_end)
    private TextView endText;
    /** 结束时间*/
    private Date endDate = new Date();
    @FieldIndex(index = R.id.et_create_workot_cause)
    private SpeechToTextEditText causeEdit;
    @FieldIndex(index = R.id.et_create_workot_query)
    private EditText descEdit;
    @FieldIndex(index = R.id.rl_legalholiday)
    private RelativeLayout legalHolidayLayout;
    @FieldIndex(index = R.id.tv_create_workot_legalholiday)
    private TextView legalHolidayText;
    @FieldIndex(index = R.id.rl_doubleholidays)
    private RelativeLayout doubleHolidayLayout;
    @FieldIndex(index = R.id.tv_doubleholidays)
    private TextView doubleHolidayText;
    @FieldIndex(index = R.id.rl_accounting)
    private RelativeLayout accountingLayout;
    @FieldIndex(index = R.id.tv_accounting)
    private TextView accountingText;

    /**
     * All three menus are built in initComponents, but they get items only in create mode.
     */
    private SelectListMenu legalHolidayMenu;
    private SelectListMenu doubleHolidayMenu;
    private SelectListMenu accountingMenu;

    @FieldIndex(index = R.id.lay_workot_approve_copy)
    private LinearLayout approveCopyLayout;

    @FieldIndex(index = R.id.btn_withdraw_bill)
    private Button withdrawButton;
    @FieldIndex(index = R.id.view_withdraw_line)
    private View withdrawLine;
    private IOSDialog withdrawDialog;

    /** 选择日期*/
    private DateTimeDialog dateTimeDialog;
    /**
     * Remembers which row opened the shared date dialog, so onDateSet knows which date to
     * set.
     */
    private int pickedViewId;

    /** 是否为法定假日*/
    private boolean ifLegalHoliday;
    /** 是否为双休日*/
    private boolean ifWeekend;
    /**
     * Per-user store of the last chosen approver and copy-to ids, keyed by the current user's id.
     */
    private PreferenceUtil cache;

    /**
     * Reassigned for each request: the detail load uses one with a message and save uses a plain
     * one. Each callback dismisses whichever one is current.
     */
    private Progress loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // configureWindow runs before setContentView. initComponents, initData and setListeners
        // are BaseActivity overrides and are not called from here.
        configureWindow(false);
        setContentView(R.layout.activity_create_workovertime);
    }


    /**
     * Creates the dialogs, menus and preference cache that initData and setListeners use, so it
     * has to run before both.
     */
    @Override
    public void initComponents(Bundle savedInstanceState) {
        dateTimeDialog=new DateTimeDialog(context);

        legalHolidayMenu = new SelectListMenu(context);
        doubleHolidayMenu = new SelectListMenu(context);
        accountingMenu = new SelectListMenu(context);

        cancelEditDialog = new IOSDialog(context);

        approveMenu = new BottomMenuTwo(context);
        approveInputMenu = new BottomMenuInput(context);

        cache = PreferenceUtil.getInstance(this);
    }

    /**
     * Reads detail_id and wotStatus from the launch bundle and lays the screen out for that
     * status. QUERY and APPROVE hide the editing sections, lock inputs and start the detail
     * request. CREATE shows the editing sections, then seeds dates, menus and remembered people.
     * Any other status, including null, changes no visibility.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.lable_create_workovertime_title);
        setBackText(R.string.back);

        cancelEditDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        cancelEditDialog.setPositiveButton(R.string.btn_sure,this);
        cancelEditDialog.setNegativeButton(R.string.btn_cancel,null);

        Bundle bundle = getBundle();
        detailId = bundle.getString("detail_id");
        workOtStatus = (InvoiceMapper.OperationType)bundle.getSerializable("wotStatus");
        if (workOtStatus == InvoiceMapper.OperationType.QUERY || workOtStatus == InvoiceMapper.OperationType.APPROVE) {
            approveCopyLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            causeEdit.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
            descEdit.setVisibility(View.VISIBLE);

            // Locks every input so the loaded detail can only be read.
            setInputEnabled(false);
            if (workOtStatus == InvoiceMapper.OperationType.QUERY) {
                queryStatusButton.setVisibility(View.VISIBLE);
                approveButton.setVisibility(View.GONE);
            } else if (workOtStatus == InvoiceMapper.OperationType.APPROVE) {
                queryStatusButton.setVisibility(View.GONE);
                approveButton.setVisibility(View.VISIBLE);
            }

            // Tapping outside can't dismiss the spinner; detailCallback dismisses it on both
            // success and failure.
            loadingDialog = createProgressWithMessage(this,R.string.is_loading);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            ApprovalApi.getInstance(this).getWorkOvertimeDetail(detailId,detailCallback);
        } else if (workOtStatus == InvoiceMapper.OperationType.CREATE) {
            nameLayout.setVisibility(View.GONE);
            queryStatusButton.setVisibility(View.GONE);
            approveButton.setVisibility(View.GONE);
            descEdit.setVisibility(View.GONE);
            causeEdit.setVisibility(View.VISIBLE);
            approveCopyLayout.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            copyToLayout.setVisibility(View.GONE);
            setInputEnabled(true);
        }

        if (workOtStatus == InvoiceMapper.OperationType.CREATE) {
            // Both dates start at the bundle's selectedTime, or now, with the end 60*1000 ms (one
            // minute) later, so the pickers open near that time. The text rows stay empty until a
            // date is picked, and validateInput checks the text, not these fields.
            long selectedTime = getSelectedTime();
            dateTimeDialog.setDate(new Date(selectedTime));
            startDate = new Date(selectedTime);
            endDate = new Date(selectedTime+60*1000);

            causeEdit.setIzBaseActivity(this);

            // Both holiday menus share one item array. onMenuItemSelected treats position 1 as yes
            // and any other position as no.
            String[] menuWorkCreateLegalHoliday = getResources().getStringArray(R.array.work_create_select_menu);
            legalHolidayMenu.setSingleChoice(true);
            legalHolidayMenu.setItems(menuWorkCreateLegalHoliday);
            legalHolidayMenu.setDismissOnSelect(true);

            doubleHolidayMenu.setSingleChoice(true);
            doubleHolidayMenu.setItems(menuWorkCreateLegalHoliday);
            doubleHolidayMenu.setDismissOnSelect(true);

            String[] menuWorkCreateAccounting = getResources().getStringArray(R.array.work_create_menu_accounting);
            accountingMenu.setSingleChoice(true);
            accountingMenu.setItems(menuWorkCreateAccounting);
            accountingMenu.setDismissOnSelect(true);


            // The keys include the current user's id, so each account restores its own last picks.
            // The save branch writes them back as comma-joined strings under the same keys.
            int myId = DaltazaApplication.getInstance().getCurrentUser().getId();

            List<String> aIds = cache.getStringList("work_ot_approveids_"+myId);
            List<String> cIds = cache.getStringList("work_ot_copytoid_"+myId);

            // 4097 selects the approver list and 4098 the copy-to list in setupApproverGrid; these
            // are the same request codes onActivityResult handles.
            setupApproverGrid(aIds,4097);
            setupApproverGrid(cIds,4098);

            NetworkUtils.setDecimalInput(longTimeEdit,1);
        }
    }

    /**
     * Toggles the picker rows' clickability and the two edit fields together, so a detail view
     * can't be changed.
     */
    private void setInputEnabled(boolean enabled) {
        startLayout.setClickable(enabled);
        endLayout.setClickable(enabled);
        longTimeEdit.setEnabled(enabled);
        causeEdit.setEnabled(enabled);
        legalHolidayLayout.setClickable(enabled);
        doubleHolidayLayout.setClickable(enabled);
        accountingLayout.setClickable(enabled);
    }

    /**
     * Falls back to the current time when the launch bundle has no selectedTime.
     */
    private long getSelectedTime() {
        return getBundle().getLong("selectedTime",new Date().getTime());
    }

    /**
     * Registers this activity as the one listener for the date dialog, the three menus, both
     * bottom menus and touches on both grids. The callbacks tell their sources apart by comparing
     * the sender object or the stored pickedViewId.
     */
    @Override
    public void setListeners(Bundle savedInstanceState) {
        dateTimeDialog.setOnDateSetListener(this);
        legalHolidayMenu.setOnMenuItemSelectedListener(this);
        doubleHolidayMenu.setOnMenuItemSelectedListener(this);
        accountingMenu.setOnMenuItemSelectedListener(this);
        approveGrid.setOnTouchListener(this);
        copyToGrid.setOnTouchListener(this);
        approveMenu.setBottomMenuListener(this);
        approveInputMenu.setBottomMenuListener(this);

        cleanImage.setOnClickListener(this);
        longTimeEdit.addTextChangedListener(longTimeWatcher);
    }

    /**
     * Shows the clear icon whenever the duration box holds text and hides it when empty; only
     * onTextChanged does any work.
     */
    private TextWatcher longTimeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            cleanImage.setVisibility(s.length() > 0?View.VISIBLE:View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private HttpRequest.HttpCallback<WorkOverTimeDetail> detailCallback = new HttpRequest.HttpCallback<WorkOverTimeDetail>() {
        @Override
        public void onSuccess(WorkOverTimeDetail data) {
            showDetail(data);
        }

        // Fills the read-only form from the loaded detail. It keeps billUuid, submitTime and
        // createUserId for the withdraw and status buttons.
        private void showDetail(WorkOverTimeDetail data) {
            billUuid = data.getUuid();

            Bundle bundle = getBundle();
            // A missing lookType falls back to COMMON before the withdraw check.
            BaseBillDetailActivity.LookType lookType = (BaseBillDetailActivity.LookType) bundle.getSerializable("lookType");
            if (lookType == null) {
                lookType = BaseBillDetailActivity.LookType.COMMON;
            }
            // canWithdraw gets the same arguments twice, so the button and its divider line are
            // always shown or hidden together.
            withdrawButton.setVisibility(BaseBillDetailActivity.canWithdraw(7, data.getApplyStatus(),data.getUserId(), lookType)?View.VISIBLE:View.GONE);
            withdrawLine.setVisibility(BaseBillDetailActivity.canWithdraw(7, data.getApplyStatus(),data.getUserId(), lookType)?View.VISIBLE:View.GONE);

            loadingDialog.dismiss();

            nameText.setText(data.getUserName());
            startText.setText(data.getOverworkStart());
            endText.setText(data.getOverworkEnd());
            longTimeEdit.setText(data.getOverworkTimespan());
            cleanImage.setVisibility(View.GONE);
            submitTime = data.getSubmitDate();
            createUserId = data.getUserId();
            descEdit.setText(data.getOverworkDesc());
            // The holiday flags are shown as yes/no strings set directly, since the menus have no
            // items in this mode.
            legalHolidayText.setText(data.isIfLegalHoliday()?R.string.btn_yes:R.string.btn_no);
            doubleHolidayText.setText(data.isIfWeekend()?R.string.btn_yes:R.string.btn_no);
            accountingText.setText(data.getOverworkType());

            // The buttons are decided again here and override initData's choice. If the current
            // user is the detail's executor, the approve button shows; anyone else gets the status
            // query.
            if (DaltazaApplication.getInstance().getCurrentUser().getId() == data.getExecutorId()) {
                approveButton.setVisibility(View.VISIBLE);
                queryStatusButton.setVisibility(View.GONE);
            } else {
                queryStatusButton.setVisibility(View.VISIBLE);
                approveButton.setVisibility(View.GONE);
            }

            // copyTo is a comma-separated id string. Each id gets the chat prefix so the grid
            // receives the same form as in create mode; for example "5,9" becomes chat5 and chat9.
            // An empty string leaves the copy-to section hidden.
            String copyTo = data.getCopyTo();
            if (!TextUtils.isEmpty(copyTo)) {
                copyToLayout.setVisibility(View.VISIBLE);

                if (copyToUserIds == null) {
                    copyToUserIds = new ArrayList<>();
                }
                copyToUserIds.clear();
                String[] copyToArray = copyTo.split(",");
                for(String copyToId:copyToArray) {
                    copyToUserIds.add("chat"+copyToId);
                }
                copyToAdapter = new AvatarGridAdapter(CreateWorkOTActivity.this,R.layout.item_choose_user_grid,
                        copyToUserIds,6,1000,4097);
                // Disabled so the copy-to avatars can't be edited in the detail view.
                copyToAdapter.setDisabled(true);
                detailCopyGrid.setAdapter(copyToAdapter);
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            // On failure only the spinner closes, and the form stays unfilled.
            loadingDialog.dismiss();
        }
    };

    /**
     * Routes every tap by view id. The branches clear the duration, open the date dialog or a
     * menu, save, or open the status or approval screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_clean) {
            longTimeEdit.setText("");
            // Clearing the box also sets its hint to the missing-duration message.
            longTimeEdit.setHint(getString(R.string.toast_workot_unlongtime));
        } else if (v.getId() == R.id.rl_create_workot_start) {
            // Records which row opened the shared dialog and presets the dialog to that row's
            // current date.
            pickedViewId = v.getId();
            if (startDate != null) {
                dateTimeDialog.setDate(startDate);
            }
            dateTimeDialog.show();
        } else if (v.getId() == R.id.rl_create_workot_end) {
            pickedViewId = v.getId();
            if (endDate != null) {
                dateTimeDialog.setDate(endDate);
            }
            dateTimeDialog.show();
        } else if (v.getId() == R.id.rl_legalholiday) {
            legalHolidayMenu.show();
        } else if (v.getId() == R.id.rl_doubleholidays) {
            doubleHolidayMenu.show();
        } else if (v.getId() == R.id.rl_accounting) {
            accountingMenu.show();
        } else if (v.getId() == R.id.btn_save) {
            if (!validateInput()) {
                return;
            }
            // The typed duration may not exceed the span from startDate to endDate as measured by
            // NetworkUtils.getDuration. For example, typing 5 when getDuration returns 4.5 shows a
            // toast and stops the save.
            double longTime = Double.valueOf(longTimeEdit.getText().toString());
            double selectedTime = NetworkUtils.getDuration(startDate,endDate);
            if (longTime>selectedTime) {
                showToast(R.string.toast_workot_longtime);
                return;
            }
            // Builds two strings from the same list. aNoBuilder keeps the chat-prefixed ids for
            // the cache, and aIdsBuilder strips every "chat" for the request. Commas go only
            // between items, so [chat12, chat34] gives "chat12,chat34" and "12,34".
            StringBuilder aIdsBuilder = new StringBuilder();
            StringBuilder aNoBuilder = new StringBuilder();
            for (int i=0; i<approveUserIds.size(); i++) {
                String id = approveUserIds.get(i);
                if (i!=0) {
                    aNoBuilder.append(",");
                    aIdsBuilder.append(",");
                }
                aNoBuilder.append(id);
                aIdsBuilder.append(id.replaceAll("chat",""));
            }

            int myId = DaltazaApplication.getInstance().getCurrentUser().getId();

            // Approvers are cached on every save, since validateInput requires at least one.
            cache.putString("work_ot_approveids_"+myId,aNoBuilder.toString());

            StringBuilder copyIdsBuilder = new StringBuilder();
            StringBuilder copyNoBuilder = new StringBuilder();
            // Copy-to is optional. With none chosen, an empty id string is sent and the cached
            // copy-to list is left as it was.
            if (copyToUserIds !=null && copyToUserIds.size()>0) {
                for (int i=0; i<copyToUserIds.size(); i++) {
                    String id = copyToUserIds.get(i);
                    if (i!=0) {
                        copyIdsBuilder.append(",");
                        copyNoBuilder.append(",");
                    }
                    copyNoBuilder.append(id);
                    copyIdsBuilder.append(id.replaceAll("chat",""));
                }

                cache.putString("work_ot_copytoid_"+myId,copyNoBuilder.toString());
            }

            loadingDialog = createProgress(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

            // Disabled until the request ends, so repeated taps can't send it twice. Failure
            // re-enables the button; success finishes the screen.
            saveButton.setEnabled(false);

            // The request takes the shown start, end and accounting texts, the typed duration and
            // cause, the two holiday flags set in onMenuItemSelected and the id strings built
            // above.
            ApprovalApi.getInstance(this).createWorkOvertime(getTextOf(startText),getTextOf(endText),longTimeEdit.getText().toString(),
                    causeEdit.getText().toString(),ifLegalHoliday,ifWeekend,getTextOf(accountingText),
                    aIdsBuilder.toString(),copyIdsBuilder.toString(),new ApiBase.EmptyResponseCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            super.onSuccess(data);
                            loadingDialog.dismiss();
                            showToast(R.string.toast_askforleave_success);
                            finish();
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            super.onFailure(errorCode, msg);
                            loadingDialog.dismiss();
                            saveButton.setEnabled(true);
                        }
                    });
        } else if (v.getId() == R.id.btn_query_status) {
            // When a launch bundle exists, create_by and create_time are added to it in place; a
            // fresh bundle is used only when getBundle returns null.
            Bundle bundle = getBundle() == null?new Bundle():getBundle();
            bundle.putInt("create_by",createUserId);
            bundle.putLong("create_time",submitTime);
            launch(WorkApproveStatusActivity.class,bundle);
        } else if (v.getId() == R.id.btn_workot_approve) {
            Bundle bundle = getBundle() == null?new Bundle():getBundle();
            bundle.putString("bills_type_title",getString(R.string.lable_create_workovertime_title));
            // The same 335 is used as the bill type in onBottomMenuSelect's approve call. The
            // result returns to onActivityResult under request code 4099.
            bundle.putInt("bills_type",335);
            bundle.putInt("create_by",createUserId);
            bundle.putLong("create_time",submitTime);
            launchForResult(WorkApproveStatusActivity.class,bundle, 4099);
        }
    }

    /**
     * Shared DialogInterface callback. In this class only cancelEditDialog's positive button is
     * given this listener, and it closes the screen.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == cancelEditDialog) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // In create mode, back asks for confirmation through cancelEditDialog instead of leaving;
        // other modes leave at once.
        if (workOtStatus == InvoiceMapper.OperationType.CREATE) {
            cancelEditDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Uses pickedViewId to decide which date the dialog result belongs to and shows it in minute
     * format. It recomputes the duration when the other end has already been picked.
     */
    @Override
    public void onDateSet(DatePicker datePicker, Date date, Date date2, String dateText,
                                String timeText) {
        String datestr;
        switch (pickedViewId) {
            case R.id.rl_create_workot_start:
                datestr = CommonConstants.minuteFormat.format(date);
                dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
                startText.setText(datestr);
                startDate = date;
                // The duration is filled in only when an end is already shown; a start alone gives
                // no span.
                if (!TextUtils.isEmpty(getTextOf(endText))) {
                    String longTime = String.valueOf(NetworkUtils.getDuration(startDate,endDate));
                    longTimeEdit.setText(longTime);
                    longTimeEdit.setSelection(longTime.length()-1);
                    cleanImage.setVisibility(View.VISIBLE);
                }
                // An end earlier than the new start is moved onto the start. If an end was already
                // shown, its text is updated and the duration just computed is cleared.
                if (endDate == null || endDate.getTime() < startDate.getTime()) {
                    endDate = startDate;
                    if (!TextUtils.isEmpty(getTextOf(endText))) {
                        endText.setText(datestr);
                        longTimeEdit.setText("");
                    }
                }
                break;
            case R.id.rl_create_workot_end:
                datestr = CommonConstants.minuteFormat.format(date);
                dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
                endText.setText(datestr);
                endDate = date;
                // Recomputes the duration only once a start is shown. An end before the start is
                // not moved here; validateInput's time check catches it.
                if (!TextUtils.isEmpty(getTextOf(startText))) {
                    String longTime = String.valueOf(NetworkUtils.getDuration(startDate,endDate));
                    longTimeEdit.setText(longTime);
                    longTimeEdit.setSelection(longTime.length()-1);
                    cleanImage.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Tells the three menus apart by identity. Position 1 sets the matching holiday flag true and
     * any other position sets it false; for example, position 0 in the weekend menu leaves
     * ifWeekend false.
     */
    @Override
    public void onMenuItemSelected(SelectListMenu menu, int position) {
        String text = menu.getItem(position);
        if (menu == accountingMenu) {
            accountingText.setText(text);
        } else if (menu == legalHolidayMenu) {
            ifLegalHoliday = position==1;
            legalHolidayText.setText(text);
        } else if (menu == doubleHolidayMenu) {
            ifWeekend = position==1;
            doubleHolidayText.setText(text);
        }
    }

    /**
     * A press on either grid while the approver adapter is in edit mode leaves edit mode,
     * refreshes the grid and consumes the event. Otherwise the touch passes through.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            if (approveAdapter.editMode) {
                approveAdapter.editMode = false;
                approveAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Contact-picker results under 4097 and 4098 are appended to the approver or copy-to list. A
     * successful return from the approval screen (4099) closes this one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4097:
                    String[] approverNumber = ContactPicker.getSelectedIds(data);
                    setupApproverGrid(Arrays.asList(approverNumber),4097);
                    break;
                case 4098:
                    String[] copyToNumber = ContactPicker.getSelectedIds(data);
                    setupApproverGrid(Arrays.asList(copyToNumber),4098);
                    break;
                default:
                    break;
            }
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 4099) {
            finish();
        }
    }

    /**
     * Appends the given ids to the approver list (4097) or the copy-to list (4098), creating the
     * list on first use. It then replaces that grid's adapter with a new one over the same list.
     * Null or empty input only rebuilds the adapter, and ids are not checked against ones already
     * in the list.
     */
    private void setupApproverGrid(List<String> input,int requestCode) {
        if (requestCode == 4097) {
            if (approveUserIds == null) {
                approveUserIds = new ArrayList<>();
            }
            if (input != null && input.size()>0) {
                approveUserIds.addAll(input);
            }
            approveAdapter = new AvatarGridAdapter(this, R.layout.item_choose_user_grid, approveUserIds, 6, 1000, 4097);
            approveGrid.setAdapter(approveAdapter);
        } else if (requestCode == 4098) {
            if (copyToUserIds == null) {
                copyToUserIds = new ArrayList<>();
            }
            if (input != null && input.size()>0) {
                copyToUserIds.addAll(input);
            }
            copyToAdapter = new AvatarGridAdapter(this, R.layout.item_choose_user_grid, copyToUserIds, 6, 1000, 4098);
            copyToGrid.setAdapter(copyToAdapter);
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure with its own toast, so each
     * tap shows at most one message.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(getTextOf(startText))) {
            showToast(R.string.toast_askforleave_startdate);
            return false;
        }
        if (TextUtils.isEmpty(getTextOf(endText))) {
            showToast(R.string.toast_askforleave_enddate);
            return false;
        }
        // A negative getTimeDiff from startDate to endDate shows the end-before-start toast.
        if (NetworkUtils.getTimeDiff(startDate,endDate) < 0) {
            showToast(R.string.toast_enddate_before_startdate);
            return false;
        }
        if (TextUtils.isEmpty(longTimeEdit.getText().toString())) {
            showToast(R.string.toast_workot_unlongtime);
            return false;
        }
        // A value that parses to zero, such as 0 or 0.0, counts as missing.
        if (Double.valueOf(getTextOf(longTimeEdit)) == 0) {
            showToast(R.string.toast_workot_unlongtime);
            return false;
        }
        if (TextUtils.isEmpty(causeEdit.getText().toString())) {
            showToast(R.string.toast_workot_cause);
            return false;
        } else if (NetworkUtils.containsSpecialChars(causeEdit.getText().toString())) {
            showToast(R.string.label_input_special);
            return false;
        }
        if (TextUtils.isEmpty(getTextOf(accountingText))) {
            showToast(R.string.toast_workot_accounting);
            return false;
        }
        if (approveUserIds == null || approveUserIds.size() == 0) {
            showToast(R.string.toast_min_approve);
            return false;
        }
        return true;
    }

    /**
     * Menu 1 opens the remark input for a pass and menu 2 for a reject; other values open nothing.
     */
    @Override
    public void onBottomMenuPrepare(View v, int whichMenu) {
        switch (whichMenu) {
            case 1:
                approveInputMenu.show(v, InvoiceMapper.ApproveAction.PASS.getCode());
                break;
            case 2:
                approveInputMenu.show(v, InvoiceMapper.ApproveAction.REJECT.getCode());
                break;

        }
    }

    /**
     * Only type 2 sends anything. The result code picks pass or reject, and the remark goes with
     * it to approve for this detailId; approveCallback handles the reply.
     */
    @Override
    public void onBottomMenuSelect(View v, int type, int resultCode, String remark) {
        switch (type) {
            case 2:
                if (resultCode == InvoiceMapper.ApproveAction.PASS.getCode()) {
                    ApprovalApi.getInstance(this).approve(335, detailId,InvoiceMapper.ApproveAction.PASS.getCode(),remark,approveCallback);
                } else if (resultCode == InvoiceMapper.ApproveAction.REJECT.getCode()) {
                    ApprovalApi.getInstance(this).approve(335, detailId,InvoiceMapper.ApproveAction.REJECT.getCode(),remark,approveCallback);
                }
                break;

        }
    }

    /**
     * On success it shows the approval toast and closes the screen. On failure it does nothing,
     * leaving the user on the detail.
     */
    private HttpRequest.HttpCallback<String> approveCallback = new HttpRequest.HttpCallback<String>() {
        @Override
        public void onSuccess(String data) {
            onApproveSuccess(data);
        }

        public void onApproveSuccess(String response) {
            showToast(R.string.toast_approval_success);
            finish();
        }

        @Override
        public void onFailure(int errorCode, String msg) {

        }
    };

    /**
     * Builds a new confirmation dialog on each call. Cancel only closes the dialog, and confirm
     * sends the withdraw request.
     */
    public void onWithdrawBill(View view) {
        getBundle();
        withdrawDialog = new IOSDialog(CreateWorkOTActivity.this);
        withdrawDialog.setMessage(R.string.is_withdraw_bill);
        withdrawDialog.setNegativeButton(R.string.sign_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        withdrawDialog.setPositiveButton(R.string.sign_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Withdraws bill type 7 by its uuid, which comes from the loaded detail. The
                // screen closes only when the request succeeds.
                DaltazaSaasApi.getInstance(CreateWorkOTActivity.this).backBillInfo(7, billUuid, new HttpRequest.HttpCallback(){
                    @Override
                    public void onSuccess(Object data) {
                        onWithdrawSuccess((String)data);
                    }

                    public void onWithdrawSuccess(String response) {
                        showToast(R.string.toast_withdraw_successful);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // A failed withdraw shows the server's message and keeps the screen open.
                        showToast(msg);
                    }
                });

            }
        });
        withdrawDialog.show();
    }

}
