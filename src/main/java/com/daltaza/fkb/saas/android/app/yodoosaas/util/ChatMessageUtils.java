/*
 * Builds the display text for chat messages and offers a few device checks. getMessageSummary
 * picks a preview for each message type and sends command messages to getCmdMessageText. It then
 * replaces the sender and recipient ids with their remarks from UserRepository, and can prefix the
 * sender. getCmdMessageText turns group actions into localized sentences, using message attributes
 * and the current user's name. The rest covers network and storage checks, the name of the top
 * activity, the indiana flag and the index letter of a user.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.HanziToPinyin;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import org.json.JSONArray;

public class ChatMessageUtils {

    // Checks whether a network is available
    public static boolean isNetworkAvailable(Context context) {
        // A null context, or no active network, gives false. Only the active network is asked,
        // through isAvailable.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();

            if (info != null) {
                return info.isAvailable();
            }
        }

        return false;
    }

    /**
     * Checks whether external storage is mounted
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * Returns "" for a null message. When top is true, every type except CMD gets "remark: " in
     * front, and that remark falls back to the raw sender id.
     */
    public static String getMessageSummary(EMMessage message, Context context, boolean top) {
        String digest = "";
        if (message == null) {
            return digest;
        }

        String from = message.getFrom();
        String to = message.getTo();

        UserRepository userEntityDaoHelper = UserRepository.getInstance(context);
        User fromUser = userEntityDaoHelper.getUser(from);
        User toUser = userEntityDaoHelper.getUser(to);

        // A sender missing from the local user store is shown by its raw id.
        String fromUserName = fromUser == null ? from : fromUser.getRemark();

        switch (message.getType()) {
            case LOCATION:
                // A received location returns early, so it skips the id replacement and the top
                // prefix, and it does its own \r to \n swap.
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    digest = String.format(getResourceString(context, R.string.location_recv), fromUserName);
                    digest = digest.replaceAll("\r", "\n");
                    return digest;
                } else {
                    digest = getResourceString(context, R.string.location_prefix);
                }
                break;
            case IMAGE:
                ImageMessageBody imageMessageBody = (ImageMessageBody) message.getBody();
                // The image label is followed directly by the body's file name, with no separator.
                digest = getResourceString(context, R.string.picture) + imageMessageBody.getFileName();
                break;
            case VOICE:
                digest = getResourceString(context, R.string.voice);
                break;
            case VIDEO:
                digest = getResourceString(context, R.string.video);
                break;
            case TXT:
                TextMessageBody txtBody = (TextMessageBody) message.getBody();
                // The voice-call attribute is checked first, so a message carrying both it and the
                // indiana flag shows the voice-call text.
                if (message.getBooleanAttribute("is_voice_call", false)) {
                    digest = getResourceString(context, R.string.voice_call) + txtBody.getMessage();
                } else if (ChatMessageUtils.hasIndianaFlag(message)) {
                    digest = getResourceString(context, R.string.indiana);
                } else {
                    digest = txtBody.getMessage();
                }
                break;
            case FILE:
                digest = getResourceString(context, R.string.file);
                break;
            case CMD: // group notifications
                // Gives "" whenever the sender is unknown, the action is empty or no sentence
                // fits, so the preview can be empty.
                digest = getCmdMessageText(message, context);
                break;
            default:
                break;
        }

        // from and to are used as regular expressions. Every match of the sender id becomes the
        // sender's remark, then every match of the recipient id becomes the recipient's remark (a
        // group, which is no user, keeps its id). Lone \r characters then become \n.
        digest = digest.replaceAll(from, Matcher.quoteReplacement(fromUserName)).replaceAll(to, Matcher.quoteReplacement(toUser == null ? to : toUser.getRemark())).replaceAll("\r", "\n");
        // Example: with top true, a TXT message "hi" from a sender whose remark is "Ann" gives
        // "Ann: hi", and with top false it gives "hi".
        return top && message.getType() != EMMessage.Type.CMD ? fromUserName + ": " + digest : digest;
    }

    /**
     * Returns "" for a null message, an unknown sender or an empty action. Any action that matches
     * none of the named ones is shown as a withdraw notice.
     */
    public static String getCmdMessageText(EMMessage emMessage, Context context) {

        if (emMessage == null) {
            return "";
        }

        String from = emMessage.getFrom();
        UserRepository userEntityDaoHelper = UserRepository.getInstance(context);
        User fromUser = userEntityDaoHelper.getUser(from);

        if (fromUser == null) {
            return "";
        }

        CmdMessageBody body = (CmdMessageBody) emMessage.getBody();

        String action = body.action;

        if (TextUtils.isEmpty(action)) {
            return "";
        }

        if (action.equals("MODIFY_GROUP_NAME")) {
            String groupName = emMessage.getStringAttribute("groupName", null);

            if (emMessage.direct == EMMessage.Direct.SEND) {
                return context.getString(R.string.lable_your_modify_group_name_message, groupName);
            } else {
                return context.getString(R.string.lable_user_modify_group_name_message, fromUser.getRemark(), groupName);
            }
        } else if (action.equals("MODIFY_GROUP_OWNER")) {
            // The owner is shown by remark, else by raw id, and by null when the ownerId attribute
            // is absent.
            String ownerId = emMessage.getStringAttribute("ownerId", null);
            User owner = ownerId == null ? null : userEntityDaoHelper.getUser(ownerId);
            String ownerRemark = owner == null ? ownerId : owner.getRemark();

            // The sender sees its own phrasing. A receiver who is the new owner gets the "to you"
            // sentence.
            if (emMessage.direct == EMMessage.Direct.SEND) {
                return context.getString(R.string.lable_your_modify_group_owner_message, ownerRemark);
            } else if (ownerId != null && ownerId.equals(userEntityDaoHelper.getCurrentUserName())) {
                return context.getString(R.string.lable_your_modify_group_owner_message_to_you);
            } else {
                return context.getString(R.string.lable_your_modify_group_owner_message, ownerRemark);
            }
        } else if (action.equals("GROUP_ADD_MEMBER")) {
            // Member names are joined with U+3001, the ideographic comma, and the current user
            // appears as the lable_your text. Any exception while reading members is caught and
            // printed, and the names added up to that point are kept.
            StringBuffer sb = new StringBuffer();

            // The inviting user is read from the "ownerId" attribute.
            String operator = emMessage.getStringAttribute("ownerId", null);

            try {
                JSONArray members = emMessage.getJSONArrayAttribute("members");
                int length = members.length();
                for (int i = 0; i < length; i++) {
                    String memberId = (String) members.get(i);
                    if (i != 0) {
                        sb.append("\u3001");
                    }

                    if (memberId.equals(userEntityDaoHelper.getCurrentUserName())) {
                        sb.append(context.getString(R.string.lable_your));
                    } else {
                        sb.append(userEntityDaoHelper.getUser(memberId).getRemark());
                    }

                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // With an operator, the current user gets the "your" wording and anyone else is named
            // by remark or id. Without one, the message direction decides, with the sender as the
            // inviter.
            if (!TextUtils.isEmpty(operator)) {

                if (!operator.equals(userEntityDaoHelper.getCurrentUserName())) {
                    User operatorUser = userEntityDaoHelper.getUser(operator);
                    return context.getString(R.string.lable_user_invite_users_prompt, operatorUser == null ? operator : operatorUser.getRemark(), sb);
                } else {
                    return context.getString(R.string.lable_your_invite_users_prompt, sb);
                }
            } else {

                if (emMessage.direct == EMMessage.Direct.SEND) {
                    return context.getString(R.string.lable_your_invite_users_prompt, sb);
                } else {
                    return context.getString(R.string.lable_user_invite_users_prompt, fromUser.getRemark(), sb);
                }
            }
        } else if (action.equals("GROUP_REMOVE_MEMBER")) {
            // Same joining as for added members, but the current user is not replaced by the
            // lable_your text.
            StringBuffer sb = new StringBuffer();

            try {
                JSONArray memberIds = emMessage.getJSONArrayAttribute("members");
                for (int i = 0; i < memberIds.length(); i++) {
                    String memberId = (String) memberIds.get(i);
                    if (i != 0) {
                        sb.append("\u3001");
                    }
                    sb.append(userEntityDaoHelper.getUser(memberId).getRemark());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }


            if (emMessage.direct == EMMessage.Direct.SEND) {
                return context.getString(R.string.lable_your_remove_users_prompt, sb);
            } else {
                // This string takes the removed names first and the remover's remark second.
                return context.getString(R.string.lable_user_remove_users_prompt, sb, fromUser.getRemark());
            }
        } else if (action.equals("GROUP_INVITER_JOIN")) {
            // A sender record with id -1 means the group owner is looked up through the group the
            // message was sent to. If that group is not found, control falls through to the final
            // "".
            if (fromUser.getId() == -1) {

                Group groupEntity = GroupManager.getInstance(context).getGroup(emMessage.getTo());
                if (groupEntity != null) {
                    String userName = userEntityDaoHelper.getUserNameById(groupEntity.getOwnerId());
                    if (!TextUtils.isEmpty(userName) && userName.equals(userEntityDaoHelper.getCurrentUserName())) {
                        return context.getString(R.string.you_create_a_group_chat);
                    } else {
                        return context.getString(R.string.Invite_you_to_join_a_group_chat, groupEntity.getOwnerName());
                    }
                }

            } else if (from.equals(userEntityDaoHelper.getCurrentUserName())) {// the current user created the group
                return context.getString(R.string.you_create_a_group_chat);
            } else {
                return context.getString(R.string.Invite_you_to_join_a_group_chat, fromUser.getRemark());
            }
        } else if (action.equals("GROUP_MEMBER_QUIT")) {
            // When the current user quit, the name comes from getCurrentUser rather than from the
            // sender lookup.
            if (from.equals(userEntityDaoHelper.getCurrentUserName())) {// the current user left the group
                return context.getString(R.string.user_quite_a_group_chat, userEntityDaoHelper.getCurrentUser().getRemark());
            } else {
                return context.getString(R.string.user_quite_a_group_chat, fromUser.getRemark());
            }

        } else {
            if (emMessage.direct == EMMessage.Direct.SEND) {
                return context.getString(R.string.lable_your_withdraw_message);
            } else {
                return context.getString(R.string.lable_user_withdraw_message, fromUser.getRemark());
            }

        }

        // Reached only for GROUP_INVITER_JOIN when the sender id is -1 and no group matches the
        // recipient.
        return "";
    }

    static String getResourceString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static String getTopActivityName(Context context) {
        // Asks for just the most recent task. On newer platform versions the list is limited to
        // the caller's own tasks. An empty or null list gives "".
        ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty())
            return (runningTaskInfos.get(0).topActivity).getClassName();
        else
            return "";
    }

    /**
     * Whether the message carries the "indiana" flag, as boolean or string attribute
     */
    public static boolean hasIndianaFlag(EMMessage message) {
        if (message == null) {
            return false;
        }
        // The boolean attribute is read first. Otherwise the string form is compared without case,
        // so "TRUE" or "True" also set the flag.
        boolean flag = message.getBooleanAttribute("indiana", false);

        if (!flag) {
            flag = message.getStringAttribute("indiana", "false").equalsIgnoreCase("true");
        }

        return flag;
    }

    /**
     * Updates the index header letter of the user
     */
    public static void updateUserHeader(String tag, User user) {
        // The tag "item_groups" always gives an empty header. A remark that starts with a digit
        // gives "#". Any other remark, including an empty one, goes through the pinyin branch.
        String header = "";
        String remarkName = user.getRemark();
        if ("item_groups".equals(tag)) {
            header = "";
        } else {
            if (TextUtils.isEmpty(remarkName) || !Character.isDigit(remarkName.charAt(0))) {
                try {
                    // An empty or null remark makes substring or charAt throw. The catch turns
                    // that into "#".
                    ArrayList<HanziToPinyin.Token> headers = HanziToPinyin.getInstance().get(remarkName.substring(0, 1));
                    if (headers != null && headers.size() != 0) {
                        header = headers.get(0).target.substring(0, 1).toUpperCase(Locale.getDefault());
                    } else {
                        header = "#";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    header = "#";
                }

                // The header is stored first and then replaced with "#" when its first letter,
                // lowercased, is outside a to z. For example, a token starting with "é" lowercases
                // to a character above 'z' and ends as "#".
                user.setHeader(header);

                char headerChar = header.toLowerCase(Locale.getDefault()).charAt(0);
                if (headerChar < 'a' || headerChar > 'z') {
                    user.setHeader("#");
                }

                // Returns so that the setHeader call at the end does not overwrite the header just
                // chosen.
                return;
            }
            header = "#";
        }
        user.setHeader(header);
    }

}
