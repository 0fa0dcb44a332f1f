/*
 * Lists system notices in pages of 20 with swipe refresh and load-more, and opens a notice's
 * detail when its row is tapped. onRefresh resets pageIndex to 1 and shows a rotating refresh
 * indicator, loadMore increments pageIndex first, and onNoticesLoaded replaces the rows for page 1
 * and appends them otherwise. A tap sets the notice's status to 1 locally, fetches its full record
 * through noticeDetailCallback, and opens NoticeDetailActivity with it. The empty view and the
 * refresh indicator share screen space, so their visibility is set in a fixed order.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.SystemNoticeAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SystemNotice;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.util.List;

public class NoticeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
    HttpRequest.ResponseCallback<List<SystemNotice>>, RTPullListView.OnGetMoreListener {
    @FieldIndex(index = R.id.refresh_notice) 
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.lv_notice) 
    private RTPullListView noticeListView;
    @FieldIndex(index = R.id.view_none_notice) 
    private View emptyView;
    private SystemNoticeAdapter noticeAdapter;
    /**
     * 0 until the first onRefresh; loadMore increments it before requesting and onFailure rolls it
     * back.
     */
    private int pageIndex;
    private DaltazaApi noticeApi;
    @FieldIndex(index = R.id.ll_refresh) 
    private LinearLayout refreshContainer;
    @FieldIndex(index = R.id.image_refresh)
    private ImageView refreshImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        noticeAdapter = new SystemNoticeAdapter(this);
        noticeApi = DaltazaApi.getInstance(context);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setLeftText(R.string.back);
        noticeListView.setPageSize(20);
        noticeListView.setAdapter(noticeAdapter);
        noticeListView.setRefreshable(false);

        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        noticeListView.setOnItemClickListener(this);
        noticeListView.setOnGetMoreListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SystemNotice notice = (SystemNotice)parent.getItemAtPosition(position);
        // Status is changed before the request, so the row redraws at once even if the detail
        // fetch fails.
        notice.setStatus(1);
        noticeAdapter.notifyDataSetChanged();
        noticeApi.getNotice(notice.getId(), noticeDetailCallback);
    }

    private HttpRequest.ResponseCallback<SystemNotice> noticeDetailCallback = new HttpRequest.ResponseCallback<SystemNotice>() {
        @Override
        public void onSuccess(SystemNotice notice) {
            openNoticeDetail(notice);
        }

        @Override
        public void onFailure(int code, String message) {
        }

        public void openNoticeDetail(SystemNotice notice) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("notice", notice);
            openActivity(NoticeDetailActivity.class, bundle);
        }
    };

    @Override
    public void onSuccess(List<SystemNotice> data) {
        onNoticesLoaded(data);
    }

    public void onNoticesLoaded(List<SystemNotice> data) {
        noticeListView.onLoadFinished(data.size());
        if(context!=null){
            // hideRefreshing always shows the empty view; updateEmptyView below hides it again
            // when rows exist, so it must run last.
            hideRefreshing();
        }
        refreshLayout.setRefreshing(false);
        // Page 1 replaces the rows; later pages append.
        if(pageIndex == 1) {
            noticeAdapter.clear();
        }
        noticeAdapter.addAll(data);
        updateEmptyView();
    }

    @Override
    public void onFailure(int code, String message) {
        if(context!=null){
            hideRefreshing();
        }
        noticeListView.onLoadFinished(0);
        // Rolls back the failed page so the next loadMore requests it again; for example, if page
        // 3 fails, pageIndex returns to 2 and the next loadMore asks for 3. A failed page 1 keeps
        // the current rows.
        if(pageIndex > 1) {
            pageIndex--;
        }

        refreshLayout.setRefreshing(false);
        updateEmptyView();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        showRefreshing();
        noticeApi.getNoticeList(this, pageIndex, 20);
    }

    @Override
    public void loadMore() {
        // Advanced before the request, whereas a refresh resets it to 1.
        pageIndex++;
        noticeApi.getNoticeList(this, pageIndex, 20);
    }

    private void updateEmptyView() {
        if(noticeAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the empty view while loading and starts the rotation; if the image already has an
     * animation it is restarted with the new one, otherwise the new one is attached first.
     */
    public void showRefreshing(){
        emptyView.setVisibility(View.GONE);
        refreshContainer.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.rotate_anim);
        if (refreshImage.getAnimation()!=null){
            refreshImage.startAnimation(animation);
        }else {
            refreshImage.setAnimation(animation);
            refreshImage.startAnimation(animation);
        }
    }

    /**
     * Stops the rotation, hides the indicator, then shows the empty view; callers follow with
     * updateEmptyView, which hides it again when the list has rows.
     */
    public void hideRefreshing(){
        refreshImage.clearAnimation();
        refreshContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
