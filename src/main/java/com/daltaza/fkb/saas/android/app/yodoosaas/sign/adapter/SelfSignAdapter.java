/*
 * Shows the current user's own sign records in a flat list, one row per record, and every row
 * shows the avatar of the first record. The constructor reads the first element, so the list must
 * be non-null and non-empty, and getView casts the context to IzhuoBaseActivity for the avatar.
 * getView reuses rows through a holder and fills in the time, address, type badge, remark, status
 * icon, status label and pictures. getItem builds a fresh row view through getItemView rather than
 * returning the record; getItemData returns the record.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.sign.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SignPictureActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.QiNiuImg;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.UserMySignData;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;

import java.util.List;

/**
 * 本人签到记录适配器
 */

public class SelfSignAdapter extends BaseAdapter {
    /**
     * Only its width and height are read; each picture gets a new LayoutParams copied from this
     * size.
     */
    private LinearLayout.LayoutParams imageParams;
    /**
     * Replaced on every buildImageOptions call, so it always holds the options built most
     * recently.
     */
    private DisplayImageOptions imageOptions;
    private List<UserMySignData> signData;
    private LayoutInflater inflater;
    private Context context;
    private int avatarRadius;
    private int defaultAvatar;
    /**
     * Taken once from the first record; later changes to that record's avatar are not seen.
     */
    private String avatarUrl;
    private int avatarSize;

    /**
     * Keeps the caller's list as is; signData.get(0) throws if the list is empty.
     */
    public SelfSignAdapter(Context context, List<UserMySignData> signData) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.signData = signData;
        avatarSize = SignUtils.dipToPx(context, 50);
        avatarUrl = signData.get(0).getAvatar();
        avatarRadius = context.getResources().getDimensionPixelSize(R.dimen.new_avatar_radius);
        defaultAvatar = R.drawable.shape_work_avatar;
        int height = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        // Picture side is the raw screen height / 14 with integer division; a 1920 px high display
        // gives 137 px squares.
        imageParams = new LinearLayout.LayoutParams(height / 14, height / 14);
    }

    @Override
    public int getCount() {
        // Both branches return the list size, so a null list would throw here.
        return signData.size() == 0 ? 0 : signData.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns a newly inflated and bound View, not the record; use getItemData for the record.
        return getItemView(pos);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolderPoint;
        if (convertView == null) {
            viewHolderPoint = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_tiem_remark, parent, false);
            viewHolderPoint.nameText = (TextView) convertView.findViewById(R.id.sign_self_name);
            viewHolderPoint.signTypeText = (TextView) convertView.findViewById(R.id.tv_sign_self_sign);
            viewHolderPoint.addressText = (TextView) convertView.findViewById(R.id.tv_sign_self_address);
            viewHolderPoint.remarkText = (TextView) convertView.findViewById(R.id.tv_sign_self_beizhu);
            viewHolderPoint.picContainer = (LinearLayout) convertView.findViewById(R.id.ll_sign_self_iv);
            viewHolderPoint.remarkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sign_beizhu);
            viewHolderPoint.avatarImage = (ImageView) convertView.findViewById(R.id.iv_sign_self_head);
            viewHolderPoint.extraText = (TextView) convertView.findViewById(R.id.tv_sign_self_extra);
            viewHolderPoint.locationIcon = (ImageView) convertView.findViewById(R.id.iv_coordinate);
            viewHolderPoint.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolderPoint);
        } else {
            viewHolderPoint = (ViewHolder) convertView.getTag();
        }

        UserMySignData userMySignData = signData.get(pos);
        viewHolderPoint.nameText.setText(signData.get(pos).getUserName());
        // Keeps the minutes part of the time: " 09:05:30" is cut from the last space, which stays,
        // and then up to the last colon, giving " 09:05". A time without a space or a colon makes
        // substring throw, and a null time throws too.
        String time = signData.get(pos).getTime();
        time = time.substring(time.lastIndexOf(" "), time.length());
        String minuteTime = time.subSequence(0, time.lastIndexOf(":")).toString();
        viewHolderPoint.timeText.setText(minuteTime);
        // Every row uses the first record's avatar URL, not this row's own.
        ImageLoader.getInstance().displayImage(SignUtils.validHttpUrl(avatarUrl), viewHolderPoint.avatarImage
                , ((IzhuoBaseActivity) context).createImageOptions(avatarRadius, defaultAvatar));
        String address = signData.get(pos).getAddress();
        // A null or empty address is replaced by the test_sign_location string.
        if (TextUtils.isEmpty(address)) {
            address = context.getString(R.string.test_sign_location);
        }
        viewHolderPoint.addressText.setText(address);
        // SIGN_IN and SIGN_OUT share the card background; any other type gets the outside label
        // and background.
        int signType = userMySignData.getType();
        if (signType == SignConstants.SIGN_IN) {
            viewHolderPoint.signTypeText.setText(R.string.sign_in);
            viewHolderPoint.signTypeText.setBackgroundResource(R.drawable.shape_item_sign_card);
        } else if (signType == SignConstants.SIGN_OUT) {
            viewHolderPoint.signTypeText.setText(R.string.sign_out);
            viewHolderPoint.signTypeText.setBackgroundResource(R.drawable.shape_item_sign_card);
        } else {
            viewHolderPoint.signTypeText.setText(R.string.out_side);
            viewHolderPoint.signTypeText.setBackgroundResource(R.drawable.shape_item_sign_outside);
        }
        // A null remark throws here; only an exactly empty remark hides the block.
        if (signData.get(pos).getRemark().equals("")) {
            viewHolderPoint.remarkLayout.setVisibility(View.GONE);
        } else {
            viewHolderPoint.remarkLayout.setVisibility(View.VISIBLE);
            viewHolderPoint.remarkText.setText(signData.get(pos).getRemark());
        }

        // State 0 shows the abnormal icon; any other value shows the normal one.
        if (userMySignData.getState() == 0) {
            viewHolderPoint.locationIcon.setImageResource(R.drawable.sign_abnormal);
        } else {
            viewHolderPoint.locationIcon.setImageResource(R.drawable.sign_normal);
        }

        // Checked in order, so early or late wins over any remedy value; remedy 1, -1 and 2 pick
        // approval, refused and adopt, and anything else hides the label so a recycled row drops
        // its old text.
        if (userMySignData.getSignAbnormalState() == SignConstants.LEAVE_EARLY) {
            viewHolderPoint.extraText.setText(R.string.leave_early);
            viewHolderPoint.extraText.setVisibility(View.VISIBLE);
        } else if (userMySignData.getSignAbnormalState() == SignConstants.BE_LATE) {
            viewHolderPoint.extraText.setText(R.string.be_late);
            viewHolderPoint.extraText.setVisibility(View.VISIBLE);
        } else if (userMySignData.getRemedy() == 1) {
            viewHolderPoint.extraText.setVisibility(View.VISIBLE);
            viewHolderPoint.extraText.setText(R.string.label_add_sign_record_approval);
        } else if (userMySignData.getRemedy() == -1) {
            viewHolderPoint.extraText.setVisibility(View.VISIBLE);
            viewHolderPoint.extraText.setText(R.string.label_add_sign_record_refused);
        } else if (userMySignData.getRemedy() == 2) {
            viewHolderPoint.extraText.setVisibility(View.VISIBLE);
            viewHolderPoint.extraText.setText(R.string.label_add_sign_record_adopt);
        } else {
            viewHolderPoint.extraText.setVisibility(View.GONE);
        }

        final List<QiNiuImg> list = signData.get(pos).getPicList();

        // Null or empty picture lists hide the container; otherwise it is cleared first because a
        // recycled row still holds the last record's images.
        if (list == null || list.size() <= 0) {
            viewHolderPoint.picContainer.setVisibility(View.GONE);
        } else {
            viewHolderPoint.picContainer.setVisibility(View.VISIBLE);
            viewHolderPoint.picContainer.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                // Each picture gets its own params sized like imageParams; from the second picture on, a 5 dp gap is set.
                LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(imageParams.width, imageParams.height);
                if (i > 0) {
                    picParams.leftMargin = SignUtils.dpToPx(context, 5);//设置图片距离当前一张图片之间的间隔距离
                }

                ImageView zhanWeiImageView = new ImageView(context);//用于展示图片的一个ImageView控件
                zhanWeiImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);//设置图片的填充方式
                // The placeholder is shown at once, before the remote image arrives.
                zhanWeiImageView.setImageResource(R.drawable.sign_zhanwei);
                // New options are built for each picture, which also overwrites the imageOptions
                // field; they show sign_zhanwei for an empty URI and for a failed load.
                ImageLoader.getInstance().displayImage(SignUtils.validHttpUrl(signData.get(pos).getPicList().get(i).getUrl()), zhanWeiImageView,
                        buildImageOptions(0, R.drawable.sign_zhanwei, R.drawable.sign_zhanwei, R.drawable.sign_zhanwei));
                viewHolderPoint.picContainer.addView(zhanWeiImageView, picParams);//向外层容器中添加ImageView控件
                // The tag keeps the URL as stored, before validHttpUrl; the click handler reads it
                // back and sends it as the "img" extra to SignPictureActivity.
                zhanWeiImageView.setTag(signData.get(pos).getPicList().get(i).getUrl());
                zhanWeiImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(context, SignPictureActivity.class);
                        mIntent.putExtra("img", view.getTag().toString());
                        context.startActivity(mIntent);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Passing a null convertView always inflates a new row, and a null parent means the row has no
     * parent layout params.
     */
    public View getItemView(int position) {
        return getView(position, null, null);
    }

    public UserMySignData getItemData(int position) {
        return signData.get(position);
    }

    /**
     * A zero uri or failed id falls back to izhuo_img_user_def_avatar; the result fades in over
     * 100 ms, decodes as RGB_565 and is cached in memory and on disk.
     */
    public final DisplayImageOptions buildImageOptions(int corner, int loading, int uri, int failed) {
        if (uri == 0) uri = R.drawable.izhuo_img_user_def_avatar;
        if (failed == 0) failed = R.drawable.izhuo_img_user_def_avatar;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(uri)
                .showImageOnFail(failed)
                .displayer(new FadeInBitmapDisplayer(100))
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .build();
        return imageOptions;
    }

    /**
     * Views of one row, looked up once at inflation and kept in the row's tag.
     */
    static class ViewHolder {
        TextView nameText;
        TextView signTypeText;
        TextView addressText;
        LinearLayout picContainer;
        TextView remarkText;
        RelativeLayout remarkLayout;
        ImageView avatarImage;
        TextView timeText;
        TextView extraText;//批准状态
        ImageView locationIcon;
    }
}
