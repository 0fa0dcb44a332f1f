/*
 * Binds each FkbSysMessage into an item_message_fkb row. Every field and visibility is reset on
 * each call, so a recycled view never keeps the previous message's look. The picture is fetched
 * only when a URL exists. A bottom spacer appears only under the last row.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FkbSysMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;

/**
 * Rows of the system messages: title (bold while unread), time, text and picture.
 */
public class MessageSysAdapter extends ArrayAdapter<FkbSysMessage> {

    private final BaseActivity activity;

    public MessageSysAdapter(BaseActivity activity) {
        super(activity, R.layout.item_message_fkb);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_message_fkb, null);
        }
        FkbSysMessage message = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.tv_item_msg_fkb_title);
        title.setText(message.getTitle());
        // Status 0 gets bold and every other value gets normal; both branches are set because the
        // view may be reused.
        title.setTypeface(null, message.getStatus() == 0 ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) convertView.findViewById(R.id.tv_item_msg_fkb_time)).setText(message.getPushTime());
        ((TextView) convertView.findViewById(R.id.tv_item_msg_fkb_content)).setText(message.getMsgContent());
        ImageView picture = (ImageView) convertView.findViewById(R.id.img_item_msg_fkb);
        // Hidden for a null or empty URL, which also skips the load below.
        picture.setVisibility(TextUtils.isEmpty(message.getPicUrl()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(message.getPicUrl())) {
            AvatarLoader.loadImage(activity, message.getPicUrl(), picture, R.drawable.img_load);
        }
        // With 5 messages, only position 4 shows view_buttom.
        convertView.findViewById(R.id.view_buttom).setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
