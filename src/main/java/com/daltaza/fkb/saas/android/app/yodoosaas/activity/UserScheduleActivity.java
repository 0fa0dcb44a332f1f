/*
 * Shows the schedules of other users, on top of ScheduleActivity's month view. initData asks the
 * server for the followed users, and seeUsersCallback turns them into two chat-id arrays, one of
 * all ids and one of the current selection, then calls onRefresh to load their schedules for
 * currentMonthKey. If nothing is followed yet, a contact picker opens under request 63, and the
 * chosen ids are sent to createSeeUsers through the same callback. The selection dialog narrows
 * the view to one user, or to null for everyone.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.BaseConfig;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.MySchedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SeeUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.UserSelectDialog;

import java.util.List;

/**
 * 　Description:查看他人排班表
 */

public class UserScheduleActivity extends ScheduleActivity implements UserSelectDialog.UserSelectListener {

    /**
     * 被选中的用户的环信id集合
     */
    private String[] selectedEasemobIds;
    /**
     * 所有用户的环信id集合
     */
    private String[] allEasemobIds;
    /**
     * 用户选择对话框
     */
    private UserSelectDialog userSelectDialog;
    /**
     * 是否点击了右侧按钮
     */
    private boolean rightClicked;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        userSelectDialog = new UserSelectDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.title_user_schedule);
        setBackText(R.string.back);
        getRightImageButton().setImageResource(R.drawable.btn_user_schedule);
        //隐藏导航栏
        findViewById(R.id.ll_nav_bar).setVisibility(View.GONE);
        //查询关注的用户
        DaltazaApi.getInstance(context).querySeeUsers(seeUsersCallback);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        userSelectDialog.setUserSelectListener(this);
    }

    @Override
    public void onRightIbClick(View v) {
        // Set before any check, so coming back from a picker launched here never closes the
        // screen, even if nothing was picked.
        rightClicked = true;
        // With no followed users there is nothing for the dialog to offer, so the picker opens
        // instead.
        if (selectedEasemobIds == null || selectedEasemobIds.length == 0
                || allEasemobIds == null || allEasemobIds.length == 0) {
            showToast(R.string.toast_not_schedule_none_prompt);
            ContactPicker.pickUsers(context, 63);
            return;
        }
        userSelectDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回码
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 63:
                    String[] result = ContactPicker.getSelectedIds(data);
                    if (result != null && result.length > 0) {
                        //选择了联系人
                        selectedEasemobIds = result;
                        //创建查看成员
                        DaltazaApi.getInstance(context).createSeeUsers(selectedEasemobIds, seeUsersCallback);
                    } else {
                        //没有选择（请重新选择）
                        showToast(R.string.toast_schedule_none_prompt);
                    }
                    break;
            }
        }
        //未选择
        if ((selectedEasemobIds == null || selectedEasemobIds.length == 0)
                && (allEasemobIds == null || allEasemobIds.length == 0)
                && !rightClicked) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Null until the followed users have loaded, so an earlier refresh does nothing.
        if (selectedEasemobIds == null) {
            return;
        }
        // One selected id titles the screen with that user's remark, while several ids use the
        // generic title.
        if (selectedEasemobIds.length == 1) {
            setUserTitle(UserRepository.getInstance(this).getUser(selectedEasemobIds[0]));
        } else {
            setUserTitle((User) null);
        }
        // Passes this screen as the callback, so the reply reaches the onSuccess and onFailure
        // overrides below.
        DaltazaApi.getInstance(context).getUsersSchedules(selectedEasemobIds, currentMonthKey, this);
    }

    @Override
    public void onSuccess(Object object) {
        // Hiding the loading view comes after the parent's handling on both paths.
        super.onSuccess(object);
        //隐藏加载框
        hideLoading();
    }

    @Override
    public void onFailure(int code, String message) {
        super.onFailure(code, message);
        //隐藏加载框
        hideLoading();
    }

    /**
     * 关注的用户加载完成
     */
    private HttpRequest.HttpCallback<List<SeeUser>> seeUsersCallback = new HttpRequest.HttpCallback<List<SeeUser>>() {
        @Override
        public void onSuccess(List<SeeUser> object) {
            onSeeUsersLoaded(object);
        }

        // Both arrays start with the same ids, so the initial view shows everyone. Each SeeUser's
        // numeric id is mapped to a chat id through the local repository, so a local record must
        // exist for each one.
        public void onSeeUsersLoaded(List<SeeUser> list) {
            //遍历SeeUser列表，获取用户id列表
            selectedEasemobIds = new String[list.size()];
            allEasemobIds = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                SeeUser seeUser = list.get(i);
                int userId = seeUser.getSeeUserId();
                String easemobId = UserRepository.getInstance(context).getUserByChatId(userId).getEasemobId();
                selectedEasemobIds[i] = easemobId;
                allEasemobIds[i] = easemobId;
            }
            //更新可选数组
            userSelectDialog.setEasemobIds(allEasemobIds);
            //获取用户行程
            onRefresh();
        }

        @Override
        public void onFailure(int code, String message) {
            // Code 1004 starts the picker under 63. Any other code shows its mapped message, or a
            // generic one when no mapping exists.
            if (code == 1004) {
                ContactPicker.pickUsers(context, 63);
            } else {
                message = BaseConfig.ErrorMessages.getMessage(code);
                if (message != null) {
                    showToast(message);
                } else {
                    showToast(R.string.izhuo_toast_unknown_exception);
                }
            }
        }
    };

    @Override
    public void onUserSelected(User user) {
        //更新选择的编号集合
        if (user == null) {
            // A null user selects everyone, and the same array object as allEasemobIds is reused.
            selectedEasemobIds = allEasemobIds;
        } else {
            selectedEasemobIds = new String[]{user.getEasemobId()};
        }
        onRefresh();
    }

    /**
     * 设置标题
     */
    private void setUserTitle(User user) {
        if (user == null) {
            // super.setTitle is called directly to set the title text.
            super.setTitle(R.string.title_user_schedule);
        } else {
            super.setTitle(getString(R.string.title_someone_schedule, user.getRemark()));
        }
    }
}
