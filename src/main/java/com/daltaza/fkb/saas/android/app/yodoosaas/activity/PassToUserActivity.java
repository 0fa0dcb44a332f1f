/*
 * Lets the user pick a colleague from the users that a bill's flow may be passed to, reusing the
 * colleague chooser's list and callbacks. onRefresh queries the flow users for the intent's
 * billId. onSuccess gives each user a letter index header and shows them, and the search box opens
 * a dedicated search screen.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.easemob.util.HanziToPinyin;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PassToUserActivity extends ChooseColleaguesActivity {

    @Override
    public void onRefresh() {
        showProgress(this).show();
        Bundle bundle = getIntentBundle();
        String billId = bundle.getString("billId");
        DaltazaSaasApi.getInstance(this).queryFlowUsers(billId, this);
    }

    @Override
    public void onSuccess(List<User> data) {
        dismissProgress();
        // Keyed by Easemob id, so duplicate ids collapse to the last user seen; HashMap values
        // come out in no sorted order.
        Map<String, User> dataMap = new HashMap<>();

        for (User user : data) {
            String key = user.getEasemobId();
            assignHeader(key, user);
            dataMap.put(key, user);
        }
        showUsers(dataMap.values());
    }

    @Override
    public void onError(int code, String desc) {
        dismissProgress();
    }

    /**
     * Header rules in order: the key "item_new_friends" gets "", a remark starting with a digit
     * gets "#", and an empty remark gets "#". Otherwise the header is the upper-cased pinyin
     * initial of the first non-space character. A remark of only spaces is non-empty but becomes
     * "" after space removal, so substring throws and the catch gives "#". Any header that is not
     * a to z after lower-casing becomes "#".
     */
    public static void assignHeader(String key, User user) {
        String header;
        String name = user.getRemark();
        if ("item_new_friends".equals(key)) {
            user.setHeader("");
        } else if (!TextUtils.isEmpty(name) && Character.isDigit(name.charAt(0))) {
            user.setHeader("#");
        } else {
            if (TextUtils.isEmpty(name)) {
                header = "#";
            } else {
                try {
                    name = name.replaceAll(" ", "");
                    name = name.substring(0, 1);
                    HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
                    List<HanziToPinyin.Token> tokens = hanziToPinyin.get(name);
                    HanziToPinyin.Token token = tokens.get(0);
                    header = token.target.substring(0, 1).toUpperCase(Locale.getDefault());
                } catch (Exception e) {
                    e.printStackTrace();
                    header = "#";
                }
            }
            user.setHeader(header);
            // If not a letter, put under #
            char c = header.toLowerCase(Locale.getDefault()).charAt(0);
            if (c < 'a' || c > 'z') {
                user.setHeader("#");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fl_search) {
            // The search screen gets the same bundle, including billId; 63 is the request code its
            // result returns with.
            openActivityForResult(SearchPassToUserActivity.class, getIntentBundle(), 63);
        }
    }

}
