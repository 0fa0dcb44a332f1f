/*
 * Binds system notification messages to RecyclerView rows that show a title, push time, content
 * and an optional picture. The adapter keeps the caller's list itself rather than a copy, so any
 * change to that list needs the matching notify call before it shows. Each view holder remembers
 * the position it was last bound to and reports that position to the click listener when its root
 * layout is tapped.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FkbSysMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;

import java.util.List;

/**
 * 系统通知适配器
 */
public class SysMessageAdapter extends RecyclerView.Adapter<SysMessageAdapter.SysMessageViewHolder> {

    private BaseActivity activity;
    private List<FkbSysMessage> messages;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnPositionClickListener listener;

    public SysMessageAdapter(BaseActivity activity, List<FkbSysMessage> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    public interface OnPositionClickListener {
        void onItemClick(int position);
    }

    public void setListener(OnPositionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SysMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but does not attach, because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_message_fkb, parent, false);
        SysMessageViewHolder holder = new SysMessageViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(SysMessageViewHolder holder, int position) {
        // Stores the position at bind time, which is the value onClick later reports.
        holder.position = position;
        FkbSysMessage message = messages.get(position);
        holder.titleText.setText(message.getTitle());
        holder.timeText.setText(message.getPushTime());
        holder.contentText.setText(message.getMsgContent());
        String picUrl = message.getPicUrl();

        // Only the last message shows the bottom line. With three messages, position 2 shows it
        // and positions 0 and 1 hide it.
        boolean isLastItem = position == messages.size() - 1;
        holder.bottomLine.setVisibility(isLastItem ? View.VISIBLE : View.GONE);
        // With a null or empty URL, the picture view is cleared.
        if (!TextUtils.isEmpty(picUrl)) {
            AvatarLoader.loadImage(activity,picUrl,holder.picImage, R.drawable.img_load);
        } else {
            holder.picImage.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * This is an inner class rather than a static one, so each holder reads the adapter's current
     * listener field when it is clicked.
     */
    class SysMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout rootLayout;
        TextView titleText;
        TextView timeText;
        ImageView picImage;
        TextView contentText;
        View bottomLine;
        int position;

        public SysMessageViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.view_root);
            titleText = (TextView) view.findViewById(R.id.tv_item_msg_fkb_title);
            timeText = (TextView) view.findViewById(R.id.tv_item_msg_fkb_time);
            picImage = (ImageView) view.findViewById(R.id.img_item_msg_fkb);
            contentText = (TextView) view.findViewById(R.id.tv_item_msg_fkb_content);
            bottomLine = view.findViewById(R.id.view_buttom);

            // Only taps on the root layout are reported.
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }
}
