/*
 * Supplies a grid of expression images in which each item is a name string. The
 * "delete_expression" name is loaded directly as a drawable resource. Every other name is resolved
 * by reading the SmileUtils field with that name and finding the first emoticon pattern that
 * matches its value. Taps on an image are forwarded to an optional AdapterView listener.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChatActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.SmileUtils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 表情适配器
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    /**
     * When this is null, taps do nothing. When it is set, it is called with a null parent and a
     * null view, so it must rely only on the position and id.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_row_expression, null);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        // The adapter's context must be a BaseActivity or this cast throws. The activity supplies
        // the screen width and the resources.
        BaseActivity activity = (BaseActivity) getContext();
        //按照屏幕宽度设计格子宽高
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(activity.screenWidth / ChatActivity.smileColumns,
                activity.screenWidth / ChatActivity.smileColumns);
        // Each cell is square with side screenWidth / smileColumns in integer pixels. For example,
        // a width of 1080 with 7 columns gives 154 by 154.
        imageView.setLayoutParams(params);
        String filename = getItem(position);
        if (filename.equals("delete_expression")) { // 删除文钮
            // The name is looked up as a drawable in the app's own package.
            imageView.setImageResource(activity.getResources().getIdentifier(filename, "drawable", activity.getPackageName()));
        } else {
            try {
                //通过反射获取本地表情
                for (Pattern pattern : SmileUtils.emoticons.keySet()) {
                    // Reads the public static field of SmileUtils named by filename and tests each
                    // pattern against its string value. The first match sets the image. If nothing
                    // matches or the field is missing, the image is left unchanged, and any
                    // exception is only printed.
                    if (pattern.matcher((String) Class.forName("com.daltaza.fkb.saas.android.app.yodoosaas.util.SmileUtils")
                            .getField(filename).get(null)).find()) {
                        imageView.setImageResource(SmileUtils.emoticons.get(pattern));
                        break;
                    }
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The final position captured when the view was bound is reported, along with
                    // ArrayAdapter's id for it.
                    itemClickListener.onItemClick(null, null, position, getItemId(position));
                }

            }
        });
        return convertView;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
