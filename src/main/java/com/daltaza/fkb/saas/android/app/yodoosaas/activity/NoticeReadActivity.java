/*
 * Lists who has and hasn't read one notice, in two tabs with counts. initView labels both tabs 0
 * and requests the recipients for the intent's noticeId; initData then creates both fragments and
 * shows the unread tab. When the response arrives, onSuccess splits users by status into two
 * lists, which are kept as the same objects and refilled. It then updates the counts and pushes
 * the list of whichever tab is visible; the other tab receives its list when clicked.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NoticeUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.NoticeBaseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.ReadedNoticeFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.UnreadNoticeFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.ArrayList;
import java.util.List;

public class NoticeReadActivity extends BaseActivity implements
    View.OnClickListener, HttpRequest.ResponseCallback<List<NoticeUser>> {

    @FieldIndex(index = R.id.btn_unread)
    private Button btnUnread;

    @FieldIndex(index = R.id.btn_readed)
    private Button btnRead;

    /**
     * The selected tab button and the fragment it shows; switchTab keeps them in step.
     */
    private View currentTabView;
    private NoticeBaseFragment currentFragment;
    private NoticeBaseFragment unreadFragment;
    private NoticeBaseFragment readFragment;

    /**
     * Refilled in place by onSuccess, so fragments handed these lists earlier hold the same
     * objects.
     */
    private List<NoticeUser> unreadUsers = new ArrayList<>();
    private List<NoticeUser> readUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_read);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Fragments restored after a recreate are removed, so only the two created below are ever
        // added to the container.
        removeRestoredFragments(savedInstanceState);
        // initView runs first; the unread tab is shown once both fragments exist.
        unreadFragment = new UnreadNoticeFragment();
        readFragment = new ReadedNoticeFragment();
        onClick(btnUnread);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.title_notice);
        setBackButton(R.string.back);

        // Counts start at 0 and stay there if the request fails, since onFailure does nothing.
        btnUnread.setText(getString(R.string.btn_notice_unread, 0));
        btnRead.setText(getString(R.string.btn_notice_readed, 0));

        int noticeId = getIntentBundle().getInt("noticeId");
        DaltazaApi.getInstance(context).getNoticeUsers(noticeId, this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unread:
                switchTab(unreadFragment, v);
                // setNotices runs on every click, even when switchTab returns early. A tab shown
                // before the response arrived therefore gets its list again when clicked.
                unreadFragment.setNotices(unreadUsers);
                break;
            case R.id.btn_readed:
                switchTab(readFragment, v);
                readFragment.setNotices(readUsers);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(List<NoticeUser> list) {
        UserRepository repository = UserRepository.getInstance(context);
        unreadUsers.clear();
        readUsers.clear();

        // Any status other than 0 counts as read.
        for (NoticeUser user : list) {
            int status = user.getStatus();
            repository.makeChatId(user.getUserId());
            // status 0 means the user has not read the notice yet
            if (status == 0) {
                unreadUsers.add(user);
            } else {
                readUsers.add(user);
            }
        }
        int unreadCount = unreadUsers.size();
        int readCount = readUsers.size();
        btnUnread.setText(getString(R.string.btn_notice_unread, unreadCount));
        btnRead.setText(getString(R.string.btn_notice_readed, readCount));
        // Only the visible tab is refreshed here; the hidden one is given its list by onClick when
        // selected.
        if ( currentFragment == unreadFragment ) {
            unreadFragment.setNotices(unreadUsers);
        } else if ( currentFragment == readFragment ) {
            readFragment.setNotices(readUsers);
        }
    }

    @Override
    public void onFailure(int code, String desc) {

    }

    private void switchTab(NoticeBaseFragment showFragment, View tab) {
        // Returns without a transaction for a missing fragment or one already shown, so repeated
        // clicks on the current tab change nothing.
        if (showFragment == null || showFragment.isVisible() || currentFragment == showFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added to fl_container the first time it is shown, then only hidden and
        // shown, which keeps its view between switches.
        if ( !showFragment.isAdded() ) {
            transaction.add(R.id.fl_container, showFragment);
        }
        if ( currentFragment != null ) {
            transaction.hide(currentFragment);
        }
        transaction.show(showFragment).commit();
        currentFragment = showFragment;

        // Clearing the previous tab keeps exactly one tab button selected.
        if ( currentTabView != null ) {
            currentTabView.setSelected(false);
        }
        tab.setSelected(true);
        currentTabView = tab;
    }
}
