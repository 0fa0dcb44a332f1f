/*
 * Keeps participants as three lists of chat ids. initData fills them from the extras, and
 * showParticipants rebuilds all three grids from them after every change. Adding goes through
 * ContactPicker with request 127 and removing through DeleteMemberActivity with 255.
 * onActivityResult applies the returned ids to the lists and redraws. allParticipants joins the
 * lists in confirmed, unconfirmed, refused order and is what the picker, the delete screen and the
 * back result receive. The promoter has a grid of his own and is not in any list.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.UserGridAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ExpandGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A schedule's promoter and its participants by answer (confirmed, not yet confirmed, declined).
 * Gets "promoter" and the chat-id arrays "confirmed", "unconfirm", "refused"; unless "canEdit" is
 * false, participants can be added and removed, and back answers RESULT_OK with all participants'
 * chat ids as "newmembers".
 */
public class JoinUserActivity extends BaseActivity implements View.OnClickListener {
    @FieldIndex(index = R.id.gv_creator)
    private ExpandGridView creatorGridView;
    @FieldIndex(index = R.id.ll_confirmed)
    private View confirmedLayout;
    @FieldIndex(index = R.id.tv_confirmed)
    private TextView confirmedText;
    @FieldIndex(index = R.id.gv_confirmed)
    private ExpandGridView confirmedGridView;
    @FieldIndex(index = R.id.ll_unconfirm)
    private View unconfirmLayout;
    @FieldIndex(index = R.id.tv_unconfirm)
    private TextView unconfirmText;
    @FieldIndex(index = R.id.gv_unconfirm)
    private ExpandGridView unconfirmGridView;
    @FieldIndex(index = R.id.ll_refused)
    private View refusedLayout;
    @FieldIndex(index = R.id.tv_refused)
    private TextView refusedText;
    @FieldIndex(index = R.id.gv_refused)
    private ExpandGridView refusedGridView;

    /**
     * creatorAdapter holds only the promoter; the other three mirror the lists of the same name.
     */
    private UserGridAdapter creatorAdapter, confirmedAdapter, unconfirmAdapter, refusedAdapter;
    /**
     * The add path puts an id into unconfirmed only when it is in none of the three lists.
     */
    private final List<String> confirmed = new ArrayList<>(), unconfirmed = new ArrayList<>(), refused = new ArrayList<>();
    private UserRepository userDao;
    /**
     * Defaults to true when the caller sends no "canEdit".
     */
    private boolean canEdit;
    private ImageButton moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_user);
        setSwipeBackEnabled(false);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        creatorAdapter = new UserGridAdapter(this);
        confirmedAdapter = new UserGridAdapter(this);
        unconfirmAdapter = new UserGridAdapter(this);
        refusedAdapter = new UserGridAdapter(this);
        userDao = UserRepository.getInstance(context);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_participant);
        setBackText(R.string.back);
        Bundle args = getArgs();
        canEdit = args.getBoolean("canEdit", true);
        ActionBar bar = getSupportActionBar();
        // Without editing or an action bar, no add or delete button is shown and moreButton stays
        // null.
        if (canEdit && bar != null) {
            moreButton = (ImageButton) bar.getCustomView().findViewById(R.id.ib_right_more);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.drawable.btn_schedule_delete);
            moreButton.setOnClickListener(this);
            getRightImageButton().setVisibility(View.VISIBLE);
            getRightImageButton().setImageResource(R.drawable.btn_schedule_add);
        }
        creatorGridView.setAdapter(creatorAdapter);
        confirmedGridView.setAdapter(confirmedAdapter);
        unconfirmGridView.setAdapter(unconfirmAdapter);
        refusedGridView.setAdapter(refusedAdapter);

        // getUser can return null for an id not stored locally, in which case the promoter grid
        // stays empty.
        User promoter = userDao.getUser(args.getString("promoter"));
        if (promoter != null) {
            creatorAdapter.add(promoter);
        }
        addAll(confirmed, args.getStringArray("confirmed"));
        addAll(unconfirmed, args.getStringArray("unconfirm"));
        addAll(refused, args.getStringArray("refused"));
        showParticipants();
    }

    private static void addAll(List<String> list, String[] ids) {
        if (ids != null) {
            list.addAll(Arrays.asList(ids));
        }
    }

    private String[] allParticipants() {
        List<String> all = new ArrayList<>(confirmed);
        all.addAll(unconfirmed);
        all.addAll(refused);
        return all.toArray(new String[all.size()]);
    }

    private void showParticipants() {
        show(confirmed, confirmedLayout, confirmedText, confirmedAdapter, R.string.lable_confirmed_user);
        show(unconfirmed, unconfirmLayout, unconfirmText, unconfirmAdapter, R.string.lable_unconfirmed_user);
        show(refused, refusedLayout, refusedText, refusedAdapter, R.string.lable_refused_user);
    }

    /**
     * The count in the label is ids.size(), which counts ids whose user is not stored locally. For
     * example, 3 ids with one unknown show a count of 3 above 2 faces.
     */
    private void show(List<String> ids, View layout, TextView label, UserGridAdapter adapter, int labelRes) {
        adapter.clear();
        // An empty list hides its whole section, label included.
        layout.setVisibility(ids.isEmpty() ? View.GONE : View.VISIBLE);
        label.setText(getString(labelRes, ids.size()));
        for (String id : ids) {
            User user = userDao.getUser(id);
            if (user != null) {
                adapter.add(user);
            }
        }
    }

    /** Removing participants. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_right_more) {
            Bundle args = new Bundle();
            args.putStringArray("newmembers", allParticipants());
            args.putString("title", getString(R.string.title_delete_join_user));
            // The delete screen starts with every participant listed, and its answer is handled
            // under 255 in onActivityResult.
            openActivityForResultWithArgs(DeleteMemberActivity.class, args, 255);
        }
    }

    /** Adding participants: the picker starts with the present ones checked. */
    @Override
    public void onRightIbClick(View v) {
        // The answer comes back under 127 and replaces the whole participant set.
        ContactPicker.launch(context, R.string.title_choose_join_user, false, null, allParticipants(), 127);
    }

    @Override
    public void onBackPressed() {
        // Only an editable screen answers; otherwise the caller gets no data.
        if (canEdit) {
            Intent data = new Intent();
            data.putExtra("newmembers", allParticipants());
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    public void onBackClick(View view) {
        // The title bar's back button goes through onBackPressed so that the result is set there
        // too.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or delete leaves all lists as they were.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        String[] ids = ContactPicker.getSelectedIds(data);
        List<String> picked = ids == null ? new ArrayList<String>() : Arrays.asList(ids);
        // Example: confirmed [a, b], unconfirmed [c], refused [] and a pick of [b, d] give
        // confirmed [b], unconfirmed [d] and refused []. A pick of nothing empties all three
        // lists.
        if (requestCode == 127) {
            // The pick is the whole new set: those left out go, new ones have not confirmed yet.
            confirmed.retainAll(picked);
            unconfirmed.retainAll(picked);
            refused.retainAll(picked);
            for (String id : picked) {
                if (!confirmed.contains(id) && !unconfirmed.contains(id) && !refused.contains(id)) {
                    unconfirmed.add(id);
                }
            }
        } else if (requestCode == 255) {
            // Ids chosen for deletion leave whichever list holds them; ids found in no list change
            // nothing.
            confirmed.removeAll(picked);
            unconfirmed.removeAll(picked);
            refused.removeAll(picked);
        }
        showParticipants();
    }
}
