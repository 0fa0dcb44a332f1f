/*
 * Walks the account screens (register, set and reset the password, verify, create or join a
 * company) against the SaaS server that ServerTestCase starts. Direct DaltazaApi calls prepare
 * accounts and check results. Each next screen is built by hand from the intent its predecessor
 * recorded. Waits spin the main looper and advance its clock until HTTP answers land. SMS codes
 * are read from the server's store, and every test takes a new mobile number so accounts on the
 * shared server do not collide.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.ServerTestCase;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Organisation;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, reset the password, verify the account, create or join a company. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestCase {
    /**
     * Mixes letters and digits; the set-password test shows a digits-only password is refused.
     */
    private static final String PASSWORD = "secret12";

    private static String newMobile() {
        // "136" plus nanoTime's last eight decimal digits, zero-padded; e.g. nanoTime
        // 1234567890123 gives 67890123, so "13667890123", eleven characters.
        return "136" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** The SMS code the server last "sent" to the number (it logs it). */
    private static String smsCode(String mobile) {
        // Reads the code field of the server's stored codes record for this number; callers make
        // sure a code was requested, and verifyUnverifiedAccount waits for the record to exist
        // first.
        return server.store.find("codes", "mobile", mobile).get("code").getAsString();
    }

    private static DaltazaApi api() {
        return DaltazaApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /** An account made through the api; verified when an SMS code was asked for first. */
    private static User register(String mobile, boolean verified) throws Exception {
        // Asking for a register code first is what makes the account verified; without it the
        // login screen sends the user to verification.
        if (verified) {
            ApiResult<String> code = new ApiResult<>();
            api().sendRegisterCode(mobile, code);
            code.await();
        }
        ApiResult<User> user = new ApiResult<>();
        api().loginWithPassword(mobile, PASSWORD, user);
        User result = user.await();
        // Mobile and password are set on the answered user so that tests serialising it into a
        // "user" extra carry them along.
        result.setMobile(mobile);
        result.setPassword(PASSWORD);
        return result;
    }

    /** Runs the main looper (and its clock, for frames and timers) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // idleUntil alone only runs tasks already due; moving the clock 20 ms per round also lets
        // delayed tasks such as frames and countdown timers fire.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        // Peeking does not consume the intent; getNextStartedActivity then takes it, so a later
        // call sees the following start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static int loginStatus(String mobile, String password) throws Exception {
        ApiResult<User> login = new ApiResult<>();
        api().login(mobile, password, login);
        // Waits for any status rather than using await, which fails on anything but 200; answers
        // such as 1019 or 1002 are what the tests compare.
        waitFor(() -> login.status != 0);
        return login.status;
    }

    @Test
    public void registerWithSmsCodeAndPassword() throws Exception {
        String mobile = newMobile();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_phone, mobile);
        // The first next sends the number; the four code boxes are added only once the server has
        // answered.
        register.next(null);
        LinearLayout boxes = register.findViewById(R.id.ll_captcha);
        waitFor(() -> boxes.getChildCount() == 4);
        String code = smsCode(mobile);
        // One digit per box, e.g. code "4821" puts "4", "8", "2" and "1" in boxes 0 to 3.
        for (int i = 0; i < 4; i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        // The second next submits the code, and the password screen receives the number as the
        // "phone" extra.
        register.next(null);
        Intent intent = nextStarted(register);
        assertEquals(mobile, intent.getStringExtra("phone"));

        SetPasswordActivity setPassword = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        type(setPassword, R.id.et_new_password, PASSWORD);
        type(setPassword, R.id.et_sure_password, PASSWORD);
        setPassword.complete(null);
        intent = nextStarted(setPassword);
        assertEquals(CreateJoinCompanyActivity.class.getName(), intent.getComponent().getClassName());
        // The "user" extra is JSON and must carry the number just registered.
        User user = JsonUtils.fromJson(intent.getStringExtra("user"), User.class);
        assertEquals(mobile, user.getMobile());
        // the account exists, with this password, and has no company yet
        assertEquals(1019, loginStatus(mobile, PASSWORD));
    }

    /** A number that is already registered is refused with the server's message. */
    @Test
    public void registerRefusesRegisteredNumber() throws Exception {
        String mobile = newMobile();
        // The number is taken through the api first, so the screen's request meets an existing
        // account.
        register(mobile, true);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_phone, mobile);
        register.next(null);
        waitFor(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** On the SMS code boxes one press of the delete key takes back only the last digit. */
    @Test
    public void registerDeleteKeyClearsOneCodeDigit() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_phone, newMobile());
        register.next(null);
        LinearLayout boxes = register.findViewById(R.id.ll_captcha);
        waitFor(() -> boxes.getChildCount() == 4);
        for (int i = 0; i < 3; i++) {
            ((EditText) boxes.getChildAt(i)).setText(String.valueOf(i + 1));
        }
        // Down and up are both dispatched, as for a real key press, to the empty fourth box; the
        // digit removed is the one in the third box.
        View box = boxes.getChildAt(3);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("1", ((EditText) boxes.getChildAt(0)).getText().toString());
        assertEquals("2", ((EditText) boxes.getChildAt(1)).getText().toString());
        assertEquals("", ((EditText) boxes.getChildAt(2)).getText().toString());
    }

    @Test
    public void setPasswordRefusesDifferentOrDigitOnlyPasswords() throws Exception {
        // Only local checks run here, so no account is needed, only a "phone" extra.
        Intent intent = new Intent().putExtra("phone", newMobile());
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        type(activity, R.id.et_new_password, PASSWORD);
        type(activity, R.id.et_sure_password, PASSWORD + "x");
        activity.complete(null);
        // Mismatched passwords show the tv_prompt text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_prompt).getVisibility());
        type(activity, R.id.et_new_password, "12345678");
        type(activity, R.id.et_sure_password, "12345678");
        activity.complete(null);
        assertEquals(activity.getString(R.string.toast_pwd_num), ShadowToast.getTextOfLatestToast());
        // Peeking leaves the queue untouched, so this proves neither refused attempt started a
        // screen.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        String mobile = newMobile();
        ApiResult<Organisation> org = new ApiResult<>();
        // The account gets a company before the reset; the reset later ends on MainActivity.
        api().createOrganisation("Reset Co", "Rita", register(mobile, true).getId(), 0, org);
        org.await();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, mobile);
        login.forgetPassword(null);
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, nextStarted(login)).setup().get();
        TextView captchaButton = forget.findViewById(R.id.btn_captcha);
        // Kept so the wait can spot the countdown replacing the label.
        String label = captchaButton.getText().toString();
        captchaButton.performClick();
        // the countdown shows once the reset code was sent
        waitFor(() -> !label.equals(captchaButton.getText().toString()));
        // while the countdown runs, typing the number again offers no new code
        type(forget, R.id.et_phone, mobile);
        // Retyping the number must not re-enable the button while the countdown runs.
        assertFalse(captchaButton.isEnabled());
        type(forget, R.id.et_captcha, smsCode(mobile));
        forget.findViewById(R.id.btn_next).performClick();
        Intent intent = nextStarted(forget);
        assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        type(reset, R.id.et_new_password, "newpass12");
        type(reset, R.id.et_sure_password, "newpass12");
        reset.findViewById(R.id.btn_complete).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
        // The old password no longer logs in successfully; the server answers 1002 instead.
        assertEquals(1002, loginStatus(mobile, PASSWORD));
    }

    @Test
    public void verifyUnverifiedAccount() throws Exception {
        String mobile = newMobile();
        // No code is requested, so the account stays unverified and the login leads to
        // verification.
        register(mobile, false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, mobile);
        type(login, R.id.password, PASSWORD);
        login.login(null);
        Intent intent = nextStarted(login);
        assertEquals(AccountVerifyActivity.class.getName(), intent.getComponent().getClassName());

        AccountVerifyActivity verify = Robolectric.buildActivity(AccountVerifyActivity.class, intent).setup().get();
        assertEquals(mobile, ((TextView) verify.findViewById(R.id.tv_phone)).getText().toString());
        verify.findViewById(R.id.btn_captcha).performClick();
        // The code record appears only once the request reaches the server; smsCode would fail
        // before then.
        waitFor(() -> server.store.find("codes", "mobile", mobile) != null);
        String code = smsCode(mobile);
        // A wrong code that always differs from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        type(verify, R.id.et_captcha, code.equals("0000") ? "1111" : "0000");
        verify.findViewById(R.id.btn_next).performClick();
        waitFor(() -> verify.getString(R.string.toast_captcha_error).equals(ShadowToast.getTextOfLatestToast()));
        type(verify, R.id.et_captcha, code);
        verify.findViewById(R.id.btn_next).performClick();
        // Verification closes itself with RESULT_OK once the right code is accepted.
        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // back on the login screen the login runs again: verified now, the account needs a company
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(CreateJoinCompanyActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void createCompany() throws Exception {
        String mobile = newMobile();
        Intent intent = new Intent().putExtra("user", JsonUtils.toJson(register(mobile, true)));
        CreateJoinCompanyActivity choice = Robolectric.buildActivity(CreateJoinCompanyActivity.class, intent).setup().get();
        choice.findViewById(R.id.btn_create).performClick();
        CreateCompanyActivity create = Robolectric.buildActivity(CreateCompanyActivity.class, nextStarted(choice)).setup().get();
        type(create, R.id.et_company_name, "Bright Ltd");
        type(create, R.id.et_realname, "Bob Stone");
        create.findViewById(R.id.btn_complete).performClick();
        // The result view with tv_org_name appears only after creation succeeds, so the wait needs
        // both the view and its text.
        waitFor(() -> create.findViewById(R.id.tv_org_name) != null
                && ((TextView) create.findViewById(R.id.tv_org_name)).length() > 0);
        assertEquals("Bright Ltd", ((TextView) create.findViewById(R.id.tv_org_name)).getText().toString());

        // The manage button starts two activities, MyCompanyActivity and MainActivity, and the
        // order is not relied on; the one that is not MyCompanyActivity must be MainActivity.
        create.findViewById(R.id.btn_admin_org).performClick();
        Intent first = shadowOf(create).getNextStartedActivity();
        Intent second = shadowOf(create).getNextStartedActivity();
        Intent manage = first.getComponent().getClassName().equals(MyCompanyActivity.class.getName()) ? first : second;
        assertEquals(MainActivity.class.getName(), (manage == first ? second : first).getComponent().getClassName());
        MyCompanyActivity company = Robolectric.buildActivity(MyCompanyActivity.class, manage).setup().get();
        assertEquals("Bright Ltd", ((TextView) company.findViewById(R.id.tv_org_name)).getText().toString());
        // The creator is shown with the super-manager role label.
        assertEquals(company.getString(R.string.label_supper_manager), ((TextView) company.findViewById(R.id.tv_role)).getText().toString());
    }

    /** Coming back to the create-company screen keeps the real name typed there. */
    @Test
    public void createCompanyKeepsRealNameOnReturn() throws Exception {
        ActivityController<CreateCompanyActivity> controller = Robolectric.buildActivity(CreateCompanyActivity.class).setup();
        CreateCompanyActivity create = controller.get();
        type(create, R.id.et_company_name, "Bright Ltd");
        type(create, R.id.et_realname, "Bob Stone");
        // A full pause, stop, restart and resume cycle without recreating the activity.
        controller.pause().stop().restart().start().resume();
        assertEquals("Bob Stone", ((EditText) create.findViewById(R.id.et_realname)).getText().toString());
        // The kept names must leave the complete button enabled.
        assertTrue(create.findViewById(R.id.btn_complete).isEnabled());
    }

    @Test
    public void joinCompanyByInvitation() throws Exception {
        String owner = newMobile();
        User boss = register(owner, true);
        ApiResult<Organisation> org = new ApiResult<>();
        api().createOrganisation("Join Co", "Jane", boss.getId(), 0, org);
        org.await();
        ApiResult<User> login = new ApiResult<>();
        // The owner logs in through login so the invitation request below runs in that session.
        api().login(owner, PASSWORD, login);
        login.await();
        ApiResult<String> invitation = new ApiResult<>();
        api().getInvitation(0, invitation);
        String code = invitation.await();

        String mobile = newMobile();
        Intent intent = new Intent().putExtra("user", JsonUtils.toJson(register(mobile, true)));
        JoinCompanyActivity join = Robolectric.buildActivity(JoinCompanyActivity.class, intent).setup().get();
        // An unknown code must produce the server's refusal toast before the real one is tried.
        type(join, R.id.et_invitation_code, "nosuchcode");
        join.next(null);
        waitFor(() -> "This invitation is not valid".equals(ShadowToast.getTextOfLatestToast()));
        type(join, R.id.et_invitation_code, code);
        join.next(null);
        // A valid code reveals the ll_join section with the company's name.
        waitFor(() -> join.findViewById(R.id.ll_join).isShown());
        assertEquals("Join Co", ((TextView) join.findViewById(R.id.tv_org_name)).getText().toString());
        type(join, R.id.et_realname, "Max Field");
        join.join(null);
        // btn_start exists only after joining succeeds, and by then the current user carries the
        // company.
        waitFor(() -> join.findViewById(R.id.btn_start) != null);
        assertEquals("Join Co", DaltazaApplication.getInstance().getCurrentUser().getOrgName());
        join.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
        // Starting from here opens MainActivity and closes the join screen.
        assertTrue(join.isFinishing());
    }
}
