/*
 * Declares the setup hooks IzhuoBaseActivity runs after setContentView and BaseFragment in
 * onActivityCreated, both in the order view, data, listener, status, plus activity launching.
 */
package com.daltaza.fkb.saas.android.app.base;

import android.os.Bundle;

/**
 * IzhuoBaseActivity和BaseFragment页面生命周期接口
 *
 */
public interface PageLifecycle {
    /**
     * 初始化并显示View
     */
    public void initView(Bundle  bundle);
    /**
     * 初始化数据
     */
    public void initData(Bundle bundle);

    /**
     * 初始化监听器
     */
    public void initListener(Bundle bundle);

    /**
     * 初始化页面状态
     */
    public void initStatus(Bundle bundle);




    public IzhuoBaseActivity openActivity(Class<?> activityClass,
                                        Bundle bundle);

}
