/*
 * Binds a list of WorkItems to a RecyclerView in three row kinds chosen by each item's style
 * value: label rows, first rows and other rows. setItems copies the list and redraws;
 * onBindViewHolder then sets name, icon, unread badge and click handling per row kind. The badge
 * depends on the flags stored by setUnreadFlags and setShowFlags, which do not redraw, so they
 * apply from the next bind; set them before setItems or call notifyDataSetChanged afterwards.
 * Clicks on first and other rows are passed to the listener if one is set.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkItem;

import java.util.ArrayList;
import java.util.List;

public class WorkAdapter extends RecyclerView.Adapter {
    /**
     * Badge switches for items of type 287, 319 and 303, set together by setUnreadFlags.
     */
    private boolean showUnreadType287;
    private boolean showUnreadType319;
    private boolean showUnreadType303;

    private List<WorkItem> items = new ArrayList<>();
    private Context context;

    /**
     * showFirstFlag gates the badge on first rows of type 2639; showOtherFlag also turns on the
     * badge for type 287.
     */
    private boolean showFirstFlag, showOtherFlag;

    private OnItemClickListener listener;


    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen; a null argument throws at addAll.
     */
    public void setItems(List<WorkItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's style, so it must be 257, 258 or 259 for onCreateViewHolder
        // to build a holder.
        return items.get(position).getItemStyle();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 257: // label row
                view = View.inflate(parent.getContext(), R.layout.adapter_work_item_label, null);
                holder = new LabelViewHolder(view);
                break;
            case 258: // first row
                view = View.inflate(parent.getContext(), R.layout.adapter_work_item_first, null);
                holder = new FirstViewHolder(view);
                break;
            case 259: // other rows
                view = View.inflate(parent.getContext(), R.layout.item_work_adapter, null);
                holder = new WorkViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WorkItem item = items.get(position);
        // The holder class mirrors the view type chosen in onCreateViewHolder.
        if (holder instanceof LabelViewHolder) {
            ((LabelViewHolder) holder).labelText.setText(item.getName());
        } else if (holder instanceof FirstViewHolder) {
            FirstViewHolder firstHolder = (FirstViewHolder) holder;
            firstHolder.nameText.setText(item.getName());
            int resId = item.getIcon();
            // An icon of 0 means no resource, so the image is hidden rather than left showing a
            // recycled icon.
            if (resId != 0) {
                firstHolder.topIcon.setVisibility(View.VISIBLE);
                firstHolder.topIcon.setImageResource(resId);
            } else {
                firstHolder.topIcon.setVisibility(View.GONE);
            }
            //常用审批部分
            if (showFirstFlag && item.getType() == 2639) {
                //控制未读数量显示
                firstHolder.unreadText.setVisibility(View.VISIBLE);
            } else {
                // Any type but 2639, or showFirstFlag false, hides the badge, which also clears it
                // on a recycled holder.
                firstHolder.unreadText.setVisibility(View.GONE);
            }
            // The listener is read at click time, so one set after binding still receives clicks;
            // the item passed is the one bound here.
            firstHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        } else if (holder instanceof WorkViewHolder) {
            WorkViewHolder workHolder = (WorkViewHolder) holder;
            workHolder.nameText.setText(item.getName());
            int resId = item.getIcon();
            if (resId != 0) {
                workHolder.iconView.setVisibility(View.VISIBLE);
                workHolder.iconView.setImageResource(resId);
            } else {
                workHolder.iconView.setVisibility(View.GONE);
            }
            // Types listed in isTypeWithFlag hide the bottom white spacer; all other types show
            // it.
            boolean typeWithFlag = isTypeWithFlag(item);
            workHolder.bottomWhiteView.setVisibility(typeWithFlag ? View.GONE : View.VISIBLE);
            // Type 287 shows the badge when either flag is on, e.g. showOtherFlag true with
            // showUnreadType287 false still shows it; 319 and 303 follow only their own flag.
            if (item.getType() == 287) {
                workHolder.unreadText.setVisibility(showOtherFlag || showUnreadType287 ? View.VISIBLE
                        : View.GONE);
            } else if (item.getType() == 319) {
                workHolder.unreadText.setVisibility(showUnreadType319 ? View.VISIBLE
                        : View.GONE);
            } else if (item.getType() == 303) {
                workHolder.unreadText.setVisibility(showUnreadType303 ? View.VISIBLE
                        : View.GONE);
            } else {
                // Other types always hide the badge.
                workHolder.unreadText.setVisibility(View.GONE);
            }
            workHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }

    /**
     * Stores flags only; nothing is redrawn until the next bind.
     */
    public void setUnreadFlags(boolean showUnreadType287, boolean showUnreadType319, boolean showUnreadType303) {
        this.showUnreadType287 = showUnreadType287;
        this.showUnreadType319 = showUnreadType319;
        this.showUnreadType303 = showUnreadType303;
    }

    public void setShowFlags(boolean showFirstFlag, boolean showOtherFlag) {
        this.showFirstFlag = showFirstFlag;
        this.showOtherFlag = showOtherFlag;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id; RecyclerView uses it only when stable ids are turned on.
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(WorkItem item);
    }

    public WorkAdapter(Context context) {
        this.context = context;
    }

    public class WorkViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private View topWhiteView, bottomWhiteView;
        private TextView nameText;
        private ImageView iconView;
        private TextView unreadText;

        public WorkViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rela_root);
            topWhiteView = itemView.findViewById(R.id.view_white_top);
            bottomWhiteView = itemView.findViewById(R.id.view_white_buttom);
            nameText = (TextView) itemView.findViewById(R.id.tv_work);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            unreadText = (TextView) itemView.findViewById(R.id.unread_msg_number);
        }


    }

    public class FirstViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutItem;
        private ImageView topIcon;
        private TextView nameText;
        private TextView unreadText;

        public FirstViewHolder(View itemView) {
            super(itemView);
            layoutItem = (LinearLayout) itemView.findViewById(R.id.lay_item);
            topIcon = (ImageView) itemView.findViewById(R.id.img_top_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            unreadText = (TextView) itemView.findViewById(R.id.unread_approve_number);

        }
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        private TextView labelText;

        public LabelViewHolder(View itemView) {
            super(itemView);
            labelText = (TextView) itemView.findViewById(R.id.tv_label);
        }
    }

    /**
     * Returns false for null and true only for the eight types listed, which include the three
     * badge types 287, 303 and 319.
     */
    private boolean isTypeWithFlag(WorkItem workItem) {
        if (workItem == null) {
            return false;
        }

        if (workItem.getType() == 431
                || workItem.getType() == 463
                || workItem.getType() == 479
                || workItem.getType() == 495
                || workItem.getType() == 271
                || workItem.getType() == 287
                || workItem.getType() == 303
                || workItem.getType() == 319
                ) {
            return true;
        }
        return false;
    }
}
