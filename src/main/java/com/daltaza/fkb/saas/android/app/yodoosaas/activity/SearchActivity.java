/*
 * Runs a search each time the user edits the search field: the list is cleared and filled again,
 * with colleagues and chats matched on the device at once and work items fetched from the server.
 * In the combined search each type gets a header, at most three rows and a "more" row. In the
 * detail search a single type is listed in full, and work types are paged as the list is scrolled
 * to its end. The fields key, page, hasMore and loading are shared by search, onScroll and
 * WorkCallback. WorkCallback drops any server answer whose key is no longer the current one.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.SearchResultAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Notice;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SearchData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Work;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search of colleagues, chats and work (schedules, reports, bills, expenses, travel, notices).
 * Extra "content_type" (SearchType): Contact searches everything, Work the work items only; with
 * "is_detail" only that type is listed, all of it ("search_text" seeds the search).
 */
public class SearchActivity extends BaseActivity implements TextWatcher, AbsListView.OnScrollListener {

    /** What is searched; code is the "sertype" of the server's search of more work items. */
    public enum SearchType {
        /**
         * Contact, Message and Work carry code 0, which keeps search from starting a paged query
         * for them; Schedule to Notice carry 1 to 6.
         */
        Contact(0, R.string.search_header_contact), Message(0, R.string.search_header_message),
        Schedule(1, R.string.search_header_schedule), Report(2, R.string.search_header_report),
        Bill(3, R.string.search_header_bill), Expenses(4, R.string.search_header_expenses),
        Travel(5, R.string.search_header_travel), Notice(6, R.string.search_header_notice),
        Work(0, R.string.search_header_work);

        private final int code;
        private final int labelRes;

        SearchType(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        public int getCode() {
            return code;
        }

        public int getLabelRes() {
            return labelRes;
        }
    }

    /** The name the result list uses for the same types. */
    public static final class ContentType {
        public static final SearchType Contact = SearchType.Contact;
        public static final SearchType Message = SearchType.Message;
        public static final SearchType Schedule = SearchType.Schedule;
        public static final SearchType Report = SearchType.Report;
        public static final SearchType Bill = SearchType.Bill;
        public static final SearchType Expenses = SearchType.Expenses;
        public static final SearchType Travel = SearchType.Travel;
        public static final SearchType Notice = SearchType.Notice;
        public static final SearchType Work = SearchType.Work;
    }

    /** Rows shown per type before its "more" row, outside the detail search. */
    private static final int GROUP_LIMIT = 3;
    /**
     * Rows asked for per page in the detail search; an answer that adds at least this many rows
     * marks that more may follow.
     */
    private static final int PAGE_SIZE = 20;

    // Looked up, not injected: injection fills only the fields of the concrete (detail) class.
    private EditText searchEdit;
    private ListView resultList;
    private TextView emptyText;

    private SearchResultAdapter adapter;
    private SearchType searchType;
    private boolean detail;
    /**
     * The current trimmed key, starting empty; each WorkCallback compares its own key with this
     * one to drop stale answers.
     */
    private String key = "";
    /**
     * The 1-based page of the paged detail search: search sets it to 1, onScroll raises it, and a
     * failed later page lowers it again.
     */
    private int page;
    /**
     * Set only by WorkCallback.onSuccess, and only in the detail search; onScroll asks for another
     * page only while it is true.
     */
    private boolean hasMore;
    /**
     * True while a page request is out, so onScroll sends no second request for the same page.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        searchEdit = (EditText) findViewById(R.id.et_search);
        resultList = (ListView) findViewById(R.id.lv_search_result);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        // Without content_type the type falls back to Contact, and is_detail defaults to false, so
        // bare extras give the combined search.
        Bundle extras = getExtras();
        searchType = (SearchType) extras.getSerializable("content_type");
        if (searchType == null) {
            searchType = SearchType.Contact;
        }
        detail = extras.getBoolean("is_detail", false);
        setTitle(detail ? searchType.getLabelRes() : R.string.title_search);
        setBackText(R.string.back);
        adapter = new SearchResultAdapter(this);
        resultList.setAdapter(adapter);
    }

    @Override
    public void setListeners(Bundle savedInstanceState) {
        searchEdit.addTextChangedListener(this);
        resultList.setOnScrollListener(this);
        // The text watcher is added before this seeding, so setText runs afterTextChanged and with
        // it the first search; the cursor is then put at the end.
        String text = getExtras().getString("search_text");
        if (!TextUtils.isEmpty(text)) {
            searchEdit.setText(text);
            searchEdit.setSelection(text.length());
        }
    }

    /** The cancel button of the search bar. */
    public void cancel(View view) {
        hideKeyboard();
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed first, so "  ann " searches "ann" and a field of blanks counts as empty, which
        // only clears the list.
        search(s.toString().trim());
    }

    /** Lists what matches the key: the local colleagues and chats at once, work items from the server. */
    public void search(String key) {
        this.key = key;
        adapter.clear();
        adapter.setSearchText(key);
        // At this point the list is empty, so the empty text shows for a non-empty key and hides
        // for an empty one; the second call below corrects it once local rows are in.
        showEmpty();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Examples: combined Contact search gives contacts, chats and searchWork; detail Schedule
        // skips both local searches and, with code 1, loads page 1; detail Contact or Message has
        // code 0 and gets local rows only.
        boolean all = !detail && searchType == SearchType.Contact;
        if (all || searchType == SearchType.Contact) {
            addRows(SearchType.Contact, searchContacts(key));
        }
        if (all || searchType == SearchType.Message) {
            addRows(SearchType.Message, searchChats(key));
        }
        if (all || searchType == SearchType.Work) {
            DaltazaApi.getInstance(this).searchWork(key, new WorkCallback(key));
        } else if (searchType.getCode() > 0) {
            page = 1;
            loadMore();
        }
        showEmpty();
    }

    private void loadMore() {
        // Set before the request goes out; WorkCallback clears it on success or failure for the
        // current key.
        loading = true;
        DaltazaApi.getInstance(this).searchMoreWork(page, PAGE_SIZE, searchType.getCode(), key, new WorkCallback(key));
    }

    private void showEmpty() {
        // The empty text shows only when the list has no rows and the key is not empty.
        emptyText.setVisibility(adapter.getCount() == 0 && !TextUtils.isEmpty(key) ? View.VISIBLE : View.GONE);
    }

    private List<SearchData> searchContacts(String key) {
        List<SearchData> rows = new ArrayList<>();
        List<User> users = UserRepository.getInstance(this).getUsers();
        // A null user list from the repository yields no rows instead of failing.
        if (users == null) {
            return rows;
        }
        for (User user : users) {
            String name = user.getRemark();
            // Matches on the remark or the mobile, case-insensitively, but only the remark is
            // highlighted, so a match on the mobile alone shows the remark unmarked.
            if (contains(name, key) || contains(user.getMobile(), key)) {
                SearchData row = new SearchData(SearchData.DataType.Contact, user);
                row.setNickname(highlight(name, key));
                rows.add(row);
            }
        }
        return rows;
    }

    private List<SearchData> searchChats(String key) {
        List<SearchData> rows = new ArrayList<>();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            List<EMMessage> messages = conversation.getAllMessages();
            // Scans from the end of the message list and stops at the first match, so each
            // conversation gives at most one row: the matching message nearest the end, with its
            // time.
            for (int i = messages.size() - 1; i >= 0; i--) {
                EMMessage message = messages.get(i);
                if (message.getBody() instanceof TextMessageBody
                        && contains(((TextMessageBody) message.getBody()).getMessage(), key)) {
                    Notice notice = new Notice(conversation);
                    notice.setUsername(conversation.getUserName());
                    notice.setMessageTime(message.getMsgTime());
                    SearchData row = new SearchData(SearchData.DataType.Message, notice);
                    // The nickname is HTML-encoded because row text is HTML, like the output of
                    // highlight.
                    row.setNickname(TextUtils.htmlEncode(notice.getNickname(this)));
                    row.setContent(highlight(((TextMessageBody) message.getBody()).getMessage(), key));
                    rows.add(row);
                    break;
                }
            }
        }
        return rows;
    }

    /** Adds a type's rows: in the detail search all of them, else a header, a few and a "more" row. */
    private void addRows(SearchType type, List<?> found) {
        if (found == null || found.isEmpty()) {
            return;
        }
        if (!detail) {
            adapter.add(new SearchData(SearchData.DataType.Header, getString(type.getLabelRes())));
        }
        // Example: 5 contacts in the combined search give a header, 3 rows and a More row (5
        // rows); in the detail search they give all 5 rows and no header.
        int count = detail ? found.size() : Math.min(found.size(), GROUP_LIMIT);
        for (int i = 0; i < count; i++) {
            Object item = found.get(i);
            // Items that are not already SearchData are wrapped with the DataType of the same name
            // as type, so every SearchType passed here needs a DataType constant of that name, or
            // valueOf throws.
            adapter.add(item instanceof SearchData ? (SearchData) item
                    : new SearchData(SearchData.DataType.valueOf(type.name()), item));
        }
        if (!detail && found.size() > GROUP_LIMIT) {
            adapter.add(new SearchData(SearchData.DataType.More, getString(R.string.search_more, getString(type.getLabelRes()))));
        }
    }

    private static boolean contains(String text, String key) {
        // Null text never matches; both sides are lowercased in the default locale before the
        // substring test.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(key.toLowerCase(Locale.getDefault()));
    }

    /** The text as HTML with the key marked. */
    private static String highlight(String text, String key) {
        if (text == null) {
            return "";
        }
        // Only the first case-insensitive match is marked. Example: "Anna" with key "nn" gives at
        // 1, so the result is "A", then "nn" in the colored font, then "a". With no match the
        // whole text is only HTML-encoded.
        int at = text.toLowerCase(Locale.getDefault()).indexOf(key.toLowerCase(Locale.getDefault()));
        if (at < 0) {
            return TextUtils.htmlEncode(text);
        }
        return TextUtils.htmlEncode(text.substring(0, at)) + "<font color=\"#2B8DEF\">"
                + TextUtils.htmlEncode(text.substring(at, at + key.length())) + "</font>"
                + TextUtils.htmlEncode(text.substring(at + key.length()));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 20 rows, first visible 12 and 8 visible, 12 + 8 >= 20, so the next page is
        // asked for.
        if (detail && hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            page++;
            loadMore();
        }
    }

    /** Adds the work items found for one key; answers for an older key are dropped. */
    private class WorkCallback implements HttpRequest.HttpCallback<Work> {
        private final String forKey;

        WorkCallback(String forKey) {
            this.forKey = forKey;
        }

        @Override
        public void onSuccess(Work work) {
            // Answers for an older key, or arriving while the screen is finishing, are ignored.
            if (!forKey.equals(key) || isFinishing()) {
                return;
            }
            loading = false;
            int before = adapter.getCount();
            addRows(SearchType.Schedule, work.getSchedules());
            addRows(SearchType.Report, work.getReports());
            addRows(SearchType.Bill, work.getBills());
            addRows(SearchType.Expenses, work.getExpenses());
            addRows(SearchType.Travel, work.getTravels());
            addRows(SearchType.Notice, work.getNotices());
            // Example: a page that adds 20 rows sets hasMore and lets scrolling ask for the next
            // page; one that adds 7 ends the paging.
            hasMore = detail && adapter.getCount() - before >= PAGE_SIZE;
            showEmpty();
        }

        @Override
        public void onFailure(int code, String message) {
            // Failures for an older key are dropped in the same way.
            if (!forKey.equals(key)) {
                return;
            }
            loading = false;
            // Undoes the raise made in onScroll, so the next scroll to the end asks for the same
            // page again.
            if (detail && page > 1) {
                page--;
            }
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
        }
    }
}
