/*
 * Lists the chat groups GroupManager holds and lets the user check them. One group at a time if
 * "signleChecked" is set; "newmembers" groups are locked. save reads the adapter's checkedStates
 * position by position and returns the chat ids of the checked groups.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.GroupCheckAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks among my chat groups ("signleChecked" for one; "newmembers" are locked); Sure answers
 * RESULT_OK with the picked groups' chat ids under "newmembers".
 */
public class ChooseGroupActivity extends BaseActivity {
    private GroupCheckAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_group);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_choose_group);
        setLeftButtonText(R.string.btn_cancel);
        Bundle args = getIntentBundle();
        // The intent may carry no bundle. Then nothing is locked and single mode is off.
        String[] locked = args == null ? null : args.getStringArray("newmembers");
        // The adapter starts empty and is filled once it is attached to the list.
        adapter = new GroupCheckAdapter(this, R.layout.row_group, new ArrayList<Group>(),
                locked == null ? null : Arrays.asList(locked)) {
            // Nothing on screen depends on the selection, so the callback does nothing.
            @Override
            public void onSelectionChanged() {
            }
        };
        adapter.setSingleChoice(args != null && args.getBoolean("signleChecked", false));
        ((ListView) findViewById(R.id.lv_group)).setAdapter(adapter);
        adapter.addAll(GroupManager.getInstance(this).getAllGroups());
    }

    public void save(View view) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // checkedStates is indexed by adapter position, so it must be at least as long as
            // getCount.
            if (adapter.checkedStates[i]) {
                ids.add(adapter.getItem(i).getEasemobId());
            }
        }
        // No check for an empty pick: with nothing checked, RESULT_OK still carries an empty
        // array.
        setResult(RESULT_OK, new Intent().putExtra("newmembers", ids.toArray(new String[0])));
        finish();
    }
}
