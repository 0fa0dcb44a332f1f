package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Contact;

import java.util.List;

/**
 * The phone's contacts found by the contact search, with the same rows and invite button as the
 * invite list.
 */
public class ContactSearchAdapter extends ContactAdapter {

    public ContactSearchAdapter(BaseActivity activity) {
        super(activity);
    }

    /** The contacts the search looks through. */
    public void updateContacts(List<Contact> contacts) {
        setContacts(contacts);
    }
}
