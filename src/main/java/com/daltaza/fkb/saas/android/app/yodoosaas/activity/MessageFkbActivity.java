/*
 * Lists the current user's platform messages in a RecyclerView. They are read from FkbMessgeDao
 * using the user's mobile and key "1". Tapping an item opens WebViewActivity with its title,
 * content and URL, with sharing enabled. An unread item is first marked read in the database, and
 * the list is reloaded from the database.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.SysMessageAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.FkbMessgeDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FkbSysMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息 --> 平台消息界面
 */

public class MessageFkbActivity extends BaseActivity implements SysMessageAdapter.OnPositionClickListener {

    @FieldIndex(index = R.id.recycler_view_msg_fkb)
    private RecyclerView recyclerView;

    private SysMessageAdapter adapter;

    private User user;

    private FkbMessgeDao messageDao;

    /**
     * loadMessages returns this same list object and initData gives it to the adapter. onItemClick
     * therefore refills it in place rather than reassigning it.
     */
    private List<FkbSysMessage> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_fkb);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        messageDao = new FkbMessgeDao(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.message_fkb_txt);
        setBackText(R.string.back);

        user = UserRepository.getInstance(this).getCurrentUser();
        // This local shadows the field but holds the same list, because loadMessages assigns the
        // field and returns it.
        List<FkbSysMessage> messages = loadMessages();
        adapter = new SysMessageAdapter(this, messages);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {

    }

    @Override
    public void onItemClick(int position) {
        // position indexes the field list, so that list must stay in the same order the adapter
        // displays.
        FkbSysMessage message = messages.get(position);
        if (message == null) {
            return;
        }
        String title = message.getTitle();
        String content = message.getMsgContent();
        String url = message.getUrl();
        // Status 0 means unread and 1 means read. The database row is updated and the shown list reloaded.
        if (message.getStatus() == 0) {
            //未读，更新为已读
            ContentValues values = new ContentValues();
            values.put("status", 1);
            messageDao.updateMessage(message.getMsgId(), values);
            List<FkbSysMessage> fresh = messageDao.getMessagesByKeys(user.getMobile(), "1");
            // Clearing and refilling the existing list, instead of assigning fresh to it, keeps
            // this field and the adapter's list the same object.
            messages.clear();
            messages.addAll(fresh);
            adapter.notifyDataSetChanged();

        }
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("conetnt", content);
        bundle.putString("message_web_url", url);
        // Sharing is allowed for platform messages, unlike the system message screen, which passes
        // false.
        bundle.putBoolean("isShare", true);
        openActivity(WebViewActivity.class, bundle);
    }

    private List<FkbSysMessage> loadMessages() {
        // clear empties the old list before the field is pointed at the new query result. user
        // must already be loaded, since user.getMobile() is read here.
        messages.clear();
        messages = messageDao.getMessagesByKeys(user.getMobile(), "1");
        return messages;
    }
}
