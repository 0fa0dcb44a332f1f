/*
 * Feeds an expandable list where each group is one UserMySignData for a colleague, showing name,
 * avatar, sign count, time and address, and its children are the records in that item's
 * getSignList. setData swaps in a new list and refreshes the view. Both row builders reuse
 * recycled views through holder objects stored as the view tag and overwrite each shown field on
 * every bind. Child rows show a type badge, a status icon and label, the remark and a row of
 * pictures loaded by ImageLoader; tapping a picture opens SignPictureActivity with that picture's
 * URL under "img". The context must be an Activity for the inflater and an IzhuoBaseActivity for
 * the avatar options, because both are cast from it.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.sign.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SignPictureActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.UserMySignData;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;

import java.util.List;

/**
 * 同事/申请签到记录适配器
 */

public class ColleagueExAdapter extends BaseExpandableListAdapter {

    /**
     * Null until setData runs; getGroupCount and getGroup handle null, but the child methods and
     * clearData expect a list to have been set.
     */
    private List<UserMySignData> signData;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;
    private boolean lastChild;
    private Context context;
    /**
     * This LayoutParams object is passed to the first picture ImageView added in getChildView; later
     * pictures copy its size. It is sized once in the constructor.
     */
    private LinearLayout.LayoutParams imageParams;
    /**
     * Corner radius in pixels read from new_avatar_radius and passed to the avatar image options.
     */
    private int avatarRadius;
    /**
     * Drawable shown in the avatar options; it is passed to createImageOptions as the default
     * avatar.
     */
    private int defaultAvatar;


    public ColleagueExAdapter(Context context) {
        // Throws ClassCastException if the context is not an Activity.
        inflater = ((Activity) context).getLayoutInflater();
        this.context = context;
        avatarRadius = context.getResources().getDimensionPixelSize(R.dimen.new_avatar_radius);
        defaultAvatar = R.drawable.shape_work_avatar;
        // Picture options only turn on disk caching; no placeholder or failure drawable is set,
        // unlike the avatar options.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .build();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Picture side length is (screen height + 100) / 14 with integer division; for a 1920 px
        // high display that is 2020 / 14 = 144 px square.
        int heightPixels = display.getHeight() + 100;
        imageParams = new LinearLayout.LayoutParams(heightPixels / 14, heightPixels / 14);
    }

    public void setData(List<UserMySignData> signData) {
        this.signData = signData;
        notifyDataSetChanged();
    }

    /**
     * Needs a prior setData with a list that can be changed; it empties that same list, so the
     * caller's list object is emptied too.
     */
    public void clearData() {
        signData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // No data gives zero groups, so the list shows nothing instead of failing.
        return signData == null ? 0 : signData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A null sign list counts as zero children; signData and the group position must be valid.
        return signData.get(groupPosition).getSignList() == null ? 0 : signData.get(groupPosition).getSignList().size();

    }

    @Override
    public Object getGroup(int groupPosition) {
        return signData == null ? null : signData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads straight from the group's sign list; there is no null check here.
        return signData.get(groupPosition).getSignList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false below.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        // First use inflates the row and caches its views in a holder; a recycled row takes its
        // holder back from the tag.
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.item_colleage_remark, parent, false);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.sign_colleague_name);
            viewHolder.signCountText = (TextView) convertView.findViewById(R.id.tv_sign_colleague_sign);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.tv_sign_colleague_address);
            viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_sign_colleague_head);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_colleagues_time);
            viewHolder.locationIcon = (ImageView) convertView.findViewById(R.id.iv_coordinate);
            viewHolder.addressLayout = (RelativeLayout) convertView.findViewById(R.id.rlAddress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }


        // Group rows bind directly from the top-level record for that position.
        UserMySignData data = signData.get(groupPosition);
        // A null time clears whatever text the reused view already had.
        if (data.getTime() != null) {
            viewHolder.timeText.setText(data.getTime());
        } else {
            viewHolder.timeText.setText("");
        }

        // The location icon shows only when an address is present.
        if (data.getAddress() != null) {
            viewHolder.addressText.setText(data.getAddress());
            viewHolder.locationIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.addressText.setText(context.getString(R.string.sign_lable_no_sign_record));
            viewHolder.locationIcon.setVisibility(View.GONE);
        }
        // Name and count are set on every bind, so a recycled row never keeps another colleague's
        // values.
        viewHolder.nameText.setText(data.getUserName());
        // Builds the label as the sign_in string, a space, then the count, then the lable_order string.
        viewHolder.signCountText.setText(context.getString(R.string.sign_in) + " " + data.getCount() + context.getString(R.string.lable_order));
        // The avatar URL passes through SignUtils.validHttpUrl, and options are built on each bind
        // from the radius and default drawable; the cast requires an IzhuoBaseActivity.
        ImageLoader.getInstance().displayImage(SignUtils.validHttpUrl(data.getAvatar()), viewHolder.avatarImage
                , ((IzhuoBaseActivity) context).createImageOptions(avatarRadius, defaultAvatar));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        lastChild = isLastChild;
        final ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_colleague_signs, parent, false);
            viewHolder = new ChildViewHolder();
            viewHolder.signTypeText = (TextView) convertView.findViewById(R.id.tv_sign_colleagues_sign);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.tv_sign_colleagues_address);
            viewHolder.picContainer = (LinearLayout) convertView.findViewById(R.id.ll_sign_colleagues_iv);
            viewHolder.remarkText = (TextView) convertView.findViewById(R.id.tv_sign_colleagues_beizhu);
            viewHolder.remarkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sign_colleagues_beizhu);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_colleague_time);
            viewHolder.extraText = (TextView) convertView.findViewById(R.id.tv_colleagues_extra);
            viewHolder.locationIcon = (ImageView) convertView.findViewById(R.id.iv_coordinate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Child record shown in this row; the later address lookup reads this same record again
        // through the list.
        UserMySignData userMySignData = signData.get(groupPosition).getSignList().get(childPosition);

        // State 0 shows the abnormal icon; any other value shows the normal one.
        viewHolder.locationIcon.setImageResource(userMySignData.getState() == 0 ? R.drawable.sign_abnormal : R.drawable.sign_normal);

        // Checked in order, so an early or late record shows only that label even if it also has a
        // remedy value; remedy 1, -1 and 2 pick the approval, refused and adopt labels, and any
        // other case hides the label so a recycled row drops its old text.
        if (userMySignData.getSignAbnormalState() == SignConstants.LEAVE_EARLY) {
            viewHolder.extraText.setText(R.string.leave_early);
            viewHolder.extraText.setVisibility(View.VISIBLE);
        } else if (userMySignData.getSignAbnormalState() == SignConstants.BE_LATE) {
            viewHolder.extraText.setText(R.string.be_late);
            viewHolder.extraText.setVisibility(View.VISIBLE);
        } else if (userMySignData.getRemedy() == 1) {
            viewHolder.extraText.setVisibility(View.VISIBLE);
            viewHolder.extraText.setText(R.string.label_add_sign_record_approval);
        } else if (userMySignData.getRemedy() == -1) {
            viewHolder.extraText.setVisibility(View.VISIBLE);
            viewHolder.extraText.setText(R.string.label_add_sign_record_refused);
        } else if (userMySignData.getRemedy() == 2) {
            viewHolder.extraText.setVisibility(View.VISIBLE);
            viewHolder.extraText.setText(R.string.label_add_sign_record_adopt);
        } else {
            viewHolder.extraText.setVisibility(View.GONE);
        }

        // SIGN_IN and SIGN_OUT share the card background; every other type is shown as the outside
        // label with its own background.
        int signType = userMySignData.getType();
        if (signType == SignConstants.SIGN_IN) {
            viewHolder.signTypeText.setText(R.string.sign_in);
            viewHolder.signTypeText.setBackgroundResource(R.drawable.shape_item_sign_card);
        } else if (signType == SignConstants.SIGN_OUT) {
            viewHolder.signTypeText.setText(R.string.sign_out);
            viewHolder.signTypeText.setBackgroundResource(R.drawable.shape_item_sign_card);
        } else {
            viewHolder.signTypeText.setText(R.string.out_side);
            viewHolder.signTypeText.setBackgroundResource(R.drawable.shape_item_sign_outside);
        }
        viewHolder.addressText.setText(signData.get(groupPosition).getSignList().get(childPosition).getAddress());
        viewHolder.timeText.setText(userMySignData.getTime());

        // TextUtils.isEmpty treats both null and "" as no remark, and hides the whole remark
        // block.
        if (TextUtils.isEmpty(userMySignData.getRemark())) {
            viewHolder.remarkLayout.setVisibility(View.GONE);
        } else {
            viewHolder.remarkLayout.setVisibility(View.VISIBLE);
            viewHolder.remarkText.setText(userMySignData.getRemark());
        }

        // The container is cleared before adding views because a recycled row still holds the
        // previous record's pictures.
        if (userMySignData.getPicList() != null && userMySignData.getPicList().size() > 0) {
            viewHolder.picContainer.setVisibility(View.VISIBLE);
            viewHolder.picContainer.removeAllViews();
            for (int i = 0; i < userMySignData.getPicList().size(); i++) {

                ImageView zhanWeiImageView;
                // Only the first picture uses the shared imageParams object itself, so it has no
                // left margin.
                if (i == 0) {
                    zhanWeiImageView = new ImageView(context);//用于展示图片的一个ImageView控件
                    zhanWeiImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);//设置图片的填充方式
                    ImageLoader.getInstance().displayImage(SignUtils.validHttpUrl(userMySignData.getPicList().get(i).getUrl()), zhanWeiImageView, imageOptions);
                    viewHolder.picContainer.addView(zhanWeiImageView, imageParams);//向外层容器中添加ImageView控件
                } else {
                    // From the second picture on, a 5 dp gap is set on a copy of imageParams' size.
                    LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(imageParams.width, imageParams.height);
                    gapParams.leftMargin = SignUtils.dpToPx(context, 5);//设置图片距离当前一张图片之间的间隔距离
                    zhanWeiImageView = new ImageView(context);//用于展示图片的一个ImageView控件
                    zhanWeiImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);//设置图片的填充方式
                    ImageLoader.getInstance().displayImage(SignUtils.validHttpUrl(userMySignData.getPicList().get(i).getUrl()), zhanWeiImageView, imageOptions);
                    viewHolder.picContainer.addView(zhanWeiImageView, gapParams);//向外层容器中添加ImageView控件
                }

                // The tag holds the URL as stored, before validHttpUrl, and the click handler
                // reads it back from the tapped view.
                zhanWeiImageView.setTag(userMySignData.getPicList().get(i).getUrl());
                zhanWeiImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap starts SignPictureActivity from the adapter's context with the
                        // tapped picture's URL under the "img" extra.
                        Intent mIntent = new Intent(context, SignPictureActivity.class);
                        mIntent.putExtra("img", view.getTag().toString());
                        context.startActivity(mIntent);
                    }
                });
            }
        } else {
            // Hiding the container keeps a recycled row from showing old pictures when this record
            // has none.
            viewHolder.picContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts clicks.
        return true;
    }


    /**
     * Views of one group row, looked up once at inflation and stored as the row's tag.
     */
    static class GroupViewHolder {
        TextView nameText;
        TextView signCountText;
        TextView addressText;
        ImageView avatarImage;
        TextView timeText;
        ImageView locationIcon;
        RelativeLayout addressLayout;
    }

    /**
     * Views of one child row, looked up once at inflation and stored as the row's tag.
     */
    static class ChildViewHolder {
        TextView signTypeText;
        TextView addressText;

        LinearLayout picContainer;

        TextView remarkText;
        RelativeLayout remarkLayout;

        TextView timeText;
        TextView extraText;//批准状态
        ImageView locationIcon;
    }
}
