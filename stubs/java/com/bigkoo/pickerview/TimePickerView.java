// Stand-in for Android-PickerView 2.x TimePickerView (com.bigkoo.pickerview), which no registry
// serves: a dialog with number wheels for a date (YEAR_MONTH_DAY) or a time of day (HOURS_MINS).
// show() opens it and returns; the chosen date reaches the listener later, on the UI thread, when
// the user presses OK.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    public enum Type { YEAR_MONTH_DAY, HOURS_MINS }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Dialog dialog;
    private final int[] fields;
    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker[] wheels;
    private String title;
    private boolean cyclic = true;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        // Unlike the library's 2.x picker, which lays its own wheel views over the activity's
        // content, this stub shows a platform Dialog built from NumberPicker widgets.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fields = type == Type.HOURS_MINS ? new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE}
                : new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH};
        wheels = new NumberPicker[fields.length];
    }

    public void setTime(Date date) {
        calendar.setTime(date);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        Context context = dialog.getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        root.addView(row);
        for (int i = 0; i < fields.length; i++) {
            final int field = fields[i];
            wheels[i] = new NumberPicker(context);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                    select(field, newValue);
                }
            });
            row.addView(wheels[i]);
        }
        refresh();
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        root.addView(buttons);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttons.addView(cancel);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onTimeSelect(calendar.getTime());
                }
            }
        });
        buttons.addView(ok);
        dialog.setContentView(root);
        dialog.show();
    }

    /** Sets a wheel's field; a day past the end of a newly chosen month becomes its last day. */
    private void select(int field, int value) {
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(field, field == Calendar.MONTH ? value - 1 : value);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            refresh();
        } else {
            calendar.set(field, value);
        }
    }

    private void refresh() {
        for (int i = 0; i < fields.length; i++) {
            int field = fields[i];
            int offset = field == Calendar.MONTH ? 1 : 0;
            wheels[i].setMinValue(field == Calendar.YEAR ? 1900 : calendar.getActualMinimum(field) + offset);
            wheels[i].setMaxValue(field == Calendar.YEAR ? 2100 : calendar.getActualMaximum(field) + offset);
            wheels[i].setValue(calendar.get(field) + offset);
            wheels[i].setWrapSelectorWheel(cyclic);
        }
    }
}
