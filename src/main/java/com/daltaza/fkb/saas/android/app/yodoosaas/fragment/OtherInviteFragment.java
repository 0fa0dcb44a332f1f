/*
 * Offers alternative ways to invite people: face to face, WeChat, QQ, phone, web batch and
 * contacts. initStatus registers this fragment as the click listener of every row. onClick then
 * either opens the matching activity or shares a title that initListener builds from the current
 * user's nickname and organisation name.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ContactInviteActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.FaceToFaceActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.PhoneInviteActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.WebBatchActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ShareUtil;

/**
 * 其他邀请方式
 */
public class OtherInviteFragment extends BaseFragment implements View.OnClickListener {

    @FieldIndex(index = R.id.rl_face_to_face)
    private View faceToFaceLayout;
    @FieldIndex(index = R.id.rl_wechat)
    private View wechatLayout;
    @FieldIndex(index = R.id.rl_qq)
    private View qqLayout;
    @FieldIndex(index = R.id.rl_phone)
    private View phoneLayout;
    @FieldIndex(index = R.id.rl_web_batch)
    private View webBatchLayout;
    @FieldIndex(index = R.id.rl_other_invite_contact)
    private View otherInviteContactLayout;
    /**
     * Stays null unless both the nickname and the organisation name are non-empty, in which case
     * the share calls receive null.
     */
    private String shareTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_invite, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // A current user must exist here, since its fields are read without a null check.
        User user = DaltazaApplication.getInstance().getCurrentUser();
        String orgName = user.getOrgName();
        String name = user.getNickname();
        if (!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(name)) {
            shareTitle = getString(R.string.share_qrcode_title, name, orgName);
        }
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        faceToFaceLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        webBatchLayout.setOnClickListener(this);
        otherInviteContactLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_face_to_face:
                openActivity(FaceToFaceActivity.class);
                break;
            case R.id.rl_wechat:
                ShareUtil.shareToWechat(getBaseActivity(), shareTitle);
                break;
            case R.id.rl_qq:
                // QQ sharing stops with a toast when QQ is not installed; the WeChat branch makes
                // no such check.
                if (!NetworkUtils.isQQInstalled(getActivity())) {
                    showToast(R.string.toast_qq_uninstall);
                    return;
                }
                ShareUtil.shareToQQ(getBaseActivity(), shareTitle);
                break;
            case R.id.rl_phone:
                openActivity(PhoneInviteActivity.class);
                break;
            case R.id.rl_web_batch:
                openActivity(WebBatchActivity.class);
                break;
            case R.id.rl_other_invite_contact:
                openActivity(ContactInviteActivity.class);
                break;
        }
    }

}
