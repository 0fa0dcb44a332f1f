/*
 * Static helpers that the app's activities call for navigation, title bars, tabs, selection menus,
 * result handling, logout, an app-lock check and short-lived captcha storage. State carries
 * between calls in three places. The picture layout given to openImagePreview is kept until
 * handleActivityResult gets request code 4088 back. updateBackgroundFlag records in
 * DaltazaApplication.wentToBackground that the app left the foreground, and checkGestureOnResume
 * later consumes that flag to ask for the gesture pattern; gestureCheckEnabled gates both.
 * Captchas are written to the activity's preferences under a per-phone key, with a timestamp that
 * getCaptcha checks for expiry.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.manager.ActivityStack;
import com.daltaza.fkb.saas.android.app.yodoosaas.EasemobController;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AdvanceRepaymentDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CashAdvanceBillDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseApplicationBillActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseByGroupActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseCashAdvanceBillActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseColleaguesActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseDailyApplicationBillActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseExpenseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseGroupActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseTravelApplicationBillActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateCostActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DailyExpensesApplicationDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DailyExpensesClaimDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.GestureLockActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.GuideActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ImagePreviewActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.LoginActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MainActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ScanActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ScheduleActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SettingActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ShowBigImageActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SplashActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelApplicationDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelExpensesClaimDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ScheduleReminderManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UnreadConversationStore;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.CostFormFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.model.AppModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SelectListMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CaptchaStore {
    /**
     * Layout that edited preview results are added to; null means handleActivityResult falls back
     * to the activity's default image area. Being static, one pending preview at a time is
     * tracked, and the next openImagePreview call overwrites it.
     */
    private static LinearLayout enclosureLayout;

    /**
     * Starts true; while false, updateBackgroundFlag stops recording background state and
     * checkGestureOnResume skips the lock prompt.
     */
    private static boolean gestureCheckEnabled = true;

    /** False while a share runs; set back to true when it completes, fails or is cancelled. */
    private static boolean shareFinished = true;

    /** Set while a screen shows its own progress. */
    private static boolean active;

    public static void setShareFinished(boolean finished) {
        shareFinished = finished;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    /**
     * Remembers the given layout so that a 4088 result can be added to it. A read-only preview is
     * a plain launch with no result expected; an editable one uses request code 4088, which
     * handleActivityResult matches.
     */
    public static void openImagePreview(BaseActivity activity, LinearLayout enclosureLayout, String[] paths, int currentPosition, boolean editEnabled) {
        CaptchaStore.enclosureLayout = enclosureLayout;
        Bundle bundle = new Bundle();
        bundle.putStringArray("PATHS", paths);
        bundle.putInt("currentPosition", currentPosition);
        bundle.putBoolean("canEdit", editEnabled);
        if (!editEnabled) {
            activity.openActivity(ImagePreviewActivity.class, bundle);
        } else {
            activity.openActivityForResult(ImagePreviewActivity.class, bundle, 4088);
        }
    }

    /**
     * Same launch as the overload above, but it clears the remembered layout, so a later 4088
     * result goes through activity.addImages(paths) without a target layout.
     */
    public static void openImagePreview(BaseActivity activity, String[] paths, int currentPosition, boolean editEnabled) {
        enclosureLayout = null;
        Bundle bundle = new Bundle();
        bundle.putStringArray("PATHS", paths);
        bundle.putInt("currentPosition", currentPosition);
        bundle.putBoolean("canEdit", editEnabled);
        if (!editEnabled) {
            activity.openActivity(ImagePreviewActivity.class, bundle);
        } else {
            activity.openActivityForResult(ImagePreviewActivity.class, bundle, 4088);
        }
    }

    /**
     * Synchronized on the class, so two logouts can't interleave their resets. Chat SDK cleanup is
     * wrapped in its own try so that an exception there still lets the login screen open and local
     * state be cleared.
     */
    public synchronized static void logout(BaseActivity activity) {
        try {
            ChatSdkHelper.getInstance().setCurrentUser(null);
            ChatSdkHelper.getInstance().resetState();
            ChatSdkHelper.getInstance().setPassword(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The login screen is started before any finish call, so the task is never left without a
        // screen.
        activity.openActivity(LoginActivity.class);
        ScheduleReminderManager.getInstance(activity).stopReminder();
        UserRepository.getInstance(activity).setWebLoggedIn(false);
        GestureLockHelper.getInstance(activity).reset();
        CommonConstants.ScheduleCache.schedulesByDate.clear();
        UnreadConversationStore.getInstance(activity).reset();
        AppInitUtil.resetAll(activity);

        // Main and settings screens are looked up by simple class name in the activity registry;
        // either may be absent, hence the null checks, and the calling activity is finished last.
        Activity mainActivity = ActivityStack.Registry.activities.get(MainActivity.class.getSimpleName());
        if (mainActivity != null) {
            mainActivity.finish();
        }
        Activity settingActivity = ActivityStack.Registry.activities.get(SettingActivity.class.getSimpleName());
        if (settingActivity != null) {
            settingActivity.finish();
        }
        activity.finish();
    }

    /**
     * Assigns views to fields marked with FieldIndex, using the annotation's index as the view id.
     * Only fields declared on the activity's own class are scanned, not inherited ones, and an
     * index of 0 or below leaves the field untouched.
     */
    public static void injectViews(Activity activity) throws IllegalAccessException {
        final Field[] fields = activity.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(FieldIndex.class)) {
                FieldIndex annotation = field.getAnnotation(FieldIndex.class);
                int index = annotation.index();
                if (index > 0) {
                    // Needed because annotated fields may be private; without it field.set throws
                    // IllegalAccessException.
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(index));
                }
            }
        }
    }

    /**
     * Shorthand that loads user avatars rather than group avatars.
     */
    public static void fillAvatars(BaseActivity activity, LinearLayout container, List<String> avatarData) {
        fillAvatars(activity, container, avatarData, false);
    }

    /**
     * Rebuilds the row from scratch: existing children are removed, then one square image view per
     * id is added in list order. An empty list leaves the container empty.
     */
    public static void fillAvatars(BaseActivity activity, LinearLayout container, List<String> avatarData, boolean isGroup) {
        container.removeAllViews();
        final int avatarSize = avatarData.size();
        final Resources resources = activity.getResources();
        final int height = resources.getDimensionPixelSize(R.dimen.avatar_height);
        final int margin = resources.getDimensionPixelSize(R.dimen.avatar_margin);
        for (int i = 0; i < avatarSize; i++) {
            final String easemobId = avatarData.get(i);
            ImageView avatarView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
            // Only gaps between avatars get a margin: with three ids, the first two get a right
            // margin and the last sits flush with the container's end.
            if (i != avatarSize - 1) {
                params.rightMargin = margin;
            }
            avatarView.setLayoutParams(params);
            if (isGroup) {
                AvatarLoader.loadGroupAvatarByEasemobId(activity, easemobId, avatarView);
            } else {
                AvatarLoader.loadUserAvatarByEasemobId(activity, easemobId, avatarView);
            }
            container.addView(avatarView);
        }
    }

    /**
     * Shorthand that opens the form in SINGLE_LOOK mode with no travel uuid.
     */
    public static void openCreateCost(BaseActivity activity, int billId, int costCateId) {
        openCreateCost(activity, billId, costCateId, CostFormFragment.EditMode.SINGLE_LOOK, null);
    }

    public static void openCreateCost(BaseActivity activity, int billId, int costCateId, CostFormFragment.EditMode costStatus, String travelUuid) {
        // Checked before any lookup, so without a network only a toast is shown and nothing opens.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.showToast(R.string.toast_net_not_available);
            return;
        }

        // Both the type and the category are resolved from the same costCateId; the category
        // supplies the screen title.
        CostCateManager cateManager = CostCateManager.create(activity);
        CostCateManager.CostType costType = cateManager.getCostTypeById(costCateId);
        CostCate costCate = cateManager.getCostCateById(costCateId);

        Bundle bundle = new Bundle();
        bundle.putInt("billId", billId);
        // saveStatus is always sent as 1 from this entry point.
        bundle.putInt("saveStatus", 1);
        bundle.putSerializable("costType", costType);
        bundle.putSerializable("costStatus", costStatus);
        bundle.putString("title", costCate.getName());
        bundle.putString("travel_uuid", travelUuid);
        activity.openActivity(CreateCostActivity.class, bundle);
    }

    /**
     * Chooses the detail screen from the bill category that the type code maps to; the type, uuid,
     * time and creator id go along in the bundle unchanged.
     */
    public static void openBillDetail(BaseActivity activity, int type, String uuid, long timeStamp, int manager_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("uuid", uuid);
        bundle.putLong("time", timeStamp);
        bundle.putInt("createBy", manager_id);
        BillCateController instance = BillCateController.getInstance(activity);
        BillCateController.BillCateType billCateType = instance.getBillCateType(type);
        // Category values not listed here fall through and no screen is opened.
        switch (billCateType) {
            case TRAVEL_APPLICATION:
                activity.openActivity(TravelApplicationDetailActivity.class, bundle);
                break;
            case TRAVEL_EXPENSES_CLAIM:
                activity.openActivity(TravelExpensesClaimDetailActivity.class, bundle);
                break;
            case CASH_ADVANCE:
                activity.openActivity(CashAdvanceBillDetailActivity.class, bundle);
                break;
            case ADVANCE_REPAYMENT:
                activity.openActivity(AdvanceRepaymentDetailActivity.class, bundle);
                break;
            case DAILY_EXPENSES_APPLICATION:
                activity.openActivity(DailyExpensesApplicationDetailActivity.class, bundle);
                break;
            case DAILY_EXPENSES_CLAIM:
                activity.openActivity(DailyExpensesClaimDetailActivity.class, bundle);
                break;
        }
    }

    /**
     * Wraps a list request so that its result is shown as a choice menu, and the item the user
     * picks is passed to callback.onSuccess. onDismiss, if given, runs once the menu closes, at
     * once when no menu could be shown, or on failure.
     */
    public static <T> HttpRequest.ResponseCallback<List<T>> createSelectCallback(final BaseActivity activity, final HttpRequest.ResponseCallback<T> callback, final Runnable onDismiss) {
        return new HttpRequest.ResponseCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> result) {
                showMenu(result);
            }

            public void showMenu(List<T> list) {
                final SelectListMenu menu = showSelectMenu(activity, callback, list);
                if (onDismiss == null) {
                    return;
                }
                // A null menu means the list was null or empty and only a toast appeared, so
                // onDismiss runs immediately rather than waiting on a dialog that never opens.
                if (menu == null) {
                    onDismiss.run();
                } else {
                    menu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            onDismiss.run();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                // With no onDismiss the failure is still forwarded to callback.
                if (onDismiss != null) {
                    onDismiss.run();
                }
                if (callback != null) {
                    callback.onFailure(errCode, message);
                }
            }
        };
    }

    /**
     * Builds menu labels from each item's toString and shows a centred dialog that can be
     * cancelled by tapping outside it. It returns null, after a toast, for a null or empty list.
     */
    public static <T> SelectListMenu showSelectMenu(BaseActivity activity, final HttpRequest.ResponseCallback<T> callback, final List<T> list) {
        if (list == null || list.size() == 0) {
            activity.showToast(R.string.toast_unget_datas);
            return null;
        }

        final String[] values = new String[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i).toString();
        }
        SelectListMenu.OnMenuItemSelectedListener listener = new SelectListMenu.OnMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(SelectListMenu selectListMenu, int selectedIndex) {
                if (callback != null) {
                    Object result = list.get(selectedIndex);
                    // String items are handed back with their position prefixed, so a caller can
                    // tell apart equal labels: choosing index 1 of ["A", "B"] delivers "1 B".
                    // Other item types are returned as they are.
                    if (result instanceof String) {
                        result = selectedIndex + " " + result;
                    }
                    callback.onSuccess((T) result);
                }
            }
        };

        SelectListMenu menu = new SelectListMenu(activity);
        menu.setMenuPosition(SelectListMenu.MenuPosition.CENTER);
        menu.setOnMenuItemSelectedListener(listener);
        menu.setCanceledOnTouchOutside(true);
        menu.setItems(values);
        menu.show();
        return menu;
    }

    /**
     * Returns false for screens that are exempt from the lock, namely the startup, guide, login
     * and main screens, image viewer, schedule, the pickers and the scanner, and true for every
     * other activity.
     */
    public static boolean needsGestureLock(BaseActivity activity) {
        return !(activity instanceof SplashActivity
                || activity instanceof GuideActivity
                || activity instanceof LoginActivity
                || activity instanceof MainActivity
                || activity instanceof ShowBigImageActivity
                || activity instanceof ScheduleActivity
                || activity instanceof ChooseByGroupActivity
                || activity instanceof ChooseColleaguesActivity
                || activity instanceof ChooseGroupActivity
                || activity instanceof ChooseExpenseActivity
                || activity instanceof ChooseCashAdvanceBillActivity
                || activity instanceof ChooseApplicationBillActivity
                || activity instanceof ChooseDailyApplicationBillActivity
                || activity instanceof ChooseTravelApplicationBillActivity
                || activity instanceof ScanActivity);
    }

    public static void bindTitleBar(final BaseActivity activity, User currentUser, View headerView) {
        // Does nothing unless there is a header view, a user, and a current user in the chat SDK.
        if (headerView == null || currentUser == null
                || !ChatSdkHelper.getInstance().hasCurrentUser()) {
            return;
        }

        ImageView civIcon = (ImageView) headerView.findViewById(R.id.title_bar_iv_avatar);
        TextView tvName = (TextView) headerView.findViewById(R.id.title_bar_tv_username);
        // Name and company are hidden, but their text is still filled in below, so making them
        // visible shows current values without another call.
        tvName.setVisibility(View.GONE);
        TextView tvCorp = (TextView) headerView.findViewById(R.id.title_bar_tv_company);
        tvCorp.setVisibility(View.GONE);
        tvName.setText(currentUser.getRemark());
        tvCorp.setText(R.string.test_youdu);
        AvatarLoader.loadUserAvatarOptional(activity, currentUser, civIcon, false);
    }

    /**
     * Handles only successful results that carry data; cancelled or data-less results are dropped
     * for every request code.
     */
    public static void handleActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 31:// 二维码
                String result = data.getStringExtra("result");
                activity.logDebug("二维码扫描结果：" + result);
                activity.handleScanResult(result);
                break;
            // Matches the editable launch in openImagePreview. The edited paths go to the layout
            // remembered there, or to the activity's default handling when none was given.
            case 4088:
                final ArrayList<String> paths = data.getStringArrayListExtra("PATHS");
                if (paths != null) {
                    if (enclosureLayout == null) {
                        activity.addImages(paths);
                    } else {
                        activity.addImages(paths, enclosureLayout);
                    }
                }
                break;
            // Picked image paths are uploaded directly rather than added to a layout.
            case 4089:
                ArrayList<String> pathArray = data.getStringArrayListExtra("PATHS");
                if (pathArray != null) {
                    activity.uploadImages(pathArray);
                }
                break;
            case 47:// 上传文件选择结果
                Uri uri = data.getData();
                // The returned content Uri is turned into a file path before uploading.
                String filePath = FileUtil.UriPathResolver.resolve(activity, uri);
                activity.logDebug("上传文件选择结果：" + uri + "\nFilePath：" + filePath);
                activity.uploadFile(filePath);
                break;
        }
    }

    /**
     * Replaces the action bar content with the custom title view and returns it, or returns null
     * when the activity has no support action bar.
     */
    public static View setupTitleBar(BaseActivity activity) {
        final ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar == null) {
            return null;
        }
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayShowCustomEnabled(true);
        supportActionBar.show();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        final View view = View.inflate(activity, R.layout.view_title_bar, null);
        view.setVisibility(View.VISIBLE);
        supportActionBar.setCustomView(view, layoutParams);
        // The custom view's parent is taken to be the Toolbar. Its insets and padding are zeroed
        // so that the MATCH_PARENT title view spans the full bar width instead of starting after
        // the default inset.
        Toolbar toolbar = (Toolbar) view.getParent();
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setContentInsetsRelative(0, 0);
        toolbar.setPadding(0, 0, 0, 0);
        return view;
    }

    /**
     * Re-enables the background tracking and the lock prompt after setGestureCheckEnabled(false).
     */
    public static void enableGestureCheck() {
        setGestureCheckEnabled(true);
    }

    /**
     * Runs on every call: clears any cached app model and lets the activity refresh itself before
     * the lock decision. The prompt then needs the flag set while checks were enabled, a logged-in
     * chat user, a screen other than the lock or splash screen, and a saved pattern.
     */
    public static void checkGestureOnResume(BaseActivity activity) {
        AppModel appModel = ChatSdkHelper.getInstance().getAppModel();
        if (appModel != null) {
            appModel.clear();
        }
        activity.refreshState();

        // wentToBackground works as a one-shot flag: it is cleared before any other check, so at
        // most one verify prompt follows each time updateBackgroundFlag sets it. It is cleared even
        // when no user is logged in.
        if (DaltazaApplication.wentToBackground && gestureCheckEnabled) {
            DaltazaApplication.wentToBackground = false;

            if (!EasemobController.getInstance().isLoggedIn()) {
                return;
            }

            // Prompting from the lock screen itself would stack a second lock screen, and the
            // splash screen is skipped as well.
            if (activity instanceof GestureLockActivity || activity instanceof SplashActivity) {
                return;
            }

            GestureLockHelper helper = GestureLockHelper.getInstance(activity);
            if (helper.isSet()) {
                helper.startGestureLock(GestureLockActivity.GestureMode.VERIFY);
            }
        }
    }

    /**
     * Records whether the app is now in the background, for checkGestureOnResume to read. While
     * checks are disabled, the flag is left as it was, so leaving the app during that period
     * triggers no later prompt.
     */
    public static void updateBackgroundFlag(BaseActivity activity) {
        if (gestureCheckEnabled) {
            DaltazaApplication.wentToBackground = NetworkUtils.isAppInBackground(activity);
        }
    }

    /**
     * Same effect as enableGestureCheck.
     */
    public static void enableGestureCheckAgain() {
        setGestureCheckEnabled(true);
    }

    /**
     * Passing false suspends both updateBackgroundFlag and checkGestureOnResume until one of the
     * enable methods is called.
     */
    public static void setGestureCheckEnabled(boolean enabled) {
        gestureCheckEnabled = enabled;
    }

    /**
     * The int icon id is boxed, so this overload always shows an icon, using the default tab
     * colour selector.
     */
    public static TabLayout.Tab addTab(BaseActivity activity, TabLayout tabLayout, CharSequence text, int iconId) {
        return addTab(activity, tabLayout, text, iconId, R.color.selector_bill_tab);
    }

    /**
     * Builds a tab from the item_tab layout but does not add it to tabLayout; the caller does
     * that. A null iconId hides the icon view.
     */
    public static TabLayout.Tab addTab(BaseActivity activity, TabLayout tabLayout, CharSequence text, Integer iconId, int colorStateListResId) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(R.layout.item_tab);
        View customView = tab.getCustomView();
        assert customView != null;
        final TextView tvContent = (TextView) customView.findViewById(R.id.tv_content);
        final ImageView ivIcon = (ImageView) customView.findViewById(R.id.iv_icon);
        tvContent.setText(text);
        tvContent.setTextColor(activity.getResources().getColorStateList(colorStateListResId));
        // Text is 11sp on tablets and 16sp otherwise.
        tvContent.setTextSize(NetworkUtils.isTablet(activity) ? 11f : 16f);
        if (iconId == null) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(iconId);
        }
        return tab;
    }

    /**
     * Reads a value stored as "captcha,millis" for this phone. It returns null when nothing is
     * stored, when the comma part is missing, or when the value has expired.
     */
    public static String getCaptcha(BaseActivity activity, String phone) {
        final String key = captchaKey(phone);
        final String s = activity.preferences.getString(key, null);
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        final String[] split = s.split(",");
        if (split.length < 2) {
            return null;
        }

        final long oldTime = Long.valueOf(split[1]);
        long curTime = new Date().getTime();
        // a stored captcha stays valid for ten minutes
        if (curTime - oldTime > 600000L) {
            return null;
        }
        return split[0];
    }

    /**
     * Overwrites any earlier captcha for the same phone and stamps it with the current time in
     * milliseconds, which getCaptcha later compares against. apply writes asynchronously, but a
     * read on the same preferences sees the new value at once.
     */
    public static void saveCaptcha(BaseActivity activity, String phone, String captcha) {
        SharedPreferences.Editor editor = activity.preferences.edit();
        final String key = captchaKey(phone);
        final String value = captcha + "," + new Date().getTime();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Forgets every stored captcha.
     */
    public static void clear(BaseActivity activity) {
        SharedPreferences.Editor editor = activity.preferences.edit();
        // Every key written by saveCaptcha starts with the prefix that captchaKey produces for an
        // empty phone. Removals are queued on one editor and written together by a single apply,
        // and unrelated preference keys are kept.
        for (String key : activity.preferences.getAll().keySet()) {
            if (key.startsWith(captchaKey(""))) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * The single source of the key format, shared by saving, reading and clearing, so that all
     * three stay in agreement.
     */
    private static String captchaKey(String phone) {
        return "Captcha:" + phone;
    }
}
