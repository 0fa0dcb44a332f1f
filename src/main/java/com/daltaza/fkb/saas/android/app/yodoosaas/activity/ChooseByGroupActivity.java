/*
 * Lets the user tick colleagues among the members of the stored chat groups and hands back their
 * chat ids. initViews builds the grouped adapter from the intent extras and the groups
 * GroupManager returns; save then reads the adapter's checked flags and ends the screen.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.GroupedContactAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks colleagues from the members of my chat groups ("newmembers" are disabled, "oldmembers"
 * start checked); Sure answers RESULT_OK with the picked chat ids under "newmembers".
 */
public class ChooseByGroupActivity extends BaseActivity {
    private GroupedContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_by_group);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_choose_colleagues);
        setLeftButtonText(R.string.btn_cancel);
        Bundle args = getIntentBundle();
        String[] disabled = args == null ? null : args.getStringArray("newmembers");
        // With no extras or no "newmembers" array, the adapter gets an empty list, so no member is
        // disabled.
        adapter = new GroupedContactAdapter(this, disabled == null ? new ArrayList<String>() : Arrays.asList(disabled)) {
            // Left empty: nothing reacts to ticking until save runs.
            @Override
            public void onSelectionChanged() {
            }
        };
        List<Group> groups = GroupManager.getInstance(this).getAllGroups();
        adapter.setAllGroups(groups);
        // The same group list is passed as both the full set and the shown set.
        adapter.setGroups(groups);
        adapter.setSelectedIms(args == null ? null : args.getStringArray("oldmembers"));
        ((ExpandableListView) findViewById(R.id.elv_group)).setAdapter(adapter);
    }

    public void save(View view) {
        List<String> ids = new ArrayList<>();
        // A colleague in two groups appears once per group; the contains check keeps one id, so
        // checking them in groups 0 and 1 yields a single entry.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                String im = adapter.getChildIm(i, j);
                if (adapter.childChecked[i][j] && !ids.contains(im)) {
                    ids.add(im);
                }
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("newmembers", ids.toArray(new String[0])));
        finish();
    }
}
