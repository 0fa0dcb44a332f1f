/*
 * Base activity that sets up shared services on creation, applies the saved language before its
 * context is attached, and runs the PageLifecycle hooks whenever a content view is set. Each
 * instance registers itself in BaseConfig.activityStack under its simple class name. exitApp walks
 * that registry to finish every activity, and onDestroy removes the entry. It also keeps one
 * reusable progress dialog, one reusable Toast and a two-second back-press window. Bundles are
 * passed between screens both as plain extras and under the key intent_bundle.
 */
package com.daltaza.fkb.saas.android.app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.BaseConfig;
import com.daltaza.fkb.saas.android.app.yodoosaas.config.AppConfig;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;

import java.util.Map;

/**
 * Activity基类，所有的Activity都应该继承它
 * 封装了一些常用的功能，简化开发
 */
@SuppressLint("NewApi")
public abstract class IzhuoBaseActivity extends AppCompatActivity implements PageLifecycle {
    /**内容视图*/
    private View contentView;
    /**屏幕宽度*/
    public int  screenWidth,
    /**屏幕高度*/
    screenHeight;

    /**返回键按下次数，用于两次返回退出*/
    private int backPressCount = 0;
    /**UIL图片加载工具*/
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**当前的Activity*/
    public IzhuoBaseActivity activity;

    /**通用的SharedPreference*/
    public SharedPreferences preferences;

    /**
     *  显示进度对话框
     */
    private Progress progressDialog;
    /**
     * Fetched lazily by hideKeyboard or showKeyboard and then reused.
     */
    private InputMethodManager inputMethodManager;
    /**
     * 当前的tag标记
     */
    private String tag = "BaseActivity";
    /**保存的状态数据*/
    private Bundle savedState;

    private ValueCallback<Uri> uploadCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the init hooks, which setContentView later calls with this bundle, receive the
        // saved state; it is null on a first creation.
        savedState=savedInstanceState;
        activity = this;
        // The simple class name is both the log tag and the registry key, so a second instance of
        // the same class replaces the first in activityStack.
        tag = getClass().getSimpleName();

        BaseConfig.activityStack.activities.put(tag, this);

        // ImageLoader is a process-wide singleton, so only the first activity created configures
        // it: three loading threads and a weak-reference memory cache the garbage collector may
        // clear.
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    //最多3个线程加载图片
                    .threadPoolSize(3)
                    //使用弱引用缓存
                    .memoryCache(new WeakMemoryCache())
                    .build();
            imageLoader.init(config);
        }

        preferences = getSharedPreferences("data", MODE_PRIVATE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // language_type 1 selects Simplified Chinese and 2 English, while the default 0 keeps the
        // default locale. A changed value takes effect only for activities attached afterwards,
        // since this runs before onCreate.
        int language=PreferenceUtil.getInstance(base).getInt("language_type",0);
        //将ContextWrapper包装的base对象覆盖原有对象
        super.attachBaseContext(BaseContextWrapper.wrapLocale(base,language));
    }

    /**
     * 创建显示图片的参数
     * @param cornerRadius      圆角大小
     * @param padding           内边距
     * @param resEmptyUri       加载资源（address库中没有图片时）
     * @param resOnFail         加载失败时提示图片
     * @return
     */
    public final DisplayImageOptions createImageOptions(int cornerRadius, int padding,
                                                        int resEmptyUri, int resOnFail) {
        // Zero means no resource was given; either slot then falls back to the default avatar
        // drawable.
        if (resEmptyUri == 0)
            resEmptyUri = R.drawable.izhuo_img_user_def_avatar;
        if (resOnFail == 0)
            resOnFail = R.drawable.izhuo_img_user_def_avatar;

        // RGB_565 stores two bytes per pixel instead of four, with no alpha, halving decoded
        // bitmap memory; images are cached on disk and in memory.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resEmptyUri)
                .showImageOnFail(resOnFail)
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
                .cacheInMemory(true).build();
    }

    /**
     *  创建显示图片的参数
     * @param cornerRadius  圆角像素
     * @param resource      加载资源(内边距、在Address库中没有图片和加载图片失败时都与此资源相同)
     * @return
     */
    public final DisplayImageOptions createImageOptions(int cornerRadius, int resource) {
        // Example: createImageOptions(8, res) rounds corners by 8 px and shows res for both an
        // empty uri and a failed load; passing 0 gives the default avatar.
        return createImageOptions(cornerRadius, resource, resource, resource);
    }

    /**
     *  设置布局文件ID
     * @param layoutResID   布局文件ID
     */
    @Override
    public final void setContentView(int layoutResID) {
        // Inflated without a parent, then routed through the View overload so both forms measure
        // the screen and run the init hooks.
        View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(contentView);
    }

    /**
     * 设置布局视图
     * @param contentView   要显示的视图
     */
    @Override
    public final void setContentView(View contentView) {
        super.setContentView(contentView);
        this.contentView = contentView;

        // 获取当前屏幕的宽和高
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;

        // The hooks run on every setContentView call, so a page that sets its content twice
        // initialises twice.
        initView(savedState);
        initData(savedState);
        initListener(savedState);
        initStatus(savedState);
    }

    /**
     * 获取内容视图
     */
    public final View getContentView() {
        return contentView;
    }

    public final String getText(TextView textView) {
        if (textView != null) {
            return textView.getText().toString().trim();
        } else {
            return "";
        }
    }

    /**
     * 显示一个正在加载的对话框
     */
    public final Progress showProgress(Context context, CharSequence message) {
        // One dialog is created lazily and reused; later calls keep the context it was first built
        // with, using this activity when the given context is null.
        if (progressDialog == null) {
            progressDialog = new Progress(context == null ? this : context);
        }
        try {
            // Message and cancel rules are applied only when a context is given and the activity
            // is not finishing: back cancels the dialog, touches outside it do not.
            if (context != null && !isFinishing()) {
                progressDialog.setMessage(message);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return progressDialog;
    }

    /**
     * 显示一个正在加载的对话框
     */
    public final Progress showProgress(Context context, int messageId) {
        return showProgress(context, messageId == -1 ? null : getString(messageId));
    }

    /**
     * 显示一个正在加载的对话框
     */
    public final Progress showProgress(Context context) {
        return showProgress(context, -1);
    }


    /**
     * 销毁进度对话框
     */
    public final void dismissProgress() {

            // Dismissed even while the activity is finishing, so the window is not leaked.
            if(progressDialog != null) {
                progressDialog.dismiss();
            }


    }

      public IzhuoBaseActivity openActivityForResult(Class<?> activityClass,
                                        Bundle bundle, int requestCode) {
        // Extras go in twice: spread as individual entries and nested whole under intent_bundle,
        // which getIntentBundle reads first.
        Intent intent = new Intent(getApplicationContext(), activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
            // 保存Bundle到特定Key，以便在跳转的Activity中使用
            intent.putExtra("intent_bundle", bundle);
        }
        // The result returns to this activity's onActivityResult with requestCode;
        // Integer.MAX_VALUE is handled by the upload branch there.
        startActivityForResult(intent, requestCode);


        // 返回this用于后续链式调用
        return this;
    }

    /**
     * 跳转到其它界面，并有一个startForResult请求
     *
     * @param activityClass 要跳转到的Activity类型
     *
     * @param requestCode 请求code
     */
    public final IzhuoBaseActivity openActivityForResult(Class<?> activityClass,
                                                       int requestCode) {
        return openActivityForResult(activityClass, null, requestCode);
    }
    @Override
    public IzhuoBaseActivity openActivity(Class<?> activityClass,
                                        Bundle bundle) {
        Intent intent = new Intent(getApplicationContext(), activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
            // 保存Bundle到特定Key，以便在跳转的Activity中使用
            intent.putExtra("intent_bundle", bundle);
        }

        startActivity(intent);


        // 返回this用于后续链式调用
        return this;
    }

    /**
     *打开新的Activity
     */
    public final IzhuoBaseActivity openActivity(Class<?> activityClass) {
        return openActivity(activityClass, null);
    }

    /**
     * 获取Intent传过来的参数，在onCreate中调用此方法
     */
    public final Bundle getIntentBundle() {
        // Prefers the nested bundle; without it, falls back to all extras, which may be null when
        // the intent carries none.
        Bundle bundle = getIntent().getBundleExtra("intent_bundle");
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        return bundle;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntentBundle see the extras of the latest delivery,
        // not those the activity was first started with.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeHook();
    }

    public final void onResumeHook() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }
 private Toast toast;

    /**
     * 显示Toast提示
     */
    public final Toast showToast(CharSequence message) {
        // A null or empty message shows nothing and returns the current toast, which is null until
        // a first message has been shown.
        if (TextUtils.isEmpty(message)) {
            return toast;
        }

        // One Toast is reused, so a new message replaces the text of the one on screen rather than
        // stacking a new toast.
        if (toast == null) {
            toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        } else {
            toast.setText(message);
        }
        toast.show();
        return toast;
    }

    /**
     * 显示Toast提示
     */
    public final Toast showToast(int resourceId) {
        return showToast(getString(resourceId));
    }

    /**
     * 显示Toast提示
     */
    public final Toast showToast(int resourceId, Object... args) {
        return showToast(getString(resourceId, args));
    }

    /**
     * 打印普通调试信息到日志
     *
     * @param msg 要显示的信息
     */
    public final void logDebug(Object msg) {
        // Nothing is logged unless AppConfig.DEBUG is set; the tag is the subclass's simple name.
        if (AppConfig.DEBUG && msg != null) {
            Log.d(tag, msg.toString());
        }
    }

    /**
     * 打印错误信息到日志
     *
     * @param msg 要显示的信息
     */
    public final void logError(Object msg) {
        if (AppConfig.DEBUG && msg != null) {
            Log.e(tag, msg.toString());
        }
    }

    /**
     * 退出应用程序
     */
    public final void exitApp() {
        if (toast != null) {
            toast.cancel();
        }

        Map<String, Activity> activities = BaseConfig.activityStack.activities;
        // Finishes every registered activity, possibly this one too. An instance that a newer one
        // of the same class replaced in the registry is not reached.
        for (String key : activities.keySet()) {
            Activity activity = activities.get(key);
            if (activity != null) activity.finish();
        }
        finish();
        // 杀死进程
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted 100 ms later through a Handler on the calling thread's looper, so exitApp
                // must be called from a thread with a Looper, such as the main thread.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 100);
    }

    /**
     * Two-second back-press window: the first press starts it, and onFinish resets the count.
     * Example: presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s just show the prompt twice.
     */
    private CountDownTimer exitTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onFinish() {
            backPressCount = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };

    /**
     * 处理按下返回键事件
     */
    public final IzhuoBaseActivity handleBackPress() {
        return handleBackPress(null);
    }

    /**
     * 处理按下返回键事件
     * @param messageHandler    消息处理器，若用户替代默认动作，必须给个消息处理器
     */
    public final IzhuoBaseActivity handleBackPress(Handler.Callback messageHandler) {
        // Only the first press in a window prompts. Any later press before the timer ends exits
        // or, with a handler, passes it an empty Message. The count is not reset there, so each
        // further press in the window does the same.
        if (backPressCount == 0) {
            backPressCount += 1;
            showToast(R.string.izhuo_toast_exit_prompt);
            //计时器开始
            exitTimer.start();
        } else {
            if (messageHandler == null) {
                exitApp();
            } else {
                Message msg = new Message();
                messageHandler.handleMessage(msg);
            }
        }
        return this;
    }
    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {

        //隐藏键盘
        if(inputMethodManager == null) {
            inputMethodManager = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        }
        // Without a focused view there is no window token, so nothing is hidden.
        View currentFocus = activity.getCurrentFocus(); // 获取焦点
        if(inputMethodManager != null && currentFocus != null) {
            IBinder windowToken = currentFocus.getApplicationWindowToken();
            if (windowToken != null) {
                // HIDE_NOT_ALWAYS leaves a keyboard up if it was opened with SHOW_FORCED.
                inputMethodManager.hideSoftInputFromWindow(windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 显示键盘
     */
    public void showKeyboard() {
        //显示键盘
        if(inputMethodManager == null) {
            inputMethodManager = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        }
        View currentFocus = activity.getCurrentFocus(); // 获取焦点
        if(inputMethodManager != null && currentFocus != null) {
            inputMethodManager.showSoftInput(currentFocus,
                    InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Integer.MAX_VALUE is the request code for the upload callback; it gets the returned Uri,
        // or null when no data came back, and is then cleared so it fires once.
        if (requestCode == Integer.MAX_VALUE) {

            if (uploadCallback != null && resultCode == Activity.RESULT_OK) {
                Uri uri = data == null ? null : data.getData();
                uploadCallback.onReceiveValue(uri);
                uploadCallback = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps onFinish from running after the activity is destroyed.
        exitTimer.cancel();
        // Removed only if the registry still points to this instance; e.g. if A2 replaced A1 under
        // the same name, destroying A1 leaves A2 registered.
        if (BaseConfig.activityStack.activities.get(tag) == this) {
            BaseConfig.activityStack.activities.remove(tag);
        }
        super.onDestroy();
    }

}
