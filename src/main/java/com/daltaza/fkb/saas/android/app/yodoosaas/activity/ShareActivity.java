/*
 * Offers five ways to pass the app on: four social platforms receive the same link through
 * ShareUtil, told apart only by the platform's NAME constant, and a fifth copies the site's
 * address. onCreate sets the layout, initViews sets up the title bar, and onClick routes taps by
 * view id.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ShareUtil;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 推荐给好友: shares the app's link on WeChat, Moments, QQ or Weibo, or copies the site's address.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_recommend);
        setBackText(R.string.back);
    }

    /**
     * A view id other than the five listed falls through the switch and does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wechat:
                // The link itself is built inside ShareUtil. Each of the four share rows differs
                // only in the platform name passed.
                ShareUtil.shareYizhangyunLink(this, Wechat.NAME);
                break;
            case R.id.rl_moments:
                ShareUtil.shareYizhangyunLink(this, WechatMoments.NAME);
                break;
            case R.id.rl_qq:
                ShareUtil.shareYizhangyunLink(this, QQ.NAME);
                break;
            case R.id.rl_sina:
                ShareUtil.shareYizhangyunLink(this, SinaWeibo.NAME);
                break;
            case R.id.rl_copy_link:
                ShareUtil.copyFkbSiteUrl(this);
                break;
        }
    }
}
