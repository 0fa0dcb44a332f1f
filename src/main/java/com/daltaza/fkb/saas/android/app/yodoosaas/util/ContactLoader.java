/*
 * Reads phone and SIM contacts on a worker thread into a shared static cache. The cache is sorted
 * by header letter, and callers get a copy through a callback posted back to the handler's thread.
 * One instance is shared, and every getInstance call replaces its activity, which the loading code
 * and the posted callback use later. Contact photos are decoded once per contact URI into a static
 * weak-keyed map. A loading flag stops loads from overlapping, and a call made during a load
 * returns without any callback.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.BaseConfig;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Contact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class ContactLoader {

    /**
     * True from the start of a load until sorting ends. A call that finds it set returns with no
     * callback.
     */
    private boolean loading;
    private BaseActivity activity;
    private static ContactLoader instance;
    /**
     * Keys are held weakly, so an entry can disappear once nothing else refers to its URI string.
     */
    public static final Map<String, Bitmap> avatarCache = new WeakHashMap<String, Bitmap>();
    /** Cached contact list **/
    private final static List<Contact> contactCache = Collections.synchronizedList(new ArrayList<Contact>());

    /**
     * Column order matters: readPhoneContacts reads index 0 as the name, 1 as the number, 2 as the
     * photo id and 3 as the contact id.
     */
    private final static String[] PHONE_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

    /**
     * Tied to the Looper of the thread that first calls getInstance, which must have one. Results
     * posted from the worker run on that thread.
     */
    private Handler handler = new Handler();

    private ContactLoader() {
    }

    /**
     * The instance is created once under the class lock. The activity is set on every call, so the
     * most recent caller's activity is the one used.
     */
    public static ContactLoader getInstance(BaseActivity activity) {
        if (instance == null) {

            synchronized (ContactLoader.class) {

                if (instance == null) {
                    instance = new ContactLoader();
                }

            }

        }

        instance.activity = activity;

        return instance;
    }

    /**
     * Loads phone contacts and SIM card contacts
     */
    public void loadContacts(int requestCode, final HttpRequest.HttpCallback<List<Contact>> callback) {

        // Without the contacts permission the callback gets onFailure with code 500 and a
        // localized message, and nothing is loaded.
        if (!NetworkUtils.checkPermission(activity, requestCode, new String[]{"android.permission.READ_CONTACTS"})) {

            if (callback != null) {
                callback.onFailure(500, activity.getString(R.string.toast_not_read_contact_permission));
            }

            return;
        }

        // When no load runs, a non-empty cache is returned at once. An empty load leaves the cache
        // empty, so the next call queries again.
        if (!loading && contactCache.size() > 0) {

            if (callback != null) {
                callback.onSuccess(new ArrayList<>(contactCache));
            }

            return;
        }

        if (loading) {
            return;
        }

        // The flag and the progress dialog are set on the calling thread before the worker starts.
        loading = true;
        activity.showProgress(activity).show();
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The cache is cleared first. Each source sits in its own try block, so a failing
                // phone query still leaves the SIM contacts, and the other way round.
                contactCache.clear();

                /* Read phone contacts */
                try {
                    List<Contact> phoneContacts = readPhoneContacts();

                    if (phoneContacts != null && phoneContacts.size() > 0)
                        contactCache.addAll(phoneContacts);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                /* Read SIM card contacts */
                try {
                    List<Contact> simContacts = readSimContacts();

                    if (simContacts != null && simContacts.size() > 0)
                        contactCache.addAll(simContacts);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sort by header letter
                synchronized (ContactLoader.class) {
                    // Headers are compared as plain strings, so "#" (0x23) sorts ahead of "A" to
                    // "Z" (0x41 and up), and ties keep the order in which they were read.
                    Collections.sort(contactCache, new Comparator<Contact>() {

                        @Override
                        public int compare(Contact lhs, Contact rhs) {
                            return compareHeaders(lhs, rhs);
                        }

                        public int compareHeaders(Contact lhs, Contact rhs) {
                            return lhs.getHeader().compareTo(rhs.getHeader());
                        }

                    });
                }

                // The flag is cleared before the result is posted. A call that arrives in between
                // finds a full cache and is answered at once.
                loading = false;

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // This is whatever activity the instance holds when the posted task runs,
                        // which may not be the one that started the load. A null activity turns
                        // into error 1004.
                        if (activity != null) {
                            activity.dismissProgress();
                        }

                        if (activity == null) {

                            if (callback != null) {
                                callback.onFailure(1004, BaseConfig.ErrorMessages.getErrorMessage(1004));
                            }

                        } else {

                            if (callback != null) {
                                // A copy is handed over, so the caller cannot change the shared
                                // cache.
                                callback.onSuccess(new ArrayList<>(contactCache));
                            }

                        }
                    }

                });

            }

        }).start();
    }

    /**
     * Reads the phone contacts
     */
    private List<Contact> readPhoneContacts() {
        // One Contact is made per phone row, so a person with two numbers gives two entries. Rows
        // with an empty number are skipped.
        List<Contact> adapterList = new ArrayList<>();

        ContentResolver resolver = activity.getContentResolver();

        if (resolver == null) {
            return adapterList;
        }

        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor cursor = resolver.query(phoneUri, PHONE_PROJECTION,
                null, null, null);

        if (cursor == null)
            return adapterList;

        try {
        while (cursor.moveToNext()) {
            String phoneNumber = cursor.getString(1);

            if (TextUtils.isEmpty(phoneNumber))
                continue;

            String name = cursor.getString(0);

            Long contactid = cursor.getLong(3);
            Long photoId = cursor.getLong(2);

            String avatarUrl = null;

            // The avatar is the contact's URI string. Its photo is decoded and transformed only
            // when the map has no bitmap for that key, so further rows for the same contact reuse
            // it.
            if (photoId > 0) {
                Uri uri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, contactid);

                avatarUrl = uri.toString();

                if (avatarCache.get(avatarUrl) == null) {
                    InputStream input = ContactsContract.Contacts
                            .openContactPhotoInputStream(activity.getContentResolver(), uri);

                    try {
                        avatarCache.put(avatarUrl, new AvatarTransform().transform(BitmapFactory.decodeStream(input)));
                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            Contact contact = new Contact();
            contact.setAvatar(avatarUrl);
            contact.setName(name);
            contact.setPhone(phoneNumber);

            // Add the header letter
            assignHeaderLetter(contact);

            adapterList.add(contact);
        }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }

        return adapterList;
    }

    /**
     * Reads the SIM card contacts
     */
    private List<Contact> readSimContacts() {
        // Returns an empty list when the SIM is not ready. Otherwise it reads column 0 as the name
        // and column 1 as the number of the SIM contacts URI. SIM contacts never get an avatar.
        List<Contact> adapterList = new ArrayList<>();

        if (!isSimReady()) {
            return adapterList;
        }

        ContentResolver resolver = activity.getContentResolver();

        // SIM card contacts URI
        Uri uri = Uri.parse("content://icc/adn");

        if (uri == null || resolver == null) {
            return adapterList;
        }

        Cursor cursor = resolver.query(uri, null, null, null, null);

        if (cursor == null) {
            return adapterList;
        }

        while (cursor.moveToNext()) {
            String phoneNumber = cursor.getString(1);

            if (TextUtils.isEmpty(phoneNumber))
                continue;

            String username = cursor.getString(0);

            Contact contact = new Contact();

            contact.setName(username);
            contact.setPhone(phoneNumber);

            // Add the header letter
            assignHeaderLetter(contact);

            adapterList.add(contact);
        }

        cursor.close();

        return adapterList;
    }

    /**
     * Whether the SIM card is ready
     */
    private boolean isSimReady() {
        // Only SIM_STATE_READY counts, so absent, locked or unknown states all give false.
        TelephonyManager telMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();

        return (simState == TelephonyManager.SIM_STATE_READY);
    }

    /**
     * Sets the header letter of the contact
     *
     * @param contacts
     */
    private void assignHeaderLetter(Contact contacts) {
        // Same letter rule as user headers: a missing name, a leading digit or a non a-to-z letter
        // gives "#".
        String header = "";
        String username = contacts.getName();

        if (TextUtils.isEmpty(username) || Character.isDigit(username.charAt(0))) {
            header = "#";
        } else {
            try {
                ArrayList<HanziToPinyin.Token> headers = HanziToPinyin.getInstance().get(username.substring(0, 1));

                if (headers == null || headers.size() == 0) {
                    header = "#";
                } else {
                    header = headers.get(0).target.substring(0, 1).toUpperCase(Locale.getDefault());
                }
            } catch (Exception e) {
                e.printStackTrace();
                header = "#";
            }

            // A first letter outside a to z after lowercasing, for example 'é', also becomes "#".
            char headerChar = header.toLowerCase(Locale.getDefault()).charAt(0);
            if (headerChar < 'a' || headerChar > 'z') {
                header = "#";
            }
        }

        contacts.setHeader(header);
    }

}
