/*
 * Settings screen for chat notifications with three toggles: receive notifications, show message
 * detail, and tone and vibration. initData copies the stored HxSdkModel values into the toggles,
 * and onToggle writes each change back to the same model. The receive toggle acts as a master
 * switch: off forces the other two off and disables them and their rows, and on restores their
 * stored values. A prompt and a divider line swap visibility with the detail toggle.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.model.HxSdkModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.zcw.togglebutton.ToggleButton;

public class NewsNotifyActivity extends BaseActivity implements View.OnClickListener, ToggleButton.OnToggleChanged {
    /**
     * FieldIndex fields are never assigned in this file; each carries the layout id of its view.
     */
    @FieldIndex(index = R.id.tb_receive_notify) 
    private ToggleButton receiveNotifyToggle;
    @FieldIndex(index = R.id.tb_message_detail) 
    private ToggleButton messageDetailToggle;
    @FieldIndex(index = R.id.tb_message_tone) 
    private ToggleButton messageToneToggle;
    @FieldIndex(index = R.id.rl_message_detail) 
    private View messageDetailLayout;
    @FieldIndex(index = R.id.rl_message_tone) 
    private View messageToneLayout;
    @FieldIndex(index = R.id.tv_detail_prompt) 
    private TextView detailPromptText;
    @FieldIndex(index = R.id.line_detail) 
    private View detailLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_notify);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_news_notify);
        setLeftText(R.string.back);

        HxSdkModel sdkModel = ChatSdkHelper.getInstance().getSdkModel();
        boolean receiveNotify = sdkModel.isSendNotify();
        boolean messageDetail = sdkModel.isShowMsgDetail();
        boolean tone = sdkModel.isPlayToneAndVibrateOn();

        receiveNotifyToggle.setToggle(receiveNotify);
        messageDetailToggle.setToggle(messageDetail);
        messageToneToggle.setToggle(tone);

        // Applied after the three toggles are set, so that when notifications are off the master
        // switch overrides the stored detail and tone values on screen.
        updateDetailState(receiveNotify);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        receiveNotifyToggle.setOnToggleChanged(this);
        messageDetailToggle.setOnToggleChanged(this);
        messageToneToggle.setOnToggleChanged(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.rl_receive_notify:
            receiveNotifyToggle.toggle();
            break;
        case R.id.rl_message_detail:
            messageDetailToggle.toggle();
            break;
        case R.id.rl_message_tone:
            messageToneToggle.toggle();
            break;
        }
    }

    @Override
    public void onToggle(View view, boolean state) {
        HxSdkModel sdkModel = ChatSdkHelper.getInstance().getSdkModel();

        switch(view.getId()) {
        case R.id.tb_receive_notify:
            sdkModel.setSendNotify(state);
            updateDetailState(state);
            break;
        case R.id.tb_message_detail:
            updateDetailVisibility(state);
            sdkModel.setShowMsgDetail(state);
            break;
        case R.id.tb_message_tone:
            sdkModel.setVibrateAndPlayToneOn(state);
            break;
        }
    }

    /**
     * Off shows both dependent toggles as off; on reloads them from the stored model values.
     * Either way the two toggles and their rows are enabled only when state is true.
     */
    private void updateDetailState(boolean state) {
        if(!state) {
            messageDetailToggle.setToggle(false);
            messageToneToggle.setToggle(false);
        } else {
            HxSdkModel sdkModel = ChatSdkHelper.getInstance().getSdkModel();
            messageDetailToggle.setToggle(sdkModel.isShowMsgDetail());
            messageToneToggle.setToggle(sdkModel.isPlayToneAndVibrateOn());
        }

        messageDetailToggle.setEnabled(state);
        messageToneToggle.setEnabled(state);
        messageDetailLayout.setClickable(state);
        messageToneLayout.setClickable(state);

        // The prompt shows only if notifications are on and the detail toggle is on; for example,
        // state false gives false whatever the detail toggle shows.
        updateDetailVisibility(messageDetailToggle.isToggleOn() && state);
    }

    private void updateDetailVisibility(boolean visible) {
        // The prompt and the divider are exclusive: true shows the prompt and hides the line, and
        // false does the reverse.
        detailPromptText.setVisibility(visible ? View.VISIBLE : View.GONE);
        detailLine.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
