/*
 * Bottom action sheet that subclasses fill with addOption, usually in their constructors. Options
 * are numbered from 1 in the order added; a click dismisses the sheet and then calls onOption with
 * that number, while the cancel button only cancels and never reaches onOption. show(View) records
 * the anchor that subclasses pass on to their listeners; the plain show() keeps the previous
 * anchor, or null if none was ever set.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;

/**
 * Bottom action sheet: an optional title, options numbered from 1, and a cancel button. The
 * menus of this package build on it.
 */
abstract class MenuSheet extends Dialog {

    private final TextView titleText;
    private final LinearLayout optionLayout;
    /** The view the sheet was last shown for. */
    View anchor;

    MenuSheet(Context context) {
        super(context, R.style.widget_dialog);
        setContentView(R.layout.view_menu_sheet);
        titleText = (TextView) findViewById(R.id.tv_sheet_title);
        optionLayout = (LinearLayout) findViewById(R.id.ll_sheet_options);
        findViewById(R.id.btn_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * The anchor stays set after the sheet closes, until the next show(View).
     */
    public void show(View anchor) {
        this.anchor = anchor;
        show();
    }

    /** Called after the sheet closes on a click of option {@code which} (from 1). */
    abstract void onOption(int which);

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    TextView addOption(CharSequence text) {
        // The number is fixed when the option is added: the first gets 1, the second 2. It counts
        // every child of the option layout, so that layout must hold only options.
        final int which = optionLayout.getChildCount() + 1;
        TextView option = new TextView(getContext());
        option.setText(text);
        option.setGravity(Gravity.CENTER);
        option.setTextColor(0xFF333333);
        option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 50 dp in pixels: at density 2.0 this gives 100; the cast truncates any fraction.
        option.setMinHeight((int) (50 * getContext().getResources().getDisplayMetrics().density));
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before onOption, so a subclass's listener runs with the
                // sheet already closing.
                dismiss();
                onOption(which);
            }
        });
        optionLayout.addView(option, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return option;
    }

    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and bottom gravity are set again on every show, so the sheet always sits at
        // the bottom edge.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        super.show();
    }
}
