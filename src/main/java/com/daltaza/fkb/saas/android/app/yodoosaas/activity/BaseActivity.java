/*
 * Base of every screen. onCreate gets the title bar from CaptchaStore and wires its back area,
 * back button, title and two right buttons to one click listener, which hands each tap to an
 * overridable handler; it also takes the swipe-back default from CaptchaStore. onContentChanged
 * injects the annotated views whenever a layout is set. The four PageLifecycle hooks each fan out,
 * through runHooks, into many empty named hooks, and a bit set makes each stage run once per pass.
 * Most remaining public methods forward to one shared implementation, so screens written against
 * different names behave the same.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.BaseConfig;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.CostFormFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.CaptchaStore;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EditActivityLauncher;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.EnclosureViewHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the title bar (the action bar's custom view: back button, title, a
 * right text button and a right icon button), view injection of {@code @FieldIndex} fields, the
 * lifecycle hooks under the names the screens use, swipe-right-to-go-back, the gesture-lock check
 * on resume, and shortcuts for dialogs, toasts, texts, navigation, images and the edit pages.
 */
public abstract class BaseActivity extends IzhuoBaseActivity {
    /**
     * The same object as this, kept for anonymous classes and helpers that take a Context.
     */
    protected Context context;
    /**
     * Null when CaptchaStore returned no title bar. The title-bar views below are then null too,
     * and the setters that use them do nothing.
     */
    private View titleBar;
    private View leftLayout;
    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private ImageButton rightImageButton;
    /** Lifecycle stages whose named hooks have already run for the current content view. */
    private int hookStages;
    /**
     * Set in onCreate from CaptchaStore, and changed later only through setSwipeBackEnabled.
     */
    private boolean swipeBackEnabled = true;
    /**
     * swipeStartX is -1 while no edge swipe is being followed. Otherwise it is the x of a down
     * inside the left edge band.
     */
    private float swipeStartX = -1, swipeStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The root, pager, camera and picker screens have no swipe-back (the list of CaptchaStore).
        swipeBackEnabled = CaptchaStore.needsGestureLock(this);
        // The five views are found by id in the returned bar, so its layout has to contain all of
        // them before they are wired below.
        titleBar = CaptchaStore.setupTitleBar(this);
        if (titleBar != null) {
            leftLayout = titleBar.findViewById(R.id.ll_title_left);
            leftButton = (Button) titleBar.findViewById(R.id.btn_title_left);
            titleView = (TextView) titleBar.findViewById(R.id.tv_title);
            rightButton = (Button) titleBar.findViewById(R.id.btn_title_right);
            rightImageButton = (ImageButton) titleBar.findViewById(R.id.ib_title_right);
            // One listener serves all five views and tells them apart by identity. Only the title
            // reaches the last branch.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == leftLayout || v == leftButton) {
                        onBackClick(v);
                    } else if (v == rightButton) {
                        onRightBtnClick(v);
                    } else if (v == rightImageButton) {
                        onRightIbClick(v);
                    } else {
                        onTitleClick(v);
                    }
                }
            };
            leftLayout.setOnClickListener(listener);
            leftButton.setOnClickListener(listener);
            titleView.setOnClickListener(listener);
            rightButton.setOnClickListener(listener);
            rightImageButton.setOnClickListener(listener);
            // The title is copied once here. Later changes arrive through onTitleChanged.
            titleView.setText(getTitle());
        }
    }

    /** Binds the {@code @FieldIndex} fields as soon as a layout is set, before the hooks run. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        try {
            // Runs for every setContentView, so a screen that sets a second layout gets its fields
            // bound to the new views.
            CaptchaStore.injectViews(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CaptchaStore.checkGestureOnResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CaptchaStore.updateBackgroundFlag(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A subclass that calls super gets this handling before its own code runs.
        CaptchaStore.handleActivityResult(this, requestCode, resultCode, data);
    }

    // ---- lifecycle: the screens override the PageLifecycle hooks or these named ones ----

    @Override
    public void initView(Bundle savedInstanceState) {
        // Stage bits: 1 is views, 2 data, 4 listeners and 8 post-setup. Each PageLifecycle hook
        // runs only its own stage.
        runHooks(1, savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        runHooks(2, savedInstanceState);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        runHooks(4, savedInstanceState);
    }

    /** Also runs the named hooks of stages whose PageLifecycle hook a subclass replaced. */
    @Override
    public void initStatus(Bundle savedInstanceState) {
        runHooks(1, savedInstanceState);
        runHooks(2, savedInstanceState);
        runHooks(4, savedInstanceState);
        runHooks(8, savedInstanceState);
        // The bits are cleared only here, after stage 8, so a following initView to initStatus
        // sequence runs every stage again.
        hookStages = 0;
    }

    private void runHooks(int stage, Bundle bundle) {
        // Example: after initView, hookStages is 1. initStatus then skips stage 1 and runs stages
        // 2, 4 and 8 in that order, unless their own hooks already ran them.
        if ((hookStages & stage) != 0) {
            return;
        }
        // The bit is set before the hooks run, so a hook that calls back into initView and the
        // like does not run its stage again.
        hookStages |= stage;
        if (stage == 1) {
            // In stage 1 the extras are read first and the title bar is set up last, so each hook
            // can use what the earlier ones set.
            onLoadExtra(getIntentBundle());
            init(bundle);
            initAdapters(bundle);
            initComponents(bundle);
            initViews(bundle);
            initTitleBar(bundle);
        } else if (stage == 2) {
            loadData(bundle);
        } else if (stage == 4) {
            initListeners(bundle);
            bindListeners(bundle);
            setListeners(bundle);
            initEvents(bundle);
            loadBill(bundle);
        } else {
            setupViews(bundle);
            onPostSetup(bundle);
            onPostInit(bundle);
        }
    }

    /** Reads the screen's arguments (the intent's extras) before its views are set up. */
    public void onLoadExtra(Bundle args) {
    }

    public void init(Bundle savedInstanceState) {
    }

    public void initAdapters(Bundle savedInstanceState) {
    }

    public void initViews(Bundle savedInstanceState) {
    }

    public void initComponents(Bundle savedInstanceState) {
    }

    public void initTitleBar(Bundle savedInstanceState) {
    }

    public void loadData(Bundle savedInstanceState) {
    }

    public void initListeners(Bundle savedInstanceState) {
    }

    public void bindListeners(Bundle savedInstanceState) {
    }

    public void setListeners(Bundle savedInstanceState) {
    }

    public void initEvents(Bundle savedInstanceState) {
    }

    public void loadBill(Bundle savedInstanceState) {
    }

    public void setupViews(Bundle savedInstanceState) {
    }

    public void onPostSetup(Bundle savedInstanceState) {
    }

    public void onPostInit(Bundle savedInstanceState) {
    }

    /** Called on each resume (from the gesture-lock check) to refresh what the screen shows. */
    public void refreshState() {
    }

    // ---- title bar ----

    public View getLeftLayout() {
        return leftLayout;
    }

    public Button getLeftButton() {
        return leftButton;
    }

    /**
     * getLeftButton, getLeftView and getLeftText all return the same back button.
     */
    public Button getLeftView() {
        return leftButton;
    }

    public Button getLeftText() {
        return leftButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public Button getRightButton() {
        return rightButton;
    }

    /**
     * getRightButton, getRightTextView and getRightView return the same right text button.
     */
    public Button getRightTextView() {
        return rightButton;
    }

    public Button getRightView() {
        return rightButton;
    }

    public ImageButton getRightImageButton() {
        return rightImageButton;
    }

    /**
     * Six getters, from getRightImageButton to getTitleRightButton, return the same right icon
     * button.
     */
    public ImageButton getRightImageView() {
        return rightImageButton;
    }

    public ImageButton getRightIconView() {
        return rightImageButton;
    }

    public ImageButton getRightIb() {
        return rightImageButton;
    }

    public ImageButton getPlusButton() {
        return rightImageButton;
    }

    public ImageButton getTitleRightButton() {
        return rightImageButton;
    }

    /** The root of the screen's layout (the window's decor view before a layout is set). */
    public View getRootView() {
        return getContentView() != null ? getContentView() : getWindow().getDecorView();
    }

    public void setBackText(int resId) {
        setLeftText(getString(resId));
    }

    /**
     * setBackButton, showBackButton, setBackButtonText, setLeftButtonText, setLeftTitle and
     * setLeftText with a resource id all pass through setBackText, so each also shows the back
     * area.
     */
    public void setBackButton(int resId) {
        setBackText(resId);
    }

    public void showBackButton(int resId) {
        setBackText(resId);
    }

    public void setBackButtonText(int resId) {
        setBackText(resId);
    }

    public void setBackButtonText(String text) {
        setLeftText(text);
    }

    public void setLeftButtonText(int resId) {
        setBackText(resId);
    }

    public void setLeftTitle(int resId) {
        setBackText(resId);
    }

    public void setLeftText(int resId) {
        setBackText(resId);
    }

    /** Shows the back button with the given text. */
    public void setLeftText(String text) {
        if (leftButton != null) {
            // Setting the text also makes the whole left area visible, so a screen shows its back
            // button just by giving it a text.
            leftButton.setText(text);
            leftLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Hides (false) or shows the back button. */
    public void setBackEnabled(boolean enabled) {
        if (leftLayout != null) {
            // INVISIBLE rather than GONE, so the area keeps its space in the bar.
            leftLayout.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void showRightButton(boolean show) {
        if (rightButton != null) {
            // GONE frees the button's space, unlike the back area.
            rightButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setRightButtonVisible(boolean visible) {
        showRightButton(visible);
    }

    public void setTitleBarVisible(boolean visible) {
        // The title bar is the action bar's custom view, so hiding the action bar hides it.
        // Without an action bar nothing happens.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /** Lays the title bar out again after its views changed. */
    public void refreshTitleBar() {
        if (titleBar != null) {
            titleBar.requestLayout();
        }
    }

    public void onBackClick(View view) {
        // The keyboard is closed before onBackPressed, while this window still has focus.
        hideKeyboard();
        onBackPressed();
    }

    public void goBack() {
        // Passes the back button as the view, as a real tap would. It is null when there is no
        // title bar.
        onBackClick(leftButton);
    }

    public void onRightBtnClick(View view) {
    }

    public void onRightIbClick(View view) {
    }

    public void onTitleClick(View view) {
    }

    // ---- swipe right from the left edge to go back ----

    public void setSwipeBackEnabled(boolean enabled) {
        // setSwipeBackEnable, enableSwipeBack and configureWindow only set this flag. It is read
        // on each touch, so a change applies from the next down.
        swipeBackEnabled = enabled;
    }

    public void setSwipeBackEnable(boolean enabled) {
        setSwipeBackEnabled(enabled);
    }

    public void enableSwipeBack(boolean enabled) {
        setSwipeBackEnabled(enabled);
    }

    public void configureWindow(boolean swipeBackEnabled) {
        setSwipeBackEnabled(swipeBackEnabled);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackEnabled) {
            // The edge band is 24 dp, for example 72 px at density 3. A down further right is not
            // followed.
            float edge = 24 * getResources().getDisplayMetrics().density;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                swipeStartX = event.getX() < edge ? event.getX() : -1;
                swipeStartY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
                float dx = event.getX() - swipeStartX;
                // Reset before deciding, so each swipe needs a new down inside the edge.
                swipeStartX = -1;
                // Goes back when the drag covers more than a third of the screen width and drifts
                // vertically less than half its length. On a 1080 px screen, 400 right and 150
                // down goes back (400 > 360, 150 < 200), while 400 right and 250 down does not.
                // Only the up is consumed, and earlier events still reach the views.
                if (dx > screenWidth / 3f && Math.abs(event.getY() - swipeStartY) < dx / 2) {
                    onBackClick(leftButton);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // ---- texts ----

    public String getInputText(TextView view) {
        // All six TextView readers return getText of the view.
        return getText(view);
    }

    public String getViewText(TextView view) {
        return getText(view);
    }

    public String getTextString(TextView view) {
        return getText(view);
    }

    public String getText2(TextView view) {
        return getText(view);
    }

    public String getTextOf(TextView view) {
        return getText(view);
    }

    public String textOf(TextView view) {
        return getText(view);
    }

    /** The text an edit page (EditActivity) returned. */
    public String getInputText(Intent data) {
        // The aliases below all return this content extra.
        return EditActivityLauncher.getContentExtra(data);
    }

    public String getInputResult(Intent data) {
        return getInputText(data);
    }

    public String getEditResult(Intent data) {
        return getInputText(data);
    }

    public String getResultText(Intent data) {
        return getInputText(data);
    }

    public String getTextFromIntent(Intent data) {
        return getInputText(data);
    }

    /** The text the long-content page (EditLongContentActivity) returned. */
    public String getLongInputText(Intent data) {
        // getRemarkText, getRemarkEditResult and getRemarkFromIntent return this same long
        // content.
        return EditActivityLauncher.getLongContent(data);
    }

    public String getRemarkText(Intent data) {
        return getLongInputText(data);
    }

    public String getRemarkEditResult(Intent data) {
        return getLongInputText(data);
    }

    public String getRemarkFromIntent(Intent data) {
        return getLongInputText(data);
    }

    // ---- edit pages ----

    public void startEditActivity(int titleRes, int hintRes, String oldContent, Integer inputType, int requestCode) {
        // The Integer parameter selects the startEdit overload that takes an input type.
        // startInputForResult passes an int, which selects the overload with a length limit.
        EditActivityLauncher.startEdit(this, titleRes, hintRes, oldContent, inputType, requestCode);
    }

    public void startInputActivity(int titleRes, int hintRes, String oldContent, Integer inputType, int requestCode) {
        startEditActivity(titleRes, hintRes, oldContent, inputType, requestCode);
    }

    public void startInputForResult(int titleRes, int hintRes, String oldContent, int lengthLimit, int requestCode) {
        EditActivityLauncher.startEdit(this, titleRes, hintRes, oldContent, lengthLimit, requestCode);
    }

    public void startLongInputForResult(int titleRes, int hintRes, String oldContent, int lengthLimit, int requestCode) {
        EditActivityLauncher.startEditLongContent(this, titleRes, hintRes, oldContent, lengthLimit, requestCode);
    }

    /** Opens the long-content page to edit a bill remark. */
    public void startRemarkEditActivity(int titleRes, int hintRes, String oldContent, int requestCode) {
        // Every remark editor shares the length limit from the bill-remark integer resource.
        EditActivityLauncher.startEditLongContent(this, titleRes, hintRes, oldContent,
                getResources().getInteger(R.integer.expenses_bill_remark), requestCode);
    }

    public void startRemarkEdit(int titleRes, int hintRes, String oldContent, int requestCode) {
        startRemarkEditActivity(titleRes, hintRes, oldContent, requestCode);
    }

    public void openRemarkEditor(int titleRes, int hintRes, String oldContent, int requestCode) {
        startRemarkEditActivity(titleRes, hintRes, oldContent, requestCode);
    }

    // ---- intent arguments ----

    public Bundle getBundle() {
        // All five getters return the intent's bundle, while createBundle returns a new empty one.
        return getIntentBundle();
    }

    public Bundle getExtras() {
        return getIntentBundle();
    }

    public Bundle getIntentExtras() {
        return getIntentBundle();
    }

    public Bundle getExtrasBundle() {
        return getIntentBundle();
    }

    public Bundle createBundle() {
        return new Bundle();
    }

    public Bundle getArgs() {
        return getIntentBundle();
    }

    // ---- navigation ----

    public IzhuoBaseActivity launch(Class<?> activityClass) {
        // Each launch alias forwards to openActivity or openActivityForResult and returns their
        // result.
        return openActivity(activityClass);
    }

    public IzhuoBaseActivity launch(Class<?> activityClass, Bundle bundle) {
        return openActivity(activityClass, bundle);
    }

    public IzhuoBaseActivity launchActivity(Class<?> activityClass, Bundle bundle) {
        return openActivity(activityClass, bundle);
    }

    public IzhuoBaseActivity openActivityWithExtras(Class<?> activityClass, Bundle bundle) {
        return openActivity(activityClass, bundle);
    }

    public IzhuoBaseActivity launchForResult(Class<?> activityClass, Bundle bundle, int requestCode) {
        return openActivityForResult(activityClass, bundle, requestCode);
    }

    public IzhuoBaseActivity launchWithExtrasForResult(Class<?> activityClass, Bundle bundle, int requestCode) {
        return openActivityForResult(activityClass, bundle, requestCode);
    }

    /**
     * Unlike the two-argument openActivity, this overload takes a request code and starts the
     * screen for a result.
     */
    public IzhuoBaseActivity openActivity(Class<?> activityClass, Bundle bundle, int requestCode) {
        return openActivityForResult(activityClass, bundle, requestCode);
    }

    public IzhuoBaseActivity openActivityForResultWithArgs(Class<?> activityClass, Bundle bundle, int requestCode) {
        return openActivityForResult(activityClass, bundle, requestCode);
    }

    public IzhuoBaseActivity startForResult(Class<?> activityClass, int requestCode) {
        return openActivityForResult(activityClass, requestCode);
    }

    /** Opens the detail screen of a submitted bill of the given type. */
    public void openBillDetail(int type, String uuid, long timeStamp, int createdBy) {
        CaptchaStore.openBillDetail(this, type, uuid, timeStamp, createdBy);
    }

    /** Opens an expense record for viewing. */
    public void openExpense(int expenseId, int costCateId) {
        CaptchaStore.openCreateCost(this, expenseId, costCateId);
    }

    public void openExpenseDetail(int expenseId, int costCateId) {
        openExpense(expenseId, costCateId);
    }

    /** Opens an expense record of a submitted bill for viewing. */
    public void openBookDetail(int expenseId, int costCateId, String billUuid) {
        // SINGLE_LOOK opens the record for viewing within the bill. openExpense uses the shorter
        // overload without a mode or bill.
        CaptchaStore.openCreateCost(this, expenseId, costCateId, CostFormFragment.EditMode.SINGLE_LOOK, billUuid);
    }

    public void showBookDetail(int expenseId, int costCateId, String billUuid) {
        openBookDetail(expenseId, costCateId, billUuid);
    }

    /** Logs out: clears the session and opens the login screen (see CaptchaStore.logout). */
    public void onLogout() {
        CaptchaStore.logout(this);
    }

    /** Runs before the screen finishes: the soft keyboard is closed. */
    public void beforeFinish() {
        hideKeyboard();
    }

    // ---- dialogs, toasts, logs, keyboard ----

    public Progress createProgress(Context context, int messageId) {
        // Every create and get progress method returns what showProgress gives, unchanged.
        // showLoading adds the show call, which callers of the others make themselves, as
        // AccountVerifyActivity's verify does.
        return showProgress(context, messageId);
    }

    public Progress createProgress(Context context) {
        return showProgress(context);
    }

    public Progress createProgressWithMessage(Context context, int messageId) {
        return showProgress(context, messageId);
    }

    public Progress createProgressDialog(Context context, int messageId) {
        return showProgress(context, messageId);
    }

    public Progress createProgressDialog(Context context) {
        return showProgress(context);
    }

    public Progress createLoadingDialog(Context context, int messageId) {
        return showProgress(context, messageId);
    }

    public Progress createLoadingDialog(Context context) {
        return showProgress(context);
    }

    public Progress getLoadingDialog(Context context) {
        return showProgress(context);
    }

    public Progress getProgressDialog(Context context) {
        return showProgress(context);
    }

    public void showLoading() {
        showProgress(this).show();
    }

    public void dismissLoadingDialog() {
        dismissProgress();
    }

    public void dismissProgressDialog() {
        dismissProgress();
    }

    public void hideLoading() {
        dismissProgress();
    }

    public void hideProgress() {
        dismissProgress();
    }

    /**
     * Both methods named Toast return the toast from showToast.
     */
    public Toast Toast(int resId) {
        return showToast(resId);
    }

    public Toast Toast(CharSequence message) {
        return showToast(message);
    }

    public Toast showTextToast(CharSequence message) {
        return showToast(message);
    }

    public Toast showToastMessage(CharSequence message) {
        return showToast(message);
    }

    public Toast showMessage(int resId) {
        return showToast(resId);
    }

    /** Shows the server's message, or the network error when it gave none. */
    public void showError(String message) {
        // A null or empty message falls back to the network-error text, so a toast is always
        // shown.
        showToast(TextUtils.isEmpty(message) ? getString(R.string.izhuo_toast_net_exception) : message);
    }

    /** Shows the server's message, else the one known for the status code, else the network error. */
    public void showError(int code, String message) {
        // With an empty message, a code with registered text shows that text. A code with none
        // gets null from getMessage, and showError then falls back to the network-error text.
        showError(TextUtils.isEmpty(message) ? BaseConfig.ErrorMessages.getMessage(code) : message);
    }

    /** Removes the fragments the system restored, as the screen adds new ones in their place. */
    protected void removeRestoredFragments(Bundle savedInstanceState) {
        // Only a recreated activity has restored fragments, and all of them are removed in one
        // transaction.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment old : getSupportFragmentManager().getFragments()) {
                transaction.remove(old);
            }
            transaction.commit();
        }
    }

    public void log(Object msg) {
        logDebug(msg);
    }

    public void printLog(Object msg) {
        logDebug(msg);
    }

    /** The text view that has the focus, or null. */
    public TextView getFocusedTextView() {
        View focused = getCurrentFocus();
        // Null when nothing has focus, or when the focused view is not a TextView.
        return focused instanceof TextView ? (TextView) focused : null;
    }

    public void hideSoftInput() {
        hideKeyboard();
    }

    public void showSoftInput() {
        showKeyboard();
    }

    // ---- tabs ----

    public TabLayout.Tab createTab(TabLayout tabLayout, int textRes, int iconRes) {
        // The tab text is resolved from its resource here, and the icon id is passed on unchanged.
        return CaptchaStore.addTab(this, tabLayout, getString(textRes), iconRes);
    }

    public TabLayout.Tab createTab(TabLayout tabLayout, int textRes, Integer iconRes, int colorStateListRes) {
        return CaptchaStore.addTab(this, tabLayout, getString(textRes), iconRes, colorStateListRes);
    }

    // ---- images, avatars, files, scan results ----

    /**
     * Fills a row with thumbnails of the images at urls (each width/4 wide); a tap opens the
     * preview, where editable images can be removed (the result comes back to addImages).
     */
    public void showImages(final List<String> urls, final LinearLayout layout, int width, final boolean editable) {
        layout.removeAllViews();
        // Thumbnails are square, a quarter of width, with a right margin of a tenth of that: a
        // width of 1000 gives 250 px squares 25 px apart.
        int size = width / 4;
        for (int i = 0; i < urls.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 10;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            AvatarLoader.loadImage(this, urls.get(i), imageView, R.drawable.img_load);
            // Copied to a final local so each thumbnail's listeners keep their own index.
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout is passed along so the preview's result can return to addImages
                    // with this same row.
                    CaptchaStore.openImagePreview(BaseActivity.this, layout, urls.toArray(new String[urls.size()]), position, editable);
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onImageLongClick(position);
                    return true;
                }
            });
            layout.addView(imageView);
        }
        // The width is stored on the layout so addImages can rebuild the row at the same size.
        layout.setTag(R.id.tag_enclosure_width, width);
    }

    /** Rows of the non-image attachments (see EnclosureViewHelper). */
    public void showEnclosures(List<String> files, LinearLayout container, boolean readOnly,
                               EnclosureViewHelper.OnEnclosureClickListener listener) {
        EnclosureViewHelper.showEnclosures(this, files, container, readOnly, listener);
    }

    public void showEnclosureImages(List<String> urls, LinearLayout layout, int width, boolean editable) {
        showImages(urls, layout, width, editable);
    }

    public void loadPhotos(List<String> urls, LinearLayout layout, int width, boolean editable) {
        showImages(urls, layout, width, editable);
    }

    public void previewImages(String[] paths, int position, boolean editable) {
        CaptchaStore.openImagePreview(this, paths, position, editable);
    }

    /** The images left after editing in the preview of a thumbnail row. */
    public void addImages(ArrayList<String> paths, LinearLayout layout) {
        Object width = layout.getTag(R.id.tag_enclosure_width);
        // Falls back to the screen width when showImages never stored a width. The rebuilt row is
        // always editable.
        showImages(paths, layout, width instanceof Integer ? (Integer) width : screenWidth, true);
        onEnclosureImagesChanged(paths, layout);
    }

    /** The images left after editing in a preview opened by previewImages (the screens name the hook differently). */
    public void addImages(ArrayList<String> paths) {
        // All three hooks are called in turn. A screen overrides the one it uses, and the others
        // stay empty.
        onSelectedImagesChanged(paths);
        onImagesChanged(paths);
        onImageListChanged(paths);
    }

    public void onImagesChanged(ArrayList<String> paths) {
    }

    public void onImageListChanged(ArrayList<String> paths) {
    }

    /** A thumbnail of an image list was tapped. */
    public void onImageClick(int index) {
    }

    /** A thumbnail of showImages was long-pressed. */
    public void onImageLongClick(int index) {
    }

    public void onEnclosureImagesChanged(ArrayList<String> urls, LinearLayout layout) {
    }

    public void onSelectedImagesChanged(ArrayList<String> urls) {
    }

    /** Shows the avatars of the users with these chat ids in a row. */
    public void showUsers(List<String> easemobIds, LinearLayout container) {
        CaptchaStore.fillAvatars(this, container, easemobIds);
    }

    /** Images picked for upload (request 4089). */
    public void uploadImages(ArrayList<String> paths) {
        // These entry points forward to empty hooks, so screens override the hook rather than the
        // entry.
        onPhotosSelected(paths);
    }

    public void onPhotosSelected(ArrayList<String> photos) {
    }

    /** A file picked for upload (request 47). */
    public void uploadFile(String filePath) {
        onFileSelected(filePath);
    }

    public void onFileSelected(String filePath) {
    }

    /** A scanned QR code (request 31). */
    public void handleScanResult(String result) {
        onScanResult(result);
    }

    public void onScanResult(String result) {
    }

    /** A callback that shows the loaded options in a menu and hands the chosen one on. */
    public <T> HttpRequest.ResponseCallback<List<T>> createChooseCallback(HttpRequest.ResponseCallback<T> callback, Runnable onDismiss) {
        // The menu and the hand-off of the chosen option are done by
        // CaptchaStore.createSelectCallback.
        return CaptchaStore.createSelectCallback(this, callback, onDismiss);
    }
}
