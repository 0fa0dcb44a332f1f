/*
 * Shows a bottom list dialog of strings in which the user taps one entry and confirms it. The
 * adapter highlights the tapped row by marking its text view selected, while selectedIndex keeps
 * the same position for the confirm button, which passes the index and its string to the
 * ChooseListener. The constructor can preselect the first entry equal to a given name; otherwise
 * the first entry is both highlighted and reported. Both buttons close the dialog.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;

import java.util.List;

/**
 * 自定义列表选择对话框
 */
public class VehicleChooseDialog2 extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Shares the same list object as items, so both see the same entries.
     */
    private VehicleAdapter2 adapter;
    private ListView listView;
    /**
     * This is the index reported on confirm. It changes on an item tap and with the constructor's
     * preselection, matching the adapter highlight.
     */
    private int selectedIndex = 0;
    private List<String> items;
    private VehicleChooseDialog2.ChooseListener chooseListener;

    public void setChooseListener(VehicleChooseDialog2.ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    /**
     * items must not be null, because the adapter reads its size when the list is drawn.
     */
    public VehicleChooseDialog2(Context context, List<String> items, String selectItemName) {
        super(context, R.style.bottom_menu);
        this.items = items;
        setContentView(R.layout.view_vehicle_choose_dialog);


        Button btnSure = (Button) findViewById(R.id.btn_sure);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_vehicle);
        adapter = new VehicleAdapter2(context, this.items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Only the first equal entry is preselected: for ["A", "B", "B"] and "B", both the adapter
        // and selectedIndex become 1. With no match or an empty name, both stay at 0.
        if (!TextUtils.isEmpty(selectItemName)) {
            for (int i = 0; i < this.items.size(); i++) {
                String item = this.items.get(i);
                if (selectItemName.equals(item)) {
                    adapter.setSelectedPosition(i);
                    selectedIndex = i;
                    break;
                }
            }
        }
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // dismiss runs first for every button, so the listener is called after the dialog has been
        // asked to close.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_cancel:
            default:
                break;
            case R.id.btn_sure:
                if (chooseListener != null && selectedIndex < this.items.size()) {
                    // With an empty list there is no item to report.
                    chooseListener.onChoose(selectedIndex, this.items.get(selectedIndex));
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter and selectedIndex are updated together so the highlight and the reported
        // index agree; the adapter refreshes its rows itself.
        adapter.setSelectedPosition(position);
        this.selectedIndex = position;
    }

    /**
     * Binds each string to a row and marks one position as selected.
     */
    public class VehicleAdapter2 extends BaseAdapter {
        private Context context;
        private List<String> items;
        private int selectedPosition;

        public VehicleAdapter2(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; selection goes by position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                // getContext() here is the enclosing dialog's, not the adapter's context field.
                view = View.inflate(getContext(), R.layout.item_vehicle, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // The icon is hidden on every bind, including on reused rows.
            holder.iconView.setVisibility(View.GONE);
            String item = items.get(position);
            holder.nameView.setText(item);
            // Set on every bind so that a recycled row does not keep an earlier highlight.
            holder.nameView.setSelected(position == this.selectedPosition);
            return view;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Stored as the row's tag so that reused rows skip the view lookups.
     */
    class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }

    /**
     * Receives the confirmed position and the string at that position.
     */
    public interface ChooseListener {
        void onChoose(int position, String name);
    }
}
