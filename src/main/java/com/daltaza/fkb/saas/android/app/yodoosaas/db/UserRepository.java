package com.daltaza.fkb.saas.android.app.yodoosaas.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatMessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users the app knows: the logged-in user and the colleagues of the organisation (cached in
 * DaltazaApplication's user map and stored through UserDao), found by chat (easemob) id, which is
 * "chat" + the user id. Also keeps the chat input drafts and the web-login flag.
 */
public class UserRepository {
    private static UserRepository instance;
    private final Context context;

    private UserRepository(Context context) {
        this.context = context;
    }

    public static synchronized UserRepository getInstance(Context context) {
        if (instance == null) {
            instance = new UserRepository(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    public User getCurrentUser() {
        return DaltazaApplication.getInstance().getCurrentUser();
    }

    /** The chat id of the logged-in user. */
    public String getCurrentUserName() {
        return DaltazaApplication.getInstance().getUsername();
    }

    public String makeChatId(int userId) {
        return "chat" + userId;
    }

    public String getEasemobIdById(int userId) {
        return makeChatId(userId);
    }

    public String getEasemobIdByUserId(int userId) {
        return makeChatId(userId);
    }

    public String getUserNameById(int userId) {
        return makeChatId(userId);
    }


    /** A colleague (or a former one, with status -1) by chat id; null if unknown. */
    public User getUser(String easemobId) {
        User current = getCurrentUser();
        if (current != null && TextUtils.equals(easemobId, current.getEasemobId())) {
            return current;
        }
        Map<String, User> users = DaltazaApplication.getInstance().getUserMap();
        User user = users == null ? null : users.get(easemobId);
        if (user == null) {
            Map<String, User> former = DaltazaApplication.getInstance().getContactMap();
            user = former == null ? null : former.get(easemobId);
        }
        return user;
    }

    public User getUser(int userId) {
        return getUserByChatId(userId);
    }

    public User getUserByEasemobId(String easemobId) {
        return getUser(easemobId);
    }

    public User getUserByChatId(int userId) {
        return getUser(makeChatId(userId));
    }

    public User getUserById(int userId) {
        return getUserByChatId(userId);
    }

    /** The cached colleagues; null before the first fetch. */
    public List<User> getUsers() {
        Map<String, User> users = DaltazaApplication.getInstance().getUserMap();
        return users == null ? null : new ArrayList<User>(users.values());
    }

    public void fetchUsers(HttpRequest.HttpCallback<List<User>> callback) {
        fetchUsers(false, callback);
    }

    /**
     * Loads the organisation's users from the server, caches and stores them, and hands them to the
     * callback.
     */
    public void fetchUsers(boolean showLoading, final HttpRequest.HttpCallback<List<User>> callback) {
        DaltazaApi.getInstance(context).getOrganisationUsers(new HttpRequest.HttpCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> users) {
                Map<String, User> userMap = new HashMap<String, User>();
                for (User user : users) {
                    ChatMessageUtils.updateUserHeader(user.getEasemobId(), user);
                    userMap.put(user.getEasemobId(), user);
                }
                DaltazaApplication.getInstance().setUserMap(userMap);
                new UserDao(context).saveUsers(new ArrayList<User>(userMap.values()));
                if (callback != null) {
                    callback.onSuccess(users);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(statusCode, errorMessage);
                }
            }
        });
    }

    /** Fetches one user's profile from the server. */
    public void fetchUser(boolean showLoading, String easemobId, HttpRequest.HttpCallback<User> callback) {
        DaltazaApi.getInstance(context).getUserInfo(showLoading, easemobId, callback);
    }

    /** Saves the remark name of a colleague on the server, then locally, and answers with the user. */
    public void setRemarkByUser(final String remark, String easemobId, final HttpRequest.HttpCallback<User> callback) {
        final User user = getUser(easemobId);
        if (user == null) {
            if (callback != null) {
                callback.onFailure(-1, "Unknown user: " + easemobId);
            }
            return;
        }
        DaltazaApi.getInstance(context).updateFriendRemark(remark, 0, user.getId(), new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                user.setRemark(remark);
                ChatMessageUtils.updateUserHeader(user.getEasemobId(), user);
                Map<String, User> users = DaltazaApplication.getInstance().getUserMap();
                if (users != null) {
                    new UserDao(context).saveUsers(new ArrayList<User>(users.values()));
                }
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(statusCode, errorMessage);
                }
            }
        });
    }

    /** Users sorted by department (none and "recent" first), then by index letter; the "item_groups" row is left out. */
    public static List<User> sortUsers(Context context, List<User> users) {
        final String lately = context.getString(R.string.lable_lately);
        List<User> result = new ArrayList<User>();
        for (User user : users) {
            if (!"item_groups".equals(user.getEasemobId())) {
                result.add(user);
            }
        }
        Collections.sort(result, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                String left = department(lhs), right = department(rhs);
                return left.equals(right) ? String.valueOf(lhs.getHeader()).compareTo(String.valueOf(rhs.getHeader())) : left.compareTo(right);
            }

            private String department(User user) {
                String department = user.getDepartment();
                return TextUtils.isEmpty(department) || department.equals(lately) ? "" : department;
            }
        });
        return result;
    }

    public void saveDraft(String chatId, String draft) {
        drafts().edit().putString(chatId, draft).apply();
    }

    public String getDraft(String chatId) {
        return drafts().getString(chatId, null);
    }

    public String getChatDraft(String chatId) {
        return getDraft(chatId);
    }

    private SharedPreferences drafts() {
        return context.getSharedPreferences("chat_draft_" + getCurrentUserName(), Context.MODE_PRIVATE);
    }

    /** Whether the user is also logged in on the web console (by QR code). */
    public void setWebLoggedIn(boolean loggedIn) {
        context.getSharedPreferences("web_login", Context.MODE_PRIVATE).edit().putBoolean(getCurrentUserName(), loggedIn).apply();
    }

    public boolean isWebLoggedIn() {
        return context.getSharedPreferences("web_login", Context.MODE_PRIVATE).getBoolean(getCurrentUserName(), false);
    }
}
