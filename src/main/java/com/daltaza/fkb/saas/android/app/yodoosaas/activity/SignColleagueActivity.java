/*
 * Shows sign records for a chosen set of colleagues on one day, picked from a month calendar, a
 * floating week row or a date picker. Each way of choosing a date calls loadColleagueSigns. It
 * requests records only for dates not after today and passes the result to colleagueCallback,
 * which fills the expandable list or shows the no-record text. Each choice also calls
 * updateCalendarGrid, which after a delay caches the chosen date's week row (day numbers and
 * colours) and the scroll offset where that row leaves view. The scroll listener reads that cache
 * to show or hide the floating week row, whose seven day cells lead back into onClick. cellHeight,
 * today and the week cache are first filled when the window gains focus.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.view.CalendarView;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.AttendanceApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.UserMySignData;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.adapter.ColleagueExAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.ui.MyExpandListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.ui.MyScrollView;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as click listener for the seven floating day cells and as group click listener for the
 * list; the other listeners are anonymous and installed in initListener. The FieldIndex fields
 * hold views named by layout id; this class never assigns them itself, so they must be filled
 * before initView runs.
 */
public class SignColleagueActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener {

    @FieldIndex(index = R.id.ep_lv)
    MyExpandListView expandListView;

    @FieldIndex(index = R.id.cv_colleage)
    CalendarView calendarView;

    @FieldIndex(index = R.id.tv_sign_without)
    TextView noSignText;

    @FieldIndex(index = R.id.tv_sign_last_month)
    TextView lastMonthButton;

    @FieldIndex(index = R.id.tv_sign_next_month)
    TextView nextMonthButton;

    @FieldIndex(index = R.id.tv_month_title)
    TextView monthTitle;

    @FieldIndex(index = R.id.ll_colleage_date)
    LinearLayout dateLayout;

    @FieldIndex(index = R.id.tv_one)
    TextView dayOneView;
    @FieldIndex(index = R.id.tv_two)
    TextView dayTwoView;
    @FieldIndex(index = R.id.tv_three)
    TextView dayThreeView;
    @FieldIndex(index = R.id.tv_four)
    TextView dayFourView;
    @FieldIndex(index = R.id.tv_five)
    TextView dayFiveView;
    @FieldIndex(index = R.id.tv_six)
    TextView daySixView;
    @FieldIndex(index = R.id.tv_seven)
    TextView daySevenView;

    @FieldIndex(index = R.id.v_colleage_line)
    View colleagueLine;

    private ImageButton mapButton;
    private int pageIndex = 1;
    private int pageSize = 5;

    private Calendar calendar;
    private ColleagueExAdapter adapter;

    private SimpleDateFormat dateFormat;
    private String colleagueIds;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Date string in yyyy-MM-dd form, set by loadColleagueSigns and by grid taps before they load;
     * the map button sends it.
     */
    private String selectedDate;
    private String selectedDayText;
    private ImageButton todayButton;

    /**
     * Records whether the floating week row is showing, so the scroll listener fills it once per
     * crossing and not on every scroll event.
     */
    private boolean dateLayoutShown = false;
    private MyScrollView scrollView;
    /**
     * Scroll offset at which the selected week row leaves view, (week - 1) * cellHeight; week 3
     * with 120-pixel cells gives 240.
     */
    protected int scrollThreshold;
    /**
     * Day numbers of the cached week row, read by child position of dateLayout; null until
     * updateCalendarGrid first succeeds.
     */
    private int[] dayNumbers;
    /**
     * Text colours for the same positions, as returned by the calendar view; a colour of #CCCCCC
     * makes onClick ignore that cell.
     */
    private int[] dayColors;
    /**
     * Day of month drawn with the red background in the floating row; 0 means none is highlighted.
     */
    private int today;

    /**
     * One sixth of the calendar view's height, used as the height of one week row; 0 until the
     * window first gains focus.
     */
    private int cellHeight = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus gain, not only the first, so returning to the screen resets today to
        // the current day and recaches the current week even if another day was selected. A
        // 720-pixel calendar gives cellHeight 120.
        if (hasFocus) {

            cellHeight = calendarView.getHeight() / 6;
            today = new Date().getDate();
            updateCalendarGrid(new Date());
        }
    }

    /**
     * Sizes the list to the summed height of its items so it shows in full inside the scroll view.
     */
    public static void setListViewHeightBasedOnChildren(MyExpandListView listView) {
        if (listView == null) {
            return;
        }

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;

        // Each row is measured with a spec of 0, which is unspecified mode, so it reports its
        // natural height.
        for (int i = 0, count = listAdapter.getCount(); i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. initView clears the dividers, which sets the
        // divider height to 0, so rows of 60, 60 and 80 give exactly 200.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_colleague);

        setTitle(getString(R.string.sign_title_colleagues_sign));
        setBackButtonText(getString(R.string.sign_btn_back));
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        // Each day cell of the floating row goes to onClick, which tells them apart by view id.
        dayOneView.setOnClickListener(this);
        dayTwoView.setOnClickListener(this);
        dayThreeView.setOnClickListener(this);
        dayFourView.setOnClickListener(this);
        dayFiveView.setOnClickListener(this);
        daySixView.setOnClickListener(this);
        daySevenView.setOnClickListener(this);
        // The floating row starts hidden; only the scroll listener shows it.
        dateLayout.setVisibility(View.GONE);

        mapButton = getTitleRightButton();
        mapButton.setVisibility(View.VISIBLE);
        mapButton.setImageResource(R.drawable.map_modle);

        scrollView = (MyScrollView) findViewById(R.id.sl_colleage);

        // Removes the group arrow and the dividers; clearing the dividers also makes the divider
        // term in setListViewHeightBasedOnChildren zero.
        expandListView.setGroupIndicator(null);
        expandListView.setDivider(null);
        expandListView.setChildDivider(null);
        scrollView.smoothScrollTo(0, 0);
        scrollView.setOnScrollListener(scrollListener);

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void initData(Bundle savedInstanceState) {
        // The today button comes from the action bar's custom view and is hidden; nothing in this
        // class makes it visible.
        todayButton = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ib_right_more);
        todayButton.setVisibility(View.GONE);
        todayButton.setImageResource(R.drawable.sign_today);
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // The title is read from the calendar view's own month, not from calendar.
        monthTitle.setText(calendarView.getYearAndmonth());
        String[] ids = getIntent().getStringArrayExtra("colleageId");
        // Must run before the first request, which sends colleagueIds.
        buildColleagueIds(ids);

        // onClick formats with this field, so it has to be set before any day cell can be tapped.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String day = dateFormat.format(new Date());
        loadColleagueSigns(day);

        // The callback writes into adapter, which is assigned only after the first request has
        // been started.
        adapter = new ColleagueExAdapter(this);
        expandListView.setAdapter(adapter);
    }

    /**
     * Strips the first four characters from each id longer than four and joins what is left with
     * commas. For {"ABCD1001", "ABCD1002", "XY"} the result is "1001,1002". If ids is null or no
     * id is long enough, colleagueIds keeps its old value.
     */
    private void buildColleagueIds(String[] ids) {

        if (ids == null) {
            return;
        }

        ArrayList<String> idList = new ArrayList<>();
        for (String id : ids) {
            if (id.length() > 4) {
                idList.add(id.substring(4, id.length()));
            }
        }

        StringBuilder sb = new StringBuilder();
        if (idList.size() == 0) {
            return;
        }

        for (String s : idList) {
            sb.append(s).append(",");
        }

        if (sb.length() > 0) {
            // Cuts off the trailing comma the loop leaves.
            colleagueIds = sb.substring(0, sb.lastIndexOf(","));
        }

    }


    @Override
    public void onClick(View v) {

        // Every case runs the same steps: skip a greyed cell, mark the tapped cell red, move
        // calendar to that day, redraw the calendar view, load the day and recache its week.
        switch (v.getId()) {

            case R.id.tv_one:

                // A cell drawn in #CCCCCC is disabled; its text colour comes from dayColors
                // through the scroll listener.
                if (dayOneView.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                }
                // Clears every cell's red mark first so only the tapped one stays highlighted.
                resetDayBackgrounds();
                dayOneView.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                selectedDayText = dayOneView.getText().toString();
                // Only the day of month changes here. calendar's month and year stay as set in
                // initData, the picker or a grid tap, since the month buttons never touch calendar.
                calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
                calendarView.setDate(calendar.getTime());
                calendarView.invalidate();

                loadColleagueSigns(dateFormat.format(calendar.getTime()));
                updateCalendarGrid(calendar.getTime());
                // Keeps this day highlighted when the floating row is filled again after scrolling
                // up and back down.
                today = calendar.getTime().getDate();

                break;

            case R.id.tv_two:

                if (dayTwoView.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                }
                resetDayBackgrounds();
                dayTwoView.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                selectedDayText = dayTwoView.getText().toString();
                // Integer.valueOf parses the cell text, which the scroll listener filled from
                // dayNumbers.
                calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
                calendarView.setDate(calendar.getTime());
                calendarView.invalidate();

                loadColleagueSigns(dateFormat.format(calendar.getTime()));
                updateCalendarGrid(calendar.getTime());
                today = calendar.getTime().getDate();

                break;
            case R.id.tv_three:

                if (dayThreeView.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                }
                resetDayBackgrounds();
                dayThreeView.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                selectedDayText = dayThreeView.getText().toString();
                calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
                calendarView.setDate(calendar.getTime());
                calendarView.invalidate();

                loadColleagueSigns(dateFormat.format(calendar.getTime()));
                updateCalendarGrid(calendar.getTime());
                today = calendar.getTime().getDate();

                break;
            case R.id.tv_four:

                if (dayFourView.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                }
                resetDayBackgrounds();
                dayFourView.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                selectedDayText = dayFourView.getText().toString();
                calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
                calendarView.setDate(calendar.getTime());
                calendarView.invalidate();

                loadColleagueSigns(dateFormat.format(calendar.getTime()));
                updateCalendarGrid(calendar.getTime());
                today = calendar.getTime().getDate();

                break;
            case R.id.tv_five:

                if (dayFiveView.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                }
                resetDayBackgrounds();
                dayFiveView.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                selectedDayText = dayFiveView.getText().toString();
                calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
                // This local Date hides the selectedDate field; the field is still set inside
                // loadColleagueSigns.
                Date selectedDate = calendar.getTime();
                calendarView.setDate(selectedDate);
                calendarView.invalidate();

                loadColleagueSigns(dateFormat.format(selectedDate));
                updateCalendarGrid(calendar.getTime());
                today = calendar.getTime().getDate();

                break;

            case R.id.tv_six:

                if (daySixView.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                }
                resetDayBackgrounds();
                daySixView.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                selectedDayText = daySixView.getText().toString();
                calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
                calendarView.setDate(calendar.getTime());
                calendarView.invalidate();

                loadColleagueSigns(dateFormat.format(calendar.getTime()));
                Log.i("test", "\u60a8\u70b9\u51fb\u7684\u65e5\u671f:" + calendar.getTime().toString());
                updateCalendarGrid(calendar.getTime());
                today = calendar.getTime().getDate();

                break;

            case R.id.tv_seven:

                if (daySevenView.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                }
                resetDayBackgrounds();
                daySevenView.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                selectedDayText = daySevenView.getText().toString();
                calendar.set(Calendar.DATE, Integer.valueOf(selectedDayText));
                calendarView.setDate(calendar.getTime());
                calendarView.invalidate();

                loadColleagueSigns(dateFormat.format(calendar.getTime()));
                updateCalendarGrid(calendar.getTime());
                today = calendar.getTime().getDate();

                break;

            default:
                break;
        }

    }

    /**
     * Puts the default background back on every child of the floating row.
     */
    private void resetDayBackgrounds() {

        for (int i = 0; i < dateLayout.getChildCount(); i++) {

            dateLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_tv_calender);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        expandListView.setOnGroupClickListener(this);

        monthTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on the current date, not on the date already selected, and its
                // wheels do not wrap around.
                TimePickerView pvTime = new TimePickerView(SignColleagueActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                pvTime.setTitle("");

                pvTime.show();

                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {

                        // A picked date replaces year, month and day in calendar, unlike a
                        // floating-row tap. The title is refreshed because the month can change.
                        calendar.setTime(date);
                        calendarView.setDate(date);
                        calendarView.invalidate();
                        loadColleagueSigns(dateFormat.format(date));
                        monthTitle.setText(calendarView.getYearAndmonth());
                        updateCalendarGrid(date);

                    }
                });

            }
        });

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // selectedDate is the last day loaded, today or earlier.
                bundle.putString("date", selectedDate);
                bundle.putString("colleages", colleagueIds);
                // mId is the id of the current user from the local repository.
                bundle.putInt("mId", UserRepository.getInstance(context).
                        getCurrentUser().getId());
                openActivity(SignColleagueMap.class, bundle);

            }
        });

        // Days after the current date have no records; other days load the colleagues' signs
        calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {


            @Override
            public void onItemClick(Date date) {

                // calendar follows every grid tap, including days after today.
                calendar.setTime(date);
                // The grid date is compared with the current time. The second test matches by
                // day of month, so a grid date on the same day is not treated as later.
                Date now = new Date();
                if (date.before(now) || date.getDate() == now.getDate()) {
                    today = date.getDate();

                    String dateStr = isoDateFormat.format(date);
                    selectedDate = dateStr;
                    loadColleagueSigns(dateStr);
                    updateCalendarGrid(date);
                } else {
                    // A later day shows the no-record text without a request, and selectedDate
                    // keeps the last loaded date.
                    colleagueLine.setVisibility(View.GONE);
                    expandListView.setVisibility(View.GONE);
                    noSignText.setVisibility(View.VISIBLE);
                    updateCalendarGrid(date);
                }

            }
        });

        lastMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the calendar view's shown month and the title change. No records load, and
                // the cached week row stays as it was.
                calendarView.prevMonth();
                monthTitle.setText(calendarView.getYearAndmonth());

            }
        });

        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.nextMonth();
                monthTitle.setText(calendarView.getYearAndmonth());

            }
        });

        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Only records with a non-zero remedy value open the detail screen, keyed by
                // record id; returning true consumes every child click.
                UserMySignData signData = (UserMySignData) adapter.getChild(groupPosition, childPosition);
                if (signData.getRemedy() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", signData.getId());
                    openActivity(SignApplyDetailActivity.class, bundle);
                }

                return true;
            }
        });

    }

    /**
     * Result handler shared by every load; each response replaces what the list shows.
     */
    private HttpRequest.HttpCallback<List<UserMySignData>> colleagueCallback = new HttpRequest.HttpCallback<List<UserMySignData>>() {
        @Override
        public void onSuccess(List<UserMySignData> signData) {
            showSigns(signData);
        }

        public void showSigns(List<UserMySignData> signData) {
            // Scrolls back to the top on every result.
            scrollView.smoothScrollTo(0, 0);
            // An empty result clears the list and shows the no-record text.
            if (signData == null || signData.size() == 0) {
                adapter.clearData();
                colleagueLine.setVisibility(View.GONE);
                expandListView.setVisibility(View.GONE);
                noSignText.setVisibility(View.VISIBLE);
                return;
            }

            // Data reaches the adapter before the height pass, because that pass measures the
            // adapter's rows.
            adapter.setData(signData);
            setListViewHeightBasedOnChildren(expandListView);

            if (signData != null && signData.size() > 0) {
                colleagueLine.setVisibility(View.VISIBLE);
                expandListView.setVisibility(View.VISIBLE);
                noSignText.setVisibility(View.GONE);
            } else {
                colleagueLine.setVisibility(View.GONE);
                expandListView.setVisibility(View.GONE);
                noSignText.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // A failed request shows the no-record text but leaves the adapter's old data in
            // place.
            colleagueLine.setVisibility(View.GONE);
            expandListView.setVisibility(View.GONE);
            noSignText.setVisibility(View.VISIBLE);
        }
    };

    private void loadColleagueSigns(String date) {
        // Dates that SignUtils judges later than today never reach the server. The list is hidden
        // instead, and selectedDate is left alone.
        if (!SignUtils.isDateAfterToday(date)) {
            selectedDate = date;
            // colleagueIds is null when the intent carried no id longer than four characters.
            AttendanceApi.getInstance(this).fetchSignRecordsForUsers("signin/findColleague",
                    date, colleagueIds, colleagueCallback);
        } else {
            colleagueLine.setVisibility(View.GONE);
            expandListView.setVisibility(View.GONE);
            noSignText.setVisibility(View.VISIBLE);
        }
    }

    // Shows the floating week row once the calendar's selected week scrolls out of view
    private MyScrollView.OnScrollListener scrollListener = new MyScrollView.OnScrollListener() {
        @Override
        public void onScroll(int scrollY) {

            // Shows and fills the row only when crossing the threshold while it is hidden; the
            // flag stops refills on later events.
            if (scrollY > scrollThreshold && !dateLayoutShown) {
                dateLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < dateLayout.getChildCount(); i++) {
                    ((TextView) dateLayout.getChildAt(i)).setText(dayNumbers == null ? "" : String.valueOf(dayNumbers[i]));
                    ((TextView) dateLayout.getChildAt(i)).setTextColor(dayColors == null ? Color.BLACK : dayColors[i]);
                    ((TextView) dateLayout.getChildAt(i)).setTextSize(cellHeight * 0.15f);
                    // Backgrounds are reset only when there is a day to highlight; with today at 0
                    // the cells keep the backgrounds they had.
                    if (today != 0 && dayNumbers != null) {

                        if (dayNumbers[i] == today) {

                            dateLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_sign_tv_calender_red);

                        } else {
                            dateLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_tv_calender);

                        }
                    }
                }

                dateLayoutShown = true;
            }
            // A scrollY exactly equal to the threshold neither shows nor hides the row.
            if (scrollY < scrollThreshold && dateLayoutShown) {
                dateLayout.setVisibility(View.GONE);
                dateLayoutShown = false;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dateLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the calendar grid positions of the given week row (1 to 6), or -1 for any other row.
     */
    private List<Integer> getWeekDays(int weekINdex) {

        // Positions run seven per row from 1, so row 2 gives 8 to 14 and row 6 gives 36 to 42.
        List<Integer> dayList = new ArrayList<>();
        if (weekINdex == 1) {

            for (int i = 1; i <= 7; i++) {
                dayList.add(i);
            }
        } else if (weekINdex == 2) {
            for (int i = 8; i <= 14; i++) {
                dayList.add(i);
            }
        } else if (weekINdex == 3) {
            for (int i = 15; i <= 21; i++) {
                dayList.add(i);
            }
        } else if (weekINdex == 4) {
            for (int i = 22; i <= 28; i++) {
                dayList.add(i);
            }
        } else if (weekINdex == 5) {
            for (int i = 29; i <= 35; i++) {
                dayList.add(i);
            }
        } else if (weekINdex == 6) {
            for (int i = 36; i <= 42; i++) {
                dayList.add(i);
            }
        } else {
            dayList.add(-1);
        }
        return dayList;
    }

    /**
     * After a short delay, reads the week row holding the date, its day numbers and colours,
     * and the scroll offset at which the floating week row appears.
     */
    public void updateCalendarGrid(final Date date) {

        // The no-argument Handler posts to the looper of the calling thread. Here that is the main
        // thread, since every caller is a view or window callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The date's grid position gives its week row. The row gives its day numbers,
                    // and through the positions from getWeekDays, their colours.
                    int index = calendarView.getDateIndex(date);
                    int currentWeek = calendarView.getWeekOfIndex(index);
                    dayNumbers = calendarView.getWeekDays(currentWeek);
                    List<Integer> dayList = getWeekDays(currentWeek);
                    dayColors = calendarView.getColorsForDays(dayList);
                    scrollThreshold = (currentWeek - 1) * cellHeight;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);

    }

    /**
     * Toggles the address row, icon and time of a group that has a sign record.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // A group whose address shows the no-record label has nothing to reveal, so its views stay
        // as they are.
        TextView noSignAddress = (TextView) v.findViewById(R.id.tv_sign_colleague_address);
        if (getString(R.string.sign_lable_no_sign_record).equals(noSignAddress.getText())) {
            return false;
        }
        RelativeLayout addressLayout = (RelativeLayout) v.findViewById(R.id.rlAddress);
        ImageView iv = (ImageView) v.findViewById(R.id.ivView);
        TextView timeView = (TextView) v.findViewById(R.id.tv_colleagues_time);
        // Icon and address switch between VISIBLE and GONE, while the time switches to INVISIBLE
        // and so keeps its space.
        iv.setVisibility(iv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        addressLayout.setVisibility(addressLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        timeView.setVisibility(timeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        // Returning false lets the list still expand or collapse the group as usual.
        return false;

    }
}
