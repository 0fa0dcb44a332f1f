/*
 * Profile screen that shows the current user's post, mobile number, role, company name and avatar,
 * and sends taps on its rows and buttons to other screens, a support chat, a phone call or a
 * logout prompt. initData must run before initListener and initStatus, because they use the two
 * dialogs it creates. A new avatar comes from photoDialog into onSave, which uploads the image
 * with uploadCallback. That callback sends the returned etag to the server and then reloads the
 * avatar from the locally stored user. Permission and activity results are passed to photoDialog,
 * except the phone-call request code, which retries the call.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kf5sdk.init.KF5SDKConfig;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AboutActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.FeedbackActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.LanguageSetting;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MyCompanyActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MyHelpCenterActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MyInfoActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MySettingActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ShareActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.UserInfoActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostFile;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.CaptchaStore;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.PhotoPickerDialog;

import de.greenrobot.event.EventBus;

public class MyFragment extends BaseFragment implements DialogInterface.OnClickListener,
        View.OnClickListener, HttpRequest.HttpCallback, PhotoPickerDialog.SaveListener, PhotoPickerDialog.PickListener {
    @FieldIndex(index = R.id.status_bar_bg)
    private View statusBar;
    @FieldIndex(index = R.id.tv_post)
    private TextView postView;
    @FieldIndex(index = R.id.iv_icon)
    private ImageView avatarView;
    @FieldIndex(index = R.id.tv_company_name)
    private TextView companyNameView;
    @FieldIndex(index = R.id.tv_mobile)
    private TextView mobileView;
    @FieldIndex(index = R.id.tv_role)
    private TextView roleView;
    @FieldIndex(index = R.id.rl_info)
    private RelativeLayout infoLayout;
    @FieldIndex(index = R.id.rl_my_company)
    private RelativeLayout companyLayout;
    @FieldIndex(index = R.id.btn_feedback)
    private Button feedbackButton;
    @FieldIndex(index = R.id.btn_recommend)
    private Button recommendButton;
    @FieldIndex(index = R.id.btn_cutomer_service)
    private Button serviceButton;
    @FieldIndex(index = R.id.btn_about)
    private Button aboutButton;
    /**
     * postLabel has the same id as postView, so both point at the tv_post view, and its clicks
     * reach the tv_post case in onClick.
     */
    @FieldIndex(index = R.id.tv_post)
    private TextView postLabel;
    @FieldIndex(index = R.id.btn_logout)
    private Button logoutButton;
    @FieldIndex(index = R.id.btn_setting)
    private Button settingButton;
    @FieldIndex(index = R.id.btn_help_center)
    private Button helpButton;
    @FieldIndex(index = R.id.rl_customer_service)
    private LinearLayout serviceLayout;
    @FieldIndex(index = R.id.tv_customer_service_mobile)
    private TextView serviceMobileView;
    @FieldIndex(index = R.id.btn_set_language)
    private Button languageButton;
    private PhotoPickerDialog photoDialog;
    private IOSDialog logoutDialog;
    private String imagePath;
    /**
     * Receives the result of uploadFileToOss started in onSave. On success it deletes the local
     * photo file, then, through post, sends the etag to the server. Only when that second call
     * succeeds does it change the cached user's small avatar URL and reload avatarView. Every
     * failure path only dismisses the progress dialog opened in onSave.
     */
    private HttpRequest.HttpCallback<PostFile> uploadCallback = new HttpRequest.HttpCallback<PostFile>() {
        @Override
        public void onSuccess(final PostFile postFile) {
            logDebug("oss url ==" + postFile.getUrl());
            photoDialog.deletePhotoFile();
            post(new Runnable() {
                @Override
                public void run() {
                    DaltazaApi.getInstance(getBaseActivity()).updateAvatarEtag(postFile.getEtag(),
                            new HttpRequest.HttpCallback<String>() {
                                @Override
                                public void onSuccess(String msg) {
                                    dismissProgress();
                                    User user = UserRepository.getInstance(getBaseActivity()).getCurrentUser();
                                    // The object returned by getCurrentUser is changed in place
                                    // before AvatarLoader reads it, so the new URL is what gets
                                    // loaded.
                                    user.setAvatarSmall(postFile.getUrl());
                                    AvatarLoader.loadUserAvatarOptional(getBaseActivity(), user, avatarView, false);
                                }

                                @Override
                                public void onFailure(int errorId, String error) {
                                    dismissProgress();
                                }
                            });
                }
            });
        }

        @Override
        public void onFailure(int errorId, String error) {
            dismissProgress();
        }
    };
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        logoutDialog = new IOSDialog(getActivity());
        photoDialog = new PhotoPickerDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // With a translucent status bar, the spacer view is set to the system status bar height so
        // content is not drawn under it; otherwise the spacer is removed. The cast requires the
        // spacer's parent to be a LinearLayout.
        if (NetworkUtils.isStatusBarTranslucent()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
            params.height = NetworkUtils.getStatusBarHeight(getActivity());
            statusBar.setLayoutParams(params);
        } else {
            statusBar.setVisibility(View.GONE);
        }
        logoutDialog.setMessage(R.string.lable_can_you_exit);
        // A null listener means Cancel only closes the dialog; only the positive button reaches
        // onClick(DialogInterface, int).
        logoutDialog.setNegativeButton(R.string.izhuo_btn_cancel, null);
        logoutDialog.setPositiveButton(R.string.izhuo_btn_sure, this);
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        // This fragment handles every click listed here in onClick(View). avatarView is not
        // registered here; onVisible and showUser register it once a user is shown.
        photoDialog.setSaveListener(this);
        photoDialog.setPickListener(this);
        companyLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        postLabel.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        recommendButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0x35 is the same request code that onClick passes to callPhone, so a denied prompt shows
        // a toast and a granted one dials again with the number read from serviceMobileView. Any
        // other code belongs to photoDialog.
        if (requestCode == 0x35) {
            if (!NetworkUtils.isAllGranted(grantResults)) showToast(R.string.toast_not_permission);
            else {
                String number = getText2(serviceMobileView);
                NetworkUtils.callPhone(number, getBaseActivity(), 0x35);
            }
        } else photoDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Every result is passed to photoDialog without checking requestCode.
        photoDialog.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        User user = UserRepository.getInstance(getActivity()).getCurrentUser();
        // Without a current user, the views keep their previous contents and avatarView gets no
        // click listener.
        if (user == null) return;
        String post = getString(R.string.lable_post);
        int color = getResources().getColor(R.color.def_blue);
        String remark = user.getRemark();
        int roleCode = user.getType();
        NetworkUtils.setColoredText(post, remark, this, color, postView);
        mobileView.setText(user.getMobile());
        // The numeric user type is turned into a readable role label for roleView.
        roleView.setText(CommonConstants.RoleLabels.getRoleLabel(getActivity(), roleCode));
        companyNameView.setText(user.getOrgName());
        AvatarLoader.loadUserAvatarOptional(getBaseActivity(), user, avatarView, false);
        avatarView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Most cases open an activity. The avatar opens the photo picker, logout asks for
        // confirmation first, and the two service entries either dial a number or start the KF5
        // chat.
        switch (v.getId()) {
            case R.id.iv_icon:
                photoDialog.show();
                break;
            case R.id.rl_info:
                openActivity(MyInfoActivity.class);
                break;
            case R.id.rl_my_company:
                // Users whose resourceFor code matches the NEUCLOUD or RICH platform get no
                // company screen: return leaves onClick without doing anything. The user is read
                // from DaltazaApplication here, not from UserRepository.
                int resourceFor = DaltazaApplication.getInstance().getCurrentUser().getResourceFor();
                if (resourceFor == CommonConstants.SaasPlatform.NEUCLOUD.getCode() || resourceFor == CommonConstants.SaasPlatform.RICH.getCode()) {
                    return;
                }
                openActivity(MyCompanyActivity.class);
                break;

            case R.id.tv_post:
                // UserInfoActivity receives the current user name under the key "easemobId".
                String easemobId = UserRepository.getInstance(getBaseActivity()).getCurrentUserName();
                Bundle bundle = new Bundle();
                bundle.putString("easemobId", easemobId);
                openActivity(UserInfoActivity.class, bundle);
                break;
            case R.id.btn_feedback:
                openActivity(FeedbackActivity.class);
                // The post happens after the start request, and EventBus.post reaches only
                // subscribers that are already registered at that moment.
                EventBus.getDefault().post(UserRepository.getInstance(getActivity()).getCurrentUser());
                break;
            case R.id.btn_help_center:
                openActivity(MyHelpCenterActivity.class);
                break;
            case R.id.btn_recommend:
                openActivity(ShareActivity.class);
                break;
            case R.id.btn_setting:
                openActivity(MySettingActivity.class);
                break;
            case R.id.btn_about:
                openActivity(AboutActivity.class);
                break;
            case R.id.btn_logout:
                logoutDialog.show();
                break;
            case R.id.rl_customer_service:
                String number = getText2(serviceMobileView);
                // Using 0x35 sends any permission prompt triggered by callPhone to the retry
                // branch of onRequestPermissionsResult.
                NetworkUtils.callPhone(number, getBaseActivity(), 0x35);
                break;
            case R.id.btn_cutomer_service:
                KF5SDKConfig.INSTANCE.startKF5ChatActivity(getBaseActivity());
                break;
            case R.id.btn_set_language:
                openActivity(LanguageSetting.class);
                break;

        }
    }

    @Override
    public void onCropStarted() {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only logoutDialog's positive button has this fragment as listener. Pending requests on
        // the shared client are cancelled first, so their responses are not handled during logout.
        // The server logout and the activity's onLogout follow.
        if (dialog == logoutDialog) {
            HttpRequest.getClient().cancelAllRequests(true);
            DaltazaApi.getInstance(getBaseActivity()).logout();
            getBaseActivity().onLogout();
        }
    }

    @Override
    public void onSave(String img) {
        // The progress dialog stays open until uploadCallback dismisses it on success or failure.
        showProgress(getBaseActivity(), R.string.Is_uploading).show();
        logDebug("img load===" + img);
        imagePath = img;
        // Clears the flag that onPickStarted set, now that the pick has produced an image.
        CaptchaStore.setActive(false);
        DaltazaApi api = DaltazaApi.getInstance(getActivity());
        setLoading(false);
        // The upload reports to uploadCallback, not to this fragment's own onSuccess and
        // onFailure.
        api.uploadFileToOss(img, 5, "head", uploadCallback);
    }

    /**
     * A photo pick (camera, gallery, crop) sets the CaptchaStore active flag while it runs. The
     * progress dialog is handled by showProgress(Activity) and dismissProgress().
     */
    @Override
    public void onPickFailed() {
        // Without this, a failed pick would leave the flag set by onPickStarted in place.
        CaptchaStore.setActive(false);
    }

    @Override
    public void onPickStarted() {
        CaptchaStore.setActive(true);
    }

    @Override
    public void onSuccess(Object data) {
        // data must be a User, or the cast throws ClassCastException.
        showUser((User) data);
    }

    public void showUser(User user) {
        // Closes the progress dialog, removes the local photo file and reloads the avatar from the
        // given user. This is the same cleanup as onFailure, plus the reload.
        dismissProgress();
        photoDialog.deletePhotoFile();
        AvatarLoader.loadUserAvatarOptional(getBaseActivity(), user, avatarView, false);
        avatarView.setOnClickListener(this);

    }

    @Override
    public void onFailure(int errorId, String error) {
        dismissProgress();
        photoDialog.deletePhotoFile();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }


}
