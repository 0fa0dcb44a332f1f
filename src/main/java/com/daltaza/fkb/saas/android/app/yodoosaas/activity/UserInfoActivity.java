/*
 * Shows one contact's profile, keyed by the chat id passed in the launching bundle. initData reads
 * the local user record, sets up the title bar and requests fresh data from the server; the reply
 * arrives in onSuccess, which fills every view through showUser. A single bottom menu is shared by
 * the phone row, the email row and the right title button, and onMenuItemClick picks the action
 * from the view that opened it plus the tapped item. The remark editor and the contact picker
 * report back through onActivityResult, with request codes 4082 and 4083. Declined permissions
 * come back through onRequestPermissionsResult, with codes 53 and 54.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.BottomMenu;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.EditDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;

/**
 * Description 用户信息界面
 */

public class UserInfoActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener, HttpRequest.HttpCallback<User>, BottomMenu.BottomMenuListener {

    /**
     * Holds the most recently created screen. It is set in onCreate and cleared in onDestroy.
     */
    public static UserInfoActivity instance;

    /**
     * 用户名
     */
    @FieldIndex(index = R.id.tv_name)
    private TextView nameText;
    /**
     * 手机号码
     */
    @FieldIndex(index = R.id.tv_phone)
    private TextView phoneText;
    /**
     * 邮箱
     */
    @FieldIndex(index = R.id.tv_email)
    private TextView emailText;
    /**
     * 昵称
     */
    @FieldIndex(index = R.id.tv_nickname)
    private TextView nicknameText;
    /**
     * 备注名
     */
    @FieldIndex(index = R.id.tv_remark)
    private TextView remarkText;
    /**
     * 部门
     */
    @FieldIndex(index = R.id.tv_department)
    private TextView departmentText;
    /**
     * 职位
     */
    @FieldIndex(index = R.id.tv_position)
    private TextView positionText;
    /**
     * 聊天
     */
    @FieldIndex(index = R.id.btn_chat)
    private LinearLayout chatButton;
    /**
     * 头像
     */
    @FieldIndex(index = R.id.iv_avatar)
    private ImageView avatarImage;

    /**
     * 聊天按钮布局
     */
    @FieldIndex(index = R.id.ll_chat)
    private View chatLayout;

    /**
     * 编辑对话框
     */
    private EditDialog editDialog;
    /**
     * 底部拉窗菜单
     */
    private BottomMenu bottomMenu;

    /**
     * IOS风格的对话框
     */
    private IOSDialog iosDialog;

    /**
     * Chat id of the shown user, read from the bundle in initData. It is the key for every
     * UserRepository lookup here, and onNewIntent compares against it.
     */
    private String easemobId;

    /**
     * Remark from the latest server result, set in showUser. It prefills the remark editor opened
     * from the menu.
     */
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A newer screen replaces the static reference, so it always points at the most recently
        // created one.
        instance = this;
        setContentView(R.layout.activity_user_info);
    }

    @Override
    protected void onDestroy() {
        // Only clears the reference if it still points here, so destroying an older screen does
        // not wipe a newer one's reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // initView must run before initData and initListener, because both use the menu and
        // dialogs created here.
        bottomMenu = new BottomMenu(this);
        editDialog = new EditDialog(context);
        iosDialog = new IOSDialog(context);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The right button opens the menu: send this card to a chat, set a remark.
        getRightButton().setText(R.string.btn_more);
        showRightButton(true);
        setBackText(R.string.lable_back);
        easemobId = getBundle().getString("easemobId");
        UserRepository instance = UserRepository.getInstance(context);
        User user = instance.getUser(easemobId);
        // A local record must exist for easemobId, because its fields are read here with no null
        // check.
        log("mEasemobId====" + easemobId + "====" + user.getStatus() + "====" + user.getMobile() + "===" + user.getId());
        // On your own profile the chat layout is hidden and the button disabled.
        boolean isMe = TextUtils.equals(easemobId, instance.getCurrentUserName());
        // Comparing with the logged-in name means a user opening their own card can't start a chat
        // with themselves.
        chatButton.setEnabled(!isMe);
        chatLayout.setVisibility(isMe ? View.GONE : View.VISIBLE);

        String userId = "" + user.getId();
        // The server reply goes to this screen's onSuccess(User), which redraws every field
        // through showUser.
        DaltazaApi.getInstance(this).getUserInfo(true, TextUtils.isEmpty(userId) ? easemobId : userId, this);
        // Cancel buttons get a null listener. Both confirm buttons route to
        // onClick(DialogInterface, int), which tells the dialogs apart by identity.
        iosDialog.setNegativeButton(R.string.btn_cancel, null);
        iosDialog.setPositiveButton(R.string.btn_sure, this);
        editDialog.setNegativeButton(R.string.btn_cancel, null);
        editDialog.setPositiveButton(R.string.btn_sure, this);
    }

    @Override
    public void onSuccess(User object) {
        showUser(object);
    }

    @Override
    public void onFailure(int code, String message) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        bottomMenu.setBottomMenuListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 53 matches the one given to callPhone and 54 the one given to addContact. When
        // permission is granted, the same action is retried.
        if (requestCode == 53) {
            if (!NetworkUtils.isPermissionGranted(grantResults)) {
                showToast(R.string.toast_not_permission);
            } else {
                NetworkUtils.callPhone(getTextString(phoneText), context, 53);
            }
        } else if (requestCode == 54) {
            if (!NetworkUtils.isPermissionGranted(grantResults)) {
                //请求权限不通过
                showToast(R.string.toast_not_permission);
            } else {
                // Replays the confirmation of the add-to-contacts dialog, which calls addContact
                // again now that permission is granted.
                onClick(iosDialog, DialogInterface.BUTTON_POSITIVE);
            }
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // The right button fills the menu from a string array, while the phone and email rows set
        // the two items one at a time before showing it.
        bottomMenu.setItems(R.array.user_info_more);
        bottomMenu.show(v);
    }

    @Override
    public void onMenuItemClick(View v, int index) {
        // Index 1 is the first item and index 2 the second. For example, opening the menu from the
        // phone row and tapping the first item copies the number. Opening it from the title button
        // and tapping the first item launches the contact picker instead.
        if (index == 1) {
            switch (v.getId()) {
                case R.id.ll_phone:
                    NetworkUtils.copyToClipboard(getTextString(phoneText), context);
                    showToast(R.string.toast_copied);
                    break;
                case R.id.ll_email:
                    NetworkUtils.copyToClipboard(getTextString(emailText), context);
                    showToast(R.string.toast_copied);
                    break;
                case R.id.btn_title_right:
                    // The result arrives in onActivityResult under 4083. It shares this card with
                    // the first chosen contact.
                    ContactPicker.pickContacts(context, true, null, null, 4083);
                    break;
            }
        } else if (index == 2) {
            switch (v.getId()) {
                case R.id.ll_phone:
                    NetworkUtils.callPhone(getTextString(phoneText), context, 53);
                    break;
                case R.id.ll_email:
                    String to = getTextString(emailText);
                    NetworkUtils.sendEmail(context, new String[]{to});
                    break;
                case R.id.btn_title_right:
                    String easemobId = getBundle().getString("easemobId");
                    UserRepository instance = UserRepository.getInstance(context);
                    User user = instance.getUser(easemobId);
                    // The editor opens prefilled with the current remark. The new text comes back
                    // under 4082.
                    EditActivityLauncher.startEdit(this, R.string.title_modify_nickname, R.string.hint_please_input_remark_name
                            , remark, null, 4082);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar gets its click listener only in showUser, so this case can fire only
            // after the server reply has arrived.
            case R.id.iv_avatar:
                Bundle b = new Bundle();
                UserRepository instance = UserRepository.getInstance(context);
                User user = instance.getUser(easemobId);
                b.putString("showBigImage", user.getAvatarOriginal());
                openActivity(ShowBigImageActivity.class, b);
                break;
            case R.id.btn_chat:
                ChatHelper.startChat(context, easemobId, EMMessage.ChatType.Chat);
                break;
            // Unlike the email row, the phone row opens the menu even when the number is empty.
            case R.id.ll_phone:
                bottomMenu.setFirstItem(R.string.btn_copy);
                String text = getString(R.string.btn_call_phone, getTextString(phoneText));
                bottomMenu.setSecondItem(text);
                bottomMenu.show(v);
                break;
            case R.id.ll_email:
                String email = getTextString(emailText);
                // An empty address shows a toast, and no menu appears.
                if (TextUtils.isEmpty(email)) {
                    showToast(R.string.toast_none_emial);
                    break;
                }
                bottomMenu.setFirstItem(R.string.btn_copy);
                String sendEmail = getString(R.string.btn_send_email, email);
                bottomMenu.setSecondItem(sendEmail);
                bottomMenu.show(v);
                break;
            case R.id.btn_into_contact:
                // The dialog's message, which names the user, is set in showUser.
                iosDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回码
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 4082:
                    String remark = getResultText(data);
                    // Saves the edited remark for this user, and passes this screen as the
                    // callback, the same one that receives getUserInfo results.
                    UserRepository.getInstance(context).setRemarkByUser(remark, easemobId, this);
                    break;
                case 4083:
                    String[] result = ContactPicker.getSelectedIds(data);
                    if (result != null && result.length > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("content", easemobId);
                        // Only the first selected id receives the card. The card's content is the
                        // shown user's chat id.
                        ChatHelper.shareToChat(context, bundle, result[0], EMMessage.ChatType.Chat);
                    }
                    break;
            }
        }
    }

    /**
     * Fills every view from a server reply. It also attaches the avatar click listener and sets
     * the add-contact dialog's message and the edit dialog's text, so those stay unset until the
     * first reply.
     */
    public void showUser(User user) {
        remark = user.getRemark();
        String nickName = user.getNickname();
        String email = user.getEmail();
        String phone = user.getMobile();
        String department = user.getDepartment();
        String position = user.getPositionName();
        nameText.setText(nickName);
        phoneText.setText(phone);
        emailText.setText(email);
        nicknameText.setText(nickName);
        // The remark is formatted into a label string, so the label shows even when the remark is
        // null.
        remarkText.setText(getString(R.string.lable_remark_name, remark));
        // A department equal to the "lately" label text is shown blank instead of being printed.
        if (!TextUtils.isEmpty(department) && department.equals(getString(R.string.lable_lately))) {
            departmentText.setText(null);
        } else {
            departmentText.setText(department);
        }
        positionText.setText(position);
        AvatarLoader.loadUserAvatarAndOpenProfile(this, user, avatarImage, false, R.drawable.shape_user_info_avatar_bg);
        avatarImage.setOnClickListener(this);
        iosDialog.setMessage(getString(R.string.lable_sure_into_contact, nickName));
        editDialog.setEditText(nickName);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == iosDialog) {
            UserRepository instance = UserRepository.getInstance(context);
            User user = instance.getUser(easemobId);
            // Adds a phone contact from the locally stored record, passing the remark rather than
            // the nickname. Code 54 brings a permission refusal back to
            // onRequestPermissionsResult.
            NetworkUtils.addContact(context, user.getAvatarMid(), user.getRemark(),
                    user.getMobile(), user.getEmail(), contactCallback, 54);
        } else {
            EditDialog remarkDialog = editDialog;
        }
    }


    /**
     * Reports the outcome of addContact with a success or failure toast.
     */
    private HttpRequest.HttpCallback<String> contactCallback = new HttpRequest.HttpCallback<String>() {
        @Override
        public void onSuccess(String object) {
            showToast(R.string.toast_into_contact_success);
        }

        @Override
        public void onFailure(int code, String message) {
            showToast(R.string.toast_into_contact_failure);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        String userId = intent.getStringExtra("easemobId");
        // Same user: the screen stays and keeps its data. A different user: this screen closes and
        // a new one starts with the new intent, so initData runs for that user.
        if (easemobId.equals(userId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }
}
