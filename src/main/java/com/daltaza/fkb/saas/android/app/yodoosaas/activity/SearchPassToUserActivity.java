/*
 * Lists the users of a bill's flow for picking: onRefresh queries them by the billId extra, and
 * the reply reaches onUsersLoaded through onSuccess, where it is deduplicated by chat id before
 * being shown.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPassToUserActivity extends SearchColleaguesActivity {
    @Override
    public void onSuccess(Object data) {
        @SuppressWarnings("unchecked")
        List<User> users = (List<User>) data;

        onUsersLoaded(users);
    }

    @Override
    public void onRefresh() {
        String billId = getExtras().getString("billId");
        DaltazaSaasApi.getInstance(this).queryFlowUsers(billId, this);
    }

    /**
     * Users sharing a chat id collapse to the last one seen, since put replaces the earlier entry;
     * the shown order follows the HashMap, not the reply.
     */
    @Override
    public void onUsersLoaded(List<User> users) {
        Map<String, User> distinctMap = new HashMap<String, User>();

        for (User user : users) {
            String chatId = user.getEasemobId();
            PassToUserActivity.assignHeader(chatId, user);
            distinctMap.put(chatId, user);
        }

        setUsers(distinctMap.values());
    }
}
