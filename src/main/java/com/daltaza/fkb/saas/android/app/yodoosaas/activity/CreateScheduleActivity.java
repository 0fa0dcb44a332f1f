/*
 * Drives a form for creating a new schedule or editing an existing one, chosen by whether a
 * "schedule" JSON argument parses into a Schedule. initViews builds the dialogs and menus,
 * initData fills them with defaults or with the loaded schedule, and bindListeners routes their
 * events back into this activity. Row taps in onClick open pickers, menus or other activities, and
 * onDateSet, onMenuItemSelected, onToggle and onActivityResult write what comes back into shared
 * fields. Saving validates those fields and either sends a create request at once or, when
 * editing, goes through the operation dialog and then the edit dialog before sending an update;
 * both report to onSuccess or onFailure.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ScheduleUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.EditDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ScheduleEditDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ScheduleOperationDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SelectListMenu;
import com.zcw.togglebutton.ToggleButton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 创建日程
 */
public class CreateScheduleActivity extends BaseActivity implements DialogInterface.OnClickListener, TextWatcher,
        View.OnClickListener, HttpRequest.HttpCallback, DateTimeDialog.OnDateSetListener,
        ScheduleOperationDialog.Listener, SelectListMenu.OnMenuItemSelectedListener,
        ToggleButton.OnToggleChanged {
    /**
     * Points to the newest created instance. onDestroy clears it only while it still points to the
     * instance being destroyed, so an older screen closing late leaves a newer one's reference in
     * place.
     */
    public static CreateScheduleActivity instance;
    @FieldIndex(index = R.id.et_title)
    private EditText titleEdit;
    @FieldIndex(index = R.id.tb_all_day)
    private ToggleButton allDayToggle;
    @FieldIndex(index = R.id.tv_start)
    private TextView startText;
    @FieldIndex(index = R.id.tv_end)
    private TextView endText;
    @FieldIndex(index = R.id.tv_notify)
    private TextView notifyText;
    @FieldIndex(index = R.id.tv_participants)
    private TextView participantsText;//参与人
    @FieldIndex(index = R.id.tv_address)
    private TextView addressText;
    @FieldIndex(index = R.id.tv_schedule_detail)
    private TextView detailText;//日程内容
    @FieldIndex(index = R.id.tv_enclosure)
    private TextView enclosureText;//附件
    @FieldIndex(index = R.id.tv_open_degree)
    private TextView openDegreeText;
    @FieldIndex(index = R.id.btn_save)
    private Button saveButton;
    @FieldIndex(index = R.id.ll_designated)
    private LinearLayout designatedLayout;
    @FieldIndex(index = R.id.line_designated)
    private View designatedLine;
    @FieldIndex(index = R.id.tv_designated)
    private TextView designatedText;
    private Progress progress;
    @FieldIndex(index = R.id.tv_repeat)
    private TextView repeatText;

    /**
     * 重复类型
     */
    private CommonConstants.RepeatUnit repeatType = CommonConstants.RepeatUnit.A_DAY;
    /**
     * 重复值(按周重复时为逗号分隔的星期序号)
     */
    private String repeatValue;
    /**
     * 重复截止方式
     */
    private CommonConstants.EndRule endType = CommonConstants.EndRule.NEVER;
    /**
     * Meaning follows endType: an occurrence count when it is COUNT (defaulting to "1" below), a
     * date string in fullDateTimeFormat when it is DATE.
     */
    private String endValue = "1";
    /**
     * 重复间隔
     */
    private int repeatHz = 1;
    /**
     * 是否是重复日程
     */
    private CommonConstants.RepeatFlag repeatFlag = CommonConstants.RepeatFlag.NOT_REPEAT;

    /**
     * Decides which format startText and endText use and how the dates are truncated and compared
     * on save.
     */
    private CommonConstants.AllDayFlag allDayState = CommonConstants.AllDayFlag.NOT_ALL_DAY;//是否全天

    /**
     * Position 2 of openDegreeMenu (ASSIGNER) makes designatedIds required before saving.
     */
    private CommonConstants.VisibilityScope openState = CommonConstants.VisibilityScope.NOT_PUBLIC;//权限范围

    /**
     * Changed only through onMenuItemSelected for notifyMenu, and sent as the reminder with both
     * create and update requests.
     */
    private CommonConstants.RemindInterval warnType = CommonConstants.RemindInterval.NONE;
    private String etag;//附件tag
    /**
     * Ids last returned from the participant picker (requests 127 and 4085). They are handed to
     * JoinUserActivity as unconfirmed users.
     */
    private String[] unconfirmUsers;
    private String participantIds;//参与人id ,分割
    /**
     * Comma-separated ids of the users who may see the schedule when openState is ASSIGNER. It is
     * sent with both create and update requests.
     */
    private String designatedIds;
    /**
     * Both dates are replaced in initData; onClick then truncates them in place when saving.
     */
    private Date startDate = new Date(), endDate = new Date();//开始时间与结束时间
    private DateTimeDialog dateTimeDialog;
    private SelectListMenu notifyMenu;//提醒菜单
    private SelectListMenu openDegreeMenu;//打开程度
    private ScheduleEditDialog scheduleEditDialog;
    private EditDialog detailDialog;//内容编辑
    private EditDialog addressDialog;
    /**
     * Holds R.id.rl_start or R.id.rl_end, telling onDateSet which time the picked value
     * belongs to.
     */
    private int pickTargetId;
    /**
     * Null means create mode. Non-null switches the save path, the repeat editor input and the
     * participant screen to edit behaviour.
     */
    private Schedule schedule;//当前编辑的日程
    private UserRepository userDb;
    private IOSDialog cancelDialog;
    private ScheduleOperationDialog operationDialog;
    private String fileIds;//附件 ,分割
    /**
     * Only its size is read, to choose whether enclosureText shows the "look" label.
     */
    private List<String> fileList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableSwipeBack(false);

        setContentView(R.layout.activity_create_schedule);
        // Set after setContentView so the static reference only ever names an activity whose
        // layout exists.
        CreateScheduleActivity.instance = this;
    }

    /**
     * Creates every dialog and menu exactly once. initData and bindListeners dereference these
     * fields, so running either before this would throw a NullPointerException.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        dateTimeDialog = new DateTimeDialog(context);
        notifyMenu = new SelectListMenu(context);
        openDegreeMenu = new SelectListMenu(context);
        detailDialog = new EditDialog(context);
        addressDialog = new EditDialog(context);
        scheduleEditDialog = new ScheduleEditDialog(context);
        userDb = UserRepository.getInstance(context);
        cancelDialog = new IOSDialog(context);
        // Unlike the other dialogs, this one receives the activity itself rather than the context
        // field.
        operationDialog = new ScheduleOperationDialog(this);
    }

    /**
     * Fills the form with defaults: start is the selected time and end is one hour later. When a
     * schedule argument is present, it then overwrites every row from that schedule and switches
     * the title to edit mode.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_create_schedule);
        setBackText(R.string.back);
        cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        cancelDialog.setPositiveButton(R.string.btn_sure, this);
        cancelDialog.setNegativeButton(R.string.btn_cancel, null);

        operationDialog.setTitle(R.string.title_update_schedule);
        operationDialog.setFirstOption(R.string.btn_update_current);
        operationDialog.setSecondOption(R.string.btn_update_current_after);
        // Starts enabled; it is disabled only while a create request is in flight.
        saveButton.setEnabled(true);
        long selectedTime = getSelectedTime();
        dateTimeDialog.setDate(new Date(selectedTime));
        startDate = new Date(selectedTime);
        // 1000 * 60 * 60 = 3,600,000 ms, so a selected time of 09:00 gives an end of 10:00. The
        // product fits in an int before it is added to the long.
        endDate = new Date(selectedTime + 1000 * 60 * 60);
        String startString = CommonConstants.minuteFormat.format(startDate);
        String endString = CommonConstants.minuteFormat.format(endDate);
        startText.setText(startString);
        endText.setText(endString);
        // The item order of this array must match the position switch in onMenuItemSelected: 0
        // none, 1 five minutes, through 6 one day.
        notifyMenu.setItems(R.array.notifies);
        notifyMenu.setCancelable(true);
        openDegreeMenu.setItems(R.array.open_degrees);
        openDegreeMenu.setCancelable(true);
        detailDialog.setNegativeButton(R.string.btn_cancel, null);
        detailDialog.setPositiveButton(R.string.btn_sure, this);
        addressDialog.setNegativeButton(R.string.btn_cancel, null);
        addressDialog.setPositiveButton(R.string.btn_sure, this);

        String scheduleStr = getArgs().getString("schedule");
        // If the argument is absent or does not parse, schedule stays null and the screen remains
        // a fresh create form.
        schedule = JsonUtils.fromJson(scheduleStr, Schedule.class);
        //如果是编辑日程
        if (schedule == null) {
            return;
        }
        setTitle(R.string.title_edit_schedule);
        titleEdit.setText(schedule.getName());
        // Puts the cursor after the loaded title instead of before it.
        titleEdit.setSelection(textOf(titleEdit).length());

        startDate = new Date(schedule.getStartDate());
        endDate = new Date(schedule.getEndDate());
        // 设置日期
        if (schedule.getAllDay() == CommonConstants.AllDayFlag.ALL_DAY.getCode()) {
            allDayToggle.setToggleOn();
            onToggle(allDayToggle, true);
        } else {
            allDayToggle.setToggleOff();
            onToggle(allDayToggle, false);
        }
        //设置重复
        if (schedule.isRepeat() == CommonConstants.RepeatFlag.NOT_REPEAT.getCode()) {
            repeatFlag = CommonConstants.RepeatFlag.NOT_REPEAT;
            repeatText.setText(null);
            repeatText.setHint(R.string.lable_not_repeat);
        } else {
            repeatText.setHint(null);
            repeatFlag = CommonConstants.RepeatFlag.REPEAT;
            repeatHz = schedule.getRepeatHz();
            repeatValue = schedule.getRepeatValue();
            // Entries 0 to 3 are format strings for day, week, month and year repetition, each
            // filled with repeatHz. For example, a weekly schedule with repeatHz 2 uses
            // textArray[1] with 2.
            String[] textArray = getResources().getStringArray(R.array.a_weeks);
            int type = schedule.getRepeatType();
            if (type == CommonConstants.RepeatUnit.A_DAY.getCode()) {
                repeatType = CommonConstants.RepeatUnit.A_DAY;
                repeatText.setText(String.format(textArray[0], repeatHz));
            } else if (type == CommonConstants.RepeatUnit.A_WEEK.getCode()) {
                repeatType = CommonConstants.RepeatUnit.A_WEEK;
                repeatText.setText(String.format(textArray[1], repeatHz));

                String[] weekDays = getResources().getStringArray(R.array.weeks);
                String repeatValues = schedule.getRepeatValue();
                if (!TextUtils.isEmpty(repeatValues)) {
                    // Week repeat values are 1-based day numbers. "1,3" appends "，" then
                    // weekDays[0], followed by "、" then weekDays[2]. A non-numeric item makes
                    // Integer.valueOf throw NumberFormatException.
                    String[] items = repeatValues.split(",");
                    int[] values = new int[items.length];
                    for (int i = 0; i < items.length; i++) {
                        values[i] = Integer.valueOf(items[i]);
                        repeatText.append(i == 0 ? "，" : "、");
                        repeatText.append(weekDays[values[i] - 1]);
                    }
                }

            } else if (type == CommonConstants.RepeatUnit.A_MONTH.getCode()) {
                repeatType = CommonConstants.RepeatUnit.A_MONTH;
                repeatText.setText(String.format(textArray[2], repeatHz));
            } else {
                // Any repeat code that is not day, week or month is treated as yearly.
                repeatType = CommonConstants.RepeatUnit.A_YEAR;
                repeatText.setText(String.format(textArray[3], repeatHz));
            }
            int newEndType = schedule.getEndType();
            String endValues = schedule.getEndValue();
            if (newEndType == CommonConstants.EndRule.NEVER.getCode()) {
                endType = CommonConstants.EndRule.NEVER;
            } else if (newEndType == CommonConstants.EndRule.COUNT.getCode()) {
                endType = CommonConstants.EndRule.COUNT;
                // A missing count falls back to one occurrence, and a missing end date falls back
                // to the current time.
                endValue = TextUtils.isEmpty(endValues) ? "1" : endValues;
            } else {
                endType = CommonConstants.EndRule.DATE;
                endValue = TextUtils.isEmpty(endValues) ? CommonConstants.fullDateTimeFormat.format(new Date()) : endValues;
            }
            if (schedule.isRepeat() != CommonConstants.RepeatFlag.NOT_REPEAT.getCode()) {
                // Starts as the raw end value, so a date that fails to parse below is still shown
                // as stored.
                String resultEnd = endValues;
                if (newEndType == CommonConstants.EndRule.NEVER.getCode()) {
                    // This label matters beyond display: onClick refuses to save while repeatText
                    // contains it.
                    resultEnd = getString(R.string.lable_never_end);
                } else if (newEndType == CommonConstants.EndRule.COUNT.getCode()) {
                    resultEnd = getString(R.string.lable_total_count, schedule.getEndValue());
                } else {
                    try {
                        // Converts the stored full date-time string into minuteFormat for display.
                        resultEnd = getString(R.string.lable_end_, CommonConstants.minuteFormat.
                                format(CommonConstants.fullDateTimeFormat.parse(schedule.getEndValue())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                repeatText.append("，" + resultEnd);
            }
        }
        //设置提醒
        int warn = schedule.getWarn();
        // Maps the stored reminder code onto a menu position. Any unknown code falls back to
        // position 0, which onMenuItemSelected turns into RemindInterval.NONE.
        if (warn == CommonConstants.RemindInterval.FIVE_MINUTES.getCode()) {
            notifyMenu.setSelected(1);
        } else if (warn == CommonConstants.RemindInterval.TEN_MINUTES.getCode()) {
            notifyMenu.setSelected(2);
        } else if (warn == CommonConstants.RemindInterval.HALF_HOUR.getCode()) {
            notifyMenu.setSelected(3);
        } else if (warn == CommonConstants.RemindInterval.ONE_HOUR.getCode()) {
            notifyMenu.setSelected(4);
        } else if (warn == CommonConstants.RemindInterval.TWO_HOUR.getCode()) {
            notifyMenu.setSelected(5);
        } else if (warn == CommonConstants.RemindInterval.ONE_DAY.getCode()) {
            notifyMenu.setSelected(6);
        } else {
            notifyMenu.setSelected(0);
        }
        // The selection alone sets neither the text shown nor the reminder sent with the update.
        onMenuItemSelected(notifyMenu, notifyMenu.getSelectedPosition());
        // 设置参与人
        List<ScheduleUser> scheduleUserList = schedule.getScheduleUsers();
        if (scheduleUserList != null && scheduleUserList.size() > 0) {
            UserRepository userRepository = UserRepository.getInstance(context);
            int count = scheduleUserList.size();
            // Every participant id is joined into participantIds, but names are only read for the
            // first three.
            int showLimit = Math.min(count, 3);
            StringBuilder names = new StringBuilder();
            StringBuilder userIds = new StringBuilder();
            for (int i = 0; i < count; i++) {
                ScheduleUser user = scheduleUserList.get(i);
                int userId = user.getUserId();

                // Puts a comma before every id except the first, e.g. users 4, 7, 9 give "4,7,9".
                if (i != 0) {
                    userIds.append(",");
                }

                userIds.append(userId);

                if (i < showLimit) {
                    User u = userRepository.getUserByChatId(userId);
                    names.append(u.getRemark());
                }

                // A name is followed by a comma only while more shown names follow. With 5
                // participants, names becomes "A,B,C" and the label is formatted with those names
                // and the count 5.
                if (i < (showLimit - 1)) {
                    names.append(",");
                }
            }
            this.participantIds = userIds.toString();
            // Above three participants the count label is used. Otherwise the names alone are
            // shown.
            if (count > 3) {
                participantsText.setText(getString(R.string.lable_participants_count, names, count));
            } else {
                participantsText.setText(names);
            }
        } else {
            participantsText.setText(null);
        }
        // Loaded regardless of the visibility scope, so isInputValid sees it once the ASSIGNER
        // position is applied below.
        designatedIds = schedule.getSeeUsers();
        // 设置指定人
        if (!TextUtils.isEmpty(designatedIds)) {
            String[] items = designatedIds.split(",");
            if (items.length > 0) {
                // The row shows only the first designated user's remark together with the total
                // count.
                String names = UserRepository.getInstance(context).getUserByChatId(Integer.valueOf(items[0])).getRemark();
                designatedText.setText(getString(R.string.lable_participants_count, names, items.length));
            }
        }

        // 设置附件tag
        fileIds = schedule.getFiles();
        etag = schedule.getEtag();
        // 设置附件
        if (!TextUtils.isEmpty(fileIds)) {
            String[] textList = fileIds.split(",");

            // fileList starts empty here, since initData runs on a new activity, so it ends up
            // holding exactly the loaded ids.
            Collections.addAll(fileList, textList);
        }

        if (fileList.size() > 0) {
            enclosureText.setText(R.string.lable_look);
        } else {
            enclosureText.setText(null);
        }
        addressText.setText(schedule.getAddress());
        detailText.setText(schedule.getContent());
        int open = schedule.getOpen();
        // Any code other than not-public or all-workmates selects position 2, the assigner scope.
        if (open == CommonConstants.VisibilityScope.NOT_PUBLIC.getCode()) {
            openDegreeMenu.setSelected(0);
        } else if (open == CommonConstants.VisibilityScope.ALL_WORKMATES.getCode()) {
            openDegreeMenu.setSelected(1);
        } else {
            openDegreeMenu.setSelected(2);
        }
        // Applies the scope and the designated row visibility. In edit mode, position 2 does not
        // launch the contact picker, because onMenuItemSelected checks that schedule is null
        // first.
        onMenuItemSelected(openDegreeMenu, openDegreeMenu.getSelectedPosition());
    }

    /**
     * Connects the dialogs, menus, toggle and title field to this activity's handlers. initData
     * calls onToggle and onMenuItemSelected itself and does not depend on these listeners.
     */
    @Override
    public void bindListeners(Bundle savedInstanceState) {
        dateTimeDialog.setOnDateSetListener(this);
        notifyMenu.setOnMenuItemSelectedListener(this);
        openDegreeMenu.setOnMenuItemSelectedListener(this);
        allDayToggle.setOnToggleChanged(this);
        titleEdit.addTextChangedListener(this);
        operationDialog.setListener(this);
    }

    @Override
    public void onDestroy() {
        if (CreateScheduleActivity.instance == this) {
            CreateScheduleActivity.instance = null;
        }
        super.onDestroy();
    }

    /**
     * Moves focus back to the view returned by getFocusedTextView and closes the keyboard, so
     * returning from another screen does not leave the keyboard open.
     */
    @Override
    public void onResume() {
        super.onResume();
        TextView textView = getFocusedTextView();
        if (null != textView) {
            textView.requestFocus();
            hideKeyboard();
        }
    }

    /**
     * True only when the title, start and end texts are non-empty and, for the ASSIGNER scope, at
     * least one designated id exists. Other scopes ignore designatedIds.
     */
    private boolean isInputValid() {
        return !TextUtils.isEmpty(textOf(titleEdit)) && !TextUtils.isEmpty(textOf(startText))
                && !TextUtils.isEmpty(textOf(endText))
                && (openState != CommonConstants.VisibilityScope.ASSIGNER || !TextUtils.isEmpty(designatedIds));
    }

    @Override
    public void onClick(View view) {
        // The keyboard is closed before any row action, so dialogs and launched screens do not
        // open under it.
        hideKeyboard();
        switch (view.getId()) {
            case R.id.btn_save:
                //永不结束的重复日程不能保存
                if (!TextUtils.isEmpty(textOf(repeatText)) && textOf(repeatText).contains(getResources().getString(R.string.lable_never_end))) {
                    showToast(R.string.toast_never_disabled);
                    return;
                }
                if (!isInputValid()) {
                    // Follows the same order as isInputValid, so only the first missing item is
                    // reported.
                    if (TextUtils.isEmpty(textOf(titleEdit))) {
                        showToast(R.string.toast_please_choose_title);
                    } else if (TextUtils.isEmpty(textOf(startText))) {
                        showToast(R.string.toast_please_choose_start_date);
                    } else if (TextUtils.isEmpty(textOf(endText))) {
                        showToast(R.string.toast_please_choose_end_date);
                    } else if (openState == CommonConstants.VisibilityScope.ASSIGNER && TextUtils.isEmpty(designatedIds)) {
                        showToast(R.string.toast_please_choose_assigner);
                    }

                    return;
                }
                // Only the title and the detail are checked for special characters; the address is
                // sent as typed.
                if (NetworkUtils.hasSpecialChars(textOf(titleEdit))) {
                    showToast(R.string.label_input_title_special);
                    return;
                }
                if (NetworkUtils.hasSpecialChars(textOf(detailText))) {
                    showToast(R.string.label_input_schedule_detail_special);
                    return;
                }
                try {
                    // Formatting and then parsing with the same format drops any part the format
                    // does not print. The compared and sent dates therefore match the precision
                    // shown in startText and endText. The truncated values are kept in the fields
                    // even if a later check rejects the save.
                    if (allDayState == CommonConstants.AllDayFlag.ALL_DAY) {
                        startDate = CommonConstants.dateFormat.parse(CommonConstants.dateFormat.format(startDate));
                        endDate = CommonConstants.dateFormat.parse(CommonConstants.dateFormat.format(endDate));
                    } else {
                        startDate = CommonConstants.minuteFormat.parse(CommonConstants.minuteFormat.format(startDate));
                        endDate = CommonConstants.minuteFormat.parse(CommonConstants.minuteFormat.format(endDate));
                    }
                    // An all-day schedule may start and end on the same day, so only start after
                    // end is rejected. A timed schedule needs a strictly later end, so 09:00 to
                    // 09:00 is refused.
                    if (allDayState == CommonConstants.AllDayFlag.ALL_DAY) {
                        //全天
                        if (startDate.getTime() > endDate.getTime()) {
                            showToast(R.string.start_date_connt_max_end_date);
                            return;
                        }
                    } else {
                        //不是全天
                        if (startDate.getTime() >= endDate.getTime()) {
                            showToast(R.string.start_date_connt_max_end_date);
                            return;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // 编辑日程
                if (schedule != null) {
                    operationDialog.show();
                    return;
                }
                // 新建日程
                progress = showProgress(context, R.string.Is_sending_a_request);
                progress.setCanceledOnTouchOutside(false);
                progress.show();
                // The button stays disabled until onSaveSuccess or onFailure enables it again,
                // so repeated taps cannot send several create requests.
                saveButton.setEnabled(false);
                // The create request passes this activity as its callback, so the result arrives
                // in onSuccess or onFailure.
                DaltazaApi.getInstance(context).createSchedule(textOf(titleEdit), startDate.getTime(),
                        endDate.getTime(), allDayState, repeatFlag,
                        repeatType, repeatValue, endType, endValue, textOf(addressText), textOf(detailText), fileIds, openState, "",
                        participantIds, repeatHz, warnType, designatedIds, etag, this);
                return;
            case R.id.ll_repeat:
            case R.id.rl_frequency:
                Bundle args = getArgs();
                String scheduleJson = null;
                // In create mode a temporary Schedule carries the current repeat fields to
                // RepeatSetActivity. In edit mode the loaded schedule is sent, and the 175 branch
                // of onActivityResult keeps it in sync.
                if (schedule == null) {
                    // This local variable shadows the field, so the field stays null and the
                    // screen remains in create mode.
                    Schedule schedule = new Schedule();
                    schedule.setRepeatType(repeatType.getCode());
                    schedule.setRepeatHz(repeatHz);
                    schedule.setEndType(endType.getCode());
                    schedule.setEndValue(String.valueOf(endValue));
                    schedule.setRepeatValue(repeatValue);
                    schedule.setRepeat(repeatFlag.getCode());
                    scheduleJson = JsonUtils.toJson(schedule);
                } else {
                    scheduleJson = JsonUtils.toJson(schedule);
                }
                args.putString("schedule", scheduleJson);
                // The result comes back under request 175 in onActivityResult.
                openActivity(RepeatSetActivity.class, args, 175);
                return;
            case R.id.rl_all_day:
                // The whole row acts as the switch, not just the toggle control.
                allDayToggle.toggle();
                return;
            case R.id.rl_start:
            case R.id.rl_end:
                // Remembered so that onDateSet knows whether the picked value is the start or the
                // end. The dialog is preset to that date before it is shown.
                pickTargetId = view.getId();
                if (pickTargetId == R.id.rl_start && startDate != null) {
                    dateTimeDialog.setDate(startDate);
                } else if (pickTargetId == R.id.rl_end && endDate != null) {
                    dateTimeDialog.setDate(endDate);
                }

                dateTimeDialog.show();
                return;
            case R.id.rl_notify:
                notifyMenu.show();
                return;
            case R.id.rl_participants:
                // With no participants yet, the contact picker opens directly under request 127.
                // Otherwise JoinUserActivity shows the current list under request 4085, and both
                // results share one onActivityResult branch.
                if (TextUtils.isEmpty(participantIds)) {
                    ContactPicker.startPicker(context, R.string.title_choose_join_user, 127);
                } else {
                    UserRepository userRepository = UserRepository.getInstance(context);
                    Bundle args_ = new Bundle();
                    // The promoter is the current user for a new schedule and the schedule's owner
                    // when editing.
                    args_.putString("promoter", schedule == null ? userRepository.getCurrentUser().getEasemobId() :
                            userRepository.getUserByChatId(schedule.getUserId()).getEasemobId());
                    if (schedule == null) {
                        args_.putStringArray("unconfirm", unconfirmUsers);
                    } else {
                        String[] unconfirmed = null, confirmed = null, refused = null;
                        List<ScheduleUser> userList = schedule.getScheduleUsers();
                        if (userList != null) {
                            List<String> unconfirmL = new ArrayList<>();
                            List<String> confirmedL = new ArrayList<>();
                            List<String> refusedL = new ArrayList<>();
                            String chatId;
                            int status;

                            for (ScheduleUser su : userList) {
                                status = su.getStatus();
                                chatId = userRepository.makeChatId(su.getUserId());
                                // Status 0 counts as unconfirmed and 1 as confirmed; every other
                                // status is listed as refused.
                                if (status == 0) {
                                    unconfirmL.add(chatId);
                                } else if (status == 1) {
                                    confirmedL.add(chatId);
                                } else {
                                    refusedL.add(chatId);
                                }
                            }

                            // Users picked during this edit are added as unconfirmed unless their
                            // chat id already appears in one of the three lists, so no one is
                            // listed twice.
                            if (unconfirmUsers != null) {
                                for (String uc : unconfirmUsers) {
                                    if (!unconfirmL.contains(uc) && !confirmedL.contains(uc) && !refusedL.contains(uc)) {
                                        unconfirmL.add(uc);
                                    }
                                }
                            }
                            unconfirmed = unconfirmL.toArray(new String[unconfirmL.size()]);
                            confirmed = confirmedL.toArray(new String[confirmedL.size()]);
                            refused = refusedL.toArray(new String[refusedL.size()]);
                        }
                        // When the schedule has no user list, all three extras are null.
                        args_.putStringArray("unconfirm", unconfirmed);
                        args_.putStringArray("confirmed", confirmed);
                        args_.putStringArray("refused", refused);
                    }
                    openActivity(JoinUserActivity.class, args_, 4085);
                }
                return;
            case R.id.rl_schedule_detail://日程内容
                EditActivityLauncher.startEditLongContent(CreateScheduleActivity.this,
                        R.string.title_schedule_detail,
                        R.string.hint_please_input_schedule_detail,
                        textOf(detailText),
                        getResources().getInteger(R.integer.schedule_detail),
                        EditLongContentActivity.EditMode.EDIT,
                        4084);
                // break and return have the same effect here, because nothing follows the switch.
                break;

            case R.id.rl_enclosure://添加附件
                Bundle bundle1 = new Bundle();
                // EnclosureActivity receives the current file ids and tag and returns both under
                // request 4086.
                bundle1.putString("scheduleFile", fileIds);
                bundle1.putString("etags", etag);
                openActivity(EnclosureActivity.class, bundle1, 4086);
                break;

            case R.id.rl_open_degree:
                openDegreeMenu.show();
                return;
            case R.id.ll_designated:
                // With no designated users the picker opens directly under request 239. Otherwise
                // SeeUserActivity shows them, editable, under request 4087; both results share one
                // branch.
                if (TextUtils.isEmpty(designatedIds)) {
                    ContactPicker.startPicker(context, R.string.title_choose_open_user, 239);
                } else {
                    UserRepository userRepository = UserRepository.getInstance(context);
                    Bundle args_ = new Bundle();
                    args_.putString("promoter", schedule == null ? userRepository.getCurrentUser().getEasemobId() :
                            userRepository.getUserByChatId(schedule.getUserId()).getEasemobId());
                    args_.putBoolean("canEdit", true);
                    args_.putString("seeUsers", designatedIds);
                    openActivity(SeeUserActivity.class, args_, 4087);
                }
                return;
            default:
                break;
        }
    }

    /**
     * Writes the picked date into the row chosen by pickTargetId, formatting it by the current
     * all-day state. The picker mode is also reset to match.
     */
    @Override
    public void onDateSet(DatePicker view, Date date, Date time, String dateText, String timeText) {
        boolean allDay = allDayToggle.isToggleOn();
        switch (pickTargetId) {
            case R.id.rl_start:
                String startText;
                if (allDay) {
                    dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
                    startText = CommonConstants.dateFormat.format(date);
                    this.startText.setText(startText);
                } else {
                    startText = CommonConstants.minuteFormat.format(date);
                    dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
                    this.startText.setText(startText);
                }
                this.startDate = date;
                // If the new start is after the end, endDate is moved to the same Date object as
                // startDate so the pair stays ordered. For example, start 14:00 with end 13:00
                // sets the end to 14:00. Only startText is rewritten here.
                if (this.endDate == null || this.endDate.getTime() < this.startDate.getTime()) {
                    this.endDate = this.startDate;
                }
                break;
            case R.id.rl_end:
                String endText;
                if (allDay) {
                    dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
                    endText = CommonConstants.dateFormat.format(date);
                    this.endText.setText(endText);
                } else {
                    endText = CommonConstants.minuteFormat.format(date);
                    dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
                    this.endText.setText(endText);
                }
                this.endDate = date;
                break;
            default:
                break;
        }
    }

    /**
     * Handles both menus. Any menu other than notifyMenu is treated as the visibility menu, and
     * positions must follow the order of the item arrays set in initData.
     */
    @Override
    public void onMenuItemSelected(SelectListMenu menu, int position) {
        if (menu == notifyMenu) {
            notifyText.setText(menu.getSelectedText());
            // A position outside 0 to 6 leaves warnType unchanged, although the shown text still
            // updates.
            switch (position) {
                case 0:
                    warnType = CommonConstants.RemindInterval.NONE;
                    break;
                case 1:
                    warnType = CommonConstants.RemindInterval.FIVE_MINUTES;
                    break;
                case 2:
                    warnType = CommonConstants.RemindInterval.TEN_MINUTES;
                    break;
                case 3:
                    warnType = CommonConstants.RemindInterval.HALF_HOUR;
                    break;
                case 4:
                    warnType = CommonConstants.RemindInterval.ONE_HOUR;
                    break;
                case 5:
                    warnType = CommonConstants.RemindInterval.TWO_HOUR;
                    break;
                case 6:
                    warnType = CommonConstants.RemindInterval.ONE_DAY;
                    break;
            }
        } else {
            openDegreeText.setText(menu.getSelectedText());

            switch (position) {
                case 0:
                    openState = CommonConstants.VisibilityScope.NOT_PUBLIC;
                    // Scopes other than ASSIGNER hide the designated row. designatedIds is kept,
                    // but isInputValid no longer requires it.
                    designatedLayout.setVisibility(View.GONE);
                    designatedLine.setVisibility(View.GONE);
                    break;
                case 1:
                    openState = CommonConstants.VisibilityScope.ALL_WORKMATES;
                    designatedLayout.setVisibility(View.GONE);
                    designatedLine.setVisibility(View.GONE);
                    break;
                case 2:
                    openState = CommonConstants.VisibilityScope.ASSIGNER;
                    designatedLayout.setVisibility(View.VISIBLE);
                    designatedLine.setVisibility(View.VISIBLE);
                    // Only in create mode does choosing ASSIGNER open the picker right away,
                    // preselecting the current designated users. Edit mode relies on the
                    // ll_designated row, which also keeps initData from launching a picker.
                    if (schedule == null) {
                        // 设置指定人
                        String[] userIds = null;
                        if (!TextUtils.isEmpty(designatedIds)) {
                            String[] items = designatedIds.split(",");
                            userIds = new String[items.length];

                            for (int i = 0; i < items.length; i++) {
                                // The stored ids are converted to easemob ids, the form the picker
                                // preselects with.
                                userIds[i] = UserRepository.getInstance(context).getUserByChatId(Integer.valueOf(items[i])).getEasemobId();
                            }
                        }
                        ContactPicker.startPicker(context, R.string.title_choose_open_user,
                                false, null, userIds, 239);
                    }
                    break;
            }
        }
    }

    /**
     * Switches the picker between date-only and date-time and reformats both texts from startDate
     * and endDate. The dates themselves are only truncated when saving.
     */
    @Override
    public void onToggle(View buttonView, boolean isOn) {
        int id = buttonView.getId();

        switch (id) {
            case R.id.tb_all_day:
                this.allDayState = isOn ? CommonConstants.AllDayFlag.ALL_DAY : CommonConstants.AllDayFlag.NOT_ALL_DAY;
                if (isOn) {
                    dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
                    startText.setText(CommonConstants.dateFormat.format(startDate));
                    endText.setText(CommonConstants.dateFormat.format(endDate));
                } else {
                    dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
                    startText.setText(CommonConstants.minuteFormat.format(startDate));
                    endText.setText(CommonConstants.minuteFormat.format(endDate));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled screen or a result without data leaves every field unchanged.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 127:
                case 4085:
                    String[] userIds = ContactPicker.getSelectedIds(data);
                    // Kept so that a later visit to JoinUserActivity can list these users as
                    // unconfirmed.
                    unconfirmUsers = userIds;
                    StringBuffer names = new StringBuffer();
                    StringBuffer ids = new StringBuffer();
                    if (userIds != null) {
                        int count = userIds.length;
                        int showLimit = Math.min(count, 3);

                        // Each picked id is resolved through userDb, and user.getId() values are
                        // joined into participantIds. Names are taken for the first three only, so
                        // four users give "A,B,C" plus a count of 4.
                        for (int i = 0; i < count; i++) {
                            User user = userDb.getUser(userIds[i]);
                            ids.append(user.getId());

                            if (i < (count - 1)) {
                                ids.append(",");
                            }

                            if (i < showLimit) {
                                names.append(user.getRemark());
                            }

                            if (i < (showLimit - 1)) {
                                names.append(",");
                            }
                        }
                    }
                    // An empty selection makes participantIds an empty string and clears the row
                    // text.
                    participantIds = ids.toString();
                    if (userIds != null && userIds.length > 0) {
                        if (userIds.length > 3) {
                            participantsText.setText(getString(R.string.lable_participants_count, names, userIds.length));
                        } else {
                            participantsText.setText(names);
                        }
                    } else {
                        participantsText.setText(null);
                    }

                    break;
                case 239:
                case 4087:
                    String[] userOpen = ContactPicker.getSelectedIds(data);

                    StringBuffer openName = new StringBuffer();
                    StringBuffer openId = new StringBuffer();
                    if (userOpen != null) {
                        for (int i = 0; i < userOpen.length; i++) {
                            String id = userOpen[i];
                            User user = userDb.getUser(id);
                            openId.append(user.getId());
                            openName.append(user.getRemark());

                            if (i < (userOpen.length - 1)) {
                                openName.append(",");
                                openId.append(",");
                            }
                        }
                    }
                    // Replaced as a whole by the new selection; an empty selection gives an empty
                    // string, which fails isInputValid under the ASSIGNER scope.
                    designatedIds = openId.toString();
                    if (userOpen != null && userOpen.length > 0) {
                        String firstName = UserRepository.getInstance(context).getUser(userOpen[0]).getRemark();
                        // As in initData, only the first user's remark is shown, together with the
                        // total count.
                        designatedText.setText(getString(R.string.lable_participants_count, firstName, userOpen.length));
                    } else {
                        designatedText.setText(null);
                    }
                    break;
                case 175:
                    // 是否重复标志
                    repeatType = (CommonConstants.RepeatUnit) data.getSerializableExtra("repeatType");
                    repeatValue = data.getStringExtra("repeatValue");
                    endType = (CommonConstants.EndRule) data.getSerializableExtra("endType");
                    endValue = data.getStringExtra("endValue");
                    repeatHz = data.getIntExtra("repeatHz", repeatHz);
                    repeatFlag = (CommonConstants.RepeatFlag) data.getSerializableExtra("repeat");
                    if (repeatFlag == CommonConstants.RepeatFlag.NOT_REPEAT) {
                        repeatText.setText(null);
                        repeatText.setHint(R.string.lable_not_repeat);
                    } else {
                        // The summary text comes from the "repaetSet" extra. It is what onClick
                        // searches for the never-ending label before saving.
                        repeatText.setText(data.getStringExtra("repaetSet"));
                        repeatText.setHint(null);
                    }
                    // In edit mode the loaded schedule is updated too, so the next visit to
                    // RepeatSetActivity starts from these values.
                    if (schedule != null) {
                        schedule.setRepeatType(repeatType.getCode());
                        schedule.setRepeatHz(repeatHz);
                        int endtype = endType.getCode();
                        schedule.setEndType(endtype);
                        schedule.setEndValue(String.valueOf(endValue));
                        schedule.setRepeatValue(repeatValue);
                        schedule.setRepeat(repeatFlag.getCode());
                    }
                    break;
                case 191:
                    String address = data.getStringExtra("address");
                    addressText.setText(address);
                    break;
                case 4084:
                    String detail = EditActivityLauncher.getLongContent(data);
                    detailText.setText(detail);

                    break;
                case 4086:
                    // Both the ids and the tag are replaced by what EnclosureActivity returns, and
                    // either may be null.
                    this.fileIds = data.getStringExtra("scheduleFile");
                    this.etag = data.getStringExtra("etags");

                    // fileList is cleared, then refilled only when the returned id string is non-empty.
                    fileList.clear();
                    // fileList is cleared first; otherwise a repeated return from the attachment
                    // screen would keep ids from an earlier visit.
                    if (!TextUtils.isEmpty(fileIds)) {

                        String[] arrays = fileIds.split(",");
                        Collections.addAll(fileList, arrays);
                    }

                    if (fileList.size() > 0) {
                        enclosureText.setText(R.string.lable_look);
                    } else {
                        enclosureText.setText(null);
                    }
                    break;
                default:
                    break;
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
     * Positive button of the detail and address dialogs copies their text into the row. The cancel
     * dialog's positive button is the only path that closes the form after back is pressed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == detailDialog) {
            detailText.setText(detailDialog.getText());
        } else if (dialog == addressDialog) {
            addressText.setText(addressDialog.getText());
        } else if (dialog == cancelDialog) {
            finish();
        }
    }

    /**
     * Both the create request and the update request report here, and both results are cast to
     * Schedule.
     */
    @Override
    public void onSuccess(Object result) {
        onSaveSuccess((Schedule) result);
    }

    /**
     * Closes the progress dialogs, re-enables saving, returns RESULT_OK to the caller and closes
     * the form.
     */
    public void onSaveSuccess(Schedule schedule) {
        hideProgress();
        saveButton.setEnabled(true);
        dismissSaveProgress();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The form stays open with its values, and saving is re-enabled so the user can retry; no
     * message is shown here.
     */
    @Override
    public void onFailure(int errorCode, String error) {
        hideProgress();
        saveButton.setEnabled(true);
        dismissSaveProgress();
    }

    /**
     * progress is null until a create request has been sent, and a finishing activity's dialog is
     * not dismissed here.
     */
    private void dismissSaveProgress() {
        if (progress != null && !isFinishing()) {
            progress.dismiss();
        }
    }

    /**
     * Back never closes the form directly. It asks first, and only the confirm button calls
     * finish.
     */
    @Override
    public void onBackPressed() {
        cancelDialog.show();
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * The scope chosen in the operation dialog, whether only the current occurrence or the current
     * and later ones, is captured for the later send. The edit dialog then picks the send mode,
     * and RESEND becomes the true flag of the update.
     */
    @Override
    public void onOperationSelected(ScheduleOperationDialog dialog,
                                    ScheduleDetailActivity.ScheduleUpdateScope scope) {
        // The update progress dialog is held only in a local variable. dismissSaveProgress does
        // not touch it because it acts only on the progress field.
        ScheduleEditDialog.Callback callback = new ScheduleEditDialog.Callback() {

            @Override
            public void onSend(ScheduleEditDialog.SendMode mode) {
                Progress progressDialog = showProgress(context, R.string.Is_sending_a_request);
                progressDialog.show();

                // The update targets the loaded schedule's id and sends the same field set as the
                // create request, plus the scope, the selected time and the resend flag.
                int id = schedule.getId();
                DaltazaApi.getInstance(context).updateScheduleWithFields(scope, getSelectedTime(),
                        Integer.valueOf(id), textOf(titleEdit), startDate.getTime(), endDate.getTime(),
                        allDayState, repeatFlag, repeatType, repeatValue, endType,
                        endValue, textOf(addressText), textOf(detailText), fileIds,
                        openState, "", participantIds, repeatHz, warnType, designatedIds,
                        mode == ScheduleEditDialog.SendMode.RESEND, etag, CreateScheduleActivity.this);
            }
        };

        scheduleEditDialog.setCallback(callback);
        scheduleEditDialog.show();
    }

    /**
     * Reads the "selectedTime" argument, falling back to the current time. initData uses it as the
     * default start, and the update request sends it.
     */
    private long getSelectedTime() {
        Bundle args = getArgs();

        return args.getLong("selectedTime", new Date().getTime());
    }
}
