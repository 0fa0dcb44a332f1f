/*
 * Lets the user pick group members to remove. initData turns the "newmembers" id array from the
 * arguments into users, leaving out the current user. The adapter's selection callback updates the
 * button label and the avatar strip. save returns the chosen ids as "newmembers" with RESULT_OK
 * and closes the screen.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.GroupMemberAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.CaptchaStore;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 群删除成员
 *
 */
public class DeleteMemberActivity extends BaseActivity {
    @FieldIndex(index = R.id.lv_contact)
    private ListView memberListView;
    private GroupMemberAdapter memberAdapter;

    @FieldIndex(index = R.id.ll_user_container)
    private LinearLayout userContainer;

    @FieldIndex(index = R.id.btn_save)
    private Button saveButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_member);
    }

    @Override
    public void initView(final Bundle bundle) {

        // Anonymous adapter subclass: each selection change recomputes the selected ids from
        // scratch and refreshes the button text and avatars.
        memberAdapter = new GroupMemberAdapter(context) {
            @Override
            public void onSelectionChanged() {
                List<String> selectedMembers = getSelectedMembers();
                int size = selectedMembers.size();

                // With no selection the plain delete label is shown; with 3 selected, btn_delete_
                // is formatted with 3.
                saveButton.setText(size == 0 ? getString(R.string.btn_delete) : getString(R.string.btn_delete_, size));

                CaptchaStore.fillAvatars(DeleteMemberActivity.this, userContainer, selectedMembers);
            }
        };

    }

    @Override
    public void initData(final Bundle bundle) {
        setBackText(R.string.back);
        setTitle(getArgs().getString("title"));
        saveButton.setText(R.string.btn_delete);
        saveButton.setEnabled(true);
        String[] newmembers = getArgs().getStringArray("newmembers");
        List<String> members = new ArrayList<>();
        if (newmembers != null) {
            members.addAll(Arrays.asList(newmembers));
        }
        // Raw list, because the repository returns user objects that are added to the adapter as
        // they are.
        List userList = new ArrayList<>();

        UserRepository userRepository = UserRepository.getInstance(context);
        for (String easemobId : members) {
            // The current user is left out, so they cannot pick themselves for removal.
            if (!easemobId.equals(userRepository.getCurrentUser().getEasemobId())) {
                userList.add(userRepository.getUser(easemobId));
            }
        }
        memberAdapter.addAll(userList);
        memberListView.setAdapter(memberAdapter);
    }

    @Override
    public void initListener(final Bundle bundle) {

    }

    /**
     * 保存提交选择的群成员id
     */
    public void save(final View view) {
        List<String> members = getSelectedMembers();
        // The array is sized to the list, so toArray fills it in place, in selection order.
        String[] newmembers = new String[members.size()];
        members.toArray(newmembers);
        Intent intent = new Intent();
        intent.putExtra("newmembers", newmembers);
        setResult(RESULT_OK, intent);
        finish();
    }

    private List<String> getSelectedMembers() {
        List<String> members = new ArrayList<>();
        // Walks selectedStates by index and assumes it lines up with the adapter's items. An id
        // that appears twice is returned only once.
        int size = memberAdapter.selectedStates.length;
        for (int i = 0; i < size; i++) {
            String easemobId = memberAdapter.getItem(i).getEasemobId();
            if (memberAdapter.selectedStates[i] && !members.contains(easemobId)) {
                members.add(easemobId);
            }
        }
        return members;
    }
}
