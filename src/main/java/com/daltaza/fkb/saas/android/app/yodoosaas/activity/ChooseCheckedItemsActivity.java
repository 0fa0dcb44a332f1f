package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Multi-choice picker: the items already on the bill (JSON under the exists key) and then the
 * server's pages, each asked for by the date key of the last item loaded. The title's right button
 * checks all; confirm answers RESULT_OK with the checked items as JSON under the result key.
 */
public abstract class ChooseCheckedItemsActivity<T> extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HttpRequest.HttpCallback<List<T>>, RTPullListView.OnGetMoreListener {
    private final int titleRes;
    private final String existsKey;
    private final String resultKey;
    protected final Type listType;
    private SwipeRefreshLayout refreshLayout;
    private RTPullListView listView;
    protected ArrayAdapter<T> adapter;
    protected final List<T> existingItems = new ArrayList<>();
    /** Date key of the last item loaded; 0 asks for the first page. */
    protected long pageKey;

    protected ChooseCheckedItemsActivity(int titleRes, String existsKey, String resultKey, Type listType) {
        this.titleRes = titleRes;
        this.existsKey = existsKey;
        this.resultKey = resultKey;
        this.listType = listType;
    }

    /** Makes the adapter and gives it the checks the extras ask for. */
    protected abstract ArrayAdapter<T> createAdapter(Bundle extras);

    protected abstract boolean[] getCheckedStates();

    /** Makes the adapter check these items again after its next addAll. */
    protected abstract void keepChecked(List<T> checked);

    protected abstract long getPageKey(T item);

    /** Asks the server for the page after the given key; the answer comes to this screen. */
    protected abstract void query(long pageKey, int pageSize);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_expense);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(titleRes);
        setLeftText(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_select_all);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_travel);
        listView = (RTPullListView) findViewById(R.id.lv_travel);
        Bundle bundle = getIntentBundle();
        adapter = createAdapter(bundle);
        listView.setRefreshable(false);
        listView.setPageSize(20);
        listView.setAdapter(adapter);
        String exists = bundle.getString(existsKey);
        if (!TextUtils.isEmpty(exists)) {
            existingItems.addAll((List<T>) JsonUtils.fromJson(exists, listType));
        }
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
    }

    @Override
    public void onRefresh() {
        pageKey = 0;
        query(pageKey, listView.getPageSize());
    }

    @Override
    public void loadMore() {
        pageKey = getPageKey(adapter.getItem(adapter.getCount() - 1));
        query(pageKey, listView.getPageSize());
    }

    @Override
    public void onSuccess(List<T> list) {
        refreshLayout.setRefreshing(false);
        // addAll rebuilds the check marks from the selected ids, so the current ones are kept first.
        if (getCheckedStates() != null) {
            keepChecked(getChecked());
        }
        List<T> rows = new ArrayList<>();
        if (pageKey == 0) {
            adapter.clear();
            rows.addAll(existingItems);
        }
        rows.addAll(list);
        adapter.addAll(rows);
        listView.onLoadFinished(list.size());
    }

    @Override
    public void onFailure(int statusCode, String error) {
        refreshLayout.setRefreshing(false);
        listView.onLoadFinished(0);
    }

    private List<T> getChecked() {
        List<T> checked = new ArrayList<>();
        boolean[] states = getCheckedStates();
        for (int i = 0; states != null && i < states.length && i < adapter.getCount(); i++) {
            if (states[i]) {
                checked.add(adapter.getItem(i));
            }
        }
        return checked;
    }

    /** The confirm button (android:onClick in the layout). */
    public void onConfirm(View view) {
        Intent intent = new Intent();
        intent.putExtra(resultKey, JsonUtils.toJson(getChecked()));
        setResult(RESULT_OK, intent);
        finish();
    }
}
