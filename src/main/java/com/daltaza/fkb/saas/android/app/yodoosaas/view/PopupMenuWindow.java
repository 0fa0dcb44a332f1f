/*
 * Builds a popup window whose content is a vertical layout of centred text rows, one per string
 * resource passed in, in that order. Each row's click listener captures its loop index, closes the
 * popup and then calls the subclass's onItemClick with that index. Subclasses turn the index into
 * an action; ReportSumitMenu maps 0 and 1 to enum values.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;

/**
 * A drop-down popup of text items; a click closes it and reports the item's index (from 0).
 */
abstract class PopupMenuWindow extends BasePopup {

    PopupMenuWindow(Context context, int... itemTextIds) {
        super(context);
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.view_popup_menu, null);
        // 12 density-independent pixels converted to pixels, for example 36 px at density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < itemTextIds.length; i++) {
            // The anonymous listener needs a final copy of i to capture, so each row keeps its own
            // index.
            final int index = i;
            TextView item = new TextView(context);
            item.setText(itemTextIds[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(0xFF333333);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    onItemClick(v, index);
                }
            });
            layout.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set (colour 0, fully transparent) so the popup can react to
        // touches outside it and close. Focusable lets it take key events such as back.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    abstract void onItemClick(View view, int index);
}
