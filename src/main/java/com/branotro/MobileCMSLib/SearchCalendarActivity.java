/*
 * Shows one month of a device's recordings as a 42-cell calendar grid and lets the user pick a
 * marked day to search by time. resetCalendar rebuilds the shared DayInfo list for the month in
 * mDate, and restartDeviceSearch asks DeviceSearch for that month. searchEventFound colours cells
 * by event type, and searchClosed then redraws the grid on the UI thread. Tapping a marked day
 * opens SearchTimeActivity for that date; when it returns a result, the chosen date is written
 * into the launching intent and handed back with result code 1. Dates move between screens as int
 * seconds since the epoch under the "TargetDate" extra.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SearchCalendarActivity extends Activity implements DeviceSearch.Callback, AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * These match the java.util.Calendar DAY_OF_WEEK values, where Sunday is 1 and Saturday is 7.
     */
    public static int SUNDAY = 1;
    public static int MONDAY = 2;
    public static int TUESDAY = 3;
    public static int WEDNSESDAY = 4;
    public static int THURSDAY = 5;
    public static int FRIDAY = 6;
    public static int SATURDAY = 7;

    /**
     * Request code that onActivityResult uses to recognise the return from SearchTimeActivity.
     */
    private static final int SearchTimeCode = 100;

    /**
     * Launching intent; setDate keeps its TargetDate extra in step with mDate so it can be
     * returned as the result.
     */
    private Intent mIntent;
    private int mDeviceIndex;
    private Device mDevice;
    private Date mDate;
    /**
     * Weekday of the 1st with Sunday counted as 8, so mStartOfMonth - 1 is the number of leading
     * previous-month cells, from 1 to 7.
     */
    private int mStartOfMonth;

    private DeviceSearch mDeviceSearch;

    private ArrayList<DayInfo> mDayList;
    private SearchCalendarAdapter mCalendarAdapter;

    private TextView mCalendarTitle;
    private GridView mCalendarView;
    private AlertDialog mTryToAccessAlert;
    private AlertDialog mConnectionErrorAlert;

    /**
     * Pins the day to the 1st before stepping, so the new date is the first of the previous month;
     * the time of day is carried over from mDate.
     */
    private void moveLastMonth()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        setDate(calendar.getTime());
    }

    private void moveNextMonth()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        setDate(calendar.getTime());
    }

    /**
     * Passes the device index and the selected day as whole seconds; the result comes back to
     * onActivityResult under SearchTimeCode.
     */
    private void presentSearchTimeActivity()
    {
        Intent intent = new Intent(SearchCalendarActivity.this, SearchTimeActivity.class);

        intent.putExtra("DeviceIndex", mDeviceIndex);
        intent.putExtra("TargetDate", (int) (mDate.getTime() / 1000));

        startActivityForResult(intent, SearchTimeCode);
    }

    /**
     * Rebuilds mDayList as six Sunday-first weeks: the last days of the previous month, every day
     * of the target month, then next-month days until 42 cells are filled. For a 31-day month
     * starting on Wednesday (4) after a 31-day month, the cells are 29 to 31, then days 1 to 31 in
     * positions 3 to 33, then next-month days 1 to 8.
     */
    private void resetCalendar()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        Date nowDate = new Date();

        // The Date getters count years from 1900 and months from 0, so both are shifted to match
        // the calendar values read below.
        int nowYear = nowDate.getYear() + 1900;
        int nowMonth = nowDate.getMonth() + 1;
        int nowDay = nowDate.getDate();

        int targetYear = calendar.get(Calendar.YEAR);
        int targetMonth = calendar.get(Calendar.MONTH) + 1;

        mCalendarTitle.setText(calendar.get(Calendar.YEAR) + "/" + targetMonth);

        mStartOfMonth = calendar.get(Calendar.DAY_OF_WEEK);
        // A month starting on Sunday gets a full row of the previous month, so the grid always
        // begins with at least one out-of-month cell.
        mStartOfMonth = mStartOfMonth == SUNDAY ? 8 : mStartOfMonth;

        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Steps back a month only to learn that month's length; the target month's values were
        // already read.
        calendar.add(Calendar.MONTH, -1);

        // First previous-month day to show: with 30 days before and the 1st on Tuesday (3), this
        // is 30 - (3 - 2) = 29, giving cells 29 and 30.
        int beginLastMonthDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - (mStartOfMonth - 2);

        // Locked because searchEventFound indexes into the same list.
        synchronized(mDayList)
        {
            mDayList.clear();

            for (int i = 0; i < mStartOfMonth - 1; i++)
            {
                DayInfo dayInfo = new DayInfo();

                dayInfo.setDay(beginLastMonthDay + i);
                dayInfo.setInMonth(false);

                mDayList.add(dayInfo);
            }

            for (int i = 1; i <= maxDay; i++)
            {
                DayInfo dayInfo = new DayInfo();

                dayInfo.setDay(i);
                dayInfo.setInMonth(true);

                // Today is marked only when the shown month is the current month.
                if (nowYear == targetYear && nowMonth == targetMonth && nowDay == i)
                    dayInfo.setToday(true);

                mDayList.add(dayInfo);
            }

            // Fills the rest of the 42 cells. The loop runs 42 - (mStartOfMonth - 1) - maxDay
            // times, which stays positive because at most 7 + 31 = 38 cells come before it.
            for (int i = 1; i < 42 - (mStartOfMonth + maxDay - 1) + 1; i++)
            {
                DayInfo dayInfo = new DayInfo();

                dayInfo.setDay(i);
                dayInfo.setInMonth(false);

                mDayList.add(dayInfo);
            }
        }

        // Redraws the grid from the rebuilt list; event marks from an earlier month went away with
        // the old DayInfo objects.
        mCalendarAdapter.notifyDataSetChanged();
    }

    /**
     * A running search is stopped first so the new mode and date apply to a fresh start; the
     * waiting dialog is shown on the UI thread.
     */
    private void restartDeviceSearch()
    {
        if (mDeviceSearch.isRunning())
            mDeviceSearch.stop();

        mDeviceSearch.mMode = DeviceSearch.SearchMode.Month;
        mDeviceSearch.mDate = (int) (mDate.getTime() / 1000);
        mDeviceSearch.start();

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mTryToAccessAlert.show();
            }
        });
    }

    /**
     * Each date change also updates the launching intent, so the intent passed to setResult
     * carries the latest date.
     */
    private void setDate(Date date)
    {
        mDate = date;
        mIntent.putExtra("TargetDate", (int) (date.getTime() / 1000));
    }

    private void stopDeviceSearch()
    {
        if (mDeviceSearch.isRunning())
            mDeviceSearch.stop();

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mTryToAccessAlert.hide();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case SearchTimeCode:
                // A cancelled time search leaves this screen open. Any other result adopts the
                // returned date and closes the screen, returning the launching intent with result
                // code 1.
                if (resultCode != RESULT_CANCELED)
                {
                    int timestamp = data.getIntExtra("TargetDate", 0);

                    // Widening to long before multiplying keeps the seconds-to-milliseconds
                    // conversion from overflowing int.
                    setDate(new Date((long) timestamp * (long) 1000));

                    setResult(1, mIntent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mTryToAccessAlert.hide();
            }
        });

        // Only the previous and next buttons change the month; any other view is ignored after the
        // dialog is hidden.
        if (v.getId() == R.id.last)
            moveLastMonth();
        else if (v.getId() == R.id.next)
            moveNextMonth();
        else
            return;

        resetCalendar();
        restartDeviceSearch();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_calendar_activity);
		
		/* get intent */
        mIntent = getIntent();

		/* get device */
        mDeviceIndex = mIntent.getIntExtra("DeviceIndex", 0);

        DeviceList deviceList = new DeviceList(this);

        mDevice = deviceList.deviceAtIndex(mDeviceIndex);

		/* get date */
        int timestamp = mIntent.getIntExtra("TargetDate", 0);
        // A missing TargetDate extra gives 0 seconds, the epoch; the long casts keep the
        // millisecond product from overflowing int.
        mDate = new Date((long) timestamp * (long) 1000);

        // The search is configured here but not started; onStart starts it for the current month
        // through restartDeviceSearch.
        mDeviceSearch = new DeviceSearch();
        mDeviceSearch.setCallback(this);
        mDeviceSearch.initialize();
        mDeviceSearch.setDevice(mDevice);

		/* get UI */
        ImageButton lastBtn = (ImageButton)findViewById(R.id.last);
        ImageButton nextBtn = (ImageButton)findViewById(R.id.next);

        mCalendarTitle = (TextView)findViewById(R.id.title);
        mCalendarView = (GridView)findViewById(R.id.calendar);

        lastBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        mCalendarView.setOnItemClickListener(this);

        // The adapter is given this same list object, so changes from resetCalendar and
        // searchEventFound appear after notifyDataSetChanged.
        mDayList = new ArrayList<DayInfo>();
        mCalendarAdapter = new SearchCalendarAdapter(this, mDayList);
        mCalendarView.setAdapter(mCalendarAdapter);

        mTryToAccessAlert = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.str_try_to_access))
                .create();

        Log.d("check connect", "SearchCalendarAct Created");
        mConnectionErrorAlert = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.str_access_failed))
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onDestroy()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mTryToAccessAlert.dismiss();
            }
        });

        mConnectionErrorAlert = null;

        mDeviceSearch.terminate();

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mTryToAccessAlert.hide();
            }
        });

        // Only cells with an event mark open the time search; unmarked days do nothing.
        DayInfo dayInfo = mDayList.get(position);

        if (dayInfo.getEvent() != DayInfo.Event.None)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);
            // The cell's day number is applied within mDate's month, with hour, minute and second
            // reset to zero, before being passed on as TargetDate.
            calendar.set(Calendar.DAY_OF_MONTH, dayInfo.getDay());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            setDate(calendar.getTime());
            presentSearchTimeActivity();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Paired with onStart: the search runs only between onStart and onStop, and each onStart
        // rebuilds the grid and searches again.
        stopDeviceSearch();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        resetCalendar();
        restartDeviceSearch();
    }

    @Override
    public void searchClosed(DeviceSearch deviceSearch)
    {
        // Event marks set in searchEventFound are not drawn until this redraw when the search
        // closes.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mTryToAccessAlert.hide();

                mCalendarAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void searchConnected(DeviceSearch deviceSearch)
    {

    }

    @Override
    public void searchErrorOccured(DeviceSearch deviceSearch, int errorCode)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mTryToAccessAlert.hide();
                // Cleared in onDestroy, so a failure reported after that shows nothing.
                if (mConnectionErrorAlert != null)
                    mConnectionErrorAlert.show();
            }
        });
    }

    @Override
    public void searchEventFound(DeviceSearch deviceSearch, int offset, Event event)
    {
        synchronized(mDayList)
        {
            // Offset 1 maps to the cell holding day 1: with the 1st on Wednesday (4), offset 1
            // gives index 4 + 1 - 2 = 3.
            DayInfo dayInfo = mDayList.get(mStartOfMonth + offset - 2);
            Event.EventType eventType = event.getHighestType();

            // Alarm shows red, Motion green and Normal yellow; any other type leaves the cell's
            // previous mark.
            if (eventType == Event.EventType.Alarm)
                dayInfo.setEvent(DayInfo.Event.Red);

            else if (eventType == Event.EventType.Motion)
                dayInfo.setEvent(DayInfo.Event.Green);

            else if (eventType == Event.EventType.Normal)
                dayInfo.setEvent(DayInfo.Event.Yellow);
        }
    }
}
