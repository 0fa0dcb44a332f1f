/*
 * Loads avatars and images into ImageViews through Picasso. User avatars resolve a User (directly
 * or by easemob id from UserRepository), map a few reserved ids to bundled drawables, and
 * otherwise load the user's small avatar URL. Group avatars resolve a Group through GroupManager.
 * Both funnel into loadAvatarImage, which clears any click listener before loading. The user path
 * can then attach a listener that opens the profile screen, so that attachment must come after
 * loadAvatarImage runs. loadImage and loadCircleImage are standalone loaders that share only the
 * fallback pattern: no URL, null activity or a finishing activity means the placeholder is set
 * directly.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.UserInfoActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

/**
 * @describe 利用Picasso加载头像与图片
 */
public class AvatarLoader {

    /**
     * A single shared transform instance is reused by every non-group avatar request and by
     * loadCircleImage.
     */
    private static final AvatarTransform avatarTransform = new AvatarTransform();

    /**
     * Dispatches on isGroup; the id is looked up in GroupManager for groups and UserRepository for
     * users, and a failed lookup (null) still falls through to the default image.
     */
    public static void loadAvatar(BaseActivity activity, String easemobId, ImageView avatar, boolean isGroup) {
        if (isGroup) {
            loadGroupAvatarByEasemobId(activity, easemobId, avatar);
        } else {
            loadUserAvatarByEasemobId(activity, easemobId, avatar);
        }
    }

    public static void loadUserAvatarByEasemobId(BaseActivity activity, String easemobId, ImageView avatar) {
        final UserRepository userRepo = UserRepository.getInstance(activity);
        loadUserAvatar(activity, userRepo.getUser(easemobId), avatar);
    }

    public static void loadUserAvatar(BaseActivity activity, User user, ImageView avatar) {
        loadUserAvatarOptional(activity, user, avatar, true);
    }

    /**
     * @param user      用户
     * @param avatar    图片
     * @param clickable 是否响应头像点击事件
     */
    public static void loadUserAvatarOptional(BaseActivity activity, User user, ImageView avatar, boolean clickable) {
        // Uses shape_work_avatar as the background; loadUserAvatarAndOpenProfile takes this from
        // defaultAvatarId.
        loadUserAvatarAndOpenProfile(activity, user, avatar, clickable, R.drawable.shape_work_avatar);
    }

    /**
     * @param user      用户
     * @param avatar    图片
     * @param clickable 是否响应头像点击事件
     */
    public static void loadUserAvatarAndOpenProfile(final BaseActivity activity, final User user,
                                                    final ImageView avatar, boolean clickable, int defaultAvatarId) {
        avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // defaultAvatarId only sets the background. The foreground fallback is drawableId, which
        // starts as shape_work_avatar regardless of this argument.
        avatar.setBackgroundResource(defaultAvatarId);
        boolean isFixed = false;
        String imageUrl = null;
        String imageId = null;
        int drawableId = R.drawable.shape_work_avatar;
        if (user != null) {
            imageId = user.getEasemobId();
        }
        if (!TextUtils.isEmpty(imageId)) {
            // Five reserved ids get bundled drawables and no URL. For example, "welcome_message"
            // and "message_fkb_id" have no case of their own, so they hit the default branch and
            // show default_fkb_team.
            isFixed = imageId.equals("item_groups") || imageId.equals("welcome_message") || imageId.equals("customer_service") || imageId.equals("message_fkb_id") || imageId.equals("message_sys_id");
            if (isFixed) {
                switch (imageId) {
                    case "item_groups":
                        drawableId = R.drawable.default_chatroom;
                        break;
                    case "customer_service":
                        drawableId = R.drawable.customer_service;
                        break;
                    case "message_sys_id":
                        drawableId = R.drawable.default_sys_message;
                        break;
                    default:
                        drawableId = R.drawable.default_fkb_team;
                        break;
                }
            } else {
                // Only non-reserved ids load a remote image; a null or empty avatarSmall makes
                // loadAvatarImage fall back to drawableId.
                imageUrl = user.getAvatarSmall();
            }
        }

        // isChatRoom is false, so avatarTransform is applied when a URL is loaded. This call also
        // clears the click listener, which the block below may then set again.
        loadAvatarImage(activity, imageUrl, avatar, drawableId, false);

        // Reserved ids and non-clickable calls stay unclickable because loadAvatarImage already
        // set the listener to null.
        if (!isFixed && clickable) {
            final String id = imageId;
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user is non-null whenever id is non-empty, since id came from user. A status
                    // of -1, or an empty id, shows the not-an-org-user toast instead of opening
                    // the profile.
                    if (!TextUtils.isEmpty(id) && user.getStatus() != -1) {
                        // Any existing UserInfoActivity.instance is finished before the new
                        // profile is opened.
                        if (UserInfoActivity.instance != null) {
                            UserInfoActivity.instance.finish();
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("easemobId", id);
                        activity.openActivity(UserInfoActivity.class, bundle);
                    } else {
                        activity.showToast(R.string.toast_user_not_org_user);
                    }
                }
            });
        }
    }

    public static void loadGroupAvatarByEasemobId(BaseActivity activity, String easemobId, ImageView avatar) {
        GroupManager groupManager = GroupManager.getInstance(activity);
        loadGroupAvatar(activity, groupManager.getGroup(easemobId), avatar);
    }

    public static void loadGroupAvatar(BaseActivity activity, Group group, ImageView avatar) {
        String imageUrl = null;
        if (group != null) {
            imageUrl = group.getAvatar();
        }
        // Unlike user avatars, group avatars get a transparent background rather than a drawable
        // one.
        avatar.setBackgroundColor(Color.TRANSPARENT);
        loadAvatarImage(activity, imageUrl, avatar, R.drawable.shape_work_avatar, true);
    }

    /**
     * Used by both loadUserAvatarAndOpenProfile and loadGroupAvatar
     */
    private static void loadAvatarImage(BaseActivity activity, String url, ImageView avatar, int defaultResource, boolean isChatRoom) {
        // Resets click state so a recycled view does not keep a listener from an earlier bind.
        if (avatar == null) return;
        avatar.setOnClickListener(null);
        avatar.setClickable(false);

        // Picasso is used only for a non-empty URL and a live activity; otherwise the default
        // resource is set synchronously.
        if (!TextUtils.isEmpty(url) && activity != null && !activity.isFinishing()) {
            RequestCreator req = Picasso.with(activity)
                    .load(url)
                    .placeholder(defaultResource)
                    .error(defaultResource)
                    .resizeDimen(R.dimen.message_avatar_size, R.dimen.message_avatar_size)
                    .centerCrop();
            // Only group images (isChatRoom true) skip avatarTransform.
            if (!isChatRoom) {
                // 群组头像不做变换
                req = req.transform(avatarTransform);
            }
            req.into(avatar);
        } else {
            avatar.setImageResource(defaultResource);
        }
    }

    /**
     * 加载图片
     *
     * @param activity        activity
     * @param url             图片地址
     * @param imageView       待显示的imageView
     * @param placeholderHost 加载过程中，以及加载失败显示的图片
     */
    public static void loadImage(BaseActivity activity, final String url, final ImageView imageView, int placeholderHost) {
        // Same fallback rule as loadAvatarImage, but no transform is applied and the view's click
        // state is left untouched.
        if (imageView == null) return;

        if (!TextUtils.isEmpty(url) && activity != null && !activity.isFinishing()) {
            Picasso.with(activity)
                    .load(url)
                    .placeholder(placeholderHost)
                    .error(placeholderHost)
                    .resizeDimen(R.dimen.max_img_width, R.dimen.max_voice_width)
                    .centerCrop()
                    .into(imageView);
        } else {
            imageView.setImageResource(placeholderHost);
        }
    }

    /**
     * Applies the user-avatar setup (background, scale type, cleared click state) and
     * avatarTransform to an arbitrary URL with a caller-chosen placeholder.
     */
    public static void loadCircleImage(BaseActivity activity, final String url, final ImageView imageView, int placeholderHost) {
        if (imageView == null) return;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundResource(R.drawable.shape_work_avatar);
        imageView.setOnClickListener(null);
        imageView.setClickable(false);

        if (!TextUtils.isEmpty(url) && activity != null && !activity.isFinishing()) {
            Picasso.with(activity)
                    .load(url)
                    .placeholder(placeholderHost)
                    .error(placeholderHost)
                    .resizeDimen(R.dimen.message_avatar_size, R.dimen.message_avatar_size)
                    .centerCrop()
                    .transform(avatarTransform)
                    .into(imageView);
        } else {
            imageView.setImageResource(placeholderHost);
        }
    }
}
