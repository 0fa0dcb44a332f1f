/*
 * Searches the phone's contacts using a text box placed in the action bar. setupViews adds a
 * footer with an HTML invite prompt and a divider line, and then calls searchContacts.
 * searchContacts asks ContactLoader for contacts with request code 52, and on success fills the
 * adapter. The adapter's filter, run on each edit, then narrows the rows. Code 52 is also matched
 * in onRequestPermissionsResult: a grant retries the load and a denial shows a toast.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ContactSearchAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Contact;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.util.List;

/**
 * 联系人搜索界面
 * <p>
 */
public class ContactSearchActivity extends BaseActivity implements TextWatcher {

    private EditText searchEdit;
    private ListView listView;

    private ContactSearchAdapter adapter;
    private View footerLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        ActionBar bar = getSupportActionBar();
        // Java assertions are normally off at runtime, so a missing action bar would surface as a
        // NullPointerException on the next line.
        assert bar != null;
        bar.setCustomView(R.layout.view_search_title_bar);
        // The search box lives in the action bar's custom view, not in the content layout, so it
        // is looked up there.
        searchEdit = (EditText) bar.getCustomView().findViewById(R.id.et_search);
        listView = (ListView) findViewById(R.id.lv_search_data);
        adapter = new ContactSearchAdapter(this);
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        searchEdit.requestFocus();
        searchEdit.setHint(R.string.hint_contact_search);
        View footerView = View.inflate(context, R.layout.view_contact_search_footer, null);
        footerLine = footerView.findViewById(R.id.line);
        footerLine.setVisibility(View.GONE);
        TextView promptView = (TextView) footerView.findViewById(R.id.tv_prompt);
        // The prompt string holds HTML markup, which Html.fromHtml renders as styled text.
        promptView.setText(Html.fromHtml(getString(R.string.lable_phone_invite_prompt)));
        // Passing false makes the footer non-selectable; it is added before setAdapter.
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);
        searchContacts();
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        searchEdit.addTextChangedListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 52) {
            if (!NetworkUtils.isPermissionGranted(grantResults)) {
                showToast(R.string.toast_not_permission);
            } else {
                searchContacts();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the box after every resume, so typing goes straight into the search.
        searchEdit.requestFocus();
    }

    public void cancel(View view) {
        finish();
    }

    /**
     * Called only after a load finishes, not after filtering, so the line reflects the count right
     * after loading; it is hidden when that count is 0.
     */
    public void updateFooterVisibility() {
        if (footerLine == null) {
            return;
        }
        if (adapter.getCount() > 0) {
            footerLine.setVisibility(View.VISIBLE);
        } else {
            footerLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit filters with the whole current text.
        adapter.getFilter().filter(s);
    }

    /**
     * 查询联系人
     */
    private void searchContacts() {
        // Request code 52 must match the check in onRequestPermissionsResult, or a later
        // permission grant would not retry this load.
        ContactLoader.getInstance(this).loadContacts(52, new HttpRequest.HttpCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // On failure the rows stay as they were; only the footer line is re-evaluated.
                updateFooterVisibility();
            }

            @Override
            public void onSuccess(Object data) {
                showContacts((List<Contact>) data);
            }

            public void showContacts(List<Contact> list) {
                adapter.clear();
                adapter.addAll(list);
                adapter.updateContacts(list);
                updateFooterVisibility();
            }
        });
    }

}
