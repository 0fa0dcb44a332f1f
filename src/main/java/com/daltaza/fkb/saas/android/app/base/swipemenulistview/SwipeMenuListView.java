/*
 * Makes a ListView whose rows slide left to show a row of buttons. setAdapter wraps the caller's
 * adapter so that every row view is a MenuRow: the caller's view plus a menu built once from the
 * SwipeMenuCreator. dispatchTouchEvent then follows a horizontal drag on the touched row, scrolls
 * the row with the finger, and on release snaps it open or shut. Only one row stays open, held in
 * openRow, and a down anywhere off its menu closes it before the list sees the touch. Button taps
 * go to the OnMenuItemClickListener with the row's position and the item's index.
 */
package com.daltaza.fkb.saas.android.app.base.swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A list whose rows swipe left to open a menu of the items that the {@link SwipeMenuCreator} adds.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the caller's adapter
         * @param index    the index of the clicked item in the menu
         * @return true to keep the menu open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * The platform's scaled distance a finger must move before a move counts as a drag. Shorter
     * horizontal moves are left to the list.
     */
    private final int touchSlop;
    /**
     * Where the current gesture went down, in list coordinates. Every move is measured from this
     * point.
     */
    private float downX, downY;
    /**
     * The touched row's scroll offset at the down, so a drag on an open row continues from where
     * the row sits. For example, a row open at 240 px dragged 100 px right scrolls to 240 + (-100)
     * = 140.
     */
    private int startScroll;
    /**
     * swiping means a horizontal drag on a row was recognised and the list no longer gets the
     * gesture. eating means the down closed an open menu, so the rest of that gesture is
     * swallowed.
     */
    private boolean swiping, eating;
    /**
     * touchedRow is the row under the current down, or null. openRow is the row left scrolled
     * open, or null.
     */
    private MenuRow touchedRow, openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null passes straight through, so the adapter can still be cleared. Any other adapter is
        // wrapped, and the caller's adapter stays reachable through getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Inside a scroll view, which leaves the height open, the list is as tall as all its rows (as MyListView). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED height, ListView measures only a single row. Turning it into AT_MOST
        // with a huge bound makes it measure all its rows. The shift by 2 keeps the size clear of
        // the two top bits that MeasureSpec uses for the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masked actions: the down and up of an extra finger match none of these cases and go
        // straight to the list.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // The row is found before the open-menu check, because that check compares it with
                // openRow.
                touchedRow = rowAt((int) downX, (int) downY);
                // A touch anywhere but on the open menu closes it and is used up.
                if (openRow != null && (openRow != touchedRow || downX < getWidth() - openRow.getScrollX())) {
                    // An open row's menu fills the rightmost scrollX pixels. With a width of 1080
                    // and a scrollX of 240, a down at x 900 lands on the menu and passes, while a
                    // down at x 500 closes the row.
                    openRow.smoothScrollTo(0);
                    openRow = null;
                    eating = true;
                    // Returning true without calling super means the list never sees this down, so
                    // no press, click or scroll starts.
                    return true;
                }
                eating = false;
                // A row that is already open starts the drag from its current offset.
                startScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (eating) {
                    // The moves of a swallowed gesture are consumed as well, so the tap that
                    // closed a menu cannot scroll the list.
                    return true;
                }
                float dx = downX - ev.getX();
                // A swipe starts only when the horizontal distance beats both the slop and the
                // vertical distance, and the row has a non-empty menu. With a slop of 16, 30 px
                // left and 10 px down starts a swipe, while 30 left and 40 down stays the list's
                // vertical scroll.
                if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY) && touchedRow.menuWidth() > 0) {
                    swiping = true;
                    // The list gets a copy of the event turned into CANCEL, so it drops its
                    // pending press, long press and scroll tracking. The copy came from obtain's
                    // pool, so it is recycled.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // A positive dx means the finger moved left. The offset is clamped to the
                    // range 0 to menuWidth: with a 240 px menu, dragging 300 px left from 0 stops
                    // at 240.
                    int x = Math.max(0, Math.min(touchedRow.menuWidth(), startScroll + (int) dx));
                    touchedRow.scrollTo(x, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (eating) {
                    eating = false;
                    return true;
                }
                if (swiping) {
                    swiping = false;
                    // The row snaps open only past half its menu width: with a 240 px menu, a
                    // release at 130 opens it (130 > 120), and a release at 120 closes it.
                    boolean open = touchedRow.getScrollX() > touchedRow.menuWidth() / 2;
                    touchedRow.smoothScrollTo(open ? touchedRow.menuWidth() : 0);
                    // The released row becomes the open one only when it snaps open.
                    openRow = open ? touchedRow : null;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps a point to the MenuRow under it. pointToPosition gives an adapter position, and
     * subtracting the first visible position turns it into a child index. Gaps, and any child that
     * is not a MenuRow, give null.
     */
    private MenuRow rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    /** Wraps each row of the caller's adapter in a {@link MenuRow}. */
    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {

        /**
         * The caller's adapter. Every data and observer call goes straight to it.
         */
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register on the caller's adapter, so its change notifications reach the
            // list without passing through the wrapper.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled MenuRow hands its inner content back to the caller's adapter for reuse.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            // If the caller built a fresh view instead of reusing row.content, a new MenuRow is
            // made, because a row's content is final.
            if (row == null || row.content != content) {
                row = new MenuRow(content);
            }
            // A recycled row now shows another position, so it no longer counts as open. The
            // scrollTo below shuts it.
            if (row == openRow) {
                openRow = null;
            }
            row.position = position;
            // Called on every bind, but it returns at once after the first build, so each row
            // builds its menu once and the creator never sees the position.
            row.buildMenu();
            row.scrollTo(0, 0);
            return row;
        }
    }

    /** A row: the caller's view, with the menu laid out just beyond its right edge. */
    private class MenuRow extends FrameLayout {

        /**
         * The only child added at construction. The menu view is added later, as the second child.
         */
        final View content;
        int position;
        private LinearLayout menuView;
        private SwipeMenu menu;

        MenuRow(View content) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            addView(content);
        }

        /**
         * Sums the item widths on each call. The result is 0 while no menu is built, which keeps
         * dispatchTouchEvent from starting a swipe.
         */
        int menuWidth() {
            int width = 0;
            if (menu != null) {
                for (SwipeMenuItem item : menu.getMenuItems()) {
                    width += item.getWidth();
                }
            }
            return width;
        }

        void buildMenu() {
            // With no creator at bind time, menuView stays null, so the row builds its menu at a
            // later bind once a creator is set.
            if (menuView != null || menuCreator == null) {
                return;
            }
            menu = new SwipeMenu();
            menuCreator.create(menu);
            menuView = new LinearLayout(getContext());
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                TextView itemView = new TextView(getContext());
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.getBackground());
                itemView.setText(item.getTitle());
                itemView.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    itemView.setTextSize(item.getTitleSize());
                }
                itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, a tap always closes the menu. position is read when
                        // the tap happens, so a recycled row reports its current position.
                        boolean keepOpen = menuItemClickListener != null
                                && menuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            smoothScrollTo(0);
                            openRow = null;
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void smoothScrollTo(int x) {
            // Animates the View's scrollX property over 200 ms.
            ObjectAnimator.ofInt(this, "scrollX", x).setDuration(200).start();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (menuView != null) {
                int width = getWidth();
                // The menu is laid out past the right edge, from x = width to width + its measured
                // width, so it is off screen at scroll 0 and slides in as scrollX grows. With a
                // width of 1080 and a 240 px menu, it sits at 1080 to 1320 and shows fully at
                // scrollX 240.
                menuView.layout(width, 0, width + menuView.getMeasuredWidth(), getHeight());
            }
        }
    }
}
