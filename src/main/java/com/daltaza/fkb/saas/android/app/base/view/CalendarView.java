/*
 * Draws a month as a 42-cell grid of six Monday-first weeks, shading the selected date range and
 * the pressed cell and colouring the creation day's number, and turns a tap on a day of the shown
 * month into one selected date for a listener. Each onDraw first runs computeDays, which fills
 * dayNumbers with the previous month's tail, the month's days and the next month's head, and
 * records leadingDays, trailingStart, monthStart and monthEnd. Selection lookup, text colouring,
 * touch handling and getDateIndex all read those results. CalendarStyle.prepare turns the size
 * fixed in onMeasure into cell sizes, paints and the grid path when layout changes size.
 */
package com.daltaza.fkb.saas.android.app.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.daltaza.fkb.saas.android.app.yodoosaas.sign.SignUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarView extends View implements View.OnTouchListener {
    private static final String TAG = CalendarView.class.getSimpleName();
    private Context context;
    private Calendar calendar;
    /**
     * Set once in init to the creation instant; onDraw gives this day's number pressedColor while
     * the displayed month is firstDate's month.
     */
    private Date firstDate;
    private Date selectedStartDate;
    private Date selectedEndDate;
    private Date downDate;
    /**
     * Any instant in the displayed month; the grid depends only on its year and month, but its
     * time of day is carried into every Date built from monthCalendar.
     */
    private Date currentDate;
    /**
     * monthStart is the date of grid cell 0 and monthEnd that of cell 41; computeDays rewrites
     * both on every draw, and drawSelection skips the range when the selection lies wholly outside
     * them.
     */
    private Date monthStart;
    private Date monthEnd;
    /**
     * Grid index of the pressed cell, counted row by row from 0 to 41; drawSelection uses it only
     * while downDate is non-null.
     */
    private int downIndex;
    /**
     * Scratch calendar shared by most methods; they reset it with setTime before use, so none may
     * rely on where another left it.
     */
    private Calendar monthCalendar;
    private CalendarStyle style;
    /**
     * Day-of-month number shown in each of the 42 cells, row by row, starting at Monday.
     */
    private int[] dayNumbers = new int[42];
    /**
     * Index of the first next-month cell; cells from here to 41 show 1, 2, 3 and so on.
     */
    private int trailingStart;
    /**
     * Number of previous-month cells before day 1, which is also the index of day 1.
     */
    private int leadingDays;
    private OnItemClickListener onItemClickListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 初始化变量
     */
    private void init() {
        calendar = Calendar.getInstance();
        //当前日期
        firstDate = new Date();
        selectedEndDate = firstDate;
        selectedStartDate = firstDate;
        currentDate = firstDate;
        monthCalendar = Calendar.getInstance();
        // Gives monthStart a value before the first computeDays, so getDateIndex called before any
        // draw counts from this instant.
        monthStart = monthCalendar.getTime();
        monthCalendar.setTime(currentDate);
        style = new CalendarStyle();
        // Density is stored now because prepare, run from onLayout, derives the grid stroke width
        // from it.
        style.density = getResources().getDisplayMetrics().density;
        setBackgroundColor(style.backgroundColor);
        setOnTouchListener(this);
    }

    /**
     * 设置当前显示及选中的日期
     *
     * @param date 设置日期
     */
    public void setDate(Date date) {
        selectedEndDate = date;
        selectedStartDate = date;
        currentDate = date;
        monthStart = monthCalendar.getTime();
        monthCalendar.setTime(currentDate);
    }


    /**
     * view需要重新测量自己的大小时调用
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores the parent's specs: screen width minus 16dp by a fixed 240dp.
        style.width = getResources().getDisplayMetrics().widthPixels - SignUtils.dpToPx(context, 16.0F);
        style.height = SignUtils.dpToPx(context, 240.0F);
        int width = MeasureSpec.makeMeasureSpec(style.width, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(style.height, MeasureSpec.EXACTLY);
        setMeasuredDimension(width, height);
        // super.onMeasure runs after with EXACTLY specs, so the measured size it finally stores is
        // style.width by style.height.
        super.onMeasure(width, height);
    }

    /**
     * view通知内容在布局中的位置
     *
     * @param changed 如果变为了new size，设置为true
     * @param left    左边距
     * @param top     上边距
     * @param right   右边距
     * @param bottom  下边距
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "[onLayout] changed:" + (changed ? "new size" : "not change") + " left:"
                + left + " top:" + top + " rightonc:" + right + " bottom:" + bottom);

        // prepare builds the paints and gridPath that onDraw uses, so a layout reporting a size
        // change must happen before the first draw.
        if (changed) {
            style.prepare();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * view展示给用户的内容
     *
     * @param canvas 放样的画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(style.gridPath, style.linePaint);
        // Must run before the steps below, which read dayNumbers, leadingDays, trailingStart,
        // monthStart and monthEnd.
        computeDays();
        Log.i(TAG, "当前日历起始的索引" + leadingDays + "   " + trailingStart);
        Log.i(TAG, "当前日历起始的日期和结束的日期" + monthStart.toString() + "   " + monthEnd.toString());
        Log.i(TAG, "当前日期" + currentDate.toString() + "   ");
        drawCellBackground(canvas, 5, style.backgroundColor);
        drawSelection(canvas); //给选中的日期绘制背景
        monthCalendar.setTime(currentDate);
        // Year digits followed by the zero-based month, e.g. a year with month index 3 ends in 3;
        // equal strings mean the displayed month is firstDate's month.
        String yearMonth = "" + monthCalendar.get(Calendar.YEAR) + monthCalendar.get(Calendar.MONTH);
        monthCalendar.setTime(firstDate);
        String firstYearMonth = "" + monthCalendar.get(Calendar.YEAR) + monthCalendar.get(Calendar.MONTH);
        int selectedDay;
        //判断是否是同一年，同一月
        if (yearMonth.equals(firstYearMonth)) {
            // monthCalendar still holds firstDate from the line above, so with leadingDays 2 and
            // day 10 the cell is 2 + 10 - 1 = 11.
            int day = monthCalendar.get(Calendar.DATE);
            selectedDay = leadingDays + day - 1;
        } else {
            selectedDay = -1;
        }
        // Out-of-month cells take lineColor, and the creation day's cell then overrides with
        // pressedColor.
        for (int i = 0; i < 42; i++) {
            int color = style.textColor;
            if (isLastMonthDay(i)) {
                color = style.lineColor;
            } else if (isNextMonthDay(i)) {
                color = style.lineColor;
            }
            if (selectedDay != -1 && i == selectedDay) {
                color = style.pressedColor;
            }
            drawDayText(canvas, i, "" + dayNumbers[i], color);
        }
        super.onDraw(canvas);
    }

    /**
     * Maps a date to its cell in the current grid by comparing year and month with the shown
     * month's first day (monthStart moved forward by leadingDays), so computeDays must have run
     * for the current month.
     */
    public int getDateIndex(Date date) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(monthStart);
        instance.add(instance.DAY_OF_MONTH, leadingDays);
        Date firstDay = instance.getTime();
        if (date.getYear() == firstDay.getYear() && date.getMonth() == firstDay.getMonth()) {
            // firstDay is day 1, so day 17 with leadingDays 3 gives 3 + 16 = 19.
            int distance = date.getDate() - firstDay.getDate();
            int index = leadingDays + distance;
            Log.i("test", "当前index是" + index);
            return index;
        } else if (date.getYear() * 12 + date.getMonth() >= firstDay.getYear() * 12 + firstDay.getMonth()) {
            instance.setTime(date);
            // Any later month uses the trailing cells, e.g. trailingStart 33 and day 4 give 36;
            // how many months ahead the date is is not checked.
            if (date.getYear() * 12 + date.getMonth() > firstDay.getYear() * 12 + firstDay.getMonth()) {
                int dayOfMonth = instance.get(instance.DAY_OF_MONTH);
                return trailingStart + dayOfMonth - 1;
            } else {
                return -1;
            }
        } else {
            instance.setTime(date);
            // getActualMaximum is the length of the date's month. With a maximum of 31 and
            // day 30, offset is 1 and the index is leadingDays - 2.
            int lastDay = instance.getActualMaximum(instance.DAY_OF_MONTH);
            int lastIndex = instance.get(instance.DAY_OF_MONTH);
            int offset = lastDay - lastIndex;
            int index = leadingDays - 1 - offset;
            return index;
        }
    }

    /**
     * 当前日历表格上面的日期
     */
    private void computeDays() {
        monthCalendar.setTime(currentDate);
        // Day 1's weekday decides how many previous-month cells come first.
        monthCalendar.set(Calendar.DATE, 1);
        int firstWday = monthCalendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs Sunday 1 to Saturday 7; mapping Sunday to 8 and subtracting 2 gives
        // Monday 0 through Sunday 6, so a month starting on Wednesday has firstWday 2.
        firstWday = firstWday == 1 ? 8 : firstWday;
        firstWday = firstWday - 2;//索引
        leadingDays = firstWday;
        dayNumbers[firstWday] = 1;
        if (firstWday > 0) {
            // Day 0 rolls back to the last day of the previous month, whose number the loop then
            // counts down from.
            monthCalendar.set(Calendar.DATE, 0);
            int dayNumber = monthCalendar.get(Calendar.DATE);
            for (int i = firstWday - 1; i >= 0; i--) {
                dayNumbers[i] = dayNumber;
                dayNumber--;
            }
            // Positions the calendar on the date of cell 0 so monthStart is the grid's first
            // visible date; with firstWday 0 it is still day 1 of the month.
            monthCalendar.set(Calendar.DATE, dayNumbers[0]);
        }
        monthStart = monthCalendar.getTime();
        monthCalendar.setTime(currentDate);
        monthCalendar.add(Calendar.MONTH, 1);
        // One month ahead, then day 0, lands on the shown month's last day, giving its length.
        monthCalendar.set(Calendar.DATE, 0);
        int daysOfMonth = monthCalendar.get(Calendar.DATE);
        // Starts at day 2 because cell firstWday already holds 1.
        for (int i = 1; i < daysOfMonth; i++) {
            dayNumbers[i + firstWday] = i + 1;
        }
        // With firstWday 2 and 31 days this is 33, and cells 33 to 41 show 1 to 9; its largest
        // value is 6 + 31 = 37, so at least five next-month cells follow.
        trailingStart = firstWday + daysOfMonth;
        for (int i = trailingStart; i < 42; i++) {
            dayNumbers[i] = (i - trailingStart) + 1;
        }
        if (trailingStart < 42) {
            monthCalendar.add(Calendar.DATE, 1);
        }
        // From the next month's day 1, setting cell 41's number makes monthEnd the grid's last
        // visible date.
        monthCalendar.set(Calendar.DATE, dayNumbers[41]);
        monthEnd = monthCalendar.getTime();
    }

    /**
     * @param canvas 画布
     * @param index  索引值
     * @param text   文本值
     * @param color  颜色
     */
    private void drawDayText(Canvas canvas, int index, String text, int color) {
        int column = getColumn(index);
        int row = getRow(index);
        style.textPaint.setColor(color);
        // With cellHeight 40 and a measured text width of 12, the baseline falls 26 below the
        // row's top.
        float baselineOffset = style.cellHeight + style.textPaint.measureText(text);
        float y = (row - 1) * style.cellHeight + baselineOffset / 2;
        // Centres the text horizontally by splitting the cell's leftover width evenly on both
        // sides.
        float x = (column - 1) * style.cellWidth + (style.cellWidth - style.textPaint.measureText(text)) / 2;
        canvas.drawText(text, x, y, style.textPaint);
    }

    private void drawCellBackground(Canvas canvas, int index, int color) {
        int column = getColumn(index);
        int row = getRow(index);
        style.fillPaint.setColor(color);
        // Insetting by strokeWidth on the left and top keeps the grid line on those edges visible
        // over the fill.
        float x = (column - 1) * style.cellWidth + style.strokeWidth;
        // topMargin and headerHeight are not assigned anywhere in this class, so they stay 0.
        float y = style.topMargin + style.headerHeight + (row - 1) * style.cellHeight + style.strokeWidth;
        canvas.drawRect(x, y, x + style.cellWidth - style.strokeWidth, y + style.cellHeight - style.strokeWidth, style.fillPaint);
    }

    private void drawSelection(Canvas canvas) {
        // The pressed cell is filled before the range so range fills drawn afterwards cover it.
        if (downDate != null) {
            drawCellBackground(canvas, downIndex, style.downColor);
        }
        if (selectedEndDate.before(monthStart) || selectedStartDate.after(monthEnd)) {
            return;
        }
        int[] selectDays = {-1, -1};
        monthCalendar.setTime(currentDate);
        monthCalendar.add(Calendar.MONTH, -1);
        // Each block of cells is searched with monthCalendar set to the month those cells belong
        // to, stopping once the end date is found.
        findSelection(0, leadingDays, monthCalendar, selectDays);
        if (selectDays[1] == -1) {
            monthCalendar.setTime(currentDate);
            findSelection(leadingDays, trailingStart, monthCalendar, selectDays);
        }
        if (selectDays[1] == -1) {
            monthCalendar.setTime(currentDate);
            monthCalendar.add(Calendar.MONTH, 1);
            findSelection(trailingStart, 42, monthCalendar, selectDays);
        }
        // A start or end off the grid clamps to cell 0 or 41, so a range spilling over either edge
        // fills to that edge.
        if (selectDays[0] == -1) {
            selectDays[0] = 0;
        }
        if (selectDays[1] == -1) {
            selectDays[1] = 41;
        }
        for (int i = selectDays[0]; i <= selectDays[1]; i++) {
            drawCellBackground(canvas, i, style.selectedFillColor);
        }
    }

    /**
     * Matching is exact to the millisecond and calendar carries currentDate's time of day, so only
     * selections built from the same currentDate, as handleDown's are, can match a cell.
     */
    private void findSelection(int start, int end, Calendar calendar, int[] days) {
        for (int i = start; i < end; i++) {
            calendar.set(Calendar.DATE, dayNumbers[i]);
            Date date = calendar.getTime();
            if (date.compareTo(selectedStartDate) == 0) {
                days[0] = i;
            }
            if (date.compareTo(selectedEndDate) == 0) {
                days[1] = i;
                break;
            }
        }
    }

    public int getheight() {
        return style.height;
    }

    public Date getSelectedStartDate() {
        return selectedStartDate;
    }

    public Date getSelectedEndDate() {
        return selectedEndDate;
    }

    public boolean isLastMonthDay(int index) {
        return index < leadingDays;
    }

    public boolean isNextMonthDay(int index) {
        return index >= trailingStart;
    }

    private int getColumn(int index) {
        return (index % 7) + 1;
    }

    private int getRow(int index) {
        return (index / 7) + 1;
    }

    /**
     * row is 1-based and must be 1 to 6; returns the seven day numbers of that grid row.
     */
    public int[] getWeekDays(int row) {
        int start = (row - 1) * 7;
        int[] ids = new int[7];
        int j = 0;
        for (int i = start; i < start + 7; i++) {
            ids[j] = dayNumbers[i];
            j++;
        }
        return ids;
    }


    /**
     * Takes 1-based cell positions and returns a 7-slot array, so the list may hold at most seven
     * entries.
     */
    public int[] getColorsForDays(List<Integer> loop) {
        int[] colors = new int[7];
        for (int i = 0; i < loop.size(); i++) {
            int color = style.textColor;
            if (isLastMonthDay(loop.get(i) - 1)) {
                color = style.lineColor;
            } else if (isNextMonthDay(loop.get(i) - 1)) {
                color = style.lineColor;
            } else {
                color = style.textColor;
            }
            colors[i] = color;
        }
        return colors;
    }

    /**
     * Month index 2 maps to "03", giving the year, a hyphen and "03".
     */
    public String getYearAndmonth() {
        monthCalendar.setTime(currentDate);
        int year = monthCalendar.get(Calendar.YEAR);
        int month = monthCalendar.get(Calendar.MONTH);
        return year + "-" + style.monthNames[month];
    }

    /**
     * Calendar.add keeps the day where possible and clamps it to the new month's length; only the
     * month matters to the grid.
     */
    public Date prevMonth() {
        monthCalendar.setTime(currentDate);
        monthCalendar.add(Calendar.MONTH, -1);
        currentDate = monthCalendar.getTime();
        invalidate();
        return currentDate;
    }

    public Date nextMonth() {
        monthCalendar.setTime(currentDate);
        monthCalendar.add(Calendar.MONTH, 1);
        currentDate = monthCalendar.getTime();
        invalidate();
        return currentDate;
    }

    public float getCellHeight() {
        return style.cellHeight;
    }

    /**
     * Layout and paint settings shared by the drawing methods; width, height and density must be
     * set before prepare.
     */
    private class CalendarStyle {
        public float density;
        public int width;
        public int height;
        public int backgroundColor = Color.parseColor("#FFFFFF");
        public int pressedColor = 0xffff0000;
        public int downColor = Color.parseColor("#CCFFFF");
        public int selectedFillColor = Color.parseColor("#99CCFF");
        public float topMargin;
        public float cellHeight;
        public float headerHeight;
        public int cellWidth;
        public float strokeWidth;
        public Path gridPath;
        public Path rowPath;
        public Paint linePaint;
        public Paint textPaint;
        public Paint fillPaint;
        public String[] monthNames = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        private int textColor = Color.BLACK;
        private int lineColor = Color.parseColor("#CCCCCC");

        public CalendarStyle() {
        }

        public void prepare() {
            // height is an int, so height / 6 is integer division before becoming a float: 725
            // gives 120.
            cellHeight = height / 6;
            cellWidth = width / 7;
            linePaint = new Paint();
            linePaint.setColor(lineColor);
            linePaint.setStyle(Paint.Style.STROKE);


            // Half a pixel per density unit, raised to at least 1: density 3 gives 1.5 and density
            // 1 gives 1.
            strokeWidth = (float) (0.5 * density);
            strokeWidth = strokeWidth < 1 ? 1 : strokeWidth;

            linePaint.setStrokeWidth(strokeWidth);
            textPaint = new Paint();
            textPaint.setColor(textColor);
            textPaint.setAntiAlias(true);
            // Text is 30% of cell height, e.g. 36 for cells 120 high.
            float textSize = cellHeight * 0.3f;
            textPaint.setTextSize(textSize);
            gridPath = new Path();
            rowPath = new Path();

            gridPath.rLineTo(width, 0);
            gridPath.moveTo(0, 0);
            gridPath.rLineTo(width, 0);

            // Draws horizontal lines at i * cellHeight and vertical lines at i * cellWidth for i 0
            // to 8, covering every row and column boundary of the six-by-seven grid.
            for (int i = 0; i < 9; i++) {
                gridPath.moveTo(0, (i) * cellHeight);
                gridPath.rLineTo(width, 0);
                gridPath.moveTo(i * cellWidth, 0);
                gridPath.rLineTo(0, height);
            }
            gridPath.moveTo(cellWidth * (7 - 1), 0);
            gridPath.rLineTo(0, cellHeight * 7);
            gridPath.moveTo(cellWidth * (10 - 1), cellHeight * 7);
            rowPath.rLineTo(width, 0);
            rowPath.moveTo(0, 0);
            rowPath.rLineTo(width, 0);
            for (int i = 0; i < 6; i++) {
                rowPath.moveTo(0, i * cellHeight);
                rowPath.rLineTo(width, 0);
                gridPath.rMoveTo(i * cellWidth, 0);
                rowPath.rLineTo(0, height);
            }
            gridPath.moveTo(cellWidth * (7 - 1), 0);
            gridPath.rLineTo(0, cellHeight * (7 - 1));
            gridPath.moveTo(textSize * 6, (cellHeight) * (7));
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(selectedFillColor);
        }
    }

    /**
     * Receives the date of a tapped current-month cell once the finger lifts.
     */
    public interface OnItemClickListener {
        void onItemClick(Date date);
    }

    private void handleDown(float x, float y) {
        if (y > style.topMargin + style.headerHeight) {
            // Row and column are 1-based; with cellHeight 40, cellWidth 50, y 95 and x 120 they
            // are 3 and 3, giving index 16.
            int row = (int) (Math.floor((y - (style.topMargin + style.headerHeight)) / (style.cellHeight)) + 1);
            int column = (int) (Math.floor(x / style.cellWidth) + 1);
            downIndex = (row - 1) * 7 + column - 1;
            Log.d(TAG, "downIndex:" + downIndex);
            monthCalendar.setTime(currentDate);
            downDate = null;
            // An index of 42 or more counts as next-month because trailingStart is at most 37, so
            // dayNumbers is read only for in-month cells.
            if (isLastMonthDay(downIndex)) {
                Log.d(TAG, "day in last month " + currentDate);
            } else if (isNextMonthDay(downIndex)) {
                Log.d(TAG, "day in next month : " + currentDate);
            } else {
                monthCalendar.set(Calendar.DATE, dayNumbers[downIndex]);
                downDate = monthCalendar.getTime();
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on every event keeps the gesture coming, so ACTION_UP is delivered after
        // ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // The listener is called without a null check, so setOnItemClickListener must be
                // called before a current-month cell can be tapped.
                if (downDate != null) {
                    selectedStartDate = selectedEndDate = downDate;
                    onItemClickListener.onItemClick(selectedStartDate);
                    Log.d(TAG, "end:" + selectedEndDate.toLocaleString());
                    downDate = null;
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * A null date is ignored; the index comes from getDateIndex, which depends on the current
     * grid, and nothing here redraws.
     */
    public void setDownDate(Date downDate1) {
        if (downDate1 != null) {
            this.downDate = downDate1;
            downIndex = getDateIndex(downDate1);
        }
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Converts a grid index to its 1-based row: 16 gives 3, -1 stays -1, and indices above 41 give
     * 0.
     */
    public int getWeekOfIndex(int index) {
        if (index == -1)
            return -1;
        int week = 0;
        if (index >= 0 && index <= 6) {//第一周
            week = 1;
        } else if (index >= 3 && index <= 13) {//第二周
            week = 2;
        } else if (index >= 14 && index <= 20) {//第三周
            week = 3;
        } else if (index >= 21 && index <= 27) {//第四周
            week = 4;
        } else if (index >= 28 && index <= 34) {//第五周
            week = 5;
        } else if (index >= 35 && index <= 41) {//第六周
            week = 6;
        }
        return week;


    }


    //根据年份月份设置
    public void setYearAndMonth(Date setDate) {

    }
}
