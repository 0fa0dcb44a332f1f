/*
 * Shows the state of an active web login and lets the user log it out or toggle phone
 * notifications. initData builds both dialogs, and initListener and initStatus use them
 * afterwards, so that order matters. The notification state is read from the chat SDK model's
 * isSendNotify flag and sets the icon, the button text and its colour. Confirming the exit dialog
 * calls webLogout with this fragment as callback. Success, or failure code 1031, clears the local
 * web-login flag, turns sound and vibrate notifications back on and closes the screen.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ExitWebLoginDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.StopNotifyDialog;

/**
 * 已扫码登录页面
 */
public class LoginedWebFragment extends BaseFragment implements View.OnClickListener, HttpRequest.HttpCallback,
        ExitWebLoginDialog.ExitLoginListener, StopNotifyDialog.NotifyDialogListener {

    @FieldIndex(index = R.id.btn_stop_mobile_notify)
    private TextView stopNotifyButton;
    @FieldIndex(index = R.id.iv_icon)
    private ImageView iconView;

    private ExitWebLoginDialog exitWebLoginDialog;
    private StopNotifyDialog stopNotifyDialog;

    @Override
    public void onSuccess(Object obj) {
        final String param = (String) obj;
        handleLogoutSuccess(param);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_logined_web, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        stopNotifyDialog = new StopNotifyDialog(getBaseActivity());
        exitWebLoginDialog = new ExitWebLoginDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        final ChatSdkHelper chatSdkManager = ChatSdkHelper.getInstance();

        StopNotifyDialog.NotifyState notifyState;
        // While notifications are being sent, the dialog is put in STOP mode, otherwise in
        // RECOVERY mode. onNotifyStateChanged then draws the matching icon and button.
        if (chatSdkManager.getSdkModel().isSendNotify()) {
            notifyState = StopNotifyDialog.NotifyState.STOP;
        } else {
            notifyState = StopNotifyDialog.NotifyState.RECOVERY;
        }
        //默认显示状态
        stopNotifyDialog.setNotifyState(notifyState);
        onNotifyStateChanged(notifyState);
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        // This fragment is the target of both listeners. A state change from the notify dialog
        // comes back to onNotifyStateChanged, and a confirmed exit comes back to onExitLogin.
        stopNotifyDialog.setNotifyDialogListener(this);
        exitWebLoginDialog.setExitLoginListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout_web_fkb:
                exitWebLoginDialog.show();
                break;
            case R.id.btn_stop_mobile_notify:
                stopNotifyDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotifyStateChanged(StopNotifyDialog.NotifyState notifyState) {
        final ChatSdkHelper chatSdkManager = ChatSdkHelper.getInstance();
        if (chatSdkManager.getSdkModel().isSendNotify()) {
            stopNotifyDialog.setNotifyState(StopNotifyDialog.NotifyState.STOP);

            iconView.setImageResource(R.drawable.img_login_web_has_notify);
            stopNotifyButton.setText(R.string.btn_stop_mobile_notify);
            // A fixed opaque ARGB colour is used for the stop label, while the recovery label
            // takes the def_blue resource instead.
            stopNotifyButton.setTextColor(0xff333333);
        } else {
            stopNotifyDialog.setNotifyState(StopNotifyDialog.NotifyState.RECOVERY);

            iconView.setImageResource(R.drawable.img_login_web_not_notify);
            stopNotifyButton.setText(R.string.btn_recovery_mobile_notify);
            stopNotifyButton.setTextColor(getBaseActivity().getResources().getColor(R.color.def_blue));
        }
    }

    @Override
    public void onExitLogin() {
        DaltazaApi.getInstance(getBaseActivity())
                .webLogout(this);
    }

    /**
     * 处理退出登录成功
     */
    public void handleLogoutSuccess(String param) {
        showToast(R.string.toast_logouted_web_fkb);

        clearLocalLoginState();
    }

    /**
     * 清除已扫码登录信息
     */
    private void clearLocalLoginState() {
        UserRepository.getInstance(getBaseActivity()).setWebLoggedIn(false);

        //退出直接恢复的消息
        final EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
        // Logging out of the web sets sound and vibrate notifications back on in the chat SDK
        // options, whatever the stop-notify toggle had set.
        chatOptions.setNotifyBySoundAndVibrate(true);
        exitActivity();
    }

    @Override
    public void onFailure(int code, String msg) {
        // Only failure code 1031 also clears the local state. Any other failure leaves the flag
        // set and this screen open, and shows the failure message.
        if (code == 1031) {
            clearLocalLoginState();
        } else {
            showToast(msg);
        }
    }
}
