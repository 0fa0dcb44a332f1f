/*
 * Lists contacts for inviting, behind a header that opens ContactSearchActivity. initListener
 * wires the header, adapter and sidebar to the list, then loads contacts through ContactLoader
 * with request code 52. When a permission result for that same code comes back,
 * onRequestPermissionsResult either loads again or shows a no-permission toast. Loaded contacts
 * replace the adapter's rows and are also handed to the adapter through setContacts.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ContactSearchActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ContactAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Contact;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Sidebar;

import java.util.List;

public class ContactInviteFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnTouchListener {

    private Sidebar sidebar;

    @FieldIndex(index = R.id.lv_contact)
    private ListView contactList;

    /**
     * 适配器
     */
    private ContactAdapter adapter;


    private View searchHeader;

    private TextView searchHint;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_invite, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new ContactAdapter(getBaseActivity());

        searchHeader = View.inflate(getActivity(), R.layout.view_search_button, null);
        searchHint = (TextView) searchHeader.findViewById(R.id.btn_search);
        sidebar = (Sidebar) findView(R.id.sidebar);

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // The header is added before setAdapter and is not selectable, so data rows start at
        // position 1.
        contactList.addHeaderView(searchHeader, null, false);
        contactList.setAdapter(adapter);
        sidebar.setListView(contactList);
        sidebar.setAdapter(adapter);
        searchHint.setHint(R.string.hint_contact_search);
        // Loads at once; the same code 52 is matched in onRequestPermissionsResult to load again
        // once permissions are granted.
        loadInvitableContacts();
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        contactList.setOnTouchListener(this);
        searchHeader.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for code 52, the code passed to ContactLoader, are handled here; other
        // codes go only to the superclass.
        if (requestCode == 52) {
            // Unless isAllGranted accepts the results, a toast is shown and the list stays as it
            // was; otherwise the load is retried.
            if (!NetworkUtils.isAllGranted(grantResults)) {
                showToast(R.string.toast_not_permission);
            } else {
                loadInvitableContacts();
            }
        }
    }

    /**
     * Hides the keyboard on any touch and returns false, so the list still scrolls normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        adapter.getFilter().filter(s);
    }


    /**
     * Tapping the search header opens ContactSearchActivity with no extras.
     */
    @Override
    public void onClick(View v) {
        openActivity(ContactSearchActivity.class);
    }

    /**
     * 加载联系人列表
     */
    private void loadInvitableContacts() {
        // Builds a new anonymous callback on each call. On success it clears the adapter before
        // adding, so a reload replaces rows and does not duplicate them.
        ContactLoader.getInstance(getBaseActivity())
                .loadContacts(52, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        showContacts((List<Contact>) object);
                    }

                    public void showContacts(List<Contact> contacts) {
                        adapter.clear();
                        adapter.addAll(contacts);
                        // The same list also goes to setContacts, in addition to the rows added
                        // above.
                        adapter.setContacts(contacts);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failure leaves the current rows in place and shows the loader's
                        // message as a toast.
                        showToast(msg);
                    }
                });
    }
}
