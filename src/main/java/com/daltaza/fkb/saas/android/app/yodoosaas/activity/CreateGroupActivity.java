/*
 * Creates a chat group on the server from a name, an introduction and the member list passed in
 * the "newmembers" intent extra. On success it returns the created group to the caller as JSON.
 * The right title button acts as save, and the public checkbox switches the open-invite row's
 * visibility. GroupManager reports back through this class's onSuccess, which leads to
 * onGroupCreated, or through onFailure.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;

/**
 * 创建群组界面
 */
public class CreateGroupActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, HttpRequest.ResponseCallback {
    /** 群名输入框 */
    @FieldIndex(index = R.id.et_group_name)
    private EditText groupNameEditText;
    /** 群描述输入框 */
    @FieldIndex(index = R.id.et_group_introduction)
    private EditText introEditText;
    /** 公开群复选框 */
    @FieldIndex(index = R.id.cb_public)
    private CheckBox publicCheckBox;
    /** 自由加群布局 */
    @FieldIndex(index = R.id.ll_open_invite)
    private LinearLayout openInviteLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);
        setContentView(R.layout.activity_create_group);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.The_new_group_chat);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.button_save);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        publicCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        String name = getText2(groupNameEditText);
        String descri = getText2(introEditText);

        // Only the name is required, and the introduction may be empty.
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.Group_name_cannot_be_empty);
            return;
        }

        // getStringArray returns null when the extra is missing, and that value is passed on
        // unchanged.
        String[] members = getIntentBundle().getStringArray("newmembers");
        // The logged-in user's id is sent as the creator.
        int currentId = DaltazaApplication.getInstance().getCurrentUser().getId();

        // The dialog is closed by dismissProgress in both onSuccess and onFailure.
        Progress dialog = showProgress(context, R.string.lable_creating);
        dialog.show();

        GroupManager.getInstance(context).createGroupOnServer(currentId, name,
                descri, members, this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking public hides the open-invite row with INVISIBLE, so it keeps its space in the
        // layout.
        openInviteLayout.setVisibility(isChecked ? View.INVISIBLE
                : View.VISIBLE);
    }

    public void onGroupCreated(Group group) {
        dismissProgress();
        Intent data = new Intent();
        // The caller gets the group as a JSON string under "group" and must parse it back.
        String s = JsonUtils.toJson(group);
        data.putExtra("group", s);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onSuccess(Object obj) {
        onGroupCreated((Group) obj);
    }

    @Override
    public void onFailure(int code, String msg) {
        // On failure the screen stays open, so the user can retry.
        dismissProgress();
    }

}
