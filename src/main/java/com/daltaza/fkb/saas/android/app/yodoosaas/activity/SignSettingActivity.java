/*
 * Loads the organisation's sign-in settings from the server, shows them for editing, and sends
 * them back in one update. initData starts the fetch; orgConfigCallback hands the result to
 * showOrgConfiguration, which fills the views and stores settingId and the two work-time offsets.
 * The two scope menus, the toggle, the time page and the colleague chooser then change that state,
 * with onActivityResult taking the results of the time page and the chooser. saveSetting reads the
 * view texts back, strips the metre suffix and posts them with userIdMaps. saveButton and both
 * menus are created in initView, so initData and initListener need initView to have run first.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.AttendanceApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.OrgConfiguration;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.ui.SelectListCenterMenu;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到配置
 */
public class SignSettingActivity extends BaseActivity {

    @FieldIndex(index = R.id.rl_sign_work_time_location)
    private RelativeLayout workTimeLocationLayout;

    @FieldIndex(index = R.id.rl_sign_work_time_setting)
    private RelativeLayout workTimeSettingLayout;

    @FieldIndex(index = R.id.tv_sign_attendanceScope)
    private TextView attendanceScopeText;

    @FieldIndex(index = R.id.tb_allow_sign_set_location)
    private ToggleButton locationToggle;

    @FieldIndex(index = R.id.tv_sign_fineTuningScope)
    private TextView fineTuningScopeText;

    @FieldIndex(index = R.id.tv_set_check_man)
    private TextView checkManText;

    @FieldIndex(index = R.id.rl_sign_punch_card_scope)
    private RelativeLayout punchCardScopeLayout;

    @FieldIndex(index = R.id.rl_sign_allow_scope)
    private RelativeLayout allowScopeLayout;
    @FieldIndex(index = R.id.rl_sign_watch_signed_people)
    private RelativeLayout watchSignedPeopleLayout;
    @FieldIndex(index = R.id.rl_sign_remark)
    private RelativeLayout remarkLayout;

    /**
     * Used for both the configuration fetch and the save request.
     */
    private AttendanceApi orgSettingApi;

    /**
     * One map per chosen member, holding only the key "userId" with the numeric id. It is rebuilt
     * each time the chooser returns and is sent unchanged on save, so it stays an empty list if
     * the chooser was never used.
     */
    private List<Map<String, Integer>> userIdMaps = new ArrayList<>();

    /**
     * 整体保存按钮
     */
    private Button saveButton;

    private SelectListCenterMenu punchCardMenu;
    private SelectListCenterMenu allowScopeMenu;
    /**
     * Set only by a successful fetch. Until then the location row starts another fetch instead of
     * opening its page.
     */
    private String settingId;

    /**
     * Applied to a scope text once the user picks from its menu.
     */
    private int checkedTextColor;

    /**
     * Static, so it is shared by all instances and kept between openings. It holds ids in the form
     * "[12],[34]" and keeps its old value when a chooser result has no id longer than four
     * characters.
     */
    private static String memberIdsText = "";

    /**
     * Chat ids that the chooser shows as already checked. They start as the passed viewers minus
     * the admins and are replaced by each chooser result.
     */
    private String[] oldMembers;

    // 签到时间配置
    private float goWorkAheadTime;
    /**
     * Filled from the server configuration, overwritten by the time settings page, and sent on
     * save.
     */
    private float offWorkLaterTime;

    // 选中同事的昵称
    private ArrayList<String> nicknames;
    // 传过来的之前查看人数据
    private ArrayList<Integer> allCheckedIds;
    // 传过来的之前管理员数据
    private ArrayList<Integer> adminIds;

    /**
     * Tells a chooser result apart from the time page, which uses request code 1.
     */
    private int memberRequestCode = 3;

    /**
     * Admin chat ids. They are removed from oldMembers and passed, minus the current user, to the
     * chooser as "signOutSide".
     */
    private List<String> chatIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_setting);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.sign_title_sign_setting);
        showBackButton(R.string.sign_btn_back);
        // The title bar's right button serves as the save button. Both fetch callbacks set it
        // visible.
        saveButton = getRightButton();
        saveButton.setText(R.string.sign_save);
        punchCardMenu = new SelectListCenterMenu(context);
        // Both menus are given the same sign_card_round items in initData, so they offer the same
        // choices.
        allowScopeMenu = new SelectListCenterMenu(context);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        orgSettingApi = AttendanceApi.getInstance(this);
        // The response comes back through orgConfigCallback, not as a return value.
        loadOrgSetting();
        adminIds = getBundle().getIntegerArrayList("admin_ids");
        allCheckedIds = getBundle().getIntegerArrayList("all_checked_ids");
        // Must run after adminIds and allCheckedIds are read above, because it builds chatIds and
        // oldMembers from them.
        resolveOldMembers();
        punchCardMenu.setItems(R.array.sign_card_round);
        allowScopeMenu.setItems(R.array.sign_card_round);
        checkedTextColor = getResources().getColor(R.color.item_have_select);
    }

    /**
     * Turns each admin id into "chat"+id (adminIds [7] gives ["chat7"]) and each viewer id into a
     * chat id through makeChatId. It then removes the admin ids from the viewer list. A viewer is
     * dropped only when makeChatId returns exactly the "chat"+id string. Null or empty lists leave
     * both results empty.
     */
    private void resolveOldMembers() {
        UserRepository userRepository = UserRepository.getInstance(context);
        List<String> chatIdsTemp = new ArrayList<>();
        chatIds = new ArrayList<>();
        if (allCheckedIds != null && allCheckedIds.size() > 0) {
            for (int i = 0; i < allCheckedIds.size(); i++) {
                chatIdsTemp.add(userRepository.makeChatId(allCheckedIds.get(i)));
            }
        }


        if (adminIds != null && adminIds.size() > 0) {
            for (int i = 0; i < adminIds.size(); i++) {
                String adminUserId = String.valueOf(adminIds.get(i));
                String adminChatId = "chat" + adminUserId;
                chatIds.add(adminChatId);
            }
        }
        chatIdsTemp.removeAll(chatIds);
        oldMembers = chatIdsTemp.toArray(new String[0]);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // 按钮点击改变背景和状态
        locationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the toggle on or off also enables or disables the allowed-scope row, so
                // its menu can only open while fine-tuning is on.
                if (locationToggle.isToggleOn()) {
                    locationToggle.toggleOff();
                    allowScopeLayout.setClickable(false);
                    allowScopeLayout.setFocusable(false);
                } else {
                    locationToggle.toggleOn();
                    allowScopeLayout.setClickable(true);
                    allowScopeLayout.setFocusable(true);
                }
            }
        });
        // 定位位置信息
        workTimeLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        // 此处跳转到设置位置信息页面，要求传settingId到设置位置信息界面
        if (TextUtils.isEmpty(settingId)) {
            loadOrgSetting();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("settingId", settingId);
        openActivity(SignWorkLocationActivity.class, bundle);
            }
        });
        // 上下班时间设置
        workTimeSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The current offsets are passed in so the time page starts from them. Its result
                // comes back with request code 1.
                bundle.putBoolean("isAdmin", true);
                bundle.putFloat("goWorkAheadTime", goWorkAheadTime);
                bundle.putFloat("offWorkLaterTime", offWorkLaterTime);
                openActivityForResult(SignAttendanceTimeSettingActivity.class, bundle, 1);
            }
        });
        // 保存
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断 整体网络是否已经连通，如果连通则进行保存的动作，否则弹toast
                if (SignUtils.isNetworkAvailable(SignSettingActivity.this)) {
                    //保存网络连通 整体配置
                    saveSetting();
                } else {
                    showToast(R.string.sign_toast_int_fail);
                }
            }
        });

        punchCardScopeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                punchCardMenu.show();
            }
        });

        allowScopeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allowScopeMenu.show();
            }
        });

        punchCardMenu.setOnItemSelectListener(new SelectListCenterMenu.OnItemSelectListener() {
            @Override
            public void onItemSelected(SelectListCenterMenu menu, int tag) {
                // tag is the index of the picked item. The chosen text, metre suffix included, is
                // what saveSetting later parses.
                String text = menu.getItem(tag);
                // 设置text
                attendanceScopeText.setText(text);
                attendanceScopeText.setTextColor(checkedTextColor);
                punchCardMenu.dismiss();
            }
        });

        allowScopeMenu.setOnItemSelectListener(new SelectListCenterMenu.OnItemSelectListener() {
            @Override
            public void onItemSelected(SelectListCenterMenu menu, int tag) {
                String text = menu.getItem(tag);
                fineTuningScopeText.setText(text);
                fineTuningScopeText.setTextColor(checkedTextColor);
                allowScopeMenu.dismiss();
            }
        });

        watchSignedPeopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(SignRemarkActivity.class);
            }
        });

        remarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Admins are offered to the chooser as a separate list with the current user
                // removed, and the non-admin viewers are pre-checked.
                bundle.putStringArray("signOutSide", SignUtils.excludeCurrentUser(chatIds.toArray(new String[0]), context));
                bundle.putStringArray("oldmembers", oldMembers);
                openActivityForResult(ChooseColleaguesActivity.class, bundle, memberRequestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child activity can return no Intent. Both result branches below need one.
        if (data == null) {
            return;
        }
        //获取选择返回的集合 newmembers
        if (requestCode == memberRequestCode && resultCode == RESULT_OK) {
            oldMembers = data.getStringArrayExtra("newmembers");
            // 清空容器
            userIdMaps.clear();

            if (oldMembers == null || oldMembers.length == 0) {
                checkManText.setText("");
                return;
            }

            List<String> list_str = new ArrayList<String>(Arrays.asList(oldMembers));
            String[] memberIds = new String[list_str.size()];
            for (int i = 0; i < memberIds.length; i++) {
                memberIds[i] = list_str.get(i);
                HashMap<String, Integer> singleData = new HashMap<String, Integer>();
                // Each returned id must be a four-character prefix followed by digits, or parseInt
                // throws. For example, "chat42" becomes userId 42.
                singleData.put("userId", Integer.parseInt(memberIds[i].substring(4, memberIds[i].length())));
                userIdMaps.add(singleData);
            }

            ArrayList<String> checkedIds = new ArrayList<String>();
            for (String memberId : memberIds) {
                if (memberId.length() > 4) {
                    checkedIds.add(memberId.substring(4, memberId.length()));
                }
            }
            // Builds "[42],[57]," and then cuts at the last comma, which gives "[42],[57]".
            StringBuilder builder = new StringBuilder();
            for (String memberId : checkedIds) {
                builder.append("[");
                builder.append(memberId);
                builder.append("]");
                builder.append(",");
            }

            if (builder.length() > 0) {
                memberIdsText = builder.substring(0, builder.lastIndexOf(","));
            }

            StringBuilder stringBuilder = new StringBuilder();
            nicknames = new ArrayList<String>();
            User currentUser = UserRepository.getInstance(getApplicationContext()).getCurrentUser();
            // The current user is skipped by comparing against their easemob id. Only array
            // positions 0 to 2 add to the visible text, so if the current user is among the first
            // three, fewer names appear there. Every other member still goes into nicknames.
            for (int i = 0; i < memberIds.length; i++) {
                User mMember = UserRepository.getInstance(SignSettingActivity.this).getUser(memberIds[i]);
                if (!memberIds[i].equals(currentUser.getEasemobId())) {
                    if (i < 3) {
                        stringBuilder.append(mMember.getNickname());
                        stringBuilder.append(",");
                    }
                    nicknames.add(mMember.getNickname());
                    Log.i("test", mMember.getNickname());
                }
            }
            if (nicknames.size() > 3) {
                String nickNameText = "";
                // With more than three names, text longer than 10 characters is cut to 7 and
                // followed by "...". For example, "Amy,Bob,Cy," has 11 characters and becomes
                // "Amy,Bob...". The count appended is list_str.size(), which includes the current
                // user if they were chosen.
                if (stringBuilder.length() > 10) {
                    stringBuilder.setLength(7);
                    nickNameText = stringBuilder.append("...").append(getString(R.string.lable_etc) + list_str.size() + getString(R.string.lable_person)).toString();
                } else {
                    CharSequence format = stringBuilder.toString().subSequence(0, stringBuilder.lastIndexOf(","));
                    nickNameText = format + getString(R.string.lable_etc) + list_str.size() + getString(R.string.lable_person);
                }
                checkManText.setText(nickNameText);
                checkManText.setTextColor(Color.BLACK);
            } else {
                // With three or fewer names, the trailing comma is dropped. If only the current
                // user was chosen, the builder is empty and the text is cleared.
                CharSequence format = stringBuilder.lastIndexOf(",") < 0 ? "" : stringBuilder.toString().subSequence(0, stringBuilder.lastIndexOf(","));
                checkManText.setText(format);
                checkManText.setTextColor(Color.BLACK);
            }
        }

        // 时间设置页面 得到早晚时间
        if (requestCode == 1 && resultCode == 1 && data != null) {
            goWorkAheadTime = data.getFloatExtra("goWorkAheadTime", 0);
            offWorkLaterTime = data.getFloatExtra("offWorkLaterTime", 0);
        }
    }

    // 加载签到设置信息
    private void loadOrgSetting() {
        orgSettingApi.fetchOrgConfiguration("orgSetting/queryOrgSetting", orgConfigCallback);
    }

    private HttpRequest.ResponseCallback<OrgConfiguration> orgConfigCallback = new HttpRequest.ResponseCallback<OrgConfiguration>() {
        @Override
        public void onSuccess(OrgConfiguration entity) {
            showOrgConfiguration(entity);
        }

        @Override
        public void onFailure(int code, String message) {
            // Only logs. settingId stays unset and the fields keep their layout defaults, but the
            // save button is still shown.
            Log.i("xmh", "getOrgConfiguration:" + code + message);
            saveButton.setVisibility(View.VISIBLE);
        }
    };


    public void showOrgConfiguration(OrgConfiguration orgConfiguration) {
        saveButton.setVisibility(View.VISIBLE);
        // The metre label is appended for display, and saveSetting removes it again before
        // sending. The emptiness check below uses the raw server value, so a missing scope shows
        // the default text.
        String attendanceScope = orgConfiguration.getAttendanceScope() + getString(R.string.sign_lable_metre);
        int fineTuning = orgConfiguration.getFineTuning();
        String fineTuningScope = orgConfiguration.getFineTuningScope() + getString(R.string.sign_lable_metre);

        String nominator = orgConfiguration.getNominator();
        settingId = orgConfiguration.getId();

        // 签到时间配置
        goWorkAheadTime = orgConfiguration.goWorkAheadTime;
        offWorkLaterTime = orgConfiguration.offWorkLaterTime;

        if (TextUtils.isEmpty(orgConfiguration.getAttendanceScope())) {
            attendanceScopeText.setText(getString(R.string.sign_lable_default_metre));
        } else {
            attendanceScopeText.setText(attendanceScope);
        }
        // Only 1 means fine-tuning is enabled. Any other value switches it off and makes the
        // allowed-scope row unclickable.
        if (fineTuning == 1) {
            // 启用
            locationToggle.toggleOn();
            allowScopeLayout.setClickable(true);
            allowScopeLayout.setFocusable(true);
        } else {
            // 关闭
            locationToggle.toggleOff();
            allowScopeLayout.setClickable(false);
            allowScopeLayout.setFocusable(false);
        }

        if (nominator == null) {
            checkManText.setText(getString(R.string.hint_please_choose));
        }

        if ("".equals(fineTuningScope)) {
            fineTuningScopeText.setText(getString(R.string.sign_lable_one_metre));
        } else {
            fineTuningScopeText.setText(fineTuningScope);
        }

        // Runs last and always overwrites checkManText, replacing the placeholder set for a null
        // nominator.
        String names = SignUtils.buildUserNames(orgConfiguration.getUserState(), context);
        checkManText.setText(names);
    }

    /**
     * 整体保存辅助方法--配置页整体保存
     */
    private void saveSetting() {
        String settingStr = getTextString(attendanceScopeText);
        String attendanceScope = null;
        if (!TextUtils.isEmpty(settingStr)) {
            attendanceScope = settingStr.substring(0, settingStr.lastIndexOf(
                    getString(R.string.sign_lable_metre)));
        }

        // 微调开关状态
        int fineTuning;
        // Encodes the toggle as 1 for on and 2 for off. showOrgConfiguration treats any value
        // other than 1 as off.
        fineTuning = locationToggle.isToggleOn() ? 1 : 2;

        String fineTuningStr = getTextString(fineTuningScopeText);
        String fineTuningScope = null;
        if (!TextUtils.isEmpty(fineTuningStr)) {
            fineTuningScope = fineTuningStr.substring(0, fineTuningStr.lastIndexOf(
                    getString(R.string.sign_lable_metre)));
        }


        logDebug("save data=======");
        orgSettingApi.updateAttendanceSetting("orgSetting/updateSetting", settingId,
                attendanceScope, fineTuning, fineTuningScope, goWorkAheadTime, offWorkLaterTime, userIdMaps, saveCallback);
    }

    /**
     * 整体保存
     */
    private HttpRequest.ResponseCallback<String> saveCallback = new HttpRequest.ResponseCallback<String>() {
        @Override
        public void onSuccess(String entity) {
            onSaveSuccess(entity);
        }

        @Override
        public void onFailure(int code, String message) {
            // On failure the screen stays open with the user's edits, so saving can be retried.
            showToast(R.string.save_fail);
            Log.i("xmh", "getModificationSignSetting:" + code + message);
        }
    };

    public void onSaveSuccess(String data) {
        showToast(R.string.save_success);
        // The activity closes only after the server accepts the update.
        finish();
    }

}
