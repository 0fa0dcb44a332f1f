/*
 * Builds the message tab in two parts. A fixed block of four work rows is inflated once in
 * initData; each row is tagged with its index and backed by its own list in workMessages, and
 * onMessagesLoaded fills the first three from MainActivity's approval, to-do and alert lists.
 * Below that, a swipe list shows the notices list, which refresh rebuilds as the system row, then
 * the helper row, then the chat conversations, and refresh also posts the unread counts on
 * EventBus. onVisible reloads everything, registers for chat events and fetches system messages,
 * and the chat listener is dropped again when the tab is hidden or paused.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.LoginWebActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MainActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MessageFkbActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MessageSysActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.WorkMessageActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.WorkMessageNoticeActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.MessageAdapter2;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.WorkMessagePrefs;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.FkbMessgeDao;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FkbSysMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Notice;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RealMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Message tab: while the user is also logged in on the web console, a row that manages that
 * session; the work-message rows (approvals, to-dos, alerts, work messages), then the system
 * and helper rows and the chat conversations, newest first.
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener, EMEventListener, View.OnClickListener {

    /** Background of the swipe-to-delete item of every swipe list in the app. */
    public static Drawable deleteBackground = new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25));

    /** Per work row: the list number MainActivity loads it under, the infos_type it opens with. */
    private static final int[] LIST_TYPES = {1, 2, 3};
    /**
     * Index-aligned with the work rows: row 0 opens its screen with infos_type 2, row 1 with 0,
     * and row 2 with 1. LIST_TYPES has three entries, so the fourth row never takes a loaded list.
     */
    private static final int[] INFOS_TYPES = {2, 0, 1};
    /**
     * ROW_TITLES and ROW_ICONS must keep the same length and order; their four entries define the
     * four work rows and the tag indexes 0 to 3.
     */
    private static final int[] ROW_TITLES = {R.string.lable_warning_title, R.string.lable_wait_title,
            R.string.lable_notify, R.string.title_work_message};
    private static final int[] ROW_ICONS = {R.drawable.msg_approval, R.drawable.msg_todo,
            R.drawable.msg_alert, R.drawable.msg_work};
    /**
     * Only new messages and new command messages wake this tab.
     */
    private static final EMNotifierEvent.Event[] CHAT_EVENTS = {EMNotifierEvent.Event.EventNewMessage,
            EMNotifierEvent.Event.EventNewCMDMessage};

    @FieldIndex(index = R.id.tv_web_logined)
    private View webLoginedRow;
    @FieldIndex(index = R.id.ll_work_rows)
    private LinearLayout workRows;
    @FieldIndex(index = R.id.lv_message)
    private SwipeMenuListView listView;

    /**
     * Backs the swipe list: refresh clears it and refills it in place, then calls
     * notifyDataSetChanged.
     */
    private final List<Notice> notices = new ArrayList<>();
    /**
     * One list per work row, at the same index as the row's tag.
     */
    private final List<List<RealMessage>> workMessages = new ArrayList<>();
    private MessageAdapter2 adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Runs four times, once per entry in ROW_TITLES.
        for (int i = 0; i < ROW_TITLES.length; i++) {
            View row = View.inflate(getActivity(), R.layout.item_message, null);
            ((ImageView) row.findViewById(R.id.iv_avatar)).setImageResource(ROW_ICONS[i]);
            ((TextView) row.findViewById(R.id.tv_nickname)).setText(ROW_TITLES[i]);
            // The tag is the row index, which onClick reads back to choose the screen and the
            // list.
            row.setTag(i);
            row.setOnClickListener(this);
            workRows.addView(row);
            // An empty list is added for every row, so workMessages.get(index) is valid before any
            // load arrives.
            workMessages.add(new ArrayList<RealMessage>());
        }
        adapter = new MessageAdapter2(getBaseActivity(), R.layout.item_message, notices);
        listView.setAdapter(adapter);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        listView.setOnItemClickListener(this);
        webLoginedRow.setOnClickListener(this);
        listView.setMenuCreator(this);
        listView.setOnMenuItemClickListener(this);
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
    }

    @Override
    public void onVisible() {
        super.onVisible();
        MainActivity activity = (MainActivity) getActivity();
        // A null adapter means initData has not run yet. The fragment must be hosted by
        // MainActivity, because the cast above throws otherwise.
        if (adapter == null || activity == null) {
            return;
        }
        webLoginedRow.setVisibility(UserRepository.getInstance(activity).isWebLoggedIn() ? View.VISIBLE : View.GONE);
        // Types 1 to 3 map onto rows 0 to 2 inside onMessagesLoaded.
        onMessagesLoaded(1, activity.getApprovalMessages());
        onMessagesLoaded(2, activity.getNoticeMessages());
        onMessagesLoaded(3, activity.getAlertMessages());
        // Registered each time the tab becomes visible, and unregistered in onHiddenChanged and in
        // onPause.
        EMChatManager.getInstance().registerEventListener(this, CHAT_EVENTS);
        refresh();
        // Asynchronous: the callback saves any new messages and calls refresh a second time.
        DaltazaApi.getInstance(getActivity()).getSystemMessages(systemMessagesCallback);
    }

    /** The system and helper messages pushed since the last fetch go into the local database. */
    private final HttpRequest.HttpCallback<List<FkbSysMessage>> systemMessagesCallback = new HttpRequest.HttpCallback<List<FkbSysMessage>>() {
        @Override
        public void onSuccess(List<FkbSysMessage> messages) {
            // The answer can arrive after the fragment has been detached, so isAdded is checked
            // before getActivity is used.
            User user = isAdded() ? UserRepository.getInstance(getActivity()).getCurrentUser() : null;
            if (user != null && messages != null && !messages.isEmpty()) {
                new FkbMessgeDao(getActivity()).saveMessages(messages, user.getMobile());
                refresh();
            }
        }

        @Override
        public void onFailure(int code, String message) {
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding drops the listener here; showing the tab again relies on onVisible to
        // register it once more.
        if (hidden) {
            EMChatManager.getInstance().unregisterEventListener(this);
        }
    }

    @Override
    public void onPause() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onPause();
    }

    /** Type 1 approvals, 2 to-do notices, 3 alerts, as MainActivity sorts its work messages. */
    @Override
    public void onMessagesLoaded(int type, List<RealMessage> messages) {
        super.onMessagesLoaded(type, messages);
        // The type becomes a row index: type 3 goes to row 2, while type 0 or 4 falls outside 0 to
        // 2 and is ignored. A null workRows means the views are not bound yet.
        int index = type - 1;
        if (workRows == null || index < 0 || index >= LIST_TYPES.length) {
            return;
        }
        List<RealMessage> list = workMessages.get(index);
        list.clear();
        list.addAll(messages);
        View row = workRows.getChildAt(index);
        TextView content = (TextView) row.findViewById(R.id.tv_content);
        TextView time = (TextView) row.findViewById(R.id.tv_time);
        TextView unread = (TextView) row.findViewById(R.id.unread_msg_number);
        if (list.isEmpty()) {
            content.setText(R.string.lable_no_message);
            time.setText(null);
        } else {
            // The last element of the list is the one shown, in the user's language.
            RealMessage last = list.get(list.size() - 1);
            content.setText(NetworkUtils.isEnglish(getActivity()) ? last.getEnContent() : last.getContent());
            // A send date of 0 clears the time label instead of showing the epoch.
            time.setText(last.getSendDate() == 0 ? null : CommonConstants.minuteFormat.format(last.getSendDate()));
        }
        // The badge counts every message in the list and caps its text: 150 messages show "99+",
        // while 7 show "7".
        unread.setText(list.size() > 99 ? "99+" : String.valueOf(list.size()));
        unread.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Reloads the system, helper and chat rows and reports the unread counts to MainActivity. */
    public void refresh() {
        User user = UserRepository.getInstance(getActivity()).getCurrentUser();
        // With no current user, a null mobile is passed to the lookups below.
        String mobile = user == null ? null : user.getMobile();
        FkbMessgeDao dao = new FkbMessgeDao(getActivity());
        // Cleared before the two system rows are added, so those rows always take positions 0 and
        // 1, ahead of every chat.
        notices.clear();
        int sysUnread = addSystemRow("message_sys_id", R.string.message_system_txt, dao.getMessagesByKeys(mobile, "0"));
        int fkbUnread = addSystemRow("message_fkb_id", R.string.lable_fkb_helper, dao.getMessagesByKeys(mobile, "1"));
        List<Notice> chats = new ArrayList<>();
        // Conversations that have no last message get no row.
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            EMMessage last = conversation.getLastMessage();
            if (last != null) {
                Notice notice = new Notice(conversation);
                notice.setUsername(conversation.getUserName());
                notice.setMessageTime(last.getMsgTime());
                chats.add(notice);
            }
        }
        // The pinned usernames are gathered once before sorting, so isTop is not called for every
        // comparison.
        final List<String> pinned = new ArrayList<>();
        for (Notice chat : chats) {
            if (chat.isTop(getActivity())) {
                pinned.add(chat.getUsername());
            }
        }
        // Pinned chats come first and the newest come first within each group: a pinned chat from
        // 9:00 sorts above an unpinned one from 10:00, and two unpinned chats from 10:00 and 9:00
        // keep that order.
        Collections.sort(chats, new Comparator<Notice>() {
            @Override
            public int compare(Notice a, Notice b) {
                boolean aTop = pinned.contains(a.getUsername());
                if (aTop != pinned.contains(b.getUsername())) {
                    return aTop ? -1 : 1;
                }
                // Long.compare avoids the overflow that subtracting two timestamps could cause.
                return Long.compare(b.getMsgTime(), a.getMsgTime());
            }
        });
        notices.addAll(chats);
        adapter.setSysUnreadCount(sysUnread);
        adapter.setFkbUnreadCount(fkbUnread);
        adapter.notifyDataSetChanged();
        // The counts travel on EventBus inside a plain FkbSysMessage rather than a type of their
        // own.
        FkbSysMessage counts = new FkbSysMessage();
        counts.setSysUnReadCount(sysUnread);
        counts.setFekUnReadCount(fkbUnread);
        EventBus.getDefault().post(counts);
    }

    /** Adds the row of the system (or helper) messages; returns how many of them are unread. */
    private int addSystemRow(String username, int nameRes, List<FkbSysMessage> messages) {
        Notice notice = new Notice();
        notice.setUsername(username);
        notice.setNickname(getString(nameRes));
        notice.setMessage(getString(R.string.lable_no_message));
        int unread = 0;
        if (messages != null && !messages.isEmpty()) {
            // The first element is taken as the newest, and its title and push time fill the row.
            FkbSysMessage newest = messages.get(0);
            notice.setMessage(newest.getTitle());
            try {
                // An unparseable or null push time leaves the row with time 0.
                notice.setMessageTime(CommonConstants.minuteFormat.parse(newest.getPushTime()).getTime());
            } catch (ParseException | NullPointerException e) {
                notice.setMessageTime(0);
            }
            for (FkbSysMessage message : messages) {
                // Status 0 counts as unread, so statuses 0, 1 and 0 give 2.
                if (message.getStatus() == 0) {
                    unread++;
                }
            }
        }
        notices.add(notice);
        return unread;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // The web-login row is checked first because it carries no tag, and the Integer cast below
        // would fail on it.
        if (v == webLoginedRow) {
            bundle.putSerializable("loginWebType", LoginWebActivity.LoginWebType.LOGINED_WEB);
            openActivity(LoginWebActivity.class, bundle);
            return;
        }
        int index = (Integer) v.getTag();
        // Rows 0 to 2 open the notice screen with their infos_type and a copy of their list; row 3
        // marks all work messages read before opening the work message screen.
        if (index < INFOS_TYPES.length) {
            bundle.putInt("infos_type", INFOS_TYPES[index]);
            // The screen sorts this copy with its sort button.
            bundle.putParcelableArrayList("infos", new ArrayList<>(workMessages.get(index)));
            openActivity(WorkMessageNoticeActivity.class, bundle);
        } else {
            WorkMessagePrefs.getInstance(getActivity()).markAllRead();
            openActivity(WorkMessageActivity.class, bundle);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getItemAtPosition maps the position to the list's data, taking any header rows
        // into account.
        Notice notice = (Notice) parent.getItemAtPosition(position);
        String username = notice.getUsername();
        // These usernames are the fixed keys that refresh gives to the system and helper rows.
        if ("message_sys_id".equals(username)) {
            openActivity(MessageSysActivity.class);
        } else if ("message_fkb_id".equals(username)) {
            openActivity(MessageFkbActivity.class);
        } else {
            ChatHelper.startChat(getActivity(), username,
                    notice.isGroup() ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        }
    }

    @Override
    public void create(SwipeMenu menu) {
        // Every row gets the same single delete item, with the shared red background.
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
        deleteItem.setBackground(deleteBackground);
        deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    /** Deleting a chat row clears its conversation; the system and helper rows clear their messages. */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        String username = adapter.getItem(position).getUsername();
        if ("message_sys_id".equals(username) || "message_fkb_id".equals(username)) {
            User user = UserRepository.getInstance(getActivity()).getCurrentUser();
            if (user != null && !TextUtils.isEmpty(user.getMobile())) {
                // Uses the same key that refresh reads the messages by: "0" for system and "1" for
                // helper. Nothing happens when there is no user or no mobile.
                new FkbMessgeDao(getActivity()).updateMessageStatus(user.getMobile(),
                        "message_sys_id".equals(username) ? "0" : "1");
            }
        } else {
            EMChatManager.getInstance().clearConversation(username);
        }
        // Rebuilds all rows, so the changed counts and the removed conversation show at once.
        refresh();
        return false;
    }

    /**
     * A chat message that arrives while the tab is shown updates its row. The chat library calls
     * this on its own thread, so the reload is posted to the UI thread.
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable, because the tab can be detached or hidden
                    // between posting and running.
                    if (isAdded() && !isHidden()) {
                        refresh();
                    }
                }
            });
        }
    }
}
