/*
 * Shows one schedule and lets the current user act on it, reloading from the server after each
 * change. initData reads the extras and draws at once if the passed JSON has a name. loadSchedule
 * then fetches the occurrence at selectedTime, and onSuccess replaces schedule and redraws.
 * showSchedule picks the visible buttons from the creator id, the user's own ScheduleUser entry
 * and the extras. Confirming, declining, or a RESULT_OK from the editor or conflict screen sets
 * changed, which finish turns into RESULT_OK; quitting returns RESULT_OK directly.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ScheduleUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ScheduleOperationDialog;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One schedule (one occurrence of a repeating one): its details, participants and attachments.
 * Its creator edits it; a participant confirms or declines it, quits it, or chats with the others.
 * Extras: "schedule" (JSON, at least the id), "userSchedule" (a colleague's, read only),
 * "fromConflict" (opened from the conflict list), "selectedTime" (the occurrence, ms; 0 for the
 * first). Answers RESULT_OK when the schedule changed, or 65 with the conflicting schedule to open.
 */
public class ScheduleDetailActivity extends BaseActivity implements View.OnClickListener,
        HttpRequest.HttpCallback<Schedule>, ScheduleOperationDialog.Listener, DialogInterface.OnClickListener {

    /** Which occurrences of a repeating schedule a change applies to. */
    public enum ScheduleUpdateScope {
        /**
         * Passed to quitSchedule, and delivered by ScheduleOperationDialog's two options.
         */
        Currtent, CurrtentAndAfter
    }

    @FieldIndex(index = R.id.tv_title)
    private TextView titleText;
    @FieldIndex(index = R.id.tv_time)
    private TextView timeText;
    @FieldIndex(index = R.id.tv_repeat)
    private TextView repeatText;
    @FieldIndex(index = R.id.tv_notify)
    private TextView notifyText;
    @FieldIndex(index = R.id.tv_address)
    private TextView addressText;
    @FieldIndex(index = R.id.tv_content)
    private TextView contentText;
    @FieldIndex(index = R.id.tv_promoter)
    private TextView promoterText;
    @FieldIndex(index = R.id.tv_participants)
    private TextView participantsText;
    @FieldIndex(index = R.id.ll_join_people)
    private LinearLayout joinPeopleLayout;
    @FieldIndex(index = R.id.tv_enclosure)
    private TextView enclosureText;
    @FieldIndex(index = R.id.tv_time_conflict)
    private TextView conflictText;
    @FieldIndex(index = R.id.ll_confirm)
    private View confirmLayout;
    @FieldIndex(index = R.id.btn_chat)
    private View chatButton;
    @FieldIndex(index = R.id.btn_quit)
    private View quitButton;

    private Schedule schedule;
    /**
     * changed records that this screen caused a change, and finish reads it.
     */
    private boolean userSchedule, fromConflict, changed;
    /** The occurrence shown (theSameTime of the requests). */
    private long selectedTime;
    /**
     * Compared with the schedule's creator id and with each participant's user id.
     */
    private int myId;
    private ScheduleOperationDialog quitDialog;
    private IOSDialog quitConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        quitDialog = new ScheduleOperationDialog(this);
        quitConfirmDialog = new IOSDialog(context);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_schedule_detail);
        setBackText(R.string.back);
        quitDialog.setTitle(R.string.title_quit_schedule);
        quitDialog.setFirstOption(R.string.btn_quit_current);
        quitDialog.setSecondOption(R.string.btn_quit_current_after);
        quitConfirmDialog.setMessage(R.string.lable_you_sure_quit_schedule);
        quitConfirmDialog.setPositiveButton(R.string.btn_sure, this);
        quitConfirmDialog.setNegativeButton(R.string.btn_cancel, null);

        Bundle args = getArgs();
        schedule = JsonUtils.fromJson(args.getString("schedule"), Schedule.class);
        userSchedule = args.getBoolean("userSchedule", false);
        fromConflict = args.getBoolean("fromConflict", false);
        selectedTime = args.getLong("selectedTime", 0L);
        // The extras are read before the null check, so a missing or unreadable "schedule" closes
        // the screen without a result.
        if (schedule == null) {
            finish();
            return;
        }
        // 0 means the first occurrence, which is taken as the schedule's start date.
        if (selectedTime == 0) {
            selectedTime = schedule.getStartDate();
        }
        myId = UserRepository.getInstance(context).getCurrentUser().getId();
        // A name in the passed JSON means there is enough to draw before the fetch; a bare id
        // waits for the server.
        if (schedule.getName() != null) {
            showSchedule();
        }
        loadSchedule();
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        quitDialog.setListener(this);
    }

    private void loadSchedule() {
        DaltazaApi.getInstance(context).getSchedule(schedule.getId(), selectedTime, this);
    }

    /**
     * Only the getSchedule request reports here; other requests use their own callbacks, which
     * pass failures on to onFailure.
     */
    @Override
    public void onSuccess(Schedule result) {
        schedule = result;
        showSchedule();
    }

    /**
     * Also handles failures from quitting and from changeCallback. An empty message shows nothing.
     */
    @Override
    public void onFailure(int errorCode, String message) {
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }

    private void showSchedule() {
        UserRepository users = UserRepository.getInstance(context);
        boolean allDay = schedule.getAllDay() == CommonConstants.AllDayFlag.ALL_DAY.getCode();
        titleText.setText(schedule.getName());
        Date start = new Date(schedule.getStartDate()), end = new Date(schedule.getEndDate());
        // All-day schedules show dates only; others show times to the minute.
        if (allDay) {
            timeText.setText(getString(R.string.lable_meeting_time, CommonConstants.dateFormat.format(start),
                    CommonConstants.dateFormat.format(end)));
        } else {
            timeText.setText(getString(R.string.lable_meeting_time, CommonConstants.minuteFormat.format(start),
                    CommonConstants.minuteFormat.format(end)));
        }
        repeatText.setText(RepeatSetActivity.describe(this, schedule));
        String[] notifies = getResources().getStringArray(R.array.notifies);
        int warn = schedule.getWarn();
        // A warn value outside the array, such as -1, shows the first entry.
        notifyText.setText(notifies[warn >= 0 && warn < notifies.length ? warn : 0]);
        addressText.setText(schedule.getAddress());
        contentText.setText(schedule.getContent());
        User promoter = users.getUserByChatId(schedule.getUserId());
        // Shows the remark if there is one, otherwise the nickname; an unknown promoter leaves the
        // text empty.
        promoterText.setText(promoter == null ? null : promoter.getRemark() != null ? promoter.getRemark() : promoter.getNickname());

        List<String> chatIds = new ArrayList<>();
        List<ScheduleUser> scheduleUsers = schedule.getScheduleUsers();
        ScheduleUser me = null;
        if (scheduleUsers != null) {
            for (ScheduleUser su : scheduleUsers) {
                // The user's own ScheduleUser entry is found among the participants; it stays null
                // if the user is not one of them.
                chatIds.add(users.makeChatId(su.getUserId()));
                if (su.getUserId() == myId) {
                    me = su;
                }
            }
        }
        participantsText.setText(chatIds.isEmpty() ? null : getString(R.string.lable_total_user, chatIds.size()));
        showUsers(chatIds, joinPeopleLayout);
        enclosureText.setText(TextUtils.isEmpty(schedule.getFiles()) ? null : getString(R.string.lable_look));

        // readOnly is set for a colleague's schedule, or when the user is neither the creator nor
        // a participant.
        boolean mine = schedule.getUserId() == myId;
        boolean readOnly = userSchedule || (!mine && me == null);
        // The edit button shows only for the creator, and not in the colleague view.
        getRightButton().setVisibility(mine && !userSchedule ? View.VISIBLE : View.GONE);
        getRightButton().setText(R.string.btn_edit);
        conflictText.setVisibility(schedule.isConflict() && !fromConflict && !readOnly ? View.VISIBLE : View.GONE);
        // Status 0 (pending) shows confirm and decline. Status 1 (confirmed) shows quit, but not
        // to the creator. Any other status shows neither.
        confirmLayout.setVisibility(!readOnly && me != null && me.getStatus() == 0 ? View.VISIBLE : View.GONE);
        quitButton.setVisibility(!readOnly && !mine && me != null && me.getStatus() == 1 ? View.VISIBLE : View.GONE);
        chatButton.setVisibility(!readOnly && !chatIds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private boolean isRepeating() {
        return schedule.isRepeat() == CommonConstants.RepeatFlag.REPEAT.getCode();
    }

    @Override
    public void onRightBtnClick(View view) {
        Bundle args = new Bundle();
        args.putString("schedule", JsonUtils.toJson(schedule));
        args.putLong("selectedTime", selectedTime);
        // The editor is request 95; its RESULT_OK triggers a reload in onActivityResult.
        openActivityForResult(CreateScheduleActivity.class, args, 95);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
            case R.id.btn_refuse:
                // Declining sends the CONFLICT status.
                CommonConstants.ScheduleConflictStatus status = v.getId() == R.id.btn_confirm
                        ? CommonConstants.ScheduleConflictStatus.CONFIRM : CommonConstants.ScheduleConflictStatus.CONFLICT;
                DaltazaApi.getInstance(context).confirmSchedule(status, schedule.getId(), changeCallback);
                break;
            case R.id.btn_quit:
                // A repeating schedule asks which occurrences to quit; a single one asks for
                // confirmation and quits only this occurrence.
                if (isRepeating()) {
                    quitDialog.show();
                } else {
                    quitConfirmDialog.show();
                }
                break;
            case R.id.btn_chat:
                // Fetches the group for this occurrence, then opens its group chat by the group's
                // easemob id.
                GroupManager.getInstance(context).fetchScheduleGroup(schedule.getId(), selectedTime,
                        new HttpRequest.HttpCallback<Group>() {
                            @Override
                            public void onSuccess(Group group) {
                                ChatHelper.startChat(context, group.getEasemobId(), EMMessage.ChatType.GroupChat);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                if (!TextUtils.isEmpty(message)) {
                                    showToast(message);
                                }
                            }
                        });
                break;
            case R.id.tv_time_conflict:
                Bundle conflict = new Bundle();
                conflict.putInt("scheduleId", schedule.getId());
                // The conflict list is request 57; its result 65 is passed on in onActivityResult.
                openActivityForResult(ConflictActivity.class, conflict, 57);
                break;
            case R.id.rl_participants:
                List<ScheduleUser> scheduleUsers = schedule.getScheduleUsers();
                if (scheduleUsers == null || scheduleUsers.isEmpty()) {
                    return;
                }
                UserRepository users = UserRepository.getInstance(context);
                List<String> unconfirmed = new ArrayList<>(), confirmed = new ArrayList<>(), refused = new ArrayList<>();
                for (ScheduleUser su : scheduleUsers) {
                    String chatId = users.makeChatId(su.getUserId());
                    (su.getStatus() == 0 ? unconfirmed : su.getStatus() == 1 ? confirmed : refused).add(chatId);
                }
                Bundle join = new Bundle();
                join.putString("promoter", users.makeChatId(schedule.getUserId()));
                join.putStringArray("unconfirm", unconfirmed.toArray(new String[0]));
                join.putStringArray("confirmed", confirmed.toArray(new String[0]));
                join.putStringArray("refused", refused.toArray(new String[0]));
                // The participant list opens read-only.
                join.putBoolean("canEdit", false);
                openActivity(JoinUserActivity.class, join);
                break;
            case R.id.rl_enclosure:
                if (TextUtils.isEmpty(schedule.getFiles())) {
                    return;
                }
                Bundle files = new Bundle();
                files.putString("scheduleFile", schedule.getFiles());
                // The etags go along with the file list to the attachment screen.
                files.putString("etags", schedule.getEtag());
                files.putBoolean("canEdit", false);
                openActivity(EnclosureActivity.class, files);
                break;
            default:
                break;
        }
    }

    /** Quit confirmed for a single (not repeating) schedule. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The quit confirmation's positive button is the only dialog button with this listener;
        // its negative button has none.
        quit(ScheduleUpdateScope.Currtent);
    }

    @Override
    public void onOperationSelected(ScheduleOperationDialog dialog, ScheduleUpdateScope scope) {
        quit(scope);
    }

    private void quit(ScheduleUpdateScope scope) {
        // The quit scope is measured from the occurrence at selectedTime.
        DaltazaApi.getInstance(context).quitSchedule(scope, selectedTime, schedule.getId(), new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Quitting closes the screen with RESULT_OK at once instead of reloading.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                ScheduleDetailActivity.this.onFailure(code, message);
            }
        });
    }

    /** A confirmation or decline was saved: the schedule is shown again as it now stands. */
    private final HttpRequest.HttpCallback<String> changeCallback = new HttpRequest.HttpCallback<String>() {
        @Override
        public void onSuccess(String result) {
            // Reloads so the confirm row and quit button match the new status.
            changed = true;
            loadSchedule();
        }

        @Override
        public void onFailure(int code, String message) {
            ScheduleDetailActivity.this.onFailure(code, message);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 65 with data is passed on to the caller. super.finish bypasses this class's
        // finish, so a pending changed flag cannot overwrite 65 with RESULT_OK.
        if (resultCode == 65 && data != null) {
            // A schedule picked in the conflict list: the caller opens it in place of this one.
            setResult(65, data);
            super.finish();
        } else if (resultCode == RESULT_OK) {
            changed = true;
            loadSchedule();
        }
    }

    @Override
    public void finish() {
        // When nothing changed, any result already set, or the default, stays as it is.
        if (changed) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
