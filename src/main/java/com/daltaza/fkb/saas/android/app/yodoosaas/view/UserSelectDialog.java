/*
 * Offers a single-choice menu of users, labelled by their remarks, plus the show-all option, and
 * hands the pick to one UserSelectListener. The pick arrives as the chosen User or as null.
 * setEasemobIds fills the users and the menu labels together, so a menu position is also an index
 * into users.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;

import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu choosing one of the given users, by remark, or all of them (reported as null).
 */
public class UserSelectDialog extends SelectListMenu implements SelectListMenu.OnMenuItemSelectedListener {

    public interface UserSelectListener {
        void onUserSelected(User user);
    }

    /**
     * Kept in the same order as the names given to setItems, so a menu position indexes straight
     * into this list.
     */
    private final List<User> users = new ArrayList<>();
    private UserSelectListener listener;

    public UserSelectDialog(Context context) {
        super(context);
        setShowAllOption(true);
        setSingleChoice(true);
        // The dialog listens to itself, so every pick passes through onMenuItemSelected before the
        // outside listener sees it.
        setOnMenuItemSelectedListener(this);
    }

    public void setUserSelectListener(UserSelectListener listener) {
        this.listener = listener;
    }

    /** The users offered, by their chat ids. */
    public void setEasemobIds(String[] easemobIds) {
        // Clearing first keeps users aligned with the new item list when the ids are set again.
        users.clear();
        List<String> names = new ArrayList<>();
        for (String easemobId : easemobIds) {
            User user = UserRepository.getInstance(getContext()).getUser(easemobId);
            users.add(user);
            names.add(user.getRemark());
        }
        setItems(names);
    }

    @Override
    public void onMenuItemSelected(SelectListMenu menu, int position) {
        if (listener != null) {
            // A negative position (the show-all row, per the class comment) is reported as null;
            // without a listener the pick is dropped.
            listener.onUserSelected(position < 0 ? null : users.get(position));
        }
    }
}
