/*
 * A dialog listing strings, optionally with an "all" row, icons and a search field. The items are
 * kept as a list, and the shown list maps each visible row to an item position, or to -1 for
 * "all". filter rebuilds that list whenever the items, the "all" setting or the search text
 * change, and the inner adapter draws rows through it. A row click converts the row back to a
 * position, stores it as selected, optionally dismisses the dialog, then reports the position.
 * Placement and width are applied in show, so setMenuPosition must be called before show.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltaza.fkb.saas.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A menu listing text items, at the bottom of the screen or in its centre. Picking an item
 * selects it and reports its position (in the item list) to the listener.
 */
public class SelectListMenu extends Dialog implements AdapterView.OnItemClickListener, TextWatcher {

    public enum MenuPosition {
        BOTTOM, CENTER
    }

    public interface OnMenuItemSelectedListener {
        /** position is the index in the items; -1 is the "all" option. */
        void onMenuItemSelected(SelectListMenu menu, int position);
    }

    private final View titleView, cancelView;
    private final EditText searchEdit;
    private final ItemAdapter adapter = new ItemAdapter();
    private List<String> items = new ArrayList<>();
    private List<String> icons;
    /** Positions of the rows shown, after the search filter; -1 is the "all" option. */
    private final List<Integer> shown = new ArrayList<>();
    private MenuPosition menuPosition = MenuPosition.BOTTOM;
    private OnMenuItemSelectedListener listener;
    /**
     * -2 means nothing is selected. The sentinel sits below -1 because -1 is taken by the "all"
     * row.
     */
    private int selected = -2;
    /**
     * dismissOnSelect is the only flag on by default; the other flags start off.
     */
    private boolean singleChoice, dismissOnSelect = true, showAllOption, showIcons;

    public SelectListMenu(Context context) {
        super(context, R.style.widget_dialog);
        setContentView(R.layout.view_select_list_menu);
        titleView = findViewById(R.id.tv_menu_title);
        cancelView = findViewById(R.id.btn_menu_cancel);
        searchEdit = (EditText) findViewById(R.id.et_menu_search);
        ListView listView = (ListView) findViewById(R.id.lv_menu);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(this);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void setItems(int arrayId) {
        setItems(getContext().getResources().getStringArray(arrayId));
    }

    public void setItems(String[] items) {
        setItems(Arrays.asList(items));
    }

    public void setItems(List<String> items) {
        setItems(items, null);
    }

    /** Items with the URL of an icon each, shown when {@link #setShowIcons(boolean)} is on. */
    public void setItems(List<String> items, List<String> iconUrls) {
        // A copy is kept, so later changes to the caller's list do not show until setItems is
        // called again. The icon list is kept as given and indexed by the same positions.
        this.items = new ArrayList<>(items);
        icons = iconUrls;
        // A new item list clears the selection, because old positions may now point at other
        // items.
        selected = -2;
        // filter reads the current search text, so a search typed earlier still applies to the new
        // items.
        filter();
    }

    public String getItem(int position) {
        // Any negative position maps to the "all" label. Positions past the end throw from
        // List.get.
        return position < 0 ? getContext().getString(R.string.lable_menu_all) : items.get(position);
    }

    /** Marks the item at position as the selected one. */
    public void setSelected(int position) {
        selected = position;
        // Redraws the rows so the check mark moves; the listener is not called here.
        adapter.notifyDataSetChanged();
    }

    /** The position of the selected item (as given to setSelected or reported to the listener). */
    public int getSelectedPosition() {
        return selected;
    }

    /** The text of the selected item, or null before anything is selected. */
    public String getSelectedText() {
        // -1 gives the "all" label, and -2 (nothing selected) gives null.
        return selected < -1 ? null : getItem(selected);
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setMenuPosition(MenuPosition menuPosition) {
        this.menuPosition = menuPosition;
    }

    /** Whether the selected item is shown checked. */
    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public void setDismissOnSelect(boolean dismissOnSelect) {
        this.dismissOnSelect = dismissOnSelect;
    }

    /** Whether an "all" option heads the items. */
    public void setShowAllOption(boolean showAllOption) {
        this.showAllOption = showAllOption;
        // Refiltering adds or removes the leading -1 row at once.
        filter();
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
    }

    /** Whether a search field filters the items. */
    public void setSearchEnabled(boolean enabled) {
        // Hiding the field does not clear its text, so a filter typed earlier stays in force.
        searchEdit.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCancelVisible(boolean visible) {
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        boolean bottom = menuPosition == MenuPosition.BOTTOM;
        // Centred menus take four fifths of the screen width in pixels, for example 864 px on a
        // 1080 px screen. Bottom menus span the full width.
        lp.width = bottom ? ViewGroup.LayoutParams.MATCH_PARENT : getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5;
        lp.gravity = bottom ? Gravity.BOTTOM : Gravity.CENTER;
        // The attributes are applied before super.show, so each show picks up the latest
        // setMenuPosition.
        window.setAttributes(lp);
        super.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
        // The row indexes the visible list, which after filtering differs from the item position.
        // With items red, green and blue, and a search for "bl", the shown list is [2], so row 0
        // selects position 2.
        setSelected(shown.get(row));
        // The dialog is dismissed before the listener runs.
        if (dismissOnSelect) {
            dismiss();
        }
        if (listener != null) {
            listener.onMenuItemSelected(this, selected);
        }
    }

    private void filter() {
        // The search text is trimmed. An empty key matches every item because contains("") is
        // true.
        String key = searchEdit.getText().toString().trim();
        shown.clear();
        // The "all" row is shown only while no search text is entered.
        if (showAllOption && key.isEmpty()) {
            shown.add(-1);
        }
        for (int i = 0; i < items.size(); i++) {
            // Matching is a case-sensitive substring test.
            if (items.get(i).contains(key)) {
                shown.add(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit of the search field refilters; the other two TextWatcher callbacks are
        // unused.
        filter();
    }

    /**
     * Adapter whose rows are the shown list. Each row's text comes from the outer getItem through
     * the row's position.
     */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public String getItem(int row) {
            return SelectListMenu.this.getItem(shown.get(row));
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view property is set again below, including clearing the
            // check mark and hiding the icon.
            View view = convertView != null ? convertView : View.inflate(getContext(), R.layout.view_select_list_item, null);
            int position = shown.get(row);
            CheckedTextView textView = (CheckedTextView) view.findViewById(R.id.tv_item_text);
            textView.setText(getItem(row));
            // A null drawable, not resource 0: AppCompat's CheckedTextView looks every id up.
            textView.setCheckMarkDrawable(singleChoice && position == selected
                    ? ContextCompat.getDrawable(getContext(), android.R.drawable.checkbox_on_background) : null);
            ImageView iconView = (ImageView) view.findViewById(R.id.iv_item_icon);
            // The icon shows only when icons are on, an icon list is present and the position is
            // inside that list. The "all" row (-1) and items past the icon list's end get no icon.
            boolean hasIcon = showIcons && icons != null && position >= 0 && position < icons.size();
            iconView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
            if (hasIcon) {
                // The image loader fetches the URL into this view.
                ImageLoader.getInstance().displayImage(icons.get(position), iconView);
            }
            return view;
        }
    }
}
