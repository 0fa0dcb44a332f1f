package com.daltaza.fkb.saas.android.app.base.swipemenulistview;

/**
 * Fills the swipe menu of each row of a {@link SwipeMenuListView}.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
