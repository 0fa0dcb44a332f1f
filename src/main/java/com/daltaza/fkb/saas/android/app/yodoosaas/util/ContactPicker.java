package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseColleaguesActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens the colleague picker (ChooseColleaguesActivity) for a result and reads what it hands
 * back. All ids are chat (easemob) ids. Extras passed to the picker:
 * "title" screen title; "signleChecked" single choice; "canSelectedSelf" the current user may be
 * picked; "newmembers" ids that are already in and cannot be picked (not returned);
 * "oldmembers" ids checked at start; "fixedmembers" ids checked that cannot be unchecked
 * (returned); "initiateChat" the picker opens a chat with the pick itself.
 * The picker answers RESULT_OK with the picked ids in the String[] extra "newmembers".
 */
public class ContactPicker {

    /** Picks colleagues to chat with: the picker opens the chat (a group chat for several). */
    public static void pickChatContact(Context context, int requestCode) {
        Bundle args = args(null, false, false, null, null);
        args.putBoolean("initiateChat", true);
        start(context, args, requestCode);
    }

    public static void pickContact(Context context, int requestCode) {
        pickChatContact(context, requestCode);
    }

    public static void pickUsers(Context context, int requestCode) {
        start(context, args(null, false, false, null, null), requestCode);
    }

    public static void pickContacts(Context context, boolean single, String[] excludedIds, int requestCode) {
        start(context, args(null, single, false, excludedIds, null), requestCode);
    }

    public static void pickContacts(Context context, boolean single, String[] excludedIds, String[] checkedIds, int requestCode) {
        start(context, args(null, single, false, excludedIds, checkedIds), requestCode);
    }

    public static void pickContacts(Context context, int titleRes, boolean single, String[] excludedIds, String[] checkedIds, int requestCode) {
        start(context, args(title(context, titleRes), single, false, excludedIds, checkedIds), requestCode);
    }

    /**
     * @param groupId when set, the members of this chat group cannot be picked
     */
    public static void pickContacts(Context context, int titleRes, String groupId, boolean single, boolean canSelectSelf,
                                    String[] excludedIds, String[] checkedIds, int requestCode) {
        excludedIds = join(excludedIds, groupMembers(context, groupId));
        start(context, args(title(context, titleRes), single, canSelectSelf, excludedIds, checkedIds), requestCode);
    }

    public static void pickContactsWithSelected(Context context, boolean single, String[] excludedIds, int requestCode) {
        start(context, args(null, single, false, excludedIds, null), requestCode);
    }

    public static void pick(Context context, boolean single, boolean canSelectSelf, int requestCode) {
        start(context, args(null, single, canSelectSelf, null, null), requestCode);
    }

    public static void pick(Context context, boolean single, String[] excludedIds, int requestCode) {
        start(context, args(null, single, false, excludedIds, null), requestCode);
    }

    public static void open(Context context, int titleRes, boolean single, String[] excludedIds, String[] checkedIds, int requestCode) {
        pickContacts(context, titleRes, single, excludedIds, checkedIds, requestCode);
    }

    public static void launch(Context context, int titleRes, boolean single, String[] excludedIds, String[] checkedIds, int requestCode) {
        pickContacts(context, titleRes, single, excludedIds, checkedIds, requestCode);
    }

    public static void startPicker(Context context, int titleRes, int requestCode) {
        pickContacts(context, titleRes, false, null, null, requestCode);
    }

    public static void startPicker(Context context, int titleRes, boolean single, String[] excludedIds, String[] checkedIds, int requestCode) {
        pickContacts(context, titleRes, single, excludedIds, checkedIds, requestCode);
    }

    /**
     * Picks members for a new group chat; fixedIds (e.g. the partner of a one-to-one chat) stay
     * checked and are returned with the pick.
     */
    public static void pickChatMembers(Context context, String title, String[] checkedIds, String groupId,
                                       String[] fixedIds, int requestCode) {
        Bundle args = args(title, false, false, groupMembers(context, groupId), checkedIds);
        args.putStringArray("fixedmembers", fixedIds);
        start(context, args, requestCode);
    }

    /** Picks colleagues to add to a chat group; its present members cannot be picked. */
    public static void pickGroupMembers(Context context, String groupId, int requestCode) {
        start(context, args(null, false, false, groupMembers(context, groupId), null), requestCode);
    }

    /** The picked chat ids, or null when the result carries none. */
    public static String[] getSelectedIds(Intent data) {
        return data.getStringArrayExtra("newmembers");
    }

    public static String[] getPickedIds(Intent data) {
        return getSelectedIds(data);
    }

    public static String[] getPickedUsers(Intent data) {
        return getSelectedIds(data);
    }

    public static String[] getUserIds(Intent data) {
        return getSelectedIds(data);
    }

    public static String[] getSelectedUserIds(Intent data) {
        return getSelectedIds(data);
    }

    public static String[] getUsernames(Intent data) {
        return getSelectedIds(data);
    }

    public static String[] getResult(Intent data) {
        return getSelectedIds(data);
    }

    public static String[] parseResult(Intent data) {
        return getSelectedIds(data);
    }

    private static Bundle args(String title, boolean single, boolean canSelectSelf, String[] excludedIds, String[] checkedIds) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            args.putString("title", title);
        }
        args.putBoolean("signleChecked", single);
        args.putBoolean("canSelectedSelf", canSelectSelf);
        args.putStringArray("newmembers", excludedIds);
        args.putStringArray("oldmembers", checkedIds);
        return args;
    }

    private static void start(Context context, Bundle args, int requestCode) {
        Intent intent = new Intent(context, ChooseColleaguesActivity.class);
        intent.putExtras(args);
        intent.putExtra("intent_bundle", args);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private static String title(Context context, int titleRes) {
        return titleRes == 0 ? null : context.getString(titleRes);
    }

    private static String[] groupMembers(Context context, String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        List<String> members = GroupManager.getInstance(context).getGroup(groupId).getUserIms();
        return members == null ? null : members.toArray(new String[0]);
    }

    private static String[] join(String[] a, String[] b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        List<String> ids = new ArrayList<>(Arrays.asList(a));
        ids.addAll(Arrays.asList(b));
        return ids.toArray(new String[0]);
    }
}
