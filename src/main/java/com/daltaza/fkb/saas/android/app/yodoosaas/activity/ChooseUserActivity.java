/*
 * Lets the user tick colleagues in a list and hands their ids back to the calling screen.
 * setupViews pre-selects the ids passed in under "newmembers" and then calls onRefresh. onRefresh
 * shows the users cached in UserRepository; when that cache is null or empty it fetches them, and
 * the answer comes back through onSuccess into showUsers. showUsers drops "item_groups" entries,
 * sorts by department and then header, and replaces the adapter contents. Each selection change
 * updates the save button, the clean button and the avatar strip. The result comes either from
 * save or, unchanged, from the search screen opened with request code 63.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.DepartmentUserAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.CaptchaStore;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SearchBarView;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Sidebar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择用户界面
 * <p>
 */
public class ChooseUserActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, TextWatcher,
        View.OnClickListener, HttpRequest.HttpCallback {
    private DepartmentUserAdapter adapter;
    private View searchButtonView;
    private ListView contactListView;
    private LinearLayout userContainer;
    private Button saveButton;
    private Button cleanButton;
    private SearchBarView searchBar;

    @Override
    public void onSuccess(Object data) {
        // Unchecked cast: the fetch callback is expected to deliver a List<User>, and any other
        // type fails with ClassCastException here.
        showUsers((List<User>) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_colleagues);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Inflated without a parent because the list adopts it as a header in setupViews; its
        // click opens the search screen.
        searchButtonView = View.inflate(this, R.layout.view_search_button, null);
        contactListView = (ListView) findViewById(R.id.lv_contact);
        userContainer = (LinearLayout) findViewById(R.id.ll_user_container);
        saveButton = (Button) findViewById(R.id.btn_save);
        cleanButton = (Button) findViewById(R.id.btn_clean_user);
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.title_choose_colleagues));
        getLeftView().setCompoundDrawables(null, null, null, null);
        setLeftTitle(R.string.btn_cancel);
        // Passing false makes the header non-selectable, so it never counts as a user row; it is
        // added before setAdapter, which older ListView versions require.
        contactListView.addHeaderView(searchButtonView, null, false);
        // The anonymous subclass keeps the screen controls in step with the selection. For
        // example, 3 ticked users give the label btn_sure_ formatted with 3, an enabled save
        // button and a visible clean button; 0 users give plain btn_sure, a disabled save button
        // and a hidden clean button.
        adapter = new DepartmentUserAdapter(this, R.layout.row_user_with_checkbox) {
            @Override
            public void onSelectionChanged() {
                List<String> userIds = getSelectedUsers();
                int count = userIds.size();
                String text = count == 0 ? getString(R.string.btn_sure) : getString(R.string.btn_sure_, count);
                saveButton.setText(text);
                saveButton.setEnabled(count > 0);
                cleanButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                CaptchaStore.fillAvatars(ChooseUserActivity.this, userContainer, userIds);
            }
        };
        contactListView.setAdapter(adapter);
        Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar);
        if (sidebar != null) {
            sidebar.setVisibility(View.GONE);
        }
        // The same "newmembers" key that save writes back is read here, so a caller can reopen the
        // picker with its previous result already ticked.
        String[] members = getIntentBundle().getStringArray("newmembers");
        adapter.addSelectedIds(members);
        onRefresh();
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        searchButtonView.setOnClickListener(this);
    }

    /**
     * With nothing selected the method returns without setting a result and the screen stays open;
     * onSelectionChanged also disables the button in that state.
     */
    public void save(View view) {
        List<String> userIds = getSelectedUsers();
        String[] newUserIds = userIds.toArray(new String[userIds.size()]);
        if (newUserIds.length > 0) {
            Intent intent = new Intent();
            intent.putExtra("newmembers", newUserIds);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void cleanuser(View view) {
        adapter.clearSelected();
    }

    @Override
    public void onRefresh() {
        // Cached users are shown directly. Only a null or empty cache starts fetchUsers, which
        // answers through onSuccess or onFailure.
        List<User> temp = UserRepository.getInstance(context).getUsers();
        if (temp != null && temp.size() > 0) {
            showUsers(temp);
        } else {
            UserRepository.getInstance(context).fetchUsers(false, this);
        }
    }

    /**
     * On failure the list keeps whatever it already shows, which is empty on a first load, and no
     * message is given.
     */
    @Override
    public void onFailure(int errorCode, String errorMsg) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The adapter filter runs on every edit with the whole current text, not only the changed
        // part.
        adapter.getFilter().filter(s);
        if (searchBar != null) {
            searchBar.setEditing(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The search screen receives the current selection as "oldmembers" and is asked to show
        // its clean control; request code 63 is matched in onActivityResult.
        if (v.getId() == R.id.fl_search) {
            Bundle bundle = new Bundle();
            List<String> userIds = getSelectedUsers();
            if (userIds != null) {
                bundle.putStringArray("oldmembers", userIds.toArray(new String[userIds.size()]));
            }
            bundle.putBoolean("showClean", true);
            openActivityForResult(SearchColleaguesActivity.class, bundle, 63);
        }
    }

    public void showUsers(List<User> data) {
        updateAdapter(sortUsers(data));
    }

    public void updateAdapter(Collection<User> users) {
        adapter.clear();
        adapter.addAll(users);
    }

    /**
     * 排序User
     */
    public List<User> sortUsers(List<User> users) {
        List<User> result = new ArrayList<>();
        DaltazaApplication.getInstance().getCurrentUser();
        for (User user : users) {
            // Entries whose easemob id is "item_groups" are dropped before sorting; equals is
            // called on the id, so a null id throws NullPointerException.
            if (!user.getEasemobId().equals("item_groups")) {
                result.add(user);
            }
        }
        // Empty departments and the "lately" label both become "", which sorts before any
        // non-empty name. For example, users in "Sales", "" and the lately label end up with the
        // last two first, ordered by header between themselves, and Sales after them.
        Collections.sort(result, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                return compareUsers(lhs, rhs);
            }

            public int compareUsers(User lhs, User rhs) {
                String leftDepartment = lhs.getDepartment();
                String rightDepartment = rhs.getDepartment();
                String lately = getString(R.string.lable_lately);
                if (TextUtils.isEmpty(leftDepartment) || leftDepartment.equals(lately)) {
                    leftDepartment = "";
                }
                if (TextUtils.isEmpty(rightDepartment) || rightDepartment.equals(lately)) {
                    rightDepartment = "";
                }
                if (leftDepartment.equals(rightDepartment)) {
                    return lhs.getHeader().compareTo(rhs.getHeader());
                } else {
                    return leftDepartment.compareTo(rightDepartment);
                }
            }
        });
        return result;
    }

    private List<String> getSelectedUsers() {
        return adapter.getSelectedIds();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result returns early for every request code, so closing the search screen without
        // data leaves the picker open.
        if (data == null) {
            return;
        }
        // The search screen's data is passed through as RESULT_OK whatever its own result code
        // was, and the picker closes with it.
        if (requestCode == 63) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
