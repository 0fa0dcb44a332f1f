// Stand-in for the obfuscated spelling of Android-PickerView's TimePickerView (com.bigkoo.pickerview),
// which no registry serves: b_2 is its Type and a_3 its OnTimeSelectListener; a(Date) is setTime,
// a(String) setTitle and a(a_3) setOnTimeSelectListener.
package com.bigkoo.pickerview;

import android.content.Context;

import java.util.Date;

public class a_2 extends TimePickerView {
    public enum b_2 { HOURS_MINS, YEAR_MONTH_DAY }

    public interface a_3 {
        void a(Date date);
    }

    public a_2(Context context, b_2 type) {
        super(context, Type.valueOf(type.name()));
    }

    public void a(Date date) {
        setTime(date);
    }

    public void a(String title) {
        setTitle(title);
    }

    public void a(final a_3 listener) {
        setOnTimeSelectListener(new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                listener.a(date);
            }
        });
    }
}
