/*
 * Shows one notice passed in the intent: title, author and time, read status, an HTML body with
 * inline images and links, the audience, and attachment rows. initView fills the views and starts
 * an async fetch of the notice's recipients into noticeUsers. The title-bar button needs that list
 * before it can decide how to open a discussion chat. Tapping the status opens the per-user read
 * list, and tapping an attachment opens a preview. The chat request's result returns through
 * onSuccess or onFailure on this activity.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.GroupRequestType;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.AppFile;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NoticeUser;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SystemNotice;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.web.HtmlImageGetter;
import com.daltaza.fkb.saas.android.app.yodoosaas.web.HtmlImageWrapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FileUtil;

import java.util.Date;
import java.util.List;

/**
 * Acts as its own callback for the work-chat-group request started in onRightIbClick.
 */
public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseCallback<Group> {

    @FieldIndex(index = R.id.tv_title)
    private TextView tvTitle;
    @FieldIndex(index = R.id.tv_owner_time)
    private TextView tvOwnerTime;
    @FieldIndex(index = R.id.tv_status)
    private TextView tvStatus;
    @FieldIndex(index = R.id.tv_content)
    private TextView tvContent;
    @FieldIndex(index = R.id.tv_range)
    private TextView tvRange;
    @FieldIndex(index = R.id.ll_enclosure)
    private LinearLayout llEnclosure;

    /**
     * Set from the intent in initView. The click handlers below read it without a null check, so
     * they rely on initView having completed without finishing the activity.
     */
    private SystemNotice notice;
    /**
     * Null until userListCallback succeeds. onRightIbClick treats null and empty alike and shows
     * the failure toast.
     */
    private List<NoticeUser> noticeUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.title_notice_detail);
        setBackButton(R.string.back);
        // The title bar's group chat button (onRightIbClick) discusses the notice.
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.btn_group_chat);

        Bundle intentBundle = getIntentBundle();
        // Without a notice nothing can be shown, so the activity closes and skips the rest of
        // setup.
        notice = (SystemNotice) intentBundle.getSerializable("notice");
        if (notice == null) {
            finish();
            return;
        }
        Date date = new Date(notice.getCreateDate());
        tvTitle.setText(notice.getTitle());
        String author = notice.getUsername();
        StringBuilder ownerTime = new StringBuilder();
        // The author and a space are prepended only when present. For example, author "Li" gives
        // "Li " followed by the minute-formatted time, while an empty author leaves just the time.
        if(!TextUtils.isEmpty(author))
        {
            ownerTime.append(author).append(" ");
        }
        ownerTime.append(CommonConstants.minuteFormat.format(date));
        tvOwnerTime.setText(ownerTime);
        String allRead = getString(R.string.btn_notice_all_read);
        int unread = notice.getUnreadUsers();
        // Zero unread recipients shows the all-read label; any other count, e.g. 3, is formatted
        // into the read-count label.
        String status = unread == 0 ? allRead : getString(R.string.lable_readed_count, unread);
        tvStatus.setText(status);

        // Image tags are rewritten before parsing. The getter is bound to tvContent so loaded
        // images can be drawn into that view, and LinkMovementMethod makes links in the body
        // clickable.
        String htmlFormat = HtmlImageWrapper.wrapImageTags(notice.getContent());
        HtmlImageGetter imageGetter = new HtmlImageGetter(this, tvContent);
        tvContent.setText(Html.fromHtml(htmlFormat, imageGetter, null));
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        String user = notice.getDepartments();
        boolean allUser = notice.isAllUser();
        // A notice sent to everyone names the current user's organization as the range; otherwise
        // the notice's department string is shown as is.
        String department = allUser ? UserRepository.getInstance(context).getCurrentUser().getOrgName() : user;
        tvRange.setText(getString(R.string.lable_notice_range, department));

        final List<AppFile> fileList = notice.getFileList();
        addEnclosures(llEnclosure, fileList);

        // The recipient list arrives later through userListCallback; until then the chat button
        // shows the failure toast.
        DaltazaApi.getInstance(context).getNoticeUsers(notice.getId(), userListCallback);
    }

    /**
     * Created as a field initializer when the activity is constructed, so it already exists when
     * initView hands it to the API. On success it only stores the list; a failure leaves
     * noticeUsers null and shows a toast.
     */
    private ApiBase.EmptyResponseCallback<List<NoticeUser>> userListCallback = new ApiBase.EmptyResponseCallback<List<NoticeUser>>() {
        @Override
        public void onSuccess(List<NoticeUser> noticeUsers) {
            NoticeDetailActivity.this.noticeUsers = noticeUsers;
        }

        @Override
        public void onFailure(int code, String desc) {
            NoticeDetailActivity.this.showToast(R.string.toast_notice_user_get_failure);
        }
    };

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        tvStatus.setOnClickListener(this);
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);

        if (noticeUsers == null || noticeUsers.isEmpty()) {
            showToast(R.string.toast_notice_user_get_failure);
            return;
        }
        // With one recipient, the private-chat partner is that recipient when the current user
        // created the notice, and otherwise the creator. With two, the loop takes the id of the
        // last user who is not the current user and marks the case only if the creator is in the
        // list. For example, creator 5 and current user 7 in [5, 7] gives partner 5. Any other
        // size leaves isContain false.
        int length = noticeUsers.size();
        int noticeCreatorUserId = notice.getUserId();
        UserRepository repository = UserRepository.getInstance(context);
        int currentUserId = repository.getCurrentUser().getId();
        boolean isContain = false;
        String easemobId = null;
        if (length == 1) {
            isContain = true;
            easemobId = currentUserId == noticeCreatorUserId ? repository.makeChatId(noticeUsers.get(0).getUserId())
                : repository.makeChatId(noticeCreatorUserId);
        } else if (length == 2) {
            boolean containNotice = false;
            for (NoticeUser user : noticeUsers) {
                int userId = user.getUserId();
                if (userId == noticeCreatorUserId) {
                    containNotice = true;
                }
                if (userId == currentUserId) {
                    continue;
                }
                easemobId = repository.makeChatId(userId);

            }
            if (containNotice) {
                isContain = true;
            }
        }
        // Both branches end in the same group-chat request. The only difference is that a resolved
        // partner with status -1 stops the request and shows the not-in-organization toast.
        if (isContain && !TextUtils.isEmpty(easemobId)) {
            User user = repository.getUser(easemobId);
            if (user.getStatus() == -1) {
                showToast(R.string.toast_user_not_org_user);
                return;
            }
            // The progress dialog stays until onSuccess or onFailure dismisses it.
            showProgress(context, R.string.Is_sending_a_request).show();
            DaltazaApi.getInstance(this).createWorkChatGroup(
                GroupRequestType.Schedule2.Notice,
                notice.getId(),
                this);
        } else {
            showProgress(context, R.string.Is_sending_a_request).show();
            DaltazaApi.getInstance(this).createWorkChatGroup(
                GroupRequestType.Schedule2.Notice,
                notice.getId(),
                this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_status) {
            Bundle bundle = new Bundle();
            // NoticeReadActivity reads this id to load the per-user read list.
            bundle.putInt("noticeId", notice.getId());
            openActivity(NoticeReadActivity.class, bundle);
        }
    }

    @Override
    public void onSuccess(Group group) {
        dismissProgress();
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", group);
        ChatHelper.openChat(context, bundle, group.getEasemobId(), EMMessage.ChatType.GroupChat);
    }

    @Override
    public void onFailure(int code, String desc) {
        // A failed request only closes the progress dialog; no message is shown.
        dismissProgress();
    }

    @SuppressLint("InflateParams")
    private void addEnclosures(LinearLayout container, List<AppFile> files) {
        // Clearing first means a repeat call replaces the rows instead of appending to them; a
        // null list leaves the container empty.
        container.removeAllViews();
        if (files == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int index = 0; index < files.size(); index++) {
            AppFile appFile = files.get(index);
            // Captured as finals so each row's click listener keeps its own file name and URL.
            final String fileName = appFile.getFilename();
            final String fileUrl = appFile.getUrl();
            // Inflated without a parent, so the item root's layout params are not applied before
            // the row is appended to the container.
            View view = inflater.inflate(R.layout.item_notice_enclosure, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            ivIcon.setImageResource(FileUtil.getIconResId(fileName));
            tvName.setText(fileName);
            container.addView(view);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fileName", fileName);
                    bundle.putString("enclosure", fileUrl);
                    openActivity(EnclosurePreviewActivity.class, bundle);
                }
            });
        }
    }
}
