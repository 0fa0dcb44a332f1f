/*
 * Shows a pull-to-refresh list of expense entries filled with ten sample entries built on the
 * spot. The adapter is made in initData, and initViews then attaches it to the list, so initViews
 * needs initData to have run first. initViews dates each sample entry today, tomorrow or the day
 * after, sorts them newest first and hands them to the adapter. A pull to refresh only stops the
 * spinner, and tapping an item does nothing.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.BlotterAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Blotter;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BlotterActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    @FieldIndex(index=R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;

    @FieldIndex(index=R.id.lv_unamortized)
    private ListView unamortizedListView;

    private BlotterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blotter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new BlotterAdapter(context);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        showRightButton(false);
        setBackText(R.string.back);

        unamortizedListView.setAdapter(adapter);

        List<Blotter> datas = new ArrayList<>();
        // If formatting or parsing the date fails, this stays 0, so the sample times become
        // offsets from the epoch instead of from today.
        long currentDateTime = 0l;
        try {
            // strip the time of day from the current date
            String currentDate = CommonConstants.dateFormat.format(new Date());
            Date date = CommonConstants.dateFormat.parse(currentDate);
            currentDateTime = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < 10; i++) {
            Blotter blotter = new Blotter();
            blotter.setName(getResources().getString(R.string.lable_local_transportation_charges));
            blotter.setAmount(80);
            // i % 3 cycles 0, 1, 2, so each entry is 0, 1 or 2 days after midnight. For example, i
            // = 4 gives 1 and adds 86,400,000 ms. The largest offset, 172,800,000, still fits in
            // an int.
            blotter.setTime(currentDateTime + i % 3 * 24 * 3600 * 1000);
            datas.add(blotter);
        }
        // The list is sorted before addAll, so the adapter gets the entries already in display
        // order.
        sortByTime(datas);
        adapter.addAll(datas);
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {
        unamortizedListView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    // newest first
    private synchronized void sortByTime(List<Blotter> blotterList) {
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(blotterList, new Comparator() {
            @Override
            public int compare(Object o1,Object o2) {
                return compareTime((Blotter)o1,(Blotter)o2);
            }

            public int compareTime(Blotter blotter1,Blotter blotter2) {
                // The comparator returns 1 when the second entry is later, which puts later times
                // first. For example, an entry at +2 days sorts ahead of one at +0, and equal
                // times keep their relative order.
                if(blotter1.getTime() == blotter2.getTime()) {
                    return 0;
                } else if(blotter2.getTime() > blotter1.getTime()) {
                    return 1;
                }
                return -1;
            }
        });
    }
}
