/*
 * Shows the current user's sign-in records for one chosen day. The day can come from a month
 * calendar, a date picker, the month arrows, or a seven-day strip that appears once the page
 * scrolls past the selected week's row. Every date change goes through requestSignData, which
 * stores the date as requestDate and passes a response on to responseCallback only while that date
 * is still current; responseCallback fills the list and switches the empty-state views. Results
 * for past days are written to a local table on a background thread. scrollToDate, run 100 ms
 * after it is posted, works out the week row, day numbers, colors and scroll threshold that the
 * scroll listener later uses to build the strip.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.j256.ormlite.dao.GenericRawResults;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.view.CalendarView;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.AttendanceApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.UserMySignData;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignDbHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.adapter.SelfSignAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.ui.MyListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.sign.ui.MyScrollView;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks for the seven strip cells only; every other view gets an anonymous listener in
 * initListeners.
 */
public class MySignActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Day of month drawn with the red background in the week strip; 0 turns highlighting off. It
     * is reset from the real date on each focus gain and from every selected date.
     */
    protected int today;
    static final String TAG = "MySignActivity";
    /**
     * Fields tagged with FieldIndex are never assigned in this class, yet initView reads them, so
     * they must already hold their views when it runs.
     */
    @FieldIndex(index = R.id.tv_sign_without)
    TextView NoSignTv;
    @FieldIndex(index = R.id.tv_time_left)
    TextView LeftTime;
    @FieldIndex(index = R.id.tv_time_right)
    TextView RightTime;
    @FieldIndex(index = R.id.tv_current_data)
    TextView currentDay;
    @FieldIndex(index = R.id.v_line)
    View line ;
    @FieldIndex(index = R.id.ll_self_date)
    LinearLayout date_list;
    @FieldIndex(index = R.id.tv_self_one)
    TextView one;
    @FieldIndex(index = R.id.tv_self_two)
    TextView two;
    @FieldIndex(index = R.id.tv_self_three)
    TextView three;
    @FieldIndex(index = R.id.tv_self_four)
    TextView four;
    @FieldIndex(index = R.id.tv_self_five)
    TextView five;
    @FieldIndex(index = R.id.tv_self_six)
    TextView six;
    @FieldIndex(index = R.id.tv_self_seven)
    TextView seven;
    @FieldIndex(index = R.id.rl_isibility)
    RelativeLayout recordLayout;
    private String dateText ;
    private ImageButton imgBut;
    private Calendar calendar;
    private MyListView listView;
    private int userId;
    private Date currentTime;
    private MyScrollView sv;
    private CalendarView cv;
    /**
     * Tracks whether the strip is showing, so onScroll changes visibility only when the scroll
     * position crosses scrollOffset, not on every scroll event.
     */
    private boolean isShow = false;
    private SignDbHelper dbHelper;
    /**
     * Scroll Y beyond which the strip is shown, equal to (row - 1) * heightVale for the selected
     * week row.
     */
    private int scrollOffset;
    /**
     * Height of one calendar week row; it stays 0 until the window first gains focus, which makes
     * scrollOffset 0 for every row.
     */
    private int heightVale = 0;
    private SimpleDateFormat dateFormat;
    /**
     * Day numbers and colors for the selected week row; both are null until the first scrollToDate
     * run finishes, and onScroll then falls back to blank text and black.
     */
    private int[] days;
    private int[] colors;
    /**
     * Date last requested or tapped, as yyyy-MM-dd; while it is null, the map and add-record
     * buttons send today's date instead.
     */
    private String selectedDate;
    @FieldIndex(index = R.id.tv_add_sign_history)
    private TextView addSignHistoryView;
    /**
     * The date of the most recent requestSignData call, compared by identity to drop responses
     * that belong to older calls.
     */
    private Date requestDate;
    /**
     * Created with the object rather than in initData, so it is ready before initData runs; it
     * uses the same pattern as dateFormat.
     */
    private SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
    private SelfSignAdapter adapter;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, so coming back to the window moves the strip back to
            // today's week even after another day was chosen.
            int calenderViewHeight = cv.getheight();
            logDebug("calendarHeight:==" + calenderViewHeight);
            today= new Date().getDate();
            // The calendar is split into six equal week rows. For example, a height of 600 px
            // gives heightVale 100, which scales both the strip's scroll threshold and its text
            // size.
            heightVale = calenderViewHeight / 6;
            scrollToDate(new Date());
        }
    }

    /**
     * 界面创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sign);
    }

    /**
     * 初始化View
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        five.setOnClickListener(this);
        six.setOnClickListener(this);
        seven.setOnClickListener(this);
        // The strip is hidden at first and only appears once onScroll sees the page scrolled past
        // the selected row.
        date_list.setVisibility(View.INVISIBLE);
        setTitle(R.string.sign_title_my_sign);
        setLeftText(R.string.back);
        imgBut = getRightImageButton();
        imgBut.setImageDrawable(getResources().getDrawable(R.drawable.map_modle));
        imgBut.setVisibility(View.VISIBLE);
        listView = (MyListView) findViewById(R.id.lv);
        sv = (MyScrollView) findViewById(R.id.sl);
        cv = (CalendarView) findViewById(R.id.cv);
        sv.smoothScrollTo(0, 0);
        sv.setOnScrollListener(onScrollYListener);
    }

    /**
     * 初始化Data
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void initData(Bundle savedInstanceState) {
        // This calendar is later moved to each scrolled-to date, and strip taps change only its
        // day of month.
        calendar = Calendar.getInstance();
        {
            currentDay.setText(cv.getYearAndmonth());
            userId = UserRepository.getInstance(this).getCurrentUser().getId();
            // Captured once, so "today" and "past" comparisons use this moment for the whole life
            // of the activity.
            currentTime = new Date();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        String selectedDateText = selectedDate;
        // Runs on every resume, including the return from the add-record screen. onActivityResult
        // runs before resume, so this later call becomes requestDate, and the response to the
        // earlier call is dropped.
        requestSignData(TextUtils.isEmpty(selectedDateText) ? new Date() : NetworkUtils.stringToDate(selectedDateText));
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {
        dbHelper = SignDbHelper.getInstance(this);
        cv.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            private List<String[]> cacheResults;

            @Override
            public void onItemClick(Date date) {
                // The add-record entry stays hidden until a response arrives for the new date.
                setAddSignVisible(false);
                new HttpRequest(context).cancelRequests();
                today = date.getDate();
                // selectedDate is set here even for future days, which never send a request, so
                // the map and add-record buttons follow the tapped day.
                String selectStr = dateFormat1.format(date);//selectDate
                selectedDate = selectStr;
                logDebug("selectDate=" + selectedDate);
                logDebug("currentDate=" + currentTime.getDate());
                // Passes any earlier moment plus any time on the same calendar day, because a
                // tapped date may carry a time later than currentTime.
                if (date.before(currentTime) || dateFormat.format(date).equals(dateFormat.format(currentTime))) {
                    try {
                        String queryStr = "select * from sign_self where time = " + dateFormat.format(date);
                        GenericRawResults<String[]> results = dbHelper.getUserSignDao().queryRaw(queryStr);
                        cacheResults = results.getResults();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // When the local table already has rows for the day, only a log line is
                    // written and no request is sent; otherwise the server is asked.
                    if (cacheResults != null && cacheResults.size() > 0) {
                        Log.i(TAG, "CheckUserLocalCacheMySignData");
                    } else {
                        requestSignData(date);
                    }
                    scrollToDate(date);
                } else {
                    // Future days never reach the server; the record area is replaced by the
                    // no-sign text.
                    line.setVisibility(View.GONE);
                    recordLayout.setVisibility(View.GONE);
                    NoSignTv.setVisibility(View.VISIBLE);
                }
            }
        });
        currentDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A year-month-day picker that starts at now and does not wrap around; a choice
                // moves the calendar and fetches that day but does not call scrollToDate, so the
                // strip keeps its previous week.
                TimePickerView pvTime = new TimePickerView(MySignActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
                Date myDate = new Date();
                pvTime.setTime(myDate);

                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                pvTime.setTitle("");
                pvTime.show();
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        cv.setDate(date);
                        cv.invalidate();
                        requestSignData(date);
                        currentDay.setText(cv.getYearAndmonth());
                    }
                });
            }
        });

        imgBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = createBundle();
                // The map screen gets the selected day, or the day the activity was created when
                // nothing has been chosen yet.
                bundle.putString("selectDate", selectedDate == null ? dateFormat.format(currentTime) : selectedDate);
                openActivity(MySignMapActivity.class, bundle);
            }
        });

        LeftTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = cv.prevMonth();
                // A fetch is sent only when the returned date equals the calendar's selected end
                // date; otherwise the month changes with no request.
                if (date.compareTo(cv.getSelectedEndDate()) == 0) {
                    requestSignData(date);
                }
                currentDay.setText(cv.getYearAndmonth());
                // The record views are hidden straight after the asynchronous request, so a
                // non-empty response that arrives later shows them again.
                line.setVisibility(View.GONE);
                recordLayout.setVisibility(View.GONE);
                NoSignTv.setVisibility(View.VISIBLE);
            }
        });

        RightTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = cv.nextMonth();
                if (date.compareTo(cv.getSelectedEndDate()) == 0) {
                    requestSignData(date);
                }
                currentDay.setText(cv.getYearAndmonth());
                line.setVisibility(View.GONE);
                recordLayout.setVisibility(View.GONE);
                NoSignTv.setVisibility(View.VISIBLE);
            }
        });
        addSignHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = createBundle();
                bundle.putString("addSignRecord", selectedDate == null ? dateFormat.format(currentTime) : selectedDate);
                // Request code 0x101 is the one onActivityResult checks before it refetches.
                openActivityForResult(SignRecordAddActivity.class, bundle, 0x101);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserMySignData item = adapter.getItemData(position);
                // Only entries with a nonzero remedy value open the detail screen, keyed by the
                // entry's id; the adapter is set by responseCallback, so the list has no items
                // before the first non-empty response.
                if (item.getRemedy() != 0) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("id", item.getId());
                    openActivity(SignApplyDetailActivity.class, bundle1);

                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        return super.dispatchTouchEvent(ev);
    }

    private MyScrollView.OnScrollListener onScrollYListener = new MyScrollView.OnScrollListener() {

        @Override
        public void onScroll(int t) {
            // When t equals scrollOffset, nothing changes; the strip is rebuilt from days and
            // colors each time it is shown, not while it stays visible.
            if (t > scrollOffset && !isShow) {
                date_list.setVisibility(View.VISIBLE);
                for (int i = 0; i < date_list.getChildCount(); i++) {
                    ((TextView) date_list.getChildAt(i))
                            .setText((days == null) ? "" : String.valueOf(days[i]));
                    ((TextView) date_list.getChildAt(i)).setTextColor((colors == null) ? Color.BLACK : colors[i]);
                    ((TextView) date_list.getChildAt(i)).setTextSize(heightVale * 0.15f);
                    if (today != 0) {
                        if (days != null) {
                            if (days[i] == today) {
                                date_list.getChildAt(i).setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                            } else {
                                date_list.getChildAt(i).setBackgroundResource(R.drawable.shape_tv_calender);
                            }
                        }
                    }
                }
                isShow = true;
            } else if (t < scrollOffset && isShow) {
                // GONE, not the starting INVISIBLE, so the layout no longer keeps space for the
                // strip.
                date_list.setVisibility(View.GONE);
                isShow = false;
            }

        }


    };
    private HttpRequest.ResponseCallback<List<UserMySignData>> responseCallback = new HttpRequest.ResponseCallback<List<UserMySignData>>() {
        @Override
        public void onSuccess(List<UserMySignData> object) {
            if (object.size() > 0) {
                NoSignTv.setVisibility(View.INVISIBLE);
                recordLayout.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                // A new adapter is made for each non-empty response, replacing the one that list
                // clicks read from.
                adapter = new SelfSignAdapter(MySignActivity.this, object);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // requestDate belongs to the latest requestSignData call. Responses for earlier
                // requests are dropped before they reach this callback.
                String requestDateText = dateFormat.format(requestDate);
                String currentDateText = dateFormat.format(currentTime);
                // Records for the activity's own day are not cached; results for any other
                // requested day are written to the local table.
                if (!requestDateText.equals(currentDateText)) {
                    try {
                        saveSignData(object);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } else {
                line.setVisibility(View.GONE);
                recordLayout.setVisibility(View.GONE);
                NoSignTv.setVisibility(View.VISIBLE);
            }
            String requestDayText = CommonConstants.fullDateTimeFormat.format(requestDate);
            // The add-record entry is shown only when SignUtils.isAfterDayEnd returns false for
            // the requested date and time.
            setAddSignVisible(!SignUtils.isAfterDayEnd(requestDayText));

        }

        @Override
        public void onFailure(int statusCode, String error) {
            showToast(R.string.fkb_sign_in_NET_WRONG);
        }
    };


    private void requestSignData(Date date) {
        // Must be set before the call is issued, since the wrapper callback below compares against
        // it.
        requestDate = date;
        selectedDate = dateFormat1.format(date);
        final Date forDate = date;
        String dateText = dateFormat.format(date);
        AttendanceApi.getInstance(context)
                .fetchSignRecords("signin/findOneelf", dateText, new HttpRequest.ResponseCallback<List<UserMySignData>>() {
                    @Override
                    public void onSuccess(List<UserMySignData> object) {
                        // The check is by identity, not by value: a later call for the same day
                        // with a new Date object still supersedes this one.
                        if (forDate == requestDate) {
                            responseCallback.onSuccess(object);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error) {
                        if (forDate == requestDate) {
                            responseCallback.onFailure(statusCode, error);
                        }
                    }
                });
    }

    private void saveSignData(final List<UserMySignData> object) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each record is inserted on its own, so one failed insert is logged and the rest
                // are still attempted.
                for (UserMySignData item : object) {
                    try {
                        dbHelper.getUserSignDao().create(item);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        Log.e(TAG, "SaveDataFail");
                    }
                }
            }
        }).start();
    }


    public void scrollToDate(final Date date) {
        // The Handler uses the looper of the calling thread, which here is always the UI thread.
        // The 100 ms delay gives the calendar time to update after setDate before its indexes are
        // read.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    logDebug("CanShuDate:" + date.toString());
                    int index = cv.getDateIndex(date);
                    logDebug("signIndex : " + index);
                    int rowIndex = cv.getWeekOfIndex(index);
                    logDebug("lineNum : " + rowIndex);
                    days = cv.getWeekDays(rowIndex);
                    List<Integer> weekDays = getWeekDays(rowIndex);
                    colors = cv.getColorsForDays(weekDays);
                    // For example, row 3 with heightVale 100 gives 200, while row 1 gives 0, so
                    // any positive scroll shows the strip.
                    scrollOffset = ((rowIndex - 1) * heightVale);
                    // Keeps calendar in the scrolled-to month, so a later strip tap changes only
                    // the day of month within it.
                    calendar.setTime(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Maps week row r to the seven 1-based grid positions 7(r-1)+1 through 7r; for example, row 3
     * gives 15 to 21. These positions are passed to getColorsForDays.
     */
    private List<Integer> getWeekDays(int line) {
        List<Integer> days = new ArrayList<>();
        if (line == 1) {
            for (int i = 1; i <= 7; i++) {
                days.add(i);
            }
        } else if (line == 2) {
            for (int i = 8; i <= 14; i++) {
                days.add(i);
            }
        } else if (line == 3) {
            for (int i = 15; i <= 21; i++) {
                days.add(i);
            }
        } else if (line == 4) {
            for (int i = 22; i <= 28; i++) {
                days.add(i);
            }
        } else if (line == 5) {
            for (int i = 29; i <= 35; i++) {
                days.add(i);
            }
        } else if (line == 6) {
            for (int i = 36; i <= 42; i++) {
                days.add(i);
            }
        } else {
            // Any row outside 1 to 6 yields a single -1.
            days.add(-1);
        }
        return days;
    }

    /**
     * Clears the red highlight from all strip cells before the tapped one is marked.
     */
    private void resetDayBackgrounds() {
        for (int i = 0; i < date_list.getChildCount(); i++) {
            date_list.getChildAt(i).setBackgroundResource(R.drawable.shape_tv_calender);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
//            SignDateText Click
            case R.id.tv_self_one:
                // Cells drawn in #CCCCCC ignore taps and keep the current highlight.
                if (one.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                } else {
                    resetDayBackgrounds();
                }
                one.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                dateText = one.getText().toString();
                // Only the day of month changes: if calendar is on day 12 and the cell reads 14,
                // the selected date becomes day 14 of the same month.
                calendar.set(Calendar.DATE, Integer.valueOf(dateText));
                cv.setDate(calendar.getTime());
                cv.invalidate();
                requestSignData(calendar.getTime());
                scrollToDate(calendar.getTime());
                // today is set after scrollToDate is posted; it is not read inside scrollToDate's
                // task.
                today = calendar.getTime().getDate();
                break;
            case R.id.tv_self_two:
                if (two.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                } else {
                    resetDayBackgrounds();
                }
                two.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                dateText = two.getText().toString();
                calendar.set(Calendar.DATE, Integer.valueOf(dateText));
                cv.setDate(calendar.getTime());
                cv.invalidate();
                requestSignData(calendar.getTime());
                scrollToDate(calendar.getTime());
                today = calendar.getTime().getDate();
                break;
            case R.id.tv_self_three:
                if (three.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                } else {
                    resetDayBackgrounds();
                }
                three.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                dateText = three.getText().toString();
                calendar.set(Calendar.DATE, Integer.valueOf(dateText));
                cv.setDate(calendar.getTime());
                cv.invalidate();
                requestSignData(calendar.getTime());
                scrollToDate(calendar.getTime());
                today = calendar.getTime().getDate();
                break;
            case R.id.tv_self_four:
                if (four.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                } else {
                    resetDayBackgrounds();
                }
                four.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                dateText = four.getText().toString();
                calendar.set(Calendar.DATE, Integer.valueOf(dateText));
                cv.setDate(calendar.getTime());
                cv.invalidate();
                requestSignData(calendar.getTime());
                scrollToDate(calendar.getTime());
                today = calendar.getTime().getDate();
                break;
            case R.id.tv_self_five:
                if (five.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                } else {
                    resetDayBackgrounds();
                }
                five.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                dateText = five.getText().toString();
                calendar.set(Calendar.DATE, Integer.valueOf(dateText));
                // Uses a local variable, but follows the same steps as the other cells.
                Date time = calendar.getTime();
                cv.setDate(time);
                cv.invalidate();
                requestSignData(time);
                scrollToDate(calendar.getTime());
                today = calendar.getTime().getDate();
                break;
            case R.id.tv_self_six:
                if (six.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                } else {
                    resetDayBackgrounds();
                }
                six.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                dateText = six.getText().toString();
                calendar.set(Calendar.DATE, Integer.valueOf(dateText));
                cv.setDate(calendar.getTime());
                cv.invalidate();
                requestSignData(calendar.getTime());
                logDebug("tv_self_six="+calendar.getTime().toString()+"ClickedDate");
                scrollToDate(calendar.getTime());
                today = calendar.getTime().getDate();
                break;
            case R.id.tv_self_seven:
                if (seven.getCurrentTextColor() == Color.parseColor("#CCCCCC")) {
                    return;
                } else {
                    resetDayBackgrounds();
                }
                seven.setBackgroundResource(R.drawable.shape_sign_tv_calender_red);
                dateText = seven.getText().toString();
                calendar.set(Calendar.DATE, Integer.valueOf(dateText));
                cv.setDate(calendar.getTime());
                cv.invalidate();
                requestSignData(calendar.getTime());
                scrollToDate(calendar.getTime());
                today = calendar.getTime().getDate();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0x101) {
            String addSignRecord = null;
            if (data != null) {
                addSignRecord = data.getStringExtra("addSignRecord");
            }
            // Refetches the day returned by the add-record screen, or the activity's creation day
            // when the extra is missing or empty.
            requestSignData(TextUtils.isEmpty(addSignRecord) ? currentTime : NetworkUtils.parseDate(addSignRecord));
        }
    }

    private void setAddSignVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden entry takes no space.
        addSignHistoryView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
