package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;

import java.util.Calendar;
import java.util.Date;

/**
 * Bottom dialog picking a date, a time, both, a week or a month. The pick goes to the
 * {@link OnDateSetListener}; a week runs Monday to Sunday.
 */
public class DateTimeDialog extends Dialog implements View.OnClickListener {

    public enum DateTimeType {
        DATE, TIME, DATE_TIME, WEEK, MONTH
    }

    public interface OnDateSetListener {
        /**
         * @param date     the picked date and time; the first day of a picked week or month
         * @param endDate  the last day of a picked week or month; otherwise the same as date
         * @param dateText date as yyyy-MM-dd
         * @param timeText time as HH:mm
         */
        void onDateSet(DatePicker view, Date date, Date endDate, String dateText, String timeText);
    }

    private final TextView titleText;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private DateTimeType type;
    private Date date;
    private OnDateSetListener listener;

    public DateTimeDialog(Context context) {
        super(context, R.style.widget_dialog);
        setContentView(R.layout.view_date_time_dialog);
        titleText = (TextView) findViewById(R.id.tv_date_title);
        datePicker = (DatePicker) findViewById(R.id.dp_date);
        timePicker = (TimePicker) findViewById(R.id.tp_time);
        timePicker.setIs24HourView(true);
        findViewById(R.id.btn_date_cancel).setOnClickListener(this);
        findViewById(R.id.btn_date_sure).setOnClickListener(this);
        setDateTimeType(DateTimeType.DATE_TIME);
        initDate();
    }

    @Override
    public void setTitle(int titleId) {
        titleText.setText(titleId);
    }

    public void setDateTimeType(DateTimeType type) {
        this.type = type;
        datePicker.setVisibility(type == DateTimeType.TIME ? View.GONE : View.VISIBLE);
        timePicker.setVisibility(type == DateTimeType.TIME || type == DateTimeType.DATE_TIME ? View.VISIBLE : View.GONE);
        View daySpinner = datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        if (daySpinner != null) {
            daySpinner.setVisibility(type == DateTimeType.MONTH ? View.GONE : View.VISIBLE);
        }
    }

    /** Shows the given date in the pickers; null shows the current time. */
    public void setDate(Date date) {
        this.date = date == null ? new Date() : date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.date);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /** Resets the pickers to the current time. */
    public void initDate() {
        setDate(null);
    }

    /** The date shown, which after a pick is the picked one. */
    public Date getDate() {
        return date;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        super.show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() != R.id.btn_date_sure) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (type != DateTimeType.TIME) {
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        boolean withTime = type == DateTimeType.TIME || type == DateTimeType.DATE_TIME;
        calendar.set(Calendar.HOUR_OF_DAY, withTime ? timePicker.getCurrentHour() : 0);
        calendar.set(Calendar.MINUTE, withTime ? timePicker.getCurrentMinute() : 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (type == DateTimeType.WEEK) {
            // Back to Monday: DAY_OF_WEEK counts from Sunday = 1.
            calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        } else if (type == DateTimeType.MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        date = calendar.getTime();
        if (type == DateTimeType.WEEK) {
            calendar.add(Calendar.DAY_OF_MONTH, 6);
        } else if (type == DateTimeType.MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        if (listener != null) {
            listener.onDateSet(datePicker, date, calendar.getTime(),
                    CommonConstants.dateFormat.format(date), CommonConstants.timeFormat.format(date));
        }
    }
}
