/*
 * Shows the current user's system messages in a swipe-menu list. They are read from FkbMessgeDao
 * using the user's mobile and key "0", and the screen switches between a data layout and an empty
 * layout. The list is rebuilt from the database on every onResume, so the read flag written when
 * an item is tapped is picked up after returning from WebViewActivity. Swiping a row reveals a
 * delete item. Clicking it stores that message and opens deleteDialog, whose positive button
 * removes the message from the adapter and the database. Pull-to-refresh only stops the spinner.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.MessageSysAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.FkbMessgeDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FkbSysMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.MessageFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息 --> 系统消息界面
 */

public class MessageSysActivity extends BaseActivity implements DialogInterface.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator {

    @FieldIndex(index = R.id.lay_undata)
    private LinearLayout emptyLayout;

    @FieldIndex(index = R.id.lay_data)
    private LinearLayout dataLayout;

    @FieldIndex(index = R.id.refresh_message_sys)
    private SwipeRefreshLayout refreshLayout;

    @FieldIndex(index = R.id.lv_message_sys)
    private SwipRefreshListView listView;

    private MessageSysAdapter adapter;

    private IOSDialog deleteDialog;

    /**
     * The message waiting for delete confirmation. onMenuItemClick sets it and the dialog's
     * positive button reads it.
     */
    private FkbSysMessage selectedMessage;

    private User user;

    private FkbMessgeDao messageDao;

    /**
     * Holds the last query result, which loadMessages replaces on each call.
     */
    private List<FkbSysMessage> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_sys);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        adapter = new MessageSysAdapter(this);
        deleteDialog = new IOSDialog(this);
        messageDao = new FkbMessgeDao(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.message_system_txt);
        setBackText(R.string.back);

        user = UserRepository.getInstance(this).getCurrentUser();
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        // Cancel has a null listener, so this activity's onClick runs only for the positive
        // button.
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);

        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in initData refreshes the list each time the screen returns
        // to the foreground.
        List<FkbSysMessage> messages = loadMessages();
        adapter.clear();
        adapter.addAll(messages);

        // With zero messages, the list layout is hidden and the empty layout is shown instead.
        dataLayout.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {
        listView.setOnItemClickListener(this);
        listView.setOnMenuItemClickListener(this);
        listView.setMenuCreator(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FkbSysMessage message = (FkbSysMessage) parent.getItemAtPosition(position);
        if (message == null) {
            return;
        }
        String title = message.getTitle();
        String content = message.getMsgContent();
        String url = message.getUrl();
        // Only the database row changes here; the adapter item is left alone. The onResume reload
        // brings in the new status.
        if (message.getStatus() == 0) {
            //未读，更新为已读
            ContentValues values = new ContentValues();
            values.put("status", 1);
            messageDao.updateMessage(message.getMsgId(), values);

        }
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("conetnt", content);
        bundle.putString("message_web_url", url);
        bundle.putBoolean("isShare", false);
        openActivity(WebViewActivity.class, bundle);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // position indexes the adapter, which holds the same messages loadMessages returned.
        selectedMessage = adapter.getItem(position);
        deleteDialog.show();
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (selectedMessage == null) {
            return;
        }
        // The message is removed from the adapter first, so the layout toggle sees the new count.
        // It is then deleted from the database by msgId as a string; for example, id 42 becomes
        // "42".
        adapter.remove(selectedMessage);
        dataLayout.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        String dateKey = "" + selectedMessage.getMsgId();
        messageDao.deleteMessages(dateKey);
    }

    @Override
    public void create(SwipeMenu menu) {
        Resources resources = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        // Reuses MessageFragment.deleteBackground for the delete item's background.
        deleteItem.setBackground(MessageFragment.deleteBackground);
        deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        // Each row gets exactly one menu item, and it is used for delete.
        menu.addMenuItem(deleteItem);
    }

    /**
     * Replaces the field with the DAO result after clearing the old list. It reads
     * user.getMobile(), so initData must have loaded the user first.
     */
    private List<FkbSysMessage> loadMessages() {
        messages.clear();
        messages = messageDao.getMessagesByKeys(user.getMobile(), "0");
        return messages;
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // No data is reloaded here. The spinner stops at once, and new data appears only on the
        // next onResume.
        refreshLayout.setRefreshing(false);
    }

}
