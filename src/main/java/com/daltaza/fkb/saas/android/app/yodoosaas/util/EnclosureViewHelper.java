package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;

import java.util.List;

/**
 * Rows of non-image attachments (icon and name) in a container.
 */
public class EnclosureViewHelper {

    public interface OnEnclosureClickListener {
        /**
         * @param index position of the attachment in the list that was shown
         */
        void onClick(View v, int index);
    }

    /**
     * Rebuilds the container's rows. A read-only row reports a tap on itself (to open the file);
     * an editable row shows a delete button and reports a tap on that (to remove the file).
     */
    public static void showEnclosures(Context context, List<String> files, LinearLayout container, boolean readOnly,
                                      final OnEnclosureClickListener listener) {
        container.removeAllViews();
        for (int i = 0; i < files.size(); i++) {
            View row = View.inflate(context, R.layout.item_enclosure, null);
            String name = FileTypeUtil.getFileName(files.get(i));
            ((ImageView) row.findViewById(R.id.iv_icon)).setImageResource(FileUtil.getIconResId(name));
            ((TextView) row.findViewById(R.id.tv_name)).setText(name);
            View deleteView = row.findViewById(R.id.iv_delete);
            deleteView.setVisibility(readOnly ? View.GONE : View.VISIBLE);
            final int index = i;
            (readOnly ? row : deleteView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v, index);
                    }
                }
            });
            container.addView(row);
        }
    }
}
