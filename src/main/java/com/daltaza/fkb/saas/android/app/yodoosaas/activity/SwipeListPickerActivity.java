package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;

import java.util.List;

/**
 * A list to pick an item from, with an add button on the title's right and swipe actions. The
 * subclass loads the items (the answer comes to this screen) and sends changes with
 * {@link #reloadCallback}.
 */
public abstract class SwipeListPickerActivity<T> extends BaseActivity implements AdapterView.OnItemClickListener, SwipeMenuCreator,
        SwipeMenuListView.OnMenuItemClickListener, HttpRequest.HttpCallback<List<T>> {
    protected ArrayAdapter<T> adapter;

    /** Reloads the list once an item was changed. */
    protected final HttpRequest.HttpCallback<String> reloadCallback = new HttpRequest.HttpCallback<String>() {
        @Override
        public void onSuccess(String result) {
            load();
        }

        @Override
        public void onFailure(int code, String message) {
            SwipeListPickerActivity.this.onFailure(code, message);
        }
    };

    protected abstract void load();

    /** Sets up the title, the list with this adapter, and loads the items. */
    protected void initList(int titleRes, SwipeMenuListView listView, ArrayAdapter<T> adapter) {
        setTitle(titleRes);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_add);
        this.adapter = adapter;
        listView.setAdapter(adapter);
        listView.setMenuCreator(this);
        listView.setOnMenuItemClickListener(this);
        listView.setOnItemClickListener(this);
        showProgress(this).show();
        load();
    }

    @Override
    public void onSuccess(List<T> items) {
        dismissProgress();
        adapter.clear();
        if (items != null) {
            adapter.addAll(items);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        dismissProgress();
        showToast(message);
    }

    protected void addMenuItem(SwipeMenu menu, Drawable background, int titleRes) {
        SwipeMenuItem item = new SwipeMenuItem(this);
        item.setBackground(background);
        item.setWidth(getResources().getDimensionPixelSize(R.dimen.delete_item_width));
        item.setTitle(titleRes);
        item.setTitleSize(16);
        item.setTitleColor(Color.WHITE);
        menu.addMenuItem(item);
    }
}
