/*
 * Lets the user fill in and submit a manual attendance sign record for a date passed in through
 * the extras. The user picks a time, a map location, sign-in or sign-out, a normal or field punch,
 * a work location for normal punches, a cause, attachments, approvers and copy recipients. The two
 * menu choices are folded into one signType code. Attachments are uploaded one at a time as soon
 * as they are picked, and each upload's URL and etag go into two parallel lists that every add,
 * filter and delete updates together. Save checks the inputs in a fixed order, joins the lists
 * into comma-separated strings and calls createSigninBill, returning the full date-time string as
 * the result on success.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.AvatarGridAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.AttendanceApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.OrgConfiguration;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostFile;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkLocationAndTime;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ImageCompressor;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AppHelpers.FileHashes;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ExpandGridView;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.FileChooseDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.PhotoPickerDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SelectListMenu;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SpeechToTextEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for the cancel dialog's positive button, view clicks, the time picker,
 * both list menus and the attachment picker, so each callback below tells its sources apart by
 * view id or menu instance.
 */
public class SignRecordAddActivity extends BaseActivity implements DialogInterface.OnClickListener
        , View.OnClickListener, DateTimeDialog.OnDateSetListener, SelectListMenu.OnMenuItemSelectedListener, PhotoPickerDialog.SaveListener {

    /** 签到日期 */
    @FieldIndex(index = R.id.textView2)
    private TextView dateLabel;
    /** 签到时间 */
    @FieldIndex(index = R.id.tv_sign_record_time)
    private TextView signTimeView;
    /** 地点 */
    @FieldIndex(index = R.id.tv_sign_address_map)
    private TextView addressMapView;
    /** 签到类型 */
    @FieldIndex(index = R.id.tv_sign_type)
    private TextView signTypeView;
    /** 正常或外勤打卡 */
    @FieldIndex(index = R.id.tv_sign_out)
    private TextView signOutView;
    /** 工作地点标签 */
    @FieldIndex(index = R.id.tv_sign_address_label)
    private TextView addressLabelView;
    /** 工作地点 */
    @FieldIndex(index = R.id.tv_sign_address)
    private TextView addressView;
    /** 审批人 */
    @FieldIndex(index = R.id.gridview_sign_apply)
    private ExpandGridView applyGrid;
    /** 抄送人 */
    @FieldIndex(index = R.id.gridview_sign_copy)
    private ExpandGridView copyGrid;
    /** 签到时间选择 */
    private DateTimeDialog timePickerDialog;
    /** 保存按钮 */
    @FieldIndex(index = R.id.btn_save)
    private Button saveButton;
    /** 事由编辑 */
    @FieldIndex(index = R.id.et_add_sign_cause)
    private SpeechToTextEditText causeEditText;
    /** 附件分隔线 */
    @FieldIndex(index = R.id.line_summary_enclosure)
    private View enclosureLine;
    /** 附件图片容器 */
    @FieldIndex(index = R.id.ll_summary_enclosure_image)
    private LinearLayout enclosureLayout;
    /** 附件选择对话框 */
    private FileChooseDialog imagePickDialog;
    /** 签到类型菜单和打卡方式菜单 */
    private SelectListMenu signTypeMenu, signOutMenu;
    /** 审批人适配器 */
    private AvatarGridAdapter applyAdapter;
    /**抄送人适配器*/
    private AvatarGridAdapter copyAdapter;
    /**显示取消二次确认对话框*/
    private IOSDialog cancelDialog;
    /**
     * 签到组织配置id
     */
    private String orgSettingId;
    /**
     * 获取组织配置回调
     */
    private HttpRequest.HttpCallback<OrgConfiguration> orgSettingCallback = new HttpRequest.HttpCallback<OrgConfiguration>() {
        // Stores only the configuration id, which is later passed to the work location screen as
        // "settingId".
        @Override
        public void onSuccess(OrgConfiguration data) {
            orgSettingId = data.getId();
        }

        // A failed lookup is ignored and leaves orgSettingId null, so the work location screen
        // then receives a null "settingId".
        @Override
        public void onFailure(int code, String message) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The annotated view fields above use ids from this layout.
        setContentView(R.layout.activity_add_sign_record);
    }

    /**
     * Creates the dialogs and menus that initData and initListener then configure and use, so it
     * has to run before both of them.
     */
    @Override
    public void initView(Bundle bundle) {
        setTitle(R.string.label_add_sign);
        setBackText(R.string.back);
        timePickerDialog = new DateTimeDialog(context);
        signTypeMenu = new SelectListMenu(context);
        signOutMenu = new SelectListMenu(context);
        imagePickDialog = new FileChooseDialog(SignRecordAddActivity.this);
        cancelDialog = new IOSDialog(context);
    }
    @Override
    public void initData(Bundle bundle) {
        // The date text is shown as it is and later put in front of the chosen time on save;
        // without the "addSignRecord" extra it stays null.
        signDate = getExtras().getString("addSignRecord");
        dateLabel.setText(signDate);
        // Item order matters: onMenuItemSelected treats position 1 as sign-out in this menu and as
        // a field punch in the second menu.
        String[] signTypes = {getString(R.string.sign_in), getString(R.string.sign_out)};
        signTypeMenu.setTitleVisible(false);
        signTypeMenu.setItems(signTypes);
        signTypeMenu.setCancelVisible(true);
        String[] signOuts = {getString(R.string.label_is_sign_stard), getString(R.string.sign_btn_outside_hit_card)};
        signOutMenu.setTitleVisible(false);
        signOutMenu.setItems(signOuts);
        signOutMenu.setCancelVisible(true);
        causeEditText.setIzBaseActivity(this);
        /*审批人网格列表控件*/
        setupGridAdapter(null, 4097);
        /*抄送人网格列表控件*/
        setupGridAdapter(null, 4098);
        // The configuration is requested only while no id is held; the callback fills orgSettingId
        // later and asynchronously.
        if (TextUtils.isEmpty(orgSettingId))
            loadOrgSetting();
        // Restores the picker's own state, which onSaveInstanceState wrote, only when the activity
        // is recreated with a saved bundle.
        if (imagePickDialog != null && bundle != null) {
            imagePickDialog.restoreState(bundle);
        }
        cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        // Only the positive button does anything: it routes to onClick(DialogInterface, int),
        // which closes the screen without saving, while the negative button just dismisses.
        cancelDialog.setPositiveButton(R.string.btn_sure, SignRecordAddActivity.this);
        cancelDialog.setNegativeButton(R.string.btn_cancel, null);
    }
    @Override
    public void initListener(Bundle bundle) {
        timePickerDialog.setOnDateSetListener(this);
        signOutMenu.setOnMenuItemSelectedListener(this);
        addressMapView.setOnClickListener(this);
        signTypeMenu.setOnMenuItemSelectedListener(this);
        signTimeView.setOnClickListener(this);
        signTypeView.setOnClickListener(this);
        signOutView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        addressView.setOnClickListener(SignRecordAddActivity.this);
        imagePickDialog.setCallback(this);
    }

    /**
     * Reached from the cancel dialog's positive button, which is the only dialog registered with
     * this activity as its listener; it discards the form by finishing.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        finish();
    }

    /**
     * Back never leaves the screen directly; it asks for confirmation first, and the toolbar back
     * button also comes through here.
     */
    @Override
    public void onBackPressed() {
        cancelDialog.show();
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // When NetworkUtils reports the permission as not granted, the picker is not told about
        // the result and the toast is the only response.
        if(!NetworkUtils.isPermissionGranted(grantResults)){
            showToast(R.string.toast_not_permission);
            return;
        }
        if (imagePickDialog != null) {
            imagePickDialog.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the picker's state before the framework's own state so initData can restore it
        // when the activity is recreated.
        if (imagePickDialog != null) {
            imagePickDialog.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /** 签到日期 */
    private String signDate = null;
    /** 签到时间 */
    private Date signTime = new Date();
    /** 提交时间 */
    private String signTimeString;
    /** 审批人 */
    private List<String> applyUserIds = null;
    /** 抄送人*/
    private List<String> copyUserIds = null;
    /** 压缩后的临时图片 */
    private File tempImageFile;
    /** 提交的签到类型，由签到/签退与正常/外勤打卡组合而成 */
    private int signType = 1;
    /** 签到类型 工作外：1 正常签到  2 外勤打卡   */
    private int outType = 1;
    /** 签到类型：1 签到  2 签退   */
    private int inType = 1;
    /**签到经纬度*/
    private String locationName;
    /**
     * Both coordinates start at 0.0, and save treats a zero value as no location chosen.
     */
    private double longitude;
    private double latitude;
    /**工作地点id*/
    private String workLocationId;
    /**
     * Dispatches on view id. The save branch validates in a fixed order and returns at the first
     * failure with a toast, so only one message shows at a time.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create_signrecord_file:
                // Caps attachments at six. fileUrls holds one entry per finished upload, so an
                // upload still in progress is not counted.
                if (fileUrls.size() >= 6) {
                    showToast(R.string.toast_choose_file_six_count);
                    return;
                }
                // 检查存储权限后再选择附件
                if (null != imagePickDialog && imagePickDialog.checkStoragePermission()) {
                    // The picker dialog is shown only when checkStoragePermission returns true.
                    imagePickDialog.show();
                }
                break;
            //保存记录
            case R.id.btn_save:
                // The displayed text, not the signTime Date, is what gets submitted, so only a
                // time set through the picker counts.
                signTimeString = getViewText(signTimeView);
                if (TextUtils.isEmpty(signTimeString)) {
                    showToast(R.string.hint_chosen_sing_time);
                    return;
                }
                // Joins the date from the extras with the displayed time, e.g. date text "D" and
                // time text "T" give "D T". This same string is parsed below and handed back to
                // the caller on success.
                signTimeString = signDate + " " + signTimeString;
                // The request carries this millisecond value, not the string.
                long timeMillis = NetworkUtils.parseDate(signTimeString).getTime();
                // A location counts as chosen only when it has a name and both coordinates are
                // nonzero. The map result's missing extras default to 0, so an incomplete result
                // is rejected here.
                if(TextUtils.isEmpty(locationName) || latitude == 0.0 || longitude == 0.0){
                    showToast(R.string.hint_chosen_work_map_location);
                    return;
                }
                // Only signType 1 (normal sign-in) and 3 (normal sign-out) need a work location;
                // field punches 4 and 5 hide that row and skip this check.
                if((signType == 1 || signType ==3) && TextUtils.isEmpty(workLocationId)){
                    showToast(R.string.hint_chosen_work_location);
                    return;
                }
                String cause = causeEditText.getText().toString();
                if (TextUtils.isEmpty(cause)) {
                    showToast(R.string.toast_cause);
                    return;
                }
                /*判断输入框内是否有特殊符号*/
                if (NetworkUtils.containsSpecialChar(causeEditText.getText().toString())) {
                    showToast(R.string.label_input_special);
                    return;
                }
                // At least one uploaded attachment is required. fileEtags and fileUrls always grow
                // together, so checking either size gives the same answer.
                if(fileEtags.size() == 0) {
                    showToast(R.string.toast_file_empty);
                    return;
                }
                StringBuilder fileUrlBuilder = new StringBuilder();
                StringBuilder fileEtagBuilder = new StringBuilder();
                // Walks both lists by the same index so the i-th URL and the i-th etag line up,
                // with a comma between items but not after the last. For example, URLs [u1,u2] and
                // etags [e1,e2] give "u1,u2" and "e1,e2".
                for (int i = 0; i < fileUrls.size(); i++) {
                    fileUrlBuilder.append(fileUrls.get(i));
                    fileEtagBuilder.append(fileEtags.get(i));
                    if (i < fileUrls.size() - 1) {
                        fileUrlBuilder.append(",");
                        fileEtagBuilder.append(",");
                    }
                }
                // Approvers are checked before anything is sent, so failing here makes no request.
                if (applyUserIds == null || applyUserIds.size() == 0) {
                    showToast(R.string.toast_check_approval_person);
                    return;
                }
                /** 审批人id */
                StringBuilder joinApprovalIds = new StringBuilder();
                /** 审批人原始id */
                StringBuilder joinChatApprovalIds = new StringBuilder();
                // Builds the comma list of approver ids. joinChatApprovalIds keeps the raw ids,
                // but only joinApprovalIds goes into the request.
                for (int i = 0; i < applyUserIds.size(); i++) {
                    if (i != 0) {
                        joinApprovalIds.append(",");
                        joinChatApprovalIds.append(",");
                    }
                    String userId = applyUserIds.get(i);
                    joinChatApprovalIds.append(userId);
                    // Removes every "chat" substring from the id, e.g. "chat42" becomes "42"; ids
                    // without it pass through unchanged.
                    String approvalId = userId.replaceAll("chat", "");
                    joinApprovalIds.append(String.valueOf(approvalId));
                }
                /** 抄送人id */
                StringBuilder joinCCIds = new StringBuilder();
                // Copy recipients are optional; with none, the request carries an empty string.
                if (copyUserIds != null && copyUserIds.size() > 0) {
                    for (int i = 0; i < copyUserIds.size(); i++) {
                        if (i != 0) {
                            joinCCIds.append(",");
                        }
                        joinCCIds.append(String.valueOf(copyUserIds.get(i).replaceAll("chat", "")));
                    }
                }
                // The progress dialog opened here is closed by hideProgress in both request
                // callbacks.
                createProgressDialog(this).show();
                // Argument order matters: time in millis, location name, longitude and latitude as
                // strings, the combined signType, cause, work location id (may be null for field
                // punches), approver ids, copy ids, attachment URLs, attachment etags.
                DaltazaSaasApi.getInstance(this)
                        .createSigninBill(timeMillis,locationName,String.valueOf(longitude),String.valueOf(latitude),signType,cause,workLocationId,joinApprovalIds.toString() ,joinCCIds.toString(),
                                fileUrlBuilder.toString(),fileEtagBuilder.toString(),new HttpRequest.HttpCallback<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        showToast(R.string.toast_add_sign_record_success);
                                        hideProgress();
                                        Intent intent = new Intent();
                                        // Hands the full date-time string back under the same
                                        // "addSignRecord" key the date arrived under.
                                        intent.putExtra("addSignRecord", signTimeString);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();// 退出当前窗口
                                    }

                                    @Override
                                    public void onFailure(int code, String message) {
                                        // On failure only the progress dialog closes; the form
                                        // stays filled so the user can retry.
                                        hideProgress();
                                    }
                                });
                break;
            case R.id.tv_sign_record_time:
                // Forces time-only mode every time the picker opens.
                timePickerDialog.setDateTimeType(DateTimeDialog.DateTimeType.TIME);
                // Reopens the picker at the last chosen time. When nothing has been picked, it
                // opens at the moment the activity was created, since signTime starts as new
                // Date().
                if (signTime != null) {
                    timePickerDialog.setDate(signTime);
                }
                timePickerDialog.show();
                break;
            //签到类型
            case R.id.tv_sign_type:
                signTypeMenu.show();
                break;
            case R.id.tv_sign_out:
                signOutMenu.show();
                break;
            case R.id.tv_sign_address:
                // Adds flags to the extras bundle, which still holds "addSignRecord". The chosen
                // location comes back under request code 191.
                Bundle bundle = getExtras();
                bundle.putBoolean("addSignRecordRes", true);
                bundle.putString("settingId", orgSettingId);
                bundle.putString("fromSignCeneralSetting","SignCeneralSetting");
                openActivityForResult(SignWorkLocationActivity.class,bundle, 191);
                break;
            case R.id.tv_sign_address_map:
                // The map screen's answer returns under request code 239 with result code 1 and is
                // read in onActivityResult.
                startForResult(SignAddLocationMapActivity.class, 239);
                break;
            default:
                break;
        }
    }
    /**
     * Only the date argument is used: it becomes signTime, and its formatted time fills the field
     * that save reads.
     */
    @Override
    public void onDateSet(DatePicker view, Date date, Date endDate, String dateText, String timeText) {
        String timeString = CommonConstants.timeFormat.format(date);
        timePickerDialog.setDateTimeType(DateTimeDialog.DateTimeType.TIME);
        signTimeView.setText(timeString);
        signTime = date;
    }

    /**
     * Keeps signType in step with both menus. Sign-in/out is inType 1/2 and normal/field is
     * outType 1/2, and the pair maps to 1 (in, normal), 3 (out, normal), 4 (in, field) or 5 (out,
     * field). For example, choosing sign-out while outType is 2 gives 5.
     */
    @Override
    public void onMenuItemSelected(SelectListMenu selectListMenu, int position) {
        String selectStringType = selectListMenu.getItem(position);
        // Both menus report here, so they are told apart by instance identity.
        if(selectListMenu == signTypeMenu){
            signTypeView.setText(selectStringType);
            /** 选择签退 */
            if(position == 1){
                inType = 2;
                signType = (outType == 2 ? 5 : 3);
            }else{
                inType = 1;
                signType = (outType == 2 ? 4 : 1);
            }
        }else if(selectListMenu == signOutMenu){
            // Changing the punch mode always drops the chosen work location, so a normal punch
            // must pick one again after any switch.
            workLocationId = null;
            addressView.setText("");
            if(position == 1){
                outType = 2;
                signType = (inType == 2 ? 5 : 4);
            }else{
                outType = 1;
                signType = (inType == 2 ? 3 : 1);
            }
            signOutView.setText(selectStringType);
            // A field punch (position 1) hides the work location row; a normal punch shows it.
            int visibility = (position == 1) ? View.GONE : View.VISIBLE;
            addressLabelView.setVisibility(visibility);
            addressView.setVisibility(visibility);

        }
    }

    //region 审批人和抄送人 ***********************************************************************************
    /**
     * 每页显示多少人
     */
    private static final int PER_PAGE = 1000;

    /**
     * Appends the given ids to the approver list (4097) or the copy list (4098) and builds a new
     * adapter over that list. Passing null only creates the empty list and adapter, as initData
     * does; earlier picks stay in the list.
     */
    private void setupGridAdapter(List<String> userIds, int requestType) {
        if (requestType == 4097) {
            if (applyUserIds == null) {
                applyUserIds = new ArrayList<>();
            }
            if (userIds != null && userIds.size() > 0) {
                applyUserIds.addAll(userIds);
            }
            applyAdapter = new AvatarGridAdapter(this, R.layout.item_choose_user_grid,
                    applyUserIds, 6, PER_PAGE, 4097);
            applyGrid.setAdapter(applyAdapter);
            // Only the approver adapter gets setAddDisabled(true); the copy adapter keeps its
            // default.
            applyAdapter.setAddDisabled(true);
        } else if (requestType == 4098) {
            if (copyUserIds == null) {
                copyUserIds = new ArrayList<>();
            }
            if (userIds != null && userIds.size() > 0) {
                copyUserIds.addAll(userIds);
            }
            copyAdapter = new AvatarGridAdapter(this, R.layout.item_choose_user_grid,
                    copyUserIds, 6, PER_PAGE, 4098);
            copyGrid.setAdapter(copyAdapter);
        }
    }

    /**
     * Every result goes to the attachment picker first, even one without data; after that, results
     * with data are routed by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePickDialog.onActivityResult(requestCode, resultCode, data);
        // The branches below read extras, so a result without an Intent stops here.
        if (data == null) {
            return;
        }
        {
            // 4097 and 4098 carry picked contact ids and 191 carries the chosen work location;
            // each of these needs RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 4097:
                        setupGridAdapter(Arrays.asList(ContactPicker.getSelectedIds(data)), 4097);
                        break;
                    case 4098:
                        setupGridAdapter(Arrays.asList(ContactPicker.getSelectedIds(data)), 4098);
                        break;
                    case 191:
                        // A missing "WorkLocationAndTime" extra leaves the previous work location
                        // in place.
                        WorkLocationAndTime workLocationAndTime = data.getParcelableExtra("WorkLocationAndTime");
                        if (workLocationAndTime != null) {
                            workLocationId = workLocationAndTime.getId();
                            addressView.setText(workLocationAndTime.getTitle());
                        }
                        break;
                    default:
                        break;
                }
            }
            // The map result is checked outside the RESULT_OK branch because it returns result
            // code 1, while RESULT_OK is -1.
            if (requestCode == 239
                    && resultCode == 1) {
                String location = data.getStringExtra("location");
                // Missing coordinates default to 0, which save later rejects as no location.
                double longitude = data.getDoubleExtra("longitude", 0);
                double latitude = data.getDoubleExtra("latitude", 0);
                this.locationName = location;
                this.longitude = longitude;
                this.latitude = latitude;
                addressMapView.setText(location);
            }
        }
    }
    //end region 审批人和抄送人 ********************************************************************************

    // region 图片选择||拍摄  ******************************************************************************
    private void loadOrgSetting() {
        // Requests the organization configuration from the attendance API; the answer arrives in
        // orgSettingCallback.
        AttendanceApi.getInstance(this).fetchOrgConfiguration("orgSetting/queryOrgSetting", orgSettingCallback);
    }

    /**
     * 处理返回的媒体内容
     *
     * @param localFilePath
     */
    @Override
    public void onSave(String localFilePath) {
        // Receives the local path of a picked image and starts its upload at once; the outcome
        // reaches uploadCallback.
        log("path==" + localFilePath);
        // A hash string of the path is compared with the stored entries to block a repeat; the
        // check is skipped when the hash is empty.
        String fileHashString = FileHashes.hashString(localFilePath);
        log("uploadUrl==" + fileHashString);
        if (!TextUtils.isEmpty(fileHashString) && fileUrls.contains(fileHashString)) {
            showToast(R.string.toast_enclosure_exsis);
            return;
        }
        // The progress dialog opened here is closed in uploadCallback on both success and failure.
        createProgressDialog(context, R.string.Is_uploading).show();
        /*如果文件大于2M，则压缩后上传*/
        try {
            File ifile = new File(localFilePath);
            // Only files larger than 2 * 1024 * 1024 = 2,097,152 bytes are compressed. A
            // 3,000,000-byte image is compressed; a 1,500,000-byte one is uploaded as it is.
            if (ifile.exists() && ifile.length() > 2 * 1024 * 1024) {
                String saveCompressPath = PhoneValidator.getRootDir() + "/tempImage/";
                // Writes a compressed copy under the root directory's tempImage folder, passing
                // 30, and returns the new path.
                String compressedPath = ImageCompressor.compress(localFilePath, saveCompressPath, 30);
                // Kept in a field so uploadCallback can delete the temporary copy once the upload
                // ends.
                tempImageFile = new File(compressedPath);
                // When no compressed file exists, the original is uploaded with the same arguments
                // as a small file.
                if (tempImageFile.exists()) {
                    DaltazaApi.getInstance(this).uploadFileToOss(compressedPath, 2, "sign", uploadCallback);
                } else
                    DaltazaApi.getInstance(this).uploadFileToOss(localFilePath, 10, "sign", uploadCallback);
            } else
                DaltazaApi.getInstance(this).uploadFileToOss(localFilePath, 10, "sign", uploadCallback);
        } catch (Exception e) {
            // Any exception during the size check or compression falls back to uploading the
            // original file.
            DaltazaApi.getInstance(this).uploadFileToOss(localFilePath, 10, "sign", uploadCallback);
        }
    }

    /**
     * 附件上传回调
     */
    private HttpRequest.HttpCallback<PostFile> uploadCallback = new HttpRequest.HttpCallback<PostFile>() {
        @Override
        public void onSuccess(PostFile data) {
            String fileUrl = data.getUrl();
            // URL and etag are appended in the same step, keeping the two lists aligned by index
            // for save, filtering and deletion.
            fileUrls.add(fileUrl);
            fileEtags.add(data.getEtag());
            hideProgress();
            // Posted to the UI thread because the refresh changes views.
            runOnUiThread(refreshImagesTask);
            try {
                // Deletes the compressed copy if one was made; errors from deletion are only
                // printed.
                if (tempImageFile != null && tempImageFile.exists()) {
                    tempImageFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int code, String message) {
            // A failed upload adds nothing to the lists, and the temporary copy is still removed.
            hideProgress();
            try {
                if (tempImageFile != null && tempImageFile.exists()) {
                    tempImageFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Wraps refreshImageList so the upload callback can hand it to runOnUiThread.
     */
    Runnable refreshImagesTask = new Runnable() {
        @Override
        public void run() {
            refreshImageList();
        }
    };

    /**
     * Parallel lists: index i in fileUrls and index i in fileEtags describe the same uploaded
     * file, and each change below edits both together.
     */
    private List<String> fileUrls = new ArrayList<>();
    private List<String> fileEtags = new ArrayList<>();

    /**
     * 刷新附件图片列表
     */
    private void refreshImageList() {
        // The separator line and the image container both depend only on whether any attachment is
        // present.
        if (fileUrls.size() > 0) {
            enclosureLine.setVisibility(View.VISIBLE);
        } else {
            enclosureLine.setVisibility(View.GONE);
        }

        // showImages gets a separate copy, so fileUrls itself is not the list handed to the
        // view code.
        List<String> fileCopyUrls = new ArrayList<>();
        for (String s : fileUrls) {
            fileCopyUrls.add(s);
        }
        if (fileCopyUrls.size() > 0) {
            enclosureLayout.setVisibility(View.VISIBLE);
            // Lays the images out in the screen width minus the container's left and right
            // padding. For example, 1080 minus 24 and 24 gives 1032 pixels.
            super.showImages(fileCopyUrls, enclosureLayout,
                    this.screenWidth - enclosureLayout.getPaddingLeft() - enclosureLayout.getPaddingRight(), false);
        } else {
            enclosureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 图片列表变化后，只保留仍在列表中的附件地址
     *
     * @param filePaths
     */
    @Override
    public void onImageListChanged(ArrayList<String> filePaths) {
        // filePaths holds the URLs that are still shown, and each kept URL takes the etag at its
        // own index. For example, URLs [a,b,c], etags [x,y,z] and filePaths [a,c] leave [a,c] and
        // [x,z].
        super.onImageListChanged(filePaths);
        List<String> copyUrlFiles = new ArrayList<>();
        List<String> copyEtagFiles = new ArrayList<>();
        for (int i = 0; i < fileUrls.size(); i++) {
            String url = fileUrls.get(i);
            if (filePaths.contains(url)) {
                copyUrlFiles.add(url);
                copyEtagFiles.add(fileEtags.get(i));
            }
        }
        // The lists are refilled in place, so the fields keep pointing at the same list objects.
        fileUrls.clear();
        fileUrls.addAll(copyUrlFiles);
        fileEtags.clear();
        fileEtags.addAll(copyEtagFiles);
        refreshImageList();
    }

    /**
     * 单击图片，是否要删除图片或附件
     *
     * @param index
     */
    @Override
    public void onImageClick(final int index) {
        // Offers a single delete item; choosing it removes the entry at index from both lists.
        super.onImageClick(index);
        AlertDialog.Builder builder = new AlertDialog.Builder(SignRecordAddActivity.this);
        String[] items = new String[]{getResources().getString(R.string.leble_delete_img)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing by position from both lists keeps the URL/etag pairs aligned. index has
                // to follow the order of fileUrls, which is the order refreshImageList passes to
                // showImages.
                fileUrls.remove(index);
                fileEtags.remove(index);
                refreshImageList();
            }
        });
        builder.show();
    }

    //end region 图片选择||拍摄 *************************************************************************
}
