/*
 * Settings screen for one chat, identified by the "easemobId" bundle string: it pins or unpins the
 * chat, clears its history and handles results from pickers. chatId is read in initData and used
 * by the toggle, clear and dialog callbacks. History can be cleared through two routes, the
 * IOSDialog positive button and the ClearRecodeDialog listener, and both end in clearChatRecord.
 * onActivityResult creates a group from picked usernames for request 63, or opens settings for a
 * returned group for 0x4F, and in both cases it closes the open ChatActivity and this screen.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.GroupMemberAdapter2;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ClearRecodeDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ExpandGridView;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class ChatDetailActivity extends BaseActivity implements DialogInterface.OnClickListener, ClearRecodeDialog.ClearRecordListener, ToggleButton.OnToggleChanged {
    private ToggleButton toggleSwitch;
    /**
     * Confirmation dialog whose positive button is handled by onClick(DialogInterface, int). Its
     * cancel button has no listener, so cancelling does nothing.
     */
    private IOSDialog clearDialog;
    private ClearRecodeDialog clearRecordDialog;
    @FieldIndex(index = R.id.gridview)
    private ExpandGridView memberGrid;
    private String chatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toggleSwitch = (ToggleButton) findViewById(R.id.tb_switch);
        // Both dialogs are built here because initData configures clearDialog and initListener
        // registers a listener on clearRecordDialog.
        clearDialog = new IOSDialog(context);
        clearRecordDialog = new ClearRecodeDialog(context);
    }

    @SuppressLint("NewApi")
    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_chat_detail);
        setLeftText(R.string.lable_back);
        chatId = getIntentBundle().getString("easemobId");
        // The switch starts from the stored pin state, so it matches GroupManager before any tap.
        toggleSwitch.setToggle(GroupManager.getInstance(this).isTop(chatId));
        List<String> list = new ArrayList<>();
        // The grid gets a single entry: the chat partner's id, read again from the same bundle key
        // as chatId.
        list.add(getIntentBundle().getString("easemobId"));
        GroupMemberAdapter2 adapter = new GroupMemberAdapter2(this, R.layout.item_user_grid, list, null, 6);
        memberGrid.setAdapter(adapter);
        clearDialog.setMessage(R.string.clear_all_records);
        clearDialog.setNegativeButton(R.string.btn_cancel, null);
        clearDialog.setPositiveButton(R.string.btn_sure, this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        toggleSwitch.setOnToggleChanged(this);
        clearRecordDialog.setClearRecordListener(this);
    }

    @Override
    public void onToggle(View v, boolean isOn) {
        // toggleTop flips the stored state and ignores isOn. Switch and store therefore stay in
        // step only because initData seeded the switch from isTop.
        GroupManager.getInstance(this).toggleTop(chatId);
    }

    /**
     * Handles taps on the clean-records button and the pin row. Tapping the row toggles the switch
     * itself instead of writing the store directly.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clean_recode:
                clearRecordDialog.show(view);
                break;
            case R.id.rl_top:
                toggleSwitch.toggle();
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        clearChatRecord(chatId);
    }

    private void clearChatRecord(String chatId) {
        GroupManager.getInstance(this).clearChatHistory(chatId);
        showToast(R.string.toast_chat_record_clear);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 63:
                if (data != null) {
                    String[] usernames = ContactPicker.getUsernames(data);
                    // The Object overload casts to Group and forwards to the Group overload. That
                    // overload dismisses the progress dialog, finishes any open ChatActivity and
                    // then this screen.
                    HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            onSuccess((Group) result);
                        }

                        public void onSuccess(Group entity) {
                            dismissProgress();
                            if (ChatActivity.instance != null) {
                                ChatActivity.instance.finish();
                            }
                            finish();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // On failure only the progress dialog is dismissed, so the user stays
                            // on this screen.
                            dismissProgress();
                        }
                    };
                    // Progress is shown before the asynchronous create starts, and both callback
                    // outcomes dismiss it.
                    showProgress(context, R.string.lable_creating).show();
                    GroupManager.getInstance(context).createGroup(usernames, callback);
                }
                break;
            case 0x4F:
                if (data != null) {
                    if (ChatActivity.instance != null) {
                        ChatActivity.instance.finish();
                    }
                    // The "group" extra is parsed from JSON, and its easemobId is passed on under
                    // the key "groupId".
                    Group group = JsonUtils.fromJson(data.getStringExtra("group"), Group.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("groupId", group.getEasemobId());
                    openActivity(GroupSetActivity.class, bundle);
                    finish();
                }
                break;
        }
    }


    @Override
    public void onRecordCleared(View v, int i) {
        clearChatRecord(chatId);
    }
}
