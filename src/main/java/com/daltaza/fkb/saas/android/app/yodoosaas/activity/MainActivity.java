package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.BaseConfig;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.EasemobController;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ExpensesStandardCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ScheduleReminderManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesStandard;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FkbSysMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PostFile;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RealMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Report;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SystemNotice;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkReport;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BaseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.ContactFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MyFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.WorkFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatMessageUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AppInitUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ScanResultHandler;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.CostCateDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.MaskDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.PlusPopup;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.QuickWorkDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.WorkSelectDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener, HttpRequest.HttpCallback<List<ExpensesStandard>>, WorkSelectDialog.WorkTypeListener, CostCateDialog.CostCateListener {
    public static MainActivity instance;

    private LinearLayout messageButton;
    private LinearLayout workButton;
    private LinearLayout findButton;
    private TextView unreadCountView;

    private PlusPopup tabClickHandler;
    private MaskDialog maskDialog;
    private CostCateDialog expenseCateDialog;
    private QuickWorkDialog speedyCreateDialog;

    private BaseFragment messageFragment;
    private BaseFragment workFragment;
    private BaseFragment contactFragment;

    private BaseFragment currentFragment;
    private BaseFragment findFragment;
    private int currentFragmentId = -1;
    private LinearLayout selectedTab;

    private boolean initialized;
    private View actionBarView;
    private MessageReceiver messageReceiver;
    private Animation actionBarFadeIn;
    private static final Handler handler = new Handler();
    private int sysUnreadCount;
    private int fekUnreadCount;

    private List<RealMessage> noticeMessages = new ArrayList<>();
    private List<RealMessage> alertMessages = new ArrayList<>();
    private List<RealMessage> approvalMessages = new ArrayList<>();
    public boolean isPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        if (GuideActivity.instance != null) {
            GuideActivity.instance.finish();
        }
        if (NetworkUtils.isLollipop()) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        initialized = false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        messageButton = (LinearLayout) findViewById(R.id.btn_message);
        workButton = (LinearLayout) findViewById(R.id.btn_work);
        findButton = (LinearLayout) findViewById(R.id.btn_find);
        unreadCountView = (TextView) findViewById(R.id.tv_unread_count);
        removeRestoredFragments(savedInstanceState);
        workFragment = new WorkFragment();
        contactFragment = new ContactFragment();
        messageFragment = new MessageFragment();
        findFragment = new MyFragment();
        tabClickHandler = new PlusPopup(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBarView = actionBar.getCustomView();
        }
        if (actionBarView != null) {
            int colorSelected = getResources().getColor(R.color.def_blue);
            actionBarView.setBackgroundColor(colorSelected);
        }
        actionBarFadeIn = AnimationUtils.loadAnimation(context, R.anim.action_bar_fade_in);
        actionBarFadeIn.setFillAfter(true);
        expenseCateDialog = new CostCateDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        messageFragment.setPageId(0);
        workFragment.setPageId(1);
        contactFragment.setPageId(2);
        findFragment.setPageId(3);
        // Opened without extras after a login; with "changeLanguage" by the language setting.
        boolean changeLanguage = getIntentBundle() != null && getIntentBundle().getBoolean("changeLanguage", false);
        onClick(changeLanguage ? findButton : workButton);
        getLeftButton().setVisibility(View.GONE);
        getRightButton().setVisibility(View.GONE);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        registerMessageReceiver();
        expenseCateDialog.setListener(this);
        //注册eventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        tabClickHandler.onClick(v);
        ImageButton plusButton = getPlusButton();
        switch (v.getId()) {
            case R.id.btn_message:
                showActionBar();
                plusButton.setVisibility(View.VISIBLE);
                plusButton.setImageResource(R.drawable.draw_plus_scan);
                switchFragment(messageFragment);
                selectTab(v);
                break;
            case R.id.btn_speedy_create:
                if (speedyCreateDialog == null) {
                    speedyCreateDialog = new QuickWorkDialog(this);
                }
                speedyCreateDialog.setListener(speedyCreateListener);
                speedyCreateDialog.show();
                break;
            case R.id.btn_work:
                hideActionBar();
                plusButton.setVisibility(View.GONE);
                switchFragment(workFragment);
                selectTab(v);
                boolean firstMask = PreferenceUtil.getInstance(context).getBoolean("first_mask", false);
                if (!firstMask) {
                    if (maskDialog == null) {
                        maskDialog = new MaskDialog(this);
                    }
                    maskDialog.setCanceledOnTouchOutside(false);
                    maskDialog.setCancelable(false);
                    maskDialog.show();
                }
                break;
            case R.id.btn_contact:
                showActionBar();
                plusButton.setVisibility(View.GONE);
                DaltazaApi.getInstance(context).queryUserInvitation(false, contactRefreshCallback);
                switchFragment(contactFragment);
                selectTab(v);
                break;
            case R.id.btn_find:
                showActionBar();
                plusButton.setVisibility(View.GONE);
                switchFragment(findFragment);
                selectTab(v);
                break;
            case R.id.btn_setting:
                openActivity(SettingActivity.class);
                break;
        }
    }

    private void showActionBar() {
        if (NetworkUtils.isLollipop()) {
            actionBarView.setAlpha(1.0f);
        } else {
            actionBarView.clearAnimation();
            actionBarView.setAlpha(1.0f);
        }
        setTitleBarVisible(true);
    }

    private void hideActionBar() {
        if (currentFragment == workFragment) {
            return;
        }
        if (NetworkUtils.isLollipop()) {
            actionBarView.setAlpha(0.0f);
        } else {
            actionBarView.startAnimation(actionBarFadeIn);
        }
        setTitleBarVisible(false);
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((EasemobController) ChatSdkHelper.getInstance()).addActivity(this);
        Bundle bundle = getIntentBundle();
        if (bundle != null && bundle.getBoolean("ali_notice_resource", false)) {
            bundle.putBoolean("ali_notice_resource", false);
            handleAliNotice();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (currentFragment == contactFragment) {
            DaltazaApi.getInstance(context).queryUserInvitation(false, contactRefreshCallback);
        }
        loadInitialData();
    }

    private void loadInitialData() {
        if (!initialized) {
            DaltazaApi.getInstance(instance).refreshUserInfo(null);
            DaltazaApi.getInstance(instance).loadTravelStandard();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM", Locale.getDefault());
            DaltazaApi.getInstance(instance).getMonthSchedules(simpleDateFormat.format(new Date()), null);//取得本月日程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process
                            .THREAD_PRIORITY_BACKGROUND);
                    ScheduleReminderManager.getInstance(MainActivity.instance).startReminder(true);
                }
            }).start();
            loadMessages();
            initialized = true;
            refreshContacts();
            ChatSdkHelper.getInstance().clearCaches();//清除缓存
        }
    }

    @Override
    public void onPause() {
        ((EasemobController) ChatSdkHelper.getInstance()).removeActivity(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        initialized = false;
        unregisterReceiver(messageReceiver);
        //注销eventBus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void uploadFile(String filePath) {
        super.uploadFile(filePath);
        showProgress(context, R.string.Is_uploading).show();
        DaltazaApi.getInstance(context).uploadFile(filePath, new HttpRequest.HttpCallback<PostFile>() {
            @Override
            public void onSuccess(PostFile postFile) {
                dismissProgress();
                showToast(R.string.toast_upload_file_success);
            }

            @Override
            public void onFailure(int i, String s) {
                dismissProgress();
            }
        });
    }

    @Override
    public void onRightIbClick(View v) {
        if (messageFragment.isVisible()) {
            openActivityForResult(ScanActivity.class, 31);
        } else if (contactFragment.isVisible()) {
            openActivity(InviteUserActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (expenseCateDialog != null) {
            expenseCateDialog.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1111:
            case 2222:
            case 3333:
                if (currentFragmentId == findFragment.getPageId() && currentFragment == findFragment) {
                    findFragment.onFragmentResult(requestCode, resultCode, data);
                }
                break;
            case 65529:
                openActivityForResult(ScanActivity.class, 31);
                break;
        }
    }

    @Override
    public void handleScanResult(String result) {
        super.handleScanResult(result);
        if (TextUtils.isEmpty(result)) {
            showToast(R.string.toast_web_token_error);
        } else if (result.contains("webToken") && result.split(":").length == 2) {
            Bundle bundle = new Bundle();
            bundle.putString("webToken", result);
            bundle.putSerializable("loginWebType", LoginWebActivity.LoginWebType.CONFIRM_LOGIN);
            openActivity(LoginWebActivity.class, bundle);
        } else if (result.startsWith("groupQrcode")) {
            //群二维码不处理
        } else if (result.startsWith("userQrcode")) {
            String easemobId = result.substring(result.indexOf(":") + 1);
            Bundle bundle = new Bundle();
            bundle.putString("easemobId", easemobId);
            openActivity(UserInfoActivity.class, bundle);
        } else if (result.startsWith("http://") || result.startsWith("https://")) {
            ScanResultHandler.handle(this, result);
        }
    }

    public void updateAddUserButton(boolean available) {
        if (currentFragment == contactFragment) {
            getPlusButton().setImageResource(R.drawable.btn_add_users);
            try {
                User currentUser = DaltazaApplication.getInstance().getCurrentUser();
                int resourceFor = currentUser.getResourceFor();
                if (resourceFor == CommonConstants.SaasPlatform.NEUCLOUD.getCode() ||
                        resourceFor == CommonConstants.SaasPlatform.RICH.getCode()) {//部分平台不显示添加同事按钮
                    getPlusButton().setVisibility(View.GONE);
                } else {
                    getPlusButton().setVisibility(available ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                getPlusButton().setVisibility(available ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void switchFragment(BaseFragment fragment) {
        try {
            if (fragment == null || fragment.isVisible() || currentFragmentId == fragment.getPageId()) {
                return;
            }
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            if (!fragment.isAdded()) {
                transaction.add(R.id.fl_container, fragment);
            }
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.show(fragment).commit();
            currentFragment = fragment;
            currentFragmentId = currentFragment.getPageId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectTab(View v) {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        v.setSelected(true);
        selectedTab = (LinearLayout) v;
        TextView nameTextView = (TextView) selectedTab.getChildAt(1);
        super.setTitle(nameTextView.getText());
    }

    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("MESSAGE_RECEIVED_ACTION.CLEAN_ALERT");
        filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        registerReceiver(messageReceiver, filter);
    }

    public List<RealMessage> getApprovalMessages() {
        return approvalMessages;
    }

    public List<RealMessage> getNoticeMessages() {
        return noticeMessages;
    }

    public List<RealMessage> getAlertMessages() {
        return alertMessages;
    }

    /**
     * 更新未读数量总数小区
     */
    public void updateUnreadCount() {
        int unreadCount = noticeMessages.size() + approvalMessages.size() +
                alertMessages.size() + sysUnreadCount + fekUnreadCount;
        StringBuffer countText = new StringBuffer();
        if (unreadCount > 99) {
            countText.append(99).append("+");
        } else {
            countText.append(unreadCount);
        }
        if (unreadCount > 0) {
            AppInitUtil.setBadge(getApplicationContext(), unreadCount);
            unreadCountView.setText(countText);
            unreadCountView.setVisibility(View.VISIBLE);
        } else {
            AppInitUtil.clearBadge(getApplicationContext());
            unreadCountView.setVisibility(View.INVISIBLE);
        }
    }

    public static void loadUsers(final Handler.Callback callback) {
        final ChatSdkHelper chatHelper = ChatSdkHelper.getInstance();
        chatHelper.loadGroups(new HttpRequest.HttpCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> users) {
                Context context = chatHelper.getContext();
                Map<String, User> userMap = new HashMap<>();
                for (User user : users) {
                    userMap.put(user.getEasemobId(), user);
                }
                DaltazaApplication.getInstance().setContactMap(userMap);//初始化联系列表
                new UserDao(context).saveDeletedUsers(new ArrayList<>(userMap.values()));
                chatHelper.notifyConnectionChanged(true);
                if (chatHelper.isFriendsLoaded()) {
                    chatHelper.initChatSdk();
                }
                if (callback != null) {
                    callback.handleMessage(null);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                chatHelper.notifyConnectionChanged(false);
            }
        });
    }

    public static void refreshContacts() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                syncContacts(null);
            }
        });
    }

    public static void syncContacts(final Handler.Callback callback) {
        final ChatSdkHelper chatHelper = ChatSdkHelper.getInstance();
        chatHelper.loadContacts(new HttpRequest.ResponseCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> users) {
                Context context = chatHelper.getContext();
                Map<String, User> userList = new HashMap<>();
                for (User user : users) {
                    String easemobId = user.getEasemobId();
                    ChatMessageUtils.updateUserHeader(easemobId, user);
                    userList.put(easemobId, user);
                    if (!TextUtils.isEmpty(easemobId)
                            && TextUtils.equals(easemobId, chatHelper.getUsername())) {
                        chatHelper.setCurrentUser(user);
                        if (instance != null) {
                            DaltazaApplication.getInstance().setCurrentUser(user);
                        }
                    }
                }
                //同步同事列表
                DaltazaApplication.getInstance().setUserMap(userList);
                new UserDao(context).saveUsers(new ArrayList<>(userList.values()));
                Log.d("Database", "同事列表同步数据库成功," + userList.size());
                chatHelper.notifyConnectionChanged(true);
                if (chatHelper.isFriendsLoaded()) {
                    chatHelper.initChatSdk();
                }
                //同步群聊
                loadUsers(callback);
            }

            @Override
            public void onFailure(int i, String error) {
                chatHelper.notifyConnectionChanged(false);
                loadUsers(callback);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void cancelRequests() {
        HttpRequest.getInstance().cancelAllRequests(true);
        initialized = false;
    }

    //------------------快速创建选项回调--------------------
    private QuickWorkDialog.OnQuickWorkSelectedListener speedyCreateListener = new QuickWorkDialog.OnQuickWorkSelectedListener() {
        @Override
        public void onItemSelected(int viewId) {
            Bundle bundle = new Bundle();
            switch (viewId) {
                case R.id.lay_view_out_traffic://外出交通
                    bundle.putString("title", getString(R.string.lable_out_traffic));
                    bundle.putSerializable("costType", CostCateManager.CostType.OUTSIDE_TRAFFIC);
                    break;
                case R.id.lay_view_quick_business_expense://业务招待
                    bundle.putString("title", getString(R.string.lable_business_expense));
                    bundle.putSerializable("costType", CostCateManager.CostType.BUSINESS_ENTERTAINMENT);
                    break;
                case R.id.lay_view_quick_hotel://酒店住宿费
                    bundle.putString("title", getString(R.string.lable_hotel_expense));
                    bundle.putSerializable("costType", CostCateManager.CostType.HOTEL_EXPENSE);
                    break;
                case R.id.lay_view_quick_urban://市内交通费
                    bundle.putString("title", getString(R.string.lable_local_transportation_charges));
                    bundle.putSerializable("costType", CostCateManager.CostType.CITY_TRAFFIC);
                    break;
                case R.id.lay_view_quick_work_chat://立即沟通
                    ContactPicker.pickContact(instance, 63);
                    return;
            }
            openActivityForResult(CreateCostActivity.class, bundle, 4094);
        }
    };

    @Override
    public void onTypeSelected(int type) {
        logDebug("===" + type);
        Bundle bundle = new Bundle();
        switch (type) {
            case 1:
                ExpensesStandardCache cache = ExpensesStandardCache.getInstance(this);
                if (cache.getBillStandards().size() == 0) {
                    showProgress(context).show();
                }
                cache.loadExpensesStandards(this);
                break;
            case 2:
                //日常费用报销
                bundle.putString("title", getString(R.string.label_tcbx_port));
                bundle.putInt("bills_type_title", R.string.title_common_cost_reimbursement);
                bundle.putSerializable("bills_type", InvoiceMapper.ExpenseType.DAILY_EXPENSES_CLAIM);
                openActivity(BillSubmitActivity.class, bundle);
                break;
            case 3:
                //出差申请
                bundle.putString("title", getString(R.string.label_ccsq_port));
                bundle.putInt("bills_type_title", R.string.title_travel_application_bill);
                bundle.putSerializable("bills_type", InvoiceMapper.ExpenseType.TRAVEL_APPLICATION);
                openActivity(BillSubmitActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onSuccess(List<ExpensesStandard> expensesStandards) {
        onExpenseStandards(expensesStandards);
    }

    public void onExpenseStandards(List<ExpensesStandard> expensesStandards) {
        dismissProgress();
        if (expensesStandards.size() == 0) {
            showToast(R.string.toast_unopen_expenses);
            return;
        }
        if (!expenseCateDialog.isShowing()) {
            expenseCateDialog.show();
        }
    }

    @Override
    public void onFailure(int i, String s) {
        dismissProgress();
        if (i == 1004) {//费用标准未开通
            showToast(R.string.toast_unopen_expenses);
        } else {
            String errorMessage = BaseConfig.ErrorMessages.getMessage(i);
            if (TextUtils.isEmpty(errorMessage)) {
                showToast(R.string.izhuo_toast_net_exception);
            } else {
                showToast(errorMessage);
            }
        }
    }

    @Override
    public void onCostCateSelected(CostCateManager.CostType costType, int position, CostCate cate) {
        logDebug("name=" + cate.getName());
        Bundle bundle = new Bundle();
        bundle.putString("title", cate.getName());
        bundle.putSerializable("costType", costType);
        openActivityForResult(CreateCostActivity.class, bundle, 4094);
    }

    //---------------------------预警消息提示 --------------------------------
    private void loadMessages() {
        DaltazaApi.getInstance(instance).getWarnMessages(new HttpRequest.HttpCallback<List<RealMessage>>() {
            @Override
            public void onSuccess(List<RealMessage> realMessages) {
                noticeMessages.clear();
                alertMessages.clear();
                approvalMessages.clear();
                for (RealMessage realMessage : realMessages) {
                    if (realMessage.getType() == 0) {
                        noticeMessages.add(realMessage);
                    } else if (realMessage.getType() == 1) {
                        alertMessages.add(realMessage);
                    } else if (realMessage.getType() == 2) {
                        approvalMessages.add(realMessage);
                    }
                }
                if (currentFragmentId == messageFragment.getPageId()) {
                    messageFragment.onMessagesLoaded(1, approvalMessages);
                    messageFragment.onMessagesLoaded(2, noticeMessages);
                    messageFragment.onMessagesLoaded(3, alertMessages);
                } else if (currentFragmentId == workFragment.getPageId()) {
                    workFragment.onMessagesLoaded(2, noticeMessages);
                    workFragment.onMessagesLoaded(3, alertMessages);
                }
                updateUnreadCount();
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventBusAlertmsg(RealMessage message) {
        updateMessageList(true, message, alertMessages);
        if (currentFragmentId == messageFragment.getPageId()) {
            messageFragment.onMessagesLoaded(3, alertMessages);
        }
        updateUnreadCount();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventFkbMSG(FkbSysMessage message) {
        if (message != null) {
            sysUnreadCount = message.getSysUnReadCount();
            fekUnreadCount = message.getFekUnReadCount();
        }
        logDebug("sysMsgUnreadCount=" + sysUnreadCount);
        updateUnreadCount();
    }

    private boolean updateMessageList(boolean isCancel, RealMessage message, List<RealMessage> messageList) {
        if (isCancel) {
            for (RealMessage messageItem : messageList) {
                if (TextUtils.equals(messageItem.getUuid(), message.getUuid())) {
                    messageList.remove(messageItem);
                    return true;
                }
            }
        } else {
            messageList.add(message);
        }
        return false;
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(action)) {
                String content = intent.getStringExtra("content");
                logDebug("mainactivity ali push message====" + content);
                if (!TextUtils.isEmpty(content)) {
                    RealMessage message = JsonUtils.fromJson(content, RealMessage.class);
                    int actionType = message.getActionType();
                    switch (message.getType()) {
                        case 0:
                            updateMessageList(actionType == -1 ? true : false, message, noticeMessages);
                            break;
                        case 1:
                            updateMessageList(actionType == -1 ? true : false, message, alertMessages);
                            break;
                        case 2:
                            updateMessageList(actionType == -1 ? true : false, message, approvalMessages);
                            break;
                    }
                    if (currentFragmentId == messageFragment.getPageId()) {
                        messageFragment.onMessagesLoaded(1, approvalMessages);
                        messageFragment.onMessagesLoaded(2, noticeMessages);
                        messageFragment.onMessagesLoaded(3, alertMessages);
                    }
                    Intent intentMessageChange = new Intent("WORK_MEASSAGE_CHANGE");
                    sendBroadcast(intentMessageChange);
                }
                updateUnreadCount();
            } else if ("MESSAGE_RECEIVED_ACTION.CLEAN_ALERT".equals(action)) {
                alertMessages.clear();
                updateUnreadCount();
            }
        }
    }

    private HttpRequest.HttpCallback<String> contactRefreshCallback = new HttpRequest.HttpCallback<String>() {
        @Override
        public void onSuccess(String result) {
            updateAddUserButton(true);
        }

        @Override
        public void onFailure(int code, String error) {
            updateAddUserButton(false);
        }
    };

    private HttpRequest.HttpCallback<SystemNotice> noticeCallback = new HttpRequest.HttpCallback<SystemNotice>() {
        @Override
        public void onSuccess(SystemNotice notice) {
            showNotice(notice);
        }

        @Override
        public void onFailure(int code, String error) {
            //不处理
        }

        private void showNotice(SystemNotice notice) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("notice", notice);
            openActivity(NoticeDetailActivity.class, bundle);
        }
    };

    private ApiBase.EmptyResponseCallback<WorkReport> reportCallback = new ApiBase.EmptyResponseCallback<WorkReport>() {
        @Override
        public void onSuccess(WorkReport workReport) {
            openReport(workReport);
        }

        private void openReport(WorkReport workReport) {
            String jsonReport = JsonUtils.toJson(workReport);
            Report report = workReport.getReport();
            Bundle bundle = getIntentBundle();
            bundle.putInt("reportType", report.getType());
            bundle.putString("report", jsonReport);
            openActivityForResult(ReportDetailActivity.class, bundle, 159);
        }
    };

    private void handleAliNotice() {
        Bundle bundle = getIntentBundle();
        if (bundle != null) {
            int type = bundle.getInt("ali_notice_type");
            logDebug("type=====" + type);
            switch (type) {
                case 0://出差申请
                    openActivity(TravelApplicationDetailActivity.class, bundle);
                    break;
                case 1://备用金
                    openActivity(CashAdvanceBillDetailActivity.class, bundle);
                    break;
                case 2://备用金扣款
                    openActivity(AdvanceRepaymentDetailActivity.class, bundle);
                    break;
                case 3://差旅报销
                    openActivity(TravelExpensesClaimDetailActivity.class, bundle);
                    break;
                case 4://日常费用报销
                    openActivity(DailyExpensesClaimDetailActivity.class, bundle);
                    break;
                case 5://日常费用申请
                    openActivity(DailyExpensesApplicationDetailActivity.class, bundle);
                    break;
                case 6://请假
                    openActivity(CreateAskforleaveActivity.class, bundle);
                    break;
                case 7://加班
                    openActivity(CreateWorkOTActivity.class, bundle);
                    break;
                case 8://系统公告
                    String noticeId = bundle.getString("id");
                    DaltazaApi.getInstance(context).getNotice(Integer.valueOf(noticeId), noticeCallback);
                    break;
                case 9://日程
                    Schedule schedule = new Schedule();
                    schedule.setId(Integer.valueOf(bundle.getString("id")));
                    schedule.setUserId(bundle.getInt("createBy"));
                    bundle.putString("schedule", JsonUtils.toJson(schedule));
                    bundle.putBoolean("userSchedule", false);
                    bundle.putBoolean("fromConflict", false);
                    openActivity(ScheduleDetailActivity.class, bundle);
                    break;
                case 10://工作报告
                case 11:
                case 12:
                    DaltazaApi.getInstance(context).readWorkReport(Integer.valueOf(bundle.getString("id")), reportCallback);
                    break;
                case 14://签核
                    openActivity(SignApplyDetailActivity.class, bundle);
                    break;
            }
        }
    }

    public static void noop() {

    }
}
