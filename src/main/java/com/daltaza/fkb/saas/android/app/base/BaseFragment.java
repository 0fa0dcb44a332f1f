/*
 * Base for fragments hosted by IzhuoBaseActivity. It caches the host in onCreate, runs the page
 * setup hooks once the activity exists, reports visibility through onVisible, and forwards helper
 * calls (progress, toasts, navigation, keyboard, intent extras) to the host. Each helper that uses
 * the cached host checks it first. Before onCreate has set it, the helper returns null or an empty
 * string, or does nothing.
 */
package com.daltaza.fkb.saas.android.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RealMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;

import java.util.List;

/**
 * Fragment基类，封装了一些常用方法
 *
 */
public abstract class BaseFragment extends Fragment implements PageLifecycle {
    /** 启动页面是否隐藏 */
    private boolean hidden;
    /** 承载fragment的activity对象 */
    private IzhuoBaseActivity activity;
    /** Fragment的PageId */
    private int pageId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast with ClassCastException, since the helpers below call IzhuoBaseActivity
        // methods on the host.
        if(!(getActivity() instanceof IzhuoBaseActivity)) {
            throw new ClassCastException("承载Fragment的activity必须继承自IzhuoBaseActivity或者其子类！");
        }
        activity = (IzhuoBaseActivity)getActivity();
    }

    @Override
    public  void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The four hooks run in this fixed order each time the host activity is created, with the
        // saved state, which is null on a first creation.
        initView(savedInstanceState);
        initData(savedInstanceState);
        initListener(savedInstanceState);
        initStatus(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // onVisible fires both here, when a hidden fragment is shown again, and in onResume while
        // not hidden. With show/hide switching, a page is told once per show and once per resume.
        if (!hidden) {
            //切换到前台时调用
            onVisible();
        }
    }

    /**
     * 启动页面第一次显示或者切换到前台时调用，从后台切回前台同样会调用
     */
    public void onVisible(){
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 获取Fragment的PageId
     */
    public final int getPageId() {
        return pageId;
    }

    /**设置Fragment的PageId*/
    public final BaseFragment setPageId(int pageId) {
        this.pageId = pageId;
        return this;
    }


    /**
     * 封装了Fragment的findView方法
     * @param id
     * @return
     */
    @SuppressWarnings("unchecked")
    public final <T extends View> T findView(int id) {
        // Null before onCreateView has produced a view or after it is destroyed. The unchecked
        // cast means a wrong T fails with ClassCastException at the caller's assignment.
        View view = getView();
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    /**
     * 退出Fragment所在Activity
     */
    public void exitActivity() {
        // getActivity() is null once the fragment is detached, so call this only while attached.
        getActivity().finish();
    }

    public final DisplayImageOptions createImageOptions(int corner, int res) {
        if (activity == null) {
            return null;
        }

        // The single res is also used for the empty-uri and load-failure images; see the
        // activity's two-argument overload.
        return activity.createImageOptions(corner, res);
    }
    /**
     * 获取EditText的Text
     */
    public final String getText2(TextView editText) {
        if (activity == null) {
            return "";
        }
        return activity.getText(editText);
    }
    /**
     * 创建对话框
     */
    public Progress showProgress(Context context,
                                                  int messageId) {

        if (activity == null) {
            return null;
        }
        // messageId -1 means no message text.
        return activity.showProgress(context, messageId);
    }

    /**
     * 创建等待对话框
     */
    public Progress showProgress(Context context) {
        if (activity == null) {
            return null;
        }

        return activity.showProgress(context);
    }

    /**
     * 取消对话框
     */
    public void dismissProgress() {
        if (activity == null) {
            return;
        }
        activity.dismissProgress();
    }

    /**
     * 打开新的Activity
     * activity.openActivityForResult
     * @param activityClass 新的Activity的class对象
     * @param bundle 给新的Activity携带的参数
     */
    public final IzhuoBaseActivity openActivityForResult(Class<?> activityClass,
                                                       Bundle bundle, int requestCode) {
        if (activity == null) {
            return null;
        }
        // Launched from the host activity, so the result reaches the activity's onActivityResult
        // rather than this fragment's.
        return activity.openActivityForResult(activityClass, bundle, requestCode);
    }

    /**
     * 打开新的Activity
     * activity.openActivityForResult
     * @param activityClass 新的Activity的class对象
     */
    public final IzhuoBaseActivity openActivityForResult(Class<?> activityClass,
                                                       int requestCode) {
        if (activity == null) {
            return null;
        }

        return activity.openActivityForResult(activityClass, requestCode);
    }

    /**
     * Also satisfies PageLifecycle.openActivity; returns the host for chaining, or null if none is
     * cached.
     */
    @Override
    public final IzhuoBaseActivity openActivity(Class<?> activityClass, Bundle bundle) {
        if (activity == null) {
            return null;
        }

        return activity.openActivity(activityClass, bundle);
    }

    /**
     * 打开新的Activity
     * @param activityClass 新的Activity的class对象
     * @return
     */
    public final IzhuoBaseActivity openActivity(Class<?> activityClass) {
        if (activity == null) {
            return null;
        }

        return activity.openActivity(activityClass);
    }

    /**
     * 封装了activity.getIntentBundle方法
     * @return
     */
    public final Bundle getIntentBundle() {
        if (activity == null) {
            return null;
        }

        // Reads the host activity's intent, so a fragment sees the extras passed to its activity,
        // not its own arguments.
        return activity.getIntentBundle();
    }

    /**
     * 显示Toast提示
     * @param message 提示信息
     */
    public final Toast showToast(CharSequence message) {
        if (activity == null) {
            return null;
        }
        return activity.showToast(message);
    }

    /**
     * 显示Toast提示
     * @param resId 提示信息的资源ID
     */
    public final Toast showToast(int resId) {
        if (activity == null) {
            return null;
        }
        return activity.showToast(resId);
    }

    /**
     * 打印日志
     */
    public final void logDebug(Object msg) {
        if (activity == null) {
            return;
        }
        activity.logError(msg);
    }

    /**
     * 隐藏键盘
     */
    public final void hideKeyboard() {
        if (activity == null) {
            return;
        }

        activity.hideKeyboard();
    }

    /**
     * Final and empty, so the initView step in onActivityCreated does nothing for any subclass of
     * this fragment.
     */
    @Override
    public final void initView(Bundle bundle) {

    }

    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }

    public void onMessagesLoaded(int type, List<RealMessage> messages) {

    }

}
