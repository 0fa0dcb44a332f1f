/*
 * Shows users in checkbox rows and keeps a boolean per adapter position in selectedStates, which
 * getView reads and each row tap flips. Only this addAll resizes that array to the item count, so
 * rows must arrive through it before getView indexes them. Subclasses implement
 * onSelectionChanged. It fires after every addAll and every tap, so they can recount the checked
 * entries.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;

import java.util.Arrays;
import java.util.Collection;

/**
 * Group members with a check box each; a tap on a row flips its box. selectedStates holds the
 * boxes by position and onSelectionChanged tells of each change.
 */
public abstract class GroupMemberAdapter extends ArrayAdapter<User> {
    public boolean[] selectedStates = new boolean[0];

    public GroupMemberAdapter(Context context) {
        super(context, R.layout.row_contact_with_checkbox);
    }

    @Override
    public void addAll(Collection<? extends User> collection) {
        super.addAll(collection);
        // copyOf keeps the earlier flags and pads new positions with false; for example, 3 flags
        // plus 2 added users gives length 5 with the last two unchecked.
        selectedStates = Arrays.copyOf(selectedStates, getCount());
        // Fires even though no box changed, because the item count did.
        onSelectionChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_contact_with_checkbox, null);
        }
        User user = getItem(position);
        // The adapter's context must be a BaseActivity for this cast to succeed.
        AvatarLoader.loadUserAvatarOptional((BaseActivity) getContext(), user, (ImageView) convertView.findViewById(R.id.iv_avatar), false);
        ((TextView) convertView.findViewById(R.id.tv_nickname)).setText(user.getRemark());
        convertView.findViewById(R.id.tv_header).setVisibility(View.GONE);
        final CheckedTextView checkBox = (CheckedTextView) convertView.findViewById(R.id.checkbox);
        // A recycled row still shows the previous item's box, so the state is set from the array
        // on every bind.
        checkBox.setChecked(selectedStates[position]);
        // The listener is replaced on each bind, so a recycled view flips the entry of its current
        // position and updates its current box.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedStates[position] = !selectedStates[position];
                checkBox.setChecked(selectedStates[position]);
                onSelectionChanged();
            }
        });
        return convertView;
    }

    public abstract void onSelectionChanged();
}
