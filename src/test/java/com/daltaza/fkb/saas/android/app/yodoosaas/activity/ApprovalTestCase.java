package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.ServerTestCase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApprovalApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Organisation;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A company of three, each registered through the app's api: Ann created it (so she holds role
 * c_0019), Bob and Cara joined by invitation. Ann is logged in at the start.
 */
public abstract class ApprovalTestCase extends ServerTestCase {
    protected User ann, bob, cara;

    @Before
    public void company() throws Exception {
        DaltazaApi api = DaltazaApi.getInstance(RuntimeEnvironment.getApplication());
        String annMobile = register();
        ApiResult<User> first = new ApiResult<>();
        api.loginWithPassword(annMobile, "secret1", first);
        ApiResult<Organisation> org = new ApiResult<>();
        api.createOrganisation("Acme", "Ann", first.await().getId(), 0, org);
        org.await();
        logInAs(annMobile);
        ApiResult<String> invitation = new ApiResult<>();
        api.getInvitation(0, invitation);
        String path = invitation.await();
        for (String name : new String[]{"Bob", "Cara"}) {
            String mobile = register();
            ApiResult<User> user = new ApiResult<>();
            api.loginWithPassword(mobile, "secret1", user);
            ApiResult<Organisation> joined = new ApiResult<>();
            api.joinOrganisationByInvitation(path, name, user.await().getId(), joined);
            joined.await();
        }
        logInAs(annMobile);
    }

    private static String register() throws Exception {
        String mobile = "135" + String.format("%08d", System.nanoTime() % 100000000L);
        ApiResult<String> code = new ApiResult<>();
        DaltazaApi.getInstance(RuntimeEnvironment.getApplication()).sendRegisterCode(mobile, code);
        code.await();
        return mobile;
    }

    /** Logs the user in through the api, as the login screen does, and loads the colleagues. */
    protected void logInAs(String mobile) throws Exception {
        ApiResult<User> user = new ApiResult<>();
        DaltazaApi.getInstance(RuntimeEnvironment.getApplication()).login(mobile, "secret1", user);
        user.await();
        ApiResult<List<User>> users = new ApiResult<>();
        UserRepository.getInstance(RuntimeEnvironment.getApplication()).fetchUsers(users);
        for (User colleague : users.await()) {
            if ("Ann".equals(colleague.getNickname())) ann = colleague;
            if ("Bob".equals(colleague.getNickname())) bob = colleague;
            if ("Cara".equals(colleague.getNickname())) cara = colleague;
        }
    }

    protected void logInAs(User user) throws Exception {
        logInAs(user.getMobile());
    }

    protected static ApprovalApi approvalApi() {
        return ApprovalApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Submits a leave request of the logged-in user through the api; answers its uuid. */
    protected static String submitLeave(User approver, String hours) throws Exception {
        ApiResult<String> uuid = new ApiResult<>();
        approvalApi().saveLeave("Annual leave", 0, "2030-05-06 09:00", "2030-05-10 18:00", null, hours, "Family",
                "", String.valueOf(approver.getId()), "", "", false, 0, 0, 0, 0, uuid);
        return uuid.await();
    }

    /** The rows of a list without its header and footer views (e.g. a pull-to-refresh header). */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of a list's row (counted without headers), as the list would draw it. */
    protected static View row(ListView list, int row) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
    }

    protected static <T extends Activity> T start(Class<T> type, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtras(extras);
        intent.putExtra("intent_bundle", extras);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity the given one started last, with that intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("Expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) {
            throw new AssertionError("Nothing handles a click on " + activity.getResources().getResourceEntryName(id));
        }
    }

    /** Clicks a view of the dialog shown last (e.g. an IOSDialog's btn_dialog_positive). */
    protected static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Picks a row of the list menu shown last (SelectListMenu). */
    protected static void chooseInMenu(int row) {
        android.widget.ListView menu = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu);
        menu.performItemClick(null, row, row);
    }

    /** Answers the colleague picker (ChooseColleaguesActivity) the activity started last with these chat ids. */
    protected static void pickColleagues(Activity activity, String... chatIds) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("newmembers", chatIds));
    }

    /** Gives the decision's remark in the bottom input (BottomMenuInput) and confirms it. */
    protected static void decide(String remark) {
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_content)).setText(remark);
        clickInDialog(R.id.btn_input_sure);
    }

    protected static void idle() throws Exception {
        idleUntil(() -> true);
    }
}
