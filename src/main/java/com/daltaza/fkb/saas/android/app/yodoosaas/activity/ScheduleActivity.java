/*
 * Shows a month calendar as a swipeable pager inside the header of a schedule list, and lists the
 * schedules of the selected day below it. Page 12 stands for the current month, and other pages
 * are offset from it. Each page change recomputes year and month, relabels the header, stores a
 * yyyyMM key in currentMonthKey and reloads through onRefresh. onRefresh starts two requests: one
 * whose reply toggles statusView, and one for the month whose callbacks end in updateEmptyView,
 * which reads the shared ScheduleCache by month key and day. Fields such as monthAdapter, dayList
 * and scheduleList are shared by createMonthView, the pager callbacks and the today button, so
 * whichever ran last decides what they hold.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ScheduleAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.calendar.CalendarDateUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.calendar.CalendarDay;
import com.daltaza.fkb.saas.android.app.yodoosaas.calendar.CalendarHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.calendar.CalendarItemClickListener;
import com.daltaza.fkb.saas.android.app.yodoosaas.calendar.CalendarMonthAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.calendar.CalendarPagerAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.MySchedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ScheduleNavigator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, HttpRequest.ResponseCallback, CalendarMonthAdapter.OnMonthDataListener {

    private CalendarPagerAdapter calendarPagerAdapter;

    private ViewPager calendarPager;

    private View calendarHeaderView;
    private TextView yearMonthLabel;
    private ImageButton prevMonthButton;
    private ImageButton nextMonthButton;
    private ListView scheduleListView;
    private GridView currentMonthGridView;
    private GridView newMonthGridView;
    private SwipeRefreshLayout refreshLayout;
    private ScheduleAdapter scheduleAdapter;
    @FieldIndex(index = R.id.iv_status)
    private View statusView;

    private List<CalendarDay> dayList;
    private CalendarMonthAdapter monthAdapter;

    /**
     * Days of the most recently built month; initData, createMonthView and the today button each
     * overwrite it.
     */
    private List<CalendarDay> scheduleList;

    // Page 12 of the pager holds the current month
    private int currentPageIndex = 12;

    /**
     * Day of month from CalendarDateUtils.getDay(); setTodayIndex and the today button can change
     * it later, unlike todayIndexCopy.
     */
    private int todayIndex;
    /**
     * Snapshot of todayIndex taken in initData, used by onPageScrollStateChanged to mark today
     * when page 12 is shown again.
     */
    private int todayIndexCopy;
    private int todayMonth;
    private int todayYear;

    private View noneScheduleView;

    /**
     * Position in dayList of the picked day, stored by updateEmptyView and read by
     * getSelectedTime; -1 is treated as no selection.
     */
    private int selectedDayIndex;

    /**
     * Month as yyyyMM from formatMonthKey; used both to request schedules and as the key into the
     * schedule cache.
     */
    public String currentMonthKey;

    /**
     * Reply to the month request made in loadSchedulesForMonth; the data is cast to a list of
     * MySchedule.
     */
    @Override
    public void onSuccess(Object data) {
        List<MySchedule> schedules = (List<MySchedule>) data;
        onScheduleLoaded(schedules);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        calendarPagerAdapter = new CalendarPagerAdapter(this);
        scheduleAdapter = new ScheduleAdapter(context);

        // The calendar is inflated as a standalone view so it can become the list header and
        // scroll away with the schedules.
        calendarHeaderView = View.inflate(context, R.layout.view_calendar, null);
        calendarPager = (ViewPager) calendarHeaderView.findViewById(R.id.viewpager);
        yearMonthLabel = (TextView) calendarHeaderView.findViewById(R.id.main_year_month);
        prevMonthButton = (ImageButton) calendarHeaderView.findViewById(R.id.ib_left);
        nextMonthButton = (ImageButton) calendarHeaderView.findViewById(R.id.ib_right);

        scheduleListView = (ListView) findViewById(R.id.lv_report);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_schedule);
        noneScheduleView = findViewById(R.id.none_schedule);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_my_schedule);
        setBackText(R.string.back);
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.btn_plus);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Added as a non-selectable header before setAdapter, since older ListView versions accept
        // headers only before an adapter is set.
        scheduleListView.addHeaderView(calendarHeaderView, null, false);
        // Avatars are shown only when this instance is a UserScheduleActivity.
        scheduleAdapter.setShowAvatar(this instanceof UserScheduleActivity);
        scheduleListView.setAdapter(scheduleAdapter);

        calendarPager.setAdapter(calendarPagerAdapter);
        // Page 12 is the current month; the prev and next buttons step one page either way from
        // it.
        calendarPager.setCurrentItem(currentPageIndex);

        todayYear = CalendarDateUtils.getYear();
        todayMonth = CalendarDateUtils.getMonth();
        todayIndex = CalendarDateUtils.getDay();

        todayIndexCopy = todayIndex;

        // This key from CalendarDateUtils.getMonthKey is only for getMonthDays; the request and
        // cache key is built separately by formatMonthKey.
        String monthKey = CalendarDateUtils.getMonthKey(todayYear, todayMonth);

        // If the month's days cannot be built, the activity is closed and scheduleList keeps its
        // earlier value.
        try {
            scheduleList = CalendarDateUtils.getMonthDays(this, monthKey, todayMonth);
        } catch (Exception e) {
            e.printStackTrace();

            finish();
        }

        updateYearMonthLabel(todayYear, todayMonth);

        currentMonthKey = formatMonthKey(todayYear, todayMonth);

        // Starts the first load for the current month.
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        calendarPager.setOnPageChangeListener(this);
        prevMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
        scheduleListView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        scheduleListView.setOnScrollListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Work is done only once swiping has settled, so the visible page is final.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Finds the page's grid by a view id equal to its page index.
            currentMonthGridView = (GridView) calendarPager.findViewById(currentPageIndex);

            if (currentMonthGridView != null) {
                monthAdapter = (CalendarMonthAdapter) currentMonthGridView.getAdapter();
                monthAdapter.setMonthKey(currentMonthKey);

                dayList = monthAdapter.getDays();

                int todIdx = -1;

                // Today is marked only on page 12; every other page gets -1, meaning no today
                // cell.
                if (currentPageIndex == 12) {
                    todIdx = CalendarHelper.getTodayIndex(dayList, todayIndexCopy);
                }

                monthAdapter.setTodayIndex(todIdx);
                monthAdapter.notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Year and month are derived from the page position relative to today's year and month.
        int year = CalendarDateUtils.getCalendarField(position, todayYear, todayMonth, CalendarDateUtils.DateField.YEAR);
        int month = CalendarDateUtils.getCalendarField(position, todayYear, todayMonth, CalendarDateUtils.DateField.MONTH);

        updateYearMonthLabel(year, month);

        // Stored before the reload so the following idle callback looks up this page's grid.
        currentPageIndex = position;

        currentMonthKey = formatMonthKey(year, month);

        onRefresh();
    }

    /**
     * Builds the grid for one pager page: derives its month from the position, loads its days,
     * wraps them in a new CalendarMonthAdapter and wires day clicks. It overwrites the shared
     * scheduleList and monthAdapter fields, and on page 12 also dayList, so the last page built
     * owns them until a scroll settles.
     */
    public GridView createMonthView(int position) {
        int year = CalendarDateUtils.getCalendarField(position, todayYear, todayMonth, CalendarDateUtils.DateField.YEAR);
        int month = CalendarDateUtils.getCalendarField(position, todayYear, todayMonth, CalendarDateUtils.DateField.MONTH);

        String monthKey = CalendarDateUtils.getMonthKey(year, month);

        try {
            scheduleList = CalendarDateUtils.getMonthDays(this, monthKey, month);
        } catch (Exception e) {
            e.printStackTrace();

            finish();
        }

        monthAdapter = new CalendarMonthAdapter(this, scheduleList, this);
        // The adapter gets currentMonthKey, the selected month's key, not a key for this page's
        // own month.
        monthAdapter.setMonthKey(currentMonthKey);

        if (position == 12) {
            dayList = scheduleList;

            // Uses todayIndex here, whereas onPageScrollStateChanged uses todayIndexCopy.
            int todIdx = CalendarHelper.getTodayIndex(scheduleList, todayIndex);
            monthAdapter.setTodayIndex(todIdx);
        }

        newMonthGridView = (GridView) View.inflate(context, R.layout.item_calendar_gridview, null);
        newMonthGridView.setAdapter(monthAdapter);
        newMonthGridView.setOnItemClickListener(new CalendarItemClickListener(monthAdapter, this));

        return newMonthGridView;
    }

    public List<CalendarDay> getDayList() {
        return dayList;
    }

    /**
     * Lets collaborators replace the day used for the today mark.
     */
    public void setTodayIndex(int index) {
        todayIndex = index;
    }

    /**
     * Also pushes the current month key so the replaced adapter matches the selected month.
     */
    public void setMonthAdapter(CalendarMonthAdapter adapter) {
        monthAdapter = adapter;
        monthAdapter.setMonthKey(currentMonthKey);
    }

    public void setCurrentGridView(GridView gridView) {
        currentMonthGridView = gridView;
    }

    @Override
    public void onClick(View v) {
        // This local shadows the field; the pager's own current item is the base for stepping.
        int currentPageIndex = calendarPager.getCurrentItem();

        switch (v.getId()) {
            case R.id.ib_left:
                // A different item fires onPageSelected, which relabels the header and reloads.
                calendarPager.setCurrentItem(currentPageIndex - 1);
                break;
            case R.id.ib_right:
                calendarPager.setCurrentItem(currentPageIndex + 1);
                break;
            // Jumps to page 12, then reads today's date off the UI thread and applies it on the UI
            // thread, refreshing the today fields and the today mark.
            case R.id.btn_today:
                calendarPager.setCurrentItem(12);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final int year = CalendarDateUtils.getYear();
                        final int month = CalendarDateUtils.getMonth();

                        String monthKey = CalendarDateUtils.getMonthKey(year, month);

                        List<CalendarDay> days = null;
                        try {
                            days = CalendarDateUtils.getMonthDays(ScheduleActivity.this,
                                    monthKey, month);
                        } catch (Exception e) {
                            e.printStackTrace();

                            // On failure the activity is finished and days stays null, so the
                            // existing scheduleList is kept below.
                            finish();
                        }

                        final int day = CalendarDateUtils.getDay();
                        final List<CalendarDay> monthDays = days;

                        // Fields and the adapter are changed only on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                todayYear = year;
                                todayMonth = month;
                                todayIndex = day;
                                if (monthDays != null) {
                                    scheduleList = monthDays;
                                }

                                int todIdx = CalendarHelper.getTodayIndex(scheduleList, todayIndex);
                                // monthAdapter is whichever adapter was last built or bound, not
                                // necessarily page 12's.
                                monthAdapter.setTodayIndex(todIdx);
                                monthAdapter.notifyDataSetInvalidated();
                            }
                        });
                    }
                }).start();
                break;
            case R.id.btn_no_schedule:
                // Request codes 57, 95 and 223 are each answered by a reload in onActivityResult.
                openActivityForResult(NoScheduleActivity.class, 57);
                break;
            case R.id.btn_user_schedule:
                openActivity(UserScheduleActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);

        Bundle args = new Bundle();
        // Passes the selected day combined with the current time of day, as built by
        // getSelectedTime.
        args.putLong("selectedTime", getSelectedTime());
        openActivityForResultWithArgs(CreateScheduleActivity.class, args, 95);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 65 carries a schedule string that is opened at once; that screen's own
        // result then comes back as request 223.
        if (resultCode == 65) {
            if (data == null) {
                return;
            }

            boolean fromConflict = data.getBooleanExtra("fromConflict", false);
            ScheduleNavigator.navigateWithScheduleExtra(this, data.getStringExtra("schedule"), false, fromConflict, 0L, 223);
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        // A successful return from the create screen (95), a schedule screen (223) or the
        // no-schedule screen (57) triggers a reload.
        if (requestCode == 95 || requestCode == 223 || requestCode == 57) {
            onRefresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Schedule schedule = (Schedule) parent.getItemAtPosition(position);
        // Passes the selected day's time and whether this is the user-schedule variant.
        ScheduleNavigator.navigate(this, schedule, this instanceof UserScheduleActivity, false, getSelectedTime(), 223);
    }

    @Override
    public void onRefresh() {
        // Two independent requests whose replies may arrive in either order: statusView's
        // visibility and the month's schedules.
        refreshNoneScheduleView(statusView);

        loadSchedulesForMonth(currentMonthKey);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only while the list is at its very top with the calendar
        // header unshifted, so a downward swipe elsewhere scrolls the list instead.
        if (firstVisibleItem == 0 && calendarHeaderView.getY() == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Ignores the received list: it stops the spinner, refills the day list from the shared cache
     * through updateEmptyView and redraws the calendar with the current month key.
     */
    public void onScheduleLoaded(List<MySchedule> list) {
        refreshLayout.setRefreshing(false);

        updateEmptyView(selectedDayIndex);

        if (monthAdapter == null) {
            return;
        }

        monthAdapter.setMonthKey(currentMonthKey);
        monthAdapter.notifyDataSetChanged();
    }

    /**
     * Failure takes the same path as success, so whatever is already cached for the month is still
     * shown.
     */
    @Override
    public void onFailure(int errorCode, String msg) {
        refreshLayout.setRefreshing(false);

        updateEmptyView(selectedDayIndex);

        if (monthAdapter == null) {
            return;
        }

        monthAdapter.setMonthKey(currentMonthKey);
        monthAdapter.notifyDataSetChanged();
    }

    /**
     * Records the selected day and fills the list below the calendar. It takes the month map from
     * the cache by currentMonthKey, then the day's list by that day's date formatted with
     * CommonConstants.dateFormat. A missing month map, a null dayList, index -1 or an index past
     * the end all give an empty list, which shows noneScheduleView.
     */
    @Override
    public void updateEmptyView(int selectedDayIndex) {
        this.selectedDayIndex = selectedDayIndex;

        Map<String, List<Schedule>> schedules;

        // The user-schedule subclass reads pending schedules; this class reads schedules by date.
        if (this instanceof UserScheduleActivity) {
            schedules = CommonConstants.ScheduleCache.pendingSchedules.get(currentMonthKey);
        } else {
            schedules = CommonConstants.ScheduleCache.schedulesByDate.get(currentMonthKey);
        }

        if (schedules == null) {
            schedules = new HashMap<>();
        }

        List<Schedule> list;

        // With 35 days, index 34 is looked up while 35 gives an empty list.
        if (dayList == null || selectedDayIndex == -1 || selectedDayIndex > dayList.size() - 1) {
            list = new ArrayList<>();
        } else {
            CalendarDay day = dayList.get(selectedDayIndex);
            Date date = new Date(day.getTimeInMillis());
            list = schedules.get(CommonConstants.dateFormat.format(date));
        }

        // Cleared first so a day without schedules never shows the previous day's rows.
        scheduleAdapter.clear();

        if (list == null || list.size() <= 0) {
            noneScheduleView.setVisibility(View.VISIBLE);
        } else {
            scheduleAdapter.addAll(list);
            noneScheduleView.setVisibility(View.GONE);
        }
    }

    /**
     * month is 1-based, so month 1 reads monthNames[0]. With a network connection the named month
     * is shown; offline the numeric form is used, padded below 10 so 7 becomes 07.
     */
    private void updateYearMonthLabel(int year, int month) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            yearMonthLabel.setText(getString(R.string.lable_format_one_two, CommonConstants.monthNames[month - 1],
                    String.valueOf(year)));
        } else {
            yearMonthLabel.setText(getString(R.string.lable_year_month, String.valueOf(year),
                    month < 10 ? "0" + month : month));
        }
    }

    private void loadSchedulesForMonth(String monthKey) {
        // The reply arrives in this activity's onSuccess or onFailure.
        DaltazaApi.getInstance(context).getMonthSchedules(monthKey, this);
    }

    /**
     * Appends the year, then the month padded to two digits, so month 7 ends the key in 07 and
     * month 11 in 11.
     */
    private String formatMonthKey(int year, int month) {
        StringBuilder sb = new StringBuilder();
        sb.append(year);

        if (month < 10) {
            sb.append("0");
        }

        sb.append(month);

        return sb.toString();
    }

    /**
     * Shows the given view when the request returns at least one schedule; a null or empty list,
     * or a failure, hides it.
     */
    private void refreshNoneScheduleView(final View view) {
        DaltazaApi.getInstance(context).getUnconfirmedSchedules(false, 1, 1,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        List<Schedule> schedules = (List<Schedule>) data;
                        onScheduleLoaded(schedules);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        view.setVisibility(View.GONE);
                    }

                    public void onScheduleLoaded(List<Schedule> list) {
                        if (list != null && list.size() > 0) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Joins the selected day's date with the current clock time and parses it with minuteFormat
     * into epoch milliseconds. Without a valid selection it returns the current time; if parsing
     * fails it returns 0.
     */
    private long getSelectedTime() {
        long selectedTime = 0;

        if (dayList != null && selectedDayIndex != -1 && dayList.size() > selectedDayIndex) {
            long timeInMillis = dayList.get(selectedDayIndex)
                    .getTimeInMillis();
            String date = CommonConstants.dateFormat.format(new Date(timeInMillis));
            String time = CommonConstants.timeFormat.format(new Date());

            try {
                selectedTime = CommonConstants.minuteFormat.parse(date + " " + time)
                        .getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            selectedTime = new Date().getTime();
        }

        return selectedTime;
    }
}
