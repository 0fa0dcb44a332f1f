/*
 * Adds a status header and a loading footer to a SwipeMenuListView and drives them from touch and
 * scroll. dispatchTouchEvent watches for a downward drag at the top of the list, takes the gesture
 * from the list and slides the header in by padding. On release past the header's height, it
 * switches to refreshing and calls the refresh listener. onScrollChanged asks the get-more
 * listener for a page when the last row is visible. Both refreshes and page loads end only through
 * onLoadFinished, which also decides from the count whether paging continues.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;

/**
 * A swipe-menu list that refreshes when pulled down at its top and asks for the next page when
 * scrolled to its end. The caller reports each finished load with {@link #onLoadFinished(int)}:
 * a page shorter than the page size means there is nothing more to load.
 */
public class SwipRefreshListView extends SwipeMenuListView {

    public interface OnRefreshListener {
        void refresh();
    }

    public interface OnGetMoreListener {
        void loadMore();
    }

    /**
     * Header states. setHeaderState stores the state and sets the header's padding, text and
     * spinner to match.
     */
    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private final View header, footer, footerContent;
    private final TextView headerText;
    private final int headerHeight, touchSlop;
    private OnRefreshListener onRefreshListener;
    private OnGetMoreListener onGetMoreListener;
    /**
     * Default page size, compared with the count given to onLoadFinished.
     */
    private int pageSize = 20;
    /**
     * hasMore starts false, so no page is asked for until a first onLoadFinished reports a full
     * page. loading blocks a second request while one runs. pulling is true from the moment a drag
     * turns into a pull until the finger lifts.
     */
    private boolean refreshable, hasMore, loading, pulling;
    private int state = IDLE;
    /**
     * Y of the down event, reset to where the pull starts so the header follows from there.
     */
    private float startY;

    public SwipRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = inflate(context, R.layout.view_list_status, null);
        headerText = (TextView) header.findViewById(R.id.tv_list_status);
        // Measured with zero specs (unspecified size) before any layout, so the natural height is
        // known and can hide the header with a negative top padding.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        setHeaderState(IDLE);
        // Added as a header that cannot be selected and carries no data.
        addHeaderView(header, null, false);

        // The footer's content is hidden inside it, so that a hidden footer takes no room.
        footerContent = inflate(context, R.layout.view_list_status, null);
        ((TextView) footerContent.findViewById(R.id.tv_list_status)).setText(R.string.lable_list_loading_more);
        footer = new FrameLayout(context);
        ((FrameLayout) footer).addView(footerContent);
        footerContent.setVisibility(GONE);
        addFooterView(footer, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnGetMoreListener(OnGetMoreListener listener) {
        onGetMoreListener = listener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    /** Whether pulling down at the top refreshes the list. */
    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void setRefreshViewBackgroundResource(int resId) {
        header.setBackgroundResource(resId);
    }

    public View getFooterView() {
        return footer;
    }

    /**
     * Ends the refresh or page load in progress. {@code count} is the number of items the load
     * brought; fewer than the page size means the end of the list has been reached.
     */
    public void onLoadFinished(int count) {
        loading = false;
        // With page size 20, a load of 20 keeps paging on, while a load of 13 or 0 turns it off.
        // This holds for refreshes as well as page loads.
        hasMore = count >= pageSize;
        footerContent.setVisibility(GONE);
        if (state == REFRESHING) {
            // Only a refresh hides the header again; after a page load the header is already idle.
            setHeaderState(IDLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts as not pulling.
                startY = y;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull begins only when refreshing is allowed and not already under way, the
                // finger has moved down more than the touch slop, and the first row is fully in
                // view.
                if (refreshable && state != REFRESHING && !pulling && y - startY > touchSlop && isAtTop()) {
                    pulling = true;
                    // Counting from here leaves the slop out of the pull distance.
                    startY = y;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // A cancel copy sent to the list ends the list's own handling of the gesture,
                    // such as scrolling, pressing or the swipe menu, because later moves no longer
                    // reach it.
                    super.dispatchTouchEvent(cancel);
                    // The copy from obtain is recycled once it has been sent.
                    cancel.recycle();
                }
                if (pulling) {
                    // Half the finger's travel moves the header, so it lags behind the finger.
                    // With an 80 px header, a 200 px drag gives 100, a top padding of 20 and
                    // RELEASE; a 120 px drag gives 60, a padding of -20 and PULL.
                    int distance = (int) (y - startY) / 2;
                    // Dragging back above the start clamps at fully hidden.
                    header.setPadding(0, Math.max(distance, 0) - headerHeight, 0, 0);
                    setHeaderState(distance > headerHeight ? RELEASE : PULL);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Lifting in RELEASE refreshes; lifting in PULL slides the header back.
                    if (state == RELEASE) {
                        setHeaderState(REFRESHING);
                        if (onRefreshListener != null) {
                            onRefreshListener.refresh();
                        }
                    } else {
                        setHeaderState(IDLE);
                    }
                    // The lift is not passed on, so the list does not treat it as a click.
                    return true;
                }
                break;
        }
        // Outside a pull, events go to the list as usual.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        // The header counts as position 0, so at top means it is showing and its top is not cut
        // off. An empty list counts as at top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void setHeaderState(int state) {
        this.state = state;
        // The spinner shows only while refreshing.
        header.findViewById(R.id.pb_list_status).setVisibility(state == REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case IDLE:
                // Idle hides the header by moving it up by its own height; its text is left as it
                // was.
                header.setPadding(0, -headerHeight, 0, 0);
                break;
            case PULL:
                headerText.setText(R.string.lable_list_pull_refresh);
                break;
            case RELEASE:
                headerText.setText(R.string.lable_list_release_refresh);
                break;
            case REFRESHING:
                // Refreshing shows the whole header.
                header.setPadding(0, 0, 0, 0);
                headerText.setText(R.string.lable_list_refreshing);
                break;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Reaching the last row with more to load asks for the next page.
        if (hasMore && !loading && onGetMoreListener != null && getLastVisiblePosition() >= getCount() - 1) {
            // Set before posting, so further scroll events queue no more requests until
            // onLoadFinished clears it.
            loading = true;
            footerContent.setVisibility(VISIBLE);
            // Posted, so loadMore runs after the current scroll callback instead of inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    onGetMoreListener.loadMore();
                }
            });
        }
    }
}
