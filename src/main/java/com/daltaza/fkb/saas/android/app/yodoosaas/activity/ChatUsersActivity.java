/*
 * Lists who has and has not read a group message, with two checkable tabs that switch one list
 * between the two groups. initView builds both lists once from the intent. "groupUser" supplies
 * member ids, and "reasUser" is text of read entries whose keys are ids. Each member not found
 * among those keys goes to unreadUsers. Tab clicks refill the single shared adapter,
 * updateEmptyState swaps the list and empty view, and tapping a user opens the profile screen with
 * that user's easemobId.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ChatUserAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.ArrayList;
import java.util.List;

public class ChatUsersActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @FieldIndex(index = R.id.ctv_unread_person)
    private CheckedTextView unreadPersonView;
    @FieldIndex(index = R.id.ctv_read_person)
    private CheckedTextView readPersonView;
    @FieldIndex(index = R.id.lv_chat_users)
    private ListView chatUsersList;
    @FieldIndex(index = R.id.tv_un_data)
    private TextView emptyView;
    /**
     * Shared by both tabs; its contents are replaced on every tab switch.
     */
    private ChatUserAdapter adapter;

    /**
     * 已读人的easemobId列表
     */
    private List<String> readUserIds = new ArrayList<String>();
    /**
     * 消息未阅读人员
     */
    private List<User> unreadUsers = new ArrayList<User>();
    /**
     * 消息已读人员
     */
    private List<User> readUsers = new ArrayList<User>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.lable_msg_user_title);
        setLeftText(R.string.back);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Bundle bundle = getIntentBundle();
        String reasUser = bundle.getString("reasUser");
        logDebug("reasuser===" + reasUser);
        ArrayList<String> groupUser = bundle.getStringArrayList("groupUser");
        // Without a member list the screen closes at once. The return stops the code below from
        // using the null list.
        if (groupUser == null) {
            finish();
            return;
        }
        //过滤掉自己
        groupUser.remove(DaltazaApplication.getInstance().getCurrentUser().getEasemobId());
        // The removal above keeps the current user out of the unread list only. Read entries come
        // from reasUser and are not filtered.
        UserRepository userRepository = UserRepository.getInstance(this);

        if (!TextUtils.isEmpty(reasUser)) {
            // Braces are stripped, the text is split on commas, and each entry is split on "="
            // with only the trimmed key kept. For example, "{a=1, b=2}" becomes "a=1, b=2", then
            // the entries "a=1" and " b=2", then the ids "a" and "b". Entries with an empty key
            // are skipped.
            reasUser = reasUser.replaceAll("\\{", "");
            reasUser = reasUser.replaceAll("\\}", "");
            String[] tem = reasUser.split(",");
            for (String str : tem) {
                String[] tems = str.split("\\=");
                if (!TextUtils.isEmpty(tems[0])) {
                    readUsers.add(userRepository.getUser(tems[0].trim()));
                    // Ids are stored trimmed, so the contains check on member ids below can match
                    // them.
                    readUserIds.add(tems[0].trim());
                }
            }
        }

        for (String id : groupUser) {
            // Membership is checked against the raw member ids. An id listed twice in groupUser is
            // added to the unread list twice.
            if (!readUserIds.contains(id)) {
                unreadUsers.add(userRepository.getUser(id));
            }
        }
        // Both counts are set once here, and the tab switches below do not change them.
        readPersonView.setText(getString(R.string.btn_notice_readed, readUsers.size()));
        unreadPersonView.setText(getString(R.string.btn_notice_unread, unreadUsers.size()));
        adapter = new ChatUserAdapter(this);
        chatUsersList.setAdapter(adapter);
        // The unread list is what the screen shows first.
        adapter.addAll(unreadUsers);
        updateEmptyState(unreadUsers.size());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        chatUsersList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ctv_read_person:
                // Tapping the tab that is already active returns early, so the list is not
                // rebuilt.
                if (readPersonView.isChecked()) {
                    return;
                }
                readPersonView.setChecked(true);
                readPersonView.setTextColor(getResources().getColor(R.color.white));
                unreadPersonView.setChecked(false);
                unreadPersonView.setTextColor(getResources().getColor(R.color.color_qrcode_bg));
                adapter.clear();
                adapter.addAll(readUsers);
                updateEmptyState(readUsers.size());
                break;
            case R.id.ctv_unread_person:
                if (unreadPersonView.isChecked()) {
                    return;
                }
                unreadPersonView.setChecked(true);
                unreadPersonView.setTextColor(getResources().getColor(R.color.white));
                readPersonView.setChecked(false);
                readPersonView.setTextColor(getResources().getColor(R.color.color_qrcode_bg));
                adapter.clear();
                adapter.addAll(unreadUsers);
                // There is no break here, but execution falls into default, which only breaks, so
                // the result is the same.
                updateEmptyState(unreadUsers.size());
            default:
                break;
        }
    }

    /**
     * A size of 0 hides the list and shows the empty-data view; any other size does the reverse.
     */
    public void updateEmptyState(int size) {
        if (size == 0) {
            chatUsersList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            chatUsersList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are User objects, so the cast matches what initView and onClick put
        // in.
        User user = (User) parent.getItemAtPosition(position);
        String easemobId = user.getEasemobId();
        Bundle bundle = new Bundle();
        bundle.putString("easemobId", easemobId);
        openActivity(UserInfoActivity.class, bundle);
    }
}
