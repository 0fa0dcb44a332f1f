/*
 * Sets up the app process and then holds session state for the rest of the app. onCreate first
 * publishes the static instance and context, then registers cloud push, starts the speech library,
 * configures the shared ImageLoader, initialises the chat controller, picks a locale and finally
 * registers the vendor push channels and AppInitUtil. The session accessors come in two kinds.
 * Chat identity, credentials, token and the user, contact and group maps are passed through to the
 * static controller. Login flag, push device id, roles, user type, bank card and approval mode are
 * plain in-memory fields that start empty or zero in each new process.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.easemob.EMCallBack;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.domain.EasemobUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BankCardInfo;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SystemRole;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AppInitUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DaltazaApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so it is null for any code that runs before the Application is
     * created.
     */
    public static Context appContext; // 上下文对象
    public static boolean wentToBackground;
    public static String defaultText = "";

    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static DaltazaApplication instance; //当前活动对象
    /**
     * Created when the class loads, before onCreate, but its init runs only later in onCreate. The
     * map accessors below cast it to EasemobController, so assigning any other ChatSdkHelper here
     * would make those casts throw ClassCastException.
     */
    public static ChatSdkHelper controller = new EasemobController();

    /**
     * Only stored and returned here; nothing in this class applies it to the app's resources.
     */
    private Locale locale;
    private boolean loggedIn; //登录成功
    /**
     * Filled asynchronously by the push registration callback, and null until registration
     * succeeds.
     */
    private String pushDeviceId;
    private HashMap<String, Boolean> loadingFlags;
    private List<SystemRole> systemRoles; //角色集合
    private int userType; //用户类型
    private BankCardInfo bankCard; //银行卡
    private int approvalMode;

    @Override
    public void onCreate() {
        // Both static references are set before any initialisation step, so code reached from
        // those steps can already use appContext or getInstance().
        super.onCreate();
        //存放实例化对象给当前活动对象
        instance = this;
        appContext = this;
        // One try covers every step, so an exception in any step skips all later ones. For
        // example, a failure in speech setup leaves ImageLoader, the controller, the locale and
        // vendor push uninitialised, and the app keeps running.
        try {
            // Push registration starts first; its result arrives later through the callback.
            initPush(this);

            //科大讯飞语音库初始化
            SpeechUtility.createUtility(this, "appid=" + PhoneValidator.getMetaValue(this, "SPEECH_APPID"));

            //设置缓存到sd卡
            //如果存在sd卡，初始化ImageLoader，缓存图片到sd卡yodoo/Cache/下
            File cacheDir = StorageUtils.getOwnCacheDirectory(this, "daltaza/Cache");
            //实例化ImageLoader Configuration 相当于一些配置信息
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .memoryCacheExtraOptions(480, 800)
                    .threadPoolSize(3)//线程数量
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .discCacheSize(50 * 1024 * 1024)//50M
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .discCacheFileCount(100)//文件数量
                    .discCache(new UnlimitedDiskCache(cacheDir))//自定义缓存路径
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))// 超时
                    .writeDebugLogs()
                    .build();//开始构建
            // Must run before any ImageLoader display call. It uses a 2 MB memory cache (2 * 1024
            // * 1024 = 2,097,152 bytes) and a disk cache in the app's own daltaza/Cache directory.
            // Three threads serve requests newest-first (LIFO), with a 5,000 ms connect timeout
            // and a 30,000 ms read timeout.
            ImageLoader.getInstance().init(config);

            // 初始化sdk 模块
            controller.init(appContext);

            // 设置语言
            int languageType = PreferenceUtil.getInstance(getApplicationContext()).getInt("language_type", 0);
            // language_type defaults to 0. On API 24 or later with 0, the locale is the first
            // entry of the system LocaleList. Every other case, including any nonzero
            // language_type, falls to Locale.getDefault(); for example, API 23 always takes the
            // else branch.
            if (Build.VERSION.SDK_INT >= 24 && languageType == 0) {
                setLocale(LocaleList.getDefault().get(0));
            } else {
                setLocale(Locale.getDefault());
            }
            // Vendor push channels are registered only after the chat controller and locale steps
            // have completed without throwing.
            MiPushRegister.register(appContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            HuaWeiRegister.register(appContext);
            AppInitUtil.init(appContext);
        } catch (Exception e) {
            // The failure is only printed; the app continues with whatever steps completed before
            // it.
            e.printStackTrace();
        }
    }

    /**
     * 初始化阿里推送
     *
     * @param context
     */
    private void initPush(Context context) {
        // The factory must be initialised before getCloudPushService is called on the next line.
        PushServiceFactory.init(context);
        final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        // Registration completes asynchronously, so getPushDeviceId can return null for some time
        // after onCreate returns.
        cloudPushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("onSuccess==", "init cloudchannel success" + response);
                // The device id is read from the service only after success, when it is available.
                String deviceId = cloudPushService.getDeviceId();
                setPushDeviceId(deviceId);
            }

            // On failure nothing is recorded, so pushDeviceId keeps its previous value, which is
            // null on a fresh start.
            @Override
            public void onFailed(String errorCode, String errorMessage) {

            }
        });
    }

    public static DaltazaApplication getInstance() {
        return instance;
    }

    /**
     * These map accessors go to the controller, which loads each map lazily from the local
     * database once a username is set.
     */
    public Map<String, EasemobUser> getEasemobUsers() {
        return ((EasemobController) controller).getEasemobUsers();
    }

    public Map<String, User> getUserMap() {
        return ((EasemobController) controller).getUserMap();
    }

    public Map<String, User> getContactMap() {
        return ((EasemobController) controller).getContactMap();
    }

    public Map<String, Group> getGroupMap() {
        return ((EasemobController) controller).getGroupMap();
    }

    public void setUserMap(Map<String, User> users) {
        ((EasemobController) controller).setUserMap(users);
    }

    public void setContactMap(Map<String, User> contacts) {
        ((EasemobController) controller).setContactMap(contacts);
    }

    public void setGroupMap(Map<String, Group> groups) {
        ((EasemobController) controller).setGroupMap(groups);
    }

    public String getUsername() {
        return controller.getUsername();
    }

    /**
     * 设置用户名
     *
     * @param username
     */
    public void setUsername(String username) {
        controller.setUsername(username);
    }

    /**
     * The mobile number is kept in the controller's SDK key slot, and getMobile reads it back from
     * the same slot.
     */
    public void setMobile(String mobile) {
        controller.setSdkKey(mobile);
    }

    /**
     * The password is kept in the controller's SDK secret slot, and getPassword reads it back from
     * there.
     */
    public void setPassword(String password) {
        controller.setSdkSecret(password);
    }

    public String getMobile() {
        return controller.getSdkKey();
    }

    public String getPassword() {
        return controller.getSdkSecret();
    }

    public void setCurrentUser(User currentUser) {
        controller.setCurrentUser(currentUser);
    }

    public User getCurrentUser() {
        return controller.getCurrentUser();
    }

    public void setToken(String token) {
        controller.setSdkToken(token);
    }

    public String getToken() {
        return controller.getSdkToken();
    }

    /**
     * Held in memory only, so it is false again after a process restart. logout() does not change
     * it, so callers must reset it themselves.
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getPushDeviceId() {
        return pushDeviceId;
    }

    public void setPushDeviceId(String pushDeviceId) {
        this.pushDeviceId = pushDeviceId;
    }

    public HashMap<String, Boolean> getLoadingFlags() {
        return loadingFlags;
    }

    public void setLoadingFlags(HashMap<String, Boolean> loadingFlags) {
        this.loadingFlags = loadingFlags;
    }

    public List<SystemRole> getSystemRoles() {
        return systemRoles;
    }

    public void setSystemRoles(List<SystemRole> systemRoles) {
        this.systemRoles = systemRoles;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * The controller clears its cached maps and local stores only when the chat SDK reports a
     * successful logout, and only then forwards success to the callback.
     */
    public void logout(EMCallBack callback) {
        controller.logout(callback);
    }

    public BankCardInfo getBankCard() {
        return bankCard;
    }

    public void setBankCard(BankCardInfo bankCard) {
        this.bankCard = bankCard;
    }

    public int getApprovalMode() {
        return approvalMode;
    }

    public void setApprovalMode(int approvalMode) {
        this.approvalMode = approvalMode;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
