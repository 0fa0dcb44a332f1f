/*
 * Checks the Me tab's settings flows against the test server. Each test starts from the main
 * screen through openMe or a login and moves on with tap or next. It then checks both what the
 * screen shows and what ended up in the server's store or in the current user's row. Results from
 * sub-screens are handed back through receiveResult on a shadow or through answerEdit, and
 * asynchronous calls are awaited with idleUntil. Local helpers read and type text, find a list row
 * by its text, open the security screen, and draw a gesture pattern with touch events.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MyFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.GestureLockHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab and its settings, each from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SettingsTestCase {

    /**
     * Works for any TextView, including EditText and Button fields, since both extend TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The row of the list that shows the text, or -1. */
    private static int row(ListView list, String text) {
        // Each item is compared with equals, so a match needs items that are the shown strings
        // themselves.
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        // Callers treat -1 as "not loaded yet" and poll until a row appears.
        return -1;
    }

    private SecurityPrivacyActivity openSecurity() throws Exception {
        // Both steps go through tap, from the main screen through the settings screen.
        MySettingActivity settings = tap(openMe(), R.id.btn_setting, MySettingActivity.class);
        return tap(settings, R.id.rl_security_privacy, SecurityPrivacyActivity.class);
    }

    @Test
    public void editMyInfo() throws Exception {
        MyInfoActivity info = tap(openMe(), R.id.rl_info, MyInfoActivity.class);
        // The info screen shows the login number the account was registered with.
        assertEquals(mobile, text(info, R.id.tv_mobile));
        // Each row opens an edit screen whose result answerEdit supplies; the label changes only
        // after the server accepts the value, so the wait is on the label.
        info.findViewById(R.id.rl_nickname).performClick();
        answerEdit(info, "Ann Lee");
        idleUntil(() -> "Ann Lee".equals(text(info, R.id.tv_nickname)));
        info.findViewById(R.id.rl_email).performClick();
        answerEdit(info, "ann@acme.example");
        // For the email the wait is on the locally stored user instead, so the save has finished
        // before the checks below.
        idleUntil(() -> "ann@acme.example".equals(UserRepository.getInstance(info).getCurrentUser().getEmail()));
        assertEquals("Ann Lee", text(info, R.id.tv_nickname));
        // userRow reads the server's copy of the user, which shows the nickname reached the server
        // too.
        assertEquals("Ann Lee", userRow().get("nickname").getAsString());
    }

    @Test
    public void changeAvatarFromGallery() throws Exception {
        MainActivity main = openMe();
        // Mounted external storage and the granted read and camera permissions let the avatar flow
        // start without a permission prompt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The avatar icon belongs to the MyFragment tab, found among the attached fragments.
        for (android.support.v4.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MyFragment) {
                tab.getView().findViewById(R.id.iv_icon).performClick();
            }
        }
        // The dialog's photo option starts the gallery pick for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2222, gallery.requestCode);
        // The gallery answers with a media content Uri, and the app then starts the crop step.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3333, crop.requestCode);
        // The crop's output Uri names the file the app will read, so the test writes an 80 by 80
        // PNG there itself, creating the parent folders first.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning OK from the crop makes the app upload the written file.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The upload may take longer than the default wait, so the limit is raised to 30000 ms.
        idleUntil(() -> userRow().has("avatarSmall"), 30000);
        String url = userRow().get("avatarSmall").getAsString();
        assertTrue(url, url.startsWith("https://daltaza.oss.invalid/"));
        // The local user takes the same URL, and the cropped file has been deleted by then.
        idleUntil(() -> url.equals(UserRepository.getInstance(main).getCurrentUser().getAvatarSmall()));
        assertFalse(cropped.exists());
    }

    @Test
    public void companyInvitationRight() throws Exception {
        MyCompanyActivity company = tap(openMe(), R.id.rl_my_company, MyCompanyActivity.class);
        assertEquals("Acme", text(company, R.id.tv_org_name));
        SettingActivity setting = tap(company, R.id.rl_setting, SettingActivity.class);
        // idle lets the setting screen load its current state before the checkbox is toggled.
        idle();
        setting.findViewById(R.id.cb_allow_invite).performClick();
        // The org id comes from the user's server row; the wait ends once the org record has an
        // allowInvite field, which after one tap must be 1.
        int orgId = userRow().get("orgId").getAsInt();
        idleUntil(() -> server.store.find("orgs", "id", orgId).has("allowInvite"));
        assertEquals(1, server.store.find("orgs", "id", orgId).get("allowInvite").getAsInt());
    }

    @Test
    public void changePassword() throws Exception {
        ValidatePasswordActivity validate = tap(openSecurity(), R.id.btn_modify_password, ValidatePasswordActivity.class);
        // A wrong current password only shows a toast and starts no screen; peek leaves the queue
        // unchanged.
        type(validate, R.id.et_password, "wrong12");
        validate.findViewById(R.id.btn_next).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(validate).peekNextStartedActivity());
        // With the account's password the next screen starts, and the new password is entered
        // twice.
        type(validate, R.id.et_password, "secret1");
        validate.findViewById(R.id.btn_next).performClick();
        idleUntil(() -> shadowOf(validate).peekNextStartedActivity() != null);
        ResetPasswordActivity reset = next(validate, ResetPasswordActivity.class);
        type(reset, R.id.et_new_password, "newpass12");
        type(reset, R.id.et_sure_password, "newpass12");
        // complete is called directly with a null view instead of clicking a button.
        reset.complete(null);
        idleUntil(reset::isFinishing);
        // The server row holds the password exactly as typed, so it is compared directly.
        assertEquals("newpass12", userRow().get("password").getAsString());
    }

    @Test
    public void changeLoginNumber() throws Exception {
        SecurityPrivacyActivity security = openSecurity();
        assertEquals(mobile, text(security, R.id.tv_tel));
        int id = userRow().get("id").getAsInt();
        TelActivity tel = tap(security, R.id.rl_login_tel, TelActivity.class);
        // The first tap only reveals the password field; the second, after typing, opens the
        // replace screen.
        tel.findViewById(R.id.btn_replace).performClick();
        assertEquals(View.VISIBLE, tel.findViewById(R.id.ll_set_password).getVisibility());
        type(tel, R.id.et_password, "secret1");
        tel.findViewById(R.id.btn_replace).performClick();
        ReplaceTelActivity replace = next(tel, ReplaceTelActivity.class);
        // The current number has to be refused as already registered before any code is sent.
        type(replace, R.id.et_phone, mobile);
        replace.findViewById(R.id.btn_captcha).performClick();
        idleUntil(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        // The new number swaps the first three digits for 135 and keeps the rest, so for example
        // 13812345678 becomes 13512345678.
        String newMobile = "135" + mobile.substring(3);
        type(replace, R.id.et_phone, newMobile);
        replace.findViewById(R.id.btn_captcha).performClick();
        // The button changes to Resend once the code has gone out; the code is then read from the
        // server's codes store for that number.
        idleUntil(() -> text(replace, R.id.btn_captcha).startsWith("Resend"));
        type(replace, R.id.et_captcha, server.store.find("codes", "mobile", newMobile).get("code").getAsString());
        replace.findViewById(R.id.btn_complete).performClick();
        idleUntil(replace::isFinishing);
        // The server's user record now carries the new number.
        assertEquals(newMobile, server.store.find("users", "id", id).get("mobile").getAsString());
    }

    /** Draws a pattern through the dots with a finger. */
    private static void draw(GestureLockActivity activity, int... dots) {
        // Sends dots.length + 1 events that all share the timestamp t: DOWN on the first dot, MOVE
        // on each later dot, and UP on the final index, which Math.min maps back to the last dot.
        // For 0, 1, 2, 5 that gives DOWN 0, MOVE 1, MOVE 2, MOVE 5, UP 5. At least one dot is
        // needed, because with none the index is -1.
        GestureLockActivity.GestureLockView view = activity.findViewById(R.id.glv_gesture);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.centerX(dot), view.centerY(dot), 0));
        }
    }

    @Test
    public void setThenChangeGestureLock() throws Exception {
        // The helper keeps the first screen that asked for it; a new app here starts without one.
        ReflectionHelpers.setStaticField(GestureLockHelper.class, "instance", null);
        // The settings screen's started intent is used to build the security screen by hand.
        MySettingActivity settings = tap(openMe(), R.id.btn_setting, MySettingActivity.class);
        settings.findViewById(R.id.rl_security_privacy).performClick();
        // Building the screen through a controller lets the test pause and resume it later to
        // refresh its status label.
        ActivityController<SecurityPrivacyActivity> controller = Robolectric.buildActivity(SecurityPrivacyActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        SecurityPrivacyActivity security = controller.get();
        // With no gesture stored, the status reads unset.
        assertEquals(security.getString(R.string.lable_unset), text(security, R.id.tv_set_status));
        GestureLockActivity set = tap(security, R.id.rl_set_gesture_password, GestureLockActivity.class);
        // The pattern is drawn twice, once to set it and once to confirm it; matching draws finish
        // the screen.
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        assertTrue(set.isFinishing());
        // Pausing and resuming reruns the screen's resume path, which shows the new status.
        controller.pause().resume();
        assertEquals(security.getString(R.string.lable_seted), text(security, R.id.tv_set_status));
        // With a lock already set, the same row first asks for the old pattern, and drawing it
        // correctly moves the prompt on to the new one.
        GestureLockActivity modify = tap(security, R.id.rl_set_gesture_password, GestureLockActivity.class);
        assertEquals(security.getString(R.string.lable_gesture_draw_old), text(modify, R.id.tv_prompt));
        draw(modify, 0, 1, 2, 5);
        assertEquals(security.getString(R.string.lable_gesture_draw_new), text(modify, R.id.tv_prompt));
    }

    @Test
    public void protectAccountAndRenameDevice() throws Exception {
        AccountProtectActivity protect = tap(openSecurity(), R.id.rl_account_protect, AccountProtectActivity.class);
        ListView devices = protect.findViewById(R.id.lv_devices);
        // Only the current device is listed at first.
        idleUntil(() -> devices.getAdapter().getCount() == 1);
        protect.findViewById(R.id.cb_protect).performClick();
        // has is checked before reading, because the server row has no protectOn field until the
        // switch is saved.
        idleUntil(() -> userRow().has("protectOn") && userRow().get("protectOn").getAsBoolean());
        // Tapping the device opens an edit screen answered with the new name; the adapter item is
        // the title string itself, and the server's device record for the user holds it too.
        devices.performItemClick(null, 0, 0);
        answerEdit(protect, "My phone");
        idleUntil(() -> "My phone".equals(devices.getAdapter().getItem(0)));
        assertEquals("My phone", server.store.find("devices", "userId", userRow().get("id").getAsInt()).get("deviceTitle").getAsString());
    }

    /** With protection on, a login from a new device needs the code texted to the account's number. */
    @Test
    public void newDeviceOfProtectedAccountIsVerified() throws Exception {
        int id = logIn().getId();
        // Protection is switched on directly in the server row instead of through the screen.
        userRow().addProperty("protectOn", true);
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Clearing the device_id preferences makes this install appear to the server as a device
        // it has not seen.
        app.getSharedPreferences("device_id", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, mobile);
        type(login, R.id.password, "secret1");
        login.login(null);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The verification screen is started for a result, with the request code this test
        // expects.
        ShadowActivity.IntentForResult verify = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(60, verify.requestCode);
        AccountVerifyActivity verifier = Robolectric.buildActivity(AccountVerifyActivity.class, verify.intent).setup().get();
        verifier.findViewById(R.id.btn_captcha).performClick();
        idleUntil(() -> text(verifier, R.id.btn_captcha).startsWith("Resend"));
        type(verifier, R.id.et_captcha, server.store.find("codes", "mobile", mobile).get("code").getAsString());
        verifier.findViewById(R.id.btn_next).performClick();
        idleUntil(verifier::isFinishing);
        // The verifier's result code is fed back to the login screen by hand, after which the
        // login screen starts the main screen.
        shadowOf(login).receiveResult(verify.intent, shadowOf(verifier).getResultCode(), null);
        idleUntil(() -> MainActivity.class.getName().equals(shadowOf(login).peekNextStartedActivity().getComponent().getClassName()));
        // After verification the account has two devices on the server.
        assertEquals(2, server.store.findAll("devices", "userId", id).size());
    }

    @Test
    public void chatNotificationSettings() throws Exception {
        MySettingActivity settings = tap(openMe(), R.id.btn_setting, MySettingActivity.class);
        NewsNotifyActivity notify = tap(settings, R.id.rl_news_notify, NewsNotifyActivity.class);
        // Notifications start out on; the tap turns them off, disables the tone toggle and makes
        // the detail row unclickable.
        assertTrue(ChatSdkHelper.getInstance().getSdkModel().isSendNotify());
        notify.findViewById(R.id.rl_receive_notify).performClick();
        assertFalse(ChatSdkHelper.getInstance().getSdkModel().isSendNotify());
        assertFalse(notify.findViewById(R.id.tb_message_tone).isEnabled());
        assertFalse(notify.findViewById(R.id.rl_message_detail).isClickable());
        // a chat message arriving in the background posts no notification now
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(notify.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) notify.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // A text message from peer addressed to the current user's chat id, sent through the chat
        // SDK.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setFrom("peer");
        message.setReceipt(UserRepository.getInstance(notify).getCurrentUser().getEasemobId());
        message.addBody(new TextMessageBody("Lunch at noon?"));
        EMChatManager.getInstance().sendMessage(message, null);
        idle();
        NotificationManager notifications = (NotificationManager) notify.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, nothing is posted.
        assertEquals(0, shadowOf(notifications).size());
        // Turning notifications back on enables the tone toggle again, and the tone tap then
        // switches sound and vibration off.
        notify.findViewById(R.id.rl_receive_notify).performClick();
        notify.findViewById(R.id.rl_message_tone).performClick();
        assertFalse(ChatSdkHelper.getInstance().getSdkModel().isVibrateAndPlayToneOn());
        assertTrue(notify.findViewById(R.id.tb_message_tone).isEnabled());
        // without details, and without sound and vibration, the notification hides the text
        notify.findViewById(R.id.rl_message_detail).performClick();
        EMChatManager.getInstance().sendMessage(message, null);
        idle();
        // The posted text is the generic new-message label rather than the message, and defaults
        // of 0 means no default sound, vibration or lights.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(notify.getString(R.string.lable_new_message_notify), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, posted.defaults);
    }

    @Test
    public void switchToChinese() throws Exception {
        LanguageSetting language = tap(openMe(), R.id.btn_set_language, LanguageSetting.class);
        ((RadioGroup) language.findViewById(R.id.rg_language)).check(R.id.rb_language_chinese);
        // The right button applies the choice and stores language_type 1 for Chinese.
        language.onRightBtnClick(null);
        assertEquals(1, PreferenceUtil.getInstance(language).getInt("language_type", 0));
        // The screen restarts the main screen with changeLanguage set, and building MainActivity
        // from that intent loads the Chinese strings.
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("changeLanguage", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        // The settings button shows its Chinese label and is on screen.
        assertEquals("设置", ((Button) main.findViewById(R.id.btn_setting)).getText().toString());
        assertTrue(main.findViewById(R.id.btn_setting).isShown());
        main.findViewById(R.id.btn_work).performClick();
        idle();
        // The leave entry is found on the Work tab by its Chinese label, and both the empty prompt
        // and the form title come out in Chinese.
        AskforleaveActivity leaves = Robolectric.buildActivity(AskforleaveActivity.class, workEntry(main, "请假")).setup().get();
        assertEquals("暂无请假申请", text(leaves, R.id.tv_prompt));
        assertEquals("请假申请", tap(leaves, R.id.rl_submit_workovertime, CreateAskforleaveActivity.class).getTitle().toString());
        // language_type is reset to 0 so that later tests run in the default language.
        PreferenceUtil.getInstance(language).putInt("language_type", 0);
    }

    @Test
    public void sendFeedback() throws Exception {
        FeedbackActivity feedback = tap(openMe(), R.id.btn_feedback, FeedbackActivity.class);
        // The phone field comes prefilled with the account's number.
        assertEquals(mobile, text(feedback, R.id.et_phone));
        type(feedback, R.id.et_content, "Please add dark mode");
        type(feedback, R.id.et_email, "ann@acme");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(feedback.getString(R.string.toast_feedback_email_error), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_email, "ann@acme.example");
        feedback.findViewById(R.id.btn_submit).performClick();
        idleUntil(feedback::isFinishing);
        // The server stores the feedback for this user with its text and email.
        JsonObject saved = server.store.find("feedbacks", "userId", userRow().get("id").getAsInt());
        assertEquals("Please add dark mode", saved.get("feedback").getAsString());
        assertEquals("ann@acme.example", saved.get("email").getAsString());
    }

    @Test
    public void helpCentreAndContactUs() throws Exception {
        MainActivity main = openMe();
        MyHelpCenterActivity help = tap(main, R.id.btn_help_center, MyHelpCenterActivity.class);
        ContactWeActivity contact = tap(help, R.id.rl_contact_us, ContactWeActivity.class);
        // CALL_PHONE is granted so the call intent starts without a permission prompt.
        shadowOf(contact.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.rl_phone).performClick();
        // The phone row opens a sheet whose child 1 starts ACTION_CALL to the support number
        // string.
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ViewGroup) menu.findViewById(R.id.ll_sheet_options)).getChildAt(1).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + contact.getString(R.string.lable_daltaza_tel), call.getDataString());
        // The email row's sheet uses child 0 to copy the support address to the clipboard.
        contact.findViewById(R.id.rl_email).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_sheet_options)).getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(contact.getString(R.string.lable_daltaza_email), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Feedback is also reachable from the help centre.
        assertTrue(tap(help, R.id.rl_feedback, FeedbackActivity.class) != null);
    }

    @Test
    public void aboutNewVersionAndRecommend() throws Exception {
        MainActivity main = openMe();
        AboutActivity about = tap(main, R.id.btn_about, AboutActivity.class);
        assertEquals("Version 1.0", text(about, R.id.tv_version));
        about.findViewById(R.id.btn_check_version).performClick();
        // With no newer version published, the check ends in the latest-version toast.
        idleUntil(() -> about.getString(R.string.toast_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        // admin publishes version code 2, named 1.1, whose download path is on the test server.
        admin("admin/appversion/publish", "{\"versionCode\":2,\"versionName\":\"1.1\",\"url\":\"" + SERVER_URL
                + "/yizhangyun\",\"content\":\"Invoices from photos\"}");
        about.findViewById(R.id.btn_check_version).performClick();
        // Now the check shows an update dialog, and its positive button opens the download URL.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(SERVER_URL + "/yizhangyun", download.getDataString());
        // Fetching that URL from the test server returns content containing 1.1.
        assertTrue(http(download.getDataString(), null).contains("1.1"));

        ShareActivity share = tap(main, R.id.btn_recommend, ShareActivity.class);
        share.findViewById(R.id.rl_sina).performClick();
        // The rl_sina share fails in this environment and ends in a toast starting with Sharing
        // failed.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Sharing failed"));
        // Copying the link puts the site string on the clipboard.
        share.findViewById(R.id.rl_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(share.getString(R.string.share_fkb_site), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void addEditAndDeleteCommonAddress() throws Exception {
        MySettingActivity settings = tap(openMe(), R.id.btn_setting, MySettingActivity.class);
        CommonAddressActivity list = tap(settings, R.id.rl_common_address, CommonAddressActivity.class);
        idle();
        // With no saved address, the empty view shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.none_common_address).getVisibility());
        list.findViewById(R.id.ll_add).performClick();
        // The add form is started for a result and built from that intent, so its result can be
        // fed back to the list later.
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        AddCommonAddressActivity form = Robolectric.buildActivity(AddCommonAddressActivity.class, add.intent).setup().get();
        type(form, R.id.et_company_name, "Acme Guangzhou");
        type(form, R.id.et_detail_address, "1 Harbour Road");
        assertEquals("16", text(form, R.id.tv_word_count));
        form.findViewById(R.id.ll_provincial_city).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu);
        // The menu first lists provinces; picking one loads its cities into the same menu, so each
        // pick waits for its row to appear.
        for (String name : new String[]{"广东省", "深圳"}) {
            idleUntil(() -> row(menu, name) >= 0);
            menu.performItemClick(null, row(menu, name), 0);
        }
        // The label joins province and city with a space.
        assertEquals("广东省 深圳", text(form, R.id.tv_provincial_city));
        form.onRightBtnClick(null);
        idleUntil(form::isFinishing);
        JsonObject saved = server.store.find("addresses", "userId", userRow().get("id").getAsInt());
        // The saved record carries a city code for the chosen city.
        assertEquals("440300", saved.get("cityCode").getAsString());
        // Feeding the form's result back makes the list reload and show one row.
        shadowOf(list).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ListView rows = list.findViewById(R.id.lv_common_address);
        idleUntil(() -> rows.getAdapter().getCount() == 1);

        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Acme Guangzhou", ((TextView) row.findViewById(R.id.tv_company_name)).getText().toString());
        // The address line joins province, city and the detail address with spaces.
        assertEquals("广东省 深圳 1 Harbour Road", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        // The edit icon opens the same form, filled in, and its delete button removes the record
        // from the server.
        row.findViewById(R.id.ib_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        AddCommonAddressActivity editor = Robolectric.buildActivity(AddCommonAddressActivity.class, edit.intent).setup().get();
        assertEquals("1 Harbour Road", text(editor, R.id.et_detail_address));
        editor.findViewById(R.id.btn_delete).performClick();
        idleUntil(editor::isFinishing);
        assertTrue(server.store.findAll("addresses", "userId", userRow().get("id").getAsInt()).isEmpty());
    }

    /** A second tap before the province's cities arrive picks no city. */
    @Test
    public void secondTapWaitsForTheCities() throws Exception {
        MySettingActivity settings = tap(openMe(), R.id.btn_setting, MySettingActivity.class);
        CommonAddressActivity list = tap(settings, R.id.rl_common_address, CommonAddressActivity.class);
        list.findViewById(R.id.ll_add).performClick();
        AddCommonAddressActivity form = Robolectric.buildActivity(AddCommonAddressActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        form.findViewById(R.id.ll_provincial_city).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu);
        // Only the province list is loaded when the first pick is made.
        idleUntil(() -> row(menu, "广东省") >= 0);
        menu.performItemClick(null, row(menu, "广东省"), 0);
        // The second tap lands before any cities arrive and picks nothing, so the label stays
        // empty.
        menu.performItemClick(null, row(menu, "浙江省"), 0);
        assertEquals("", text(form, R.id.tv_provincial_city));
        // Once the chosen province's cities arrive, picking one fills the label as in the add
        // test.
        idleUntil(() -> row(menu, "深圳") >= 0);
        menu.performItemClick(null, row(menu, "深圳"), 0);
        assertEquals("广东省 深圳", text(form, R.id.tv_provincial_city));
    }
}
