/*
 * Shows a check-in calendar: a Sunday-first weekday header above a ViewPager of month grids that
 * ends with the month of the current date. After inflation, onFinishInflate wires the
 * previous/next buttons and the header. The caller then calls update with today's date and
 * check-in dates in yyyy-MM-dd form, which fill mCurDay and a map of days grouped by year and
 * month, and the pager is rebuilt. Each CalendarViewController page owns a CalendarAdapter of 42
 * Day cells whose view holders ask the outer view whether a day is checked in or is today, so
 * refreshCalendar only has to rebind cells. Tapping a cell reports its date and status through
 * CheckinCalendarViewListener.
 */
package com.dratevik.wildbirds.modules.checkin.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 签到日历控件
 */
public class CheckinCalendarView extends LinearLayout implements View.OnClickListener {

    /**
     * Map key from year and 0-based month, so August 2015 becomes "2015-7"; update and
     * hasCheckedinForDay must format it the same way or lookups miss.
     */
    private static final String CHECKIN_DAYS_MAP_FORMAT = "%d-%d";
    private static final int DEFAULT_HISTORY_MONTH_COUNT = 3; // 默认显示三个月的历史数据, 当前月 + 前面两个月，对应 viewpager的数量

    View mPrevious;
    View mNext;
    TextView mTitle;
    private ViewPager mViewPager;
    private LinearLayout mWeeks;
    /**
     * Starts at the current time; update(time, ...) overwrites it with the parsed day, and
     * initViewPager counts months back from it.
     */
    private Calendar mCal;  // 日历涉及到的当前日期
    CheckinCalendarViewListener mListener;
    /**
     * Stays null until update receives a non-null time; while null, isCurrentDay is false for
     * every cell and the today shortcut in hasCheckedinForDay is skipped.
     */
    private Day mCurDay = null;
    /**
     * When true, mCurDay counts as checked in even if it is absent from mCheckinDaysMap.
     */
    private boolean isCheckinToday = false;
    private Map<String, List<Day>> mCheckinDaysMap = null; // 用于保存所有本地的签到记录
    /**
     * 每个月对应的控制器
     */
    List<CalendarViewController> mControllers;

    public CheckinCalendarView(Context context) {
        super(context);
        // Both constructors create the calendar, map and controller list, so these are non-null
        // before onFinishInflate or update run.
        init();
    }

    public CheckinCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 释放所有侦听器
     */
    public void destroy() {
        // Emptying mControllers makes refreshCalendar do nothing and drops the pager adapter's
        // count to zero; clearing mListener means later cell taps report nothing.
        if (mControllers != null) {
            mControllers.clear();
        }
        if (mCheckinDaysMap != null) {
            mCheckinDaysMap.clear();
        }
        if (mViewPager != null) {
            mViewPager.clearOnPageChangeListeners();
        }
        mListener = null;
    }

    private void init() {
        mCal = initCalendar();
        mCheckinDaysMap = new HashMap<String, List<Day>>();
        mControllers = new ArrayList<>();
    }

    private Calendar initCalendar() {
        // Each call yields a separate calendar set to the current time, so mCal and the parsing
        // calendar in update do not share state.
        return (Calendar) Calendar.getInstance().clone();
    }

    @Override
    protected void onFinishInflate() { // 控件初始化完成之后调用
        super.onFinishInflate();

        // The page-change listener sets the visibility of mPrevious and mNext without a null
        // check, so these lookups must have run before update builds the pager.
        mPrevious = findViewById(R.id.jP);
        mPrevious.setOnClickListener(this);

        mNext = findViewById(R.id.iW);
        mNext.setOnClickListener(this);

        mTitle = (TextView)findViewById(R.id.oG);

        mWeeks = (LinearLayout)findViewById(R.id.rS);
        // Header labels start on Sunday to match CalendarAdapter, which pads each grid with one
        // placeholder per weekday before the 1st, counted from Sunday.
        initWeeksIndicator();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.jP: { // 上一月
            goToPreviousMonth();
            break;
        }
        case R.id.iW: { // 下一月
            goToNextMonth();
            break;
        }
        }
    }

    private void initWeeksIndicator() {
        if (mWeeks != null) {
            mWeeks.removeAllViews();
            String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            for (int i = 0; i < weeks.length; ++i) {
                TextView textView = new TextView(getContext());
                // Weight 1 on each of the seven labels splits the row into equal columns, lining
                // up with the grid's seven columns.
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                textView.setLayoutParams(lp);
                textView.setTextColor(getResources().getColor(R.color.av));
                textView.setText(weeks[i]);
                textView.setGravity(Gravity.CENTER);
                // getDimension returns pixels, hence the pixel unit here.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.at));
                mWeeks.addView(textView);
            }
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // 显示当前月及之前的月份
        Calendar controllerCal = (Calendar) mCal.clone();
        // Pinning to day 1 keeps month steps from overflowing: from March 31, setting the month to
        // February gives a date that a lenient calendar rolls forward into March.
        controllerCal.set(Calendar.DATE, 1);
        mControllers.clear();
        for (int i = 0; i < DEFAULT_HISTORY_MONTH_COUNT; ++i) {
            // Insert at the front so the oldest month ends up at index 0 and the month of mCal is
            // the last page. controllerCal is a copy of mCal pinned to day 1, so each step below
            // moves only the copy back one month. The controller reads year and month in its constructor
            // and its adapter clones the calendar, so it must be built before the step.
            mControllers.add(0, new CalendarViewController(getContext(), controllerCal));
            // 前一个月
            if (controllerCal.get(Calendar.MONTH) == controllerCal.getActualMinimum(Calendar.MONTH)) {
                // January steps back explicitly to the last month of the previous year. Trace for
                // mCal in January 2015: pages are added for January, then December 2014, then
                // November 2014, giving [Nov, Dec, Jan].
                controllerCal.set(controllerCal.get(Calendar.YEAR) - 1, controllerCal.getActualMaximum(Calendar.MONTH), 1);
            } else {
                controllerCal.set(Calendar.MONTH, controllerCal.get(Calendar.MONTH) - 1);
            }
        }

        mViewPager = (ViewPager)findViewById(R.id.rJ);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mPageChangedListener);
        // The last index is the month of mCal, so the pager opens on the current month and only
        // earlier months are reached by going back.
        if (mControllers.size() > 0) {
            mViewPager.setCurrentItem(mControllers.size() - 1);
        }

        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
        // Usable width is the screen width minus the two dimension resources. Height is six rows
        // of cells, each one seventh of that width, so 700 px gives a 600 px pager. The width
        // itself is set to MATCH_PARENT, so this value only sizes the height.
        float width = UiUtils.getDisplayMetrics(getContext()).widthPixels
            - getResources().getDimension(R.dimen.ar)
            - getResources().getDimension(R.dimen.as);

        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int)(width * 6.0f / 7.0f); // 月一共6周
        mViewPager.setLayoutParams(layoutParams);
    }

    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Reads mControllers directly, so the page count follows that list; initViewPager
            // rebuilds the list before setting the adapter.
            return mControllers != null ? mControllers.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The key object for each page is the grid view itself, as returned by
            // instantiateItem, so an identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The controller keeps its grid after removal, so a page added again comes back with
            // its adapter intact.
            container.removeView(mControllers.get(position).getGridView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mControllers.get(position).getGridView());
            return mControllers.get(position).getGridView();
        }
    };

    private ViewPager.OnPageChangeListener mPageChangedListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // 页面变化
            if (mControllers != null && position < mControllers.size()) {
                // The controller's month is 0-based, so August 2015 shows as 2015年8月.
                String title = String.format("%d年%d月",
                        mControllers.get(position).getYear(),
                        mControllers.get(position).getMonth() + 1);
                if (mTitle != null) {
                    mTitle.setText(title);
                }

                // With three pages, page 0 hides the previous button, page 2 hides the next button
                // and page 1 shows both; goToPreviousMonth and goToNextMonth also check bounds
                // themselves.
                if (position == 0) {
                    // 第一页
                    mPrevious.setVisibility(View.GONE);
                    mNext.setVisibility(View.VISIBLE);
                } else if (position == mControllers.size() - 1) {
                    // 最后一页
                    mPrevious.setVisibility(View.VISIBLE);
                    mNext.setVisibility(View.GONE);
                } else {
                    mPrevious.setVisibility(View.VISIBLE);
                    mNext.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public void setListener(CheckinCalendarViewListener listener) {
        mListener = listener;
    }

    public CheckinCalendarViewListener getListener() {
        return mListener;
    }

    /**
     * Pattern for both the today string and each check-in string in update; a string that does not
     * parse with it ends parsing at that point.
     */
    public String getTimeFormat() {
        return "yyyy-MM-dd";
    }

    public void update(boolean isCheckinToday) {
        // Only a change of the flag triggers a rebind; the day lists, mCurDay and the map stay as
        // they are, and the pager is not rebuilt.
        if (this.isCheckinToday != isCheckinToday) {
            this.isCheckinToday = isCheckinToday;
            refreshCalendar();
        }
    }

    public void update() {
        // Builds an unpadded date from mCal, such as 2015-8-1, which the yyyy-MM-dd parser accepts
        // because the separators delimit the fields. Passing false and null clears the today flag
        // and every stored check-in.
        StringBuilder sb = new StringBuilder();
        sb.append(mCal.get(Calendar.YEAR));
        sb.append('-');
        sb.append(mCal.get(Calendar.MONTH) + 1);
        sb.append('-');
        sb.append(mCal.get(Calendar.DATE));
        update(sb.toString(), false, null);
    }

    /**
     *
     * @param time 当天日期
     * @param isCheckinToday 当天是否已签到
     * @param checkinTimes 打卡的日子列表
     */
    public void update(String time, boolean isCheckinToday, List<String> checkinTimes) {
        this.isCheckinToday = isCheckinToday;

        try {
            // Cleared before parsing, so each call replaces all earlier check-in records instead
            // of adding to them.
            mCheckinDaysMap.clear();

            if (time != null) {
                SimpleDateFormat sdf = new SimpleDateFormat(getTimeFormat(), Locale.US);
                // Moving mCal to the parsed day also sets the last month shown when initViewPager
                // runs below; with a null time, mCal and mCurDay keep their earlier values.
                mCal.setTime(sdf.parse(time));
                mCurDay = new Day(mCal.get(Calendar.DATE), mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH));
            }

            if (checkinTimes != null) {
                SimpleDateFormat sdf = new SimpleDateFormat(getTimeFormat(), Locale.US);
                // A separate calendar, so parsing check-in dates does not move mCal.
                Calendar cal = initCalendar();
                for (int i = 0; i < checkinTimes.size(); ++i) {
                    cal.setTime(sdf.parse(checkinTimes.get(i)));
                    Day day = new Day(cal.get(Calendar.DATE), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
                    // Days are grouped by year and month so hasCheckedinForDay scans only one
                    // month's list; a duplicate date just adds a second equal entry.
                    String key = String.format(CHECKIN_DAYS_MAP_FORMAT, day.getYear(), day.getMonth());
                    List<Day> checkinDays = mCheckinDaysMap.get(key);
                    if (checkinDays == null) {
                        checkinDays = new ArrayList<>();
                        mCheckinDaysMap.put(key, checkinDays);
                    }
                    checkinDays.add(day);
                }
            }
        } catch (ParseException e) {
            // A parse failure stops at the failing string: entries added before it stay in the
            // map, later ones are skipped, and the pager is still rebuilt below.
            WBLog.logException(e);
        } catch (Throwable e){
            WBLog.logException(e);
        }
        // The pager is rebuilt on every call so its months follow the possibly changed mCal;
        // refreshCalendar then rebinds cells against the new map.
        initViewPager();
        refreshCalendar();
    }

    /**
     * 跳转到上一个月
     */
    private void goToPreviousMonth() {
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            int swapIndex = mViewPager.getCurrentItem();
            // Smooth-scrolls one page back; on page 0 nothing happens, and goToNextMonth likewise
            // stops at the last page.
            if (swapIndex - 1 >= 0) {
                mViewPager.setCurrentItem(swapIndex - 1, true);
            }
        }
    }

    /**
     * 跳转到下一个月
     */
    private void goToNextMonth() {
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            int swapIndex = mViewPager.getCurrentItem();
            if (swapIndex + 1 < mViewPager.getAdapter().getCount()) {
                mViewPager.setCurrentItem(swapIndex + 1, true);
            }
        }
    }

    /**
     * 刷新日历
     */
    public void refreshCalendar() {
        // Only notifies each adapter; the Day lists built by refreshDays are not recomputed, just
        // rebound to the current check-in state.
        for (int i = 0; i < mControllers.size(); ++i) {
            mControllers.get(i).refresh();
        }
    }

    protected boolean hasCheckedinForDay(Day day) {
        boolean hasChecked = false;
        if (day != null) {
            // Today counts as checked in from the flag alone; if the flag is false, today still
            // falls through to the map lookup below.
            if (mCurDay != null && mCurDay.compareTo(day) == 0 && isCheckinToday) {
                hasChecked = true;
            } else if (mCheckinDaysMap != null) {
                // Placeholder cells carry their own adjacent year and month, so this lookup also
                // finds check-ins for those dates when they are in the map.
                String key = String.format(CHECKIN_DAYS_MAP_FORMAT, day.getYear(), day.getMonth());
                List<Day> checkinDays = mCheckinDaysMap.get(key);
                if (checkinDays != null) {
                    for (int i = 0; i < checkinDays.size(); ++i) {
                        if (checkinDays.get(i).compareTo(day) == 0) {
                            hasChecked = true;
                            break;
                        }
                    }
                }
            }
        }

        return hasChecked;
    }

    /**
     * A placeholder copy of today in a neighbouring month's grid also matches; the click handler
     * uses this result for any cell, while bind asks only for in-month cells.
     */
    protected boolean isCurrentDay(Day day) {
        return day != null && mCurDay != null && day.compareTo(mCurDay) == 0;
    }

    /**
     * Day内部类
     */
    public static class Day {
        /**
         * Holds the day number as text, or stays null when the constructor got a day of 0 or less.
         */
        private String label = null;
        private int year = 0;
        private int month = 0;
        private int dayOfMonth = 0;
        private boolean placeholder = false;

        /**
         * @param dayOfMonth 月中的第几天
         * @param year 如：2015年8月1 =》 year=2015, month=7
         * @param month 从0开始，如：2015年8月1 =》 year=2015, month=7
         */
        public Day(int dayOfMonth, int year, int month) {
            // For a non-positive dayOfMonth nothing is stored, leaving year, month and day at 0
            // and the label null.
            if (dayOfMonth > 0) {
                label = String.format("%d", dayOfMonth);
                this.year = year;
                this.month = month;
                this.dayOfMonth = dayOfMonth;
            }
        }

        public void setPlaceholder(boolean placeholder) {
            this.placeholder = placeholder;
        }

        public boolean isPlaceholder() {
            return placeholder;
        }

        /**
         * Orders by year, then 0-based month, then day, returning only -1, 0 or 1; the outer class
         * uses only the 0 result, as a date-equality test.
         */
        public int compareTo(Day o) {
            if (year == o.getYear()) {
                if (month == o.getMonth()) {
                    if (dayOfMonth == o.getDayOfMonth()) {
                        return 0;
                    }

                    return dayOfMonth < o.getDayOfMonth() ? -1 : 1;
                }
                return month < o.getMonth() ? -1 : 1;
            }
            return year < o.getYear() ? -1 : 1;
        }

        public String getLabel() {
            return label;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDayOfMonth() {
            return dayOfMonth;
        }
    }

    /**
     * 日历上单元格的显示逻辑，用于重用单元格
     */
    public class CalendarViewHolder {

        private CheckinCalendarGridItemView dayView;


        public CalendarViewHolder(View view) {
            // The cell layout must contain a CheckinCalendarGridItemView with this id, otherwise
            // bind does nothing.
            dayView = (CheckinCalendarGridItemView)view.findViewById(R.id.at);
        }

        public void bind(Day day) {
            if (dayView != null) {
                String date = day.getLabel();
                boolean checked = hasCheckedinForDay(day);
                // Placeholder cells get no today flag, so the current-day highlight appears only
                // among the month's own days.
                if (day.isPlaceholder()) {
                    dayView.setPlaceholderDay(date, checked);
                } else {
                    boolean current = isCurrentDay(day);
                    dayView.setDay(date, checked, current);
                }
            }
        }

    }

    /**
     * 日历的VA
     */
    public class CalendarAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * Shadows the outer mCal: a private copy pinned to day 1, so later changes to the view's
         * calendar do not alter this month's cells.
         */
        private Calendar mCal;
        private ArrayList<Day> mDays = new ArrayList<>();

        public CalendarAdapter(Context context, Calendar cal) {
            mContext = context;
            mCal = (Calendar)cal.clone();
            mCal.set(Calendar.DATE, 1);
            // The day list is built once here; refresh and notifyDataSetChanged only rebind it.
            refreshDays();
        }

        public List<Day> getDays() {
            return mDays;
        }

        /**
         * Seven columns by six rows give 42 cells, enough for a 31-day month whose 1st falls on
         * Saturday.
         */
        public int numOfColumns() {
            return 7;
        }

        public int numOfRows() {
            return 6;
        }

        @Override
        public int getCount() {
            return mDays.size();
        }

        @Override
        public Object getItem(int i) {
            return mDays.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CalendarViewHolder vh;
            // Recycled cells keep their holder in the tag, so inflation and the id lookup happen
            // only for new views.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.Z, null);
                vh = new CalendarViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (CalendarViewHolder)view.getTag();
            }

            vh.bind(mDays.get(i));

            return view;
        }

        /**
         * 获取日历格子上的数据
         */
        public void refreshDays() {
            // Trace for August 2015: the 1st is a Saturday (DAY_OF_WEEK 7), so six July
            // placeholders 26 to 31 come first, then 31 August days make 37 cells, then five
            // September placeholders 1 to 5 complete the 42.
            mDays.clear();

            int lastDay = mCal.getActualMaximum(Calendar.DATE); // 获取当前月的最后一天
            int dow = mCal.get(Calendar.DAY_OF_WEEK); // 记录当前是周几
            int currentYear = mCal.get(Calendar.YEAR);
            int currentMonth = mCal.get(Calendar.MONTH);

            // 最前面需要填充的
            if (dow > Calendar.SUNDAY) {
                Calendar lastMonth = (Calendar)mCal.clone();
                if (lastMonth.get(Calendar.MONTH) == lastMonth.getActualMinimum(Calendar.MONTH)) {
                    lastMonth.set(lastMonth.get(Calendar.YEAR) - 1, lastMonth.getActualMaximum(Calendar.MONTH), 1);
                } else {
                    lastMonth.set(Calendar.MONTH, lastMonth.get(Calendar.MONTH) - 1);
                }
                int year = lastMonth.get(Calendar.YEAR);
                int month = lastMonth.get(Calendar.MONTH);
                int lastMonthDays = lastMonth.getActualMaximum(Calendar.DATE);
                // Counting back from the previous month's last day and inserting at index 0 leaves
                // the placeholders in ascending order; none are added when the 1st is a Sunday.
                for (int i = 0; i < dow - Calendar.SUNDAY; ++i) {
                    Day day = new Day(lastMonthDays - i, year, month);
                    day.setPlaceholder(true);
                    mDays.add(0, day);
                }

            }

            // 添加每月数据
            for (int i = 0, date = 1; i < lastDay; ++i, ++date) {
                Day day = new Day(date, currentYear, currentMonth);
                mDays.add(day);
            }

            // 月尾需要填充的
            int maxGrid = numOfColumns() * numOfRows();
            // At most 6 leading placeholders plus at most 31 days make 37 cells, so for such
            // months this branch runs and the grid ends with exactly 42 cells.
            if (mDays.size() < maxGrid) {
                Calendar nextMonth = (Calendar)mCal.clone();
                // The last month wraps to the first month of the next year, mirroring the
                // previous-month step above.
                if (nextMonth.get(Calendar.MONTH) == nextMonth.getActualMaximum(Calendar.MONTH)) {
                    nextMonth.set(nextMonth.get(Calendar.YEAR) + 1, nextMonth.getActualMinimum(Calendar.MONTH), 1);
                } else {
                    nextMonth.set(Calendar.MONTH, nextMonth.get(Calendar.MONTH) + 1);
                }
                int year = nextMonth.get(Calendar.YEAR);
                int month = nextMonth.get(Calendar.MONTH);

                int left = maxGrid - mDays.size();
                for (int i = 0; i < left; ++i) {
                    Day day = new Day(i + 1, year, month);
                    day.setPlaceholder(true);
                    mDays.add(day);
                }
            }

        }

    }

    /**
     * One pager page: it holds its year and month, its adapter, and the grid view that the pager
     * adapter adds and removes.
     */
    public class CalendarViewController {
        private Context context;
        CalendarAdapter adapter;
        private CheckinCalendarGridView gridView;
        private int year;
        private int month;

        public CalendarViewController(Context context, Calendar cal) {
            this.context = context;
            // Year and month are read before initViewPager moves cal back a month; the adapter
            // keeps its own clone.
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);

            adapter = new CalendarAdapter(context, cal);

            gridView = (CheckinCalendarGridView)LayoutInflater.from(this.context).inflate(R.layout.Y, null);
            gridView.setAdapter(adapter);
            gridView.setRealNumOfColumns(adapter.numOfColumns());
            gridView.setNumOfRows(adapter.numOfRows());
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Cell index i maps directly into the day list, so placeholder cells report
                    // their own adjacent-month date.
                    if (adapter != null && adapter.getDays() != null) {
                        List<Day> days = adapter.getDays();
                        if (i < days.size()) {
                            Day day = days.get(i);
                            if (mListener != null) {
                                // The month is converted to 1-based here. Year, month and day are
                                // joined with no separator, month and day padded to two digits.
                                String dateString = String.format("%d%02d%02d", day.getYear(), day.getMonth() + 1, day.getDayOfMonth());
                                boolean isCurrentDay = isCurrentDay(day);
                                // The callback gets the date string, e.g. 20150801, its check-in
                                // status and whether it is today; mListener is read at tap time,
                                // so a listener set or cleared later takes effect.
                                mListener.onDateSelectedWithStatus(dateString, hasCheckedinForDay(day), isCurrentDay);
                            }
                        }
                    }
                }
            });
        }

        public View getGridView() {
            return this.gridView;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        /**
         * Rebinds the visible cells; the Day list is unchanged.
         */
        public void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 日历view的对外 listener
     */
    public static class CheckinCalendarViewListener {

        /**
         * Both callbacks default to doing nothing; a subclass overrides the ones it needs. Grid
         * taps arrive through onDateSelectedWithStatus.
         */
        public void onDateSelected(String date, boolean checked) {
            // Nothing to do
        }

        public void onDateSelectedWithStatus(String date, boolean checked, boolean current) {

        }

    }

}
