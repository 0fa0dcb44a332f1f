package com.daltaza.fkb.saas.android.app.base.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items that a row of a {@link SwipeMenuListView} shows when swiped open.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
